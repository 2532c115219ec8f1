/*
 * Wraps ImageViewCompat so the tint applies across the platform versions it supports. A
 * single-colour ColorStateList gives the same colour in every view state.
 */
package com.dorlavio.core.foxitpep.util;

import android.content.res.ColorStateList;
import android.widget.ImageView;

import androidx.core.widget.ImageViewCompat;

/**
 * Tints icons: the reader bars colour an icon in its selected or plain state.
 */
public class EmTintUtils {

    /** Draws the image view's icon in the given ARGB colour. */
    public static void setTint(ImageView imageView, int color) {
        ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(color));
    }
}
