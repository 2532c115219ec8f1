/*
 * A tap at the image's centre arrives as x 0.5 and y 0.5.
 */
package com.minobex.ns.widget.photoview;

import android.widget.ImageView;

/**
 * A tap on the photo: x and y are fractions (0..1) of the displayed image's width and height.
 */
public interface OnPhotoTapListener {
    void onPhotoTap(ImageView view, float x, float y);
}
