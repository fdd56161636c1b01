/*
 * A LinearLayout tile that inflates a title-and-image layout into itself, sends clicks to a
 * subclass hook, and fills its title, background and image from abstract getters in refresh. It
 * registers itself as a global-layout listener, so after layout its height is set to its width and
 * the listener is removed. A configuration change registers it again so that the square is
 * recomputed.
 */
package com.ixderex.accuclass.home.base;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixderex.accuclass.R;

public abstract class HomeItem extends LinearLayout implements ViewTreeObserver.OnGlobalLayoutListener {
    @BindView(R.id.title)
    TextView titleView;
    @BindView(R.id.image)
    ImageView imageView;

    public HomeItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The listener is added before inflation. It fires only after a layout pass, by which time
        // the bindings below are in place.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
        View view = LayoutInflater.from(context).inflate(R.layout.home_item, this, true);
        // This binds titleView and imageView from the inflated children. The calls below, and
        // refresh, need them to be non-null.
        ButterKnife.bind(this);

        // With attachToRoot true, inflate returns this view itself, so the click listener covers
        // the whole tile and forwards to the abstract onClick.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeItem.this.onClick(v);
            }
        });

        TextViewCompat.setAutoSizeTextTypeWithDefaults(titleView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);

        imageView.setColorFilter(ContextCompat.getColor(getContext(), R.color.homeIconColor), PorterDuff.Mode.SRC_ATOP);
        // The abstract getters are called from the constructor, before subclass fields are
        // initialised. Subclasses must therefore answer from resources alone.
        refresh();
    }

    public void refresh() {
        titleView.setText(getTitle());
        titleView.setBackground(ContextCompat.getDrawable(getContext(), getBackgroundColor()));
        imageView.setImageResource(getImage());
    }

    @Override
    public void onGlobalLayout() {
        // Width is used as the height. For example, a tile laid out 300px wide becomes 300px tall.
        // The cast assumes the parent supplies LinearLayout params.
        int height = getWidth();
        LinearLayout.LayoutParams params = (LayoutParams) getLayoutParams();
        params.height = height;
        setLayoutParams(params);
        // Removing the listener stops the setLayoutParams call above from triggering this method
        // again on the next layout.
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The listener is added again so that one more pass squares the tile after, for example, a
        // rotation changes its width.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    protected abstract String getTitle();

    /**
     * This must return a resource id that ContextCompat.getDrawable can load, such as a color
     * resource.
     */
    protected abstract int getBackgroundColor();

    protected abstract int getImage();

    protected abstract void onClick(View v);
}
