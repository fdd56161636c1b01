/*
 * Shows a class session's roll call, one row per enrolled student, and writes each attendance
 * change to the local attendance-log store before starting an upload task. QueryRunnable loads the
 * session's logs, filtered by the search text, and overlays the remote logs passed to newInstance
 * onto rows already uploaded. The adapter then renders the result. The shared field status holds
 * the currently chosen status: tapping a row records it, and the status menu changes it. "Mark
 * all" and "clear all" rewrite every log of the session, then reload. The notes, profile and
 * notification panels are opened one at a time, and the floating status button is hidden while one
 * is shown.
 */
package com.ixderex.accuclass.fragments;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixderex.accuclass.R;
import com.ixderex.accuclass.activities.MainActivity;
import com.ixderex.accuclass.data.entities.impl.AttendanceLog;
import com.ixderex.accuclass.data.entities.impl.Session;
import com.ixderex.accuclass.data.entities.impl.Student;
import com.ixderex.accuclass.data.factory.AttendanceLogFactory;
import com.ixderex.accuclass.data.factory.Factory;
import com.ixderex.accuclass.utils.AttendanceStatus;
import com.ixderex.accuclass.utils.AttendanceUploaderTask;
import com.ixderex.accuclass.utils.ClassAttendanceStatuses;
import com.ixderex.accuclass.utils.NiceMessage;
import com.ixderex.accuclass.views.AvatarImageView;
import com.ixderex.accuclass.views.DefaultSnackbar;
import com.ixderex.accuclass.views.NotificationView;
import com.ixderex.accuclass.views.RollCallDetailView;
import com.ixderex.accuclass.views.TextDrawable;
import com.ixderex.accuclass.views.UserView;
import com.ixderex.commons.utils.ColorUtils;
import com.ixderex.commons.utils.CompatibilityUtils;
import com.ixderex.commons.utils.GuidUtils;
import com.ixderex.commons.utils.ScreenUtils;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RollCallFragment extends MainActivity.FragmentBase implements SearchView.OnQueryTextListener, RollCallDetailView.RollCallNotesCallback {

    /**
     * Fields are assigned directly rather than through an arguments bundle. The logs list is kept
     * as remoteLogs, which later clear and remove calls modify.
     */
    public static RollCallFragment newInstance(Session session, List<AttendanceLog> logs) {
        RollCallFragment fragment = new RollCallFragment();
        fragment.session = session;
        fragment.remoteLogs = logs;
        return fragment;
    }

    /**
     * Debounce delay in milliseconds between the last search keystroke and the reload.
     */
    private static final int DELAY = 500;

    @BindView(R.id.status_menu) FloatingActionMenu statusMenu;
    @BindView(R.id.students_view) RecyclerView studentsView;
    @BindView(R.id.notes_view) RollCallDetailView notesView;
    @BindView(R.id.user_view) UserView userView;
    @BindView(R.id.notification_view) NotificationView notificationView;

    private Session session;
    private List<AttendanceLog> logs = new ArrayList<>();
    /**
     * Logs from the remote side; any entry still present overrides the status and notes of an
     * uploaded local log for the same user.
     */
    private List<AttendanceLog> remoteLogs;
    private StudentAdapter studentAdapter;
    /**
     * The status a row tap assigns; it also tints row ripples and the floating menu button.
     */
    private AttendanceStatus status;
    private ClassAttendanceStatuses statuses;
    private SearchView searchView;

    @Override
    public String title() {
        // Gives text such as "MATH101 - Algebra" from the class code and name.
        return String.format("%s - %s", session.getClazz().getCode(), session.getClazz().getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.roll_call_fragment, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    protected void onViewCreated(View view) {
        setHasOptionsMenu(true);

        notesView.setRollCallNotesCallback(this);
        userView.setUserViewCallback(new UserView.UserViewCallback() {
            @Override
            public void onUserViewClosed() {
                statusMenu.showMenuButton(true);
            }
        });
        notificationView.setCallback(new NotificationView.Callback() {
            @Override
            public void onNotificationViewClosed() {
                statusMenu.showMenuButton(true);
            }
        });

        // The status list comes from the session's class; the starting selection is its default
        // status.
        statuses = new ClassAttendanceStatuses(session.getClassId());
        status = statuses.defaultStatus();

        statusMenu.setIconAnimated(false);
        statusMenu.setMenuButtonShowAnimation(AnimationUtils.loadAnimation(getLifecycleActivity(), R.anim.show_from_bottom));
        statusMenu.setMenuButtonHideAnimation(AnimationUtils.loadAnimation(getLifecycleActivity(), R.anim.hide_to_bottom));

        prepareStatusMenu();
        setupRecycler();

        // Runs the load synchronously so logs is filled before the emptiness check below; the
        // search view may not exist yet, so the query is then null.
        queryRunnable.run();

        // The status menu opens itself 250 ms later only when at least one student row was loaded.
        if (!logs.isEmpty()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    statusMenu.showMenu(true);
                }
            }, 250);
        } else {
            DefaultSnackbar.alert(getView(), R.string.no_enrollment).show();
        }
    }

    private void setupRecycler() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        studentsView.setLayoutManager(layoutManager);
        studentAdapter = new StudentAdapter();
        studentsView.setAdapter(studentAdapter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.roll_call_fragment_menu, menu);
        MenuItem menuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) menuItem.getActionView();
        searchView.setOnQueryTextListener(this);
        searchView.setMaxWidth(Integer.MAX_VALUE);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        startSearch();
        return true;
    }

    /**
     * Each keystroke cancels the pending reload and schedules a new one, so typing three letters
     * quickly triggers a single reload 500 ms after the last one.
     */
    private void startSearch() {
        queryHandler.removeCallbacks(queryRunnable);
        queryHandler.postDelayed(queryRunnable, DELAY);
    }

    private void prepareStatusMenu() {
        if (isStatusFloatingMenuSupported()) {
            prepareStatusFloatingMenu();
        } else {
            prepareSupportStatusMenu();
        }
    }

    /**
     * On the fallback path, the menu button opens a single-choice dialog instead of expanding into
     * per-status buttons.
     */
    private void prepareSupportStatusMenu() {
        statusMenu.setOnMenuButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStatusesDialog();
            }
        });

        updateStatusMenu();
    }

    /**
     * The main button starts hidden and slides in after one second. Each status gets a mini button
     * coloured from its palette: a tap selects it, and a long press asks before marking every
     * student with it.
     */
    private void prepareStatusFloatingMenu() {
        statusMenu.setClosedOnTouchOutside(true);
        statusMenu.hideMenuButton(false);

        for (final AttendanceStatus status : statuses.getAll()) {
            FloatingActionButton button = new FloatingActionButton(requireContext());
            button.setButtonSize(FloatingActionButton.SIZE_MINI);
            button.setLabelText(status.name);

            final int[] palette = ColorUtils.materialize(status.color);
            button.setColorNormal(palette[6]);
            button.setColorPressed(palette[7]);
            button.setImageResource(R.drawable.status_icon);

            button.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    NiceMessage.ask(getContext(), getString(R.string.mark_all_as_x, status.name), palette[8], new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            statusMenu.close(false);
                            // The status is only set after the user confirms, so cancelling leaves
                            // the current selection untouched.
                            RollCallFragment.this.status = status;
                            saveAll();
                        }
                    });

                    return false;
                }
            });

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RollCallFragment.this.status = status;
                    statusMenu.close(true);
                    // A rebind is needed because row ripples take their colour from the selected
                    // status.
                    studentAdapter.notifyDataSetChanged();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updateStatusMenu();
                        }
                    }, 500);
                }
            });

            statusMenu.addMenuButton(button);
        }

        // Inserted at index 0, so it sits apart from the status buttons added in the loop.
        FloatingActionButton resetButton = new FloatingActionButton(requireContext());
        resetButton.setButtonSize(FloatingActionButton.SIZE_MINI);
        resetButton.setLabelText(getString(R.string.clear_all_attendance));
        resetButton.setImageResource(R.drawable.status_trash);
        resetButton.setColorNormalResId(R.color.floating);
        resetButton.setColorPressedResId(R.color.floating);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearAll();
            }
        });
        statusMenu.addMenuButton(resetButton, 0);

        updateStatusMenu();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                statusMenu.showMenuButton(true);
            }
        }, 1000);
    }

    private void showStatusesDialog() {
        AlertDialog.Builder builder = NiceMessage.build(getContext());

        String[] array = new String[statuses.size()];
        // Stays -1 when the current status is not in the list, so the dialog opens with nothing
        // checked.
        int selected = -1;

        int index = 0;
        for (AttendanceStatus s : statuses.getAll()) {
            array[index] = s.name;
            if (s.equals(status)) {
                selected = index;
            }
            index++;
        }

        builder
                .setSingleChoiceItems(array, selected, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        AlertDialog dialog = (AlertDialog) dialogInterface;
                        ListView list = dialog.getListView();
                        // The OK button only changes the selection; the neutral button below also
                        // marks every student.
                        status = statuses.get(list.getCheckedItemPosition());
                        updateStatusMenu();

                        studentAdapter.notifyDataSetChanged();
                    }
                })
                .setNegativeButton(R.string.clear_all_attendance, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearAll();
                    }
                })
                .setNeutralButton(R.string.mark_all, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlertDialog alert = (AlertDialog) dialog;
                        ListView list = alert.getListView();
                        status = statuses.get(list.getCheckedItemPosition());

                        saveAll();
                    }
                }).create().show();
    }

    private boolean isStatusFloatingMenuSupported() {
        // && binds tighter than ||, so tablets always get the floating menu. Elsewhere it needs
        // fewer than 7 statuses and Lollipop or newer; for example, a phone with 8 statuses gets
        // the dialog.
        return ScreenUtils.isTablet(requireContext()) || statuses.size() < 7 && !(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP);
    }

    private void clearAll() {
        NiceMessage.ask(getContext(), R.string.clear_all_message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A null status sends saveAll to its delete branch. The selection is reset to the
                // first status here rather than rotated by priority.
                saveAll(null);

                if (statuses.isEmpty()) {
                    return;
                }

                status = statuses.get(0);
                statusMenu.close(false);
                updateStatusMenu();
            }
        });
    }

    @Override
    public void onNotesClose() {
        statusMenu.showMenuButton(true);
    }

    @Override
    public void onLogChanged(AttendanceLog log) {
        save(log, log.getStatus());
        studentAdapter.notifyDataSetChanged();
    }

    private void save(AttendanceLog log, String status) {
        // An existing id is reused so updateOrInsert updates the row instead of duplicating it.
        log.setId(TextUtils.isEmpty(log.getId()) ? GuidUtils.newUUID() : log.getId());
        log.setSession(session.getId());
        log.setDate(new Date());
        log.setStatus(status);
        log.setNotes(log.getNotes());
        // The flag is reset so the upload task picks the log up again.
        log.setUploaded(false);
        Factory.getInstance().getAttendanceLogFactory().updateOrInsert(log);

        // Without this, the next reload's prepareLogs could overwrite the local change with the
        // older remote value.
        removeRemoteLogByUser(log.getUserId());

        CompatibilityUtils.executeTask(new AttendanceUploaderTask());
    }

    /**
     * Clearing remoteLogs first keeps stale remote entries from overriding the rewritten logs.
     * Given a status, and when the session already has logs with notes, every existing log is
     * restamped so notes survive, and logs are created for users who have none. Otherwise all
     * session logs are deleted and replaced by one log with no user id, which carries the status
     * key when one is given.
     */
    private void saveAll(AttendanceStatus status) {
        remoteLogs.clear();

        AttendanceLogFactory f = Factory.getInstance().getAttendanceLogFactory();

        if (f.hasLogsWithNotes(this.session.getId()) && status != null) {
            final Date now = new Date();
            List<AttendanceLog> logs = f.getBySession(this.session.getId());
            for (AttendanceLog log : logs) {
                log.setStatus(status.key);
                log.setDate(now);
                log.setUploaded(false);
                f.updateOrInsert(log);
            }
            List<String> userIds = f.getUsersWithoutLogInSession(this.session);
            for (String userId : userIds) {
                AttendanceLog log = new AttendanceLog();
                log.setId(GuidUtils.newUUID());
                log.setSession(this.session.getId());
                log.setUserId(userId);
                log.setDate(now);
                log.setStatus(status.key);
                f.updateOrInsert(log);
            }
        } else {
            f.deleteBySession(this.session.getId());
            AttendanceLog log = new AttendanceLog();
            log.setId(GuidUtils.newUUID());
            log.setSession(this.session.getId());
            log.setDate(new Date());
            if (status != null)
                log.setStatus(status.key);
            f.updateOrInsert(log);
        }

        CompatibilityUtils.executeTask(new AttendanceUploaderTask());

        // Clearing the query and running the load directly bypasses the debounce, so the rows show
        // the result at once.
        searchView.setQuery("", false);
        queryRunnable.run();
    }

    /**
     * After a mark-all, the selection moves on so the next taps use a different status.
     */
    private void saveAll() {
        saveAll(status);
        selectStatusByPriority();
    }

    /**
     * With statuses [Present, Absent, Late], marking all Late selects Present, and marking all
     * Present selects Absent. With fewer than two statuses the selection is unchanged.
     */
    private void selectStatusByPriority() {
        if (statuses.size() < 2) {
            return;
        }

        AttendanceStatus highestPriority = statuses.get(0);

        if (!status.equals(highestPriority)) {
            status = highestPriority;
        } else {
            status = statuses.get(1);
        }

        updateStatusMenu();
    }

    /**
     * Only the first remote log for the user is removed.
     */
    private void removeRemoteLogByUser(String userId) {
        AttendanceLog match = null;

        for (AttendanceLog log : remoteLogs) {
            if (log.getUserId().equals(userId)) {
                match = log;
                break;
            }
        }

        if (match != null) {
            remoteLogs.remove(match);
        }
    }

    /**
     * The three panel openers each hide the status button and close the other two panels. The
     * status button comes back through the close callbacks set in onViewCreated.
     */
    private void openNotes(AttendanceLog log) {
        statusMenu.hideMenuButton(false);

        if (userView.isShowing()) {
            userView.close();
        }
        if (notificationView.isShowing()) {
            notificationView.close();
        }

        notesView.show(log);
    }

    private void openProfile(Student student) {
        statusMenu.hideMenuButton(false);

        if (notesView.isShowing()) {
            notesView.close();
        }
        if (notificationView.isShowing()) {
            notificationView.close();
        }

        userView.show(student.getId());
    }

    private void openNotification(Student student) {
        statusMenu.hideMenuButton(false);

        if (notesView.isShowing()) {
            notesView.close();
        }
        if (userView.isShowing()) {
            userView.close();
        }

        notificationView.show(student);
    }

    @Override
    public boolean onBack() {
        if (notesView.isShowing()) {
            notesView.close();

            return false;
        }

        if (statusMenu.isOpened()) {
            statusMenu.close(true);

            return false;
        }

        return true;
    }

    /**
     * Colours the main menu button from the selected status and draws its initials: the first and
     * last words' first letters, so "Not Present" gives "NP" and "Late" gives "L".
     */
    private void updateStatusMenu() {
        int[] palette = ColorUtils.materialize(status.color);

        statusMenu.setMenuButtonColorNormal(palette[7]);
        statusMenu.setMenuButtonColorPressed(palette[8]);
        statusMenu.setMenuButtonLabelText(status.name);

        String[] parts = status.name.split(" ");
        StringBuilder builder = new StringBuilder();

        if (parts.length >= 1) {
            builder.append(parts[0].substring(0, 1).toUpperCase());
        }
        if (parts.length > 1) {
            builder.append(parts[parts.length - 1].substring(0, 1).toUpperCase());
        }

        TextDrawable drawable = TextDrawable.builder().beginConfig().bold().endConfig().buildRound(builder.toString(), ContextCompat.getColor(requireContext(), android.R.color.transparent));
        statusMenu.getMenuIconView().setImageDrawable(drawable);

        ViewGroup.LayoutParams params = statusMenu.getMenuIconView().getLayoutParams();
        // The icon view is resized to 52 dp each time, in pixels for the current screen.
        params.width = ScreenUtils.dpToPx(52);
        params.height = ScreenUtils.dpToPx(52);
        statusMenu.getMenuIconView().setLayoutParams(params);
    }

    /**
     * Only logs already marked uploaded take the remote values; a log edited locally and not yet
     * uploaded keeps its own status and notes. Each remote log is compared with every loaded log.
     */
    private void prepareLogs() {
        for (AttendanceLog remoteLog : remoteLogs) {
            for (AttendanceLog log : logs) {
                if (log.isUploaded() && log.getUserId().equals(remoteLog.getUserId())) {
                    log.setStatus(remoteLog.getStatus());
                    log.setNotes(remoteLog.getNotes());
                }
            }
        }
    }

    private void showMenu(final AttendanceLog log, View view) {
        final PopupMenu menu = new PopupMenu(requireContext(), view);
        // An empty menu resource is inflated, and both items are added in code so their click
        // handlers can capture this row's log.
        menu.getMenuInflater().inflate(R.menu.empty_menu, menu.getMenu());

        menu.getMenu().add(R.string.profile_action).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                openProfile(log.getUser());

                return true;
            }
        });
        menu.getMenu().add(R.string.send_notification).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                openNotification(log.getUser());
                return true;
            }
        });

        menu.show();
    }

    public class StudentAdapter extends RecyclerView.Adapter<StudentAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.roll_call_item, parent, false);

            return new StudentAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            applyBackground(holder.itemView);

            final AttendanceLog log = logs.get(position);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Updates the indicator and text directly instead of rebinding the whole list.
                    save(log, status.key);
                    applyStatus(holder.statusIndicator, status);
                    holder.status.setText(status.name);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    openNotes(log);
                    return true;
                }
            });
            holder.menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMenu(log, v);
                }
            });

            holder.avatar.setUser(log.getUser());
            holder.user.setText(log.getUser().getFullName());

            // The indicator uses the log's stored status, not the selected one; a key the class
            // does not know shows the no-status text when it maps to AttendanceStatus.unknown().
            AttendanceStatus attendanceStatus = statuses.getByKey(log.getStatus());
            applyStatus(holder.statusIndicator, attendanceStatus);
            if (!attendanceStatus.equals(AttendanceStatus.unknown())) {
                holder.status.setText(attendanceStatus.name);
            } else {
                holder.status.setText(R.string.no_status);
            }

            // A null text empties the notes view, so a recycled row never keeps an earlier
            // student's notes.
            String notes = null;

            if (!TextUtils.isEmpty(log.getNotes())) {
                notes = String.format(" - %s", log.getNotes());
            }

            holder.notes.setText(notes);
        }

        /**
         * The oval takes the view's current measured size and the palette entry at index 6 of the
         * status colour.
         */
        private void applyStatus(View view, AttendanceStatus status) {
            ShapeDrawable oval = new ShapeDrawable(new OvalShape());
            oval.setIntrinsicHeight(view.getHeight());
            oval.setIntrinsicWidth(view.getWidth());

            int[] palette = ColorUtils.materialize(status.color);
            oval.getPaint().setColor(palette[6]);

            view.setBackground(oval);
        }

        private void applyBackground(View view) {
            // The ripple tint comes from the selected status, showing which status a tap will
            // record. On Lollipop and newer, the row layout's background must be a RippleDrawable
            // for the cast to work. Older versions get a pressed-state colour over white instead.
            int[] palette = ColorUtils.materialize(status.color);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                RippleDrawable rippleDrawable = (RippleDrawable) view.getBackground();
                rippleDrawable.setColor(new ColorStateList(new int[][] { new int[] { } }, new int[] { palette[2] }));
            } else {
                StateListDrawable d = new StateListDrawable();
                d.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(palette[0]));
                d.addState(new int[0], new ColorDrawable(Color.WHITE));
                view.setBackground(d);
            }
        }

        @Override
        public int getItemCount() {
            return logs.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.avatar) AvatarImageView avatar;
            @BindView(R.id.user) TextView user;
            @BindView(R.id.status) TextView status;
            @BindView(R.id.status_indicator) View statusIndicator;
            @BindView(R.id.notes) TextView notes;
            @BindView(R.id.action_menu) ImageButton menu;

            ViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }
    }

    /**
     * Created with the fragment, on the thread that constructs it, so posted reloads run on that
     * thread's looper.
     */
    private final Handler queryHandler = new Handler();
    private final QueryRunnable queryRunnable = new QueryRunnable();

    private class QueryRunnable implements Runnable {
        @Override
        public void run() {
            // The search view exists only after onCreateOptionsMenu, so earlier loads use a null
            // query.
            String query = RollCallFragment.this.searchView != null ? RollCallFragment.this.searchView.getQuery().toString() : null;
            // Replaces the list the adapter reads, so the remote overlay and the refresh must
            // follow it.
            logs = Factory.getInstance().getAttendanceLogFactory().getBySessionEnrollment(session, query);
            prepareLogs();
            studentAdapter.notifyDataSetChanged();
        }
    }

}
