/*
 * Stores the main switch as off, then stops SuperService. Storing it first keeps BootReceiver from
 * restarting the service after a reboot and keeps MainActivity's toggle in step.
 */
package com.ralvador.doubleclick.smart.screen.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralvador.doubleclick.smart.screen.Services.SuperService;
import com.ralvador.doubleclick.smart.screen.settings.Preferences;

/**
 * The timer's daily off alarm: switches the service off.
 */
public class TimerTurnOffServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        new Preferences(context).putBoolean("toggle_start", false);
        context.stopService(new Intent(context, SuperService.class));
    }
}
