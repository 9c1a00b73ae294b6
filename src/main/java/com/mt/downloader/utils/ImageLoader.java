/*
 * Loads a URL into an ImageView with Glide, showing the placeholder resource until the image
 * arrives.
 */
package com.mt.downloader.utils;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/** Loads images into ImageViews with Glide. */
public class ImageLoader {

    public static void load(String url, ImageView imageView, int placeholder) {
        Glide.with(imageView).load(url).placeholder(placeholder).into(imageView);
    }
}
