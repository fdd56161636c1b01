/*
 * Gives feedback by sound and by vibration. play respects the sound setting and frees its player
 * when playback ends. vibrate chooses the API that matches the device's Android version.
 */
package com.ixderex.accuclass.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

public class MediaUtils {

    /**
     * The same 200 ms is used on both vibration paths.
     */
    private static final long VIBRATION_MILLIS = 200;

    /**
     * Plays a raw sound once, unless sounds are turned off in the settings.
     */
    public static void play(Context context, int rawRes) {
        if (!SettingUtils.isPlayingSound()) {
            return;
        }
        MediaPlayer player = MediaPlayer.create(context, rawRes);
        // MediaPlayer.create returns null when the player can't be prepared, and then nothing
        // plays.
        if (player == null) {
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The player is released once playback finishes, since no reference to it is kept
                // elsewhere.
                mp.release();
            }
        });
        player.start();
    }

    /**
     * A short vibration, on devices that can vibrate.
     */
    @SuppressWarnings("deprecation")
    public static void vibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // There is no system service or no vibrator hardware, so the call does nothing.
        if (vibrator == null || !vibrator.hasVibrator()) {
            return;
        }
        // VibrationEffect exists from API 26. Older devices use the long overload, which is why
        // the deprecation warning is suppressed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(VIBRATION_MILLIS, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(VIBRATION_MILLIS);
        }
    }
}
