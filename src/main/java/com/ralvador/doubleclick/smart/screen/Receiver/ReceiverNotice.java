/*
 * Handles the notice's switch broadcast by inverting toggle_start, starting or stopping
 * SuperService to match, and reposting the notice so its label follows.
 */
package com.ralvador.doubleclick.smart.screen.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralvador.doubleclick.smart.screen.Services.SuperService;
import com.ralvador.doubleclick.smart.screen.notice.ServiceNotice;
import com.ralvador.doubleclick.smart.screen.settings.Preferences;

/**
 * The notice's switch: flips the service and posts the notice again so that it shows ON or OFF.
 */
public class ReceiverNotice extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts without a true Start extra change nothing.
        if (!intent.getBooleanExtra("Start", false)) {
            return;
        }
        Preferences prefs = new Preferences(context);
        // The flip is based on the stored switch, not on whether the service actually runs. The
        // next line stores the new value, so MainActivity's toggle shows it when that activity is
        // next created.
        boolean start = !prefs.getBoolean("toggle_start");
        prefs.putBoolean("toggle_start", start);
        Intent serviceIntent = new Intent(context, SuperService.class);
        if (start) {
            context.startService(serviceIntent);
        } else {
            context.stopService(serviceIntent);
        }
        new ServiceNotice(context).showNotice();
    }
}
