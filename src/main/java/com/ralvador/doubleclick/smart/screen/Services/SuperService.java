/*
 * Runs as a long-lived started service that turns saved preferences into active screen features: a
 * status bar helper, a double-tap screen-off overlay, a non-full-screen helper, and shake,
 * proximity, smart cover and pocket sensor listeners. onCreate registers a screen on/off receiver,
 * attaches the helpers whose settings are on and looks up the sensors. onStartCommand then
 * refreshes the notification, reads the gesture toggles and creates a fresh detector for each
 * enabled gesture, passing the last known screen state. Static running flags in AppConstants
 * record what is attached, and onDestroy uses them and the toggles to detach, stop and release
 * what was started.
 */
package com.ralvador.doubleclick.smart.screen.Services;

import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ralvador.doubleclick.smart.screen.R;
import com.ralvador.doubleclick.smart.screen.Receiver.ScreenOnOffReceiver;
import com.ralvador.doubleclick.smart.screen.control.FullScreenDetector;
import com.ralvador.doubleclick.smart.screen.gesture.PocketDetector;
import com.ralvador.doubleclick.smart.screen.gesture.ProximityGesture;
import com.ralvador.doubleclick.smart.screen.gesture.ShakeDetector;
import com.ralvador.doubleclick.smart.screen.notice.ServiceNotice;
import com.ralvador.doubleclick.smart.screen.overlay.OverlayController;
import com.ralvador.doubleclick.smart.screen.overlay.ScreenOffDoubleTap;
import com.ralvador.doubleclick.smart.screen.sensor.AccelerometerFilter;
import com.ralvador.doubleclick.smart.screen.sensor.ProximitySensorListener;
import com.ralvador.doubleclick.smart.screen.settings.AppConstants;
import com.ralvador.doubleclick.smart.screen.settings.Preferences;

public class SuperService extends Service {

    /**
     * Read from chk_shakeRecognize in loadSettings; when it and shake are on, a ProximityGesture
     * swipe listener runs alongside the shake detector.
     */
    boolean shakeRecognize;
    //Device Policy
    public DevicePolicyManager devicePolicyManager;
    //PowerManager
    public PowerManager powerManager;
    /**
     * Held from onStartCommand to onDestroy while turbo wakelock is on, so that the sensors are
     * still read with the screen off.
     */
    public PowerManager.WakeLock turboWakeLock;
    //Setting
    public Preferences settings;
    //Double Tap ScreenOff and Status Bar
    public LayoutInflater layoutInflater;
    public ImageView helperImage;
    public View helperView;
    public WindowManager windowManager;

    //Status bar
    public OverlayController statusBarHelper;
    /**
     * Passed to OverlayController; the zeros hold only until setupStatusBarHelper loads the stored
     * values.
     */
    public int widthCustom = 0;
    public int positionCustom = 0;

    //Non FullScreen
    public FullScreenDetector nonFullScreenHelper;

    //double tap screen off
    public ScreenOffDoubleTap doubleTapOverlay;

    //Screen On Listener
    private ScreenOnOffReceiver screenReceiver = new ScreenOnOffReceiver();
    /**
     * Stays true unless a start intent carries a "screenOn" extra; every detector is constructed
     * with this value.
     */
    private boolean screenOn = true;
    //Shake Detect
    public Sensor shakeSensor;
    public SensorManager sensorManager;
    /**
     * Fully qualified because gesture.ShakeDetector is imported under the same simple name; this
     * one is handed to that detector as its tracker.
     */
    public com.ralvador.doubleclick.smart.screen.sensor.ShakeDetector shakeTracker;
    public ShakeDetector shakeDetector;
    //Pocket Detect
    public Sensor pocketSensor;
    /**
     * Comes from the same SENSOR_SERVICE lookup as sensorManager; each feature keeps its own
     * reference.
     */
    public SensorManager pocketSensorManager;
    public AccelerometerFilter pocketTracker;
    public PocketDetector pocketDetector;

    //Proximity
    public Sensor proximitySensor;
    public SensorManager proximitySensorManager;
    public ProximitySensorListener proximityTracker;
    public ProximityGesture gestureMonitor;

    //Notice
    public ServiceNotice noticeHelper;

    //SettingsBooleans
    public boolean startEnabled, shakeEnabled, proximityEnabled, pocketEnabled, smartCoverEnabled, statusBarEnabled, nonFullScreenEnabled, noticeEnabled, doubleTapScreenOffEnabled, lockScreenEnabled;
    /**
     * Replaced in setupDoubleTapScreenOff by the stored value before the overlay is built.
     */
    public int doubleTapOffSpeed = 200;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes bind requests fail, so the service is driven only through
        // onStartCommand.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        settings = new Preferences(getApplicationContext());
        noticeHelper = new ServiceNotice(getApplicationContext());


        // Registered once per instance here and unregistered in onDestroy, so the pair must stay
        // balanced.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, intentFilter);

        // Order matters: this call and setupStatusBarHelper each inflate a new helper view into
        // helperView, so the double-tap overlay keeps the first view and the field ends up holding
        // the status bar's view.
        setupDoubleTapScreenOff();
        setupStatusBarHelper();
        setupNonFullScreen();
        //shake detector
        shakeTracker = new com.ralvador.doubleclick.smart.screen.sensor.ShakeDetector();
        // Only lookups happen here; listening starts in onStartCommand. getDefaultSensor returns
        // null on a device without that sensor type, and that value is passed on as is.
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        shakeSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        //proximity detector
        proximityTracker = new ProximitySensorListener();
        proximitySensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        proximitySensor = proximitySensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        //pocket detector
        pocketTracker = new AccelerometerFilter();
        pocketSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        pocketSensor = pocketSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

    }

    @Override
    public void onDestroy() {

        // The AppConstants flags are set only after a helper was attached or shown, so teardown
        // touches only helpers that exist.
        if (AppConstants.doubleTapScreenOffRunning) {
            doubleTapOverlay.detach();
            AppConstants.doubleTapScreenOffRunning = false;

        }

        if (AppConstants.statusBarRunning) {
            statusBarHelper.hide();
            AppConstants.statusBarRunning = false;

        }

        if (AppConstants.nonFullScreenRunning) {
            nonFullScreenHelper.detach();
            AppConstants.nonFullScreenRunning = false;
        }

        // With the notice setting still on, the notice is shown again instead of removed;
        // otherwise a running notice is hidden and foreground mode dropped.
        if (noticeEnabled) {
            noticeHelper.showNotice();
        } else if (AppConstants.noticeRunning) {
            noticeHelper.hideNotice();
            stopForeground(true);
        }
        // Foreground state ends with this instance, so the next one calls startForeground again.
        AppConstants.noticeRunning = false;

        // The toggles are set by loadSettings in onStartCommand, so if no start command arrived
        // they stay false and no detector is touched.
        if (shakeEnabled) {
            shakeDetector.stopListening();
            if (shakeRecognize) {
                gestureMonitor.stopListening();
            }
        }

        // Stops whichever ProximityGesture instance the field holds at this point.
        if (proximityEnabled || smartCoverEnabled) {
            gestureMonitor.stopListening();
        }

        if (pocketEnabled) {
            pocketDetector.stopListening();
        }

        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
        }
        // Non-null only if the turbo setting was on when a start command arrived.
        if (turboWakeLock != null) {
            turboWakeLock.release();
        }
        super.onDestroy();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        try {
            // Under START_STICKY the system may restart the service with a null intent; the
            // resulting NullPointerException is caught and screenOn keeps its previous value.
            screenOn = intent.getBooleanExtra("screenOn", true);
        } catch (Exception ex) {

        }

        // Each start re-reads the notice setting, so the notification can be shown or removed
        // without recreating the service.
        setupNotice();
        loadSettings();
        // The null check keeps repeated start commands from acquiring a second lock; acquire
        // without a timeout holds it until onDestroy releases it.
        if (settings.getBoolean("chk_settingTurboWakelock") && turboWakeLock == null) {
            turboWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SmartScreen:turbo");
            turboWakeLock.acquire();
        }


        // Start detecting
        if (shakeEnabled) {
            // Swipe recognition uses the proximity sensor and is started before the shake
            // detector.
            if (shakeRecognize) {
                gestureMonitor = new ProximityGesture(getApplicationContext(), screenOn, proximityTracker, proximitySensor, proximitySensorManager, devicePolicyManager, powerManager);
                gestureMonitor.startSwipeListening();
            }
            shakeDetector = new ShakeDetector(getApplicationContext(), screenOn, shakeTracker, shakeSensor, sensorManager, devicePolicyManager, powerManager);
            shakeDetector.startListening();
        }

        // Proximity and smart cover each build their own ProximityGesture into the same
        // gestureMonitor field.
        if (proximityEnabled) {
            gestureMonitor = new ProximityGesture(getApplicationContext(), screenOn, proximityTracker, proximitySensor, proximitySensorManager, devicePolicyManager, powerManager);
            gestureMonitor.startProximityListening();
        }

        if (smartCoverEnabled) {
            gestureMonitor = new ProximityGesture(getApplicationContext(), screenOn, proximityTracker, proximitySensor, proximitySensorManager, devicePolicyManager, powerManager);
            gestureMonitor.startSmartCoverListening();
        }


        if (pocketEnabled) {
            pocketDetector = new PocketDetector(getApplicationContext(), screenOn, pocketTracker, pocketSensor, pocketSensorManager, devicePolicyManager, powerManager);
            pocketDetector.startListening();
        }

        // START_STICKY asks the system to recreate the service after it is killed, which then
        // calls onStartCommand again.
        return START_STICKY;

    }


    /**
     * Reads only the gesture toggles and the shake-recognition option; notice and overlay settings
     * are read by their own setup methods.
     */
    public void loadSettings() {
        startEnabled = settings.getBoolean("toggle_start");

        shakeEnabled = settings.getBoolean("toggle_shake");

        proximityEnabled = settings.getBoolean("toggle_proximity");

        pocketEnabled = settings.getBoolean("toggle_pocket");

        smartCoverEnabled = settings.getBoolean("toggle_smartCover");

        shakeRecognize = settings.getBoolean("chk_shakeRecognize");

    }

    /**
     * AppConstants.noticeRunning guards both branches, so startForeground is not repeated while
     * the notice is up and stopForeground is called only when one is shown.
     */
    public void setupNotice() {
        //Service Notice
        noticeEnabled = settings.getBoolean("chk_settingShowNotice");

        if (noticeEnabled) {
            if (AppConstants.noticeRunning == false) {
                noticeHelper.showNotice();
                // startForeground needs the built notification, so the builder is read from
                // noticeHelper after showNotice.
                startForeground(ServiceNotice.NOTIFICATION_ID, noticeHelper.builder.build());
                AppConstants.noticeRunning = true;
            }
        } else {
            if (AppConstants.noticeRunning) {
                noticeHelper.hideNotice();
                stopForeground(true);
                AppConstants.noticeRunning = false;
            }
        }
    }

    /**
     * Like the other overlay setups, this runs only from onCreate, so a changed setting takes
     * effect when the service is recreated.
     */
    public void setupNonFullScreen() {
        //NonFullScreen
        nonFullScreenEnabled = settings.getBoolean("rad_settingEnableNon_fullScreen");

        if (nonFullScreenEnabled) {
            nonFullScreenHelper = new FullScreenDetector(getApplicationContext());
            nonFullScreenHelper.attach();
            AppConstants.nonFullScreenRunning = true;

        }
    }

    public void setupStatusBarHelper() {
        //Status bar
        statusBarEnabled = settings.getBoolean("toggle_doubleTapStatusBar");

        // Both values come from stored integers and go to OverlayController unchanged.
        widthCustom = settings.getInt("seekBar_widthCustom");

        positionCustom = settings.getInt("radGroup_positionCustom");

        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the root layout parameters from the XML are not applied;
        // the window layout comes from whichever helper adds the view.
        helperView = layoutInflater.inflate(R.layout.layout_double_tap_helper, null);

        helperImage = helperView.findViewById(R.id.img_helper);

        if (statusBarEnabled) {
            statusBarHelper = new OverlayController(getApplicationContext(), helperImage, windowManager, helperView, widthCustom, positionCustom, devicePolicyManager);
            statusBarHelper.show();
            AppConstants.statusBarRunning = true;
        }
    }

    public void setupDoubleTapScreenOff() {
        //Double Tap Screen Off
        doubleTapScreenOffEnabled = settings.getBoolean("toggle_doubleTapScreenOff");
        lockScreenEnabled = settings.getBoolean("chk_enableDoubleTapLockScreen");

        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        helperView = layoutInflater.inflate(R.layout.layout_double_tap_helper, null);

        // Overwrites the default 200 with the stored value before ScreenOffDoubleTap is built.
        doubleTapOffSpeed = settings.getInt("seekBar_doubleTapOffSpeed");
        if (doubleTapScreenOffEnabled) {
            doubleTapOverlay = new ScreenOffDoubleTap(getApplicationContext(), lockScreenEnabled, doubleTapOffSpeed, windowManager, helperView, devicePolicyManager);
            doubleTapOverlay.attach();
            AppConstants.doubleTapScreenOffRunning = true;
        }
    }


}
