/*
 * Draws a divider between consecutive items of a RecyclerView that uses a LinearLayoutManager.
 * getItemOffsets reserves the divider's intrinsic width or height before every item except the
 * first, and records the manager's orientation. onDraw uses that orientation to pick the
 * horizontal or vertical drawing routine. Dividers are painted only between visible children, so
 * the last visible child gets none.
 */
package com.ixderex.accuclass.views;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class HomeItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable mDivider;
    /**
     * Written in getItemOffsets and read in onDraw, so drawing follows the orientation seen in the
     * latest offset pass.
     */
    private int mOrientation;

    public HomeItemDecoration(Drawable divider) {
        mDivider = divider;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

        if (mOrientation == LinearLayoutManager.HORIZONTAL)
            drawHorizontalDividers(c, parent);
        else if (mOrientation == LinearLayoutManager.VERTICAL)
            drawVerticalDividers(c, parent);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Position 0 keeps a zero offset, so no gap appears before the first item.
        int itemPosition = parent.getChildAdapterPosition(view);
        if(itemPosition == 0) {
            return;
        }
        // The cast requires a LinearLayoutManager; any other manager throws ClassCastException
        // here.
        mOrientation = ((LinearLayoutManager) parent.getLayoutManager()).getOrientation();
        if (mOrientation == LinearLayoutManager.HORIZONTAL)
            outRect.left = mDivider.getIntrinsicWidth();
        else if (mOrientation == LinearLayoutManager.VERTICAL)
            outRect.top = mDivider.getIntrinsicHeight();
    }

    private void drawHorizontalDividers(Canvas c, RecyclerView parent) {

        // Horizontal dividers span the parent's full height inside its top and bottom padding.
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount - 1; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Each divider starts at the child's right edge plus its right margin, which fills the
            // gap reserved as the next item's left offset.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + mDivider.getIntrinsicWidth();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    private void drawVerticalDividers(Canvas c, RecyclerView parent) {
        // for each child
        final int left = parent.getWidth() / 4;
        final int right = parent.getWidth() - parent.getWidth() / 4;
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount - 1; i++) {  // -1 means last divider will be ignored
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Drawn just below the child and its bottom margin, in the space reserved as the
            // following item's top offset.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + mDivider.getIntrinsicHeight();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }
}
