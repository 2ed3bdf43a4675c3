/*
 * Keeps one lazily created MediaPlayer and passes its events on to a list of listeners. load()
 * resets or creates the player, installs the prepared, buffering and completion callbacks and
 * prepares asynchronously, and the player starts by itself when preparation ends. While it plays,
 * a runnable on the main-thread handler reports progress every 200 ms and reposts itself; pause(),
 * stop(), completion and the next load remove it. stop() releases the player, and a later load()
 * builds a fresh one.
 */
package com.syvirel.lyricalvideomaker.util;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The one music player shared by the screens that preview a song: load a file, play, pause, seek
 * by fraction, and tell the listeners of progress, buffering, completion and reset.
 */
public class TaskManager {

	public interface PlaybackListener {
		void onProgress(MediaPlayer mp, float progress);

		void onBufferingUpdate(MediaPlayer mp, int percent);

		void onCompletion(MediaPlayer mp);

		void onReset(MediaPlayer mp);
	}

	private static final int PROGRESS_INTERVAL_MS = 200;
	private static TaskManager instance;

	private final List<PlaybackListener> listeners = new ArrayList<PlaybackListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private MediaPlayer mediaPlayer;
	/**
	 * False from reset until onPrepared; meanwhile play, pause and seekTo do nothing and isPlaying
	 * answers false, because the player can't be started before it is prepared.
	 */
	private boolean prepared = false;

	private final Runnable progressTask = new Runnable() {
		@Override
		public void run() {
			if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
				int duration = mediaPlayer.getDuration();
				// Progress is a fraction: 30000 ms into a 120000 ms song gives 0.25, and an
				// unknown or zero duration gives 0.
				float progress = duration > 0 ? mediaPlayer.getCurrentPosition() / (float) duration : 0f;
				// Listeners are copied first, so one may remove itself inside its callback without
				// breaking the loop.
				for (PlaybackListener l : new ArrayList<PlaybackListener>(listeners)) {
					l.onProgress(mediaPlayer, progress);
				}
				// The repost sits inside the check, so the loop ends by itself once the player is
				// no longer playing.
				handler.postDelayed(this, PROGRESS_INTERVAL_MS);
			}
		}
	};

	public static synchronized TaskManager getInstance() {
		if (instance == null) {
			instance = new TaskManager();
		}
		return instance;
	}

	public void addListener(PlaybackListener listener) {
		// Null, and a listener already added, are ignored, so each listener is called once per
		// event.
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(PlaybackListener listener) {
		listeners.remove(listener);
	}

	/** Loads the file and starts it once it is ready. */
	public void load(String path, boolean looping) {
		// Resets first so the player is back in its idle state, where a new data source is
		// accepted.
		reset();
		try {
			mediaPlayer.setDataSource(path);
			mediaPlayer.setLooping(looping);
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void reset() {
		// A pending progress report for the previous file is dropped before the player changes.
		handler.removeCallbacks(progressTask);
		prepared = false;
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		} else {
			mediaPlayer.reset();
		}
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				prepared = true;
				// A local file is all there as soon as it is open.
				for (PlaybackListener l : new ArrayList<PlaybackListener>(listeners)) {
					l.onBufferingUpdate(mp, 100);
				}
				play();
			}
		});
		mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				for (PlaybackListener l : new ArrayList<PlaybackListener>(listeners)) {
					l.onBufferingUpdate(mp, percent);
				}
			}
		});
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				handler.removeCallbacks(progressTask);
				for (PlaybackListener l : new ArrayList<PlaybackListener>(listeners)) {
					l.onCompletion(mp);
				}
			}
		});
		// Listeners hear onReset before the new file is set, with the player already idle.
		for (PlaybackListener l : new ArrayList<PlaybackListener>(listeners)) {
			l.onReset(mediaPlayer);
		}
	}

	public void play() {
		if (mediaPlayer != null && prepared && !mediaPlayer.isPlaying()) {
			mediaPlayer.start();
			// Removing before posting keeps a single progress loop running.
			handler.removeCallbacks(progressTask);
			handler.post(progressTask);
		}
	}

	public void pause() {
		if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
		// The loop is removed even when nothing was playing.
		handler.removeCallbacks(progressTask);
	}

	/** Seeks to a fraction (0 to 1) of the song and plays from there. */
	public void seekTo(float percent) {
		if (mediaPlayer != null && prepared) {
			// Example: 0.5 of a 200000 ms song seeks to 100000 ms; the fraction is not clamped
			// here.
			mediaPlayer.seekTo((int) (mediaPlayer.getDuration() * percent));
			play();
		}
	}

	public boolean isPlaying() {
		return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
	}

	public void stop() {
		handler.removeCallbacks(progressTask);
		if (mediaPlayer != null) {
			try {
				// Stopping is skipped before preparation ends, since MediaPlayer throws
				// IllegalStateException for stop() in the idle and initialized states.
				if (prepared) {
					mediaPlayer.stop();
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			mediaPlayer.release();
			// Cleared so the next load() makes a new player instead of touching the released one.
			mediaPlayer = null;
		}
		prepared = false;
	}
}
