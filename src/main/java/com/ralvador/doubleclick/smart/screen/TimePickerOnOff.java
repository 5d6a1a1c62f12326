/*
 * Lets the user pick daily on and off times and arms repeating alarms that broadcast to
 * TimerTurnOnServiceReceiver and TimerTurnOffServiceReceiver. Tapping a time label sets one of two
 * static flags and opens TimeSetDialogFragment. Its onTimeSet uses those flags to update the
 * static hour and minute fields, the label and Preferences. The timer toggle takes effect only
 * when the purchase flag is stored: turning it on schedules both alarms from the static times, and
 * turning it off cancels them. The activity and the static nested fragment share state through
 * static fields.
 */
package com.ralvador.doubleclick.smart.screen;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.ralvador.doubleclick.smart.screen.IAPSet.IAPActivity;
import com.ralvador.doubleclick.smart.screen.Receiver.TimerTurnOffServiceReceiver;
import com.ralvador.doubleclick.smart.screen.Receiver.TimerTurnOnServiceReceiver;
import com.ralvador.doubleclick.smart.screen.settings.AppConstants;
import com.ralvador.doubleclick.smart.screen.settings.Preferences;

import java.util.Calendar;

public class TimePickerOnOff extends AppCompatActivity implements View.OnClickListener {

    /**
     * Shared with the nested dialog fragment; onCreate overwrites these initial values with the
     * stored ones.
     */
    public static int offHour = 0, offMinute = 0, onHour = 6, onMinute = 0;
    public static TextView onTimeText, offTimeText;
    /**
     * Tell the dialog fragment which time it is editing; onClick sets exactly one of them before
     * showing the dialog.
     */
    public static boolean settingOnTime, settingOffTime;
    /**
     * Static so the fragment can save times without a reference to the activity; it holds the
     * instance created by the latest onCreate.
     */
    static Preferences prefs;
    ImageButton backButton;
    ToggleButton timerToggle;
    /**
     * These stay null until the matching schedule method runs in this activity instance, which the
     * cancel methods check.
     */
    private AlarmManager onAlarmManager, offAlarmManager;
    private PendingIntent onAlarmIntent, offAlarmIntent;
    Intent iapIntent;

    /**
     * Pads hour and minute to two digits and appends a trailing space, so 7 and 5 give "07:05 ".
     * The text is always in 24-hour form, whatever format the dialog uses.
     */
    public static void formatTime(TextView tv, int hour, int minute) {
        String s = "";

        if (hour < 10) {
            s = s + "0" + String.valueOf(hour);
        } else {
            s = s + String.valueOf(hour);
        }

        s = s + ":";

        if (minute < 10) {
            s = s + "0" + String.valueOf(minute);
        } else {
            s = s + String.valueOf(minute);
        }

        s = s + " ";
        tv.setText(s);
    }

    private void scheduleOffAlarm() {
        // Only hour and minute are replaced below, so the seconds and milliseconds of the current
        // moment carry into the trigger time.
        Calendar current = Calendar.getInstance();
        long currentTime = current.getTimeInMillis();
        offAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent offAlarmIntentAct = new Intent(this, TimerTurnOffServiceReceiver.class);
        // Request code 0 is shared with the on alarm, but the two intents target different
        // receiver classes, so the PendingIntents stay distinct.
        offAlarmIntent = PendingIntent.getBroadcast(this, 0, offAlarmIntentAct, 0);
        current.set(Calendar.HOUR_OF_DAY, offHour);
        current.set(Calendar.MINUTE, offMinute);

        // A later alarm with the same PendingIntent replaces this one, so the repeating alarm
        // below supersedes it. If the time has already passed today, the repeating alarm starts
        // tomorrow.
        if (currentTime < current.getTimeInMillis()) {
            offAlarmManager.set(AlarmManager.RTC, current.getTimeInMillis(), offAlarmIntent);
        } else {
            // Example: at 22:00 with an off time of 07:00, the alarm first fires at 07:00 tomorrow
            // and then every day.
            current.add(Calendar.DAY_OF_MONTH, 1);
        }

        offAlarmManager.setRepeating(AlarmManager.RTC, current.getTimeInMillis(), AlarmManager.INTERVAL_DAY, offAlarmIntent);
    }

    /**
     * Follows the same steps as scheduleOffAlarm, for the on time and TimerTurnOnServiceReceiver.
     */
    private void scheduleOnAlarm() {
        Calendar current = Calendar.getInstance();
        long currentTime = current.getTimeInMillis();
        onAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent onAlarmIntentAct = new Intent(this, TimerTurnOnServiceReceiver.class);
        onAlarmIntent = PendingIntent.getBroadcast(this, 0, onAlarmIntentAct, 0);
        current.set(Calendar.HOUR_OF_DAY, onHour);
        current.set(Calendar.MINUTE, onMinute);

        if (currentTime < current.getTimeInMillis()) {
            onAlarmManager.set(AlarmManager.RTC, current.getTimeInMillis(), onAlarmIntent);
        } else {
            current.add(Calendar.DAY_OF_MONTH, 1);
        }

        onAlarmManager.setRepeating(AlarmManager.RTC, current.getTimeInMillis(), AlarmManager.INTERVAL_DAY, onAlarmIntent);
    }

    /**
     * Cancels only what this instance scheduled, including the rescheduling in onCreate. If no
     * schedule method has run here, nothing is cancelled.
     */
    private void cancelOffAlarm() {
        if (offAlarmManager != null) {
            offAlarmManager.cancel(offAlarmIntent);
        }
    }

    private void cancelOnAlarm() {
        if (onAlarmManager != null) {
            onAlarmManager.cancel(onAlarmIntent);
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.tv_timerOn:
                settingOnTime = true;
                settingOffTime = false;
                TimeSetDialogFragment onTimeDialog = new TimeSetDialogFragment();
                onTimeDialog.show(getSupportFragmentManager(), getResources().getString(R.string.tv_timerOn));
                // Unchecking the toggle runs its listener, which cancels both alarms when
                // purchased. The user must switch the timer on again, and that schedules the newly
                // picked time.
                timerToggle.setChecked(false);
                break;
            case R.id.tv_timerOff:
                settingOnTime = false;
                settingOffTime = true;
                TimeSetDialogFragment offTimeDialog = new TimeSetDialogFragment();
                offTimeDialog.show(getSupportFragmentManager(), getResources().getString(R.string.tv_timerOn));
                timerToggle.setChecked(false);
                break;
            case R.id.bt_timerBack:
                finish();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_timer_settup);
        prefs = new Preferences(this);
        iapIntent = new Intent(this, IAPActivity.class);

        onTimeText = this.findViewById(R.id.tv_timerOn);
        offTimeText = this.findViewById(R.id.tv_timerOff);
        backButton = findViewById(R.id.bt_timerBack);
        timerToggle = findViewById(R.id.toggle_timer);

        onTimeText.setOnClickListener(this);
        offTimeText.setOnClickListener(TimePickerOnOff.this);
        backButton.setOnClickListener(this);

        // The stored state is applied before the listener is attached, so this neither schedules,
        // cancels nor opens the purchase screen.
        timerToggle.setChecked(prefs.getBoolean("toggle_timer"));

        timerToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                // Without the purchase the toggle stays off and the purchase screen opens
                if (prefs.getBoolean(AppConstants.KEY_PURCHASED)) {
                    prefs.putBoolean("toggle_timer", b);

                    if (b) {
                        scheduleOffAlarm();
                        scheduleOnAlarm();
                        // Writes the on or off text into MainActivity's static label directly.
                        MainActivity.timerDetailText.setText(getResources().getString(R.string.tv_on));
                    } else {
                        cancelOffAlarm();
                        cancelOnAlarm();
                        MainActivity.timerDetailText.setText(getResources().getString(R.string.tv_off));
                    }
                } else {
                    // Setting false on a toggle that is already false does not fire this listener
                    // again, so the reset does not loop.
                    timerToggle.setChecked(false);
                    startActivity(iapIntent);
                }

            }
        });

        offHour = prefs.getInt("timeHourOff");
        offMinute = prefs.getInt("timeMinuteOff");
        onHour = prefs.getInt("timeHourOn");
        onMinute = prefs.getInt("timeMinuteOn");

        // Nothing stored yet: default the on time to 06:00
        if (offHour == 0 && offMinute == 0 && onHour == 0 && onMinute == 0) {
            // Stored times of 00:00 for both also fall into this case and load as on 06:00, off
            // 00:00.
            onHour = 6;
        }

        formatTime(offTimeText, offHour, offMinute);
        formatTime(onTimeText, onHour, onMinute);

        // Reschedules on every open while the timer is enabled, using the saved times loaded above.
        if (timerToggle.isChecked()) {
            scheduleOffAlarm();
            scheduleOnAlarm();
        }
    }

    /**
     * Shows a TimePickerDialog for whichever time the static flags select and writes the picked
     * time back through the outer class's static fields.
     */
    public static class TimeSetDialogFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            TimePickerDialog timePickerDialog;

            // Starts the picker at the saved off or on time. If neither flag is set, it falls back
            // to the current time of day.
            if (settingOffTime) {
                hour = offHour;
                minute = offMinute;
                timePickerDialog = new TimePickerDialog(getActivity(), this, hour, minute, DateFormat
                        .is24HourFormat(getActivity()));
            } else if (settingOnTime) {
                hour = onHour;
                minute = onMinute;
                timePickerDialog = new TimePickerDialog(getActivity(), this, hour, minute, DateFormat
                        .is24HourFormat(getActivity()));
            } else {
                timePickerDialog = new TimePickerDialog(getActivity(), this, hour, minute, DateFormat
                        .is24HourFormat(getActivity()));
            }

            return timePickerDialog;
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

            // These are separate checks rather than else-if; onClick keeps the flags exclusive, so
            // only one time is updated per pick.
            if (settingOffTime) {
                formatTime(offTimeText, hourOfDay, minute);
                offHour = hourOfDay;
                offMinute = minute;
                // Saved at once, but alarms already scheduled keep the old time until the timer is
                // switched on again.
                prefs.putInt("timeHourOff", offHour);
                prefs.putInt("timeMinuteOff", offMinute);
            }

            if (settingOnTime) {
                formatTime(onTimeText, hourOfDay, minute);
                onHour = hourOfDay;
                onMinute = minute;
                prefs.putInt("timeHourOn", onHour);
                prefs.putInt("timeMinuteOn", onMinute);
            }

        }
    }
}
