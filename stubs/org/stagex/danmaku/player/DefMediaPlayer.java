// Stand-in for the native player library's default player: hands every call on to android.media.MediaPlayer.
package org.stagex.danmaku.player;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

public class DefMediaPlayer extends AbsMediaPlayer {

    protected final MediaPlayer player = new MediaPlayer();
    private OnProgressUpdateListener progressListener;
    private OnErrorListener errorListener;
    private boolean timerStopped;

    public DefMediaPlayer() {
    }

    @Override
    public void setDataSource(String path) {
        try {
            player.setDataSource(path);
        } catch (Exception e) {
            // A source that can't be opened goes to the error listener, as with the native player.
            e.printStackTrace();
            // setOnErrorListener must run before setDataSource, or a source that fails to open is
            // only printed.
            if (errorListener != null) {
                errorListener.onError(this, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        player.setDisplay(holder);
    }

    @Override
    public void prepareAsync() {
        try {
            player.prepareAsync();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void start() {
        player.start();
        reportProgress();
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public void stop() {
        player.stop();
    }

    @Override
    public void reset() {
        player.reset();
    }

    @Override
    public void release() {
        timerStopped = true;
        player.release();
    }

    @Override
    public void seekTo(int msec) {
        player.seekTo(msec);
        reportProgress();
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return player.getDuration();
    }

    @Override
    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    @Override
    public void setVolume(float left, float right) {
        player.setVolume(left, right);
    }

    /** Frame grabbing is a feature of the native player; the platform player has none. */
    @Override
    public void setFrameGrabMode(int mode) {
    }

    @Override
    public void setTimerStop(boolean stop) {
        timerStopped = stop;
    }

    /**
     * Progress goes out only once per start() or seekTo(), with no periodic timer, and release()
     * or setTimerStop(true) silences it.
     */
    private void reportProgress() {
        if (progressListener != null && !timerStopped) {
            progressListener.onProgressUpdate(this, player.getCurrentPosition(), player.getDuration());
        }
    }

    @Override
    public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
        player.setOnBufferingUpdateListener(listener == null ? null : new MediaPlayer.OnBufferingUpdateListener() {
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                listener.onBufferingUpdate(DefMediaPlayer.this, percent);
            }
        });
    }

    @Override
    public void setOnCompletionListener(final OnCompletionListener listener) {
        player.setOnCompletionListener(listener == null ? null : new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                listener.onCompletion(DefMediaPlayer.this);
            }
        });
    }

    @Override
    public void setOnErrorListener(final OnErrorListener listener) {
        // Kept here as well so that setDataSource can report open failures, which MediaPlayer's
        // own error callback never sees.
        errorListener = listener;
        player.setOnErrorListener(listener == null ? null : new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return listener.onError(DefMediaPlayer.this, what, extra);
            }
        });
    }

    @Override
    public void setOnInfoListener(final OnInfoListener listener) {
        player.setOnInfoListener(listener == null ? null : new MediaPlayer.OnInfoListener() {
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return listener.onInfo(DefMediaPlayer.this, what, extra);
            }
        });
    }

    @Override
    public void setOnPreparedListener(final OnPreparedListener listener) {
        player.setOnPreparedListener(listener == null ? null : new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                listener.onPrepared(DefMediaPlayer.this);
            }
        });
    }

    @Override
    public void setOnProgressUpdateListener(OnProgressUpdateListener listener) {
        progressListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener listener) {
        player.setOnVideoSizeChangedListener(listener == null ? null : new MediaPlayer.OnVideoSizeChangedListener() {
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                listener.onVideoSizeChangedListener(DefMediaPlayer.this, width, height);
            }
        });
    }
}
