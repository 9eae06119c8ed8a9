package com.dranovan.classifieds.helper;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.drawee.view.SimpleDraweeView;

/** Loads remote images into Fresco views (Fresco's pipeline caches them in memory and on disk). */
public final class ImageLoader {

    private static final ImageLoader INSTANCE = new ImageLoader();

    private ImageLoader() {
    }

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    /** Loads the image; a missing url leaves the view's current image as it is. */
    public void loadImageNoReplace(Context context, String url, SimpleDraweeView view) {
        if (view == null || TextUtils.isEmpty(url)) return;
        view.setImageURI(Uri.parse(url), context);
    }

    /** Loads a listing thumbnail, showing the vertical's placeholder until it arrives (or when there is none). */
    public void loadListingThumbImageCached(Context context, String url, int placeholderResId, SimpleDraweeView view) {
        if (view == null) return;
        if (placeholderResId != 0) view.getHierarchy().setPlaceholderImage(placeholderResId);
        view.setImageURI(TextUtils.isEmpty(url) ? null : Uri.parse(url), context);
    }
}
