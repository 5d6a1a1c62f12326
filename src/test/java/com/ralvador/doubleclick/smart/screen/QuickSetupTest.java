/*
 * Checks that quick setup shows "done" only when every grant it needs is in place: device admin,
 * usage access and drawing over other apps, plus the accessibility service when double-tap screen
 * off is on. Each grant is faked separately: admin through the "DeviceAdmin" preference, usage
 * access through the app-ops mode, overlays through ShadowSettings, and accessibility through the
 * static serviceRunning flag. Every assertion builds a fresh screen after the grants change.
 */
package com.ralvador.doubleclick.smart.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import com.ralvador.doubleclick.smart.screen.Services.SuperAccessibilityService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSettings;

public class QuickSetupTest extends RobolectricBase {

    /**
     * The status line shows tv_quickSetup while something is missing and tv_done once everything
     * is granted.
     */
    private String status(ActivityQuickSetup quickSetup) {
        return ((TextView) quickSetup.findViewById(R.id.tv_quickSetup)).getText().toString();
    }

    /**
     * The mode is set for this app's own uid and package, so it applies to this app.
     */
    private void usageAccess(int mode) {
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
    }

    /**
     * The app always opens quick setup with the "Access" extra.
     */
    private ActivityQuickSetup startQuickSetup() {
        // False here; with true the screen also shows the accessibility button, as
        // PurchaseAndSetupTest checks.
        Intent intent = new Intent(app, ActivityQuickSetup.class).putExtra("Access", false);
        return Robolectric.buildActivity(ActivityQuickSetup.class, intent).setup().get();
    }

    @Test
    public void statusAndButtonsFollowTheGrants() {
        // MODE_DEFAULT counts as not granted, so all three grant buttons stay visible.
        usageAccess(AppOpsManager.MODE_DEFAULT);
        ActivityQuickSetup quickSetup = startQuickSetup();
        assertEquals(app.getString(R.string.tv_quickSetup), status(quickSetup));
        assertEquals(View.VISIBLE, quickSetup.findViewById(R.id.bt_activateAdmin).getVisibility());
        assertEquals(View.VISIBLE, quickSetup.findViewById(R.id.bt_appUsageAccess).getVisibility());
        assertEquals(View.VISIBLE, quickSetup.findViewById(R.id.bt_drawOtherApp).getVisibility());
        // A tap on the status while setup is incomplete does not finish the screen; with every
        // grant in place the same tap finishes it.
        click(quickSetup, R.id.tv_quickSetup);
        assertFalse(quickSetup.isFinishing());

        prefs.putBoolean("DeviceAdmin", true);
        usageAccess(AppOpsManager.MODE_ALLOWED);
        ShadowSettings.setCanDrawOverlays(true);
        quickSetup = startQuickSetup();
        assertEquals(app.getString(R.string.tv_done), status(quickSetup));
        assertEquals(View.GONE, quickSetup.findViewById(R.id.bt_activateAdmin).getVisibility());
        assertEquals(View.GONE, quickSetup.findViewById(R.id.bt_appUsageAccess).getVisibility());
        assertEquals(View.GONE, quickSetup.findViewById(R.id.bt_drawOtherApp).getVisibility());
        click(quickSetup, R.id.tv_quickSetup);
        assertTrue(quickSetup.isFinishing());
    }

    @Test
    public void adminAloneIsNotEnoughWithoutUsageAccess() {
        // MODE_IGNORED also counts as not granted: the admin button hides, but the status stays
        // incomplete.
        usageAccess(AppOpsManager.MODE_IGNORED);
        prefs.putBoolean("DeviceAdmin", true);
        ActivityQuickSetup quickSetup = startQuickSetup();
        assertEquals(app.getString(R.string.tv_quickSetup), status(quickSetup));
        assertEquals(View.GONE, quickSetup.findViewById(R.id.bt_activateAdmin).getVisibility());
    }

    @Test
    public void doubleTapScreenOffAlsoNeedsTheAccessibilityService() {
        prefs.putBoolean("DeviceAdmin", true);
        prefs.putBoolean("toggle_doubleTapScreenOff", true);
        usageAccess(AppOpsManager.MODE_ALLOWED);
        ShadowSettings.setCanDrawOverlays(true);
        // With double-tap screen off on, the three grants are not enough until the accessibility
        // flag reads running.
        assertEquals(app.getString(R.string.tv_quickSetup), status(startQuickSetup()));
        SuperAccessibilityService.serviceRunning = true;
        assertEquals(app.getString(R.string.tv_done), status(startQuickSetup()));
    }

    @Test
    public void laterGrantsDoNotHideAMissingAdmin() {
        usageAccess(AppOpsManager.MODE_ALLOWED);
        ShadowSettings.setCanDrawOverlays(true);
        // Without admin the status stays incomplete however many other grants are present.
        assertEquals(app.getString(R.string.tv_quickSetup), status(startQuickSetup()));
        prefs.putBoolean("toggle_doubleTapScreenOff", true);
        SuperAccessibilityService.serviceRunning = true;
        assertEquals(app.getString(R.string.tv_quickSetup), status(startQuickSetup()));
    }

    @Test
    public void withoutExtrasTheScreenStaysOpenWhileAccessibilityRuns() {
        SuperAccessibilityService.serviceRunning = true;
        // Without any extras the screen does not close itself, even while the accessibility
        // service runs.
        assertFalse(start(ActivityQuickSetup.class).isFinishing());
    }
}
