package com.quanorio.hero.util;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;

/**
 * Loads a picture from an address into an ImageView with Glide.
 */
public class ImageUtil {

    /**
     * @param listener told when the load ends; may be null
     */
    public static void displayImage(ImageView view, String url, RequestListener<Drawable> listener) {
        Glide.with(view.getContext()).load(url).listener(listener).into(view);
    }
}
