/*
 * Shows each swipe row returned for a session's enrolment, and tapping a row records an in or out
 * swipe locally and starts an upload task. It also lets the user turn a Bluetooth proximity beacon
 * for the session on and off. QueryRunnable loads swipes from local storage, filtered by the
 * search text, and overlays attendance logs from the server. While this session is the stored
 * active proximity session, logs are polled every 5 seconds and each result reloads the list.
 * Beacon changes go through a server request whose callback starts or stops advertising, saves or
 * clears the session id and recolours the button.
 */
package com.ixderex.accuclass.fragments;

import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelUuid;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixderex.accuclass.R;
import com.ixderex.accuclass.activities.MainActivity;
import com.ixderex.accuclass.bluetooth.BluetoothAdvertiser;
import com.ixderex.accuclass.data.entities.impl.AttendanceLog;
import com.ixderex.accuclass.data.entities.impl.Session;
import com.ixderex.accuclass.data.entities.impl.Student;
import com.ixderex.accuclass.data.entities.impl.Swipe;
import com.ixderex.accuclass.data.factory.Factory;
import com.ixderex.accuclass.services.AttendanceLogList;
import com.ixderex.accuclass.services.SessionDisableBeacon;
import com.ixderex.accuclass.services.SessionEnableBeacon;
import com.ixderex.accuclass.services.base.PaginatedRequester;
import com.ixderex.accuclass.utils.AttendanceUploaderTask;
import com.ixderex.accuclass.utils.NiceMessage;
import com.ixderex.accuclass.views.AvatarImageView;
import com.ixderex.accuclass.views.DefaultSnackbar;
import com.ixderex.accuclass.views.NotificationView;
import com.ixderex.accuclass.views.UserView;
import com.ixderex.commons.services.base.Requester;
import com.ixderex.commons.services.base.Response;
import com.ixderex.commons.utils.ColorUtils;
import com.ixderex.commons.utils.CompatibilityUtils;
import com.ixderex.commons.utils.GuidUtils;
import com.ixderex.commons.utils.ProgressUtils;
import com.ixderex.commons.utils.StorageUtils;
import com.github.clans.fab.FloatingActionButton;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ManualSwipesFragment extends MainActivity.FragmentBase implements SearchView.OnQueryTextListener {
    private static final String COLOR_IN = "#4CAF50";
    private static final String COLOR_OUT = "#F44336";
    /**
     * In milliseconds; used both as the search debounce and as the wait before a tapped row is
     * recoloured.
     */
    private static final int DELAY = 500;
    /**
     * Storage key holding the id of the session whose beacon is advertising; it outlives this
     * fragment, so reopening the same session resumes polling.
     */
    public static final String PROXIMITY_ACTIVE_SESSION = "PROXIMITY_ACTIVE_SESSION";
    /**
     * Posts the debounced search on the main thread; the same runnable instance is reused so
     * removeCallbacks can cancel a pending run.
     */
    private final Handler queryHandler = new Handler();
    private final QueryRunnable queryRunnable = new QueryRunnable();
    @BindView(R.id.students_view)
    RecyclerView studentsView;
    @BindView(R.id.proximity_fab)
    FloatingActionButton proximityFab;
    @BindView(R.id.user_view)
    UserView userView;
    @BindView(R.id.notification_view)
    NotificationView notificationView;
    /**
     * Non-null only while remote logs are being polled; start and stop use null to decide whether
     * a pool exists.
     */
    private ScheduledThreadPoolExecutor logsUpdatePool;
    /**
     * Set while a log request is in flight so the 5-second ticks do not stack requests; both the
     * success and the failure callbacks clear it.
     */
    private boolean updatingLogs;
    private SearchView searchView;
    private Session session;
    /**
     * Server attendance logs overlaid onto uploaded swipes; must be non-null before the first
     * query runs, since the overlay iterates it directly.
     */
    private List<AttendanceLog> remoteLogs;
    private List<Swipe> swipes = new ArrayList<>();
    private StudentAdapter studentAdapter;

    /**
     * Session and logs are assigned to fields directly, not passed through arguments, so they
     * exist only on this instance.
     */
    public static ManualSwipesFragment newInstance(final Session session,
                                                   final List<AttendanceLog> logs) {
        ManualSwipesFragment instance = new ManualSwipesFragment();
        instance.session = session;

        instance.remoteLogs = logs;
        return instance;
    }

    @Override
    public String title() {
        // For a class code X and name Y this yields "X - Y".
        return String.format("%s - %s", session.getClazz().getCode(), session.getClazz().getName());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle state) {
        View result = inflater.inflate(R.layout.manual_swipes_fragment, container, false);
        ButterKnife.bind(this, result);
        return result;
    }

    @Override
    protected void onViewCreated(@NonNull final View view) {
        setHasOptionsMenu(true);
        setupRecycler();

        // Runs the query synchronously so swipes is filled before the emptiness check below;
        // searchView is still null here, so no filter applies.
        queryRunnable.run();

        // The fab is revealed only when there are rows to swipe and advertising is supported; the
        // reveal is posted 250 ms later.
        if (!swipes.isEmpty()) {
            if (BluetoothAdvertiser.isSupported()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        proximityFab.show(true);
                    }
                }, 250);
            } else {
                proximityFab.setVisibility(View.GONE);
            }
        } else {
            DefaultSnackbar.alert(getView(), R.string.no_enrollment).show();
        }
        // Colours the fab from the stored active session whether or not it is visible.
        updateProximityFab();

        String activeSessionId = StorageUtils.getString(PROXIMITY_ACTIVE_SESSION);
        // Polling resumes only when this session is the one left broadcasting.
        if (session.getId().equals(activeSessionId)) startRemoteLogsUpdate();
    }

    private void setupRecycler() {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        studentsView.setLayoutManager(layoutManager);
        studentAdapter = new StudentAdapter();
        studentsView.setAdapter(studentAdapter);
    }

    /**
     * Each save gives the swipe a fresh UUID and the current time, so every tap inserts a new
     * record. It is marked not uploaded, which also keeps updateSwipesWithRemoteLogs from
     * overwriting it.
     */
    private void save(Swipe swipe, int type) {
        swipe.setId(GuidUtils.newUUID());
        swipe.setTime(new Date());
        swipe.setType(type);
        swipe.setSession(session.getId());
        swipe.setClassroom(session.getClassroomId());
        swipe.setUploaded(false);

        Factory.getInstance().getSwipeFactory().insert(swipe);
        CompatibilityUtils.executeTask(new AttendanceUploaderTask());

        // While a beacon broadcasts, polling is restarted 5 s later, giving the upload a head
        // start before remote logs are merged over local swipes again. The new pool's first poll
        // comes 5 s after that, so at least 10 s pass. A screen left by then stays stopped.
        if (BluetoothAdvertiser.getInstance().isBroadcasting()) {
            stopRemoteLogsUpdate();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getView() != null) startRemoteLogsUpdate();
                }
            }, 5000);
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.manual_swipes_fragment_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);

        searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(this);
        // Removes the default width cap so the expanded search field can span the toolbar.
        searchView.setMaxWidth(Integer.MAX_VALUE);
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves submit to SearchView's default handling, since filtering already
        // follows every text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        startSearch();
        return true;
    }

    /**
     * Debounce: typing "a" then "ab" 200 ms apart cancels the first pending run, so one query runs
     * 500 ms after the last change.
     */
    private void startSearch() {
        queryHandler.removeCallbacks(queryRunnable);
        queryHandler.postDelayed(queryRunnable, DELAY);
    }

    /**
     * Only uploaded swipes take the server's type and time, while swipes not yet uploaded keep
     * their local state. Matching is by user id, and logs are applied in list order, so when one
     * user has several logs the last one in the list wins.
     */
    private void updateSwipesWithRemoteLogs() {
        for (AttendanceLog remoteLog : remoteLogs) {
            for (Swipe swipe : swipes) {
                if (!swipe.isUploaded()) continue;

                if (swipe.getUserId().equals(remoteLog.getUserId())) {
                    swipe.setType(remoteLog.getSwipeType());
                    swipe.setTime(remoteLog.getDate());
                }
            }
        }
    }

    /**
     * empty_menu is inflated first, then two items are added in code; each handler returns true to
     * mark the click handled.
     */
    private void showMenu(final Student student, final View target) {
        PopupMenu menu = new PopupMenu(requireContext(), target);
        menu.getMenuInflater().inflate(R.menu.empty_menu, menu.getMenu());

        menu.getMenu().add(R.string.profile_action).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem menuItem) {
                openProfile(student);
                return true;
            }
        });

        menu.getMenu().add(R.string.send_notification).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem menuItem) {
                openNotification(student);
                return true;
            }
        });
        menu.show();
    }

    private void openProfile(final Student student) {
        // Profile and notification panels are mutually exclusive: opening one closes the other if
        // it is showing.
        if (notificationView.isShowing()) notificationView.close();
        userView.show(student.getId());
    }

    private void openNotification(final Student student) {
        if (userView.isShowing()) userView.close();
        notificationView.show(student);
    }

    /**
     * Without a time, the row shows the no-swipe text and no icon. The icon is cleared first
     * because holders are recycled and may still show another row's image.
     */
    private void updateHolderStatus(final StudentAdapter.ViewHolder holder, final Swipe swipe) {
        String status = getString(R.string.no_swipe);
        holder.swipeType.setImageBitmap(null);

        if (swipe.getTime() != null) {
            // DateFormat.getTimeInstance formats only the time of day, in the default locale.
            status = getString(R.string.signed_x_at_x, getString(swipe.getType() == Swipe.IN ? R.string.in : R.string.out), DateFormat.getTimeInstance().format(swipe.getTime()));
            holder.status.setText(status);
            holder.swipeType.setImageResource(swipe.getType() == Swipe.IN ? R.drawable.manual_swipe_in : R.drawable.manual_swipe_out);
        }
        holder.status.setText(status);
    }

    @OnClick(R.id.proximity_fab)
    void switchProximitySignIn() {
        String activeSessionId = StorageUtils.getString(PROXIMITY_ACTIVE_SESSION);
        if (!TextUtils.isEmpty(activeSessionId) && activeSessionId.equals(session.getId())) {
            stopProximity();
        } else if (BluetoothAdvertiser.getInstance().isBroadcasting()) {
            DefaultSnackbar.alert(getView(), R.string.another_session_broadcasting).show();
        } else {
            startProximity();
        }
    }

    private void startProximity() {
        // BLE advertising APIs start at Lollipop, so below it the request is ignored.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;

        // When Bluetooth is off, the system enable dialog is shown and beaconing continues from
        // onActivityResult.
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            enableBluetooth();
        } else {
            startBeaconing();
        }
    }

    private void enableBluetooth() {
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(intent, 0);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        // requestCode and resultCode are not checked; beaconing starts whenever Bluetooth is on by
        // the time a result returns.
        if (!bluetooth.isEnabled()) return;

        startBeaconing();
    }

    private void startBeaconing() {
        // Skips the server request while the advertiser is already broadcasting.
        if (BluetoothAdvertiser.getInstance().isBroadcasting()) return;
        new Requester<>(new SessionEnableBeacon(session.getId()), new SessionEnableBeaconCallback()).execute();
    }

    /**
     * Called with the UUID returned by the server. Storing the session id marks it active, so the
     * fab colour, the toggle and later visits treat it as broadcasting. ParcelUuid.fromString
     * throws IllegalArgumentException on a malformed string.
     */
    private void startProximity(final String serviceUuid) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;

        ParcelUuid uuid = ParcelUuid.fromString(serviceUuid);
        BluetoothAdvertiser.getInstance().startBroadcasting(uuid);
        StorageUtils.setString(PROXIMITY_ACTIVE_SESSION, session.getId());
        updateProximityFab();
        startRemoteLogsUpdate();
    }

    private void stopProximity() {
        // The positive choice passes swipeEverybodyOut true to the disable request, while the
        // neutral one only disables the beacon. Dismissing the dialog sends nothing, so the beacon
        // keeps running.
        NiceMessage.build(getContext(), R.drawable.question_dialog_icon)
                .setMessage(R.string.swipe_everybody_out_question)
                .setPositiveButton("Swipe everybody out", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        stopProximity(true);
                    }
                })
                .setNeutralButton("Disable", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        stopProximity(false);
                    }
                })
                .create()
                .show();
    }

    private void stopProximity(final boolean swipeEverybodyOut) {
        // The UUID is taken from the advertiser's current broadcast, so the advertiser must still
        // hold a service UUID here.
        String serviceUuid = BluetoothAdvertiser.getInstance().getServiceUuid().toString();
        new Requester<>(new SessionDisableBeacon(serviceUuid, swipeEverybodyOut), new SessionDisableBeaconCallback()).execute();
    }

    /**
     * Uses the disable colour when this session is the active one and the normal colour otherwise,
     * so the button reflects what a tap will do.
     */
    private void updateProximityFab() {
        String activeSessionId = StorageUtils.getString(PROXIMITY_ACTIVE_SESSION);
        if (!TextUtils.isEmpty(activeSessionId) && activeSessionId.equals(session.getId())) {
            proximityFab.setColorNormalResId(R.color.disable_proximity);
            proximityFab.setColorPressedResId(R.color.disable_proximity);
        } else {
            proximityFab.setColorNormalResId(R.color.floating);
            proximityFab.setColorPressedResId(R.color.floating);
        }
    }

    private void startRemoteLogsUpdate() {
        // Only one pool exists at a time, so repeated starts are ignored.
        if (logsUpdatePool != null) return;

        logsUpdatePool = new ScheduledThreadPoolExecutor(1);
        // The first poll runs 5 s after start and then every 5 s on the pool's single worker
        // thread.
        logsUpdatePool.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                updateRemoteLogs();
            }
        }, 5, 5, TimeUnit.SECONDS);
    }

    private void stopRemoteLogsUpdate() {
        if (logsUpdatePool == null) return;

        // shutdownNow cancels future ticks and interrupts a running one; nulling the field lets a
        // later start create a fresh pool.
        logsUpdatePool.shutdownNow();
        logsUpdatePool = null;
    }

    private void updateRemoteLogs() {
        // A tick that fires while the previous request is still pending returns at once.
        if (updatingLogs) return;
        updatingLogs = true;

        AttendanceLogList service = new AttendanceLogList(session.getId());
        new PaginatedRequester<>(service, new AttendanceLogListCallback()).execute();
    }

    @Override
    public void onDestroyView() {
        // Polling stops with the view, but the stored active session and the beacon are left as
        // they are.
        stopRemoteLogsUpdate();
        super.onDestroyView();
    }

    /**
     * Rows map one to one onto the fragment's swipes list, which QueryRunnable replaces before
     * calling notifyDataSetChanged.
     */
    public class StudentAdapter extends RecyclerView.Adapter<StudentAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
            final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.manual_swipe_item, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
            // The listeners below capture this swipe object, so a tap acts on the entry bound at
            // this position when it was bound.
            final Swipe swipe = swipes.get(position);
            applyBackground(swipe, holder);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Toggles between in (0) and out (1)
                    save(swipe, swipe.getTime() == null || swipe.getType() != Swipe.IN ? Swipe.IN : Swipe.OUT);
                    updateHolderStatus(holder, swipe);
                    // The status text changes at once, while the row colour follows DELAY ms
                    // later.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            applyBackground(swipe, holder);
                        }
                    }, DELAY);
                }
            });

            holder.menuView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The popup is anchored to the tapped menu button.
                    showMenu(swipe.getUser(), view);
                }
            });
            holder.user.setText(swipe.getUser().getFullName());
            holder.avatar.setUser(swipe.getUser());
            updateHolderStatus(holder, swipe);
        }

        private void applyBackground(final Swipe swipe, final ViewHolder holder) {
            // The colour tracks the action the next tap will perform. With no time or a non-IN
            // type the next tap records IN, so COLOR_IN is used; after an IN swipe, COLOR_OUT is
            // shown.
            String color = swipe.getTime() == null || swipe.getType() != Swipe.IN ? COLOR_IN : COLOR_OUT;
            int[] colors = ColorUtils.materialize(color);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On Lollipop and later, the row layout's background must already be a
                // RippleDrawable or this cast throws; only its ripple colour changes, to entry 2
                // of the materialized palette.
                RippleDrawable drawable = (RippleDrawable) holder.itemView.getBackground();
                drawable.setColor(new ColorStateList(new int[][]{new int[0]}, new int[]{colors[2]}));
            } else {
                // Older versions get a new background instead: palette entry 0 while pressed,
                // white otherwise.
                StateListDrawable drawable = new StateListDrawable();
                drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(colors[0]));
                drawable.addState(new int[]{}, new ColorDrawable(Color.WHITE));
                holder.itemView.setBackground(drawable);
            }
        }

        @Override
        public int getItemCount() {
            return swipes.size();
        }

        /**
         * ButterKnife.bind fills these fields in the constructor, and onBindViewHolder and
         * updateHolderStatus read them.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.avatar)
            AvatarImageView avatar;
            @BindView(R.id.user)
            TextView user;
            @BindView(R.id.status)
            TextView status;
            @BindView(R.id.swipe_type)
            ImageView swipeType;
            @BindView(R.id.action_menu)
            ImageButton menuView;

            ViewHolder(@NonNull View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }
    }

    private class QueryRunnable implements Runnable {
        @Override
        public void run() {
            // searchView is null until the options menu is created; the null query is then passed
            // to the factory as is.
            String query = null;

            if (searchView != null) {
                query = searchView.getQuery().toString();
            }

            // Replaces the list object, and getItemCount and binding read the new one after the
            // notify below.
            swipes = Factory.getInstance().getSwipeFactory().getBySessionEnrollment(session, query);
            updateSwipesWithRemoteLogs();
            studentAdapter.notifyDataSetChanged();
        }
    }

    private final class AttendanceLogListCallback implements PaginatedRequester.RequestListener<AttendanceLog> {
        @Override
        public void onRequestStart() {
        }

        @Override
        public void onRequestFinish(final List<AttendanceLog> response) {
            updatingLogs = false;
            remoteLogs = response;
            // Reloading from local storage rebuilds swipes, so the overlay is applied to fresh
            // rows rather than to entries already overwritten.
            queryRunnable.run();
        }

        @Override
        public void onRequestFailed(final String error) {
            // On failure the previous logs stay in place and the next tick tries again.
            updatingLogs = false;
        }
    }

    private final class SessionEnableBeaconCallback implements Requester.RequestListener<SessionEnableBeacon.SessionEnableBeaconResponse> {
        @Override
        public void onRequestStart() {
            ProgressUtils.show(getContext(), R.string.enabling, false);
        }

        @Override
        public void onRequestFinish(final SessionEnableBeacon.SessionEnableBeaconResponse response) {
            ProgressUtils.hide();
            // Advertising starts and the session is stored as active only after the server returns
            // a UUID.
            startProximity(response.serviceUuid);
            DefaultSnackbar.alert(getView(), R.string.proximity_enabled).show();
        }

        @Override
        public void onRequestFailed(final String error) {
            ProgressUtils.hide();
            // A failed enable leaves the fab colour and the stored session unchanged.
            DefaultSnackbar.error(getView(), R.string.proximity_not_available).show();
        }
    }

    private final class SessionDisableBeaconCallback implements Requester.RequestListener<Response> {
        @Override
        public void onRequestStart() {
            ProgressUtils.show(getContext(), R.string.disabling, false);
        }

        @Override
        public void onRequestFinish(final Response response) {
            ProgressUtils.hide();
            // Local advertising stops only after the server confirms, so a failed disable keeps
            // the beacon running.
            BluetoothAdvertiser.getInstance().stopBroadcasting();
            StorageUtils.remove(PROXIMITY_ACTIVE_SESSION);
            updateProximityFab();
            DefaultSnackbar.alert(getView(), R.string.proximity_disabled).show();
        }

        @Override
        public void onRequestFailed(final String error) {
            ProgressUtils.hide();
            DefaultSnackbar.error(getView(), R.string.proximity_not_disabled).show();
        }
    }
}
