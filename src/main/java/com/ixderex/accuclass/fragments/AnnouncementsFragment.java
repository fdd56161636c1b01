/*
 * Lists the user's announcements and pushes a detail screen when one is tapped. The fragment
 * itself is the request listener. onViewCreated finds the shimmer recycler, attaches the adapter
 * and then executes the request with this as listener. onRequestStart shows the shimmer
 * placeholder. onRequestFinish either swaps in the returned list and refreshes the adapter or
 * alerts that there are none, and onRequestFailed shows the error. Each row's click listener calls
 * showDetail, which pushes an AnnouncementFragment for that item.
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

import com.ixderex.accuclass.R;
import com.ixderex.accuclass.activities.MainActivity;
import com.ixderex.accuclass.services.AnnouncementsListMine;
import com.ixderex.accuclass.services.entities.Announcement;
import com.ixderex.accuclass.utils.DateUtils;
import com.ixderex.accuclass.views.DefaultSnackbar;
import com.ixderex.accuclass.views.shimmer.ShimmerRecyclerView;
import com.ixderex.commons.services.base.Requester;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for listing announcements
 */
public class AnnouncementsFragment extends MainActivity.FragmentBase
        implements Requester.RequestListener<AnnouncementsListMine.AnnouncementsListMineResponse>
{
    /**
     * Assigned in setupRecycler; onRequestFinish depends on it being non-null.
     */
    private AnnouncementsAdapter announcementsAdapter;
    /**
     * Looked up in onViewCreated; every request callback uses it, so it must be set before
     * loadAnnouncements runs.
     */
    private ShimmerRecyclerView announcementsView;

    /**
     * Empty until a non-empty response replaces it, so the adapter reports zero rows at first.
     */
    private List<Announcement> announcements = new ArrayList<>();


    /**
     * Returns new instance of the fragment
     */
    public static AnnouncementsFragment newInstance()
    {
        // No arguments are needed, so no bundle is attached.
        return new AnnouncementsFragment();
    }


    @Override
    public String title()
    {
        return getString(R.string.announcements_action);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.announcements_fragment, container, false);
    }


    @Override
    public void onViewCreated(View view)
    {
        // Must be found before setupRecycler, which configures this view.
        announcementsView = view.findViewById(R.id.announcements_view);

        setupRecycler();
        // Loading starts only after the adapter is attached, because onRequestFinish notifies that
        // adapter.
        loadAnnouncements();
    }


    /**
     * Sets up the announcements recycler view
     */
    private void setupRecycler()
    {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());

        // The divider's orientation follows the layout manager so separators run across a vertical
        // list.
        DividerItemDecoration decoration = new DividerItemDecoration(getContext(), layoutManager.getOrientation());
        announcementsView.addItemDecoration(decoration);
        announcementsView.setLayoutManager(layoutManager);

        announcementsAdapter = new AnnouncementsAdapter();
        announcementsView.setAdapter(announcementsAdapter);
    }


    @Override
    public void onRequestStart()
    {
        announcementsView.showShimmerAdapter();
    }


    @Override
    public void onRequestFinish(AnnouncementsListMine.AnnouncementsListMineResponse response)
    {
        announcementsView.hideShimmerAdapter();

        // A response with no announcements keeps the current list and shows an alert instead.
        if (response.announcements.isEmpty())
        {
            DefaultSnackbar.alert(getView(), R.string.no_announcements).show();
        }
        else
        {
            // The reference is replaced; notifyDataSetChanged makes the adapter rebind from the
            // new list.
            announcements = response.announcements;
            announcementsAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onRequestFailed(String message)
    {
        // The shimmer is hidden on failure too; the existing rows stay and the message comes from
        // the requester.
        announcementsView.hideShimmerAdapter();

        DefaultSnackbar.error(getView(), message).show();
    }


    /**
     * Loads announcements
     */
    private void loadAnnouncements()
    {
        // The Requester is given this fragment as its listener, so the three callbacks above
        // receive its lifecycle events.
        new Requester<>(new AnnouncementsListMine(), this).execute();
    }


    /**
     * Shows announcement detail
     */
    private void showDetail(Announcement announcement)
    {
        getNavigation().push(AnnouncementFragment.newInstance(announcement));
    }


    /**
     * Announcements adapter
     */
    class AnnouncementsAdapter extends RecyclerView.Adapter<AnnouncementsAdapter.ViewHolder>
    {
        @Override
        public AnnouncementsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.announcement_item, parent, false);
            return new ViewHolder(view);
        }


        @Override
        public void onBindViewHolder(AnnouncementsAdapter.ViewHolder holder, int position)
        {
            // Final so the click listener below captures this row's announcement.
            final Announcement announcement = announcements.get(position);

            holder.title.setText(announcement.getTitle());
            // The date text is computed at bind time, so it only changes when the row is bound
            // again.
            holder.date.setText(DateUtils.fromNow(announcement.getDate()));
            // Set on every bind so that a recycled holder opens the announcement it currently
            // shows.
            holder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    showDetail(announcement);
                }
            });
        }


        @Override
        public int getItemCount()
        {
            return announcements.size();
        }


        class ViewHolder extends RecyclerView.ViewHolder
        {
            TextView title;
            TextView date;

            ViewHolder(View itemView)
            {
                super(itemView);

                // Views are looked up once per holder and reused on each bind.
                title = itemView.findViewById(R.id.title);
                date = itemView.findViewById(R.id.date);
            }
        }
    }

}
