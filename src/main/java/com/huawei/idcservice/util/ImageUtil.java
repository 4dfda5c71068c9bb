/*
 * Builds drawables from resource names and ids: createAnimation collects numbered drawables into a
 * looping frame animation, and getResourceIds reads an array resource into plain ids.
 */
package com.huawei.idcservice.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;

/**
 * Drawable helpers.
 */
public final class ImageUtil {
    /** Time each frame of a made animation is shown, in milliseconds. */
    private static final int FRAME_DURATION = 100;

    private ImageUtil() {
    }

    /**
     * A looping animation of the drawables {@code prefix}0 / {@code prefix}1, {@code prefix}2, ...
     * (in that order, up to the first missing one); null when there is no such drawable.
     */
    public static AnimationDrawable createAnimation(Context context, String prefix) {
        Resources resources = context.getResources();
        String pkg = context.getPackageName();
        AnimationDrawable animation = new AnimationDrawable();
        int frames = 0;
        for (int i = 0; ; i++) {
            // Frames are found by name, so the numbers must be consecutive. A missing frame 0 is
            // skipped and the first missing index after it ends the loop. Example: prefix0 absent
            // and prefix1 to prefix3 present give three frames. With neither 0 nor 1 present the
            // loop ends at 1 with no frames.
            int id = resources.getIdentifier(prefix + i, "drawable", pkg);
            if (id == 0) {
                if (i == 0) {
                    continue;
                }
                break;
            }
            Drawable frame = resources.getDrawable(id, context.getTheme());
            animation.addFrame(frame, FRAME_DURATION);
            frames++;
        }
        if (frames == 0) {
            return null;
        }
        animation.setOneShot(false);
        return animation;
    }

    /**
     * The resource ids held by the typed array {@code arrayId}, 0 for an item that is no resource.
     */
    public static int[] getResourceIds(Resources resources, int arrayId) {
        TypedArray array = resources.obtainTypedArray(arrayId);
        try {
            int[] ids = new int[array.length()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = array.getResourceId(i, 0);
            }
            return ids;
        } finally {
            // Recycled in finally, so the typed array is given back even when reading it fails.
            array.recycle();
        }
    }
}
