/*
 * Shows a multiple-choice poll question as a vertical list of checkboxes and reports the checked
 * rows as a sorted JSON array of indexes. After the base constructor inflates the layout, binding
 * fills choicesView, and setup parses the choice strings and attaches the adapter. The adapter
 * keeps selectedChoices, which holds positions in the parsed array, in step with each row's
 * checkbox. getResult reads the same list.
 */
package com.ixderex.accuclass.views.polls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixderex.accuclass.R;
import com.ixderex.accuclass.services.entities.Poll;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MultipleChoicePollQuestionView extends PollQuestionView {

    @BindView(R.id.choices_view)
    RecyclerView choicesView;

    /**
     * Each entry is one checkbox label. The list is empty when the poll choices fail to parse.
     */
    private List<String> choices;

    /**
     * Positions of checked rows in the order they were picked. It holds at most one entry when
     * multiple selection is off.
     */
    private List<Integer> selectedChoices = new ArrayList<>();

    public MultipleChoicePollQuestionView(Poll poll, Context context) {
        super(poll, context);
        ButterKnife.bind(this);
        setup();
    }

    private void setup() {
        parseChoices();
        choicesView.setLayoutManager(
                new LinearLayoutManager(getContext()));
        choicesView.setAdapter(new MultipleChoiceAdapter());
    }

    @Override
    public String getResult() {
        List<Integer> list = new ArrayList<>(selectedChoices);
        // Sorts a copy, so the pick order stays intact. For example, picks 4 then 1 give "[1,4]".
        Collections.sort(list, new Comparator<Integer>() {
            @Override
            public int compare(Integer integer, Integer t1) {
                return integer.compareTo(t1);
            }
        });
        return new JSONArray(list)
                .toString();
    }

    private void parseChoices() {
        try {
            // Malformed JSON leaves an empty list, so no rows are shown.
            JSONArray array = new JSONArray(poll.getChoices());
            choices = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                choices.add(array.getString(i));
            }
        } catch (JSONException error) {
            choices = new ArrayList<>();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.multiple_choice_poll_question_view;
    }

    class MultipleChoiceAdapter extends RecyclerView.Adapter<MultipleChoiceAdapter.ViewHolder> {

        @Override
        public MultipleChoiceAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext())
                    .inflate(R.layout.vh_multiple_choice_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MultipleChoiceAdapter.ViewHolder holder, int position) {
            String choice = choices.get(position);
            // A tap on the row outside the checkbox flips the checkbox in code, then records the
            // new state.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.checkBox.setChecked(!holder.checkBox.isChecked());
                    updateSelected(holder.checkBox.isChecked(), holder.getAdapterPosition());
                }
            });
            // A tap on the checkbox toggles it by itself, so this handler only records the state
            // that has already changed.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    updateSelected(holder.checkBox.isChecked(), holder.getAdapterPosition());
                }
            });
            // The checked state is rebuilt from selectedChoices on every bind, so recycled rows
            // and rows refreshed by notifyItemChanged show the current picks. setChecked does not
            // fire the click listeners set above.
            holder.checkBox.setChecked(selectedChoices.contains(position));
            holder.checkBox.setTextColor(poll.getForeColor());
            holder.checkBox.setText(choice);
        }

        /**
         * In single-selection mode, a new pick replaces the old one and rebinds the old row so it
         * unchecks. For example, checking 1 while 3 is checked leaves [1]. Removal casts to
         * Integer so the position is removed by value, not by index.
         */
        private void updateSelected(boolean selected, int position) {
            if (!selected)
                selectedChoices.remove((Integer) position);
            else {
                if (!poll.isAllowMultipleSelection() && !selectedChoices.isEmpty()) {
                    int index = selectedChoices.get(0);
                    selectedChoices.clear();
                    notifyItemChanged(index);
                }
                selectedChoices.add(position);
            }
        }

        @Override
        public int getItemCount() {
            return choices.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            @BindView(R.id.checkbox)
            AppCompatCheckBox checkBox;

            ViewHolder(View view) {
                super(view);
                ButterKnife.bind(this, view);
            }
        }
    }
}
