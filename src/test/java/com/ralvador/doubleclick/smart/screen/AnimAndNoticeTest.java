/*
 * Robolectric tests of the screen-off animation's timing and of the service notice. The notice's
 * label follows whether the running-services list includes SuperService, and a restarted service
 * goes back into the foreground with the notice's id.
 */
package com.ralvador.doubleclick.smart.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ralvador.doubleclick.smart.screen.Services.SuperService;
import com.ralvador.doubleclick.smart.screen.notice.ServiceNotice;
import com.ralvador.doubleclick.smart.screen.settings.AppConstants;

import org.junit.Test;

import java.util.Collections;

public class AnimAndNoticeTest extends RobolectricBase {

    @Test
    public void animActivityPlaysTheChosenAnimationThenLocks() {
        // Position 6 is expected to enter with bottom_to_top. Speed 300 gives a lock at 900 + 300
        // = 1200 ms, so the screen is still unlocked at 1000 ms and locked by 1200 ms.
        prefs.putInt("animPosition", 6);
        prefs.putInt("seekBar_animOffSpeed", 300);
        AnimActivity anim = start(AnimActivity.class);
        assertEquals(R.anim.bottom_to_top, shadowOf(anim).getPendingTransitionEnterAnimationResourceId());
        assertEquals(View.INVISIBLE, anim.findViewById(R.id.img_anim).getVisibility());
        later(1000);
        assertFalse(locked());
        later(200);
        assertTrue(anim.isFinishing());
        assertTrue(locked());
    }

    private String noticeSwitch() {
        NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notice = shadowOf(notices).getNotification(ServiceNotice.NOTIFICATION_ID);
        // Inflates the notice's remote views so the switch text can be read from an ordinary
        // TextView.
        View content = notice.contentView.apply(app, null);
        return ((TextView) content.findViewById(R.id.switch_notice)).getText().toString();
    }

    @Test
    public void theNoticeShowsWhetherTheServiceRuns() {
        prefs.putBoolean("chk_settingShowNotice", true);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, SuperService.class);
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // The label is expected to come from the ActivityManager's running services, so the test
        // sets that list directly; emptying it later turns the label to OFF.
        shadowOf(activityManager).setServices(Collections.singletonList(running));
        startService(true);
        assertTrue(AppConstants.noticeRunning);
        assertEquals("ON", noticeSwitch());

        shadowOf(activityManager).setServices(Collections.<ActivityManager.RunningServiceInfo>emptyList());
        new ServiceNotice(app).showNotice();
        assertEquals("OFF", noticeSwitch());
    }

    @Test
    public void aRestartedServiceWithTheNoticeIsInTheForegroundAgain() {
        prefs.putBoolean("chk_settingShowNotice", true);
        // Destroying the service and starting it again checks that foreground status is restored
        // on every start, not only on the first.
        startService(true).destroy();
        SuperService restarted = startService(true).get();
        assertEquals(ServiceNotice.NOTIFICATION_ID, shadowOf(restarted).getLastForegroundNotificationId());
    }
}
