/*
 * ButterKnife binding for ActivePollsFragment that finds the required ShimmerRecyclerView by id
 * and stores it in the fragment's pollsView field. unbind clears that field and may be called only
 * once.
 */
package com.ixderex.accuclass.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixderex.accuclass.R;
import com.ixderex.accuclass.views.shimmer.ShimmerRecyclerView;

/**
 * ActivePollsFragment ButterKnife bindings
 */
public class ActivePollsFragment_ViewBinding implements Unbinder
{
    private ActivePollsFragment target;


    public ActivePollsFragment_ViewBinding(ActivePollsFragment target, View source)
    {
        this.target = target;

        target.pollsView = Utils.findRequiredViewAsType(source, R.id.polls_view, "field 'pollsView'",
                ShimmerRecyclerView.class);
    }


    @Override
    public void unbind()
    {
        ActivePollsFragment target = this.target;
        // Throws on a repeated unbind, since the first call set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.pollsView = null;
    }
}
