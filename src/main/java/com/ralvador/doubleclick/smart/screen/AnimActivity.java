/*
 * Full-screen activity that plays one of twelve screen-off effects, chosen by the "animPosition"
 * preference, then finishes after a delay. Unless AppConstants.skipLock is set, finishing locks
 * the device through DevicePolicyManager.lockNow. onCreate reads the preferences and sizes the
 * image, then calls playAnimation, which posts FinishRunnable after duration milliseconds. The
 * overridden finish does the locking, so both the timed finish and leaving with the home key lock
 * the screen.
 */
package com.ralvador.doubleclick.smart.screen;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.CycleInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralvador.doubleclick.smart.screen.settings.AppConstants;
import com.ralvador.doubleclick.smart.screen.settings.DisplayHelper;
import com.ralvador.doubleclick.smart.screen.settings.Preferences;

public class AnimActivity extends AppCompatActivity {
private ImageView animView;
private Preferences prefs;
private int animPosition = 0;
private RelativeLayout rootView;
private Interpolator interpolator;
private DisplayHelper screenHelper;
/**
 * Equals 900 plus the saved "seekBar_animOffSpeed" value. For example, a saved 300 gives 1200 ms,
 * so effects 1 and 2 run for 450 ms and effects 3 and 5 run for 1000 ms.
 */
private int duration;
private DevicePolicyManager policyManager;
@Override
public void onAttachedToWindow() {
    // Show above the lock screen and dismiss the keyguard
    this.getWindow().addFlags(
            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    this.getWindow().addFlags(
            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
}

/**
 * No immersive flag is set, so the system shows the bars again on the first touch. Any failure
 * here is ignored.
 */
public void hideSystemUi() {
    try {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
        );
    } catch (Exception e) {
    }


}

/**
 * The activity is finished first and the device is locked afterwards. lockNow throws
 * SecurityException when the app is not an active device admin, and the empty catch lets finish
 * complete anyway.
 */
public void finish() {

    super.finish();

    try {
        if (!AppConstants.skipLock) {
            policyManager.lockNow();
        }
    } catch (Exception e) {

    }


}

/**
 * Cases 1, 2, 3 and 5 start a view animation on animView and then mark it INVISIBLE. Cases 4 and 6
 * to 12 only hide the image and set window animations through overridePendingTransition. Any other
 * value plays nothing, but the delayed finish is still posted.
 */
public void playAnimation() {
    switch (animPosition) {
        case 1:
            Animation crtVertical = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.crt_vertical);
            crtVertical.setDuration(duration - 750);
            animView.startAnimation(crtVertical);
            animView.setVisibility(View.INVISIBLE);
            break;
        case 2:
            Animation crtTvHorizontal = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.crt_tv_horizontal);
            crtTvHorizontal.setDuration(duration - 750);
            animView.startAnimation(crtTvHorizontal);
            animView.setVisibility(View.INVISIBLE);
            break;
        case 3:
            Animation zoomIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in);
            zoomIn.setDuration(duration - 200);
            // CycleInterpolator(2) runs the zoom along two sine cycles within zoomIn's duration,
            // so it grows and shrinks back twice.
            interpolator = new CycleInterpolator(2.00f);
            zoomIn.setInterpolator(interpolator);
            animView.startAnimation(zoomIn);
            animView.setVisibility(View.INVISIBLE);
            break;
        case 4:
            animView.setVisibility(View.INVISIBLE);
            overridePendingTransition(R.anim.zoom_out2, R.anim.zoom_out2);

            break;
        case 5:
            Animation circleRotate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_circle);
            circleRotate.setDuration(duration - 200);
            animView.startAnimation(circleRotate);
            animView.setVisibility(View.INVISIBLE);

            break;
        case 6:
            animView.setVisibility(View.INVISIBLE);
            overridePendingTransition(R.anim.bottom_to_top, R.anim.bottom_to_top);
            break;
        case 7:
            animView.setVisibility(View.INVISIBLE);
            overridePendingTransition(R.anim.top_to_bottom, R.anim.top_to_bottom);
            break;
        case 8:
            animView.setVisibility(View.INVISIBLE);
            overridePendingTransition(R.anim.anim_left_to_right, R.anim.anim_left_to_right);
            break;
        case 9:
            animView.setVisibility(View.INVISIBLE);
            overridePendingTransition(R.anim.anim_right_to_left, R.anim.anim_right_to_left);
            break;
        case 10:
            animView.setVisibility(View.INVISIBLE);
            overridePendingTransition(R.anim.rotate2, R.anim.rotate2);
            break;
        case 11:
            animView.setVisibility(View.INVISIBLE);
            overridePendingTransition(R.anim.shrink_and_rotate_b, R.anim.shrink_and_rotate_b);
            break;
        case 12:
            animView.setVisibility(View.INVISIBLE);
            overridePendingTransition(R.anim.shrink_and_rotate_a, R.anim.shrink_and_rotate_a);
            break;
        default:
            break;
    }
    // The Handler is created on the UI thread, so FinishRunnable runs there after duration,
    // whether or not the view animation has ended.
    Handler handler = new Handler();
    handler.postDelayed(new FinishRunnable(), duration);
}

class FinishRunnable implements Runnable {
    @Override
    public void run() {
        finish();
    }
}

@Override
protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_anim);
    hideSystemUi();
    screenHelper = new DisplayHelper();

    int width = screenHelper.getScreenWidth(this);
    prefs = new Preferences(this);
    animView = findViewById(R.id.img_anim);
    // The screen width is used as the height, so the image is a square as wide as the screen.
    RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, width);

    animView.setLayoutParams(relativeParams);
    rootView = findViewById(R.id.anim_rootView);

    animPosition = prefs.getInt("animPosition");
    duration = 900 + prefs.getInt("seekBar_animOffSpeed");
    policyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
    // Exceptions from playAnimation are dropped so that onCreate still completes.
    try {
        playAnimation();
    } catch (Exception e) {

    }

}

/**
 * Runs when the user leaves, for example with the home key. Calling finish here also applies the
 * lock.
 */
@Override
protected void onUserLeaveHint() {


    finish();
    super.onUserLeaveHint();
}

}
