/*
 * A thin wrapper around the Blurry library that turns a scale factor into Blurry's whole-number
 * sampling.
 */
package com.privedex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import jp.wasabeef.blurry.Blurry;

public class BlurUtils {
    /**
     * Shows a blurred copy of bitmap in imageView. scale is the size the blur works at (0.25 blurs
     * a quarter-size copy, a sampling of 4), radius the blur radius; the source stays untouched.
     */
    public static void applyBlur(Context context, Bitmap bitmap, float scale, int radius, ImageView imageView) {
        // Math.round(1 / scale) means 0.3 and 0.4 both give a sampling of 3.
        Blurry.with(context).radius(radius).sampling(Math.round(1 / scale)).from(bitmap).into(imageView);
    }
}
