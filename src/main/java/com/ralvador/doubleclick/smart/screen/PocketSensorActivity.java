/*
 * Settings screen for the pocket sensor feature, with a master toggle, on and off checkboxes, and
 * a table checkbox that needs a purchase. Each change is stored in Preferences under the view's
 * key. When toggle_start was on at creation, SuperService is also stopped and started. The master
 * toggle enables or greys out everything under rootLayout through setViewTreeEnabled, and a
 * more-settings button opens MoreSettingActivity.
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
import android.widget.ToggleButton;

import com.ralvador.doubleclick.smart.screen.IAPSet.IAPActivity;
import com.ralvador.doubleclick.smart.screen.Services.SuperService;
import com.ralvador.doubleclick.smart.screen.settings.AppConstants;
import com.ralvador.doubleclick.smart.screen.settings.Preferences;

public class PocketSensorActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * Copied once from toggle_start in onCreate.
     */
    boolean serviceEnabled;
    Intent serviceIntent;
    Intent iapIntent;

    ImageButton backButton;
    ImageButton moreButton;
    ToggleButton pocketToggle;
    CheckBox onCheck;
    CheckBox offCheck;
    CheckBox tableCheck;
    LinearLayout rootLayout;
    Preferences settingsStore;

    /**
     * Walks the view tree depth-first, children before their parent, and sets each view's enabled
     * state. The rootLayout background is set again for every visited view, ending white when
     * enabling and grey when disabling.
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

    /**
     * The button is looked up here rather than with the other views; this is called after
     * afterSetup at the end of onCreate.
     */
    public void bindMoreButton() {
        moreButton = findViewById(R.id.bt_pocketMoreSetting);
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
            case R.id.toggle_pocket:
                settingsStore.putBoolean("toggle_pocket", isChecked);
                if (isChecked) {
                    setViewTreeEnabled(rootLayout, true);
                } else {
                    setViewTreeEnabled(rootLayout, false);
                }
                if (serviceEnabled) {
                    stopService(serviceIntent);
                    startService(serviceIntent);
                }
                break;
            case R.id.chk_pocketOn:
                settingsStore.putBoolean("chk_pocketOn", isChecked);
                if (serviceEnabled) {
                    stopService(serviceIntent);
                    startService(serviceIntent);
                }
                break;
            case R.id.chk_pocketOff:
                settingsStore.putBoolean("chk_pocketOff", isChecked);
                if (serviceEnabled) {
                    stopService(serviceIntent);
                    startService(serviceIntent);
                }
                break;
            case R.id.chk_pocketTable:
                // Paid option: without the purchase, open the purchase screen
                if (settingsStore.getBoolean(AppConstants.purchasedKey)) {
                    settingsStore.putBoolean("chk_pocketTable", isChecked);
                    // The table option restarts the service only while the pocket toggle is also
                    // on.
                    if (serviceEnabled && pocketToggle.isChecked()) {
                        stopService(serviceIntent);
                        startService(serviceIntent);
                    }
                } else {
                    // Unchecking runs this handler again with false; the app is still unpurchased,
                    // so nothing is stored and the saved value stays as it was.
                    tableCheck.setChecked(false);
                    startActivity(iapIntent);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_pocket_sensor_setup);
        settingsStore = new Preferences(getApplicationContext());
        serviceIntent = new Intent(getApplicationContext(), SuperService.class);
        iapIntent = new Intent(this, IAPActivity.class);
        serviceEnabled = settingsStore.getBoolean("toggle_start");
        backButton = findViewById(R.id.bt_pocketBack);
        pocketToggle = findViewById(R.id.toggle_pocket);
        onCheck = findViewById(R.id.chk_pocketOn);
        offCheck = findViewById(R.id.chk_pocketOff);
        tableCheck = findViewById(R.id.chk_pocketTable);
        rootLayout = findViewById(R.id.rootLayout_pocket);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Listeners are attached before the saved states are applied, so a saved true value runs
        // onCheckedChanged and may restart the service. A saved true table option without a
        // purchase is reverted and opens the purchase screen.
        pocketToggle.setOnCheckedChangeListener(this);
        onCheck.setOnCheckedChangeListener(this);
        offCheck.setOnCheckedChangeListener(this);
        tableCheck.setOnCheckedChangeListener(this);
        pocketToggle.setChecked(settingsStore.getBoolean("toggle_pocket"));
        onCheck.setChecked(settingsStore.getBoolean("chk_pocketOn"));
        offCheck.setChecked(settingsStore.getBoolean("chk_pocketOff"));
        tableCheck.setChecked(settingsStore.getBoolean("chk_pocketTable"));
        // Applied explicitly because setChecked with the default false fires no callback, and
        // without this the tree's enabled state would never be set.
        if (pocketToggle.isChecked()) {
            setViewTreeEnabled(rootLayout, true);
        } else {
            setViewTreeEnabled(rootLayout, false);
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
}
