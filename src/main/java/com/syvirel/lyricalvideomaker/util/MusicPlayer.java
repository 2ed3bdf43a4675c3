/*
 * Holds a MediaPlayer and the current SongInfo; play runs the player through reset, setDataSource,
 * prepare and start for the song's path and records the outcome in the song's isplay flag.
 * setMediaPlayer and setSong take effect at the next play.
 */
package com.syvirel.lyricalvideomaker.util;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;

import com.syvirel.lyricalvideomaker.model.SongInfo;

/** Plays the song picked in a music list through the screen's MediaPlayer. */
public class MusicPlayer {

    /** The screen hosting a music list: told which song was picked. */
    public interface OnMusicSelectedListener {
        void onMusicSelected(int requestCode, int resultCode, Intent data);
    }

    private final Context context;
    private final OnMusicSelectedListener listener;
    private MediaPlayer mediaPlayer;
    private SongInfo song;

    /** history: the screen's play history, kept by the screen itself. */
    public MusicPlayer(Context context, MediaPlayer mediaPlayer, OnMusicSelectedListener listener,
                       Object history) {
        this.context = context;
        this.mediaPlayer = mediaPlayer;
        this.listener = listener;
    }

    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    public void setSong(SongInfo song) {
        this.song = song;
    }

    /** Starts the song from its beginning; a file that can't be played is skipped. */
    public void play() {
        // A missing player, song or path returns quietly and leaves isplay as it was.
        if (mediaPlayer == null || song == null || song.path == null) {
            return;
        }
        try {
            // reset returns the player to its idle state, which setDataSource requires, so a
            // player already playing can take a new song.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(song.path);
            // prepare is synchronous and blocks the calling thread until the file is ready.
            mediaPlayer.prepare();
            mediaPlayer.start();
            song.isplay = true;
        } catch (Exception e) {
            song.isplay = false;
        }
    }
}
