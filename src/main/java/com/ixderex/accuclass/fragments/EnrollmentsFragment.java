/*
 * Shows the logged-in user's enrolled classes in a list and reports taps on a class to a callback
 * supplied by the caller. Once the view is bound, the recycler gets a linear layout and an
 * adapter, and then a request for the user's enrollments starts. The request listener shows a
 * shimmer placeholder while loading and hides it on finish or failure. On a non-empty result it
 * swaps the shared classes list and refreshes the adapter. The adapter reads that same list for
 * its count and its rows, so the list must be replaced before the adapter is notified.
 */
package com.ixderex.accuclass.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixderex.accuclass.R;
import com.ixderex.accuclass.activities.MainActivity;
import com.ixderex.accuclass.data.entities.impl.Clazz;
import com.ixderex.accuclass.services.EnrollmentGetMine;
import com.ixderex.accuclass.views.DefaultSnackbar;
import com.ixderex.accuclass.views.shimmer.ShimmerRecyclerView;
import com.ixderex.commons.services.base.Requester;

import java.util.ArrayList;
import java.util.List;

public class EnrollmentsFragment extends MainActivity.FragmentBase {

    /**
     * Set only by newInstance; the row click listeners call it directly.
     */
    private Callback callback;

    public interface Callback {

        void onClassClicked(Clazz clazz);

    }

    @BindView(R.id.enrollments_view) ShimmerRecyclerView enrollmentsView;

    /**
     * Starts empty, so the adapter reports zero rows until a non-empty response replaces it.
     */
    private List<Clazz> classes = new ArrayList<>();

    public static EnrollmentsFragment newInstance(Callback callback) {
        Bundle args = new Bundle();
        EnrollmentsFragment fragment = new EnrollmentsFragment();
        fragment.setArguments(args);
        fragment.callback = callback;
        return fragment;
    }

    @Override
    public String title() {
        return getString(R.string.enrollment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.enrollments_fragment, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    protected void onViewCreated(View view) {
        // The adapter must exist before loading starts, because the finish callback notifies the
        // adapter held by enrollmentsView.
        setupRecycler();
        loadClasses();
    }

    private void setupRecycler() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        enrollmentsView.setLayoutManager(layoutManager);
        enrollmentsView.setAdapter(new ClassesAdapter());
    }

    private void loadClasses() {
        new Requester<>(new EnrollmentGetMine(), new EnrollmentGetMineCallback()).execute();
    }

    class ClassesAdapter extends RecyclerView.Adapter<ClassesAdapter.ViewHolder> {

        @Override
        public ClassesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.class_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ClassesAdapter.ViewHolder holder, int position) {
            // The class is captured on each bind, so a recycled holder reports the class it
            // currently shows, not one from an earlier position.
            final Clazz clazz = classes.get(position);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callback.onClassClicked(clazz);
                }
            });
            holder.name.setText(clazz.getName());
        }

        @Override
        public int getItemCount() {
            return classes.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            @BindView(R.id.name) TextView name;

            ViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }

        }
    }

    private class EnrollmentGetMineCallback 
            implements Requester.RequestListener<EnrollmentGetMine.EnrollmentGetMineResponse> {

        @Override
        public void onRequestStart() {
            enrollmentsView.showShimmerAdapter();
        }

        @Override
        public void onRequestFinish(EnrollmentGetMine.EnrollmentGetMineResponse response) {
            enrollmentsView.hideShimmerAdapter();
            // An empty result leaves the previous list and the adapter unchanged.
            if (response.classes.isEmpty()) {
                DefaultSnackbar.alert(getView(), R.string.no_enrollment);
            } else {
                // The field is replaced by reference rather than filled. getItemCount and
                // onBindViewHolder read the field on every call, so they see the new rows after
                // the notify.
                classes = response.classes;
                enrollmentsView.getAdapter().notifyDataSetChanged();
            }
        }

        @Override
        public void onRequestFailed(String message) {
            // The shimmer has to be hidden on failure as well, or the placeholder would stay after
            // a failed request.
            enrollmentsView.hideShimmerAdapter();
            DefaultSnackbar.error(getView(), message).show();
        }

    }

}
