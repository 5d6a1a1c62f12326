/*
 * Shared base of the Robolectric tests. resetSharedState rebuilds the app and preference handles
 * and clears the static flags in AppConstants, SuperAccessibilityService, ProximityGesture and
 * Billing, which tests set directly and which would otherwise leak into the next test. The helpers
 * turn shadow state into plain answers: which activity or service started or stopped next, whether
 * the keyguard is locked, whether a wake lock is held. Sensors, usage stats and the launcher are
 * faked per test before the service or the lock check reads them.
 */
package com.ralvador.doubleclick.smart.screen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;

import com.ralvador.doubleclick.smart.screen.Services.SuperAccessibilityService;
import com.ralvador.doubleclick.smart.screen.Services.SuperService;
import com.ralvador.doubleclick.smart.screen.gesture.ProximityGesture;
import com.ralvador.doubleclick.smart.screen.settings.AppConstants;
import com.ralvador.doubleclick.smart.screen.settings.Preferences;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;
import java.util.Locale;

import billing.Billing;

/**
 * Shared set-up of the Robolectric tests: the app's static state is reset before each test, and
 * the helpers drive the app as Android does (screens, the service, sensors, the clock).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RobolectricBase {
    /**
     * installLauncher registers this package as the home app, and MoreSettingsTest puts it in
     * usage stats to make the launcher the foreground app.
     */
    static final String LAUNCHER = "com.example.launcher";
    protected Application app;
    /**
     * Tests write keys here before starting a screen or the service, so the code under test reads
     * the intended settings.
     */
    protected Preferences prefs;

    @Before
    public void resetSharedState() {
        app = RuntimeEnvironment.getApplication();
        prefs = new Preferences(app);
        AppConstants.doubleTapScreenOffRunning = false;
        AppConstants.statusBarRunning = false;
        AppConstants.nonFullScreenRunning = false;
        AppConstants.noticeRunning = false;
        SuperAccessibilityService.serviceRunning = false;
        SuperAccessibilityService.currentPackage = "";
        // Reset to -1 before each test, below any reading the tests send (0 to 5).
        ProximityGesture.lastReading = -1;
        Billing.setPaidForTest(false);
        // A fixed US locale keeps formatted text the same on any machine running the tests.
        Locale.setDefault(Locale.US);
    }

    <T extends Activity> T start(Class<T> screen) {
        // setup() runs create, start, postCreate, resume and visible, so views exist and listeners
        // are attached before the test clicks.
        return Robolectric.buildActivity(screen).setup().get();
    }

    /**
     * MainActivity comes first in the app, and the settings screens write to its row labels.
     */
    MainActivity startMain() {
        return start(MainActivity.class);
    }

    void click(Activity activity, int id) {
        // performClick runs the click listener synchronously, so preferences and started intents
        // can be checked right after.
        activity.findViewById(id).performClick();
    }

    Intent nextActivity() {
        // Each call removes the intent it returns, so two calls in a row give two different
        // started activities.
        return shadowOf(app).getNextStartedActivity();
    }

    String nextActivityClass() {
        Intent intent = nextActivity();
        // Null when no activity was started or the intent has no explicit component, as with a
        // settings action.
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }

    boolean isServiceStarted() {
        Intent intent = shadowOf(app).getNextStartedService();
        // Consumes one queued start; the start of another service gives false and is still
        // removed.
        return intent != null && intent.getComponent().getClassName().equals(SuperService.class.getName());
    }

    boolean isServiceStopped() {
        Intent intent = shadowOf(app).getNextStoppedService();
        return intent != null && intent.getComponent().getClassName().equals(SuperService.class.getName());
    }

    /**
     * The tests treat a locked keyguard as the screen having been turned off.
     */
    boolean locked() {
        return ((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked();
    }

    boolean woke() {
        // Only the most recent wake lock is checked, so an older lock that is still held does not
        // count.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        return wakeLock != null && wakeLock.isHeld();
    }

    void lockWith(int animPosition) {
        // The value is stored before the controller is built; the tests only pass 0.
        prefs.putInt("animPosition", animPosition);
        // A fresh controller runs the lock decision once against the current preferences and
        // foreground app.
        new com.ralvador.doubleclick.smart.screen.control.ScreenOffController(app,
                (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE)).lockIfNeeded();
    }

    void later(long ms) {
        // idleFor advances the paused main looper's clock and runs every task due within that
        // span, so after 999 ms a task due at 1000 ms is still pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    void installLauncher() {
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = LAUNCHER;
        home.activityInfo.name = LAUNCHER + ".Home";
        // Registered for the home intent, so resolving ACTION_MAIN with CATEGORY_HOME gives
        // LAUNCHER.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, home);
    }

    SensorManager sensorManager() {
        return (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Sensors must be added before SuperService is created.
     */
    Sensor addSensor(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        // A maximum range of 5 lets tests send 0 for covered and 5 for fully uncovered.
        shadowOf(sensor).setMaximumRange(5f);
        shadowOf(sensorManager()).addSensor(sensor);
        return sensor;
    }

    void send(Sensor sensor, float... values) {
        shadowOf(sensorManager()).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).setTimestamp(1L).build());
    }

    ServiceController<SuperService> startService(boolean screenOn) {
        // The tests pass true for the locking cases and false for the waking ones.
        Intent intent = new Intent(app, SuperService.class).putExtra("screenOn", screenOn);
        // Start id 1; a test that restarts the service gets a new controller.
        return Robolectric.buildService(SuperService.class, intent).create().startCommand(0, 1);
    }

    List<View> overlays() {
        // Views added through the window manager, in the order added; the full-screen detector is
        // the first.
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return windowManager.getViews();
    }
}
