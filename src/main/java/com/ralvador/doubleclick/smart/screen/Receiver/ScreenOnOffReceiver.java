/*
 * Reacts to screen state broadcasts by playing the on or off sound, then forwarding the state to
 * SuperService in a screenOn extra.
 */
package com.ralvador.doubleclick.smart.screen.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralvador.doubleclick.smart.screen.Services.SuperService;
import com.ralvador.doubleclick.smart.screen.settings.SoundPlayer;

/**
 * Registered by SuperService. Plays the chosen sound and hands the new screen state to the service,
 * whose detectors then wake a screen that is off and lock one that is on.
 */
public class ScreenOnOffReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every action other than ACTION_SCREEN_ON counts as screen off.
        boolean screenOn = Intent.ACTION_SCREEN_ON.equals(intent.getAction());
        if (screenOn) {
            new SoundPlayer(context).playOnSound();
        } else {
            new SoundPlayer(context).playOffSound();
        }
        Intent serviceIntent = new Intent(context, SuperService.class);
        serviceIntent.putExtra("screenOn", screenOn);
        // startService delivers the extra to an already running service through onStartCommand
        // rather than starting a second one.
        context.startService(serviceIntent);
    }
}
