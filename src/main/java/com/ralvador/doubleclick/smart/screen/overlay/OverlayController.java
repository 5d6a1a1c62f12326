/*
 * Puts a touch strip over the status bar area as a system window and turns gestures on it into
 * actions. The constructor stores the window manager, the views and the placement, and builds a
 * ScreenOffController. show() sizes the window to the status bar height, sets its gravity from
 * position, wires the touch handling and adds the view; hide() removes it. Each touch first goes
 * through a swipe check, where a downward drag expands the notification panel, and then to a
 * GestureDetector whose double tap calls the controller's animateAndLock. When this app's own
 * package is in front, the strip is tinted grey for a moment and then made transparent.
 */
package com.ralvador.doubleclick.smart.screen.overlay;

import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ralvador.doubleclick.smart.screen.R;
import com.ralvador.doubleclick.smart.screen.control.ScreenOffController;
import com.ralvador.doubleclick.smart.screen.foreground.ForegroundApp;

import java.lang.reflect.Method;
import java.util.List;

public class OverlayController {
    private  Context context;
    private  ImageView imageView;
    private  WindowManager windowManager;
    private  View view;
    /**
     * Both are overwritten by the constructor; show() uses position to pick the gravity.
     */
    private  int width = 150,position = 0;
    private  DevicePolicyManager mDevicePolicyManager;

    private GestureDetector gestureDetector ;

    private  ScreenOffController lockHelper;
    private WindowManager.LayoutParams params;

    public OverlayController(Context context,ImageView imageView,WindowManager windowManager,View view,int width,int position,DevicePolicyManager mDevicePolicyManager) {
        this.context = context;
        this.imageView = imageView;
        this.windowManager= windowManager;
        this.view = view;
        this.mDevicePolicyManager = mDevicePolicyManager;
        this.width = width;
        this.position = position;
        // Position 0 ignores the given width and spans the full screen, so width 150 with position
        // 0 becomes MATCH_PARENT.
        if(this.position == 0){
            this.width = WindowManager.LayoutParams.MATCH_PARENT;
        }

        lockHelper = new ScreenOffController(this.context,this.mDevicePolicyManager);

    }

    /**
     * Looks up the platform's status_bar_height dimension by name. getIdentifier returns 0 when no
     * such resource exists, and the window height is then 0.
     */
    private int getStatusBarHeight() {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * Before Lollipop the reflective expand() is used. On Lollipop and later, or when that
     * reflective call throws, it falls back to expandNotificationsPanel, which catches its own
     * failures, so nothing escapes this method.
     */
    private  void expandStatusBar(){
        try {
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                expandNotificationsPanel();
            }else {
                Object statusBarService = context.getSystemService("statusbar");
                Class<?> statusBarManager = Class.forName("android.app.StatusBarManager");
                Method expand = statusBarManager.getMethod("expand");
                expand.invoke(statusBarService);
            }
        }catch (Exception e){
            expandNotificationsPanel();
            Log.d("StatusBar Error",String.valueOf(e.getMessage()));
        }
    }


    /**
     * Calls the hidden expandNotificationsPanel method of android.app.StatusBarManager by
     * reflection. Any failure, such as the method being absent, is only logged.
     */
    private  void expandNotificationsPanel() {
        try{
            Object sbservice = context.getSystemService("statusbar");
            Class<?>statusbarManager = Class.forName("android.app.StatusBarManager");
            Method showsb = statusbarManager.getMethod("expandNotificationsPanel");
            showsb.invoke(sbservice);
        }
        catch (Exception ex){
            Log.d("expandNotice Error",String.valueOf(ex.getMessage()));
        }

    }

    /**
     * Builds a fresh GestureDetector on every call and then adds the view. Call it once before
     * hide(), because the window manager rejects a view that is already added.
     */
    public  void show() {
        gestureDetector =  new GestureDetector(context, new DoubleTapGestureListener());

        // set the layout parameters of the window
        params = new WindowManager.LayoutParams(
                width,
                getStatusBarHeight(),
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSPARENT);
        // Define the position of the
        // window within the screen
        switch (position){
            // Positions 0 and 1 both centre the strip at the top, 2 pins it to the left and 3 to
            // the right; any other value keeps the default gravity.
            case 0:
                params.gravity = Gravity.TOP | Gravity.CENTER;
                break;
            case 1:
                params.gravity = Gravity.TOP | Gravity.CENTER;
                break;
            case 2:
                params.gravity = Gravity.TOP | Gravity.LEFT;
                break;
            case 3:
                params.gravity = Gravity.TOP | Gravity.RIGHT;
                break;
            default:
        }


        // contains is used rather than equals, so a process name made of the package plus a suffix
        // also matches. An empty result from getTopPackageName never matches.
        if(getTopPackageName().contains(context.getPackageName())){
            imageView.setBackgroundColor(context.getApplicationContext().getResources().getColor(R.color.colorGrey1));
            // After 700 ms FadeOutRunnable sets the image alpha to 0. new Handler() binds to the
            // calling thread's looper, so show() must run on a looper thread such as the main
            // thread.
            new Handler().postDelayed(new FadeOutRunnable(), 700);
        }

        imageView.findFocus();
        imageView.setOnTouchListener(new View.OnTouchListener() {
            // These are kept across events so that ACTION_UP can compare its position with the
            // ACTION_DOWN before it.
            float downX, downY,upX, upY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Coordinates relative to this view, with its top left corner as the origin
                        downX = event.getX();
                        downY = event.getY();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        upX = event.getX();
                        upY = event.getY();
                        // a downward swipe opens the notification panel
                        if(downY<upY){expandStatusBar();};
                        Log.d("Action Down", "Tapped at: (" +
                                upX + "," + upY + ")");
                        break;
                    }
                }
                // Every event, down and up included, is also passed to the detector, which needs
                // the full sequence to recognise a double tap. Its result is what the listener
                // returns.
                return gestureDetector.onTouchEvent(event);
            }
        });
        // Add the view to the window
        windowManager.addView(view, params);
    }

    private class DoubleTapGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Returning true for down claims the gesture, so the detector keeps getting the rest of
         * it. SimpleOnGestureListener returns false here by default.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            lockHelper.animateAndLock();
            return true;
        }
    }

    /**
     * On Lollipop MR1 and later it asks ForegroundApp, on plain Lollipop it takes the first
     * running process name, and on older versions it reads the top task's package. Any exception,
     * such as an empty process list, is swallowed and the empty string is returned.
     */
    public String getTopPackageName(){
        String topActivity = "";
        try{
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP_MR1){
                    topActivity = ForegroundApp.getForegroundApp();
                }else{
                    List<ActivityManager.RunningAppProcessInfo> plist= am.getRunningAppProcesses();
                    if(plist != null){
                        topActivity = plist.get(0).processName;
                    }

                }
            }else{
                topActivity = am.getRunningTasks(1).get(0).topActivity.getPackageName();
            }
        }catch(Exception e){
        }
        return topActivity;
    }

    /**
     * Full transparency only hides the image from view: the window stays attached and still
     * receives touches.
     */
    class FadeOutRunnable implements Runnable {
        @Override
        public void run() {
            imageView.setAlpha(0.0f);
        }
    }
    /**
     * Removes the window added by show() and drops the detector. It must follow show(), because
     * removing a view the window manager does not hold throws.
     */
    public  void hide(){
        if (view != null) {
            windowManager.removeView(view);
            gestureDetector = null;
            Log.d("destroy", "ok");
        }
    }

}
