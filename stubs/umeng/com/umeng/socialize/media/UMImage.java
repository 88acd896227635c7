/*
 * Stand-in for the Umeng share SDK, which can't be had here: an image to share, which the
 * stand-in's plain-text share leaves out.
 */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
    public UMImage(Context context, Bitmap bitmap) {
    }
}
