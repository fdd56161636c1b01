/*
 * Generated-style ButterKnife binding that wires the active-poll list item's name label into its
 * ViewHolder. The constructor looks the view up by id and fails if the layout lacks it. unbind
 * nulls that field, and it may run once per binding.
 */
package com.ixderex.accuclass.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixderex.accuclass.R;

/**
 * Polls adapter ViewHolder ButterKnife bindings
 */
public class ActivePollsFragment$PollsAdapter$ViewHolder_ViewBinding implements Unbinder
{
    private ActivePollsFragment.PollsAdapter.ViewHolder target;


    public ActivePollsFragment$PollsAdapter$ViewHolder_ViewBinding(ActivePollsFragment.PollsAdapter.ViewHolder target,
                                                                   View source)
    {
        this.target = target;

        target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    }


    @Override
    public void unbind()
    {
        ActivePollsFragment.PollsAdapter.ViewHolder target = this.target;
        // A second unbind on the same binding throws, because the target reference was already
        // cleared by the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.name = null;
    }
}
