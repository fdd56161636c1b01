package com.ixderex.accuclass.utils;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * The app's Glide module. Glide's annotation processor generates GlideApp in this package from
 * it; the defaults are kept.
 */
@GlideModule
public final class AccuClassGlideModule extends AppGlideModule {
}
