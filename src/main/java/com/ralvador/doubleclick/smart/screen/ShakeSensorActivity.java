/*
 * Shows and edits the shake-gesture settings: a master toggle, three check boxes and three seek
 * bars, all loaded from Preferences in onCreate and written back as the user changes them. Check
 * box changes are saved in onCheckedChanged. Seek bar values are saved only when a drag ends, in
 * onStopTrackingTouch; onProgressChanged just updates the labels. After each save, SuperService is
 * stopped and started again if the "toggle_start" preference was true when the screen was created.
 * The master toggle also greys out or re-enables the whole layout through setChildrenEnabled.
 */
package com.ralvador.doubleclick.smart.screen;

import android.content.Intent;
import android.os.Bundle;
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

import com.ralvador.doubleclick.smart.screen.Services.SuperService;
import com.ralvador.doubleclick.smart.screen.settings.Preferences;

/**
 * Acts as the listener for its own check boxes and seek bars, telling them apart by view id.
 */
public class ShakeSensorActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {
    /**
     * These hold the stored counts and sensitivity only while onCreate sets up the seek bars;
     * later changes go straight to Preferences.
     */
    int countOn = 0, countOff = 0, sensitivity = 0;
    /**
     * Copied once from "toggle_start" in onCreate, so a service started or stopped elsewhere while
     * this screen is open is not reflected here.
     */
    boolean serviceRunning;
    Preferences prefs;
    Intent serviceIntent;
    ImageButton backButton, moreSettingButton;
    ToggleButton toggleShake;
    TextView countOnText, countOffText, sensitivityText;
    CheckBox shakeOnCheck, shakeOffCheck, recognizeCheck;
    SeekBar countOnSeekBar, countOffSeekBar, sensitivitySeekBar;
    LinearLayout rootLayout;

    /**
     * Walks the view tree depth first, enabling or disabling every descendant before the view
     * itself. Each visit also repaints rootLayout white or grey, whatever view v is, so rootLayout
     * must already be assigned before the first call.
     */
    public void setChildrenEnabled(View v, boolean state) {
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                setChildrenEnabled(((ViewGroup) v).getChildAt(i), state);
            }
        }
        v.setEnabled(state);

        if (state) {
            rootLayout.setBackgroundColor(getResources().getColor(R.color.white));
        } else {
            rootLayout.setBackgroundColor(getResources().getColor(R.color.colorGrey2));
        }
    }

    public void setupMoreSettingButton() {
        moreSettingButton = findViewById(R.id.bt_shakeMoreSetting);
        moreSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent moreSettingIntent = new Intent(getApplicationContext(), MoreSettingActivity.class);
                startActivity(moreSettingIntent);
            }
        });
    }

    public void setupExtra() {

    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Each case saves the new state under the same key that onCreate reads it back from.
        switch (compoundButton.getId()) {
            case R.id.toggle_shake:
                prefs.putBoolean("toggle_shake", b);

                // Restart the running service so it picks up the new setting
                if (serviceRunning) {
                    stopService(serviceIntent);
                    startService(serviceIntent);
                }

                if (b) {
                    setChildrenEnabled(rootLayout, true);
                } else {
                    setChildrenEnabled(rootLayout, false);
                }

                break;
            case R.id.chk_shakeRecognize:
                prefs.putBoolean("chk_shakeRecognize", b);

                // The recognize option restarts the service only when shake itself is also
                // switched on.
                if (serviceRunning && toggleShake.isChecked()) {
                    stopService(serviceIntent);
                    startService(serviceIntent);
                }

                break;
            case R.id.chk_shakeOff:
                prefs.putBoolean("chk_shakeOff", b);

                if (serviceRunning) {
                    stopService(serviceIntent);
                    startService(serviceIntent);
                }

                break;
            case R.id.chk_shakeOn:
                prefs.putBoolean("chk_shakeOn", b);

                if (serviceRunning) {
                    stopService(serviceIntent);
                    startService(serviceIntent);
                }

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_shake_setup);
        prefs = new Preferences(getApplicationContext());
        serviceIntent = new Intent(getApplicationContext(), SuperService.class);
        serviceRunning = prefs.getBoolean("toggle_start");
        toggleShake = findViewById(R.id.toggle_shake);
        backButton = findViewById(R.id.bt_shakeBack);
        countOnText = findViewById(R.id.tv_shakeCountOn);
        countOffText = findViewById(R.id.tv_shakeCountOff);
        sensitivityText = findViewById(R.id.tv_shakeSensitivity);
        shakeOnCheck = findViewById(R.id.chk_shakeOn);
        shakeOffCheck = findViewById(R.id.chk_shakeOff);
        recognizeCheck = findViewById(R.id.chk_shakeRecognize);
        countOnSeekBar = findViewById(R.id.seekBar_shakeCountOn);
        countOffSeekBar = findViewById(R.id.seekBar_shakeCountOff);
        sensitivitySeekBar = findViewById(R.id.seekBar_shakeSensitivity);
        rootLayout = findViewById(R.id.rootLayout_shake);
        // The listeners are attached before the stored states are applied below. Any setChecked
        // call that changes a box from its layout default therefore runs onCheckedChanged, which
        // writes the same value back and may restart the service.
        toggleShake.setOnCheckedChangeListener(this);
        shakeOnCheck.setOnCheckedChangeListener(this);
        shakeOffCheck.setOnCheckedChangeListener(this);
        recognizeCheck.setOnCheckedChangeListener(this);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        toggleShake.setChecked(prefs.getBoolean("toggle_shake"));
        shakeOnCheck.setChecked(prefs.getBoolean("chk_shakeOn"));
        shakeOffCheck.setChecked(prefs.getBoolean("chk_shakeOff"));
        recognizeCheck.setChecked(prefs.getBoolean("chk_shakeRecognize"));

        if (toggleShake.isChecked()) {
            setChildrenEnabled(rootLayout, true);
        } else {
            setChildrenEnabled(rootLayout, false);
        }

        // The count bars run 0 to 5 and show 1 to 6. The sensitivity bar runs 0 to 99 and shows 1
        // to 100.
        countOnSeekBar.setMax(5);
        countOffSeekBar.setMax(5);
        sensitivitySeekBar.setMax(99);
        countOn = prefs.getInt("seekBar_shakeCountOn");
        countOff = prefs.getInt("seekBar_shakeCountOff");
        sensitivity = prefs.getInt("seekBar_shakeSensitivity");

        // Unset sensitivity defaults to the middle of the range
        if (sensitivity == 0) {
            sensitivity = 50;
        }

        // Seek bars are zero-based while the stored values start at 1
        if (countOn == 0) {
            // With nothing stored, the label and the preference become 1, while the bar keeps its
            // layout progress.
            countOnText.setText(String.valueOf(1));
            prefs.putInt("seekBar_shakeCountOn", 1);
        } else {
            // Example: a stored count of 3 puts the bar at 2 and the label at "3".
            countOnSeekBar.setProgress(countOn - 1);
            countOnText.setText(String.valueOf(countOn));
        }

        if (countOff == 0) {
            countOffText.setText(String.valueOf(1));
            prefs.putInt("seekBar_shakeCountOff", 1);
        } else {
            countOffSeekBar.setProgress(countOff - 1);
            countOffText.setText(String.valueOf(countOff));
        }

        if (sensitivity == 0) {
            sensitivityText.setText(String.valueOf(0));
            prefs.putInt("seekBar_shakeSensitivity", 1);
        } else {
            // A zero sensitivity was replaced by 50 above, so an unset value shows as bar 49 and
            // label "50" without being saved.
            sensitivitySeekBar.setProgress(sensitivity - 1);
            sensitivityText.setText(String.valueOf(sensitivity));
        }

        // Attached after the progress is set, so the setProgress calls above neither reach
        // onProgressChanged nor save anything.
        countOnSeekBar.setOnSeekBarChangeListener(this);
        countOffSeekBar.setOnSeekBarChangeListener(this);
        sensitivitySeekBar.setOnSeekBarChangeListener(this);
        setupExtra();
        setupMoreSettingButton();

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        switch (seekBar.getId()) {
            case R.id.seekBar_shakeCountOn:
                countOnText.setText(String.valueOf(i + 1));
                break;
            case R.id.seekBar_shakeCountOff:
                countOffText.setText(String.valueOf(i + 1));
                break;
            case R.id.seekBar_shakeSensitivity:
                sensitivityText.setText(String.valueOf(i + 1));
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        // Saves progress plus one, so a bar at 0 stores 1 and a bar at 99 stores 100. This matches
        // the minus one applied when onCreate restores the bars.
        switch (seekBar.getId()) {
            case R.id.seekBar_shakeCountOn:
                prefs.putInt("seekBar_shakeCountOn", (seekBar.getProgress() + 1));
                countOnText.setText(String.valueOf(seekBar.getProgress() + 1));

                if (serviceRunning) {
                    stopService(serviceIntent);
                    startService(serviceIntent);
                }

                break;
            case R.id.seekBar_shakeCountOff:
                prefs.putInt("seekBar_shakeCountOff", (seekBar.getProgress() + 1));
                countOffText.setText(String.valueOf(seekBar.getProgress() + 1));

                if (serviceRunning) {
                    stopService(serviceIntent);
                    startService(serviceIntent);
                }

                break;
            case R.id.seekBar_shakeSensitivity:
                prefs.putInt("seekBar_shakeSensitivity", (seekBar.getProgress() + 1));
                sensitivityText.setText(String.valueOf(seekBar.getProgress() + 1));

                if (serviceRunning) {
                    stopService(serviceIntent);
                    startService(serviceIntent);
                }

                break;
        }
    }
}
