/*
 * Mirrors the system's device-admin state into the DeviceAdmin preference, writing true when the
 * admin is enabled and false when it is disabled, so readers need only that preference.
 */
package com.ralvador.doubleclick.smart.screen.Receiver;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralvador.doubleclick.smart.screen.settings.Preferences;

/**
 * The device admin that lets ScreenOffController lock the screen. Its state is stored under
 * "DeviceAdmin" for ActivityQuickSetup.
 */
public class Device_Admin extends DeviceAdminReceiver {

    @Override
    public void onEnabled(Context context, Intent intent) {
        new Preferences(context).putBoolean("DeviceAdmin", true);
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
        new Preferences(context).putBoolean("DeviceAdmin", false);
    }
}
