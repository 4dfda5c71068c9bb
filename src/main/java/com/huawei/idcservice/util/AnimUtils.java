/*
 * Plays a frame animation as an ImageView's background: any running view animation is cleared, the
 * drawable is set as the background and then started.
 */
package com.huawei.idcservice.util;

import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

public class AnimUtils {

    /**
     * 播放动画
     *
     * @param imageView imageView
     * @param drawable  动画资源
     */
    public static void playAnimation(ImageView imageView, AnimationDrawable drawable) {
        imageView.clearAnimation();
        imageView.setBackgroundDrawable(drawable);
        if (!drawable.isRunning()) {
            drawable.stop();
        }
        drawable.start();
    }

}
