/*
 * Settings screen for the proximity sensor feature, with a master toggle, swipe-to-turn-on and
 * swipe-to-turn-off checkboxes, two swipe-count sliders that need a purchase, and a free delay
 * slider. Toggle and checkbox changes are stored at once in Preferences under the view's key.
 * Slider values appear in their labels during a drag and are stored only when the drag ends, in
 * onStopTrackingTouch. After each stored change, SuperService is stopped and started when
 * toggle_start was on at creation. Turning the toggle on also clears toggle_smartCover.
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

import com.ralvador.doubleclick.smart.screen.IAPSet.IAPActivity;
import com.ralvador.doubleclick.smart.screen.Services.SuperService;
import com.ralvador.doubleclick.smart.screen.settings.AppConstants;
import com.ralvador.doubleclick.smart.screen.settings.Preferences;

public class ProximitySensorActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Copied once from toggle_start in onCreate.
     */
    boolean serviceEnabled;
    Intent serviceIntent;
    Intent iapIntent;

    ImageButton backButton;
    ImageButton moreButton;
    ToggleButton proximityToggle;
    TextView swipeCountOnText;
    TextView swipeCountOffText;
    TextView delayText;
    CheckBox swipeOnCheck;
    CheckBox swipeOffCheck;
    SeekBar swipeCountOnSeek;
    SeekBar swipeCountOffSeek;
    SeekBar delaySeek;
    LinearLayout rootLayout;
    Preferences settingsStore;
    /**
     * Swipe counts as this screen saves them, 1 to 6; a value of 0 appears only when nothing was
     * saved yet.
     */
    int swipeCountOn = 0;
    int swipeCountOff = 0;
    /**
     * Saved delay slider position, 0 to 5; 0 is both the default and a valid choice.
     */
    int delaySeconds = 0;

    /**
     * Enables or disables every view under the given one, children first, and colours rootLayout
     * white or grey to match.
     */
    public void setViewTreeEnabled(View view, boolean isEnable) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setViewTreeEnabled(((ViewGroup) view).getChildAt(i), isEnable);
            }
        }
        view.setEnabled(isEnable);
        if (isEnable) {
            rootLayout.setBackgroundColor(getResources().getColor(R.color.white));
        } else {
            rootLayout.setBackgroundColor(getResources().getColor(R.color.colorGrey2));
        }
    }


    public void bindMoreButton() {

        moreButton = findViewById(R.id.bt_proximityMoreSetting);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent moreIntent = new Intent(getApplicationContext(), MoreSettingActivity.class);
                startActivity(moreIntent);
            }
        });
    }

    /**
     * Empty hook, run near the end of onCreate.
     */
    public void afterSetup() {

    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (compoundButton.getId()) {
            case R.id.toggle_proximity:
                if (serviceEnabled) {
                    stopService(serviceIntent);
                    startService(serviceIntent);
                }
                settingsStore.putBoolean("toggle_proximity", isChecked);
                if (isChecked) {
                    setViewTreeEnabled(rootLayout, true);
                    // Proximity mode and smart cover mode exclude each other
                    if (settingsStore.getBoolean("toggle_smartCover")) {
                        settingsStore.putBoolean("toggle_smartCover", false);
                    }
                } else {
                    setViewTreeEnabled(rootLayout, false);
                }
                break;
            case R.id.chk_swipeOn:
                settingsStore.putBoolean("chk_swipeOn", isChecked);
                if (serviceEnabled) {
                    stopService(serviceIntent);
                    startService(serviceIntent);
                }
                break;
            case R.id.chk_swipeOff:
                settingsStore.putBoolean("chk_swipeOff", isChecked);
                if (serviceEnabled) {
                    stopService(serviceIntent);
                    startService(serviceIntent);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_proximity_setup);
        settingsStore = new Preferences(getApplicationContext());
        serviceIntent = new Intent(getApplicationContext(), SuperService.class);
        iapIntent = new Intent(this, IAPActivity.class);
        serviceEnabled = settingsStore.getBoolean("toggle_start");
        backButton = findViewById(R.id.bt_proximityBack);
        proximityToggle = findViewById(R.id.toggle_proximity);
        swipeCountOnText = findViewById(R.id.tv_swipeCountOn);
        swipeCountOffText = findViewById(R.id.tv_swipeCountOff);
        delayText = findViewById(R.id.tv_proximityTimeOffDelay);

        swipeOnCheck = findViewById(R.id.chk_swipeOn);
        swipeOffCheck = findViewById(R.id.chk_swipeOff);
        swipeCountOnSeek = findViewById(R.id.seekBar_swipeCountOn);
        swipeCountOffSeek = findViewById(R.id.seekBar_swipeCountOff);
        delaySeek = findViewById(R.id.seekBar_proximityTimeOffDelay);
        rootLayout = findViewById(R.id.rootLayout_proximity);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Checked listeners are attached before the saved states are applied, so a saved true
        // state runs onCheckedChanged. The slider listeners are attached further down.
        proximityToggle.setOnCheckedChangeListener(this);
        swipeOnCheck.setOnCheckedChangeListener(this);
        swipeOffCheck.setOnCheckedChangeListener(this);
        proximityToggle.setChecked(settingsStore.getBoolean("toggle_proximity"));
        swipeOnCheck.setChecked(settingsStore.getBoolean("chk_swipeOn"));
        swipeOffCheck.setChecked(settingsStore.getBoolean("chk_swipeOff"));
        // Applied explicitly because restoring the default false fires no callback, and without
        // this the tree's enabled state would never be set.
        if (proximityToggle.isChecked()) {
            setViewTreeEnabled(rootLayout, true);
        } else {
            setViewTreeEnabled(rootLayout, false);
        }

        swipeCountOn = settingsStore.getInt("seekBar_swipeCountOn");
        swipeCountOff = settingsStore.getInt("seekBar_swipeCountOff");
        delaySeconds = settingsStore.getInt("seekBar_proximityTimeOffDelay");
        // All three sliders run from 0 to 5. Each swipe count is the progress plus 1, so counts
        // span 1 to 6, while the delay is the progress itself.
        swipeCountOnSeek.setMax(5);
        swipeCountOffSeek.setMax(5);
        delaySeek.setMax(5);
        // Attached before the progress is restored below, so setProgress calls onProgressChanged.
        // That updates the swipe labels only when purchased, and the labels are then set
        // explicitly anyway.
        swipeCountOnSeek.setOnSeekBarChangeListener(this);
        swipeCountOffSeek.setOnSeekBarChangeListener(this);
        delaySeek.setOnSeekBarChangeListener(this);
        // Swipe counts are stored 1-based, the seek bars are 0-based
        if (swipeCountOn == 0) {
            // A stored 0 means nothing was saved: the slider stays at 0, the label shows 1, and 1
            // is written so the stored value matches. Example: a stored 4 gives progress 3 and the
            // label 4.
            swipeCountOnText.setText(String.valueOf(1));
            settingsStore.putInt("seekBar_swipeCountOn", 1);
        } else {
            swipeCountOnSeek.setProgress(swipeCountOn - 1);
            swipeCountOnText.setText(String.valueOf(swipeCountOn));
        }
        if (swipeCountOff == 0) {
            swipeCountOffText.setText(String.valueOf(1));
            settingsStore.putInt("seekBar_swipeCountOff", 1);
        } else {
            swipeCountOffSeek.setProgress(swipeCountOff - 1);
            swipeCountOffText.setText(String.valueOf(swipeCountOff));
        }
        if (delaySeconds == 0) {
            // A delay of 0 is a real choice, so it is written back unchanged with the slider left
            // at 0.
            delayText.setText(String.valueOf(0));
            settingsStore.putInt("seekBar_proximityTimeOffDelay", 0);
        } else {
            delaySeek.setProgress(delaySeconds);
            delayText.setText(String.valueOf(delaySeconds));
        }
        afterSetup();
        bindMoreButton();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (settingsStore.getBoolean(AppConstants.purchasedKey)) {
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // Updates the labels live during a drag without storing anything.
        switch (seekBar.getId()) {
            case R.id.seekBar_swipeCountOn:
                // Without a purchase, the swipe labels keep their last value during the drag.
                if (settingsStore.getBoolean(AppConstants.purchasedKey)) {
                    swipeCountOnText.setText(String.valueOf(i + 1));
                }
                break;
            case R.id.seekBar_swipeCountOff:
                if (settingsStore.getBoolean(AppConstants.purchasedKey)) {
                    swipeCountOffText.setText(String.valueOf(i + 1));
                }
                break;
            case R.id.seekBar_proximityTimeOffDelay:
                // The delay label shows the raw progress, 0 to 5.
                delayText.setText(String.valueOf(i));
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {
            case R.id.seekBar_swipeCountOn:
                // Paid option: without the purchase, reset and open the purchase screen
                if (settingsStore.getBoolean(AppConstants.purchasedKey)) {
                    // Example: released at progress 2, the stored count and the label both become
                    // 3.
                    settingsStore.putInt("seekBar_swipeCountOn", seekBar.getProgress() + 1);
                    swipeCountOnText.setText(String.valueOf(seekBar.getProgress() + 1));
                    if (serviceEnabled) {
                        stopService(serviceIntent);
                        startService(serviceIntent);
                    }
                } else {
                    // Resets the slider to progress 0. The stored count and the label keep their
                    // previous values, because onProgressChanged skips the label while
                    // unpurchased.
                    seekBar.setProgress(0);
                    startActivity(iapIntent);
                }
                break;
            case R.id.seekBar_swipeCountOff:
                if (settingsStore.getBoolean(AppConstants.purchasedKey)) {
                    settingsStore.putInt("seekBar_swipeCountOff", seekBar.getProgress() + 1);
                    swipeCountOffText.setText(String.valueOf(seekBar.getProgress() + 1));
                    if (serviceEnabled) {
                        stopService(serviceIntent);
                        startService(serviceIntent);
                    }
                } else {
                    seekBar.setProgress(0);
                    startActivity(iapIntent);
                }
                break;
            case R.id.seekBar_proximityTimeOffDelay:
                // The delay needs no purchase; it is stored as the raw progress.
                settingsStore.putInt("seekBar_proximityTimeOffDelay", seekBar.getProgress());
                delayText.setText(String.valueOf(seekBar.getProgress()));
                if (serviceEnabled) {
                    stopService(serviceIntent);
                    startService(serviceIntent);
                }
                break;
        }
    }
}
