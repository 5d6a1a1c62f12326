/*
 * Runs when the boot broadcast arrives and starts SuperService only when both the auto-start
 * setting and the stored main switch are true; if either is off, the service stays stopped.
 */
package com.ralvador.doubleclick.smart.screen.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralvador.doubleclick.smart.screen.Services.SuperService;
import com.ralvador.doubleclick.smart.screen.settings.Preferences;

/**
 * Auto start: after a boot, starts the service when both auto start and the main switch are on.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action delivered to this receiver is ignored.
        if (!Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            return;
        }
        Preferences prefs = new Preferences(context);
        if (prefs.getBoolean("chk_settingAutoStart") && prefs.getBoolean("toggle_start")) {
            context.startService(new Intent(context, SuperService.class));
        }
    }
}
