/*
 * Checks TimePickerOnOff. The on-time dialog writes hour and minute into prefs and the label. A
 * saved, enabled timer schedules two alarms at the saved clock time but never in the past. Without
 * the purchase the toggle opens IAPActivity instead, and with KEY_PURCHASED it sets two daily
 * repeating alarms that turning it off cancels, while MainActivity's static timer label follows.
 */
package com.ralvador.doubleclick.smart.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralvador.doubleclick.smart.screen.IAPSet.IAPActivity;
import com.ralvador.doubleclick.smart.screen.settings.AppConstants;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

public class TimerTest extends RobolectricBase {

    /**
     * The shadow records every alarm the app sets or cancels, so the assertions can count them and
     * read each trigger time and interval.
     */
    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void pickingTheOnTimeStoresIt() {
        TimePickerOnOff timer = start(TimePickerOnOff.class);
        TextView onTime = timer.findViewById(R.id.tv_timerOn);
        // The default on time is 06:00, shown with a trailing space.
        assertEquals("06:00 ", onTime.getText().toString());
        onTime.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog fragment is looked up by the tag equal to the tv_timerOn string.
        TimePickerOnOff.TimeSetDialogFragment picker = (TimePickerOnOff.TimeSetDialogFragment)
                timer.getSupportFragmentManager().findFragmentByTag(timer.getString(R.string.tv_timerOn));
        TimePickerDialog dialog = (TimePickerDialog) picker.getDialog();
        // Setting the time and then pressing the positive button acts as a user confirming 07:05.
        dialog.updateTime(7, 5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(7, prefs.getInt("timeHourOn"));
        assertEquals(5, prefs.getInt("timeMinuteOn"));
        assertEquals("07:05 ", onTime.getText().toString());
        // Only the on time changes; the off hour keeps its default of 0.
        assertEquals(0, prefs.getInt("timeHourOff"));
    }

    @Test
    public void aSavedTimerIsScheduledAtTheSavedTimesAndNeverInThePast() {
        // These are static, so they are reset first, since they can still hold what another test
        // set.
        TimePickerOnOff.offHour = 0;
        TimePickerOnOff.offMinute = 0;
        TimePickerOnOff.onHour = 6;
        TimePickerOnOff.onMinute = 0;
        // Both times are set two minutes ago. At 10:30, for example, both become 10:28, which has
        // already passed today, so each alarm must fall tomorrow at 10:28.
        Calendar passed = Calendar.getInstance();
        passed.add(Calendar.MINUTE, -2);
        prefs.putInt("timeHourOff", passed.get(Calendar.HOUR_OF_DAY));
        prefs.putInt("timeMinuteOff", passed.get(Calendar.MINUTE));
        prefs.putInt("timeHourOn", passed.get(Calendar.HOUR_OF_DAY));
        prefs.putInt("timeMinuteOn", passed.get(Calendar.MINUTE));
        prefs.putBoolean("toggle_timer", true);
        start(TimePickerOnOff.class);
        assertEquals(2, alarms().getScheduledAlarms().size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            // A trigger after now, at the same hour and minute, proves the time rolled over to the
            // next day.
            assertTrue(at.getTimeInMillis() > System.currentTimeMillis());
            assertEquals(passed.get(Calendar.HOUR_OF_DAY), at.get(Calendar.HOUR_OF_DAY));
            assertEquals(passed.get(Calendar.MINUTE), at.get(Calendar.MINUTE));
        }
    }

    @Test
    public void theTimerNeedsThePurchase() {
        startMain();
        TimePickerOnOff timer = start(TimePickerOnOff.class);
        ToggleButton toggle = timer.findViewById(R.id.toggle_timer);
        // Without KEY_PURCHASED the click is undone, the next activity started is IAPActivity, and
        // no alarm is set.
        toggle.performClick();
        assertFalse(toggle.isChecked());
        assertEquals(IAPActivity.class.getName(), nextActivityClass());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void turningTheTimerOnSetsTwoDailyAlarmsAndOffCancelsThem() {
        startMain();
        // startMain runs first so that MainActivity.timerDetailText, checked below, refers to a
        // live view.
        prefs.putBoolean(AppConstants.KEY_PURCHASED, true);
        TimePickerOnOff timer = start(TimePickerOnOff.class);
        click(timer, R.id.toggle_timer);
        assertTrue(prefs.getBoolean("toggle_timer"));
        assertEquals(timer.getString(R.string.tv_on), MainActivity.timerDetailText.getText().toString());
        assertEquals(2, alarms().getScheduledAlarms().size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            // Both the off and the on alarm repeat every AlarmManager.INTERVAL_DAY, which is
            // 86,400,000 ms.
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        }

        // The second click cancels both alarms and sets the label back to off.
        click(timer, R.id.toggle_timer);
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertEquals(timer.getString(R.string.tv_off), MainActivity.timerDetailText.getText().toString());
    }
}
