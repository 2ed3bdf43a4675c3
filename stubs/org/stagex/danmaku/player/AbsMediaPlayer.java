// Stand-in for the native player library's player base: the calls and listeners the trim screens use.
package org.stagex.danmaku.player;

import android.view.SurfaceHolder;

public abstract class AbsMediaPlayer {

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(AbsMediaPlayer mp, int percent);
    }

    public interface OnCompletionListener {
        void onCompletion(AbsMediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(AbsMediaPlayer mp, int what, int extra);
    }

    public interface OnInfoListener {
        boolean onInfo(AbsMediaPlayer mp, int what, int extra);
    }

    public interface OnPreparedListener {
        void onPrepared(AbsMediaPlayer mp);
    }

    public interface OnProgressUpdateListener {
        void onProgressUpdate(AbsMediaPlayer mp, int time, int length);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChangedListener(AbsMediaPlayer mp, int width, int height);
    }

    /** The platform player when asked for the default one, else the VLC player. */
    public static AbsMediaPlayer getMediaPlayer(boolean useDefault) {
        return useDefault ? new DefMediaPlayer() : new VlcMediaPlayer();
    }

    public abstract void setDataSource(String path);

    public abstract void setDisplay(SurfaceHolder holder);

    public abstract void prepareAsync();

    public abstract void start();

    public abstract void pause();

    public abstract void stop();

    public abstract void reset();

    public abstract void release();

    public abstract void seekTo(int msec);

    public abstract boolean isPlaying();

    public abstract int getCurrentPosition();

    public abstract int getDuration();

    public abstract int getVideoWidth();

    public abstract int getVideoHeight();

    public abstract void setVolume(float left, float right);

    public abstract void setFrameGrabMode(int mode);

    public abstract void setTimerStop(boolean stop);

    public abstract void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    public abstract void setOnCompletionListener(OnCompletionListener listener);

    public abstract void setOnErrorListener(OnErrorListener listener);

    public abstract void setOnInfoListener(OnInfoListener listener);

    public abstract void setOnPreparedListener(OnPreparedListener listener);

    public abstract void setOnProgressUpdateListener(OnProgressUpdateListener listener);

    public abstract void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);
}
