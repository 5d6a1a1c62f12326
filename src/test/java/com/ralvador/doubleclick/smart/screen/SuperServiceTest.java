/*
 * Checks SuperService against its whole lifecycle. With every feature toggle set in prefs,
 * starting the service must add three overlays, raise the three running flags in AppConstants and
 * register the shake, pocket and proximity trackers, and destroying it must undo all of that. A
 * second test picks a sound on MainActivity's spinner and expects exactly one started MediaPlayer
 * when the screen turns off and none more when it turns on.
 */
package com.ralvador.doubleclick.smart.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Sensor;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.Spinner;

import com.ralvador.doubleclick.smart.screen.Services.SuperService;
import com.ralvador.doubleclick.smart.screen.settings.AppConstants;

import org.junit.Test;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

public class SuperServiceTest extends RobolectricBase {

    @Test
    public void everyEnabledDetectorAndOverlayIsSetUpAndTornDown() {
        // The sensors are registered with the shadow sensor manager so the service has something
        // to bind listeners to; shake and pocket both listen on the one accelerometer.
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor proximity = addSensor(Sensor.TYPE_PROXIMITY);
        for (String toggle : new String[]{"toggle_doubleTapScreenOff", "toggle_doubleTapStatusBar",
                "rad_settingEnableNon_fullScreen", "toggle_shake", "chk_shakeRecognize", "toggle_proximity", "toggle_pocket"}) {
            prefs.putBoolean(toggle, true);
        }
        ServiceController<SuperService> service = startService(true);
        SuperService running = service.get();
        // One overlay is expected for each running flag checked on the next line.
        assertEquals(3, overlays().size());
        assertTrue(AppConstants.doubleTapScreenOffRunning && AppConstants.statusBarRunning && AppConstants.nonFullScreenRunning);
        assertTrue(shadowOf(sensorManager()).hasListener(running.shakeTracker, accelerometer));
        assertTrue(shadowOf(sensorManager()).hasListener(running.pocketTracker, accelerometer));
        assertTrue(shadowOf(sensorManager()).hasListener(running.proximityTracker, proximity));

        // Teardown must also clear the static AppConstants flags, or a later test would still see
        // them raised.
        service.destroy();
        assertTrue(overlays().isEmpty());
        assertFalse(AppConstants.doubleTapScreenOffRunning || AppConstants.statusBarRunning || AppConstants.nonFullScreenRunning);
        assertTrue(shadowOf(sensorManager()).getListeners().isEmpty());
    }

    @Test
    public void theChosenSoundsPlayWhenTheScreenTurnsOffAndOn() {
        // This relies on s1 to s12 having consecutive resource ids: for i = 3 the source is
        // R.raw.s1 + 2, which the assertion below expects to equal R.raw.s3. Each gets a 100 ms
        // duration and no preparation delay.
        for (int i = 1; i <= 12; i++) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/"
                    + (R.raw.s1 + i - 1)), new ShadowMediaPlayer.MediaInfo(100, 0));
        }
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every player the code creates is collected here, so the test can count them and inspect
        // each source and state.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(shadow);
            }
        });
        MainActivity main = startMain();
        ((Spinner) main.findViewById(R.id.spinner_soundOff)).setSelection(3);
        // Runs the selection callback that the spinner posts to the main looper; without it the
        // preference would not yet be written.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, prefs.getInt("soundOffPosition"));
        startService(true);

        // The service's receiver reacts to the screen-off broadcast by creating one player for the
        // sound at position 3 and starting it.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, players.size());
        assertEquals(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.s3),
                players.get(0).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        // With only the off sound chosen, turning the screen on must create no second player.
        assertEquals(1, players.size());
    }
}
