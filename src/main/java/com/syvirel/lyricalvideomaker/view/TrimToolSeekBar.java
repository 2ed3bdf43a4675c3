/*
 * Draws a video trim bar: a strip of ten thumbnails from a video, two draggable handles marking a
 * selected range, gray shading outside that range, and, when trimming is off, a playback marker
 * inside it. Layout is fixed once in onWindowFocusChanged, which turns view and screen widths into
 * the track bounds minX..maxX and the handle pixel positions minPos/maxPos. setRange, touch
 * dragging and state restore then move those positions, and getMinValue/getMaxValue map them back
 * to fractions of the track. loadFrames fills the thumbnail list from three background threads
 * that share one MediaMetadataRetriever and a synchronized slot counter, posting a Handler message
 * after each slot so the owner can redraw. Touch events move handles or progress and report
 * through SeekBarListener.
 */
package com.syvirel.lyricalvideomaker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.util.ThumbnailUtil;

import java.util.ArrayList;
import java.util.List;


public class TrimToolSeekBar extends View {

    private final Paint paint = new Paint();
    /**
     * Handle and marker bitmaps are decoded once per instance at construction; the left handle's
     * width also sets the handle size units below.
     */
    private final Bitmap leftHandle = BitmapFactory.decodeResource(getResources(), R.drawable.btn_timeline_left);
    private final Bitmap leftHandlePressed = BitmapFactory.decodeResource(getResources(), R.drawable.btn_timeline_leftpress);
    private final Bitmap rightHandle = BitmapFactory.decodeResource(getResources(), R.drawable.btn_timeline_right);
    private final Bitmap rightHandlePressed = BitmapFactory.decodeResource(getResources(), R.drawable.btn_timeline_rightpress);
    private final Bitmap axisIcon = BitmapFactory.decodeResource(getResources(), R.drawable.btn_conf_music_axis);
    private final Bitmap triangleIcon = BitmapFactory.decodeResource(getResources(), R.drawable.bg_editor_triangle);
    private RectF progressRect = new RectF();
    private RectF triangleRect = new RectF();
    /**
     * barWidth, triangleWidth and topHeight are in dp and are multiplied by metrics.density
     * wherever they become pixels.
     */
    private float barWidth = 3;
    private float triangleWidth = 8.5f;
    private float topHeight = 7;
    /**
     * Last x seen during a drag; ACTION_MOVE moves a handle by the difference from this value,
     * then updates it.
     */
    private float touchX;

    /**
     * Size unit for handles taken from the left handle bitmap width: halfThumb is the half-width
     * each handle is drawn around its position, edgeMargin the inset of the track from each view
     * edge, and getTouchedHandle uses 1.2 units as its hit tolerance.
     */
    private final float thumbUnit = this.leftHandle.getWidth() / 2.679f;
    private final float halfThumb = 0.5f * thumbUnit;
    private final float edgeMargin = 0.8f * thumbUnit;
    /**
     * Pixel x of the left and right handles; the touch clamps keep them within minX..maxX with
     * minPos below maxPos.
     */
    private float minPos;
    private float maxPos;
    private final float minGap = 0.1f;
    /**
     * Playback position as a fraction 0..1 of the selected span minPos..maxPos, used only when
     * trimming is off.
     */
    private float progress = 0;
    /**
     * Track bounds in pixels, set in onWindowFocusChanged and zero until then.
     */
    private float minX = 0;
    private float maxX = 0;
    /**
     * Range given by setRange in caller units; all three zero means no range was given.
     */
    private int startValue;
    private int endValue;
    private int totalValue;
    private int centerY;
    private float trackBottom;
    private float viewWidth;
    private float leftOffset = 0;
    /**
     * Static, so all instances share it; each init writes the same density-based value, the pixel
     * top of the thumbnail strip.
     */
    private static float topOffset;
    private int activeColor = 0xff000000;
    private int inactiveColor = 0xffffffff;
    private int selectedColor = 0xffffffff;
    /**
     * 0 for left, 1 for right, -1 for none; passed to SeekBarListener.onRangeChanged.
     */
    private int activeHandle = -1;
    private Handle touchedHandle = null;
    /**
     * True shows handles and the selection border; false shows the progress marker and lets moves
     * inside the range set progress.
     */
    private boolean isTrimming = true;

    /**
     * Created by extractFrame and then read by all three loader threads; the last thread to finish
     * releases it.
     */
    private MediaMetadataRetriever retriever = null;
    private String videoPath = null;
    /**
     * Stored by loadFrames; frameInterval is its tenth after multiplying by 1000, the spacing of
     * the ten thumbnails in the time units getFrameAtTime takes.
     */
    private int duration = 0;
    private int frameCount = 30;
    private int frameInterval = 0;
    /**
     * Ten thumbnail slots; every slot starts as firstFrame, and slots 1 to 9 are replaced as the
     * loader threads finish.
     */
    private List<Bitmap> frames = null;
    private Bitmap firstFrame = null;
    private int frameWidth = 0;
    private int frameHeight = 0;
    private boolean isLoaded = false;
    /**
     * Shared slot counter, advanced only through the synchronized getBitmapIndex.
     */
    private int frameCounter = 0;
    /**
     * Each loader chain sets its flag when the counter runs past the last slot; the chain that
     * finds all three set releases the retriever.
     */
    private boolean firstPassDone = false;
    private boolean secondPassDone = false;
    private boolean thirdPassDone = false;
    private Handler handler = null;
    private DisplayMetrics metrics;

    public TrimToolSeekBar(Context context) {
        super(context);
        init(context);
    }

    public TrimToolSeekBar(final Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TrimToolSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        init(context);
    }

    /**
     * Only density-based values are set here; layout values wait for onWindowFocusChanged, when
     * the view has a size.
     */
    private void init(Context context) {
        metrics = context.getResources().getDisplayMetrics();
        // Example: at density 2, topOffset = 7 * 2 + 2 * 2 = 18 pixels.
        topOffset = topHeight * metrics.density + 2 * metrics.density;
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(2 * metrics.density);
        activeColor = Color.parseColor("#00BCD4");
        inactiveColor = getResources().getColor(R.color.seek_bar_bg_gray_color);
        paint.setColor(inactiveColor);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onWindowFocusChanged(boolean focused) {
        super.onWindowFocusChanged(focused);
        // Runs the layout setup only while viewWidth is still zero, so later focus changes keep
        // the handle positions.
        if (0 == viewWidth && focused) {
            viewWidth = getWidth();
            trackBottom = getHeight() - 5 * metrics.density;
            centerY = (int) ((trackBottom + topOffset) / 2);
            // leftOffset is half of the screen width not covered by the view, so minX and maxX are
            // symmetric about the screen center. Example: screen 1080, view 1000, edgeMargin 20
            // gives leftOffset 40, minX 60, maxX 1020, a track of 960 = viewWidth - 2 *
            // edgeMargin.
            leftOffset = (metrics.widthPixels - viewWidth) / 2;
            minX = 0 + edgeMargin + leftOffset;
            maxX = metrics.widthPixels - minX;
            // The progress bar and its triangle start just left of minX; onDraw moves their left
            // and right edges to the progress position on each draw.
            float offset = minX - barWidth * metrics.density;
            progressRect = new RectF(offset, topOffset, offset + barWidth * metrics.density, trackBottom);
            triangleRect = new RectF(offset - triangleWidth * metrics.density / 2 + barWidth * metrics.density / 2, 0, offset + barWidth * metrics.density / 2 + triangleWidth * metrics.density / 2, topHeight * metrics.density);
            // With no range from setRange, non-zero positions restored by onRestoreInstanceState
            // are kept; otherwise the handles go to the track ends.
            if (0 == startValue && 0 == endValue && 0 == totalValue) {
                if (0 == minPos) {
                    minPos = minX;
                }
                if (0 == maxPos) {
                    maxPos = maxX;
                }
            } else {
                // Same mapping as setRange: a value of 0 pins the handle to its track end, and
                // other values map linearly onto the track.
                if (0 == startValue) {
                    minPos = minX;
                } else {
                    minPos = minX + (viewWidth - edgeMargin * 2) * (startValue * 1.0f / totalValue);
                }
                if (0 == endValue) {
                    maxPos = maxX;
                } else {
                    maxPos = minX + (viewWidth - edgeMargin * 2) * (endValue * 1.0f / totalValue);
                }
            }
            // Ten tiles fill the track: with a 960-pixel track each thumbnail is 96 pixels wide
            // and one pixel shorter than the strip.
            frameWidth = (int) ((maxX - minX) / 10);
            frameHeight = (int) (trackBottom - topOffset - 1);
        }
    }

    /**
     * Recycles each slot's bitmap; slot 0 and any unfilled slots hold the same firstFrame, so the
     * isRecycled check keeps it from being recycled twice. The list keeps its entries.
     */
    public void releaseFrames() {
        if (null != frames) {
            for (int i = 0; i < frames.size(); i++) {
                Bitmap bmp = frames.get(i);
                if (null != bmp && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
        }
    }

    /**
     * Must be set before loadFrames, which opens this path.
     */
    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    /**
     * Fills all ten slots with one synchronously extracted frame so onDraw has a bitmap in every
     * slot, then starts the background loaders. Example: duration 20000 gives frameInterval
     * 2,000,000, so slot 3 is taken at 3 * 2,000,000 + 1,000,000. Thumbnail size comes from
     * frameWidth and frameHeight set in onWindowFocusChanged.
     */
    public void loadFrames(int duration, Handler handler) {
        this.duration = duration;
        this.handler = handler;
        frameInterval = (this.duration * 1000) / 10;
        frames = new ArrayList<Bitmap>();
        // Must run before the threads start, because it creates the retriever they all read.
        firstFrame = extractFrame(0);
        for (int i = 0; i < 10; i++) {
            frames.add(firstFrame);
        }
        // Three worker threads share the slot counter and fill the remaining frames in parallel
        loadFramesPassOne();
        loadFramesPassTwo();
        loadFramesPassThree();
    }

    /**
     * Pre-increment makes the first claimed index 1, so slot 0 keeps firstFrame; synchronized
     * ensures no two threads get the same index. The counter only grows, so each index below 10 is
     * handed out once.
     */
    public synchronized int getBitmapIndex() {
        frameCounter++;
        return frameCounter;
    }

    /**
     * Opens videoPath in a new retriever stored in the shared field and grabs the frame at half a
     * slot interval. When that is null it falls back to ThumbnailUtil thumbnails at tile size,
     * then at 120x120. Any exception yields null.
     */
    private Bitmap extractFrame(int time_ms) {
        Bitmap bitmap = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoPath);
            bitmap = retriever.getFrameAtTime((long) (0.5 * frameInterval));
            if (null == bitmap) {
                bitmap = ThumbnailUtil.createThumbnail(videoPath, frameWidth, frameHeight);
            }
            if (null == bitmap) {
                bitmap = ThumbnailUtil.createThumbnail(videoPath, 120, 120);
            }
            if (null != bitmap) {
                int currWidth = bitmap.getWidth();
                int currHeight = bitmap.getHeight();
                // Frames no larger than the tile in both dimensions are returned unscaled.
                // Otherwise the frame is scaled by the larger ratio so it covers the tile, then
                // center-cropped on the overflowing axis. Example: 640x360 into 96x80 gives ratios
                // 0.222 and 0.15, scale 0.222, a 142x80 bitmap, and offsetX (142 - 96) / 2 = 23.
                if (frameWidth < currWidth || frameHeight < currHeight) {
                    float frameScale = Math.max((float) frameHeight / currHeight, (float) frameWidth / currWidth);
                    Matrix matrix = new Matrix();
                    matrix.postScale(frameScale, frameScale);
                    Bitmap tempBitmap = bitmap;
                    bitmap = Bitmap.createBitmap(tempBitmap, 0, 0, currWidth, currHeight, matrix, true);
                    if (null != tempBitmap && !tempBitmap.isRecycled()) {
                        tempBitmap.recycle();
                        tempBitmap = null;
                    }

                    int currWidth1 = bitmap.getWidth();
                    int currHeight1 = bitmap.getHeight();
                    int realCurrWidth = currWidth1;
                    int realCurrHeight = currHeight1;
                    int offsetX = 0;
                    int offsetY = 0;
                    // If the width differs from the tile, the crop offset is horizontal; otherwise
                    // the height carries the surplus and the offset is vertical.
                    if (realCurrWidth != frameWidth) {
                        offsetX = (realCurrWidth - frameWidth) / 2;
                        offsetY = 0;
                    } else {
                        offsetX = 0;
                        offsetY = (realCurrHeight - frameHeight) / 2;
                    }
                    tempBitmap = bitmap;
                    bitmap = Bitmap.createBitmap(tempBitmap, offsetX, offsetY, frameWidth, frameHeight);
                    // createBitmap can return its source when the crop covers the whole bitmap, so
                    // the source is recycled only when a new bitmap came back.
                    if (null != tempBitmap && tempBitmap != bitmap && !tempBitmap.isRecycled()) {
                        tempBitmap.recycle();
                        tempBitmap = null;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Each run claims one slot, extracts the frame at that slot's midpoint, scales and crops it as
     * extractFrame does, stores it, posts message 10, and starts a new thread for the next claim.
     * A null frame or an exception ends the chain without another claim.
     */
    private void loadFramesPassOne() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int i = getBitmapIndex();
                if (i < 10) {
                    try {
                        // Slot midpoint: i * frameInterval plus half an interval, the same offset
                        // extractFrame uses for slot 0.
                        Bitmap bitmap = retriever.getFrameAtTime((long) (i * frameInterval + 0.5 * frameInterval));
                        if (null != bitmap) {
                            int currWidth = bitmap.getWidth();
                            int currHeight = bitmap.getHeight();
                            if (frameWidth < currWidth || frameHeight < currHeight) {
                                float frameScale = Math.max((float) frameHeight / currHeight, (float) frameWidth / currWidth);
                                Matrix matrix = new Matrix();
                                matrix.postScale(frameScale, frameScale);
                                Bitmap tempBitmap = bitmap;
                                bitmap = Bitmap.createBitmap(tempBitmap, 0, 0, currWidth, currHeight, matrix, true);
                                if (null != tempBitmap && !tempBitmap.isRecycled()) {
                                    tempBitmap.recycle();
                                    tempBitmap = null;
                                }

                                int currWidth1 = bitmap.getWidth();
                                int currHeight1 = bitmap.getHeight();
                                int realCurrWidth = currWidth1;
                                int realCurrHeight = currHeight1;
                                int offsetX = 0;
                                int offsetY = 0;
                                if (realCurrWidth != frameWidth) {
                                    offsetX = (realCurrWidth - frameWidth) / 2;
                                    offsetY = 0;
                                } else {
                                    offsetX = 0;
                                    offsetY = (realCurrHeight - frameHeight) / 2;
                                }
                                tempBitmap = bitmap;
                                bitmap = Bitmap.createBitmap(tempBitmap, offsetX, offsetY, frameWidth, frameHeight);
                                if (null != tempBitmap && tempBitmap != bitmap && !tempBitmap.isRecycled()) {
                                    tempBitmap.recycle();
                                    tempBitmap = null;
                                }
                                frames.set(i, bitmap);
                                // Message 10 tells the handler's owner that a slot changed; this
                                // worker thread does not invalidate the view itself.
                                handler.sendEmptyMessage(10);
                                // Restarting through a fresh thread lets this chain keep claiming
                                // slots until the counter passes 9.
                                loadFramesPassOne();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Reached once the counter is past the last slot; only the chain that finds
                    // the other two flags already set releases the shared retriever and clears the
                    // field.
                    firstPassDone = true;
                    if (null != retriever && secondPassDone && thirdPassDone) {
                        try {
                            retriever.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        retriever = null;
                    }
                }
            }
        }).start();
    }

    /**
     * Same steps as loadFramesPassOne, but it sets secondPassDone and restarts itself; the three
     * chains race for slots through getBitmapIndex.
     */
    private void loadFramesPassTwo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int i = getBitmapIndex();
                if (i < 10) {
                    try {
                        Bitmap bitmap = retriever.getFrameAtTime((long) (i * frameInterval + 0.5 * frameInterval));
                        if (null != bitmap) {
                            int currWidth = bitmap.getWidth();
                            int currHeight = bitmap.getHeight();
                            if (frameWidth < currWidth || frameHeight < currHeight) {
                                float frameScale = Math.max((float) frameHeight / currHeight, (float) frameWidth / currWidth);
                                Matrix matrix = new Matrix();
                                matrix.postScale(frameScale, frameScale);
                                Bitmap tempBitmap = bitmap;
                                bitmap = Bitmap.createBitmap(tempBitmap, 0, 0, currWidth, currHeight, matrix, true);
                                if (null != tempBitmap && !tempBitmap.isRecycled()) {
                                    tempBitmap.recycle();
                                    tempBitmap = null;
                                }

                                int currWidth1 = bitmap.getWidth();
                                int currHeight1 = bitmap.getHeight();
                                int realCurrWidth = currWidth1;
                                int realCurrHeight = currHeight1;
                                int offsetX = 0;
                                int offsetY = 0;
                                if (realCurrWidth != frameWidth) {
                                    offsetX = (realCurrWidth - frameWidth) / 2;
                                    offsetY = 0;
                                } else {
                                    offsetX = 0;
                                    offsetY = (realCurrHeight - frameHeight) / 2;
                                }
                                tempBitmap = bitmap;
                                bitmap = Bitmap.createBitmap(tempBitmap, offsetX, offsetY, frameWidth, frameHeight);
                                if (null != tempBitmap && tempBitmap != bitmap && !tempBitmap.isRecycled()) {
                                    tempBitmap.recycle();
                                    tempBitmap = null;
                                }
                                frames.set(i, bitmap);
                                handler.sendEmptyMessage(10);
                                loadFramesPassTwo();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    secondPassDone = true;
                    if (null != retriever && firstPassDone && thirdPassDone) {
                        try {
                            retriever.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        retriever = null;
                    }
                }
            }
        }).start();
    }

    /**
     * Third copy of the loader chain; it sets thirdPassDone and restarts itself.
     */
    private void loadFramesPassThree() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int i = getBitmapIndex();
                if (i < 10) {
                    try {
                        Bitmap bitmap = retriever.getFrameAtTime((long) (i * frameInterval + 0.5 * frameInterval));
                        if (null != bitmap) {
                            int currWidth = bitmap.getWidth();
                            int currHeight = bitmap.getHeight();
                            if (frameWidth < currWidth || frameHeight < currHeight) {
                                float frameScale = Math.max((float) frameHeight / currHeight, (float) frameWidth / currWidth);
                                Matrix matrix = new Matrix();
                                matrix.postScale(frameScale, frameScale);
                                Bitmap tempBitmap = bitmap;
                                bitmap = Bitmap.createBitmap(tempBitmap, 0, 0, currWidth, currHeight, matrix, true);
                                if (null != tempBitmap && !tempBitmap.isRecycled()) {
                                    tempBitmap.recycle();
                                    tempBitmap = null;
                                }

                                int currWidth1 = bitmap.getWidth();
                                int currHeight1 = bitmap.getHeight();
                                int realCurrWidth = currWidth1;
                                int realCurrHeight = currHeight1;
                                int offsetX = 0;
                                int offsetY = 0;
                                if (realCurrWidth != frameWidth) {
                                    offsetX = (realCurrWidth - frameWidth) / 2;
                                    offsetY = 0;
                                } else {
                                    offsetX = 0;
                                    offsetY = (realCurrHeight - frameHeight) / 2;
                                }
                                tempBitmap = bitmap;
                                bitmap = Bitmap.createBitmap(tempBitmap, offsetX, offsetY, frameWidth, frameHeight);
                                if (null != tempBitmap && tempBitmap != bitmap && !tempBitmap.isRecycled()) {
                                    tempBitmap.recycle();
                                    tempBitmap = null;
                                }
                                frames.set(i, bitmap);
                                handler.sendEmptyMessage(10);
                                loadFramesPassThree();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    thirdPassDone = true;
                    if (null != retriever && firstPassDone && secondPassDone) {
                        try {
                            retriever.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        retriever = null;
                    }
                }
            }
        }).start();
    }

    /**
     * Consumes every event. Down picks a handle and asks the parent not to intercept, so scrolling
     * containers do not take the drag; move shifts the handle by the finger delta; up or cancel
     * clears the selection and lets the parent intercept again. The listener gets onRangeChanged
     * on down, on each handle move and on up.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                touchX = ev.getX();
                touchedHandle = getTouchedHandle(ev.getX());
                if (Handle.LEFT == touchedHandle) {
                    // Touching a handle resets progress to 0 and reapplies the clamps, so a
                    // restored or setRange position outside the track is pulled back in.
                    progress = 0;
                    activeHandle = 0;
                    if (minPos < minX) {
                        minPos = minX;
                    }
                    if (minPos >= maxPos) {
                        // Keeps the left handle at least 0.1 pixel left of the right one, so the
                        // selected span never shrinks to zero width.
                        minPos = maxPos - 0.1f;
                    }
                } else if (Handle.RIGHT == touchedHandle) {
                    progress = 0;
                    activeHandle = 1;
                    if (maxPos > maxX) {
                        maxPos = maxX;
                    }
                    if (maxPos <= minPos) {
                        maxPos = minPos + 0.1f;
                    }
                } else {
                    // A touch away from both handles still notifies the listener, with
                    // activeHandle -1.
                    activeHandle = -1;
                }
                invalidate();
                if (seekBarListener != null) {
                    seekBarListener.onRangeChanged(this, getMinValue(), getMaxValue(), activeHandle, ev);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchX = 0;
                touchedHandle = null;
                activeHandle = -1;
                invalidate();
                if (seekBarListener != null) {
                    seekBarListener.onRangeChanged(this, getMinValue(), getMaxValue(), activeHandle, ev);
                }
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_MOVE:
                if (null != touchedHandle) {
                    float touchingX = ev.getX();
                    float diffX = touchingX - touchX;
                    // Moves under 0.1 pixel only update touchX, with no redraw or callback.
                    if (Math.abs(diffX) < 0.1f) {
                        touchX = touchingX;
                        break;
                    }

                    progress = 0;
                    if (Handle.LEFT == touchedHandle) {
                        // Delta movement keeps the grab offset, so the handle moves as far as the
                        // finger rather than jumping to it. Example: minPos 200, touchX 210, new x
                        // 230 moves minPos to 220.
                        minPos += diffX;
                        if (minPos < minX) {
                            minPos = minX;
                        }
                        if (minPos >= maxPos) {
                            minPos = maxPos - 0.1f;
                        }
                    } else if (Handle.RIGHT == touchedHandle) {
                        maxPos += diffX;
                        if (maxPos > maxX) {
                            maxPos = maxX;
                        }
                        if (maxPos <= minPos) {
                            maxPos = minPos + 0.1f;
                        }
                    }
                    invalidate();
                    touchX = touchingX;
                    if (seekBarListener != null) {
                        seekBarListener.onRangeChanged(this, getMinValue(), getMaxValue(), activeHandle, ev);
                    }
                }

                // In playback mode a move strictly inside the range sets progress; touchedHandle
                // is null then, since getTouchedHandle finds handles only while trimming. Example:
                // minPos 100, maxPos 500, x 300 gives progress 0.5.
                if (!isTrimming) {
                    float x = ev.getX();
                    if (x <= minPos || x >= maxPos) {
                        break;
                    }
                    progress = (x - minPos) / (maxPos - minPos);
                    invalidate();
                    if (seekBarListener != null) {
                        seekBarListener.onProgressChanged(this, progress);
                    }
                }
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.drawARGB(255, 31, 31, 31);
        if (viewWidth == 0) {
            return;
        }
        paint.setColor(activeColor);
        if (null != frames) {
            for (int i = 0; i < frames.size(); i++) {
                Bitmap frame = frames.get(i);
                if (null != frame) {
                    int step = frameWidth;
                    // Tile i starts at minX + i * frameWidth and sits on topOffset, so the ten
                    // tiles span the track.
                    canvas.drawBitmap(frame, minX + (step * i), 0 + topOffset, null);
                }
            }
        }

        paint.setColor(inactiveColor);
        float min = minPos;
        float max = maxPos;
        // If minPos has passed maxPos, the right shade starts where the left one ends.
        if (min > max) {
            max = min;
        }
        canvas.drawRect(minX, 0 + topOffset, min, trackBottom, paint);
        canvas.drawRect(max, 0 + topOffset, maxX, trackBottom, paint);

        // The marker shows only when trimming is off and no handle is held. Example: minPos 100,
        // maxPos 500, progress 0.25 places it at 200.
        if (null == touchedHandle && !isTrimming) {
            float posPro = (maxPos - minPos) * progress + minPos;
            progressRect.left = posPro;
            progressRect.right = progressRect.left + barWidth * metrics.density;
            // The bar image is skipped once its right edge would reach maxX; the triangle is still
            // drawn.
            if (progressRect.right < maxX) {
                canvas.drawBitmap(axisIcon, null, progressRect, null);
            }
            triangleRect.left = posPro - triangleWidth * metrics.density / 2 + barWidth * metrics.density / 2;
            triangleRect.right = posPro + triangleWidth * metrics.density / 2 + barWidth * metrics.density / 2;
            canvas.drawBitmap(triangleIcon, null, triangleRect, null);
        }

        if (isTrimming) {
            // Thin bands along the top and bottom edges of the strip frame the selected span.
            paint.setColor(selectedColor);
            canvas.drawRect(min, 0 + topOffset - 0.5f, max, 0 + topOffset + 1.5f, paint);
            canvas.drawRect(min, trackBottom - 0.5f, max, trackBottom + 1.5f, paint);

            // Draw order decides which handle lies on top when they overlap: with minPos in the
            // left sixth the right handle is drawn last, elsewhere the left one is. The held
            // handle uses its pressed bitmap, and each handle is shifted outward by a third of
            // halfThumb.
            if (minPos <= viewWidth / 6f) {
                if (touchedHandle == Handle.LEFT) {
                    drawHandle(minPos - (halfThumb / 3), true, canvas, Handle.LEFT);
                    drawHandle(maxPos + (halfThumb / 3), false, canvas, Handle.RIGHT);
                } else if (touchedHandle == Handle.RIGHT) {
                    drawHandle(minPos - (halfThumb / 3), false, canvas, Handle.LEFT);
                    drawHandle(maxPos + (halfThumb / 3), true, canvas, Handle.RIGHT);
                } else {
                    drawHandle(minPos - (halfThumb / 3), false, canvas, Handle.LEFT);
                    drawHandle(maxPos + (halfThumb / 3), false, canvas, Handle.RIGHT);
                }
            } else {
                if (touchedHandle == Handle.LEFT) {
                    drawHandle(maxPos + (halfThumb / 3), false, canvas, Handle.RIGHT);
                    drawHandle(minPos - (halfThumb / 3), true, canvas, Handle.LEFT);
                } else if (touchedHandle == Handle.RIGHT) {
                    drawHandle(maxPos + (halfThumb / 3), true, canvas, Handle.RIGHT);
                    drawHandle(minPos - (halfThumb / 3), false, canvas, Handle.LEFT);
                } else {
                    drawHandle(maxPos + (halfThumb / 3), false, canvas, Handle.RIGHT);
                    drawHandle(minPos - (halfThumb / 3), false, canvas, Handle.LEFT);
                }
            }
        }
    }

    /**
     * Switching modes redraws: trimming shows the handles, otherwise the progress marker.
     */
    public void setTriming(boolean isTriming) {
        this.isTrimming = isTriming;
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    /**
     * Takes a fraction of the selected span; onDraw maps it to minPos + (maxPos - minPos) *
     * progress.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * Inverse of the setRange mapping, giving a fraction of the track. Example: with edgeMargin
     * 20, leftOffset 40 and viewWidth 1000, minPos 300 gives (300 - 60) / 960 = 0.25.
     */
    public float getMinValue() {
        return (minPos - edgeMargin - leftOffset) / (viewWidth - edgeMargin * 2);
    }

    public float getMaxValue() {
        return (maxPos - edgeMargin - leftOffset) / (viewWidth - edgeMargin * 2);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Bundle bundle = new Bundle();
        bundle.putParcelable("SUPER", super.onSaveInstanceState());
        bundle.putFloat("MIN", minPos);
        bundle.putFloat("MAX", maxPos);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(final Parcelable savedState) {
        // Expects the Bundle built by onSaveInstanceState.
        final Bundle bundle = (Bundle) savedState;
        final Parcelable superState = bundle.getParcelable("SUPER");
        super.onRestoreInstanceState(superState);
        minPos = bundle.getFloat("MIN");
        maxPos = bundle.getFloat("MAX");
    }

    /**
     * Stretches the handle bitmap to halfThumb on each side of x and one pixel beyond the top and
     * bottom of the strip.
     */
    private void drawHandle(float x, boolean highlight, Canvas canvas, Handle handle) {
        Bitmap bitmap;
        if (handle == Handle.LEFT) {
            bitmap = highlight ? leftHandlePressed : leftHandle;
        } else {
            bitmap = highlight ? rightHandlePressed : rightHandle;
        }
        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(x - halfThumb, 0 + topOffset - 1, x + halfThumb, trackBottom + 1), null);
    }

    /**
     * Finds a handle only while trimming, within touchTolerance of minPos or maxPos. For a touch
     * in the left sixth of the view, or at or right of maxPos, the right handle is tested first
     * and also needs the touch right of minPos; elsewhere the left handle is tested first.
     * Example: thumbUnit 20 gives tolerance 24, so with viewWidth 1000, minPos 300 and maxPos 800,
     * a touch at 320 picks the left handle.
     */
    private Handle getTouchedHandle(float touchX) {
        Handle handle = null;
        float touchTolerance = 1.2f * thumbUnit;
        if (isTrimming) {
            if (touchX <= viewWidth / 6f || touchX >= maxPos) {
                if (touchX > minPos && touchX > maxPos - touchTolerance && touchX < maxPos + touchTolerance) {
                    handle = Handle.RIGHT;
                } else if (touchX > minPos - touchTolerance && touchX < minPos + touchTolerance) {
                    handle = Handle.LEFT;
                }
            } else {
                if (touchX > minPos - touchTolerance && touchX < minPos + touchTolerance) {
                    handle = Handle.LEFT;
                } else if (touchX > maxPos - touchTolerance && touchX < maxPos + touchTolerance) {
                    handle = Handle.RIGHT;
                }
            }
        }
        return handle;
    }

    /**
     * Stores the range so onWindowFocusChanged can apply it, and applies it now if layout is done.
     * A zero start or end pins that handle to its track end; otherwise value / totalValue maps
     * linearly. Example: minX 60 and a 960 track with start 30 of 120 put minPos at 60 + 960 *
     * 0.25 = 300. totalValue must be non-zero when start or end is.
     */
    public void setRange(int startValue, int endValue, int totalValue) {
        this.startValue = startValue;
        this.endValue = endValue;
        this.totalValue = totalValue;
        if (viewWidth != 0) {
            if (0 == startValue) {
                minPos = minX;
            } else {
                minPos = minX + (viewWidth - edgeMargin * 2) * (startValue * 1.0f / totalValue);
            }
            if (0 == endValue) {
                maxPos = maxX;
            } else {
                maxPos = minX + (viewWidth - edgeMargin * 2) * (endValue * 1.0f / totalValue);
            }
            invalidate();
        }
    }

    private static enum Handle {
        LEFT,
        RIGHT,
    }

    /**
     * Called from onTouchEvent; activeHandle follows the 0/1/-1 convention, and the min and max
     * values are track fractions from getMinValue and getMaxValue.
     */
    public interface SeekBarListener {
        public void onProgressChanged(TrimToolSeekBar TrimToolSeekBar, float progress);

        public void onRangeChanged(TrimToolSeekBar TrimToolSeekBar, float minValue, float maxValue, int activeHandle, MotionEvent ev);
    }

    private SeekBarListener seekBarListener;

    /**
     * Null disables callbacks; every call site checks for it.
     */
    public void setSeekBarListener(SeekBarListener seekBarListener) {
        this.seekBarListener = seekBarListener;
    }

}
