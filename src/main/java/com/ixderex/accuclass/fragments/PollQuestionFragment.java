package com.ixderex.accuclass.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixderex.accuclass.R;
import com.ixderex.accuclass.activities.MainActivity;
import com.ixderex.accuclass.services.PollAnswerSave;
import com.ixderex.accuclass.services.entities.Poll;
import com.ixderex.accuclass.utils.NiceMessage;
import com.ixderex.accuclass.views.polls.PollQuestionView;
import com.ixderex.commons.services.base.Requester;
import com.ixderex.commons.services.base.Response;
import com.ixderex.commons.utils.KeyboardUtils;
import com.ixderex.commons.utils.ProgressUtils;

import java.text.DateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Shows one poll's question with the answer view made for its type, and sends the answer. When
 * the poll shows its results, they open once the answer is sent.
 */
public class PollQuestionFragment extends MainActivity.FragmentBase {

    /**
     * The poll is kept in a field, not in the arguments, so it is set only on instances made here.
     */
    public static PollQuestionFragment newInstance(Poll poll) {
        PollQuestionFragment fragment = new PollQuestionFragment();
        fragment.poll = poll;
        return fragment;
    }

    private Poll poll;
    private PollQuestionView questionView;
    private TextView statusView;
    private Button sendView;
    /**
     * Once answered, the send button only opens the results, if the poll shows them.
     */
    private boolean answered;

    @Override
    public String title() {
        return poll.getName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.poll_question_fragment, container, false);
    }

    @Override
    protected void onViewCreated(View view) {
        TextView questionTextView = view.findViewById(R.id.poll_question);
        TextView timeLimitView = view.findViewById(R.id.poll_time_limit);
        FrameLayout answerContainer = view.findViewById(R.id.poll_answer_container);
        statusView = view.findViewById(R.id.poll_status);
        sendView = view.findViewById(R.id.poll_send);

        view.setBackgroundColor(poll.getBackgroundColor());
        questionTextView.setTextColor(poll.getForeColor());
        questionTextView.setText(poll.getQuestion());
        statusView.setTextColor(poll.getForeColor());
        timeLimitView.setTextColor(poll.getForeColor());
        showTimeLimit(timeLimitView);

        // createView returns null when no view exists for the poll's type, so nothing can be
        // answered.
        questionView = PollQuestionView.createView(poll, requireContext());
        if (questionView == null) {
            statusView.setText(R.string.poll_type_not_supported);
            statusView.setVisibility(View.VISIBLE);
            sendView.setVisibility(View.GONE);
            return;
        }
        answerContainer.addView(questionView);

        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (answered) {
                    PollSummaryFragment.show(getNavigation(), poll);
                } else {
                    send();
                }
            }
        });

        if (poll.isAnswered()) {
            showAnswered(R.string.poll_already_answered);
        }
    }

    /**
     * The time limit is in minutes and 0 means none. A published poll shows when answering ends;
     * an unpublished one shows only the length of the limit.
     */
    private void showTimeLimit(TextView timeLimitView) {
        int limit = poll.getAnswerTimeLimit();
        if (limit <= 0) {
            timeLimitView.setVisibility(View.GONE);
            return;
        }

        if (poll.isPublished()) {
            Date end = new Date(poll.getPublishDate().getTime() + limit * DateUtils.MINUTE_IN_MILLIS);
            String time = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(end);
            timeLimitView.setText(getString(R.string.poll_answer_by, time));
        } else {
            timeLimitView.setText(getString(R.string.poll_time_limit, limit));
        }
        timeLimitView.setVisibility(View.VISIBLE);
    }

    /**
     * An empty answer is refused with an alert and nothing is sent.
     */
    private void send() {
        String answer = questionView.getResult();
        if (isEmptyAnswer(answer)) {
            NiceMessage.alert(getContext(), R.string.poll_answer_required);
            return;
        }

        KeyboardUtils.hideSoftKeyboard(requireActivity());
        new Requester<>(new PollAnswerSave(poll.getId(), answer), new PollAnswerSaveCallback()).execute();
    }

    /**
     * Text answers are empty when blank; the other types answer with a JSON array of choice
     * indices, which is empty when nothing is picked.
     */
    private boolean isEmptyAnswer(String answer) {
        if (TextUtils.isEmpty(answer) || answer.trim().isEmpty()) {
            return true;
        }
        if (poll.getType() == Poll.PollType.text) {
            return false;
        }
        try {
            return new JSONArray(answer).length() == 0;
        } catch (JSONException e) {
            return false;
        }
    }

    private void showAnswered(int messageRes) {
        answered = true;
        statusView.setText(messageRes);
        statusView.setVisibility(View.VISIBLE);
        if (poll.isShowResults()) {
            sendView.setText(R.string.poll_show_results);
        } else {
            sendView.setVisibility(View.GONE);
        }
    }

    private final class PollAnswerSaveCallback implements Requester.RequestListener<Response> {

        @Override
        public void onRequestStart() {
            ProgressUtils.loading(getContext());
        }

        @Override
        public void onRequestFinish(Response response) {
            ProgressUtils.hide();
            showAnswered(R.string.poll_answer_sent);

            if (poll.isShowResults()) {
                PollSummaryFragment.show(getNavigation(), poll);
            } else {
                NiceMessage.success(getContext(), R.string.poll_answer_sent);
            }
        }

        @Override
        public void onRequestFailed(String errorMessage) {
            ProgressUtils.hide();
            NiceMessage.alert(getContext(), errorMessage);
        }
    }
}
