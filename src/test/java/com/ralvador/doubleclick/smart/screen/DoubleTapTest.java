/*
 * Robolectric tests of the two double-tap features. They cover the screen-off screen's gates
 * (purchase, overlay permission, accessibility service) and its speed bar, the overlay that locks
 * only over the launcher, and the status-bar strip's position, width and tap timing.
 */
package com.ralvador.doubleclick.smart.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralvador.doubleclick.smart.screen.IAPSet.IAPActivity;
import com.ralvador.doubleclick.smart.screen.Services.SuperAccessibilityService;
import com.ralvador.doubleclick.smart.screen.settings.AppConstants;

import org.junit.Test;
import org.robolectric.shadows.ShadowSettings;

public class DoubleTapTest extends RobolectricBase {

    /**
     * Builds a single-pointer event at x = 10 with the down time and event time both set to time.
     */
    private static MotionEvent touch(int action, long time, float y) {
        return MotionEvent.obtain(time, time, action, 10f, y, 0);
    }

    @Test
    public void screenOffToggleNeedsThePurchase() {
        // The accessibility service is marked running, so only the purchase and overlay gates
        // remain.
        SuperAccessibilityService.serviceRunning = true;
        MainActivity main = startMain();
        DoubleTapScreenOffActivity screen = start(DoubleTapScreenOffActivity.class);
        ToggleButton toggle = screen.findViewById(R.id.toggle_doubleTapScreenOff);
        assertFalse(toggle.isChecked());
        // Without the purchase, merely opening the screen sends the user to IAPActivity and leaves
        // the toggle off.
        assertEquals(IAPActivity.class.getName(), nextActivityClass());

        prefs.putBoolean(AppConstants.premiumKey, true);
        toggle.performClick();
        // With the purchase but without overlay permission, the click is undone, nothing is
        // stored, and quick setup opens.
        assertFalse(toggle.isChecked());
        assertFalse(prefs.getBoolean("toggle_doubleTapScreenOff"));
        assertEquals(ActivityQuickSetup.class.getName(), nextActivityClass());

        ShadowSettings.setCanDrawOverlays(true);
        toggle.performClick();
        assertTrue(prefs.getBoolean("toggle_doubleTapScreenOff"));
        // Once the toggle is stored, MainActivity's static row label already reads ON without
        // returning to that screen.
        assertEquals(main.getString(R.string.tv_on), MainActivity.doubleTapOffDetailText.getText().toString());
    }

    @Test
    public void openingTheScreenOffScreenNeitherSavesNorRestarts() {
        startMain();
        prefs.putBoolean(AppConstants.premiumKey, true);
        ShadowSettings.setCanDrawOverlays(true);
        prefs.putBoolean("toggle_start", true);
        prefs.putBoolean("toggle_doubleTapScreenOff", true);
        prefs.putBoolean("chk_enableDoubleTapLockScreen", true);
        SuperAccessibilityService.serviceRunning = true;
        start(DoubleTapScreenOffActivity.class);
        // With every gate passed, opening the screen must not stop the running service.
        assertFalse(isServiceStopped());

        SuperAccessibilityService.serviceRunning = false;
        start(DoubleTapScreenOffActivity.class);
        // With the accessibility service off, opening the screen is expected to start no other
        // activity.
        assertEquals(null, nextActivity());
    }

    @Test
    public void statusBarToggleNeedsTheOverlayPermission() {
        DoubleTapStatusBarActivity screen = start(DoubleTapStatusBarActivity.class);
        ToggleButton toggle = screen.findViewById(R.id.toggle_doubleTapStatusBar);
        toggle.performClick();
        assertFalse(toggle.isChecked());
        assertFalse(prefs.getBoolean("toggle_doubleTapStatusBar"));
        assertEquals(ActivityQuickSetup.class.getName(), nextActivityClass());

        ShadowSettings.setCanDrawOverlays(true);
        toggle.performClick();
        assertTrue(prefs.getBoolean("toggle_doubleTapStatusBar"));
    }

    @Test
    public void speedBarStoresProgressPlus100() {
        startMain();
        DoubleTapScreenOffActivity screen = start(DoubleTapScreenOffActivity.class);
        // The default stored speed is 200. A progress of 250 is stored and shown as 250 + 100 =
        // 350.
        assertEquals(200, prefs.getInt("seekBar_doubleTapOffSpeed"));
        SeekBar speed = screen.findViewById(R.id.seekBar_doubleTapOffSpeed);
        speed.setProgress(250);
        shadowOf(speed).getOnSeekBarChangeListener().onStopTrackingTouch(speed);
        assertEquals(350, prefs.getInt("seekBar_doubleTapOffSpeed"));
        assertEquals("350", ((TextView) screen.findViewById(R.id.tv_doubleTapOffSpeed)).getText().toString());
    }

    @Test
    public void twoTouchesLockOnlyOnTheLauncherOrThisApp() {
        installLauncher();
        prefs.putBoolean("toggle_doubleTapScreenOff", true);
        startService(true);
        assertTrue(AppConstants.doubleTapScreenOffRunning);
        View overlay = overlays().get(0);
        // All touches share one timestamp, so the interval between them never decides the outcome
        // here.
        long now = SystemClock.uptimeMillis();

        SuperAccessibilityService.currentPackage = "com.example.reader";
        overlay.dispatchTouchEvent(touch(MotionEvent.ACTION_OUTSIDE, now, 0));
        overlay.dispatchTouchEvent(touch(MotionEvent.ACTION_OUTSIDE, now, 0));
        // Over another app's package, two outside touches do not lock.
        assertFalse(locked());

        SuperAccessibilityService.currentPackage = LAUNCHER;
        overlay.dispatchTouchEvent(touch(MotionEvent.ACTION_OUTSIDE, now, 0));
        // A single further touch over the launcher locks, so the earlier touch still counted as
        // the first of the pair; only the package current at the second touch decides.
        assertTrue(locked());
    }

    @Test
    public void statusBarScreenStoresPositionAndWidth() {
        DoubleTapStatusBarActivity screen = start(DoubleTapStatusBarActivity.class);
        int[] radios = {R.id.rad_overStatusBar, R.id.rad_centerCustom, R.id.rad_leftCustom, R.id.rad_rightCustom};
        // Radio codes follow the array order: 0 over the bar, 1 center, 2 left, 3 right. They are
        // clicked from last to first.
        for (int code = radios.length - 1; code >= 0; code--) {
            click(screen, radios[code]);
            assertEquals(code, prefs.getInt("radGroup_positionCustom"));
        }
        SeekBar width = screen.findViewById(R.id.seekBar_widthCustom);
        // The width bar starts at its max. At progress 0 the stored width is 150, so the narrowest
        // strip is 150 wide.
        assertEquals(width.getMax(), width.getProgress());
        width.setProgress(0);
        assertEquals(150, prefs.getInt("seekBar_widthCustom"));
        click(screen, R.id.rad_leftCustom);
        click(screen, R.id.rad_overStatusBar);
        // Switching back over the bar resets the stored width to the bar's max.
        assertEquals(width.getMax(), prefs.getInt("seekBar_widthCustom"));
    }

    @Test
    public void statusBarStripLocksOnADoubleTap() {
        prefs.putBoolean("toggle_doubleTapStatusBar", true);
        // Code 2 is the left position, which gives a 200-pixel strip at the top left.
        prefs.putInt("radGroup_positionCustom", 2);
        prefs.putInt("seekBar_widthCustom", 200);
        startService(true);
        View strip = overlays().get(0);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) strip.getLayoutParams();
        assertEquals(200, params.width);
        assertEquals(Gravity.TOP | Gravity.LEFT, params.gravity);

        View image = strip.findViewById(R.id.img_helper);
        long now = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, now, 5));
        // A down at 0 ms and an up at 50 ms make one tap; the second down at 150 ms completes the
        // double tap and locks.
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, now + 50, 5));
        assertFalse(locked());
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, now + 150, 5));
        assertTrue(locked());
    }

    @Test
    public void statusBarStripOverTheBarIsFullWidth() {
        prefs.putBoolean("toggle_doubleTapStatusBar", true);
        prefs.putInt("radGroup_positionCustom", 0);
        prefs.putInt("seekBar_widthCustom", 200);
        startService(true);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlays().get(0).getLayoutParams();
        // Over the bar, the strip spans the full width whatever width is stored.
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, params.width);
    }
}
