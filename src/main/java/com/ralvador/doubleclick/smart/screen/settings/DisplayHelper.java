/*
 * Returns the pixel width of the activity's default display. It uses getSize on Honeycomb and
 * later and the older getWidth before that.
 */
package com.ralvador.doubleclick.smart.screen.settings;

import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;

public class DisplayHelper {

    @SuppressWarnings("deprecation")
    public int getScreenWidth(Activity activity) {

        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();

        int width = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            display.getSize(size);
            width = size.x;
        } else {
            width = display.getWidth();
        }
        return width;
    }
}
