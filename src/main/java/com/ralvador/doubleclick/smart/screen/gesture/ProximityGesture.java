/*
 * Drives screen lock and wake from proximity readings in one of three modes. Each mode is started
 * by its own method, which installs a callback on the shared listener and registers it at the
 * fastest rate. Swipe mode only publishes the reading in the static lastReading, which the
 * gesture-package ShakeDetector checks before a wake. Smart-cover mode locks on a reading of 0 and
 * wakes on one equal to the sensor's maximum range. Proximity mode counts readings toward
 * configured totals, resets the counts on timers, and can defer a lock through DelayedLock, which
 * rechecks lastProximity when it runs.
 */
package com.ralvador.doubleclick.smart.screen.gesture;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.PowerManager;

import com.ralvador.doubleclick.smart.screen.sensor.ProximitySensorListener;
import com.ralvador.doubleclick.smart.screen.control.ScreenOffController;
import com.ralvador.doubleclick.smart.screen.wake.ScreenWaker;
import com.ralvador.doubleclick.smart.screen.settings.Preferences;

import java.util.Timer;
import java.util.TimerTask;

public class ProximityGesture {
    private Context context;
    private Preferences settings;
    private boolean screenOn = true;
    private ScreenOffController screenLocker;
    private ScreenWaker screenWaker;
    private int offCount = 0;
    private int onCount = 0;
    private boolean swipeOn,swipeOff,smartCover,shakeRecognize;
    private int swipeCountOn, swipeCountOff, proximityOffDelay,smartCoverDelay;
    /**
     * Latest reading in the smart-cover and proximity modes. DelayedLock reads it when it fires,
     * not when it is posted.
     */
    private float lastProximity = -1;
    /**
     * Static, so it is shared by all instances. It stays -1 until the swipe-mode callback runs
     * with shakeRecognize on, and any non-zero value lets a shake wake the screen.
     */
    public static float lastReading = -1;
    private Sensor sensor;
    private ProximitySensorListener proximitySource;
    private SensorManager sensorManager;

    public ProximityGesture(Context context, boolean screenOn,ProximitySensorListener listener,Sensor sensor, SensorManager sensorManager,DevicePolicyManager devicePolicyManager,PowerManager powerManager)
    {
        this.context = context;
        settings = new Preferences(context);
        this.screenOn = screenOn;
        this.proximitySource = listener;
        this.sensor=sensor;
        this.sensorManager=sensorManager;
        screenLocker = new ScreenOffController(context,devicePolicyManager);
        screenWaker = new ScreenWaker(context,powerManager);
        loadPrefs();

    }

    /**
     * The callbacks read these fields on every reading, so calling this again picks up new
     * settings without restarting a mode. The multipliers below treat smartCoverDelay as seconds
     * and proximityOffDelay as half-seconds.
     */
    public void loadPrefs() {
        swipeOn = settings.getBoolean("chk_swipeOn");
        swipeOff = settings.getBoolean("chk_swipeOff");
        swipeCountOn = settings.getInt("seekBar_swipeCountOn");
        swipeCountOff = settings.getInt("seekBar_swipeCountOff");
        proximityOffDelay = settings.getInt("seekBar_proximityTimeOffDelay");
        smartCover = settings.getBoolean("toggle_smartCover");
        smartCoverDelay = settings.getInt("seekBar_smartCoverDelay");
        shakeRecognize = settings.getBoolean("chk_shakeRecognize");

    }



    public void startSwipeListening() {

        proximitySource.setCallback(new ProximitySensorListener.ProximityCallback() {
            @Override
            public void onProximityChanged(float proximity, float sensorMaxRange) {
                if(shakeRecognize) {
                    lastReading = proximity;
                }
            }
        });
        sensorManager.registerListener(proximitySource, sensor, SensorManager.SENSOR_DELAY_FASTEST);
    }

    public void startSmartCoverListening() {

        proximitySource.setCallback(new ProximitySensorListener.ProximityCallback() {
            @Override
            public void onProximityChanged(float proximity, float sensorMaxRange) {
                lastProximity = proximity;
                if (smartCover) {
                    // Only a reading of exactly 0 counts as covered. screenOn is fixed in the
                    // constructor, so in this mode an instance either only locks or only wakes.
                    if (proximity == 0 && screenOn) {
                        if (smartCoverDelay == 0) {
                            screenLocker.lockIfNeeded();
                        } else if (smartCoverDelay > 0) {
                            // smartCoverDelay 3 posts the check for 3000 ms; a negative delay
                            // neither locks nor posts. A Handler built with no arguments binds to
                            // the Looper of the thread delivering this callback.
                            new Handler().postDelayed(new DelayedLock(), smartCoverDelay * 1000);
                        }
                    }
                    if (!screenOn) {
                        // Compares against sensor.getMaximumRange() rather than the sensorMaxRange
                        // argument, and needs an exact match.
                        if(lastProximity == sensor.getMaximumRange()){
                            screenWaker.wakeScreen();
                        }
                    }
                }

            }
        });
        sensorManager.registerListener(proximitySource, sensor, SensorManager.SENSOR_DELAY_FASTEST);
    }

    public void startProximityListening() {

        proximitySource.setCallback(new ProximitySensorListener.ProximityCallback() {
            @Override
            public void onProximityChanged(float proximity, float sensorMaxRange) {

                lastProximity = proximity;

                // With no off delay, both wake and lock are counted. With a positive delay, wake
                // is still counted but the lock is deferred. A negative delay does nothing.
                if(proximityOffDelay == 0)
                {
                    if (swipeOn) {
                        // Without swipeOff, a reading exactly at the maximum range counts toward
                        // wake; with swipeOff, only a reading of exactly 0 counts.
                        if (!swipeOff) {
                            if (!screenOn && proximity == sensor.getMaximumRange())
                                onCount=onCount+1;
                        } else {

                            if(!screenOn && proximity==0)
                                onCount=onCount+1;
                        }
                        // Worked case with swipeCountOn 2: the first counted reading makes onCount
                        // 1 and schedules a reset in 2000 ms. A second counted reading before then
                        // reaches 2, wakes the screen and resets the count to 0. The test is
                        // equality.
                        if (onCount == swipeCountOn) {
                            if (!screenOn) {
                                screenWaker.wakeScreen();
                                onCount = 0;
                            }
                        }
                        else {
                            // Every non-matching reading while onCount is positive schedules
                            // another reset, each after swipeCountOn seconds on a Timer thread.
                            if (onCount > 0)
                                new Timer().schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        onCount = 0;
                                    }
                                }, swipeCountOn * 1000);
                        }
                    }
                    if (swipeOff) {
                        // Each reading of exactly 0 while on adds one. At swipeCountOff the screen
                        // locks and the count restarts; otherwise a reset is scheduled after
                        // swipeCountOff seconds, as for wake.
                        if(proximity==0 && screenOn){
                            offCount=offCount+1;
                        }

                        if (offCount == swipeCountOff) {

                            if (screenOn) {
                                screenLocker.lockIfNeeded();
                                offCount = 0;
                            }
                        }

                        else {

                            if (offCount > 0)
                            {

                                new Timer().schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        offCount = 0;
                                    }
                                }, swipeCountOff * 1000);
                            }
                        }
                    }
                }
                else if(proximityOffDelay > 0) {
                    // Same wake counting as the no-delay branch.
                    if (swipeOn) {
                        if (!swipeOff) {
                            if (!screenOn && proximity == sensor.getMaximumRange())
                                onCount=onCount+1;
                        } else {

                            if(!screenOn && proximity==0)
                                onCount=onCount+1;
                        }
                        if (onCount == swipeCountOn) {
                            if (!screenOn) {
                                screenWaker.wakeScreen();
                                onCount = 0;
                            }
                        }
                        else {
                            if (onCount > 0)
                                new Timer().schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        onCount = 0;
                                    }
                                }, swipeCountOn * 1000);
                        }
                    }
                    if(swipeOff){
                        if(screenOn) {
                            // Posted on every reading while the screen counts as on, whatever the
                            // reading. With proximityOffDelay 4 it waits 2000 ms, and the lock
                            // happens only if the latest reading is still 0 then.
                            new Handler().postDelayed(new DelayedLock(), proximityOffDelay * 500);
                        }
                    }
                }
            }
        });
        sensorManager.registerListener(proximitySource, sensor, SensorManager.SENSOR_DELAY_FASTEST);
    }

    /**
     * A non-static inner class, so it reads this instance's lastProximity and screenLocker at the
     * moment it runs.
     */
    class DelayedLock implements Runnable{

        @Override
        public void run() {
            if(lastProximity==0)
            {
                screenLocker.lockIfNeeded();
            }
        }
    }

    /**
     * Unregisters the proximity listener from every sensor; any exception is ignored, and nothing
     * happens when sensorManager is null.
     */
    public void stopListening() {
        try
        {//unregister the listener
            if(sensorManager!=null)
            {
                sensorManager.unregisterListener(proximitySource);
            }
        } catch(Exception e){}
    }


}
