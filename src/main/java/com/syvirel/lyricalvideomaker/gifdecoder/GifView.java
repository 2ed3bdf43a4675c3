package com.syvirel.lyricalvideomaker.gifdecoder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.InputStream;

/**
 * Plays an animated GIF from a stream, scaled to the display size set for it.
 */
public class GifView extends View {

    /** When the frames are decoded: all before the first is shown, or while playing. */
    public enum DecodeType {
        SYNC_DECODER,
        ASYNC_DECODER
    }

    private Movie movie;
    private long startTime = 0;
    private int displayWidth = -1;
    private int displayHeight = -1;
    private DecodeType decodeType = DecodeType.SYNC_DECODER;

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDisplaySize(int width, int height) {
        displayWidth = width;
        displayHeight = height;
        requestLayout();
    }

    public void setGifImageType(DecodeType type) {
        decodeType = type;
    }

    public void setGifImage(InputStream input) {
        try {
            movie = Movie.decodeStream(input);
        } catch (Throwable e) {
            movie = null;
        }
        startTime = 0;
        invalidate();
    }

    public void release() {
        movie = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Movie m = movie;
        if (m == null || m.width() <= 0 || m.height() <= 0) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (startTime == 0) {
            startTime = now;
        }
        int duration = m.duration() > 0 ? m.duration() : 1000;
        m.setTime((int) ((now - startTime) % duration));
        float w = displayWidth > 0 ? displayWidth : getWidth();
        float h = displayHeight > 0 ? displayHeight : getHeight();
        canvas.save();
        canvas.scale(w / m.width(), h / m.height());
        m.draw(canvas, 0, 0);
        canvas.restore();
        invalidate();
    }
}
