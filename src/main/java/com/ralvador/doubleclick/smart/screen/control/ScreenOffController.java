/*
 * Decides whether a double-tap should turn the screen off, then either starts AnimActivity or
 * locks the device at once through DevicePolicyManager. The constructor reads the mode and
 * vibration settings from Preferences once, so later changes take effect only in a new instance.
 * lockIfNeeded is the entry point: the "all" mode locks every time; otherwise shouldLock tests the
 * chosen condition. The condition is either that the home app is in the foreground, or that the
 * "isFullScreen" flag written by FullScreenDetector's layout listener is false.
 */
package com.ralvador.doubleclick.smart.screen.control;

import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.util.Log;

import com.ralvador.doubleclick.smart.screen.AnimActivity;
import com.ralvador.doubleclick.smart.screen.settings.AppConstants;
import com.ralvador.doubleclick.smart.screen.settings.Preferences;
import com.ralvador.doubleclick.smart.screen.settings.VibrationHelper;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class ScreenOffController {
    private boolean vibrate;
    private boolean enableNonFullScreen;
    private boolean enableHomeScreen;
    private boolean enableAll;
    private Context context;
    private Preferences prefs;
    private DevicePolicyManager policyManager;
    private Intent animIntent;
    private int animPosition = 0;
    private int animDelay;

    public ScreenOffController(Context context, DevicePolicyManager policyManager) {
        this.context = context;
        this.policyManager = policyManager;
        prefs = new Preferences(context);
        vibrate = prefs.getBoolean("chk_settingVibrate");
        enableAll = prefs.getBoolean("rad_settingEnableAll");
        enableHomeScreen = prefs.getBoolean("rad_settingEnableHomeScreen");
        enableNonFullScreen = prefs.getBoolean("rad_settingEnableNon_fullScreen");

        // Missing keys read as false, so on a fresh install all three flags are false and this
        // fallback makes the controller lock everywhere.
        if (!enableNonFullScreen && !enableHomeScreen) {
            enableAll = true;
        }

        animIntent = new Intent(this.context, AnimActivity.class);
        animIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * Home-screen mode wins when both flags are set. With neither flag set this returns false, but
     * lockIfNeeded never reaches it in that case because enableAll was forced true.
     */
    private boolean shouldLock() {
        boolean b = false;
        if (enableHomeScreen) {
            if (getHomePackage().equals(getCurrentApp())) {
                b = true;
            } else {
                b = false;
            }
        } else if (enableNonFullScreen) {
            // If FullScreenDetector has never stored the flag it reads as false, so the screen is
            // locked.
            if (!prefs.getBoolean("isFullScreen")) {
                b = true;
            } else {
                b = false;
            }
        }
        return b;
    }

    /**
     * On Lollipop and later, the answer comes from usage stats and may be an empty string, which
     * then fails the home-package comparison. Older releases take the top activity of the first
     * running task.
     */
    private String getCurrentApp() {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String currentApp = "";
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            currentApp = getTopActivityLollipop();
        } else {
            List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
            ActivityManager.RunningTaskInfo ar = tasks.get(0);
            currentApp = ar.topActivity.getPackageName();
        }

        Log.i("SetScreenOff", "app current: " + currentApp);
        return currentApp;
    }

    public void lockIfNeeded() {
        if (enableAll) {
            animateAndLock();
        } else if (shouldLock()) {
            animateAndLock();
        }
    }


    /**
     * Keys a TreeMap by last-used time so lastKey gives the most recent entry. For example, stats
     * used at 100, 250 and 180 return the package used at 250. Two stats with the same time keep
     * whichever came later in the list. It returns "" on null stats, an empty map or any
     * exception.
     */
    public String getTopActivityLollipop() {
        String topActivity = "";
        int sdk = Build.VERSION.SDK_INT;
        try {
            if (sdk >= Build.VERSION_CODES.LOLLIPOP) {
                UsageStatsManager mUsageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
                // The query window is the last 10,000 ms before now.
                long time = System.currentTimeMillis();
                // We get usage stats for the last 10 seconds
                List<UsageStats> stats = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000 * 10, time);
                // Sort the stats by the last time used
                if (stats != null) {
                    SortedMap<Long, UsageStats> mySortedMap = new TreeMap<Long, UsageStats>();
                    for (UsageStats usageStats : stats) {
                        mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
                    }
                    if (mySortedMap != null && !mySortedMap.isEmpty()) {
                        topActivity = mySortedMap.get(mySortedMap.lastKey()).getPackageName();
                        try {
                            Log.i("SetScreenOff", "getTopActivtyFromLolipopOnwards: " + topActivity);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return topActivity;
    }



    /**
     * Any exception is swallowed. For example, lockNow throws SecurityException when the app is
     * not an active device admin, and then nothing happens.
     */
    public void animateAndLock() {
        try {
            if (vibrate) {
                new VibrationHelper(context).vibrate(30);
            }

            animPosition = prefs.getInt("animPosition");
            // The stored slider value is offset by 900, so a slider value of 300 gives 1200.
            animDelay = prefs.getInt("seekBar_animOffSpeed") + 900;

            // Position 0, which is also the default for a missing key, locks immediately without
            // animation. Any positive position clears AppConstants.animationFinished before
            // starting the animation activity.
            if (animPosition > 0) {
                AppConstants.animationFinished = false;
                context.startActivity(animIntent);
            } else {
                policyManager.lockNow();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Resolves the activity that handles ACTION_MAIN with CATEGORY_HOME and returns its package.
     * shouldLock compares this package with the foreground one.
     */
    public String getHomePackage() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, 0);
        String currentHomePackage = resolveInfo.activityInfo.packageName;
        Log.i("SetScreenOff", currentHomePackage);
        return currentHomePackage;
    }
}
