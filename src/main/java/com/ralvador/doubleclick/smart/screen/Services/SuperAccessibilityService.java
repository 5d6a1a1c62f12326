/*
 * Records which app is in front by storing, in the static currentPackage, the package name of each
 * accessibility event the service receives. The static serviceRunning lets other code tell whether
 * the service is connected. When an event comes from the system UI or has no usable package,
 * getForegroundPackage asks the platform directly, choosing a method by API level.
 * onServiceConnected sets the flag, and onDestroy clears both statics, so readers see false and ""
 * once the service is gone.
 */
package com.ralvador.doubleclick.smart.screen.Services;

import android.accessibilityservice.AccessibilityService;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

import com.ralvador.doubleclick.smart.screen.foreground.ForegroundApp;

public class SuperAccessibilityService extends AccessibilityService {
    private String TAG = "SuperAccessibility";
    public static boolean serviceRunning = false;
    public static String currentPackage = "";


    @Override
    public void onCreate() {
    }

    @Override
    public void onInterrupt() {

    }

    @Override
    protected boolean onGesture(int gestureId) {
        return false;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {

            try {
                // String.valueOf on a null package name yields the text "null" rather than null,
                // which is why that text is checked below.
                currentPackage = String.valueOf(event.getPackageName());

                // Events from the system UI package, or with no package, do not say which app is
                // in front, so the value is replaced by a direct query; that query can itself
                // return "".
                if (currentPackage.equals("com.android.systemui") || currentPackage.isEmpty() || currentPackage.equals("null") || currentPackage == null) {
                    currentPackage = getForegroundPackage();
                }

                Log.i(TAG, "onAccPakage: " + currentPackage);

            } catch (Exception e) {
                Log.i(TAG, "ERROR: " + e.getMessage());

            }

    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        serviceRunning = true;
    }

    /**
     * Returns "" when a lookup fails, because exceptions are only logged and the initial value is
     * kept. API 22 and up delegate to ForegroundApp, API 21 takes the first running process name,
     * and older versions take the package of the top task's top activity.
     */
    public String getForegroundPackage() {
        String foregroundApp = "";

        try {

            ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    //use our custom method
                    foregroundApp = ForegroundApp.getForegroundApp();
                    Log.i(TAG, "onTouch: " + foregroundApp);
                } else {
                    // An empty process list makes get(0) throw, which the catch below turns into
                    // an empty result.
                    foregroundApp = activityManager.getRunningAppProcesses().get(0).processName;
                    Log.i(TAG, "getRunningAppProcesses: " + foregroundApp);
                }

            } else {
                foregroundApp = activityManager
                        .getRunningTasks(1)
                        .get(0).topActivity
                        .getPackageName();
            }
        } catch (Exception e) {
            Log.i(TAG, "Error: " + e.getMessage());
        }
        return foregroundApp;

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        serviceRunning = false;

        //clear current app string
        currentPackage = "";
    }
}
