/*
 * Lets the user answer a poll with a star rating and shows the label for the chosen star. The
 * choice labels are parsed from the poll's JSON choices string, and each rating change looks up
 * the label at the rating minus one. getResult turns the current rating into a JSON array holding
 * that zero-based index, or an empty array if no rating is set.
 */
package com.ixderex.accuclass.views.polls;

import android.content.Context;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixderex.accuclass.R;
import com.ixderex.accuclass.services.entities.Poll;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

@SuppressWarnings("unused")
public class FiveStarsPollQuestionView extends PollQuestionView {

    @BindView(R.id.rating)
    RatingBar ratingBar;
    @BindView(R.id.text)
    TextView textView;
    private List<String> choices;

    public FiveStarsPollQuestionView(Poll poll, Context context) {
        super(poll,context);
        ButterKnife.bind(this);
        setup();
    }

    private void setup() {
        textView.setTextColor(poll.getForeColor());
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // A rating of 0 is pushed back to 1, so once the user touches the bar at least one
                // star stays set; setRating calls this listener again with 1.
                if (rating == 0f){
                    ratingBar.setRating(1);
                }
                // Three stars show choices.get(2). The rating is cast to int, so a partial star
                // rounds down.
                textView.setText(choices.get((int)ratingBar.getRating() - 1));
            }
        });
        // The labels are parsed after the listener is set, and the listener reads choices only
        // when the rating changes.
        parseChoices();
    }

    @Override
    public String getResult() {
        JSONArray result = new JSONArray();
        if (ratingBar.getRating() > 0f)
            result.put(((int)ratingBar.getRating() - 1));
        return result.toString();
    }

    private void parseChoices() {
        try {
            JSONArray values = new JSONArray(poll.getChoices());
            choices = new ArrayList<>(values.length());
            for (int i = 0; i < values.length(); i++) {
                choices.add(values.getString(i));
            }
        } catch (JSONException e) {
            // Invalid JSON leaves an empty list rather than null.
            choices = new ArrayList<>();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.five_stars_poll_question_view;
    }
}
