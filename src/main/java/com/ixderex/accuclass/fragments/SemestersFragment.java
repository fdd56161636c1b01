/*
 * Shows a searchable list of semesters and reports a tapped semester to the Callback given to
 * newInstance. onViewCreated sets up the RecyclerView and runs the query once. Later text changes
 * in the menu's SearchView are debounced through queryHandler. Each QueryRunnable run replaces the
 * shared semesters list, which the adapter reads for its count and rows. Rows whose semester spans
 * the current date are drawn bold in the accent color.
 */
package com.ixderex.accuclass.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixderex.accuclass.R;
import com.ixderex.accuclass.activities.MainActivity;
import com.ixderex.accuclass.data.entities.impl.Semester;
import com.ixderex.accuclass.data.factory.Factory;
import com.ixderex.accuclass.utils.DateUtils;
import com.ixderex.accuclass.views.DefaultSnackbar;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SemestersFragment extends MainActivity.FragmentBase
  implements androidx.appcompat.widget.SearchView.OnQueryTextListener {
  /**
   * Debounce delay in milliseconds between the last query keystroke and the search.
   */
  private static final int DELAY = 500;

  private Callback callback;
  /**
   * Replaced, not mutated, by each QueryRunnable run; it starts empty, so getItemCount is 0 before
   * the first load.
   */
  private List<Semester> semesters = new ArrayList<>();
  private SemesterAdapter semesterAdapter;
  private SearchView searchView;
  /**
   * The no-argument Handler constructor ties it to the looper of the thread that builds the
   * fragment, so queued searches run on that thread.
   */
  private final Handler queryHandler = new Handler();
  private final QueryRunnable queryRunnable = new QueryRunnable();

  @BindView(R.id.semesters_view)
  RecyclerView semestersView;

  public static SemestersFragment newInstance(Callback callback) {
    SemestersFragment fragment = new SemestersFragment();
    fragment.callback = callback;

    return fragment;
  }

  @Override
  public String title() {
    return getString(R.string.semesters);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.semesters_fragment, container, false);
    ButterKnife.bind(this, view);
    return view;
  }

  @Override
  protected void onViewCreated(View view) {
    setHasOptionsMenu(true);
    setupRecycler();
    // Runs the search directly rather than posting it; if the options menu has not been created
    // yet, searchView is null and a null query is passed to the factory.
    queryRunnable.run();
    // The empty-result alert is checked only after this first load, not after later searches.
    if (semesters.isEmpty()) {
      DefaultSnackbar.alert(getView(), R.string.no_semesters).show();
    }
  }

  private void setupRecycler() {
    LinearLayoutManager manager = new LinearLayoutManager(getContext());
    semestersView.setLayoutManager(manager);
    DividerItemDecoration decoration = new DividerItemDecoration(getContext(),
      manager.getOrientation());
    semestersView.addItemDecoration(decoration);
    semesterAdapter = new SemesterAdapter();
    semestersView.setAdapter(semesterAdapter);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.semesters_fragment_menu, menu);
    searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
    searchView.setOnQueryTextListener(this);
    // Lets the expanded search field take the full toolbar width instead of the default cap.
    searchView.setMaxWidth(Integer.MAX_VALUE);
  }

  @Override
  public boolean onQueryTextSubmit(String query) {
    // Returning false leaves submit handling to SearchView's default behaviour, since searching
    // already happens on each text change.
    return false;
  }

  @Override
  public boolean onQueryTextChange(String newText) {
    startSearch();
    return true;
  }

  private void startSearch() {
    // Dropping the pending run first means typing three letters quickly triggers one search 500 ms
    // after the last letter, not three searches.
    queryHandler.removeCallbacks(queryRunnable);
    queryHandler.postDelayed(queryRunnable, DELAY);
  }

  private class QueryRunnable implements Runnable {
    @Override
    public void run() {
      String query = searchView != null ? searchView.getQuery().toString() : null;
      semesters = Factory.getInstance().getSemesterFactory().getAllByName(query);
      semesterAdapter.notifyDataSetChanged();
    }
  }

  /**
   * Reads the outer semesters field on each call, so after a list swap notifyDataSetChanged is
   * enough to show the new rows.
   */
  class SemesterAdapter extends RecyclerView.Adapter<SemesterAdapter.ViewHolder> {
    private int defaultNameColor;
    private int defaultDescriptionColor;
    private DateFormat formatter = DateFormat.getDateInstance();

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.semester_item, parent, false);
      ViewHolder holder = new ViewHolder(view);
      // Remembers the layout's own text colors from each new holder so that unhighlight can
      // restore them on recycled holders that still carry the accent color.
      defaultNameColor = holder.name.getCurrentTextColor();
      defaultDescriptionColor = holder.description.getCurrentTextColor();

      return holder;
    }

    @Override
    public void onBindViewHolder(SemesterAdapter.ViewHolder holder, int position) {
      Semester semester = semesters.get(position);
      // A new listener on every bind replaces the one from the holder's previous position, so a
      // tap reports the semester now shown.
      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          callback.onSemesterClicked(semester);
        }
      });
      holder.name.setText(semester.getName());
      holder.description.setText(String.format("%s - %s", formatter.format(semester.getStart()),
        formatter.format(semester.getEnd())));
      // Both branches set color and typeface because holders are reused; without the else branch,
      // a row would stay bold after showing a current semester.
      if (DateUtils.isBetween(new Date(), semester.getStart(), semester.getEnd())) {
        highlight(holder.name);
        highlight(holder.description);
      } else {
        unhighlight(holder.name, defaultNameColor);
        unhighlight(holder.description, defaultDescriptionColor);
      }
    }

    private void highlight(TextView view) {
      view.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
      view.setTypeface(null, Typeface.BOLD);
    }

    private void unhighlight(TextView view, int color) {
      view.setTextColor(color);
      view.setTypeface(null, Typeface.NORMAL);
    }

    @Override
    public int getItemCount() {
      return semesters.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

      @BindView(R.id.name)
      TextView name;
      @BindView(R.id.description)
      TextView description;

      ViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
      }
    }
  }

  public interface Callback {
    void onSemesterClicked(Semester semester);
  }
}
