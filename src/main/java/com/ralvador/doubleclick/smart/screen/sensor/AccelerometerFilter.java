package com.ralvador.doubleclick.smart.screen.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Exponential low-pass filter on the three accelerometer axes. The filtered values persist across
 * events and start at zero.
 */
public class AccelerometerFilter implements SensorEventListener {

    // alpha for every filter in the 3D vector
    // smaller value = less quickly follow changes in new data
    // larger value = more quickly follow changes in new data
    private static final double FILTER_ALPHA = 0.10;

    // holds filtered x, y, z
    private float[] filtered = new float[3];
    private FilterListener listener;

    public interface FilterListener {
        void onFiltered(float x, float y, float z);
    }

    public AccelerometerFilter() {}

    public void setListener(FilterListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // With no listener set, the event is dropped and the filter state is left unchanged.
        if (listener == null) return;
        if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) return;
        // apply filter to every axis
        for (int i=0; i<3; i++) {
            // Each axis moves 10% of the way toward the new reading. For example, previous 0 and
            // reading 9.8 give 0.98, so the output ramps up over many events.
            filtered[i] = (float) (FILTER_ALPHA * event.values[i]
                    + (1 - FILTER_ALPHA) * filtered[i]);
        }
        // send event to listener
        this.listener.onFiltered(filtered[0], filtered[1], filtered[2]);
    }

}
