/*
 * Checks the "more settings" screen: each radio button or checkbox writes its preference, and the
 * lock decision made through lockWith then follows that choice. The home-screen and
 * not-full-screen modes are tested by faking the state the lock check reads: usage stats that put
 * the launcher in front, and the "isFullScreen" flag that the service's detector overlay writes.
 * The notice and vibrate options are checked through the shadow notification manager and the
 * shadow vibrator.
 */
package com.ralvador.doubleclick.smart.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;

import com.ralvador.doubleclick.smart.screen.notice.ServiceNotice;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsageStatsManager;

public class MoreSettingsTest extends RobolectricBase {

    @Test
    public void allIsTheDefaultAndLocksEverywhere() {
        MoreSettingActivity screen = start(MoreSettingActivity.class);
        assertTrue(((RadioButton) screen.findViewById(R.id.rad_settingEnableAll)).isChecked());
        // The test expects this preference to read true right after the screen opens, with no
        // click.
        assertTrue(prefs.getBoolean("rad_settingEnableAll"));
        installLauncher();
        lockWith(0);
        assertTrue(locked());
    }

    @Test
    public void homeScreenOnlyLocksNotOverAnotherApp() {
        installLauncher();
        click(start(MoreSettingActivity.class), R.id.rad_settingEnableHomeScreen);
        assertTrue(prefs.getBoolean("rad_settingEnableHomeScreen"));
        assertFalse(prefs.getBoolean("rad_settingEnableAll"));
        lockWith(0);
        // With no usage stats the launcher registered by installLauncher is not the foreground
        // app, so home-screen-only mode refuses to lock.
        assertFalse(locked());

        long now = System.currentTimeMillis();
        // This daily record runs from two seconds ago to one second ago; with it the launcher
        // counts as the foreground app, so the same lockWith(0) call now locks.
        UsageStats launcherInFront = ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(LAUNCHER)
                .setFirstTimeStamp(now - 2000).setLastTimeStamp(now - 1000).setLastTimeUsed(now - 1000).build();
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE))
                .addUsageStats(UsageStatsManager.INTERVAL_DAILY, launcherInFront);
        lockWith(0);
        assertTrue(locked());
    }

    @Test
    public void notFullScreenOnlyFollowsFullScreenDetector() {
        click(start(MoreSettingActivity.class), R.id.rad_settingEnableNon_fullScreen);
        startService(true);
        // The first overlay the service adds is used as the full-screen detector; dispatching its
        // global-layout callback by hand makes it measure and write "isFullScreen".
        View detector = overlays().get(0);
        detector.getViewTreeObserver().dispatchOnGlobalLayout();
        assertTrue(prefs.getBoolean("isFullScreen"));
        lockWith(0);
        // In not-full-screen mode a full-screen foreground blocks the lock.
        assertFalse(locked());

        // Writing the flag directly, without the detector, changes the outcome, so the lock check
        // reads the preference at the time of the call.
        prefs.putBoolean("isFullScreen", false);
        lockWith(0);
        assertTrue(locked());
    }

    @Test
    public void afterARotationBarsStillMeanNotFullScreen() {
        // The mode is set straight in preferences here instead of through the screen.
        prefs.putBoolean("rad_settingEnableNon_fullScreen", true);
        startService(true);
        View detector = overlays().get(0);
        // Landscape plus a detector 24 pixels shorter than the display means something else takes
        // part of the screen; idling the looper lets the layout callback run before the check, and
        // the flag must end up false.
        RuntimeEnvironment.setQualifiers("+land");
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) detector.getLayoutParams();
        params.height = windowManager.getDefaultDisplay().getHeight() - 24;
        windowManager.updateViewLayout(detector, params);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs.getBoolean("isFullScreen"));
    }

    @Test
    public void theNoticeIsShownAndHidden() {
        MoreSettingActivity screen = start(MoreSettingActivity.class);
        NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        click(screen, R.id.chk_settingShowNotice);
        assertTrue(prefs.getBoolean("chk_settingShowNotice"));
        // The checkbox posts and cancels the notification under ServiceNotice.NOTIFICATION_ID.
        assertNotNull(shadowOf(notices).getNotification(ServiceNotice.NOTIFICATION_ID));
        click(screen, R.id.chk_settingShowNotice);
        assertNull(shadowOf(notices).getNotification(ServiceNotice.NOTIFICATION_ID));
    }

    @Test
    public void vibrateGivesASample() {
        click(start(MoreSettingActivity.class), R.id.chk_settingVibrate);
        assertTrue(prefs.getBoolean("chk_settingVibrate"));
        // Ticking vibrate plays a 30 ms sample, which the shadow vibrator reports as its last
        // duration.
        assertEquals(30, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }
}
