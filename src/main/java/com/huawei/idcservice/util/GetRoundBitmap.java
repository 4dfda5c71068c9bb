/*
 * Turns a bitmap into a circular image. A square is cut from the source, drawn into a new
 * ARGB_8888 bitmap, and masked to a circle, which leaves the corners transparent.
 */
package com.huawei.idcservice.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class GetRoundBitmap {
    /**
     * For a landscape image the square is taken from the horizontal centre; for a portrait image
     * it is the top square, since the source rect always starts at y 0. E.g. 300x200 gives
     * diameter 200 and source columns 50 to 250.
     */
    public static Bitmap roundBitmap(Bitmap bmp) {

        int bmpWidth = bmp.getWidth();
        int bmpHeight = bmp.getHeight();
        int diameter;
        float srcLeft, srcRight;
        if(bmpWidth<=bmpHeight) {
            diameter = bmpWidth;
            srcLeft = 0;
            srcRight = bmpWidth;
        } else {
            diameter = bmpHeight;
            srcLeft = (bmpWidth - bmpHeight)*1.0f/2;
            srcRight = bmpWidth - srcLeft;
        }
        Bitmap output = Bitmap.createBitmap(diameter,
                diameter, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect src = new Rect((int) srcLeft, 0, (int) srcRight ,
                diameter);
        final Rect dst = new Rect(0, 0, diameter,
                diameter);
        final RectF rectF = new RectF(dst);
        final float roundPx = diameter*1.0f/2;

        paint.setAntiAlias(true);

        // Clears the output to fully transparent so the corners outside the circle stay empty.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);

        // The grey circle only serves as a mask. With SRC_IN, the bitmap drawn next keeps only the
        // pixels where the circle is, so the grey itself never shows.
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bmp, src, dst, paint);
        return output;
    }

    /**
     * Same as roundBitmap.
     */
    public static Bitmap toRoundBitmap(Bitmap bmp) {
        return roundBitmap(bmp);
    }
}
