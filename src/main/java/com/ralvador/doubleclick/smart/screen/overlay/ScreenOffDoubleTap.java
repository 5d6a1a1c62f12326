/*
 * Adds a one-pixel window at the top right that watches touches anywhere on the screen. Two touch
 * events closer together than an interval count as a double tap. attach() picks the window type
 * from lockScreenEnabled, installs the timing listener and adds the view; detach() removes it. On
 * a double tap, handleDoubleTap checks which app is in front and calls animateAndLock only when
 * the launcher or this app is showing. It reads the accessibility service's current package on
 * Lollipop and later, and the running task list before that.
 */
package com.ralvador.doubleclick.smart.screen.overlay;

import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.ralvador.doubleclick.smart.screen.Services.SuperAccessibilityService;
import com.ralvador.doubleclick.smart.screen.control.ScreenOffController;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class ScreenOffDoubleTap {
    private Context context;
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    private View overlayView;
    private ScreenOffController locker;
    /**
     * This is static, so a tap seen by one instance counts toward a double tap in another. It
     * starts at 0, so the first touch never triggers.
     */
    private static long lastTapTime = 0;
    private int doubleTapInterval = 0;
    private boolean lockScreenEnabled = false;


    public ScreenOffDoubleTap(Context context,boolean lockScreenEnabled,int doubleTapInterval,WindowManager windowManager,View overlayView,DevicePolicyManager mDevicePolicyManager) {
        this.context = context;
        this.windowManager = windowManager;
        this.overlayView = overlayView;
        this.lockScreenEnabled = lockScreenEnabled;
        this.doubleTapInterval = doubleTapInterval;
        // An interval of 0 means unset and becomes 200 ms.
        if(this.doubleTapInterval == 0){
            this.doubleTapInterval = 200;
        }
        locker = new ScreenOffController(context, mDevicePolicyManager);
    }

    /**
     * Both layout builders make a 1x1 window pinned to the top right with
     * FLAG_WATCH_OUTSIDE_TOUCH, so touches elsewhere arrive as outside events. They differ only in
     * window type: TYPE_SYSTEM_ALERT here and TYPE_SYSTEM_ERROR in createOverlayLayoutParams.
     */
    private void createLegacyLayoutParams() {
        layoutParams = new WindowManager.LayoutParams(1, 1, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.LA_88);

        layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;

    }
    private void createOverlayLayoutParams() {
        layoutParams = new WindowManager.LayoutParams(1, 1, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.LA_88);

        layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;

    }
    /**
     * Resolves the activity that handles the HOME intent and returns its package. It is looked up
     * again on every call.
     */
    private String findLauncherPackageName() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);

        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, 0);

        Log.i("DoubleTapScreenOff","findLauncherPackageName: "+resolveInfo.activityInfo.packageName);

        return resolveInfo.activityInfo.packageName;
    }
    public void attach() {
        if(lockScreenEnabled){
            createOverlayLayoutParams();
        }else{
            createLegacyLayoutParams();
        }
        // The event action is not checked, so every delivered event counts as a tap. With the
        // default 200 ms, a tap at 1000 ms sets lastTapTime. A second tap at 1150 ms passes 1200 >
        // 1150 and triggers handleDoubleTap; one at 1250 ms does not. The time is updated after
        // the check, so a third quick tap triggers again.
        overlayView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // two touches within the interval count as a double tap
                if (lastTapTime + doubleTapInterval > System.currentTimeMillis()) {
                    handleDoubleTap();
                }
                lastTapTime = System.currentTimeMillis();
                // Returning false leaves the event unconsumed.
                return false;
            }
        });
        windowManager.addView(overlayView, layoutParams);
    }

    public void handleDoubleTap() {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            // Here contains is tested against the static currentPackage of the accessibility
            // service, and either the launcher or this app matches. The older path below needs an
            // exact match with the top task's package.
            if(SuperAccessibilityService.currentPackage.contains(findLauncherPackageName()) || SuperAccessibilityService.currentPackage.contains("com.ralvador.doubleclick.smart.screen")){
                Log.i("DoubleTapScreenOff","SetDoubleTap: Double tap ok by accessibility");
                locker.animateAndLock();
            }
        }
        else if(findLauncherPackageName().equals(getTopPackageName())) {
              locker.animateAndLock();
        }
    }
    /**
     * Uses usage stats on Lollipop and later and the running task list before that. Any exception
     * is logged and the empty string is returned. handleDoubleTap calls this only below Lollipop.
     */
    public String getTopPackageName(){
        String topActivity = "";
        try{
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                topActivity = getTopPackageFromUsageStats();
            }else{
                topActivity = am.getRunningTasks(1).get(0).topActivity.getPackageName();
            }
        }catch(Exception e){
            Log.i("DoubleTapScreenOff",  "Error: "+e.getMessage());
        }
        return topActivity;
    }
    /**
     * Queries the daily usage buckets for the last 10 seconds and keys them by last-used time, so
     * the TreeMap's last key gives the most recently used package. If two entries share a time,
     * the later one in the list wins. With no stats, or on any exception, the empty string is
     * returned.
     */
    public String getTopPackageFromUsageStats() {

        String topActivity = "";
        try{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                UsageStatsManager mUsageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
                final long end = System.currentTimeMillis();

                List<UsageStats> stats = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, end-10000, end);
                if (stats != null) {
                    SortedMap<Long, UsageStats> mySortedMap = new TreeMap<>();


                    for (UsageStats usageStats : stats) {
                        mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
                    }
                    if (mySortedMap != null && !mySortedMap.isEmpty()) {
                        topActivity =  mySortedMap.get(mySortedMap.lastKey()).getPackageName();
                        Log.i("DoubleTapScreenOff","getTopActivityFromL: "+topActivity);
                        return topActivity;
                    }
                }
            }
        }catch (Exception e){

        }


        return topActivity;
    }
    /**
     * Must follow attach(), because removing a view the window manager does not hold throws.
     */
    public void detach() {
        if (overlayView != null) {
            windowManager.removeView(overlayView);
        }
    }


}
