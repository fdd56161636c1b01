/*
 * Shows a free-text poll question as one edit field tinted with the poll's foreground colour, and
 * returns the typed text as the result. Binding comes after super, which inflates the layout
 * holding the field. Setup then colours and focuses the field.
 */
package com.ixderex.accuclass.views.polls;

import android.content.Context;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixderex.accuclass.R;
import com.ixderex.accuclass.services.entities.Poll;
import com.rengwuxian.materialedittext.MaterialEditText;

public class TextPollQuestionView extends PollQuestionView {

    @BindView(R.id.text)
    MaterialEditText editTextView;

    public TextPollQuestionView(Poll poll, Context context) {
        super(poll, context);
        ButterKnife.bind(this);
        setup();
    }

    private void setup() {
        editTextView.setPrimaryColor(poll.getForeColor());
        editTextView.setMetTextColor(poll.getForeColor());
        // Focus is requested at construction, so the field takes input straight away.
        editTextView.requestFocus();
    }

    @Override
    public String getResult() {
        // Returns the raw text, which can be empty.
        return editTextView.getText().toString();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.text_poll_question_view;
    }
}
