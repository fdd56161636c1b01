/*
 * ButterKnife binding for ClassroomsFragment that finds the required RecyclerView by id and stores
 * it in classroomsView. unbind clears that field and may run only once.
 */
package com.ixderex.accuclass.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixderex.accuclass.R;

/**
 * ClassroomsFragment ButterKnife bindings
 */
public class ClassroomsFragment_ViewBinding implements Unbinder
{
    private ClassroomsFragment target;


    public ClassroomsFragment_ViewBinding(ClassroomsFragment target, View source)
    {
        this.target = target;

        target.classroomsView = Utils.findRequiredViewAsType(source, R.id.classrooms_view, "field 'classroomsView'",
                RecyclerView.class);
    }


    @Override
    public void unbind()
    {
        ClassroomsFragment target = this.target;
        // Throws on a second unbind, because target was set to null by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.classroomsView = null;
    }
}
