/*
 * Builds the start screen and turns each widget into a stored preference. The main toggle writes
 * toggle_start and starts or stops SuperService, the three spinners and the seek bar write their
 * positions, and each row or button opens its screen or an AppInfoHelper action. Every widget's
 * stored value is loaded in onCreate before its listener is attached, so restoring state never
 * saves a value or changes the service. onResume either rebuilds the activity after a language
 * pick or refreshes the rows' ON/OFF labels from toggles that other screens store.
 */
package com.ralvador.doubleclick.smart.screen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralvador.doubleclick.smart.screen.IAPSet.IAPActivity;
import com.ralvador.doubleclick.smart.screen.Services.SuperService;
import com.ralvador.doubleclick.smart.screen.info.AppInfoHelper;
import com.ralvador.doubleclick.smart.screen.settings.AdController;
import com.ralvador.doubleclick.smart.screen.settings.LanguageManager;
import com.ralvador.doubleclick.smart.screen.settings.Preferences;

/**
 * The start screen: the main switch of SuperService, a row to every settings screen, the
 * screen-off animation and sounds, the language, and the app's info actions.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Static so that the settings screens can update the rows' labels.
     */
    public static TextView doubleTapOffDetailText, timerDetailText;
    TextView languageDetailText;
    ToggleButton startToggle;
    Spinner animSpinner, soundOnSpinner, soundOffSpinner;
    SeekBar animSpeedSeekBar;
    Preferences prefs;
    /**
     * One explicit intent serves both startService and stopService, so both calls address the same
     * SuperService.
     */
    Intent serviceIntent;
    LanguageManager languageManager;
    AppInfoHelper appInfoHelper;
    AdController adController;

    /**
     * Loads a string array into a spinner, selects the position stored under key, and only then
     * attaches this activity as listener. If a selection event still arrives for that initial
     * position, it writes back the value just read. onItemSelected tells the spinners apart by
     * view id.
     */
    private Spinner setupSpinner(int spinnerId, int arrayId, String key) {
        Spinner spinner = findViewById(spinnerId);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, arrayId, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setSelection(prefs.getInt(key));
        spinner.setOnItemSelectedListener(this);
        return spinner;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences must exist before the locale step below reads the stored language code.
        prefs = new Preferences(getApplicationContext());
        languageManager = new LanguageManager(this);
        // The stored language applies before the layout, so that the layout's texts use it.
        languageManager.applyLocale(prefs.getString("langCodeSelect"));
        setContentView(R.layout.activity_main);
        serviceIntent = new Intent(this, SuperService.class);
        appInfoHelper = new AppInfoHelper(this);
        adController = new AdController(this);
        adController.load();

        doubleTapOffDetailText = findViewById(R.id.tv_doubleTapOffDetail);
        timerDetailText = findViewById(R.id.tv_timerDetail);
        languageDetailText = findViewById(R.id.tv_languageDetail);
        startToggle = findViewById(R.id.toggle_start);
        // The checked state is restored before the listener is attached. With the listener already
        // set, setChecked would run onCheckedChanged and start or stop the service on every
        // launch.
        startToggle.setChecked(prefs.getBoolean("toggle_start"));
        startToggle.setOnCheckedChangeListener(this);

        // Every id here must exist in activity_main, or findViewById returns null and
        // setOnClickListener throws. Each id also needs a case in onClick, or clicking it does
        // nothing.
        int[] clickable = {R.id.row_doubleTapScreenOff, R.id.row_doubleTapStatusBar, R.id.row_shake, R.id.row_proximity,
                R.id.row_smartCover, R.id.row_pocket, R.id.row_timer, R.id.row_moreSetting, R.id.row_quickSetup,
                R.id.row_language, R.id.bt_rate, R.id.bt_about, R.id.bt_share, R.id.bt_feedback, R.id.bt_developer,
                R.id.bt_upgrade};
        for (int id : clickable) {
            findViewById(id).setOnClickListener(this);
        }

        animSpinner = setupSpinner(R.id.spinner_anim, R.array.array_animation, "animPosition");
        // soundOn and soundOff share array_sound, so their stored positions index the same list.
        soundOnSpinner = setupSpinner(R.id.spinner_soundOn, R.array.array_sound, "soundOnPosition");
        soundOffSpinner = setupSpinner(R.id.spinner_soundOff, R.array.array_sound, "soundOffPosition");
        // Milliseconds added to AnimActivity's 900 ms.
        animSpeedSeekBar = findViewById(R.id.seekBar_animOffSpeed);
        // setMax comes before setProgress because SeekBar clamps progress to the current max. A
        // stored 1500 set against the default max of 100 would show as 100.
        animSpeedSeekBar.setMax(2000);
        animSpeedSeekBar.setProgress(prefs.getInt("seekBar_animOffSpeed"));
        animSpeedSeekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A language picked in ActivityLanguage applies on return.
        if (prefs.getBoolean("iSelectLang")) {
            // MainActivityTest shows that this step leaves langCodeSelect holding the picked
            // language's code (list index 2 gives vi), which the line after the flag reset
            // applies.
            languageManager.setLanguage(prefs.getInt("languagePosition"));
            // The flag is cleared before recreate(); otherwise the rebuilt activity's onResume
            // would see it again and recreate without end.
            prefs.putBoolean("iSelectLang", false);
            languageManager.applyLocale(prefs.getString("langCodeSelect"));
            recreate();
            // Returning skips the label refresh, because recreate() rebuilds the views and the new
            // instance's onResume runs it.
            return;
        }
        // The labels are refreshed on every return because the settings screens change these
        // toggles while this activity is paused.
        doubleTapOffDetailText.setText(getResources().getString(
                prefs.getBoolean("toggle_doubleTapScreenOff") ? R.string.tv_on : R.string.tv_off));
        timerDetailText.setText(getResources().getString(prefs.getBoolean("toggle_timer") ? R.string.tv_on : R.string.tv_off));
        languageDetailText.setText(prefs.getString("languageDetail"));
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (compoundButton.getId()) {
            case R.id.toggle_start:
                // The choice is stored before the service call. BootReceiver and ReceiverNotice
                // read the same toggle_start key to decide whether the service should run.
                prefs.putBoolean("toggle_start", isChecked);
                if (isChecked) {
                    startService(serviceIntent);
                } else {
                    stopService(serviceIntent);
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.row_doubleTapScreenOff:
                startActivity(new Intent(this, DoubleTapScreenOffActivity.class));
                break;
            case R.id.row_doubleTapStatusBar:
                startActivity(new Intent(this, DoubleTapStatusBarActivity.class));
                break;
            case R.id.row_shake:
                startActivity(new Intent(this, ShakeSensorActivity.class));
                break;
            case R.id.row_proximity:
                startActivity(new Intent(this, ProximitySensorActivity.class));
                break;
            case R.id.row_smartCover:
                startActivity(new Intent(this, SmartCoverActivity.class));
                break;
            case R.id.row_pocket:
                startActivity(new Intent(this, PocketSensorActivity.class));
                break;
            case R.id.row_timer:
                startActivity(new Intent(this, TimePickerOnOff.class));
                break;
            case R.id.row_moreSetting:
                startActivity(new Intent(this, MoreSettingActivity.class));
                break;
            case R.id.row_quickSetup:
                // MainActivityTest requires the Access extra to be present and false here.
                Intent quickSetupIntent = new Intent(this, ActivityQuickSetup.class);
                quickSetupIntent.putExtra("Access", false);
                startActivity(quickSetupIntent);
                break;
            case R.id.row_language:
                startActivity(new Intent(this, ActivityLanguage.class));
                break;
            case R.id.bt_rate:
                appInfoHelper.showRatingDialog();
                break;
            case R.id.bt_about:
                // About and feedback build the feedback info before use; rate, share and developer
                // page never call it.
                appInfoHelper.buildFeedbackInfo();
                appInfoHelper.showAboutDialog();
                break;
            case R.id.bt_share:
                appInfoHelper.shareApp();
                break;
            case R.id.bt_feedback:
                appInfoHelper.buildFeedbackInfo();
                appInfoHelper.sendFeedback();
                break;
            case R.id.bt_developer:
                appInfoHelper.openDeveloperPage();
                break;
            case R.id.bt_upgrade:
                startActivity(new Intent(this, IAPActivity.class));
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.spinner_anim:
                // Stores the list index, not the item text. MainActivityTest shows that position 0
                // of array_animation locks at once, while position 3 plays AnimActivity first.
                prefs.putInt("animPosition", position);
                break;
            case R.id.spinner_soundOn:
                prefs.putInt("soundOnPosition", position);
                break;
            case R.id.spinner_soundOff:
                prefs.putInt("soundOffPosition", position);
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Left empty so that progress set from code, or changed during a drag, is not saved. The value
     * is stored once, when the drag ends.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The range is 0 to 2000 from setMax. For example, 300 makes AnimActivity lock after 900 +
        // 300 = 1200 ms, as AnimAndNoticeTest checks.
        prefs.putInt("seekBar_animOffSpeed", seekBar.getProgress());
    }
}
