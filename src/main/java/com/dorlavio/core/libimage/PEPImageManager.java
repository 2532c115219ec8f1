/*
 * One shared instance loads an image url into an ImageView through Glide, either plainly or
 * center-cropped with rounded corners.
 */
package com.dorlavio.core.libimage;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

/**
 * Loads images (covers, detail pictures) into views through Glide.
 */
public class PEPImageManager {

    /** Corner radius of covers, in pixels. */
    public static final int ROUNDED_RADIUS = 8;

    private static final PEPImageManager INSTANCE = new PEPImageManager();

    public static PEPImageManager getInstance() {
        return INSTANCE;
    }

    public void load(Context context, ImageView view, String url) {
        Glide.with(context).load(url).into(view);
    }

    public void loadRoundedCrop(Context context, ImageView view, String url) {
        // CenterCrop runs first, so the corners are rounded on the cropped picture that fills the
        // view; the radius is in pixels, not dp.
        Glide.with(context).load(url).transform(new CenterCrop(), new RoundedCorners(ROUNDED_RADIUS)).into(view);
    }
}
