/*
 * Draws a horizontal seek bar: a grey track, a theme-coloured progress bar, and a thumb centred on
 * the pixel position progressX. When touchable, a drag moves progressX and reports a value in [0,
 * max] through SeekListener as started, moved and stopped. setProgress places the thumb from
 * outside only while no drag is in progress. onMeasure supplies the width and rectangles that
 * drawing and the conversions between pixels and progress rely on.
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

public class MSeekbarNew extends View {

    private final Paint paint = new Paint();
    private Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_editor_thumb_new);
    private Bitmap thumbPressed = BitmapFactory.decodeResource(getResources(), R.drawable.ic_editor_thumb_new);

    /**
     * These read thumb while the object is being built, so thumb must be declared above them;
     * field initializers run in order.
     */
    private final float thumbWidth = thumb.getWidth();
    private final float halfThumbWidth = thumbWidth * 0.5f;
    private final float halfThumbHeight = thumb.getHeight() * 0.5f;
    private final float thumbOffset = halfThumbWidth;


    private int trackColor = Color.parseColor("#515151");
    /**
     * This is the half-height, so the bar is 3.6 dp tall.
     */
    private float trackHeight = getResources().getDisplayMetrics().density * 1.8f;
    private boolean touching = false;
    private float max;
    private SeekListener seekListener = null;
    private int width = 0;
    /**
     * Built before layout, when the height and width are still 0; onMeasure replaces both
     * rectangles.
     */
    private RectF trackRect = new RectF(0, (getHeight() >> 1) - trackHeight,
            width, (getHeight() >> 1) + trackHeight);
	private RectF progressRect = new RectF(0, (getHeight() >> 1) - trackHeight, width, (getHeight() >> 1) + trackHeight);
	/**
	 * The thumb centre in pixels, kept within 0..width+halfThumbWidth by touch and by
	 * drawProgress.
	 */
	float progressX;
    private float lastTouchX = 0;
    private MediaDatabase mediaDatabase;
    private Handler handler = new Handler();
    private boolean singleBackground;
    private float currentX;
    private boolean touchable;

    public MSeekbarNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        // The track reaches halfThumbWidth past both view edges; the progress bar starts at 0 and
        // drawProgress sets its right edge each draw.
        trackRect = new RectF(-halfThumbWidth, (getMeasuredHeight() >> 1) - trackHeight,
                width + halfThumbWidth, (getMeasuredHeight() >> 1) + trackHeight);

        progressRect = new RectF(0, (getMeasuredHeight() >> 1) - trackHeight, halfThumbWidth, (getMeasuredHeight() >> 1) + trackHeight);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(trackColor);
        canvas.drawRect(trackRect, paint);

        if (!singleBackground) {
            currentX = 0;
        }

        drawProgress(progressX, false, canvas);
    }

    private void drawProgress(float endX, boolean pressed, Canvas canvas) {
        // Keeps the bar and thumb from running past the track's right end.
        if (endX >= width + halfThumbWidth) {
            endX = width + halfThumbWidth;
        }
        progressRect.right = endX;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.theme_color));
        canvas.drawRect(progressRect, paint);

        canvas.drawBitmap(pressed ? thumbPressed : thumb, endX - halfThumbWidth, 0.5f * getHeight() - halfThumbHeight, paint);
    }

    private float toPixel(float progress) {
        // Linear mapping; with width 1000 and max 60, progress 15 gives 250 px. max should be set
        // nonzero first, since it is the divisor.
        return width * progress / max;
    }

    private float toProgress(float pixel) {
        // Gives 0 when the view is no wider than the thumb; otherwise the ratio is clamped to [0,
        // 1], so with width 1000, x 1100 reports max.
        if(width <= 2.0f * thumbOffset) return 0.0f;

        return (float) (Math.min(1.0, Math.max(0.0, pixel / width)) * max);
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When not touchable, returning false lets the event pass on to other views.
        if (touchable) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The down x is not clamped here; toProgress clamps the value that is
                    // reported.
                    progressX = event.getX();
                    if (seekListener != null) {
                        seekListener.onSeekStarted(toProgress(progressX));
                    }
                    invalidate();
                    lastTouchX = progressX;
                    break;
                case MotionEvent.ACTION_MOVE:
                    touching = true;
                    if (event.getX() < 0) {
                        progressX = 0;
                    } else if (event.getX() > width +
                            halfThumbWidth) {
                        progressX = width + halfThumbWidth;
                    } else {
                        progressX = event.getX();
                    }

                    invalidate();
                    // Reports only after the thumb moves more than 0.1 px since the last report.
                    if (Math.abs(lastTouchX - progressX) > 0.1f && seekListener != null) {
                        if (seekListener != null) {
                            DebugLog.logInfo("mSeekbar", "mSeekbar gap1:" + (width - thumbWidth) + " screen_value:" + progressX);
                            // At the far right the value for width-1 is reported instead, for
                            // example 59.94 rather than 60 with width 1000 and max 60.
                            if (progressX == width + halfThumbWidth) {
                                seekListener.onSeekMoved(toProgress(width - 1));
                            } else {
                                seekListener.onSeekMoved(toProgress(progressX));
                            }
                        }
                        lastTouchX = progressX;
                    }
                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    if (seekListener != null) {
                        DebugLog.logInfo("mSeekbar", "mSeekbar gap2:" + (width - thumbWidth) + " screen_value:" + progressX);
                        if (progressX == width + halfThumbWidth) {
                            seekListener.onSeekStopped(toProgress(width - 1));
                        } else {
                            seekListener.onSeekStopped(toProgress(progressX));
                        }
                    }
                    // Clearing this lets setProgress move the thumb again.
                    touching = false;
                    invalidate();
                    break;
            }
            return true;
        }
        return false;
    }

    public void setmOnSeekBarChangeListener(SeekListener seekListener) {
        this.seekListener = seekListener;
    }

    public void setProgress(float progress) {
        float height;
        // Updates from outside are ignored during a drag so they don't fight the finger; the view
        // still redraws.
        if (!touching) {
            DebugLog.logInfo("mSeekbar", "setProgress value=" + progress);

            if (progress <= 0) {
                height = 0;
            } else {
                height = toPixel(progress);
            }

            progressX = height;
        }


        invalidate();
    }

    /**
     * Uses the same conversion as setProgress but only stores the pixel value, without redrawing.
     */
    public void setCurrentX(float progress) {
        if (progress <= 0) {
            currentX = 0;
        } else {
            currentX = toPixel(progress);

        }
    }

    synchronized public void setMax(float max) {
        this.max = max;
    }

    public void setList(MediaDatabase mMedia) {
        this.mediaDatabase = mMedia;
        invalidate();

    }

    public void setSingleBackGround(boolean state) {
        singleBackground = state;
        // Expects setList to have supplied a non-null database first.
        if (!singleBackground)
            mediaDatabase.isExecution = true;
        // The redraw is posted through a Handler, and postInvalidate may also be called from other
        // threads.
        handler.post(new Runnable() {

            @Override
            public void run() {
                postInvalidate();
            }
        });
    }

    public interface SeekListener {
        void onSeekStarted(float progress);

        void onSeekMoved(float progress);

        void onSeekStopped(float progress);
    }

}
