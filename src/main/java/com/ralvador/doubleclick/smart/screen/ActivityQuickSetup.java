/*
 * Checks four grants and shows a button for each one that is missing: device admin (taken from the
 * "DeviceAdmin" preference), the usage-stats app-op, the overlay permission and whether
 * SuperAccessibilityService reports that it is running. onCreate binds the views and click
 * handlers. onResume calls refreshStatus each time the user comes back from a system settings
 * page, so the buttons and allDone follow whatever was granted there. The admin and overlay
 * requests are both started for a result, but onActivityResult only acts on the overlay request
 * code.
 */
package com.ralvador.doubleclick.smart.screen;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralvador.doubleclick.smart.screen.Dialog.DialogDetailSetup;
import com.ralvador.doubleclick.smart.screen.Receiver.Device_Admin;
import com.ralvador.doubleclick.smart.screen.Services.SuperAccessibilityService;
import com.ralvador.doubleclick.smart.screen.settings.Preferences;

/**
 * Setup screen for device admin, usage access, overlay permission (API 23 and later) and
 * accessibility.
 * The status text closes the screen on tap only once allDone is true.
 */
public class ActivityQuickSetup extends Activity {
Button accessibilityButton;
Button overlayButton;
Button adminButton;
Button usageAccessButton;
TextView statusText;
/**
 * This must equal the code passed by requestOverlayPermission, because onActivityResult matches on
 * it.
 */
public static int overlayRequestCode = 1234;
Preferences prefs;
boolean allDone = false;
TextView setupDetail;
Bundle extras;

/**
 * The button only opens the settings page. Its visibility is decided by refreshStatus.
 */
public void bindUsageAccessButton() {
    usageAccessButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
            openUsageAccessSettings();
        }
    });
}

/**
 * Below Lollipop, mode stays 0, which is the value of AppOpsManager.MODE_ALLOWED, so older levels
 * report access as granted. If the package manager cannot find the app's own package, the method
 * returns false.
 */
public boolean hasUsageAccess() {
    boolean r = false;
    try {
        PackageManager packageManager = this.getPackageManager();
        ApplicationInfo applicationInfo = packageManager.getApplicationInfo(this.getPackageName(), 0);
        int mode = 0;
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            AppOpsManager appOpsManager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
            mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    applicationInfo.uid, applicationInfo.packageName);
        }
        r = (mode == AppOpsManager.MODE_ALLOWED);

    } catch (PackageManager.NameNotFoundException e) {
        return false;
    }
    return r;

}

/**
 * Does nothing once access is granted. The refreshed state shows up when onResume runs on return.
 */
public void openUsageAccessSettings() {
    if (!hasUsageAccess()) {
        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}

/**
 * Called only from onCreate, when the launching intent carries "Access" set to true. A tap starts
 * the accessibility settings page and then starts DialogDetailSetup right after it.
 */
public void showAccessibilityPrompt() {
    accessibilityButton.setVisibility(View.VISIBLE);
    accessibilityButton.setText(getResources().getString(R.string.tv_turnOnAccessibility));
    accessibilityButton.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            startActivity(intent);
            Intent detailIntent = new Intent(ActivityQuickSetup.this.getApplicationContext(), DialogDetailSetup.class);
            detailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(detailIntent);


        }
    });
}

/**
 * Sets button visibility and allDone from the current grants. A later block can only clear
 * allDone, so every grant that is missing keeps the screen open.
 */
public void refreshStatus() {

    if (prefs.getBoolean("DeviceAdmin")) {
        adminButton.setVisibility(View.GONE);
        setupDetail.setVisibility(View.GONE);
        allDone = true;
    } else {
        adminButton.setVisibility(View.VISIBLE);
        setupDetail.setVisibility(View.VISIBLE);
        allDone = false;
    }
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {

        if (!hasUsageAccess()) {
            usageAccessButton.setVisibility(View.VISIBLE);
        } else {
            usageAccessButton.setVisibility(View.GONE);
        }

        // This overwrites the allDone value from the admin block. On Lollipop and later, admin and
        // usage access are both required; for example, admin set with usage access missing gives
        // false.
        if (prefs.getBoolean("DeviceAdmin") && hasUsageAccess()) {
            allDone = true;
        } else {
            allDone = false;

        }
    } else {
        // Below Lollipop the usage step is skipped, so the admin result carries on unchanged.
        usageAccessButton.setVisibility(View.GONE);

    }

    // The overlay check runs from M on. Earlier levels hide the button.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
        overlayButton.setVisibility(View.VISIBLE);
        if (Settings.canDrawOverlays(this)) {
            overlayButton.setVisibility(View.GONE);
        } else {
            overlayButton.setVisibility(View.VISIBLE);
            allDone = false;
        }
    } else {
        overlayButton.setVisibility(View.GONE);
    }
    // With double-tap screen-off enabled, the accessibility service must be running as well.
    if (prefs.getBoolean("toggle_doubleTapScreenOff")) {
        if (!SuperAccessibilityService.serviceRunning) {
            allDone = false;
        }
    }
    // The status text mirrors the final allDone, which is also what the status text's click
    // handler checks before closing.
    if (allDone) {
        statusText.setText(getResources().getString(R.string.tv_done));
    } else {
        statusText.setText(getResources().getString(R.string.tv_quickSetup));
    }

}

@TargetApi(Build.VERSION_CODES.M)
public void requestOverlayPermission() {

    if (!Settings.canDrawOverlays(this)) {
        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, overlayRequestCode);
    }

}

@TargetApi(Build.VERSION_CODES.M)
protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    // The admin request (code 74) also returns here but does not match. After it, only the
    // onResume refresh updates the screen.
    if (requestCode == overlayRequestCode) {
        if (Settings.canDrawOverlays(this)) {
            // Closes as soon as the overlay permission is granted, whatever the state of the other
            // grants.
            finish();
        }
    }
}

protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_activate);
    prefs = new Preferences(this);
    setupDetail = findViewById(R.id.tv_setupDetail);
    adminButton = findViewById(R.id.bt_activateAdmin);
    overlayButton = findViewById(R.id.bt_drawOtherApp);
    accessibilityButton = findViewById(R.id.bt_accessibilityService);
    accessibilityButton.setVisibility(View.GONE);
    usageAccessButton = findViewById(R.id.bt_appUsageAccess);

    statusText = findViewById(R.id.tv_quickSetup);
    // getExtras returns null for an intent without extras. The resulting exception is caught and
    // logged, so a plain launch skips the accessibility prompt.
    try {
        extras = getIntent().getExtras();
        if (extras.getBoolean("Access")) {
            showAccessibilityPrompt();
        }
    } catch (Exception e) {
        Log.i("ActivityQuickSetup", "onCreate: " + e.getMessage());
    }
    statusText.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {

            if (allDone) {
                finish();
            }
        }
    });
    // allDone still holds its default false here, so this shows the quick-setup text. The
    // refreshStatus call in onResume then sets the real text.
    if (allDone) {
        statusText.setText(getResources().getString(R.string.tv_done));
    } else {
        statusText.setText(getResources().getString(R.string.tv_quickSetup));
    }

    adminButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
            // Asks the system to make Device_Admin an active admin. The result code 74 is not
            // read, so the admin state shown later comes from the "DeviceAdmin" preference.
            ComponentName me = new ComponentName(
                    getApplicationContext(),
                    Device_Admin.class);
            Intent activateDeviceAdmin =
                    new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            activateDeviceAdmin.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, me);
            activateDeviceAdmin.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                    getResources().getString(R.string.adminsShow));
            startActivityForResult(activateDeviceAdmin, 74);
        }
    });
    overlayButton.setOnClickListener(new View.OnClickListener() {

        public void onClick(View view) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                requestOverlayPermission();
            }
        }
    });
    bindUsageAccessButton();

}

@Override
protected void onResume() {
    super.onResume();
    refreshStatus();
    // When opened with "Access" true, the screen closes itself on return once the accessibility
    // service is running. Without extras it stays open.
    if (SuperAccessibilityService.serviceRunning) {
        if (extras != null && extras.getBoolean("Access")) {
            finish();
        }
    }
}
}
