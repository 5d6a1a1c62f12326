/*
 * Drives the pocket feature with accelerometer readings: pocketSettings turns on waking, locking
 * and optionally the table mode before the service starts, and readings sends a run of identical
 * samples. The tests pin how many samples of a new orientation it takes to lock or wake.
 */
package com.ralvador.doubleclick.smart.screen;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.hardware.Sensor;

import org.junit.Test;

public class PocketTest extends RobolectricBase {
    private Sensor accelerometer;

    /**
     * The accelerometer is added here, before startService; the table flag is the only setting
     * that differs between tests.
     */
    private void pocketSettings(boolean table) {
        accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        prefs.putBoolean("toggle_pocket", true);
        prefs.putBoolean("chk_pocketOn", true);
        prefs.putBoolean("chk_pocketOff", true);
        prefs.putBoolean("chk_pocketTable", table);
    }

    private void readings(int count, float x, float y, float z) {
        for (int i = 0; i < count; i++) {
            send(accelerometer, x, y, z);
        }
    }

    @Test
    public void takingThePhoneUpWakesTheScreen() {
        pocketSettings(false);
        startService(false);
        // One upright reading does not wake; the second in a row does.
        send(accelerometer, 0f, 9.8f, 0f);
        assertFalse(woke());
        send(accelerometer, 0f, 9.8f, 0f);
        assertTrue(woke());
    }

    @Test
    public void layingThePhoneDownLocksTheScreen() {
        pocketSettings(false);
        startService(true);
        readings(20, 0f, 9.8f, 0f);
        // After twenty upright readings, five flat ones are too few; twenty-five flat ones in
        // total lock.
        readings(5, 0f, 0f, 9.8f);
        assertFalse(locked());
        readings(20, 0f, 0f, 9.8f);
        assertTrue(locked());
    }

    @Test
    public void theTableOptionLocksOnlyFaceDown() {
        pocketSettings(true);
        startService(true);
        readings(20, 0f, 9.8f, 0f);
        // With the table option, face up (positive z) does not lock; face down (negative z) does.
        readings(30, 0f, 0f, 9.8f);
        assertFalse(locked());
        readings(20, 0f, 9.8f, 0f);
        readings(30, 0f, 0f, -9.8f);
        assertTrue(locked());
    }
}
