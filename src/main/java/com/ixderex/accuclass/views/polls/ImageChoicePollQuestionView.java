/*
 * Shows an image-choice poll question as a grid of picture tiles and reports the chosen tiles as a
 * JSON array of indexes. The constructor lets the base class inflate the layout and binds
 * choicesView. Then setup parses the poll choices into ImageChoice items and attaches the adapter,
 * so the adapter always finds both ready. The adapter and getResult share selectedChoices, a list
 * of adapter positions toggled by tile taps; these positions are also indexes into the parsed
 * choice array.
 */
package com.ixderex.accuclass.views.polls;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixderex.accuclass.R;
import com.ixderex.accuclass.services.entities.Poll;
import com.ixderex.accuclass.utils.GlideApp;
import com.ixderex.commons.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageChoicePollQuestionView extends PollQuestionView {

    @BindView(R.id.choices_view)
    RecyclerView choicesView;

    /**
     * Parsed from the poll's choice JSON. It is never null after construction and is empty when
     * parsing fails.
     */
    private List<ImageChoice> choices;

    /**
     * Positions of highlighted tiles, in the order they were picked. It holds at most one entry
     * when the poll disallows multiple selection.
     */
    private List<Integer> selectedChoices = new ArrayList<>();

    public ImageChoicePollQuestionView(Poll poll, Context context) {
        super(poll, context);
        // Binding must come after super, which inflates the layout holding choices_view, and
        // before setup, which uses choicesView.
        ButterKnife.bind(this);
        setup();
    }

    private void setup() {
        parseChoices();
        // The column count is an integer resource, read once at construction.
        int numColumns = getResources().getInteger(R.integer.image_choice_columns);
        choicesView.setLayoutManager(new GridLayoutManager(getContext(), numColumns));
        choicesView.setAdapter(new ImageChoiceAdapter());
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        // Change animations are turned off, so a notifyItemChanged that clears an old highlight
        // redraws the tile in place instead of cross-fading it.
        itemAnimator.setSupportsChangeAnimations(false);
        choicesView.setItemAnimator(itemAnimator);
    }

    @Override
    public String getResult() {
        // Sorts a copy, so the stored pick order stays as it is. For example, picks 3 then 0 give
        // "[0,3]".
        List<Integer> list = new ArrayList<>(selectedChoices);
        Collections.sort(list, new Comparator<Integer>() {
            @Override
            public int compare(Integer integer, Integer t1) {
                return integer.compareTo(t1);
            }
        });
        return new JSONArray(list).toString();
    }

    private void parseChoices() {
        try {
            // Expects a JSON array of objects. Any malformed entry aborts the whole parse and
            // leaves an empty list, so the grid shows no tiles.
            JSONArray array = new JSONArray(poll.getChoices());
            choices = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++)
                choices.add(new ImageChoice(array.getJSONObject(i)));
        } catch (JSONException error) {
            choices = new ArrayList<>();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.image_choice_poll_question_view;
    }

    private final class ImageChoice {
        final String url;
        final String text;

        ImageChoice(JSONObject json) {
            // A missing "Url" or "Text" key becomes an empty string through optString rather than
            // throwing.
            this.url = StringUtils.url(json.optString("Url"));
            this.text = json.optString("Text");
        }
    }

    class ImageChoiceAdapter extends RecyclerView.Adapter<ImageChoiceAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.vh_image_choice_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            ImageChoice choice = choices.get(position);
            // Each bind makes a fresh spinning drawable, which Glide shows as the placeholder
            // until the image arrives.
            CircularProgressDrawable circularProgressDrawable =
                    new CircularProgressDrawable(getContext());
            circularProgressDrawable.setStrokeWidth(5f);
            circularProgressDrawable.setCenterRadius(30f);
            circularProgressDrawable.start();
            GlideApp.with(getContext())
                    .load(choice.url)
                    .placeholder(circularProgressDrawable)
                    .into(holder.imageView);
            // Empty text hides the label with GONE, so image-only tiles give no space to a label.
            holder.textView.setVisibility(TextUtils.isEmpty(choice.text) ? GONE : VISIBLE);
            holder.textView.setText(choice.text);
            // The highlight is rebuilt from selectedChoices on every bind, so recycled rows and
            // rows refreshed by notifyItemChanged show the current picks.
            boolean selected = selectedChoices.contains(position);
            holder.highlightView.setVisibility(selected ? VISIBLE : INVISIBLE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The holder's adapter position is read when the click happens, not taken from
                    // the position captured at bind time.
                    boolean newSelected = !selectedChoices.contains(holder.getAdapterPosition());
                    holder.highlightView.setVisibility(newSelected ? VISIBLE : INVISIBLE);
                    updateSelected(newSelected, holder.getAdapterPosition());
                }
            });
        }

        /**
         * In single-selection mode, adding a pick first clears the old one and rebinds its row to
         * drop its highlight. For example, picking 2 while 5 is selected leaves [2] and refreshes
         * row 5. Removal casts to Integer so that remove(Object) deletes by value rather than by
         * index.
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

            @BindView(R.id.image)
            ImageView imageView;

            @BindView(R.id.text)
            TextView textView;

            @BindView(R.id.highlight)
            View highlightView;

            ViewHolder(View view) {
                super(view);
                ButterKnife.bind(this, view);
            }
        }
    }
}
