/*
 * Draws a grey track, a theme-colored bar from the track's left end to the thumb's center, and a
 * thumb bitmap, and turns drags into values from 0 to maxValue for a SeekListener. gap holds the
 * measured width, and every conversion between pixels and values depends on it, so positions mean
 * something only after onMeasure. setMax needs a nonzero value before setProgress, and setList
 * must come before setSingleBackGround(false). Touches are ignored until setTouchable(true).
 */
package com.syvirel.lyricalvideomaker.tool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.syvirel.lyricalvideomaker.R;

import org.dradelor.videoeditor.database.MediaDatabase;

/**
 * Seek bar that draws a track, a progress bar and a draggable thumb.
 */
@SuppressLint (
{ "DrawAllocation", "HandlerLeak" })
public class mSeekbar extends View {
	private final Paint trackPaint = new Paint();
	private android.os.Handler handler;
	private boolean touchable;
	private MediaDatabase mediaDatabase;

	private final float thumbWidth;
	private final float thumbOffset;
	private final float thumbHalfWidth;
	private final float thumbHalfHeight;
	private float maxValue;
	private int trackColor = Color.parseColor("#515151");
	private float trackHeight = getResources().getDisplayMetrics().density * 1.0f;
	private boolean pressed = false;
	private Bitmap thumbNormal, thumbPressed;
	private SeekListener seekListener = null;
	float progressX;
	private int gap = 0;
	// getHeight() is 0 during construction, so onMeasure replaces both rectangles.
	private RectF progressRect = new RectF(gap, (getHeight() >> 1) - trackHeight, gap, (getHeight() >> 1) + trackHeight);
	private RectF bufferRect = new RectF(gap, (getHeight() >> 1) - trackHeight, gap, (getHeight() >> 1) + trackHeight);
	private boolean singleBackground;
	private float currentX;
	private float lastX = 0;

	public mSeekbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		thumbNormal = BitmapFactory.decodeResource(getResources(), R.drawable.ic_editor_buttom);
		thumbPressed = BitmapFactory.decodeResource(getResources(), R.drawable.ic_editor_buttom);
		thumbWidth = thumbNormal.getWidth();
		thumbHalfWidth = 0.5f * thumbNormal.getWidth();
		thumbHalfHeight = 0.5f * thumbNormal.getHeight();
		thumbOffset = thumbHalfWidth;
		handler = new Handler();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		gap = getMeasuredWidth();
		// The track is inset by half a thumb at each end and is 2 * trackHeight tall (1 dp each)
		// around the vertical middle; the filled bar starts with zero width.
		progressRect = new RectF(thumbHalfWidth, (getMeasuredHeight() >> 1) - trackHeight, gap - thumbHalfWidth, (getMeasuredHeight() >> 1) + trackHeight);
		bufferRect = new RectF(thumbHalfWidth, (getMeasuredHeight() >> 1) - trackHeight, thumbHalfWidth, (getMeasuredHeight() >> 1) + trackHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		trackPaint.setStyle(Paint.Style.FILL);
		trackPaint.setColor(trackColor);
		canvas.drawRect(progressRect, trackPaint);
		if (!singleBackground) {
			currentX = 0;
		}
		// Draw the thumb
		drawThumb(progressX, false, canvas);
	}

	private void drawThumb(float xPos, boolean pressed, Canvas canvas) {
		// Keeps the thumb inside the view: with a width of 500 and a 40 px thumb, x is capped at
		// 460 and the bar ends at 480.
		if (xPos >= (gap - thumbWidth)) {
			xPos = gap - thumbWidth;
		}
		bufferRect.right = xPos + thumbHalfWidth;
		trackPaint.setStyle(Paint.Style.FILL);
		trackPaint.setColor(getResources().getColor(R.color.theme_color));
		canvas.drawRect(bufferRect, trackPaint);
		Bitmap buttonToDraw = pressed ? thumbPressed : thumbNormal;
		canvas.drawBitmap(buttonToDraw, xPos, 0.5f * getHeight() - thumbHalfHeight, trackPaint);
	}

	/** Converts a pixel position to a value */
	private float pixelToValue(float pixelPos) {
		// Returns 0 when the view is no wider than the thumb; otherwise x / width, clamped to [0,
		// 1], times maxValue, e.g. 250 of 500 with a max of 10000 gives 5000.
		if (gap <= 2 * thumbOffset) {
			return 0;
		} else {
			double value = Math.max(0, pixelPos) / gap;
			return (float) (Math.min(1, value) * maxValue);
		}
	}

	/** Converts a value to a pixel position */
	private float valueToPixel(float value) {
		// Mapping value to pixel position
		return gap * value / maxValue;
	}

	public void setTouchable(boolean ishint) {
		touchable = ishint;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true for every handled event keeps the rest of the gesture coming to this
		// view.
		if (!touchable) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Unlike moves, the down position is not clamped; it is reported as the start and
				// becomes the reference for move reports.
				progressX = event.getX();
				if (seekListener != null) {
					seekListener.onStartTouch(pixelToValue(progressX));
				}
				invalidate();
				lastX = progressX;
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (seekListener != null) {
					DebugLog.logInfo("mSeekbar", "mSeekbar gap2:" + (gap - thumbWidth) + " screen_value:" + progressX);
					// The thumb's rightmost x maps below maxValue, so gap - 1 is reported instead:
					// with gap 500, a 40 px thumb and a max of 10000, 460 would give 9200 while
					// 499 gives 9980.
					if (progressX == gap - thumbWidth) {
						seekListener.onStopTouch(pixelToValue(gap - 1));
					} else {
						seekListener.onStopTouch(pixelToValue(progressX));
					}
				}
				pressed = false;
				invalidate();
				break;

			case MotionEvent.ACTION_MOVE:
				pressed = true;
				if (event.getX() < 0) {
					progressX = 0.0f;
				} else if (event.getX() > gap - thumbWidth) {
					progressX = gap - thumbWidth;
				} else {
					progressX = event.getX();
				}
				invalidate();
				// Moves of 0.1 px or less are redrawn but not reported.
				if (Math.abs(lastX - progressX) > 0.1f && seekListener != null) {
					if (seekListener != null) {
						DebugLog.logInfo("mSeekbar", "mSeekbar gap1:" + (gap - thumbWidth) + " screen_value:" + progressX);
						if (progressX == gap - thumbWidth) {
							seekListener.onProgress(pixelToValue(gap - 1));
						} else {
							seekListener.onProgress(pixelToValue(progressX));
						}
					}
					lastX = progressX;
				}
				break;

			default:
				break;
		}
		return true;
	}

	public void setmOnSeekBarChangeListener(SeekListener seekListener) {
		this.seekListener = seekListener;
	}

	/** Sets the progress of the thumb */
	public void setProgress(float value) {
		// Ignored during a drag so outside updates do not pull the thumb from under the finger;
		// only moves set pressed, so a plain tap does not block it.
		if (!pressed) {
			DebugLog.logInfo("mSeekbar", "setProgress value=" + value);
			if (value <= 0) {
				progressX = 0;
			} else {
				// valueToPixel computes width * value / maxValue without clamping, so with
				// maxValue 0 a positive value becomes infinite and drawThumb caps it.
				progressX = valueToPixel(value);
			}
		}
		invalidate();
	}

	/** Sets the current position in pixels from a value */
	public void setCurrentX(float value) {
		// onDraw resets currentX to 0 unless singleBackground is set.
		if (value <= 0) {
			currentX = 0;
		} else {
			currentX = valueToPixel(value);
		}
	}

	/** Sets the maximum progress of the thumb */
	public synchronized void setMax(float value) {
		maxValue = value;
	}

	/**
	 * @param list
	 *            the media database to set
	 */
	public void setList(MediaDatabase list) {
		this.mediaDatabase = list;
		invalidate();
	}

	/**
	 * @param singleBackground
	 *            the singleBackground to set
	 */
	public void setSingleBackGround(boolean singleBackground) {
		this.singleBackground = singleBackground;
		// Needs setList first; the redraw is posted through the handler created with this view.
		if (!this.singleBackground) {
			mediaDatabase.isExecution = true;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				postInvalidate();
			}
		});
	}


}
