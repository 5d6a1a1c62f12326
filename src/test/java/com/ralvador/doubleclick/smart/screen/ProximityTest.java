/*
 * Covers the proximity and smart-cover features: the settings screen's seek bars and purchase
 * gate, counted waves that lock and wake, the delayed lock, and smart-cover timing. Readings use
 * the maximum range of 5 that addSensor sets, so 0 is covered, 5 is fully uncovered and 3 lies in
 * between. Time moves only through later, which advances the main looper.
 */
package com.ralvador.doubleclick.smart.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.widget.SeekBar;

import com.ralvador.doubleclick.smart.screen.IAPSet.IAPActivity;
import com.ralvador.doubleclick.smart.screen.settings.AppConstants;

import org.junit.Test;

public class ProximityTest extends RobolectricBase {

    /**
     * The preference is written when tracking stops, so release calls onStopTrackingTouch after
     * setting the progress, as lifting a finger would.
     */
    private void release(SeekBar bar, int progress) {
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    @Test
    public void waveCountsNeedThePurchaseButTheDelayDoesNot() {
        ProximitySensorActivity screen = start(ProximitySensorActivity.class);
        SeekBar countOn = screen.findViewById(R.id.seekBar_swipeCountOn);
        release(countOn, 2);
        // Without the purchase the bar snaps back to 0, the stored count stays 1, and the purchase
        // screen opens.
        assertEquals(0, countOn.getProgress());
        assertEquals(1, prefs.getInt("seekBar_swipeCountOn"));
        assertEquals(IAPActivity.class.getName(), nextActivityClass());
        release((SeekBar) screen.findViewById(R.id.seekBar_proximityTimeOffDelay), 3);
        // The delay bar is not gated and is stored as is: progress 3 gives 3.
        assertEquals(3, prefs.getInt("seekBar_proximityTimeOffDelay"));

        prefs.putBoolean(AppConstants.purchasedKey, true);
        release(countOn, 2);
        // Once purchased, progress 2 is stored as count 3, one above the bar position.
        assertEquals(3, prefs.getInt("seekBar_swipeCountOn"));
    }

    @Test
    public void countedWavesLockAndWake() {
        Sensor proximity = addSensor(Sensor.TYPE_PROXIMITY);
        prefs.putBoolean("toggle_proximity", true);
        prefs.putBoolean("chk_swipeOff", true);
        // With a lock count of 2, two covered readings lock and the first alone does not.
        prefs.putInt("seekBar_swipeCountOff", 2);
        startService(true);
        send(proximity, 0f);
        assertFalse(locked());
        send(proximity, 0f);
        assertTrue(locked());

        prefs.putBoolean("chk_swipeOff", false);
        prefs.putBoolean("chk_swipeOn", true);
        prefs.putInt("seekBar_swipeCountOn", 1);
        // Restarting with screenOn false moves to the waking case; a reading of 3 is below the
        // range of 5 and does not wake, while 5 does.
        startService(false);
        send(proximity, 3f);
        assertFalse(woke());
        send(proximity, 5f);
        assertTrue(woke());
    }

    @Test
    public void withADelayTheLockComesOnlyIfStillCovered() {
        Sensor proximity = addSensor(Sensor.TYPE_PROXIMITY);
        prefs.putBoolean("toggle_proximity", true);
        prefs.putBoolean("chk_swipeOff", true);
        prefs.putInt("seekBar_proximityTimeOffDelay", 2);
        startService(true);
        // A cover followed by an uncover drops the pending lock, so a full second later nothing
        // has happened.
        send(proximity, 0f);
        send(proximity, 5f);
        later(1000);
        assertFalse(locked());
        // Covering again restarts the wait: with delay setting 2 there is no lock at 999 ms and
        // the lock comes at 1000 ms.
        send(proximity, 0f);
        later(999);
        assertFalse(locked());
        later(1);
        assertTrue(locked());
    }

    @Test
    public void smartCoverLocksWhenCoveredAfterItsDelay() {
        Sensor proximity = addSensor(Sensor.TYPE_PROXIMITY);
        prefs.putBoolean("toggle_smartCover", true);
        // Delay setting 1 locks 1000 ms after the cover, not at once.
        prefs.putInt("seekBar_smartCoverDelay", 1);
        startService(true);
        send(proximity, 0f);
        assertFalse(locked());
        later(1000);
        assertTrue(locked());
    }

    @Test
    public void smartCoverWakesOnlyWhenUncoveredToTheMaximumRange() {
        Sensor proximity = addSensor(Sensor.TYPE_PROXIMITY);
        prefs.putBoolean("toggle_smartCover", true);
        startService(false);
        // Smart cover wakes only at the full range of 5; a reading of 3 still counts as covered.
        send(proximity, 3f);
        assertFalse(woke());
        send(proximity, 5f);
        assertTrue(woke());
    }

    @Test
    public void smartCoverAndProximityExcludeEachOther() {
        prefs.putBoolean("toggle_proximity", true);
        // Turning smart cover on clears the proximity toggle, and turning proximity on clears
        // smart cover, so a click never leaves both true.
        click(start(SmartCoverActivity.class), R.id.toggle_smartCover);
        assertTrue(prefs.getBoolean("toggle_smartCover"));
        assertFalse(prefs.getBoolean("toggle_proximity"));

        click(start(ProximitySensorActivity.class), R.id.toggle_proximity);
        assertTrue(prefs.getBoolean("toggle_proximity"));
        assertFalse(prefs.getBoolean("toggle_smartCover"));
    }
}
