/*
 * Wires SwipeActivity's five view fields to views found by id under a root view and clears them
 * again on unbind. findRequiredViewAsType throws when a view is missing or has the wrong type,
 * naming the field in its message.
 */
package com.ixderex.accuclass.activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixderex.accuclass.R;
import com.ixderex.accuclass.views.AvatarImageView;

public class SwipeActivity_ViewBinding implements Unbinder
{
	private SwipeActivity target;

	public SwipeActivity_ViewBinding(SwipeActivity target)
	{
		// The decor view is the window's top view, so the id search covers the whole content
		// layout.
		this(target, target.getWindow().getDecorView());
	}

	public SwipeActivity_ViewBinding(SwipeActivity target, View source)
	{
		this.target = target;

		target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'",
				LinearLayout.class);
		target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'",
				LinearLayout.class);
		target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'",
				AvatarImageView.class);
		target.userName = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'userName'",
				TextView.class);
		target.description = Utils.findRequiredViewAsType(source, R.id.swipe_description,
				"field 'description'", TextView.class);
	}

	@Override
	public void unbind()
	{
		SwipeActivity target = this.target;

		// A second unbind throws, because target is null after the first.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		// The binding's own reference is dropped first, which is what the null check above relies
		// on.
		this.target = null;
		target.container = null;
		target.content = null;
		target.avatar = null;
		target.userName = null;
		target.description = null;
	}
}
