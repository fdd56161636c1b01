/*
 * Lists the answers to a free-text poll, one row each. A row shows the student's avatar and full
 * name, or an anonymous placeholder, together with the answer text. Binding runs after the base
 * constructor inflates the layout, then setup attaches a vertical adapter. The adapter calls
 * summary.getAnswers on every count and bind, so it shows whatever list the summary returns at
 * that moment.
 */
package com.ixderex.accuclass.views.polls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixderex.accuclass.R;
import com.ixderex.accuclass.services.entities.PollTextAnswer;
import com.ixderex.accuclass.services.entities.TextPollSummary;
import com.ixderex.accuclass.views.AvatarImageView;

public class TextPollSummaryView extends PollSummaryView<TextPollSummary> {

    @BindView(R.id.answers_view)
    RecyclerView answersView;

    public TextPollSummaryView(TextPollSummary summary, Context context) {
        super(summary, context);
        ButterKnife.bind(this);
        setup();
    }

    private void setup() {
        answersView.setLayoutManager(new LinearLayoutManager(getContext()));
        answersView.setAdapter(new AnswersAdapter());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.text_poll_summary_view;
    }

    class AnswersAdapter extends RecyclerView.Adapter<AnswersAdapter.ViewHolder> {

        @Override
        public AnswersAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext())
                    .inflate(R.layout.vh_answer_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(AnswersAdapter.ViewHolder holder, int position) {
            // The position is used directly as an index into the answers list, matching the count
            // from getItemCount.
            PollTextAnswer answer = summary.getAnswers().get(position);
            // Answers with no student are shown as anonymous.
            if (answer.getStudent() != null) {
                holder.avatarView.setUser(answer.getStudent());
                holder.userView.setText(answer.getStudent().getFullName());
            } else {
                // An anonymous avatar shows the 1-based row number. For example, the first row
                // shows "1".
                holder.avatarView.setText(String.valueOf(position + 1));
                holder.userView.setText(R.string.anonymous_user);
            }
            holder.answerView.setText(answer.getAnswer());
        }

        @Override
        public int getItemCount() {
            // Reads the answer list from the summary each time rather than keeping a copy.
            return summary.getAnswers().size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            @BindView(R.id.avatar)
            AvatarImageView avatarView;

            @BindView(R.id.user)
            TextView userView;

            @BindView(R.id.answer)
            TextView answerView;

            ViewHolder(View view) {
                super(view);
                ButterKnife.bind(this, view);
            }
        }
    }
}
