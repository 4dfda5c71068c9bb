/*
 * Holds a rectangle with float edges and converts it to an integer Rect by rounding each edge up.
 */
package com.huawei.idcservice.ui.view.fm800;

import android.graphics.Rect;

public class Area {
    public float top;
    public float bottom;
    public float left;
    public float right;

    /**
     * Arguments are ordered left, right, top, bottom, unlike Rect's left, top, right, bottom.
     */
    Area(float left, float right, float top, float bottom) {
        this.top = top;
        this.bottom = bottom;
        this.left = left;
        this.right = right;
    }

    /**
     * @return rect
     */
    public Rect getRect() {
        // Example: left 1.2 becomes 2 and right 9.0 stays 9; negative edges also round upward, so
        // -1.5 becomes -1.
        return new Rect((int) Math.ceil(left), (int) Math.ceil(top), (int) Math.ceil(right), (int) Math.ceil(bottom));
    }
}
