/*
 * Stores the main switch as on and starts SuperService, so the state survives a reboot when auto
 * start is on and MainActivity's toggle shows it.
 */
package com.ralvador.doubleclick.smart.screen.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralvador.doubleclick.smart.screen.Services.SuperService;
import com.ralvador.doubleclick.smart.screen.settings.Preferences;

/**
 * The timer's daily on alarm: switches the service on.
 */
public class TimerTurnOnServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        new Preferences(context).putBoolean("toggle_start", true);
        context.startService(new Intent(context, SuperService.class));
    }
}
