/*
 * Plays one notification sound at a time and reports when it finishes. play releases any earlier
 * player, then creates a MediaPlayer for the resource or for the default notification URI. On
 * completion it releases that player and calls the PlayComplete callback.
 */
package com.zalrarex.styleos12.free.until;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.RingtoneManager;

import com.zalrarex.styleos12.free.constant.Constant;

public class MediaPlaySms {

    public MediaPlaySms(PlayComplete playComplete) {
        this.playComplete = playComplete;
    }

    private PlayComplete playComplete;

    private MediaPlayer mMediaPlayer;

    /**
     * Clearing the field makes a second call do nothing, so both play and the completion listener
     * can call this.
     */
    private void stop() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Constant.SOUND_DEFAULT plays the default notification sound. MediaPlayer.create returns null
     * when the sound can't be played; nothing plays then.
     */
    public void play(Context context, int res) {
        stop();
        if (res != Constant.SOUND_DEFAULT)
            mMediaPlayer = MediaPlayer.create(context, res);
        else mMediaPlayer = MediaPlayer.create(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        if (mMediaPlayer == null) return;
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                stop();
                // The callback may be null; it runs only after the player has been released.
                if (playComplete != null)
                    playComplete.complete();
            }
        });
        mMediaPlayer.start();
    }

    public interface PlayComplete {
        void complete();
    }
}
