package com.welvavik.samrtlockb.utils;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays the app's voice prompts (res/raw). Callers run on worker threads too; MediaPlayer plays
 * from any thread.
 */
public class SoundUtils {

    public static void play(Context context, int rawId) {
        MediaPlayer player;
        try {
            player = MediaPlayer.create(context.getApplicationContext(), rawId);
        } catch (RuntimeException e) {
            // a prompt that cannot be played is skipped; the job goes on
            return;
        }
        if (player == null) {
            return;
        }
        player.setOnCompletionListener(MediaPlayer::release);
        player.start();
    }
}
