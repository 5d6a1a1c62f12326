/*
 * Turns the screen on with a wake lock that is released automatically after 5 seconds. It first
 * vibrates for 30 ms if the vibration setting was on when this object was built. Any exception is
 * swallowed.
 */
package com.ralvador.doubleclick.smart.screen.wake;

import android.content.Context;
import android.os.PowerManager;

import com.ralvador.doubleclick.smart.screen.settings.Preferences;
import com.ralvador.doubleclick.smart.screen.settings.VibrationHelper;

public class ScreenWaker {
    PowerManager.WakeLock wakeLock;
    Context context;
    Preferences prefs;
    boolean vibrate;
    PowerManager powerManager;

    public ScreenWaker(Context context, PowerManager powerManager) {
        this.context = context;
        this.powerManager = powerManager;
        prefs = new Preferences(this.context);
        vibrate = prefs.getBoolean("chk_settingVibrate");
    }

    public void wakeScreen() {
        try {
            if (vibrate) {
                new VibrationHelper(context).vibrate(30);
            }

            // ACQUIRE_CAUSES_WAKEUP lights the screen as soon as the lock is taken.
            // ON_AFTER_RELEASE keeps it on briefly after the lock ends.
            int n = (PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                    | PowerManager.ACQUIRE_CAUSES_WAKEUP
                    | PowerManager.ON_AFTER_RELEASE);

            wakeLock = powerManager.newWakeLock(n, "turn screen on");
            // The 5000 ms timeout releases the lock without an explicit release call. Each call
            // replaces the wakeLock field with a new lock.
            wakeLock.acquire(5000);
        } catch (Exception e) {
        }
    }
}
