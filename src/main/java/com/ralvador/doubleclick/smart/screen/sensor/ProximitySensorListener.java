/*
 * Passes each proximity reading, together with the sensor's maximum range, to one callback set
 * through setCallback. Readings from other sensor types, and readings that arrive while no
 * callback is set, are dropped.
 */
package com.ralvador.doubleclick.smart.screen.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public class ProximitySensorListener implements SensorEventListener {
    private ProximityCallback callback;

    public interface ProximityCallback {
        void onProximityChanged(float distance, float max);
    }

    public ProximitySensorListener() {}

    public void setCallback(ProximityCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Events that arrive before setCallback, or that come from another sensor registered with
        // this listener, are ignored.
        if (callback == null) return;
        if (event.sensor.getType() != Sensor.TYPE_PROXIMITY) return;
        // send the reading and the sensor's maximum range to the listener
        this.callback.onProximityChanged(event.values[0], event.sensor.getMaximumRange());
    }
}
