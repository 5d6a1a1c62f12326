/*
 * Settings screen for double-tap screen-off, with an on/off toggle, a lock-screen checkbox and a
 * speed seek bar, all stored in Preferences. Turning the toggle or the checkbox on requires the
 * premium flag and, from Android M, the overlay grant. Otherwise the control is reset and
 * IAPActivity or ActivityQuickSetup is opened. After a setting changes, SuperService is stopped
 * and started again when "toggle_start" was true at creation. On Lollipop and later, the toggle
 * also follows SuperAccessibilityService.serviceRunning, both in onCreate and on each onResume.
 */
package com.ralvador.doubleclick.smart.screen;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralvador.doubleclick.smart.screen.IAPSet.IAPActivity;
import com.ralvador.doubleclick.smart.screen.Services.SuperAccessibilityService;
import com.ralvador.doubleclick.smart.screen.Services.SuperService;
import com.ralvador.doubleclick.smart.screen.settings.AppConstants;
import com.ralvador.doubleclick.smart.screen.settings.Preferences;

public class DoubleTapScreenOffActivity extends AppCompatActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {
Preferences prefs;
/**
 * Read once in onCreate from "toggle_start" and never refreshed, so every restart decision uses
 * the value from when the screen was created.
 */
boolean serviceRunning;
String tag = "SuperAccessibilityService";
Intent serviceIntent;
Intent overlaySettingsIntent;
Intent iapIntent;
TextView speedText;
SeekBar speedSeekBar;
CheckBox lockScreenCheck;
ImageButton backButton;
LinearLayout rootLayout;
ToggleButton screenOffToggle;
/**
 * Holds the saved speed, which is the seek bar progress plus 100.
 */
int speed = 100;
/**
 * Opens quick setup with "Access" set to true. That screen then shows the accessibility button and
 * closes itself on return once the service is running.
 */
private void promptAccessibility() {
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
        if (!SuperAccessibilityService.serviceRunning) {
            try {
                Intent intent = new Intent(this, ActivityQuickSetup.class);
                intent.putExtra("Access", true );
                startActivity(intent);
            } catch (Exception e) {
            }
        }

    }
}

/**
 * Recurses depth first, so every descendant is enabled or disabled before v itself. rootLayout's
 * background is set on each call, always to the same color for a given flag.
 */
public void setViewsEnabled(View v, boolean enabled) {
    if (v instanceof ViewGroup) {
        ViewGroup vg = (ViewGroup) v;
        for (int i = 0; i < vg.getChildCount(); i++) {
            setViewsEnabled(vg.getChildAt(i), enabled);
        }
    }
    v.setEnabled(enabled);
    if (enabled) {
        rootLayout.setBackgroundColor(getResources().getColor(R.color.white));
    } else {
        rootLayout.setBackgroundColor(getResources().getColor(R.color.colorGrey2));
    }
}

/**
 * Calling setChecked(false) on a control that was just turned on calls this method again with isOn
 * false. For example, turning the toggle on without the overlay grant opens quick setup, and the
 * reset re-enters here, saves false and greys the layout.
 */
@Override
public void onCheckedChanged(final CompoundButton compoundButton, boolean isOn) {
    switch (compoundButton.getId()) {

        case R.id.toggle_doubleTapScreenOff:
            if (prefs.getBoolean(AppConstants.premiumKey)) {
                // The overlay grant is checked from M on, when turning on. Without it, the toggle
                // is reset and quick setup opens instead of saving.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    if (!isOn || Settings.canDrawOverlays(this)) {
                        prefs.putBoolean("toggle_doubleTapScreenOff", isOn);
                        // Inside this callback isChecked() equals isOn.
                        if (screenOffToggle.isChecked()) {
                            setViewsEnabled(rootLayout, true);
                            // Writes to MainActivity's static text view, so that view must already
                            // be set when this runs.
                            MainActivity.doubleTapOffDetailText.setText(getResources().getString(R.string.tv_on));
                            promptAccessibility();
                        } else {

                            setViewsEnabled(rootLayout, false);
                            MainActivity.doubleTapOffDetailText.setText(getResources().getString(R.string.tv_off));
                        }
                    } else {
                        startActivity(overlaySettingsIntent);
                        screenOffToggle.setChecked(false);
                    }
                } else {
                    prefs.putBoolean("toggle_doubleTapScreenOff", isOn);
                    if (screenOffToggle.isChecked()) {
                        setViewsEnabled(rootLayout, true);
                        MainActivity.doubleTapOffDetailText.setText(getResources().getString(R.string.tv_on));
                        promptAccessibility();
                    } else {

                        setViewsEnabled(rootLayout, false);
                        MainActivity.doubleTapOffDetailText.setText(getResources().getString(R.string.tv_off));
                    }
                }
            } else {
                screenOffToggle.setChecked(false);
                startActivity(iapIntent);
            }
            break;

        case R.id.chk_enableDoubleTapLockScreen:
            if (prefs.getBoolean(AppConstants.premiumKey)) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    if (!isOn || Settings.canDrawOverlays(this)) {
                        prefs.putBoolean("chk_enableDoubleTapLockScreen", isOn);
                        // The restart applies only when the service was running at creation.
                        if (serviceRunning) {
                            stopService(serviceIntent);
                            startService(serviceIntent);
                        }
                    } else {
                        startActivity(overlaySettingsIntent);
                        lockScreenCheck.setChecked(false);
                    }
                } else {
                    prefs.putBoolean("chk_enableDoubleTapLockScreen", isOn);
                    if (serviceRunning) {
                        stopService(serviceIntent);
                        startService(serviceIntent);
                    }
                }
            } else {
                lockScreenCheck.setChecked(false);
                startActivity(iapIntent);
            }

            break;

    }
}

/**
 * CompoundButton.performClick toggles the button, which fires onCheckedChanged, before this click
 * listener runs, so the preference is already saved when the service restarts. Both branches do
 * the same restart.
 */
@Override
public void onClick(View view) {
    switch (view.getId()) {
        case R.id.toggle_doubleTapScreenOff:
            if (screenOffToggle.isChecked()) {
                if (serviceRunning) {
                    stopService(serviceIntent);
                    startService(serviceIntent);
                }
            } else {

                if (serviceRunning) {
                    stopService(serviceIntent);
                    startService(serviceIntent);
                }
            }
            break;

    }

}

@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_double_tap_screen_off);
    serviceIntent = new Intent(this, SuperService.class);
    // "Access" set to false means quick setup shows no accessibility prompt and its onResume does
    // not close it.
    overlaySettingsIntent = new Intent(this, ActivityQuickSetup.class);
    overlaySettingsIntent.putExtra("Access", false);
    prefs = new Preferences(getApplicationContext());

    iapIntent = new Intent(this, IAPActivity.class);

    serviceRunning = prefs.getBoolean("toggle_start");
    screenOffToggle = findViewById(R.id.toggle_doubleTapScreenOff);
    backButton = findViewById(R.id.bt_doubleTapOffBack);
    rootLayout = findViewById(R.id.rootLayout_doubleTapOff);
    speedText = findViewById(R.id.tv_doubleTapOffSpeed);
    speedSeekBar = findViewById(R.id.seekBar_doubleTapOffSpeed);
    lockScreenCheck = findViewById(R.id.chk_enableDoubleTapLockScreen);
    // The checked-change listeners are attached after the saved state is restored, so restoring
    // neither saves again nor opens another screen. The override below does run onCheckedChanged
    // when it changes the toggle.
    screenOffToggle.setOnClickListener(this);
    screenOffToggle.setChecked(prefs.getBoolean("toggle_doubleTapScreenOff"));
    lockScreenCheck.setChecked(prefs.getBoolean("chk_enableDoubleTapLockScreen"));
    screenOffToggle.setOnCheckedChangeListener(this);
    lockScreenCheck.setOnCheckedChangeListener(this);

    // On Lollipop and later, the service state replaces the saved toggle value.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
        if (SuperAccessibilityService.serviceRunning) {
            screenOffToggle.setChecked(true);
        } else {
            screenOffToggle.setChecked(false);
        }
    }
    if (screenOffToggle.isChecked()) {
        setViewsEnabled(rootLayout, true);
    } else {

        setViewsEnabled(rootLayout, false);
    }
    backButton.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {

            finish();
        }
    });

    // Progress from 0 to 900 maps to speeds from 100 to 1000 through the +100 offset.
    speedSeekBar.setMax(900);
    speed = prefs.getInt("seekBar_doubleTapOffSpeed");
    // 0 means the speed was never saved, and 200 (progress 100) is written as the default.
    if (speed == 0) {
        speedSeekBar.setProgress(100);
        speedText.setText("200");
        prefs.putInt("seekBar_doubleTapOffSpeed", 200);
    } else {
        // For example, a saved 350 sets the progress to 250.
        speedSeekBar.setProgress(speed - 100);
        speedText.setText(String.valueOf(speed));
    }
    speedSeekBar.setOnSeekBarChangeListener(this);
}

@Override
public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
    switch (seekBar.getId()) {
        case R.id.seekBar_doubleTapOffSpeed:
            // Only updates the label while dragging. The value is saved in onStopTrackingTouch.
            speedText.setText(String.valueOf(i + 100));
            break;

    }
}

@Override
protected void onResume() {
    super.onResume();

    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
        if (SuperAccessibilityService.serviceRunning) {
            screenOffToggle.setChecked(true);
            // Starts SuperService on each resume while the accessibility service runs, whatever
            // serviceRunning holds.
            startService(serviceIntent);
        } else {
            screenOffToggle.setChecked(false);
        }
    }
}

@Override
public void onStartTrackingTouch(SeekBar seekBar) {


}

@Override
public void onStopTrackingTouch(SeekBar seekBar) {
    switch (seekBar.getId()) {
        case R.id.seekBar_doubleTapOffSpeed:
            // Saves progress plus 100, so progress 0 stores 100 and progress 900 stores 1000.
            prefs.putInt("seekBar_doubleTapOffSpeed", seekBar.getProgress() + 100);
            speedText.setText(String.valueOf((seekBar.getProgress() + 100)));
            if (serviceRunning) {
                stopService(serviceIntent);
                startService(serviceIntent);
            }
            break;

    }

}

}
