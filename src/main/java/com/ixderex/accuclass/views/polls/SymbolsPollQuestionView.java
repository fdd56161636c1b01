package com.ixderex.accuclass.views.polls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixderex.accuclass.R;
import com.ixderex.accuclass.services.entities.Poll;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Poll question answered by tapping one of a row of symbols, one per choice. The answer is a
 * one-element JSON array with the zero-based index of the symbol, like FiveStarsPollQuestionView.
 */
abstract class SymbolsPollQuestionView extends PollQuestionView {

    /**
     * The symbols, in the order of the poll's choices.
     */
    private final String[] levels;

    /**
     * Opacity of the symbols that are not selected.
     */
    private static final float UNSELECTED_ALPHA = 0.35f;

    private LinearLayout levelsView;
    private TextView textView;
    private List<String> choices;
    private final List<View> levelViews = new ArrayList<>();
    /**
     * -1 until a symbol is tapped.
     */
    private int selected = -1;

    SymbolsPollQuestionView(Poll poll, Context context, String... levels) {
        super(poll, context);
        this.levels = levels;
        levelsView = findViewById(R.id.levels);
        textView = findViewById(R.id.text);
        setup();
    }

    private void setup() {
        textView.setTextColor(poll.getForeColor());
        parseChoices();
        for (int i = 0; i < levels.length; i++) {
            levelViews.add(addLevel(i));
        }
    }

    private View addLevel(final int index) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.vh_level_item, levelsView, false);
        TextView iconView = view.findViewById(R.id.level_icon);
        TextView labelView = view.findViewById(R.id.level_text);
        iconView.setText(levels[index]);
        labelView.setTextColor(poll.getForeColor());
        labelView.setText(getChoice(index));
        view.setAlpha(UNSELECTED_ALPHA);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                select(index);
            }
        });
        levelsView.addView(view);
        return view;
    }

    private void select(int index) {
        selected = index;
        for (int i = 0; i < levelViews.size(); i++) {
            levelViews.get(i).setAlpha(i == index ? 1f : UNSELECTED_ALPHA);
        }
        textView.setText(getChoice(index));
    }

    /**
     * A symbol with no matching choice gets an empty label.
     */
    private String getChoice(int index) {
        return index < choices.size() ? choices.get(index) : "";
    }

    @Override
    public String getResult() {
        JSONArray result = new JSONArray();
        // An empty JSON array when nothing is selected.
        if (selected >= 0)
            result.put(selected);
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
            // Malformed choices JSON leaves an empty list rather than null.
            choices = new ArrayList<>();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.symbols_poll_question_view;
    }
}
