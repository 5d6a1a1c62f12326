/*
 * Shows and edits the smart cover settings: a master toggle and a delay seek bar, both loaded from
 * Preferences in onCreate. Toggling saves "toggle_smartCover" and greys out or re-enables the
 * layout through setChildrenEnabled. Turning it on also clears "toggle_proximity". It then
 * restarts SuperService if "toggle_start" was true when the screen opened. The delay is shown live
 * while dragging and stored only when the drag ends, followed by the same service restart.
 */
package com.ralvador.doubleclick.smart.screen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralvador.doubleclick.smart.screen.Services.SuperService;
import com.ralvador.doubleclick.smart.screen.settings.Preferences;

public class SmartCoverActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {

    TextView delayText;
    SeekBar delaySeekBar;
    ToggleButton toggleSmartCover;
    ImageButton backButton, moreSettingButton;
    LinearLayout rootLayout;
    int delay = 0;
    Preferences prefs;
    Intent serviceIntent;
    /**
     * Read once from "toggle_start" in onCreate and not refreshed afterwards.
     */
    boolean serviceRunning;

    /**
     * Recurses into every child before handling the view itself. It paints each visited view, not
     * only the root, so enabling overwrites every background in the tree with white.
     */
    public void setChildrenEnabled(View v, boolean state) {
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                setChildrenEnabled(((ViewGroup) v).getChildAt(i), state);
            }
        }
        v.setEnabled(state);

        if (state) {
            v.setBackgroundColor(getResources().getColor(R.color.white));
        } else {
            v.setBackgroundColor(getResources().getColor(R.color.colorGrey2));
        }
    }

    public void setupMoreSettingButton() {
        moreSettingButton = findViewById(R.id.bt_smartCoverMoreSetting);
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

        switch (compoundButton.getId()) {
            case R.id.toggle_smartCover:
                prefs.putBoolean("toggle_smartCover", b);

                if (b) {
                    setChildrenEnabled(rootLayout, true);
                    // Smart cover and proximity are not used together
                    if (prefs.getBoolean("toggle_proximity")) {
                        prefs.putBoolean("toggle_proximity", false);
                    }
                } else {
                    setChildrenEnabled(rootLayout, false);
                }

                // Restart the running service so it picks up the new setting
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
        setContentView(R.layout.layout_smart_cover_setup);
        prefs = new Preferences(getApplicationContext());
        serviceIntent = new Intent(getApplicationContext(), SuperService.class);
        serviceRunning = prefs.getBoolean("toggle_start");

        backButton = findViewById(R.id.bt_smartCoverBack);
        toggleSmartCover = findViewById(R.id.toggle_smartCover);
        delayText = this.findViewById(R.id.tv_smartCoverDelay);
        delaySeekBar = findViewById(R.id.seekBar_smartCoverDelay);
        rootLayout = findViewById(R.id.rootLayout_smartCover);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Registered before the stored state is applied. So setChecked fires onCheckedChanged
        // whenever the stored value differs from the layout default, saving it again and possibly
        // restarting the service.
        toggleSmartCover.setOnCheckedChangeListener(this);

        toggleSmartCover.setChecked(prefs.getBoolean("toggle_smartCover"));

        if (toggleSmartCover.isChecked()) {
            setChildrenEnabled(rootLayout, true);
        } else {
            setChildrenEnabled(rootLayout, false);
        }

        // The delay uses the bar position directly, with no offset, so it ranges from 0 to 5.
        delaySeekBar.setMax(5);
        // Attached before setProgress below, so restoring the value can call onProgressChanged,
        // which only updates the label and triggers no restart.
        delaySeekBar.setOnSeekBarChangeListener(this);

        delay = prefs.getInt("seekBar_smartCoverDelay");

        // An unset delay reads as 0; this writes that 0 so the key exists from then on.
        if (delay == 0) {
            prefs.putInt("seekBar_smartCoverDelay", 0);
        }

        delaySeekBar.setProgress(delay);
        delayText.setText(String.valueOf(delay));
        setupExtra();
        setupMoreSettingButton();

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

        switch (seekBar.getId()) {
            case R.id.seekBar_smartCoverDelay:
                delayText.setText(String.valueOf(seekBar.getProgress()));
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        // Persists the final position as is, so a bar left at 3 stores 3. It then restarts the
        // service if it was running when the screen opened.
        switch (seekBar.getId()) {
            case R.id.seekBar_smartCoverDelay:
                prefs.putInt("seekBar_smartCoverDelay", seekBar.getProgress());
                delayText.setText(String.valueOf(seekBar.getProgress()));

                if (serviceRunning) {
                    stopService(serviceIntent);
                    startService(serviceIntent);
                }
                break;
        }
    }
}
