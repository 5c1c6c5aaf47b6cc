package com.dalmenia.betdroid_lib.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Backgrounds of the countdown rows. No flag art is shipped: each region gets a plain colour.
 */
public class FlagsHelper {

    /**
     * A placeholder for the pair: the left half in the home region's colour, the right half in the away region's.
     */
    public static Bitmap getCountdownBackground(int homeRegionId, int awayRegionId) {
        Bitmap bitmap = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(regionColor(homeRegionId));
        canvas.drawRect(0, 0, 32, 32, paint);
        paint.setColor(regionColor(awayRegionId));
        canvas.drawRect(32, 0, 64, 32, paint);
        return bitmap;
    }

    private static int regionColor(int regionId) {
        return 0xFF000000 | (int) ((regionId * 2654435761L) & 0xFFFFFF);
    }
}
