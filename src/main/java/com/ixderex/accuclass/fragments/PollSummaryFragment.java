/*
 * Fetches a poll's results and shows them on a new screen with the poll's question, the respondent
 * count and a view built for the poll's type. The static show method starts one of two requests,
 * depending on the type, and shows a progress indicator meanwhile. On success it wraps the result
 * in a fragment through newInstance and pushes it on the navigation, and on failure it alerts the
 * error. The pushed fragment reads its summary field in title and onViewCreated, so that field
 * must be set before the navigation displays it.
 */
package com.ixderex.accuclass.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixderex.accuclass.R;
import com.ixderex.accuclass.activities.MainActivity;
import com.ixderex.accuclass.services.PollAnswerGetTextAnswers;
import com.ixderex.accuclass.services.PollGetSummary;
import com.ixderex.accuclass.services.base.PaginatedRequester;
import com.ixderex.accuclass.services.entities.Poll;
import com.ixderex.accuclass.services.entities.PollSummary;
import com.ixderex.accuclass.services.entities.PollTextAnswer;
import com.ixderex.accuclass.services.entities.TextPollSummary;
import com.ixderex.accuclass.utils.NiceMessage;
import com.ixderex.accuclass.views.DefaultSnackbar;
import com.ixderex.accuclass.views.polls.PollSummaryView;
import com.ixderex.commons.services.base.Requester;
import com.ixderex.commons.utils.ProgressUtils;

import java.util.List;

/**
 * Shows the results of a poll: its question, the number of respondents and the summary view made
 * for the poll's type.
 */
public class PollSummaryFragment extends MainActivity.FragmentBase {

    /**
     * The summary is kept in a field, not in the arguments, so it is set only on instances made
     * here.
     */
    public static PollSummaryFragment newInstance(PollSummary summary) {
        PollSummaryFragment fragment = new PollSummaryFragment();
        // Assigned straight after construction and before show pushes the fragment, so title and
        // onViewCreated find it set.
        fragment.summary = summary;
        return fragment;
    }

    /**
     * Fetches the poll's results and pushes their summary screen. Text polls need all of their
     * text answers; other types get a ready-made summary in one request, as in
     * SchedulePollSummaryReceiver.
     */
    public static void show(final MainActivity.Navigation navigation, final Poll poll) {
        // Text polls have no server summary, so their answers are fetched page by page and the
        // summary is built locally from the poll and the answer list.
        if (poll.getType() == Poll.PollType.text) {
            new PaginatedRequester<>(new PollAnswerGetTextAnswers(poll.getId()), new PaginatedRequester.RequestListener<PollTextAnswer>() {
                @Override
                public void onRequestStart() {
                    // show is static and has no fragment of its own, so the progress indicator
                    // uses the navigation's context.
                    ProgressUtils.loading(navigation.getContext());
                }

                @Override
                public void onRequestFinish(List<PollTextAnswer> results) {
                    // The indicator is hidden before the new screen is pushed, so it does not stay
                    // over it.
                    ProgressUtils.hide();
                    // TextPollSummary is built from the poll passed to show and the list handed to
                    // onRequestFinish.
                    navigation.push(newInstance(new TextPollSummary(poll, results)));
                }

                @Override
                public void onRequestFailed(String errorMessage) {
                    // On failure nothing is pushed and the user stays on the current screen with
                    // an alert.
                    ProgressUtils.hide();
                    NiceMessage.alert(navigation.getContext(), errorMessage);
                }
            }).execute();
        } else {
            // For every other type the server returns the summary ready-made, and its summary
            // field is pushed as it is.
            new Requester<>(new PollGetSummary(poll.getId()), new Requester.RequestListener<PollGetSummary.PollGetSummaryResponse>() {
                @Override
                public void onRequestStart() {
                    ProgressUtils.loading(navigation.getContext());
                }

                @Override
                public void onRequestFinish(PollGetSummary.PollGetSummaryResponse response) {
                    ProgressUtils.hide();
                    navigation.push(newInstance(response.summary));
                }

                @Override
                public void onRequestFailed(String errorMessage) {
                    ProgressUtils.hide();
                    NiceMessage.alert(navigation.getContext(), errorMessage);
                }
            }).execute();
        }
    }

    private PollSummary summary;

    @Override
    public String title() {
        // The title is the poll's name, read through the summary.
        return summary.getPoll().getName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.poll_summary_fragment, container, false);
    }

    @Override
    protected void onViewCreated(View view) {
        TextView questionView = view.findViewById(R.id.poll_question);
        TextView respondentsView = view.findViewById(R.id.poll_respondents);
        FrameLayout summaryContainer = view.findViewById(R.id.poll_summary_container);

        questionView.setText(summary.getPoll().getQuestion());
        // The respondent count fills the single format argument of the poll_respondents_count
        // string.
        respondentsView.setText(getString(R.string.poll_respondents_count, summary.getNumberOfRespondents()));

        // createView returns null when no view exists for the poll's type.
        PollSummaryView summaryView = PollSummaryView.createView(summary, requireContext());
        if (summaryView == null) {
            // The container stays empty in this case, and the snackbar tells the user why.
            DefaultSnackbar.alert(view, R.string.poll_type_not_supported).show();
        } else {
            // MATCH_PARENT in both directions makes the type-specific view fill the whole
            // container.
            summaryContainer.addView(summaryView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }
}
