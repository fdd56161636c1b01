/*
 * Shows a searchable list of class sessions and reports taps through a Callback; the sessions come
 * from a caller-supplied DataSource, and both are passed to newInstance. onViewCreated prepares
 * the RecyclerView and loads once. SearchView text changes are debounced by queryHandler. Each
 * QueryRunnable run asks the DataSource for sessions matching the current text and swaps in the
 * shared sessions list that the adapter reads. Each row shows the session's class name, its code,
 * and its start and end times.
 */
package com.ixderex.accuclass.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixderex.accuclass.R;
import com.ixderex.accuclass.activities.MainActivity;
import com.ixderex.accuclass.data.entities.impl.Session;
import com.ixderex.accuclass.views.DefaultSnackbar;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

public class SessionsFragment extends MainActivity.FragmentBase
  implements androidx.appcompat.widget.SearchView.OnQueryTextListener {
  private static final int DELAY = 500;

  /**
   * Supplies both the search results and the text of the empty-result alert.
   */
  private DataSource dataSource;
  private Callback callback;
  private List<Session> sessions = new ArrayList<>();
  private SessionAdapter sessionAdapter;
  private SearchView searchView;
  private final Handler queryHandler = new Handler();
  private final QueryRunnable queryRunnable = new QueryRunnable();

  @BindView(R.id.sessions_view)
  RecyclerView sessionsView;

  public static SessionsFragment newInstance(DataSource dataSource, Callback callback) {
    SessionsFragment fragment = new SessionsFragment();
    fragment.dataSource = dataSource;
    fragment.callback = callback;

    return fragment;
  }

  @Override
  public String title() {
    return getString(R.string.classes);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.sessions_fragment, container, false);
    ButterKnife.bind(this, view);
    return view;
  }

  @Override
  protected void onViewCreated(View view) {
    setHasOptionsMenu(true);
    setupRecycler();
    // Called directly for the initial load; if no search view exists yet, the DataSource receives
    // a null text.
    queryRunnable.run();
    if (sessions.isEmpty()) {
      // The message comes from the DataSource, so each caller chooses its own empty-state wording;
      // it is checked only after this initial load.
      DefaultSnackbar.alert(getView(), dataSource.getNoResultsMessage()).show();
    }
  }

  private void setupRecycler() {
    LinearLayoutManager manager = new LinearLayoutManager(getContext());
    sessionsView.setLayoutManager(manager);
    // requireContext throws if the fragment is not attached, instead of returning null.
    DividerItemDecoration decoration = new DividerItemDecoration(requireContext(),
      manager.getOrientation());
    sessionsView.addItemDecoration(decoration);
    sessionAdapter = new SessionAdapter();
    sessionsView.setAdapter(sessionAdapter);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.sessions_fragment_menu, menu);
    searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
    searchView.setOnQueryTextListener(this);
    searchView.setMaxWidth(Integer.MAX_VALUE);
  }

  @Override
  public boolean onQueryTextChange(String newText) {
    startSearch();
    return true;
  }

  private void startSearch() {
    // Cancelling the queued run before reposting keeps only the last change within each 500 ms
    // window, so a burst of typing leads to one DataSource call.
    queryHandler.removeCallbacks(queryRunnable);
    queryHandler.postDelayed(queryRunnable, DELAY);
  }

  @Override
  public boolean onQueryTextSubmit(String query) {
    return false;
  }

  private class QueryRunnable implements Runnable {
    @Override
    public void run() {
      String query = searchView != null ? searchView.getQuery().toString() : null;
      // The returned list replaces the field wholesale, and notifyDataSetChanged then makes the
      // adapter re-read sessions for its count and rows.
      sessions = dataSource.getSessionsByText(query);
      sessionAdapter.notifyDataSetChanged();
    }
  }

  class SessionAdapter extends RecyclerView.Adapter<SessionAdapter.ViewHolder> {
    /**
     * Short time style, so in a US English locale a row reads like "(CS101) 9:00 AM - 10:30 AM".
     */
    private DateFormat formatter = DateFormat.getTimeInstance(DateFormat.SHORT);

    @Override
    public SessionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.session_item, parent, false);
      return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SessionAdapter.ViewHolder holder, int position) {
      Session session = sessions.get(position);
      // Rebinding replaces the listener, so a recycled holder reports the session at its current
      // position.
      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          callback.onSessionClicked(session);
        }
      });
      holder.name.setText(session.getClazz().getName());
      holder.description.setText(String.format("(%s) %s - %s", session.getClazz().getCode(),
          formatter.format(session.getStartTime()), formatter.format(session.getEndTime())));
    }

    @Override
    public int getItemCount() {
      return sessions.size();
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

  public interface DataSource {
    List<Session> getSessionsByText(String text);

    String getNoResultsMessage();
  }

  public interface Callback {
    void onSessionClicked(Session session);
  }
}
