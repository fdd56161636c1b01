package com.ixderex.accuclass.views.shimmer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.ixderex.accuclass.R;

/**
 * A RecyclerView that can stand in pulsing placeholder rows while its data loads. The adapter given
 * to setAdapter is kept and shown again by hideShimmerAdapter.
 */
public class ShimmerRecyclerView extends RecyclerView {

    /**
     * Number of placeholder rows shown while loading.
     */
    private static final int SHIMMER_ITEM_COUNT = 8;

    /**
     * Length in milliseconds of one fade of a placeholder row.
     */
    private static final long SHIMMER_DURATION = 700;

    private final ShimmerAdapter shimmerAdapter = new ShimmerAdapter();
    private Adapter actualAdapter;
    private boolean shimmering;

    public ShimmerRecyclerView(@NonNull Context context) {
        super(context);
    }

    public ShimmerRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ShimmerRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Replaces the rows with placeholders until hideShimmerAdapter is called.
     */
    public void showShimmerAdapter() {
        shimmering = true;
        super.setAdapter(shimmerAdapter);
    }

    /**
     * Puts back the adapter last given to setAdapter.
     */
    public void hideShimmerAdapter() {
        shimmering = false;
        super.setAdapter(actualAdapter);
    }

    /**
     * While the placeholders show, the adapter is only kept; it appears when they are hidden.
     */
    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        actualAdapter = adapter;
        if (!shimmering) {
            super.setAdapter(adapter);
        }
    }

    private static class ShimmerAdapter extends Adapter<ShimmerAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.shimmer_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Rows start their fade at staggered times, so the list pulses from top to bottom.
            Animation animation = new AlphaAnimation(1f, 0.4f);
            animation.setDuration(SHIMMER_DURATION);
            animation.setStartOffset(position * SHIMMER_DURATION / SHIMMER_ITEM_COUNT);
            animation.setRepeatMode(Animation.REVERSE);
            animation.setRepeatCount(Animation.INFINITE);
            holder.itemView.startAnimation(animation);
        }

        @Override
        public void onViewRecycled(@NonNull ViewHolder holder) {
            holder.itemView.clearAnimation();
        }

        @Override
        public int getItemCount() {
            return SHIMMER_ITEM_COUNT;
        }

        static class ViewHolder extends RecyclerView.ViewHolder {
            ViewHolder(@NonNull View itemView) {
                super(itemView);
            }
        }
    }
}
