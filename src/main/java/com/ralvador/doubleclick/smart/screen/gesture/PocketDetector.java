/*
 * Turns filtered accelerometer readings into screen wakes and locks. The constructor reads the
 * settings flags and fixes whether the screen counts as on. startListening installs a callback on
 * the filter and registers it with the sensor manager, and stopListening unregisters it. The
 * callback keeps one bit, wasFar, which is true after a reading with y above 1, so actions fire
 * only on the reading where y crosses that threshold.
 */
package com.ralvador.doubleclick.smart.screen.gesture;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.PowerManager;

import com.ralvador.doubleclick.smart.screen.sensor.AccelerometerFilter;
import com.ralvador.doubleclick.smart.screen.control.ScreenOffController;
import com.ralvador.doubleclick.smart.screen.wake.ScreenWaker;
import com.ralvador.doubleclick.smart.screen.settings.Preferences;

public class PocketDetector {
    private Context context;
    private Preferences settings;
    private boolean screenOn = true;
    private ScreenOffController screenLocker;
    private ScreenWaker screenWaker;

    private boolean pocketOn,pocketOff,pocketTable;
    private boolean wasFar = false;
    private AccelerometerFilter accelerationSource;
    private SensorManager sensorManager;
    private Sensor sensor;
    public PocketDetector(Context context, boolean screenOn,AccelerometerFilter accelerationSource,Sensor sensor, SensorManager sensorManager,DevicePolicyManager devicePolicyManager,PowerManager powerManager) {
        this.context = context;
        settings = new Preferences(context);
        this.screenOn = screenOn;
        this.accelerationSource = accelerationSource;
        this.sensor=sensor;
        this.sensorManager=sensorManager;
        screenLocker = new ScreenOffController(context,devicePolicyManager);
        screenWaker = new ScreenWaker(context,powerManager);
        loadPrefs();
    }

    /**
     * Public so the flags can be reread after settings change; the constructor calls it once, and
     * the callback reads these fields on every reading.
     */
    public void loadPrefs(){
        pocketOn = settings.getBoolean("chk_pocketOn");
        pocketOff = settings.getBoolean("chk_pocketOff");
        pocketTable = settings.getBoolean("chk_pocketTable");
    }

    public void startListening() {

        accelerationSource.setListener(new AccelerometerFilter.FilterListener() {
            @Override
            public void onFiltered(float x, float y, float z) {
                // A wake can fire only on the first reading with y above 1 after one at or below
                // 1. For example, y 0.5 then 3 wakes once, and a following 4 does nothing because
                // wasFar is already true.
                if(y>1)
                {
                    // screenOn is fixed in the constructor, so only an instance built with false
                    // can wake the screen.
                    if(pocketOn && !wasFar && !screenOn) {
                        screenWaker.wakeScreen();
                    }
                    wasFar = true;
                }
                else {
                    // Locks only on the first reading after y drops to 1 or below, and only if x
                    // is also below 1. wasFar is cleared on every such reading, so y 3 then 0.5
                    // with x 0.2 locks once.
                    if(pocketOff && wasFar && x<1) {
                        if (pocketTable) {//lay flat
                            if (z < 0 && screenOn)     //still case up
                            {
                                screenLocker.lockIfNeeded();
                            }
                        } else {
                            if (screenOn) {
                                screenLocker.lockIfNeeded();
                            }
                        }
                    }
                    wasFar = false;
                }
            }
        });
        sensorManager.registerListener(accelerationSource, sensor, SensorManager.SENSOR_DELAY_FASTEST);
    }

    /**
     * Unregisters the filter from every sensor it listens to; any exception is ignored, and
     * nothing happens if sensorManager is null.
     */
    public void stopListening() {try{if(sensorManager!=null) sensorManager.unregisterListener(accelerationSource);} catch(Exception e){}}
}
