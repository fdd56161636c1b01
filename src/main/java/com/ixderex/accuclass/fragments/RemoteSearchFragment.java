package com.ixderex.accuclass.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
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

import com.ixderex.accuclass.R;
import com.ixderex.accuclass.activities.MainActivity;
import com.ixderex.accuclass.services.Search;
import com.ixderex.accuclass.services.entities.ServiceEntity;
import com.ixderex.accuclass.views.DefaultSnackbar;
import com.ixderex.accuclass.views.shimmer.ShimmerRecyclerView;
import com.ixderex.commons.services.base.Requester;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the server with a fixed query plus the text typed in the search box, and passes a
 * tapped result to the callback given to newInstance.
 */
public class RemoteSearchFragment extends MainActivity.FragmentBase implements SearchView.OnQueryTextListener {

    public interface Callback {
        void onSearchItemClicked(ServiceEntity item);
    }

    /**
     * Milliseconds to wait after the last text change before searching, so typing several
     * characters sends one request.
     */
    private static final int DELAY = 500;

    /**
     * Title, server query and callback are kept in fields, not in the arguments, so they are set
     * only on instances made here. The server query is sent with every search, for example
     * in:classes semester:"Fall 2024".
     */
    public static RemoteSearchFragment newInstance(int titleRes, String serverQuery, Callback callback) {
        RemoteSearchFragment fragment = new RemoteSearchFragment();
        fragment.titleRes = titleRes;
        fragment.serverQuery = serverQuery;
        fragment.callback = callback;
        return fragment;
    }

    private int titleRes;
    private String serverQuery;
    private Callback callback;

    private ShimmerRecyclerView resultsView;
    private SearchView searchView;
    private SearchAdapter searchAdapter;
    private List<? extends ServiceEntity> items = new ArrayList<>();
    /**
     * Counts searches, so a reply to a search overtaken by a newer one is dropped.
     */
    private int searchCount;

    private final Handler queryHandler = new Handler();
    private final QueryRunnable queryRunnable = new QueryRunnable();

    @Override
    public String title() {
        return getString(titleRes);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.remote_search_fragment, container, false);
    }

    @Override
    protected void onViewCreated(View view) {
        setHasOptionsMenu(true);
        resultsView = view.findViewById(R.id.search_results_view);
        setupRecycler();
        // The first search runs at once with no typed text, so the list starts with everything
        // the server query finds.
        queryRunnable.run();
    }

    private void setupRecycler() {
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        resultsView.setLayoutManager(manager);
        resultsView.addItemDecoration(new DividerItemDecoration(requireContext(), manager.getOrientation()));
        searchAdapter = new SearchAdapter();
        resultsView.setAdapter(searchAdapter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.remote_search_fragment_menu, menu);
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(this);
        searchView.setMaxWidth(Integer.MAX_VALUE);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        startSearch();
        return true;
    }

    /**
     * Every change cancels the pending search and restarts the wait, so only text left unchanged
     * for DELAY ms is searched.
     */
    private void startSearch() {
        queryHandler.removeCallbacks(queryRunnable);
        queryHandler.postDelayed(queryRunnable, DELAY);
    }

    @Override
    public void onDestroyView() {
        queryHandler.removeCallbacks(queryRunnable);
        super.onDestroyView();
    }

    private class QueryRunnable implements Runnable {
        @Override
        public void run() {
            String text = searchView != null ? searchView.getQuery().toString().trim() : "";
            // The typed text follows the server query after a space, so an empty box must pass
            // an empty string rather than null.
            Search search = new Search(serverQuery, TextUtils.isEmpty(text) ? "" : text);
            new Requester<>(search, new SearchCallback(++searchCount)).execute();
        }
    }

    private class SearchCallback implements Requester.RequestListener<Search.SearchResponse> {

        private final int number;

        SearchCallback(int number) {
            this.number = number;
        }

        private boolean isLatest() {
            return number == searchCount && resultsView != null;
        }

        @Override
        public void onRequestStart() {
            if (isLatest()) {
                resultsView.showShimmerAdapter();
            }
        }

        @Override
        public void onRequestFinish(Search.SearchResponse response) {
            if (!isLatest()) {
                return;
            }
            resultsView.hideShimmerAdapter();
            items = response.getItems();
            searchAdapter.notifyDataSetChanged();
            if (items.isEmpty()) {
                DefaultSnackbar.alert(getView(), R.string.no_search_results).show();
            }
        }

        @Override
        public void onRequestFailed(String errorMessage) {
            if (!isLatest()) {
                return;
            }
            resultsView.hideShimmerAdapter();
            DefaultSnackbar.error(getView(), errorMessage).show();
        }
    }

    class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_search_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final ServiceEntity item = items.get(position);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onSearchItemClicked(item);
                }
            });
            holder.title.setText(item.getTitle());
            // The subtitle may be missing, and its line is then hidden.
            holder.subtitle.setText(item.getSubtitle());
            holder.subtitle.setVisibility(TextUtils.isEmpty(item.getSubtitle()) ? View.GONE : View.VISIBLE);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView title;
            TextView subtitle;

            ViewHolder(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.search_title);
                subtitle = itemView.findViewById(R.id.search_subtitle);
            }
        }
    }
}
