/*
 * loadPrefs fills the enable flags and target counts from settings, and startListening installs a
 * listener on the sensor-package source before registering it at the fastest rate; stopListening
 * unregisters it. Each reported count is compared exactly against the lock and wake targets. When
 * enabled, a wake is also gated by the proximity reading that ProximityGesture shares through its
 * static lastReading.
 */
package com.ralvador.doubleclick.smart.screen.gesture;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.PowerManager;

import com.ralvador.doubleclick.smart.screen.control.ScreenOffController;
import com.ralvador.doubleclick.smart.screen.wake.ScreenWaker;
import com.ralvador.doubleclick.smart.screen.settings.Preferences;

/**
 * Maps shake counts from the sensor.ShakeDetector with the same simple name (hence the fully
 * qualified type) to a lock or a wake. Which one depends on screenOn, captured at construction.
 */
public class ShakeDetector{
    private Context context;
    private Preferences settings;
    private com.ralvador.doubleclick.smart.screen.sensor.ShakeDetector shakeSource;
    private SensorManager sensorManager;
    private Sensor sensor;

    private ScreenOffController screenLocker;
    private ScreenWaker screenWaker;

    /**
     * These defaults are replaced by loadPrefs, which the constructor calls.
     */
    private boolean shakeOn = false,shakeOff = false,shakeRecognize = false;
    private int shakeCountOn  = 1,shakeCountOff = 1;
    private int shakeSensitivity = 1;
    boolean screenOn;

    public ShakeDetector(Context context, boolean screenOn,com.ralvador.doubleclick.smart.screen.sensor.ShakeDetector shakeSource,Sensor sensor, SensorManager sensorManager,DevicePolicyManager devicePolicyManager,PowerManager powerManager) {
        this.context = context;
        this.settings = new Preferences(context);
        this.shakeSource = shakeSource;
        this.sensorManager=sensorManager;
        this.sensor=sensor;
        screenLocker = new ScreenOffController(context,devicePolicyManager);
        screenWaker = new ScreenWaker(context,powerManager);
        this.screenOn = screenOn;
        loadPrefs();

    }


    /**
     * Public so a later call picks up changed settings; the listener reads these fields on every
     * shake.
     */
    public void loadPrefs() {

        shakeOn = settings.getBoolean("chk_shakeOn");
        shakeOff = settings.getBoolean("chk_shakeOff");
        shakeRecognize = settings.getBoolean("chk_shakeRecognize");
        shakeCountOn  = settings.getInt("seekBar_shakeCountOn");
        shakeCountOff = settings.getInt("seekBar_shakeCountOff");
        shakeSensitivity = settings.getInt("seekBar_shakeSensitivity");


    }

    public void startListening() {

        shakeSource.setListener(new com.ralvador.doubleclick.smart.screen.sensor.ShakeDetector.ShakeListener() {
            @Override
            public void onShake(int count) {
                // The count must equal the target exactly. If shakeCountOn and shakeCountOff are
                // equal, both tests pass, but screenOn lets only one of them act.
                if(count == shakeCountOff && shakeOff){
                    if(screenOn) {
                        screenLocker.lockIfNeeded();
                    }
                }
                if(count == shakeCountOn && shakeOn){
                    if(!screenOn) {

                        if(shakeRecognize){
                            // lastReading starts at -1, so a shake still wakes until a swipe-mode
                            // ProximityGesture with shakeRecognize records a reading. Once it
                            // records exactly 0, shakes stop waking.
                            if(ProximityGesture.lastReading!=0){
                                screenWaker.wakeScreen();
                            }
                        }else {

                            screenWaker.wakeScreen();
                        }
                    }
                }
            }
        });
        sensorManager.registerListener(shakeSource, sensor, SensorManager.SENSOR_DELAY_FASTEST);
    }

    /**
     * Any exception is ignored, and the source is unregistered from every sensor.
     */
    public void stopListening() {
        try
        {//unregister the listener
            if(sensorManager!=null)
            {
                sensorManager.unregisterListener(shakeSource);
            }
        } catch(Exception e){}
    }
}
