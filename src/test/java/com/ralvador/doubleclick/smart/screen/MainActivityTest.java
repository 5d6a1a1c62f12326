/*
 * Robolectric tests of MainActivity: the main switch and the service, each row's target screen,
 * the animation choice between AnimActivity and an immediate lock, the language round trip through
 * ActivityLanguage, and the about dialog.
 */
package com.ralvador.doubleclick.smart.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

public class MainActivityTest extends RobolectricBase {

    @Test
    public void mainSwitchStartsAndStopsTheService() {
        MainActivity main = startMain();
        // Clicking flips the toggle, which runs onCheckedChanged because the listener is attached.
        click(main, R.id.toggle_start);
        assertTrue(prefs.getBoolean("toggle_start"));
        assertTrue(isServiceStarted());
        click(main, R.id.toggle_start);
        assertFalse(prefs.getBoolean("toggle_start"));
        assertTrue(isServiceStopped());
    }

    @Test
    public void rowsOpenTheirScreens() {
        MainActivity main = startMain();
        int[] rows = {R.id.row_doubleTapScreenOff, R.id.row_doubleTapStatusBar, R.id.row_shake, R.id.row_proximity,
                R.id.row_smartCover, R.id.row_pocket, R.id.row_timer, R.id.row_moreSetting, R.id.row_language, R.id.bt_upgrade};
        Class<?>[] screens = {DoubleTapScreenOffActivity.class, DoubleTapStatusBarActivity.class, ShakeSensorActivity.class,
                ProximitySensorActivity.class, SmartCoverActivity.class, PocketSensorActivity.class, TimePickerOnOff.class,
                MoreSettingActivity.class, ActivityLanguage.class, com.ralvador.doubleclick.smart.screen.IAPSet.IAPActivity.class};
        // rows and screens are parallel arrays, so entry i of one must match entry i of the other.
        for (int i = 0; i < rows.length; i++) {
            click(main, rows[i]);
            assertEquals(screens[i].getName(), nextActivityClass());
        }
        click(main, R.id.row_quickSetup);
        Intent quickSetup = nextActivity();
        assertEquals(ActivityQuickSetup.class.getName(), quickSetup.getComponent().getClassName());
        assertTrue(quickSetup.hasExtra("Access"));
        assertFalse(quickSetup.getBooleanExtra("Access", true));
    }

    @Test
    public void chosenAnimationPlaysBeforeTheLockAndNoneLocksAtOnce() {
        MainActivity main = startMain();
        ((Spinner) main.findViewById(R.id.spinner_anim)).setSelection(3);
        // Spinner delivers onItemSelected through a posted message, so the main looper must run
        // before the stored position is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, prefs.getInt("animPosition"));
        // Position 3 starts AnimActivity and defers the lock; position 0 locks at once.
        lockWith(prefs.getInt("animPosition"));
        assertEquals(AnimActivity.class.getName(), nextActivityClass());
        assertFalse(locked());

        lockWith(0);
        assertTrue(locked());
    }

    @Test
    public void languagePickedInActivityLanguageIsAppliedOnReturn() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        click(main.get(), R.id.row_language);
        ActivityLanguage picker = Robolectric.buildActivity(ActivityLanguage.class, nextActivity()).setup().get();
        ListView list = picker.findViewById(R.id.lv_language);
        // Index 2 of the language list is expected to be Vietnamese. Picking it stores the label
        // and finishes the picker.
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertTrue(picker.isFinishing());
        assertEquals("Tiếng Việt", prefs.getString("languageDetail"));

        // Pausing and resuming runs onResume, which applies the pick: the code vi is stored, the
        // flag is cleared and the default locale is switched.
        main.pause().resume();
        assertEquals("vi", prefs.getString("langCodeSelect"));
        assertFalse(prefs.getBoolean("iSelectLang"));
        assertEquals("vi", Locale.getDefault().getLanguage());
    }

    @Test
    public void aboutDialogShowsTheVersion() {
        MainActivity main = startMain();
        click(main, R.id.bt_about);
        Dialog about = ShadowDialog.getLatestDialog();
        String message = ((TextView) about.findViewById(R.id.tv_dialog_message)).getText().toString();
        // The about click builds the feedback info before showing the dialog. The message is
        // passed to assertTrue so that a failure shows it.
        assertTrue(message, message.contains("Version 1.0 "));
    }
}
