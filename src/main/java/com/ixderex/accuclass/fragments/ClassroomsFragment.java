/*
 * Shows the locally stored classrooms, filters them by the toolbar search text with a debounce,
 * and passes a tapped classroom to the Callback given to newInstance. onViewCreated enables the
 * options menu, attaches the adapter and runs the query once at once, then alerts if nothing was
 * found. onCreateOptionsMenu installs the SearchView, whose text changes call startSearch.
 * startSearch reposts the shared QueryRunnable on the Handler, so only the last change within the
 * delay runs a query. The runnable replaces the classrooms list and refreshes the adapter, which
 * reads that list on every bind.
 */
package com.ixderex.accuclass.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixderex.accuclass.R;
import com.ixderex.accuclass.activities.MainActivity;
import com.ixderex.accuclass.data.entities.impl.Classroom;
import com.ixderex.accuclass.data.factory.Factory;
import com.ixderex.accuclass.views.DefaultSnackbar;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment to show and allow user to navigate through available classrooms
 */
public class ClassroomsFragment extends MainActivity.FragmentBase implements SearchView.OnQueryTextListener
{
    /**
     * The debounce is in milliseconds. For example, typing three characters 200 ms apart cancels
     * the first two posts, so a single query runs 500 ms after the last key.
     */
    private static final int DELAY = 500;

    @BindView(R.id.classrooms_view)
    RecyclerView classroomsView;

    /**
     * Held only in this field and set by newInstance; the row click handler calls it.
     */
    private Callback callback;
    private ClassroomAdapter classroomAdapter;
    /**
     * Null until onCreateOptionsMenu runs; QueryRunnable checks for this before reading the query.
     */
    private SearchView searchView;


    private List<Classroom> classrooms = new ArrayList<>();
    /**
     * The Handler is tied to the looper of the thread that constructs the fragment, and the
     * runnable runs there.
     */
    private final Handler queryHandler = new Handler();
    /**
     * A single shared instance, so removeCallbacks in startSearch can cancel a pending post.
     */
    private final QueryRunnable queryRunnable = new QueryRunnable();


    /**
     * Returns new instance of the fragment with given callback for selection
     */
    public static ClassroomsFragment newInstance(Callback callback)
    {
        ClassroomsFragment fragment = new ClassroomsFragment();
        fragment.callback = callback;

        return fragment;
    }


    @Override
    public String title()
    {
        return getString(R.string.classrooms);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.classrooms_fragment, container, false);
        ButterKnife.bind(this, view);

        return view;
    }


    @Override
    protected void onViewCreated(View view)
    {
        // Without this, onCreateOptionsMenu would not be called, and the search view would never
        // be created.
        setHasOptionsMenu(true);

        setupRecycler();
        // Runs synchronously, so the emptiness check below sees the result; if the menu does not
        // exist yet, the name passed is null.
        queryRunnable.run();

        // Checked only here; later searches that match nothing show no alert.
        if (classrooms.isEmpty())
        {
            DefaultSnackbar.alert(getView(), R.string.no_classrooms).show();
        }
    }


    /**
     * Sets up the classrooms recycler view
     */
    private void setupRecycler()
    {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());

        classroomsView.setLayoutManager(layoutManager);

        classroomAdapter = new ClassroomAdapter();
        classroomsView.setAdapter(classroomAdapter);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.classrooms_fragment_menu, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchItem.getActionView();

        searchView.setOnQueryTextListener(this);
        // MAX_VALUE removes the width cap so the expanded search field can span the toolbar.
        searchView.setMaxWidth(Integer.MAX_VALUE);
    }


    @Override
    public boolean onQueryTextSubmit(String query)
    {
        // Returning false leaves submit to the SearchView's default handling; filtering already
        // follows each text change.
        return false;
    }


    @Override
    public boolean onQueryTextChange(String newText)
    {
        startSearch();
        // newText is ignored because QueryRunnable reads the current query from searchView when it
        // runs.
        return true;
    }


    /**
     * Schedules a delayed query, cancelling any pending one
     */
    private void startSearch()
    {
        // Removing the pending post first means only the latest change within DELAY reaches the
        // query.
        queryHandler.removeCallbacks(queryRunnable);
        queryHandler.postDelayed(queryRunnable, DELAY);
    }


    /**
     * Classroom selection callback
     */
    public interface Callback
    {
        /**
         * Called when a classroom is clicked
         */
        void onClassroomClicked(Classroom classroom);
    }


    /**
     * Queries classrooms by the search text and refreshes the adapter
     */
    private class QueryRunnable implements Runnable
    {

        @Override
        public void run()
        {
            String name = null;

            if (searchView != null)
            {
                name = searchView.getQuery().toString();
            }

            // The list is replaced whole, and the null-or-text name is passed unchanged to the
            // factory.
            classrooms = Factory.getInstance().getClassroomFactory().getAllByName(name);
            classroomAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Classroom adapter
     */
    class ClassroomAdapter extends RecyclerView.Adapter<ClassroomAdapter.ViewHolder>
    {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.classroom_item, parent, false);
            return new ViewHolder(view);
        }


        @Override
        public void onBindViewHolder(ViewHolder holder, int position)
        {
            // Final so the listener captures this row's classroom; the listener is reset on each
            // bind for recycled holders.
            final Classroom classroom = classrooms.get(position);

            holder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    callback.onClassroomClicked(classroom);
                }
            });

            holder.name.setText(classroom.getName());
        }


        @Override
        public int getItemCount()
        {
            return classrooms.size();
        }


        class ViewHolder extends RecyclerView.ViewHolder
        {
            @BindView(R.id.name)
            TextView name;

            ViewHolder(View itemView)
            {
                super(itemView);

                // Fills the name field through the generated ViewHolder binding.
                ButterKnife.bind(this, itemView);
            }
        }
    }

}
