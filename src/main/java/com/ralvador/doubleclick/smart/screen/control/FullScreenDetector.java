package com.ralvador.doubleclick.smart.screen.control;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.ralvador.doubleclick.smart.screen.settings.Preferences;

/**
 * Tracks whether the foreground app is full screen by watching a transparent overlay that fills
 * the display, and stores the result under "isFullScreen" for ScreenOffController.
 */
public class FullScreenDetector {

    private int height = 0;
    private int width = 0;
    private WindowManager windowManager;
    private Context context;
    private WindowManager.LayoutParams layoutParams;
    private View overlayView;
    private Preferences prefs;
    private boolean fullScreen;

    public FullScreenDetector(Context context) {
        this.context = context;
        prefs = new Preferences(this.context);
    }


    /**
     * <p>
     * Get device display height.
     * </p>
     */
    private int getDisplayHeight() {
        // Stays 0 if the display lookup throws, so callers get 0 rather than an exception.
        int measuredHeight = 0;
        try {
            android.view.Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            measuredHeight = display.getHeight();
        } catch (Exception e) {
        }

        return measuredHeight;
    }

    /**
     * <p>
     * Get device display width.
     * </p>
     */
    private int getDisplayWidth() {
        int measuredWidth = 0;
        try {
            android.view.Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            measuredWidth = display.getWidth();
        } catch (Exception e) {
        }
        return measuredWidth;
    }

    /**
     * Start listening to full-screen changes. Call detach when done.
     */
    public void attach() {

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // Create the parameters used to configure your overlay view.
        layoutParams = new WindowManager.LayoutParams();

        // A system overlay sits above other apps, and addView below fails without the overlay
        // permission.
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;

        // Place the overlay view at the top right
        layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;

        // Not focusable, so input and key focus stay with the app underneath.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.format = PixelFormat.TRANSPARENT;

        // Create the view and add it
        overlayView = new View(context);
        windowManager.addView(overlayView, layoutParams);

        // Read on attach and again on every layout pass, so a rotation is seen.
        height = getDisplayHeight();
        width = getDisplayWidth();

        // Fires on every layout pass of the overlay, so the preference is rewritten each time, not
        // only when it changes.
        overlayView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                height = getDisplayHeight();
                width = getDisplayWidth();
                // The overlay fills the whole display only when no system bar takes space
                if (height != overlayView.getHeight() &&
                        width == overlayView.getWidth()) {
                    Log.d("Full", "normal");
                    // Example: display 1080x1920 and overlay 1080x1845 gives normal; overlay
                    // 1080x1920 gives full screen; any width difference also counts as full
                    // screen.
                    fullScreen = false;
                    prefs.putBoolean("isFullScreen", false);
                } else {
                    fullScreen = true;
                    Log.d("Full", "full screen");
                    prefs.putBoolean("isFullScreen", true);
                }
            }
        });
    }

    /**
     * Stop listening to full-screen changes.
     */
    public void detach() {
        // Only acts after attach has created the overlay.
        if (overlayView != null) {
            windowManager.removeView(overlayView);
            height = 0;
            width = 0;
        }
    }

}
