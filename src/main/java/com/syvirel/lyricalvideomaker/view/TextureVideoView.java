/*
 * Wraps one MediaPlayer at a time and renders it into this TextureView's surface. setDataSource
 * releases any earlier player, creates a new one and prepares it asynchronously. A start call made
 * before preparation finishes is remembered and carried out in onPrepared. The surface and the
 * player can arrive in either order, and whichever comes second connects them. The prepared flag
 * guards every player call that needs a prepared player.
 */
package com.syvirel.lyricalvideomaker.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

/**
 * A video played into a TextureView: a data source, start, pause, seek and loop, and a listener
 * told when the video is ready, ends, or fails.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

	public interface VideoPlayerListener {
		void setOnCompletionListener();

		void setOnPreparedListener();

		void onError();
	}

	private MediaPlayer mediaPlayer;
	private VideoPlayerListener listener;
	private String dataSource;
	/**
	 * True only from onPrepared until the next error or release.
	 */
	private boolean prepared = false;
	/**
	 * Set by start before preparation finishes; cleared when it fires, on pause and on release.
	 */
	private boolean startWhenPrepared = false;
	/**
	 * Kept here so that a value set before preparation is applied in onPrepared.
	 */
	private boolean looping = false;
	private Surface surface;

	public TextureVideoView(Context context) {
		this(context, null);
	}

	public TextureVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSurfaceTextureListener(this);
	}

	public void setListener(VideoPlayerListener listener) {
		this.listener = listener;
	}

	public boolean hasDataSource() {
		return dataSource != null;
	}

	public boolean isPrepared() {
		return prepared;
	}

	public void setDataSource(String path) {
		// Frees the previous player and resets both flags, so a pending start meant for the old
		// source does not carry over.
		release();
		dataSource = path;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				prepared = true;
				mp.setLooping(looping);
				if (listener != null) {
					listener.setOnPreparedListener();
				}
				// A start deferred by start() runs now, after the listener has been told.
				if (startWhenPrepared) {
					startWhenPrepared = false;
					mp.start();
				}
			}
		});
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (listener != null) {
					listener.setOnCompletionListener();
				}
			}
		});
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				prepared = false;
				if (listener != null) {
					listener.onError();
				}
				// Returning true marks the error as handled, so MediaPlayer does not also call the
				// completion listener.
				return true;
			}
		});
		try {
			mediaPlayer.setDataSource(path);
			// When the texture is not available yet, onSurfaceTextureAvailable attaches the
			// surface later.
			if (surface != null) {
				mediaPlayer.setSurface(surface);
			}
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			if (listener != null) {
				listener.onError();
			}
		}
	}

	public void start() {
		if (mediaPlayer == null) {
			return;
		}
		if (prepared) {
			mediaPlayer.start();
		} else {
			// Remembered and carried out by onPrepared.
			startWhenPrepared = true;
		}
	}

	public void pause() {
		// Also cancels a pending start, so a pause before preparation keeps the video still once
		// it is ready.
		startWhenPrepared = false;
		if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}

	public void seekTo(int msec) {
		// A seek made before preparation is dropped, not deferred.
		if (mediaPlayer != null && prepared) {
			mediaPlayer.seekTo(msec);
		}
	}

	public void setLooping(boolean looping) {
		this.looping = looping;
		if (mediaPlayer != null && prepared) {
			mediaPlayer.setLooping(looping);
		}
	}

	public boolean isPlaying() {
		return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
	}

	public void stopPlayback() {
		// Unlike setDataSource, this also clears the path, so hasDataSource then returns false.
		release();
		dataSource = null;
	}

	private void release() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		prepared = false;
		startWhenPrepared = false;
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
		// Kept in a field so that players created later can attach to it.
		surface = new Surface(texture);
		if (mediaPlayer != null) {
			mediaPlayer.setSurface(surface);
		}
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
		if (mediaPlayer != null) {
			// The player is detached before the surface it draws into is released.
			mediaPlayer.setSurface(null);
		}
		if (surface != null) {
			surface.release();
			surface = null;
		}
		// Returning true tells TextureView that the SurfaceTexture may be released.
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture texture) {
	}
}
