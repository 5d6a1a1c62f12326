/*
 * Settings screen for a double-tap area over the status bar, with an on/off toggle, a choice of
 * center, left, right or whole-status-bar position, and a width slider scaled to the screen width.
 * Each control writes its value into Preferences under a key named after its view. When
 * toggle_start was on at creation, each change also stops and starts SuperService. onCreate
 * attaches the listeners before it restores the saved states, so restoring runs the same handlers
 * that user input does. Choosing the whole-status-bar position sets the slider to full width, and
 * releasing the slider at full width selects that position.
 */
package com.ralvador.doubleclick.smart.screen;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.ralvador.doubleclick.smart.screen.Services.SuperService;
import com.ralvador.doubleclick.smart.screen.settings.DisplayHelper;
import com.ralvador.doubleclick.smart.screen.settings.Preferences;

public class DoubleTapStatusBarActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener,
        RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {
    ImageButton backButton;
    SeekBar widthSeekBar;
    RadioGroup positionGroup;
    RadioButton leftRadio;
    RadioButton rightRadio;
    RadioButton centerRadio;
    RadioButton overStatusBarRadio;
    ToggleButton toggleButton;
    DisplayHelper displayHelper;
    Preferences settingsStore;
    /**
     * Copied from toggle_start once in onCreate, so a later change to that key is not seen until
     * the screen is created again.
     */
    boolean serviceEnabled;
    Intent serviceIntent;
    Intent quickSetupIntent;
    /**
     * Upper bound for the width slider; the 100 holds only until onCreate replaces it with the
     * screen width from DisplayHelper.
     */
    int maxWidth = 100;

    /**
     * Empty hook, run as the last step of onCreate.
     */
    public void afterSetup() {
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Handles the on/off toggle and the four position radios; each radio also keeps its own
        // boolean key besides the group's integer code.
        switch (compoundButton.getId()) {
            case R.id.toggle_doubleTapStatusBar:
                // The overlay permission check runs from API level 23 on. Below it the value is
                // stored without a check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Turning on without overlay permission sends the user to the setup screen
                    // instead. Turning off needs no permission.
                    if (isChecked && !Settings.canDrawOverlays(this)) {
                        startActivity(quickSetupIntent);
                        // Unchecking runs this handler again with false, which takes the else
                        // branch and stores false.
                        toggleButton.setChecked(false);
                        break;
                    } else {
                        settingsStore.putBoolean("toggle_doubleTapStatusBar", isChecked);
                        if (serviceEnabled) {
                            stopService(serviceIntent);
                            startService(serviceIntent);
                        }
                    }
                } else {
                    settingsStore.putBoolean("toggle_doubleTapStatusBar", isChecked);
                    if (serviceEnabled) {
                        stopService(serviceIntent);
                        startService(serviceIntent);
                    }
                }
                break;
            case R.id.rad_centerCustom:
                settingsStore.putBoolean("rad_centerCustom", isChecked);
                if (serviceEnabled) {
                    stopService(serviceIntent);
                    startService(serviceIntent);
                }
                break;
            case R.id.rad_leftCustom:
                settingsStore.putBoolean("rad_leftCustom", isChecked);
                if (serviceEnabled) {
                    stopService(serviceIntent);
                    startService(serviceIntent);
                }
                break;
            case R.id.rad_rightCustom:
                settingsStore.putBoolean("rad_rightCustom", isChecked);
                if (serviceEnabled) {
                    stopService(serviceIntent);
                    startService(serviceIntent);
                }
                break;
            case R.id.rad_overStatusBar:
                settingsStore.putBoolean("rad_overStatusBar", isChecked);
                // Selecting the whole status bar forces the width to the screen width. Because the
                // slider listener is already attached, onProgressChanged then stores that width
                // too.
                if (isChecked) {
                    widthSeekBar.setProgress(maxWidth);
                }
                if (serviceEnabled) {
                    stopService(serviceIntent);
                    startService(serviceIntent);
                }
                break;
        }

    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {

        // Stores the selected position as a code: center 1, left 2, right 3, whole status bar 0.
        // Any other id, including -1 when the group is cleared, leaves the stored code unchanged.
        if (radioGroup.getId() == R.id.radGroup_positionCustom) {
            switch (i) {
                case R.id.rad_centerCustom:
                    settingsStore.putInt("radGroup_positionCustom", 1);
                    break;
                case R.id.rad_leftCustom:
                    settingsStore.putInt("radGroup_positionCustom", 2);
                    break;
                case R.id.rad_rightCustom:
                    settingsStore.putInt("radGroup_positionCustom", 3);
                    break;
                case R.id.rad_overStatusBar:
                    settingsStore.putInt("radGroup_positionCustom", 0);
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_double_tap_status_bar_setup);
        settingsStore = new Preferences(this);
        serviceIntent = new Intent(this, SuperService.class);
        quickSetupIntent = new Intent(this, ActivityQuickSetup.class);
        quickSetupIntent.putExtra("Access", false);
        serviceEnabled = settingsStore.getBoolean("toggle_start");
        displayHelper = new DisplayHelper();
        // Example: if getScreenWidth returns 1080, the slider runs from 0 to 1080.
        maxWidth = displayHelper.getScreenWidth(this);

        backButton = findViewById(R.id.bt_doubleTapStatusBarBack);
        widthSeekBar = findViewById(R.id.seekBar_widthCustom);
        positionGroup = findViewById(R.id.radGroup_positionCustom);
        centerRadio = findViewById(R.id.rad_centerCustom);
        leftRadio = findViewById(R.id.rad_leftCustom);
        rightRadio = findViewById(R.id.rad_rightCustom);
        overStatusBarRadio = findViewById(R.id.rad_overStatusBar);
        toggleButton = findViewById(R.id.toggle_doubleTapStatusBar);


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Progress is set before the listener is attached a few lines below, so restoring the
        // width writes nothing back. A stored 0 counts as unset and shows full width.
        widthSeekBar.setMax(maxWidth);
        int storedValue = settingsStore.getInt("seekBar_widthCustom");
        if (storedValue == 0) {
            widthSeekBar.setProgress(maxWidth);
        } else {
            widthSeekBar.setProgress(storedValue);
        }

        // Listeners go on before the saved checked states are applied below. Each restored true
        // state therefore runs onCheckedChanged, which writes it back and may restart the service.
        // A restored true toggle without overlay permission on API 23 or later opens the setup
        // screen.
        widthSeekBar.setOnSeekBarChangeListener(this);
        positionGroup.setOnCheckedChangeListener(this);
        centerRadio.setOnCheckedChangeListener(this);
        leftRadio.setOnCheckedChangeListener(this);
        rightRadio.setOnCheckedChangeListener(this);
        overStatusBarRadio.setOnCheckedChangeListener(this);
        toggleButton.setOnCheckedChangeListener(this);


        centerRadio.setChecked(settingsStore.getBoolean("rad_centerCustom"));
        leftRadio.setChecked(settingsStore.getBoolean("rad_leftCustom"));
        rightRadio.setChecked(settingsStore.getBoolean("rad_rightCustom"));
        overStatusBarRadio.setChecked(settingsStore.getBoolean("rad_overStatusBar"));
        toggleButton.setChecked(settingsStore.getBoolean("toggle_doubleTapStatusBar"));
        // When none of the three custom positions was saved, the screen falls back to the whole
        // status bar at full width, and onProgressChanged also stores that width.
        if (!centerRadio.isChecked() && !leftRadio.isChecked() && !rightRadio.isChecked()) {
            overStatusBarRadio.setChecked(true);
            widthSeekBar.setProgress(maxWidth);
        }
        afterSetup();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {


        // Runs for every progress change, from code or from a drag, and stores the width and
        // restarts the service on each one.
        switch (seekBar.getId()) {
            case R.id.seekBar_widthCustom:
                // A width of 0 is stored as 150, so 0 keeps meaning unset in onCreate. Example:
                // dragging to 0 stores 150, and the next opening shows the slider at 150.
                if (seekBar.getProgress() == 0)
                    settingsStore.putInt("seekBar_widthCustom", 150);
                else
                    settingsStore.putInt("seekBar_widthCustom", seekBar.getProgress());
                if (serviceEnabled) {
                    stopService(serviceIntent);
                    startService(serviceIntent);
                }
                break;
        }
    }


    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {
            case R.id.seekBar_widthCustom:
                // Releasing the slider at the far right selects the whole-status-bar radio, which
                // stores its flags and restarts the service through onCheckedChanged.
                if (seekBar.getProgress() == maxWidth)
                    overStatusBarRadio.setChecked(true);

                // Stores the final width once more with the same 0-to-150 rule, without a restart
                // of its own.
                if (seekBar.getProgress() == 0)
                    settingsStore.putInt("seekBar_widthCustom", 150);
                else
                    settingsStore.putInt("seekBar_widthCustom", seekBar.getProgress());
                break;
        }
    }
}
