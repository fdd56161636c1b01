/*
 * show() starts one request per call, and PollAnswerGetUsersCallback does everything visible. It
 * shows a loading indicator while the request runs and hides it in every outcome. It then either
 * alerts that nobody answered, shows a list of users built on a UsersAdapter in a dialog with one
 * OK button, or alerts the error message. Apart from the context, nothing is kept between calls.
 */
package com.ixderex.accuclass.dialog;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixderex.accuclass.R;
import com.ixderex.accuclass.adapters.UsersAdapter;
import com.ixderex.accuclass.services.PollAnswerGetUsers;
import com.ixderex.accuclass.utils.NiceMessage;
import com.ixderex.commons.services.base.Requester;
import com.ixderex.commons.utils.ProgressUtils;

/**
 * Lists the users who picked one choice of a poll. The list is fetched first and the dialog opens
 * when it arrives.
 */
public class PollRespondentsDialog {

    private final Context context;

    public PollRespondentsDialog(Context context) {
        this.context = context;
    }

    /**
     * The choice index is the zero-based position of the choice in the poll.
     */
    public void show(String pollId, int choiceIndex) {
        // No dialog exists yet. Two calls to show make two requests, and each successful request
        // opens its own dialog.
        new Requester<>(new PollAnswerGetUsers(pollId, choiceIndex), new PollAnswerGetUsersCallback()).execute();
    }

    private final class PollAnswerGetUsersCallback implements Requester.RequestListener<PollAnswerGetUsers.PollAnswerGetUsersResponse> {

        @Override
        public void onRequestStart() {
            ProgressUtils.loading(context);
        }

        @Override
        public void onRequestFinish(PollAnswerGetUsers.PollAnswerGetUsersResponse response) {
            ProgressUtils.hide();

            // An empty list gets an alert instead of an empty dialog.
            if (response.students.isEmpty()) {
                NiceMessage.alert(context, R.string.no_poll_respondents);
                return;
            }

            // Built in code and used as the dialog's whole content, with a vertical linear layout.
            RecyclerView usersView = new RecyclerView(context);
            usersView.setLayoutManager(new LinearLayoutManager(context));
            UsersAdapter adapter = new UsersAdapter(context);
            usersView.setAdapter(adapter);
            adapter.swapUsers(response.students);

            NiceMessage.build(context)
                    .setTitle(R.string.poll_respondents)
                    .setView(usersView)
                    .setPositiveButton(android.R.string.ok, null)
                    .create()
                    .show();
        }

        @Override
        public void onRequestFailed(String errorMessage) {
            ProgressUtils.hide();
            NiceMessage.alert(context, errorMessage);
        }
    }
}
