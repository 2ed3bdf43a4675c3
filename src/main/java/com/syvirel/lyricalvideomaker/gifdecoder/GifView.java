/*
 * Decodes the stream into a platform Movie and redraws it without pause, choosing the frame from
 * the elapsed uptime. The measured size is the one set through setDisplaySize when both sides are
 * positive, otherwise the GIF's own size. Drawing then stretches the movie to fill whatever size
 * the view ends up with.
 */
package com.syvirel.lyricalvideomaker.gifdecoder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.InputStream;

/**
 * Plays an animated GIF from a stream, scaled to the display size it is given.
 */
public class GifView extends View {

	/** How the frames are decoded: all at once before showing, or while showing. */
	public enum DecodeType {
		SYNC_DECODER, ASYNC_DECODER
	}

	private Movie movie;
	private long startTime = 0;
	private int displayWidth = -1;
	private int displayHeight = -1;
	private DecodeType decodeType = DecodeType.SYNC_DECODER;

	public GifView(Context context) {
		this(context, null);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A software layer is used so that the Movie is drawn on a software canvas.
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	public void setGifImageType(DecodeType type) {
		this.decodeType = type;
	}

	public void setDisplaySize(int width, int height) {
		this.displayWidth = width;
		this.displayHeight = height;
		requestLayout();
	}

	public void setGifImage(InputStream is) {
		movie = Movie.decodeStream(is);
		// Resetting startTime makes the new image play from its first frame at the next draw.
		startTime = 0;
		requestLayout();
		invalidate();
	}

	public boolean hasImage() {
		return movie != null;
	}

	public void release() {
		movie = null;
		startTime = 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (displayWidth > 0 && displayHeight > 0) {
			setMeasuredDimension(displayWidth, displayHeight);
		} else if (movie != null) {
			setMeasuredDimension(movie.width(), movie.height());
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (startTime == 0) {
			startTime = now;
		}
		// A GIF that reports zero length loops over 1000 ms, which also keeps the modulo from
		// dividing by zero; for example, 2500 ms elapsed on a 1000 ms movie shows time 500.
		int duration = movie.duration() > 0 ? movie.duration() : 1000;
		movie.setTime((int) ((now - startTime) % duration));
		canvas.save();
		canvas.scale(getWidth() / (float) movie.width(), getHeight() / (float) movie.height());
		movie.draw(canvas, 0, 0);
		canvas.restore();
		// Asking for the next draw straight away keeps the animation running for as long as the
		// view is drawn.
		invalidate();
	}
}
