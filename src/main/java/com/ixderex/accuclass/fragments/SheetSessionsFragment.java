/*
 * Shows a titled list of sessions and passes the one the user taps to a callback. newInstance
 * stores the title, the session list and the callback directly on the fragment, with no arguments
 * Bundle. onCreateView inflates the layout and binds sessionsView, and the base class's
 * onViewCreated hook then attaches a vertical adapter. The adapter reads the stored list on every
 * call, so title, sessions and callback must be set, non-null, before the view is built.
 */
package com.ixderex.accuclass.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixderex.accuclass.R;
import com.ixderex.accuclass.activities.MainActivity;
import com.ixderex.accuclass.data.entities.impl.Session;

import java.util.List;

public class SheetSessionsFragment extends MainActivity.FragmentBase
{
    /**
     * The list is kept by reference, not copied, so the rows reflect whatever the caller's list
     * holds when they are bound; nothing here calls notifyDataSetChanged after later changes.
     */
    public static SheetSessionsFragment newInstance(String title, List<Session> sessions, Callback callback)
    {
        SheetSessionsFragment fragment = new SheetSessionsFragment();
        fragment.title = title;
        fragment.sessions = sessions;
        fragment.callback = callback;

        return fragment;
    }

    /**
     * Called on the main thread with the tapped row's Session, taken from the list at bind time.
     */
    public interface Callback
    {
        void onSessionClicked(Session session);
    }

    /**
     * ButterKnife fills this in from sheet_sessions_fragment during onCreateView, so it is null
     * until then.
     */
    @BindView(R.id.sessions_view) RecyclerView sessionsView;

    private String title;
    private List<Session> sessions;
    private Callback callback;

    @Override
    public String title()
    {
        return title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.sheet_sessions_fragment, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    protected void onViewCreated(View view)
    {
        // Runs after onCreateView, which is why sessionsView is already bound when setupRecycler
        // uses it.
        setupRecycler();
    }

    private void setupRecycler()
    {
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        sessionsView.setLayoutManager(manager);

        SessionAdapter adapter = new SessionAdapter();
        sessionsView.setAdapter(adapter);
    }

    /**
     * Inner, not static, so it reads the fragment's sessions and callback fields directly instead
     * of holding its own copy.
     */
    class SessionAdapter extends RecyclerView.Adapter<SessionAdapter.ViewHolder>
    {
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sheet_session_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position)
        {
            // Recycled holders get a new listener on every bind, replacing the old one, so a click
            // always reports the session now shown at that position, not one from an earlier bind.
            Session session = sessions.get(position);
            holder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    callback.onSessionClicked(session);
                }
            });
            holder.name.setText(session.getName());
        }

        @Override
        public int getItemCount()
        {
            // Throws if sessions is null; an empty list simply yields an empty RecyclerView.
            return sessions.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder
        {
            @BindView(R.id.name) TextView name;

            ViewHolder(@NonNull View itemView)
            {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }
    }
}
