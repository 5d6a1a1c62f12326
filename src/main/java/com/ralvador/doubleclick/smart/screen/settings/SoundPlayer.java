/*
 * Plays one of twelve raw sounds for screen-on or screen-off events. The choice comes from the
 * stored "soundOnPosition" or "soundOffPosition". Each call creates its own MediaPlayer, which
 * frees itself when playback ends.
 */
package com.ralvador.doubleclick.smart.screen.settings;

import android.content.Context;
import android.media.MediaPlayer;

import com.ralvador.doubleclick.smart.screen.R;

public class SoundPlayer {
    private Preferences prefs;
    private Context context;

    public SoundPlayer(Context c) {
        context = c;
        prefs = new Preferences(context);
    }

    /**
     * MediaPlayer.create returns null when the resource cannot be prepared. The resulting
     * NullPointerException is caught, so a failed sound is silently skipped.
     */
    private void playSound(int soundRawId) {
        try {
            final MediaPlayer mediaPlayer = MediaPlayer.create(context, soundRawId);
            mediaPlayer.start();

            // The listener is attached after start, and releasing in onCompletion frees the player
            // once the clip finishes.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
        } catch (Exception e) {
        }


    }

    /**
     * Position 1 plays s1 through position 12, which plays s12. Position 0, the default for a
     * missing key, and any value outside 1 to 12 play nothing.
     */
    public void playOnSound() {
        switch (prefs.getInt("soundOnPosition")) {
            case 1:
                playSound(R.raw.s1);
                break;
            case 2:
                playSound(R.raw.s2);
                break;
            case 3:
                playSound(R.raw.s3);
                break;
            case 4:
                playSound(R.raw.s4);
                break;
            case 5:
                playSound(R.raw.s5);
                break;
            case 6:
                playSound(R.raw.s6);
                break;
            case 7:
                playSound(R.raw.s7);
                break;
            case 8:
                playSound(R.raw.s8);
                break;
            case 9:
                playSound(R.raw.s9);
                break;
            case 10:
                playSound(R.raw.s10);
                break;
            case 11:
                playSound(R.raw.s11);
                break;
            case 12:
                playSound(R.raw.s12);
                break;
            default:
                break;
        }
    }

    /**
     * Uses the same position-to-sound mapping as playOnSound, but reads the off-sound key, so the
     * two events can use different sounds.
     */
    public void playOffSound() {
        switch (prefs.getInt("soundOffPosition")) {
            case 1:
                playSound(R.raw.s1);
                break;
            case 2:
                playSound(R.raw.s2);
                break;
            case 3:
                playSound(R.raw.s3);
                break;
            case 4:
                playSound(R.raw.s4);
                break;
            case 5:
                playSound(R.raw.s5);
                break;
            case 6:
                playSound(R.raw.s6);
                break;
            case 7:
                playSound(R.raw.s7);
                break;
            case 8:
                playSound(R.raw.s8);
                break;
            case 9:
                playSound(R.raw.s9);
                break;
            case 10:
                playSound(R.raw.s10);
                break;
            case 11:
                playSound(R.raw.s11);
                break;
            case 12:
                playSound(R.raw.s12);
                break;
            default:
                break;
        }
    }
}
