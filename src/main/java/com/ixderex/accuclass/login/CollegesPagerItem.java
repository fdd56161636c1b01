/*
 * Login pager page that shows the user's name and avatar above a list of colleges to pick from.
 * The constructor binds views, sets up the list and the user header, hides the list, and then
 * fetches college logos one at a time. Every load, whether it succeeds, fails or is skipped for an
 * empty logo, hands on to continueOrFinish. That method starts the next college or, after the last
 * one, hides the spinner and fades the list in. Loaded logos are kept by college id. Rows show a
 * logo on its dominant color, or the name on the college color.
 */
package com.ixderex.accuclass.login;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.ixderex.accuclass.R;
import com.ixderex.accuclass.services.entities.College;
import com.ixderex.accuclass.utils.ColorGenerator;
import com.ixderex.accuclass.utils.GlideApp;
import com.ixderex.accuclass.views.AvatarImageView;
import com.ixderex.commons.utils.ColorUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CollegesPagerItem extends LinearLayout {
    @BindView(R.id.colleges_view)
    RecyclerView             collegesView;
    @BindView(R.id.avatar)
    AvatarImageView          avatar;
    @BindView(R.id.user_name)
    TextView                 userName;
    @BindView(R.id.loading)
    ProgressBar              loading;
    private CollegesAdapter  collegesAdapter;
    /**
     * The handler belongs to the constructing thread and only delays showing the spinner.
     */
    private Handler          handler        = new Handler();
    /**
     * This is replaced in the constructor by the list from the login data. The adapter and the
     * loading chain both index into it.
     */
    private List<College>    colleges       = new ArrayList<>();
    /**
     * Logo bitmaps are keyed by college id, and only successful loads are stored. A missing key
     * makes a row fall back to the name and color.
     */
    private HashMap<String, Bitmap> images  = new HashMap<>();
    private LoginData        data;
    private Callback         callback;
    /**
     * Posted with a one-second delay, so the spinner appears only if loading the logos takes
     * longer than that.
     */
    private Runnable         loadingRunnable = new Runnable() {
        @Override
        public void run() {
            loading.setVisibility(VISIBLE);
        }
    };

    /**
     * The owner of the page supplies this. onBack fires from the back button and onCollegePicked
     * fires when a college card is tapped.
     */
    public interface Callback {
        void onBack();
        void onCollegePicked(College college);
    }

    public CollegesPagerItem(Context context, LoginData data, Callback callback) {
        super(context);

        this.callback = callback;
        this.data = data;
        // startLoadingImages reads element 0, so construction fails unless the extras hold at
        // least one college.
        colleges = data.extras.colleges;

        inflate(context, R.layout.colleges_pager_item, this);
        ButterKnife.bind(this);

        // SRC_IN keeps the spinner's shape and paints it white.
        loading.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

        findViewById(R.id.back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onBack();
            }
        });

        setupRecycler();
        setupUser();
        // The list stays fully transparent until continueOrFinish fades it in after the last logo
        // has been tried.
        collegesView.setAlpha(0);
        startLoadingImages();
    }

    private void setupUser() {
        // One color is computed from the user id and reused for the letter avatar and for
        // restoring it when the photo fails.
        final int userColor = ColorGenerator.getColorByString(data.extras.id);
        userName.setText(data.extras.fullName);
        avatar.setText(data.extras.fullName, userColor);
        // Without a photo URL, the text avatar set above is all that is shown.
        if (!TextUtils.isEmpty(data.extras.photo)) {
            GlideApp.with(getContext())
                    .load(data.extras.photo)
                    .placeholder(avatar.getDrawable())
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // On failure the text avatar is set again. Returning true tells Glide
                            // the failure is handled, so Glide's own failure callback on the
                            // target is skipped.
                            avatar.setText(CollegesPagerItem.this.data.extras.fullName, userColor);
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Returning false lets Glide put the loaded photo into the avatar as
                            // usual.
                            return false;
                        }
                    })
                    .into(avatar);
        }
    }

    private void setupRecycler() {
        collegesView.setLayoutManager(new LinearLayoutManager(getContext()));
        collegesAdapter = new CollegesAdapter();
        collegesView.setAdapter(collegesAdapter);
    }

    private void startLoadingImages() {
        // The spinner shows after one second unless the chain finishes first and removes this
        // runnable.
        handler.postDelayed(loadingRunnable, 1000);
        loadImage(colleges.get(0));
    }

    private void loadImage(final College college) {
        // A college with no logo goes straight to the next step, so one missing logo does not
        // stall the chain.
        if (TextUtils.isEmpty(college.getLogo())) {
            continueOrFinish(college);
        } else {
            GlideApp.with(getContext())
                    .asBitmap()
                    .load(college.getLogo())
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            images.put(college.getId(), resource);
                            continueOrFinish(college);
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            // A failed logo is not stored, so that college's row shows its name on
                            // its color.
                            continueOrFinish(college);
                        }
                    });
        }
    }

    private void continueOrFinish(College college) {
        // The position is recovered with indexOf instead of being passed along. With three
        // colleges, indexes 0 and 1 load the next logo and index 2 ends the chain.
        int index = colleges.indexOf(college);
        if (index < colleges.size() - 1) {
            loadImage(colleges.get(index + 1));
        } else {
            // At the end of the chain the spinner is hidden, the delayed show is cancelled in case
            // a second has not passed, the list fades in over 500 ms, and rows are rebound so
            // stored logos appear.
            loading.setVisibility(View.GONE);
            handler.removeCallbacks(loadingRunnable);
            collegesView.animate().alpha(1).setDuration(500).start();
            collegesAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads the page's colleges list and images map at bind time, so logos appear only once
     * notifyDataSetChanged runs at the end of the loading chain.
     */
    class CollegesAdapter extends RecyclerView.Adapter<CollegesAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.college_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            final College college = colleges.get(position);
            // Listeners are set again on every bind, because holders are recycled across positions
            // and must point at the current college.
            holder.cardView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onCollegePicked(college);
                }
            });
            holder.cardView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press shows the college name as a toast. The name is otherwise hidden
                    // whenever a logo is displayed.
                    Toast.makeText(getContext(), college.getName(), Toast.LENGTH_SHORT).show();
                    return true;
                }
            });
            Bitmap image = images.get(college.getId());
            // With no stored logo, the card uses the college color with the name as text. The
            // image is cleared so a recycled holder does not keep an earlier logo.
            if (image == null) {
                holder.cardView.setCardBackgroundColor(college.getColor());

                holder.titleView.setText(college.getName());
                holder.titleView.setVisibility(VISIBLE);

                holder.imageView.setVisibility(GONE);
                holder.imageView.setImageBitmap(null);
            } else {
                holder.imageView.setImageBitmap(image);
                // The card background is the logo's dominant color, and the title is hidden so
                // only the image shows.
                holder.cardView.setCardBackgroundColor(ColorUtils.getDominantColor(image));

                holder.titleView.setVisibility(GONE);
                holder.imageView.setVisibility(VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return colleges.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.card)
            CardView cardView;
            @BindView(R.id.title)
            TextView titleView;
            @BindView(R.id.image)
            ImageView imageView;

            /**
             * This binds the card, title and image fields from the inflated college_item view.
             */
            ViewHolder(View view) {
                super(view);
                ButterKnife.bind(this, view);
            }
        }
    }
}
