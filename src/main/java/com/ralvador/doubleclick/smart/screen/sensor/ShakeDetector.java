package com.ralvador.doubleclick.smart.screen.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * A sample above 2.5 g counts as a shake. Shakes less than 150 ms apart are ignored, and a gap of
 * more than 500 ms restarts the count at 1.
 */
public class ShakeDetector implements SensorEventListener {

    // minimum acceleration needed to count as a shake movement
    private static final float MIN_ACCELERATION = 2.5f;

    private ShakeListener listener;
    private long lastShakeTime;
    private int shakeCount;

    public interface ShakeListener {
        void onShake(int count);
    }

    public ShakeDetector() {}

    public void setListener(ShakeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (listener == null) return;
        if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) return;

        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        // Normalizes each axis to g. At rest (0, 0, 9.81) gives a magnitude near 1.0, so the
        // threshold needs real movement.
        float gX = x / SensorManager.GRAVITY_EARTH;
        float gY = y / SensorManager.GRAVITY_EARTH;
        float gZ = z / SensorManager.GRAVITY_EARTH;

        // gForce is the vector sum of the gravity-forces along x, y and z
        // will often be approximately 1 (-1) since most (mobile) devices will always be under influence of gravity
        float gForce = (float) Math.sqrt(gX * gX + gY * gY + gZ * gZ);

        if (gForce > MIN_ACCELERATION) {
            // timestamp of event (in milliseconds)
            long now = System.currentTimeMillis();
            // ignore shake event too close to each other (150ms)
            if (lastShakeTime + 150 > now) {
                // Returns without updating lastShakeTime, so continuous strong samples do not keep
                // pushing the 150 ms window forward.
                return;
            }
            // reset shake event if last measured shake is too far in past (500ms)
            if (lastShakeTime + 500 < now) {
                // lastShakeTime starts at 0, so the first shake always resets the count. The
                // windows use the wall clock, so a clock change shifts them.
                shakeCount = 0;
            }
            // update most recent measured shake timestamp
            lastShakeTime = now;
            shakeCount++;
            // send shake event to listener
            this.listener.onShake(shakeCount);
        }
    }
}
