/*
 * Shows a user's avatar in a circular view. First it draws a round badge with the user's initials
 * on the user's color. If the user has a photo URL, it then loads the photo with Glide, keeping
 * the initials as the placeholder and drawing them again if loading fails.
 */
package com.ixderex.accuclass.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ixderex.accuclass.data.entities.impl.AbstractUser;
import com.ixderex.accuclass.utils.ColorGenerator;
import com.ixderex.accuclass.utils.GlideApp;

public class AvatarImageView extends CircularImageView {
    public AvatarImageView(Context context) {
        super(context);
    }

    public AvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AvatarImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setText(String text){
        // The color is picked at random from the material palette on each call, so the same text
        // can get a different color each time.
        setText(text, ColorGenerator.MATERIAL.getRandomColor());
    }

    public void setText(String text, int color) {
        // The initials come from the first and last space-separated words. "ada king lovelace"
        // gives "AL", "ada" gives "A", and blank text gives an empty badge.
        String[] nameParts = text.trim().split(" ");

        StringBuilder letters = new StringBuilder();
        if(!nameParts[0].isEmpty()){
            letters.append(nameParts[0].substring(0, 1).toUpperCase());
        }
        if(nameParts.length > 1){
            int lastPart = nameParts.length-1;
            letters.append(nameParts[lastPart].substring(0, 1).toUpperCase());
        }

        // The letters are drawn in bold on a round drawable filled with the given color.
        TextDrawable drawable = TextDrawable.builder().beginConfig().bold().endConfig().buildRound(letters.toString(), color);
        setImageDrawable(drawable);
    }

    public void setUser(final AbstractUser user){
        // The initials are set first so that getDrawable below returns them as the placeholder.
        setText(user.getFullName(), user.getColor());

        if(TextUtils.isEmpty(user.getPhotoUrl())){
            return;
        }

        // load the photo over the initials, falling back to the initials on failure
        GlideApp.with(getContext())
                .load(user.getPhotoUrl())
                .placeholder(getDrawable())
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        setText(user.getFullName(), user.getColor());
                        // Returning true marks the failure as handled, so Glide does not apply its
                        // own error handling to the view.
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Returning false lets Glide put the loaded photo into this view as usual.
                        return false;
                    }
                }).into(this);

    }
}
