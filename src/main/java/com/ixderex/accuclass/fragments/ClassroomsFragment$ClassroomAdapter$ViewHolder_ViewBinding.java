/*
 * ButterKnife binding that wires the classroom list item's required name TextView into its
 * ViewHolder by id. unbind clears the field and may be called only once per binding.
 */
package com.ixderex.accuclass.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixderex.accuclass.R;

/**
 * Classroom adapter ViewHolder ButterKnife bindings
 */
public class ClassroomsFragment$ClassroomAdapter$ViewHolder_ViewBinding implements Unbinder {
    private ClassroomsFragment.ClassroomAdapter.ViewHolder target;

    public ClassroomsFragment$ClassroomAdapter$ViewHolder_ViewBinding(ClassroomsFragment.ClassroomAdapter.ViewHolder target, View source) {
        this.target = target;

        target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    }

    @Override
    public void unbind() {
        ClassroomsFragment.ClassroomAdapter.ViewHolder target = this.target;
        // A repeated unbind throws, because the first call already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.name = null;
    }
}
