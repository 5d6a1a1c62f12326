/*
 * Vibrates the device once for the given number of milliseconds through the system vibrator
 * service.
 */
package com.ralvador.doubleclick.smart.screen.settings;

import android.content.Context;
import android.os.Vibrator;

public class VibrationHelper {
    private Context context;
    private Preferences prefs;

    public VibrationHelper(Context c) {
        context = c;
    }


    public void vibrate(long ms) {
        prefs = new Preferences(context);
        ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(ms);
    }

}
