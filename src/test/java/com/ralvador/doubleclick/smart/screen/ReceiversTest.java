/*
 * Exercises the broadcast receivers and what they do to the service and the preferences: screen
 * off, device admin enabled, the timer's off alarm, the notification switch, boot, and the turbo
 * wake lock. Broadcasts are delivered on the main looper, so each test idles it before checking,
 * and service starts and stops are read from the shadow application's queues through the base
 * class helpers.
 */
package com.ralvador.doubleclick.smart.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.admin.DeviceAdminReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;

import com.ralvador.doubleclick.smart.screen.Receiver.Device_Admin;
import com.ralvador.doubleclick.smart.screen.Receiver.ReceiverNotice;
import com.ralvador.doubleclick.smart.screen.Receiver.TimerTurnOffServiceReceiver;
import com.ralvador.doubleclick.smart.screen.Services.SuperService;
import com.ralvador.doubleclick.smart.screen.notice.ServiceNotice;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

public class ReceiversTest extends RobolectricBase {

    @Test
    public void afterScreenOffAShakeWakesInsteadOfLocking() {
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        prefs.putBoolean("toggle_shake", true);
        prefs.putBoolean("chk_shakeOn", true);
        prefs.putBoolean("chk_shakeOff", true);
        prefs.putInt("seekBar_shakeCountOn", 1);
        prefs.putInt("seekBar_shakeCountOff", 1);
        // The service is built with no screenOn extra, then fed the screen-off intent, so its
        // state changes while it runs instead of at start.
        ServiceController<SuperService> service = Robolectric.buildService(SuperService.class).create().startCommand(0, 1);

        // The screen-off receiver answers by starting the service again with screenOn false; the
        // test passes that intent on as start id 2.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        Intent screenOff = shadowOf(app).getNextStartedService();
        assertFalse(screenOff.getBooleanExtra("screenOn", true));
        service.withIntent(screenOff).startCommand(0, 2);

        // One shake of 30 on x, with both counts at 1, now wakes instead of locking.
        send(accelerometer, 30f, 0f, 0f);
        assertTrue(woke());
        assertFalse(locked());
    }

    @Test
    public void enablingTheAdminReceiverHidesTheAdminButton() {
        // The component is set so the broadcast goes to Device_Admin explicitly.
        Intent enabled = new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED)
                .setComponent(new ComponentName(app, Device_Admin.class));
        app.sendBroadcast(enabled);
        shadowOf(Looper.getMainLooper()).idle();
        // Enabling stores "DeviceAdmin", and quick setup then hides its admin button.
        assertTrue(prefs.getBoolean("DeviceAdmin"));
        ActivityQuickSetup quickSetup = start(ActivityQuickSetup.class);
        assertEquals(View.GONE, quickSetup.findViewById(R.id.bt_activateAdmin).getVisibility());
    }

    @Test
    public void theTimersOffAlarmStopsTheService() throws PendingIntent.CanceledException {
        prefs.putBoolean("toggle_start", true);
        startMain();
        prefs.putBoolean(com.ralvador.doubleclick.smart.screen.settings.AppConstants.purchasedKey, true);
        TimePickerOnOff timer = start(TimePickerOnOff.class);
        click(timer, R.id.toggle_timer);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        PendingIntent offAlarm = null;
        // Turning the timer on can schedule several alarms; the off alarm is picked by the class
        // its saved intent targets, and if none matches offAlarm stays null and the assertion
        // fails.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent fired = shadowOf(alarm.operation).getSavedIntent();
            if (fired.getComponent().getClassName().equals(TimerTurnOffServiceReceiver.class.getName())) {
                offAlarm = alarm.operation;
            }
        }
        assertNotNull(offAlarm);
        // Firing it by hand plays the alarm going off; the receiver must then clear toggle_start
        // and stop the service.
        offAlarm.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs.getBoolean("toggle_start"));
        assertTrue(isServiceStopped());
    }

    @Test
    public void theNoticeSwitchFlipsTheService() {
        // The same intent toggles: the first broadcast starts the service and posts the notice,
        // the second stops it.
        Intent flip = new Intent(app, ReceiverNotice.class).putExtra("Start", true);
        app.sendBroadcast(flip);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.getBoolean("toggle_start"));
        assertTrue(isServiceStarted());
        NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notices).getNotification(ServiceNotice.NOTIFICATION_ID));

        app.sendBroadcast(flip);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs.getBoolean("toggle_start"));
        assertTrue(isServiceStopped());
    }

    @Test
    public void bootStartsTheServiceOnlyWithAutoStart() {
        prefs.putBoolean("toggle_start", true);
        // Boot alone does not start the service, even with toggle_start on; chk_settingAutoStart
        // must also be set.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(isServiceStarted());

        prefs.putBoolean("chk_settingAutoStart", true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(isServiceStarted());
    }

    @Test
    public void turboWakelockIsHeldWhileTheServiceRuns() {
        prefs.putBoolean("chk_settingTurboWakelock", true);
        ServiceController<SuperService> service = startService(true);
        // The test takes the latest wake lock as the turbo lock: held while the service lives,
        // released by destroy.
        PowerManager.WakeLock turbo = ShadowPowerManager.getLatestWakeLock();
        assertTrue(turbo.isHeld());
        service.destroy();
        assertFalse(turbo.isHeld());
    }
}
