/*
 * Tests the shake feature: the settings screen stores toggles and counts, and the service counts
 * accelerometer spikes to lock a screen that is on or wake one that is off. Each shake is one
 * reading of 30 on x, paced by a real sleep, and shake recognition adds a proximity check that
 * blocks the wake while the sensor is covered.
 */
package com.ralvador.doubleclick.smart.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.widget.SeekBar;

import org.junit.Test;

public class ShakeTest extends RobolectricBase {
    private Sensor accelerometer;

    /**
     * The counts go straight into preferences as the number of shakes needed: countOff 2 locks on
     * the second shake.
     */
    private void shakeSettings(int countOn, int countOff) {
        accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        prefs.putBoolean("toggle_shake", true);
        prefs.putBoolean("chk_shakeOn", true);
        prefs.putBoolean("chk_shakeOff", true);
        prefs.putInt("seekBar_shakeCountOn", countOn);
        prefs.putInt("seekBar_shakeCountOff", countOff);
    }

    /**
     * The shake detector reads the wall clock: shakes count 150 to 500 ms apart.
     */
    private void shake() throws InterruptedException {
        Thread.sleep(200);
        send(accelerometer, 30f, 0f, 0f);
    }

    @Test
    public void screenStoresCountsAndOptions() {
        ShakeSensorActivity screen = start(ShakeSensorActivity.class);
        // The options stay disabled until the main toggle is on.
        assertFalse(screen.findViewById(R.id.chk_shakeOn).isEnabled());
        click(screen, R.id.toggle_shake);
        assertTrue(prefs.getBoolean("toggle_shake"));
        assertTrue(screen.findViewById(R.id.chk_shakeOn).isEnabled());
        click(screen, R.id.chk_shakeOn);
        click(screen, R.id.chk_shakeRecognize);
        assertTrue(prefs.getBoolean("chk_shakeOn"));
        assertTrue(prefs.getBoolean("chk_shakeRecognize"));
        // Count 1 is stored without touching its bar; progress 5 on the off bar is stored as 6,
        // one above the bar position.
        assertEquals(1, prefs.getInt("seekBar_shakeCountOn"));
        SeekBar countOff = screen.findViewById(R.id.seekBar_shakeCountOff);
        countOff.setProgress(5);
        shadowOf(countOff).getOnSeekBarChangeListener().onStopTrackingTouch(countOff);
        assertEquals(6, prefs.getInt("seekBar_shakeCountOff"));
    }

    @Test
    public void theCountedShakeLocksAScreenThatIsOn() throws InterruptedException {
        shakeSettings(1, 2);
        startService(true);
        shake();
        assertFalse(locked());
        shake();
        // With countOff 2 the first shake is not enough; the second locks, and no wake lock is
        // taken.
        assertTrue(locked());
        assertFalse(woke());
    }

    @Test
    public void aShakeWakesAScreenThatIsOff() throws InterruptedException {
        shakeSettings(1, 1);
        startService(false);
        shake();
        assertTrue(woke());
        assertFalse(locked());
    }

    @Test
    public void withRecognitionACoveredSensorBlocksTheWake() throws InterruptedException {
        shakeSettings(1, 1);
        prefs.putBoolean("chk_shakeRecognize", true);
        Sensor proximity = addSensor(Sensor.TYPE_PROXIMITY);
        startService(false);
        send(proximity, 0f);
        shake();
        assertFalse(woke());
        send(proximity, 5f);
        // With the 200 ms inside shake the gap reaches about 600 ms, past the 500 ms window, so
        // this shake starts a fresh count while uncovered and wakes.
        Thread.sleep(400);
        shake();
        assertTrue(woke());
    }
}
