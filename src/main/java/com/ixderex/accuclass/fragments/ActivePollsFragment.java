/*
 * Lists the user's active polls in a shimmer-capable recycler and opens a poll's question screen
 * when a row is tapped. onCreateView inflates the layout and lets ButterKnife fill pollsView. The
 * base class's onViewCreated hook then builds the recycler and starts a paginated request. The
 * request callback shows shimmer placeholders while loading, then either swaps in the returned
 * list and refreshes the adapter or shows a snackbar. The adapter reads the shared polls field on
 * every bind, so the callback replaces that field before notifying.
 */
package com.ixderex.accuclass.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixderex.accuclass.R;
import com.ixderex.accuclass.activities.MainActivity;
import com.ixderex.accuclass.services.PollListMine;
import com.ixderex.accuclass.services.base.PaginatedRequester;
import com.ixderex.accuclass.services.entities.Poll;
import com.ixderex.accuclass.views.DefaultSnackbar;
import com.ixderex.accuclass.views.shimmer.ShimmerRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment for listing active polls
 */
public class ActivePollsFragment extends MainActivity.FragmentBase
{
    @BindView(R.id.polls_view)
    ShimmerRecyclerView pollsView;

    /**
     * Created in setupRecycler and used by the request callback, so it must exist before any
     * request finishes.
     */
    private PollsAdapter pollsAdapter;
    /**
     * Starts empty so getItemCount is 0 before data arrives; the callback replaces the whole
     * reference rather than adding to it.
     */
    private List<Poll> polls = new ArrayList<>();


    /**
     * Returns new instance of the fragment
     */
    public static ActivePollsFragment newInstance()
    {
        // The fragment takes no arguments, so the bundle stays empty.
        Bundle bundle = new Bundle();

        ActivePollsFragment fragment = new ActivePollsFragment();
        fragment.setArguments(bundle);

        return fragment;
    }


    @Override
    public String title()
    {
        return getString(R.string.polls_action);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.active_polls_fragment, container, false);
        // Fills pollsView through the generated binding; setupRecycler and the callbacks depend on
        // it being set here.
        ButterKnife.bind(this, view);

        return view;
    }


    @Override
    protected void onViewCreated(View view)
    {
        // Order matters: the adapter must be attached before loadPolls, because onRequestFinish
        // calls pollsAdapter.notifyDataSetChanged.
        setupRecycler();
        loadPolls();
    }


    /**
     * Sets up the polls recycler view
     */
    private void setupRecycler()
    {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());

        // The divider uses the layout manager's orientation so separators match the list
        // direction.
        DividerItemDecoration decoration = new DividerItemDecoration(requireContext(), layoutManager.getOrientation());
        pollsView.addItemDecoration(decoration);
        pollsView.setLayoutManager(layoutManager);

        pollsAdapter = new PollsAdapter();
        pollsView.setAdapter(pollsAdapter);
    }


    /**
     * Loads polls
     */
    private void loadPolls()
    {
        new PaginatedRequester<>(new PollListMine(), new PollListCallback()).execute();
    }


    /**
     * List request callback
     */
    private class PollListCallback implements PaginatedRequester.RequestListener<Poll>
    {
        @Override
        public void onRequestStart()
        {
            pollsView.showShimmerAdapter();
        }


        @Override
        public void onRequestFinish(List<Poll> response)
        {
            pollsView.hideShimmerAdapter();

            // An empty result keeps whatever list is already shown and only raises an alert.
            if (response.isEmpty())
            {
                DefaultSnackbar.alert(getView(), R.string.no_active_polls).show();
            }
            else
            {
                // Only the reference changes; the adapter picks up the new list on the next bind,
                // which notifyDataSetChanged triggers.
                polls = response;
                pollsAdapter.notifyDataSetChanged();
            }
        }


        @Override
        public void onRequestFailed(String message)
        {
            // The placeholder is hidden on failure too, and the current items stay visible behind
            // the error snackbar.
            pollsView.hideShimmerAdapter();

            DefaultSnackbar.error(getView(), message).show();
        }
    }


    /**
     * Polls adapter
     */
    class PollsAdapter extends RecyclerView.Adapter<PollsAdapter.ViewHolder>
    {
        @Override
        public PollsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_active_poll_item, parent, false);
            return new ViewHolder(view);
        }


        @Override
        public void onBindViewHolder(PollsAdapter.ViewHolder holder, int position)
        {
            // The poll is final so the anonymous listener captures it. The listener is set again
            // on every bind, so a recycled holder opens the poll now shown in it.
            final Poll poll = polls.get(position);

            holder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    getNavigation().push(PollQuestionFragment.newInstance(poll));
                }
            });

            holder.name.setText(poll.getName());
        }


        @Override
        public int getItemCount()
        {
            return polls.size();
        }


        class ViewHolder extends RecyclerView.ViewHolder
        {
            @BindView(R.id.name)
            TextView name;

            ViewHolder(View itemView)
            {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }
    }

}
