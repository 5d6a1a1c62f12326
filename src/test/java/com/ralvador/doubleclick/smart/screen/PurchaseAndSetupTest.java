/*
 * Tests the paid-option gate and the accessibility setup path. Billing.setPaidForTest decides the
 * billing answer and the base class resets it to unpaid before each test, so a purchase only
 * succeeds after a test flips it. The offer screen is built from the intent the gated checkbox
 * started, and the setup tests follow the intents quick setup fires and the package the
 * accessibility service records.
 */
package com.ralvador.doubleclick.smart.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.CheckBox;

import com.ralvador.doubleclick.smart.screen.Dialog.DialogDetailSetup;
import com.ralvador.doubleclick.smart.screen.IAPSet.IAPActivity;
import com.ralvador.doubleclick.smart.screen.Services.SuperAccessibilityService;
import com.ralvador.doubleclick.smart.screen.foreground.ForegroundApp;
import com.ralvador.doubleclick.smart.screen.settings.AppConstants;

import org.junit.Test;
import org.robolectric.Robolectric;

import billing.Billing;

public class PurchaseAndSetupTest extends RobolectricBase {

    @Test
    public void aPaidOptionStaysLockedUntilBillingAnswersPaid() {
        PocketSensorActivity pocket = start(PocketSensorActivity.class);
        CheckBox table = pocket.findViewById(R.id.chk_pocketTable);
        // A click while unpaid leaves the box unticked and opens the purchase offer instead.
        table.performClick();
        assertFalse(table.isChecked());
        // The offer is built from the started intent, so it receives the extras the gate sent.
        IAPActivity offer = Robolectric.buildActivity(IAPActivity.class, nextActivity()).setup().get();
        click(offer, R.id.bt_upgradePro);
        // With billing unpaid the upgrade button keeps the offer open and writes no purchase flag.
        assertFalse(offer.isFinishing());
        assertFalse(prefs.getBoolean(AppConstants.purchasedKey));

        Billing.setPaidForTest(true);
        click(offer, R.id.bt_upgradePro);
        // A paid answer closes the offer, and the same checkbox now ticks and stores its
        // preference.
        assertTrue(offer.isFinishing());
        table.performClick();
        assertTrue(table.isChecked());
        assertTrue(prefs.getBoolean("chk_pocketTable"));
    }

    @Test
    public void cancelClosesTheOfferWithoutAPurchase() {
        // Even with billing set to paid, cancel closes the offer without recording a purchase.
        Billing.setPaidForTest(true);
        IAPActivity offer = start(IAPActivity.class);
        click(offer, R.id.bt_canclePro);
        assertTrue(offer.isFinishing());
        assertFalse(prefs.getBoolean(AppConstants.purchasedKey));
    }

    @Test
    public void accessibilityHelpFollowsTheSettingsAndClosesOnItsButton() {
        Intent access = new Intent(app, ActivityQuickSetup.class).putExtra("Access", true);
        ActivityQuickSetup quickSetup = Robolectric.buildActivity(ActivityQuickSetup.class, access).setup().get();
        // With "Access" true the accessibility button shows; clicking it starts the help dialog
        // first and the system accessibility settings second, and the two nextActivity calls read
        // them in that order.
        assertEquals(View.VISIBLE, quickSetup.findViewById(R.id.bt_accessibilityService).getVisibility());
        click(quickSetup, R.id.bt_accessibilityService);
        Intent help = nextActivity();
        assertEquals(DialogDetailSetup.class.getName(), help.getComponent().getClassName());
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, nextActivity().getAction());

        DialogDetailSetup detail = Robolectric.buildActivity(DialogDetailSetup.class, help).setup().get();
        click(detail, R.id.bt_detailOk);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void accessibilityServiceRecordsThePackageAndFallsBackForSystemUi() {
        SuperAccessibilityService service = Robolectric.buildService(SuperAccessibilityService.class).create().get();
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName("com.example.reader");
        service.onAccessibilityEvent(event);
        assertEquals("com.example.reader", SuperAccessibilityService.currentPackage);

        event.setPackageName("com.android.systemui");
        service.onAccessibilityEvent(event);
        // A system UI event does not store system UI as the package; the service uses whatever
        // ForegroundApp reports.
        assertEquals(ForegroundApp.getForegroundApp(), SuperAccessibilityService.currentPackage);
    }
}
