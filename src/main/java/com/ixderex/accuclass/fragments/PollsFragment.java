/*
 * Lists polls and lets the user publish or unpublish each one, or open its results. The list is
 * loaded once the view is created. PollListCallback stores it in the polls field, which
 * PollsAdapter reads when it binds rows. A row's button goes through confirmPublish to a
 * PollPublish request. On success, PollPublishCallback updates the poll's publish date in memory,
 * then schedules or cancels an AlarmManager broadcast to SchedulePollSummaryReceiver and rebinds
 * that row. Tapping a row hands the poll to PollSummaryFragment.show. Callbacks touch pollsView
 * and pollsAdapter, so the recycler must be set up before any request starts.
 */
package com.ixderex.accuclass.fragments;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixderex.accuclass.R;
import com.ixderex.accuclass.activities.MainActivity;
import com.ixderex.accuclass.broadcastreceivers.SchedulePollSummaryReceiver;
import com.ixderex.accuclass.services.PollList;
import com.ixderex.accuclass.services.PollPublish;
import com.ixderex.accuclass.services.base.PaginatedRequester;
import com.ixderex.accuclass.services.entities.Poll;
import com.ixderex.accuclass.utils.NiceMessage;
import com.ixderex.accuclass.views.DefaultSnackbar;
import com.ixderex.accuclass.views.shimmer.ShimmerRecyclerView;
import com.ixderex.commons.services.base.Requester;
import com.ixderex.commons.utils.ProgressUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Lists every poll for tracker users. A poll can be published or unpublished from its row, and
 * tapping a row opens the poll's results.
 */
public class PollsFragment extends MainActivity.FragmentBase {

    /**
     * Set in onViewCreated; the list callback switches its shimmer placeholder on and off.
     */
    private ShimmerRecyclerView pollsView;
    /**
     * Created in setupRecycler; both callbacks notify it after they change the polls or a poll.
     */
    private PollsAdapter pollsAdapter;
    /**
     * Starts empty and is replaced, not mutated, when a non-empty response arrives.
     */
    private List<Poll> polls = new ArrayList<>();

    public static PollsFragment newInstance() {
        // The fragment takes no parameters, so the arguments bundle stays empty.
        Bundle bundle = new Bundle();

        PollsFragment fragment = new PollsFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public String title() {
        // The screen takes its title from the same string as the polls action.
        return getString(R.string.polls_action);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.polls_fragment, container, false);
    }

    @Override
    protected void onViewCreated(View view) {
        pollsView = view.findViewById(R.id.polls_view);
        // setupRecycler runs before loadPolls because the list callback calls pollsView and
        // pollsAdapter as soon as the request starts.
        setupRecycler();
        loadPolls();
    }

    private void setupRecycler() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());

        // The dividers take the layout manager's orientation, vertical by default, so a line is
        // drawn between rows.
        DividerItemDecoration decoration = new DividerItemDecoration(requireContext(), layoutManager.getOrientation());
        pollsView.addItemDecoration(decoration);
        pollsView.setLayoutManager(layoutManager);

        pollsAdapter = new PollsAdapter();
        pollsView.setAdapter(pollsAdapter);
    }

    private void loadPolls() {
        // Pages of polls are requested through PaginatedRequester, and PollListCallback receives
        // the resulting list.
        new PaginatedRequester<>(new PollList(), new PollListCallback()).execute();
    }

    /**
     * Asks first, then publishes or unpublishes the poll, whichever it is not.
     */
    private void confirmPublish(final Poll poll) {
        // The requested state is the opposite of the current one. For example, a published poll
        // gives publish false, the unpublish question and PollPublish(poll, false). The same flag
        // goes to the callback, so it knows which branch to take after success.
        final boolean publish = !poll.isPublished();
        NiceMessage.ask(getContext(), publish ? R.string.publish_poll_question : R.string.unpublish_poll_question, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The request is sent only from the dialog's click listener, so dismissing the
                // question sends nothing.
                new Requester<>(new PollPublish(poll, publish), new PollPublishCallback(poll, publish)).execute();
            }
        });
    }

    /**
     * Schedules the poll-summary notification for the end of the poll's answer time limit, in
     * minutes from now. A poll without a time limit gets none.
     */
    private void scheduleSummary(Poll poll) {
        // A limit of zero or less means the poll has no end time, so no alarm is set.
        if (poll.getAnswerTimeLimit() <= 0) {
            return;
        }
        // The limit is in minutes. For example, a limit of 15 gives now + 15 × 60,000 = now +
        // 900,000 ms, in wall-clock time.
        long at = System.currentTimeMillis() + poll.getAnswerTimeLimit() * DateUtils.MINUTE_IN_MILLIS;
        AlarmManager alarmManager = (AlarmManager) requireContext().getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP fires at that wall-clock time and wakes the device if it is asleep.
        alarmManager.set(AlarmManager.RTC_WAKEUP, at, createSummaryIntent(poll));
    }

    /**
     * An unpublished poll no longer ends, so its pending summary notification is dropped.
     */
    private void cancelSummary(Poll poll) {
        AlarmManager alarmManager = (AlarmManager) requireContext().getSystemService(Context.ALARM_SERVICE);
        // The platform matches the alarm by request code and intent filter, not by extras, so a
        // PendingIntent rebuilt for the same poll id cancels the one set at publish time.
        alarmManager.cancel(createSummaryIntent(poll));
    }

    /**
     * The receiver reads every extra as bytes in the platform charset. The request code comes from
     * the poll id, so each poll has its own alarm and publishing again replaces it.
     */
    private PendingIntent createSummaryIntent(Poll poll) {
        // The application context outlives this fragment, so the PendingIntent does not depend on
        // the fragment's activity.
        Context context = requireContext().getApplicationContext();
        Intent intent = new Intent(context, SchedulePollSummaryReceiver.class);
        intent.putExtra(SchedulePollSummaryReceiver.POLL_ID, poll.getId().getBytes());
        intent.putExtra(SchedulePollSummaryReceiver.POLL_TYPE, poll.getType().name().getBytes());
        intent.putExtra(SchedulePollSummaryReceiver.TITLE, poll.getName().getBytes());
        // The notification text is resolved from resources now, when the alarm is created, not
        // when it fires.
        intent.putExtra(SchedulePollSummaryReceiver.MESSAGE, getString(R.string.poll_summary_ready).getBytes());

        // On API 31+ a mutability flag is mandatory.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                : PendingIntent.FLAG_UPDATE_CURRENT;
        // FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent. Rescheduling
        // therefore carries the poll's current name and type.
        return PendingIntent.getBroadcast(context, poll.getId().hashCode(), intent, flags);
    }

    private class PollListCallback implements PaginatedRequester.RequestListener<Poll> {

        @Override
        public void onRequestStart() {
            // Placeholder rows are shown while the request runs.
            pollsView.showShimmerAdapter();
        }

        @Override
        public void onRequestFinish(List<Poll> response) {
            pollsView.hideShimmerAdapter();

            // On an empty response the rows already shown stay as they are, and only a snackbar is
            // added.
            if (response.isEmpty()) {
                DefaultSnackbar.alert(getView(), R.string.no_polls).show();
            } else {
                polls = response;
                // The whole list was swapped, so every row is rebound.
                pollsAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onRequestFailed(String message) {
            // The placeholder is removed on failure too, so the list is not left in its loading
            // state.
            pollsView.hideShimmerAdapter();

            DefaultSnackbar.error(getView(), message).show();
        }
    }

    private class PollPublishCallback implements Requester.RequestListener<PollPublish.PollPublishResponse> {

        /**
         * The poll object shared with the adapter's list. Changing its publish date here changes
         * what its row shows.
         */
        private final Poll poll;
        /**
         * The direction that was requested, fixed when the dialog was answered.
         */
        private final boolean publish;

        PollPublishCallback(Poll poll, boolean publish) {
            this.poll = poll;
            this.publish = publish;
        }

        @Override
        public void onRequestStart() {
            ProgressUtils.loading(getContext());
        }

        @Override
        public void onRequestFinish(PollPublish.PollPublishResponse response) {
            ProgressUtils.hide();

            if (publish) {
                // The publish date is set locally to the device's current time rather than read
                // from the response. The row formats this date when it binds.
                poll.setPublishDate(new Date());
                // The alarm time is counted from this moment of success, not from when the
                // question was asked.
                scheduleSummary(poll);
                DefaultSnackbar.success(getView(), R.string.poll_published).show();
            } else {
                // Clearing the date is what the row binds as not published, once it is rebound.
                poll.setPublishDate(null);
                cancelSummary(poll);
                DefaultSnackbar.success(getView(), R.string.poll_unpublished).show();
            }
            // The list may have been reloaded meanwhile, and then the poll is no longer in it.
            int index = polls.indexOf(poll);
            if (index >= 0) {
                // Only this row is rebound, swapping its state text and button label. indexOf
                // finds the poll through Poll's equals.
                pollsAdapter.notifyItemChanged(index);
            }
        }

        @Override
        public void onRequestFailed(String message) {
            ProgressUtils.hide();

            DefaultSnackbar.error(getView(), message).show();
        }
    }

    class PollsAdapter extends RecyclerView.Adapter<PollsAdapter.ViewHolder> {

        /**
         * One formatter per adapter, with a medium date and a short time in the default locale,
         * serves every row.
         */
        private final DateFormat formatter = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_poll_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Rows are recycled, so both click listeners are set again on each bind to capture the
            // poll now at this position.
            final Poll poll = polls.get(position);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening the results starts a request first; the summary screen is pushed
                    // only after it succeeds.
                    PollSummaryFragment.show(getNavigation(), poll);
                }
            });
            holder.publish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmPublish(poll);
                }
            });

            holder.name.setText(poll.getName());
            if (poll.isPublished()) {
                // A published poll shows its formatted publish date, and its button offers to
                // unpublish.
                holder.state.setText(getString(R.string.poll_published_on, formatter.format(poll.getPublishDate())));
                holder.publish.setText(R.string.unpublish_poll);
            } else {
                // An unpublished poll shows no date, and its button offers to publish.
                holder.state.setText(R.string.poll_not_published);
                holder.publish.setText(R.string.publish_poll);
            }
        }

        @Override
        public int getItemCount() {
            // Reads the current polls field, so the count follows each list swap.
            return polls.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView name;
            TextView state;
            Button publish;

            ViewHolder(View itemView) {
                super(itemView);
                // The ids come from the vh_poll_item layout inflated in onCreateViewHolder.
                name = itemView.findViewById(R.id.poll_name);
                state = itemView.findViewById(R.id.poll_state);
                publish = itemView.findViewById(R.id.poll_publish);
            }
        }
    }
}
