/*
 * Settings screen for where the feature is active (everywhere, home screen only, or outside full
 * screen) and for the wakelock, notification, vibration and auto-start options. The work is split
 * between two listeners. onCheckedChanged writes each control's boolean to Preferences under the
 * view's key, and this also happens during the restore in onCreate. onClick restarts SuperService
 * only for the three scope radios and the vibrate box, so only real taps on those restart it.
 * serviceEnabled is read at the end of onCreate, so it is still false during the restore and no
 * service call is made then.
 */
package com.ralvador.doubleclick.smart.screen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;

import com.ralvador.doubleclick.smart.screen.Services.SuperService;
import com.ralvador.doubleclick.smart.screen.notice.ServiceNotice;
import com.ralvador.doubleclick.smart.screen.settings.AppConstants;
import com.ralvador.doubleclick.smart.screen.settings.Preferences;
import com.ralvador.doubleclick.smart.screen.settings.VibrationHelper;

public class MoreSettingActivity extends AppCompatActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    ImageButton backButton;
    RadioButton allRadio;
    RadioButton homeScreenRadio;
    RadioButton nonFullScreenRadio;
    CheckBox turboWakelockCheck;
    CheckBox showNoticeCheck;
    CheckBox vibrateCheck;
    CheckBox autoStartCheck;
    Preferences settingsStore;
    Intent serviceIntent;
    boolean serviceEnabled;
    /**
     * Used only by the notice checkbox, to show or hide the notification from this screen.
     */
    ServiceNotice noticeHelper;

    /**
     * Empty hook, run as the last step of onCreate.
     */
    public void afterSetup() {

    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (compoundButton.getId()) {
            case R.id.rad_settingEnableAll:
                settingsStore.putBoolean("rad_settingEnableAll", isChecked);
                break;
            case R.id.rad_settingEnableHomeScreen:
                settingsStore.putBoolean("rad_settingEnableHomeScreen", isChecked);
                break;
            case R.id.rad_settingEnableNon_fullScreen:
                settingsStore.putBoolean("rad_settingEnableNon_fullScreen", isChecked);
                break;
            case R.id.chk_settingTurboWakelock:
                settingsStore.putBoolean("chk_settingTurboWakelock", isChecked);
                break;
            case R.id.chk_settingShowNotice:
                settingsStore.putBoolean("chk_settingShowNotice", isChecked);
                // Only starts the service, with no stop before it, unlike the restart used for the
                // other options.
                if (serviceEnabled) startService(serviceIntent);
                // The notification is shown or hidden at once, and the static
                // AppConstants.noticeEnabled flag is set to the same value as the stored choice.
                if (isChecked) {
                    noticeHelper.showNotice();
                    AppConstants.noticeEnabled = true;
                } else {
                    noticeHelper.hideNotice();
                    AppConstants.noticeEnabled = false;
                }
                break;
            case R.id.chk_settingVibrate:
                settingsStore.putBoolean("chk_settingVibrate", isChecked);
                break;
            case R.id.chk_settingAutoStart:
                settingsStore.putBoolean("chk_settingAutoStart", isChecked);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Every view given this listener in onCreate is a CompoundButton, so the cast holds. A
        // click has already toggled the state, so this is the new value.
        boolean isChecked = ((CompoundButton) view).isChecked();
        // Turbo wakelock, notice and auto-start clicks match no case here. Their values are stored
        // by onCheckedChanged alone and cause no stop-and-start from this method.
        switch (view.getId()) {
            case R.id.rad_settingEnableAll:
                if (serviceEnabled) {
                    stopService(serviceIntent);
                    startService(serviceIntent);
                }
                break;
            case R.id.rad_settingEnableHomeScreen:
                if (serviceEnabled) {
                    stopService(serviceIntent);
                    startService(serviceIntent);
                }
                break;
            case R.id.rad_settingEnableNon_fullScreen:
                if (serviceEnabled) {
                    stopService(serviceIntent);
                    startService(serviceIntent);
                }
                break;
            case R.id.chk_settingVibrate:
                if (serviceEnabled) {
                    stopService(serviceIntent);
                    startService(serviceIntent);
                }
                // Short sample vibration when the option is turned on
                if (isChecked)
                new VibrationHelper(getApplicationContext()).vibrate(30L);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_more_setting_setup);
        settingsStore = new Preferences(getApplicationContext());
        serviceIntent = new Intent(this, SuperService.class);
        noticeHelper = new ServiceNotice(getApplicationContext());

        backButton = findViewById(R.id.bt_settingBack);
        allRadio = findViewById(R.id.rad_settingEnableAll);
        homeScreenRadio = findViewById(R.id.rad_settingEnableHomeScreen);
        nonFullScreenRadio = findViewById(R.id.rad_settingEnableNon_fullScreen);
        turboWakelockCheck = findViewById(R.id.chk_settingTurboWakelock);
        showNoticeCheck = findViewById(R.id.chk_settingShowNotice);
        vibrateCheck = findViewById(R.id.chk_settingVibrate);
        autoStartCheck = findViewById(R.id.chk_settingAutoStart);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Checked listeners go on before the saved states are applied, so each restored true state
        // passes through onCheckedChanged and is written back. A restored notice setting also
        // shows the notification.
        allRadio.setOnCheckedChangeListener(this);
        homeScreenRadio.setOnCheckedChangeListener(this);
        nonFullScreenRadio.setOnCheckedChangeListener(this);
        turboWakelockCheck.setOnCheckedChangeListener(this);
        showNoticeCheck.setOnCheckedChangeListener(this);
        vibrateCheck.setOnCheckedChangeListener(this);
        autoStartCheck.setOnCheckedChangeListener(this);
        allRadio.setOnClickListener(this);
        homeScreenRadio.setOnClickListener(this);
        nonFullScreenRadio.setOnClickListener(this);
        turboWakelockCheck.setOnClickListener(this);
        showNoticeCheck.setOnClickListener(this);
        vibrateCheck.setOnClickListener(this);
        autoStartCheck.setOnClickListener(this);

        allRadio.setChecked(settingsStore.getBoolean("rad_settingEnableAll"));
        homeScreenRadio.setChecked(settingsStore.getBoolean("rad_settingEnableHomeScreen"));
        nonFullScreenRadio.setChecked(settingsStore.getBoolean("rad_settingEnableNon_fullScreen"));
        // With neither narrower scope saved, the screen falls back to the everywhere option, and
        // onCheckedChanged then stores true for it.
        if (!homeScreenRadio.isChecked() && !nonFullScreenRadio.isChecked()) {
            allRadio.setChecked(true);
        }

        turboWakelockCheck.setChecked(settingsStore.getBoolean("chk_settingTurboWakelock"));
        showNoticeCheck.setChecked(settingsStore.getBoolean("chk_settingShowNotice"));
        vibrateCheck.setChecked(settingsStore.getBoolean("chk_settingVibrate"));
        autoStartCheck.setChecked(settingsStore.getBoolean("chk_settingAutoStart"));

        // Read only once, so a later change to toggle_start is not seen until this screen is
        // created again.
        serviceEnabled = settingsStore.getBoolean("toggle_start");
        afterSetup();
    }
}
