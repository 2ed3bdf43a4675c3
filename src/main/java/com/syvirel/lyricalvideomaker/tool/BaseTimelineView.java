/*
 * Draws the base of a horizontal editing timeline and fills it with thumbnails taken from the
 * clips of a MediaDatabase. Time and pixels are linked by unitWidth pixels per msecPerFrame
 * milliseconds, so durationMsec becomes timelineWidth pixels, split into slots thumbWidth wide.
 * Setup must run in order: the first window-focus callback sizes the track and thumbnails,
 * loadDatabase computes the width and fills every slot with a placeholder from the first clip, and
 * setMEventHandler starts three worker chains. Each worker claims a slot through the synchronized
 * getBitmapIndex, decodes a frame, replaces the placeholder and posts message 10 to the handler.
 * Subclasses supply sideAt and build on the shared paint, rectangles, handle bitmaps and
 * conversion helpers.
 */
package com.syvirel.lyricalvideomaker.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.image.BitmapRotator;
import com.syvirel.lyricalvideomaker.util.ThumbnailUtil;

import java.util.ArrayList;
import java.util.List;

import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.VideoEditData;

/**
 * Abstract because the handle hit test, sideAt, is left to subclasses; the rest is shared state,
 * setup and helpers.
 */
public abstract class BaseTimelineView extends View {
    /**
     * Decoded once per instance in the constructor; drawHandle picks a pressed variant when its
     * pressed flag is set.
     */
    protected final Bitmap leftHandle;
    protected final Bitmap leftHandlePressed;
    protected final Bitmap rightHandle;
    protected final Bitmap rightHandlePressed;
    protected final Bitmap musicAxisBitmap;
    protected final Bitmap triangleBitmap;
    /**
     * Drawn width of a handle, derived from the left handle bitmap's pixel width so it follows the
     * resource; drawHandle spans halfBitmapUnit on each side of the position it is given.
     */
    protected final float bitmapUnit;
    protected final float halfBitmapUnit;
    protected final float bodyOffset;
    /**
     * Sideways shift in drawHandle: left handles move left by it and right handles move right, so
     * a pair is drawn slightly apart from the positions passed in.
     */
    protected final float shiftOffset;
    /**
     * Pixels per msecPerFrame milliseconds. It is static, so all instances share it; it is
     * recomputed whenever a view first lays out with a positive thumbnail height, and the last
     * such view wins.
     */
    public static int unitWidth = 25;
    /**
     * Milliseconds covered by one unitWidth; init replaces this default with a resource value for
     * every instance.
     */
    public static int msecPerFrame = 1000;
    public static int minClipMsec = 150;
    /**
     * Fractions of the display width, set in init; a 1080 px wide screen gives 360 and 90.
     */
    protected static int screenThirdWidth = 0;
    protected static int screenTwelfthWidth = 0;
    /**
     * Space above the thumbnail track: strokeWidthDp plus 2 dp, in pixels, so 9 dp, or 18 px at
     * density 2. Handles, the playhead and thumbnails all start below it.
     */
    protected static float topMargin;
    private static int translucentCyan = Color.parseColor("#9900BCD4");

    protected enum Gesture {
        TOUCH,
        SLIDE,
        CLICK,
        RECORD,
        RECORD_DONE
    }

    /**
     * Which end of a range a touch or a drawn handle belongs to; drawHandle chooses the bitmap and
     * the shift direction from it.
     */
    public enum Side {
        LEFT,
        RIGHT
    }

    /**
     * Set once in onWindowFocusChanged; centerX is half the view width, so it is the playhead's x
     * and the half-width of the visible range in calStartEnd.
     */
    protected int centerX;
    protected int centerY;
    protected int accentColor;
    protected int seekBarLineColor;

    /**
     * Sizes in dp; every use multiplies them by displayMetrics.density.
     */
    private float playheadWidthDp;
    private float handleWidthDp;
    private float strokeWidthDp;

    protected float padding;
    protected float timelineWidth;
    /**
     * Current position on the timeline in pixels; getTimeline and getMsecForTimeline read it and
     * setTimelineByMsec writes it.
     */
    protected float timelinePosition;
    protected float offset;
    protected Side touchSide;
    protected Paint paint;
    protected RectF playheadRect;
    protected RectF handleRect;
    protected DisplayMetrics displayMetrics;
    protected Handler eventHandler;

    /**
     * Bottom of the thumbnail track in pixels: the view height minus 5 dp.
     */
    protected int trackHeight;
    /**
     * Stays 0 until the first window-focus callback measures the view; once it is non-zero, later
     * callbacks leave the layout alone.
     */
    protected int viewWidth;
    protected int frameMargin;
    /**
     * Total length in ms, never negative after loadDatabase; getBitmapIndex stops moving to later
     * clips once a slot's start passes it.
     */
    protected int durationMsec;
    protected boolean isTouching;
    public boolean dragSelect;
    /** Set while the preview plays, so the timeline follows the player instead of the finger. */
    public boolean isPlaying;

    protected MediaDatabase mediaDatabase;
    protected List<MediaClip> clips;
    protected MediaClip currentClip;
    protected String currentPath;
    protected int clipCount;
    /**
     * Running clip bounds in ms: endMsec is where clip clipIndex ends, counting any image
     * transition, and previousEndMsec is where the clip before it ended. Workers subtract
     * previousEndMsec to turn a slot's timeline time into a time inside its clip.
     */
    protected float previousEndMsec;
    protected float endMsec;
    protected int clipIndex;
    protected int extraIndex;
    /**
     * Created by decodeFrame and then shared by all three workers, which lock on it around
     * setDataSource and getFrameAtTime so one clip's path cannot be swapped in between; the worker
     * that finishes last releases it and sets it to null.
     */
    protected MediaMetadataRetriever retriever;
    /**
     * Media time per slot when slots are mapped to clips. A slot is thumbWidth, or two units,
     * wide, which is 2 × msecPerFrame ms, so the pixel and time grids agree only when msecPerFrame
     * is 1000.
     */
    protected int slotMsec;
    /**
     * One entry per slot, filled with placeholders before the workers start so that they can
     * replace entries with set; several entries can hold the same bitmap.
     */
    protected List<Bitmap> thumbnails;
    protected int thumbnailCount;
    /**
     * Pixel width of the final partial slot, or 0 when timelineWidth is a whole number of slots.
     */
    protected int lastSlotWidth;
    protected float lastSlotFraction;
    protected Bitmap firstThumbnail;
    /**
     * The first decoded frame cropped to lastSlotWidth; it is the placeholder for the final
     * partial slot.
     */
    protected Bitmap lastThumbnail;
    protected int thumbWidth;
    protected int thumbHeight;
    protected boolean isCancelled;
    /**
     * Last slot given out by getBitmapIndex, and the next call returns one more. It starts at 0
     * because slot 0 already holds firstThumbnail, at -1 when that frame fails so slot 0 is
     * decoded too, or past the slots a leading append clip covers.
     */
    protected int slotIndex;
    /**
     * Each worker chain sets its flag when it gets a slot past the end; a worker that sees the
     * other two already set releases the retriever.
     */
    protected boolean workerOneDone;
    protected boolean workerTwoDone;
    protected boolean workerThreeDone;
    /**
     * Length of a leading append clip and its remainder modulo slotMsec; workers subtract the
     * remainder from every frame time.
     */
    protected int appendMsec;
    protected int appendRemainderMsec;
    /**
     * Set once getBitmapIndex reaches an append clip in last place; after that, workers take a
     * frame 100 ms before the end of the clip before it.
     */
    protected boolean lastIsAppend;

    /** The preview started playing: drops any drag selection and follows the player. */
    public void startPlay() {
        isPlaying = true;
        dragSelect = false;
        invalidate();
    }

    public void setIsDragSelect(boolean isSelect) {
        this.dragSelect = isSelect;
        // Redraws at once so the new selection state shows.
        invalidate();
    }

    /**
     * Used when inflating from XML. Every constructor runs the same setup: decode the six bitmaps,
     * derive handle sizes from the left handle's width, reset the thumbnail state and call init.
     * The bitmaps must be decoded before bitmapUnit reads leftHandle.
     */
    public BaseTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        leftHandle = BitmapFactory.decodeResource(getResources(), R.drawable.btn_timeline_left);
        leftHandlePressed = BitmapFactory.decodeResource(getResources(), R.drawable.btn_timeline_leftpress);
        rightHandle = BitmapFactory.decodeResource(getResources(), R.drawable.btn_timeline_right);
        rightHandlePressed = BitmapFactory.decodeResource(getResources(), R.drawable.btn_timeline_rightpress);
        musicAxisBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_conf_music_axis);
        triangleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_editor_triangle);
        accentColor = Color.BLACK;
        seekBarLineColor = Color.WHITE;

        this.playheadWidthDp = 3;
        this.handleWidthDp = 8.5f;
        this.strokeWidthDp = 7;
        bitmapUnit = leftHandle.getWidth() / 2.679f;
        halfBitmapUnit = 0.5f * bitmapUnit;
        bodyOffset = 0.8f * bitmapUnit;
        shiftOffset = 0.155f * bitmapUnit;
        touchSide = null;
        frameMargin = 10;
        // Each slot maps to 2000 ms when getBitmapIndex assigns slots to clips and when workers
        // compute frame times.
        slotMsec = 2000;
        durationMsec = 0;
        dragSelect = false;

        currentPath = null;
        retriever = null;
        clips = null;
        clipCount = 0;
        currentClip = null;
        previousEndMsec = 0;
        endMsec = 0;
        clipIndex = 0;
        extraIndex = 0;
        slotIndex = 0;
        thumbnails = null;
        thumbnailCount = 0;
        lastSlotWidth = 0;
        lastSlotFraction = 0;
        firstThumbnail = null;
        lastThumbnail = null;
        thumbWidth = 0;
        thumbHeight = 0;
        isCancelled = false;
        workerOneDone = false;
        workerTwoDone = false;
        workerThreeDone = false;
        appendMsec = 0;
        appendRemainderMsec = 0;
        lastIsAppend = false;

        // init runs last because it overwrites the shared statics, frameMargin and the accent
        // color set above with resource and display values.
        this.init(context);
    }

    /**
     * For views created in code; same setup as the XML constructor.
     */
    public BaseTimelineView(Context context) {
        super(context);
        leftHandle = BitmapFactory.decodeResource(getResources(), R.drawable.btn_timeline_left);
        leftHandlePressed = BitmapFactory.decodeResource(getResources(), R.drawable.btn_timeline_leftpress);
        rightHandle = BitmapFactory.decodeResource(getResources(), R.drawable.btn_timeline_right);
        rightHandlePressed = BitmapFactory.decodeResource(getResources(), R.drawable.btn_timeline_rightpress);
        musicAxisBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_conf_music_axis);
        triangleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_editor_triangle);
        accentColor = Color.BLACK;
        seekBarLineColor = Color.WHITE;

        this.playheadWidthDp = 3;
        this.handleWidthDp = 8.5f;
        this.strokeWidthDp = 7;
        bitmapUnit = leftHandle.getWidth() / 2.679f;
        halfBitmapUnit = 0.5f * bitmapUnit;
        bodyOffset = 0.8f * bitmapUnit;
        shiftOffset = 0.155f * bitmapUnit;
        touchSide = null;
        frameMargin = 10;
        slotMsec = 2000;
        durationMsec = 0;
        dragSelect = false;

        currentPath = null;
        retriever = null;
        clips = null;
        clipCount = 0;
        currentClip = null;
        previousEndMsec = 0;
        endMsec = 0;
        clipIndex = 0;
        extraIndex = 0;
        slotIndex = 0;
        thumbnails = null;
        thumbnailCount = 0;
        lastSlotWidth = 0;
        lastSlotFraction = 0;
        firstThumbnail = null;
        lastThumbnail = null;
        thumbWidth = 0;
        thumbHeight = 0;
        isCancelled = false;
        workerOneDone = false;
        workerTwoDone = false;
        workerThreeDone = false;
        appendMsec = 0;
        appendRemainderMsec = 0;
        lastIsAppend = false;

        this.init(context);
    }

    /**
     * For inflation with a default style; same setup as the XML constructor.
     */
    public BaseTimelineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        leftHandle = BitmapFactory.decodeResource(getResources(), R.drawable.btn_timeline_left);
        leftHandlePressed = BitmapFactory.decodeResource(getResources(), R.drawable.btn_timeline_leftpress);
        rightHandle = BitmapFactory.decodeResource(getResources(), R.drawable.btn_timeline_right);
        rightHandlePressed = BitmapFactory.decodeResource(getResources(), R.drawable.btn_timeline_rightpress);
        musicAxisBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_conf_music_axis);
        triangleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_editor_triangle);
        accentColor = Color.BLACK;
        seekBarLineColor = Color.WHITE;

        this.playheadWidthDp = 3;
        this.handleWidthDp = 8.5f;
        this.strokeWidthDp = 7;
        bitmapUnit = leftHandle.getWidth() / 2.679f;
        halfBitmapUnit = 0.5f * bitmapUnit;
        bodyOffset = 0.8f * bitmapUnit;
        shiftOffset = 0.155f * bitmapUnit;
        touchSide = null;
        frameMargin = 10;
        slotMsec = 2000;
        durationMsec = 0;
        dragSelect = false;

        currentPath = null;
        retriever = null;
        clips = null;
        clipCount = 0;
        currentClip = null;
        previousEndMsec = 0;
        endMsec = 0;
        clipIndex = 0;
        extraIndex = 0;
        slotIndex = 0;
        thumbnails = null;
        thumbnailCount = 0;
        lastSlotWidth = 0;
        lastSlotFraction = 0;
        firstThumbnail = null;
        lastThumbnail = null;
        thumbWidth = 0;
        thumbHeight = 0;
        isCancelled = false;
        workerOneDone = false;
        workerTwoDone = false;
        workerThreeDone = false;
        appendMsec = 0;
        appendRemainderMsec = 0;
        lastIsAppend = false;

        this.init(context);
    }

    /**
     * Loads the timing constants from resources and stores screen-derived sizes in static fields,
     * so creating any instance changes them for all the others.
     */
    private void init(Context context) {
        msecPerFrame = getResources().getInteger(R.integer.msec_frame);
        frameMargin = getResources().getInteger(R.integer.frame_margin);
        minClipMsec = getResources().getInteger(R.integer.clip_min_msec);
        displayMetrics = context.getResources().getDisplayMetrics();
        screenThirdWidth = displayMetrics.widthPixels / 3;
        screenTwelfthWidth = displayMetrics.widthPixels / 12;
        // With density 2 this is 7 × 2 + 2 × 2 = 18 px.
        topMargin = (strokeWidthDp * displayMetrics.density + 2 * displayMetrics.density);

        paint = new Paint();
        // Replaces the black default set in the constructor; setPaint case 5 uses this color.
        accentColor = Color.parseColor("#00BCD4");
        paint.setColor(accentColor);
        seekBarLineColor = getResources().getColor(R.color.seek_bar_line_color);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Width and height are only known after layout, so the geometry is computed on the first
        // focus change; if getWidth still returns 0 here, the next callback tries again.
        if (viewWidth == 0) {
            viewWidth = getWidth();
            trackHeight = (int) (getHeight() - 5 * displayMetrics.density);
            centerX = viewWidth / 2;
            // Vertical middle of the area between topMargin and the track bottom.
            centerY = (int) ((trackHeight + topMargin) / 2);
            // Playhead bar: 2 × playheadWidthDp wide, centered on centerX, from topMargin down to
            // the track bottom.
            playheadRect = new RectF(centerX - playheadWidthDp * displayMetrics.density, topMargin, centerX + playheadWidthDp * displayMetrics.density, trackHeight);
            // Small marker above the track, handleWidthDp wide and strokeWidthDp tall, centered on
            // centerX.
            handleRect = new RectF(centerX - handleWidthDp * displayMetrics.density / 2, 0, centerX + handleWidthDp * displayMetrics.density / 2, strokeWidthDp * displayMetrics.density);

            // Example at density 2 with a 140 px tall view: trackHeight is 130, topMargin 18, so
            // thumbHeight is 112.
            thumbHeight = (int) (trackHeight - topMargin);
            // A track that is too short leaves unitWidth and thumbWidth unchanged; thumbWidth then
            // stays 0 and loadDatabase would divide by it.
            if (thumbHeight > 0) {
                unitWidth = thumbHeight / 2;
                // Rounds half the thumbnail height to a multiple of 10, with 5 rounding down: 112
                // gives 56 and then 60, while 110 gives 55 and then 50.
                if (unitWidth % 10 > 5) {
                    unitWidth = (unitWidth / 10) * 10 + 10;
                } else {
                    unitWidth = (unitWidth / 10) * 10;
                }
                // Each thumbnail slot spans two units, so 60 gives slots 120 px wide.
                thumbWidth = unitWidth * 2;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Subclasses map an x position to the handle side it falls on.
     */
    protected abstract Side sideAt(float position);

    /**
     * Switches the shared paint between six fill presets by id; any other id leaves the paint as
     * it was. Stroke widths are 1 or 2 dp.
     */
    protected void setPaint(int id) {
        switch (id) {
            case 0:
                paint.setColor(translucentCyan);
                paint.setStyle(Paint.Style.FILL);
                paint.setStrokeWidth(displayMetrics.density * 1);
                break;
            case 1:
                paint.setColor(Color.WHITE);
                paint.setStyle(Paint.Style.FILL);
                paint.setStrokeWidth(displayMetrics.density * 2);
                break;
            case 2:
                paint.setColor(Color.WHITE);
                paint.setStyle(Paint.Style.FILL);
                paint.setStrokeWidth(displayMetrics.density * 1);
                break;
            case 3:
                paint.setColor(Color.BLACK);
                paint.setStyle(Paint.Style.FILL);
                paint.setStrokeWidth(displayMetrics.density * 2);
                break;
            case 4:
                paint.setColor(getResources().getColor(R.color.time_line_view_bg_color));
                paint.setStyle(Paint.Style.FILL);
                paint.setStrokeWidth(displayMetrics.density * 1);
                break;
            case 5:
                paint.setColor(accentColor);
                paint.setStyle(Paint.Style.FILL);
                paint.setStrokeWidth(displayMetrics.density * 1);
                break;
        }
    }

    /**
     * Draws a handle bitmap stretched to bitmapUnit wide and to the track height around position,
     * shifted outward by shiftOffset according to side.
     */
    protected void drawHandle(float position, boolean pressed, Canvas canvas, Side side) {
        Bitmap bmp;
        if (side == Side.LEFT) {
            if (pressed) {
                bmp = leftHandlePressed;
            } else {
                bmp = leftHandle;
            }
        } else {
            if (pressed) {
                bmp = rightHandlePressed;
            } else {
                bmp = rightHandle;
            }
        }

        // Source rectangle covering the whole bitmap, so drawBitmap scales all of it into the
        // target.
        Rect bitmapRect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());

        // Extends 1 px above topMargin and below trackHeight so the handle covers the edges of the
        // track.
        RectF rect = new RectF(position - halfBitmapUnit, 0 + topMargin - 1, position + halfBitmapUnit, trackHeight + 1);
        if (side == Side.LEFT) {
            rect.left -= shiftOffset;
            rect.right -= shiftOffset;
        } else {
            rect.left += shiftOffset;
            rect.right += shiftOffset;
        }

        canvas.drawBitmap(bmp, bitmapRect, rect, null);
    }

    /**
     * Recycles the slot bitmaps but keeps the list and its entries, so nothing may draw them
     * afterwards. Several slots can hold the same placeholder, and the isRecycled check makes sure
     * it is recycled only once.
     */
    public void recycleThumbnails() {
        if (thumbnails != null) {
            for (int i = 0; i < thumbnails.size(); i++) {
                Bitmap one = thumbnails.get(i);
                if (one != null && !one.isRecycled()) {
                    one.recycle();
                }
            }
        }
    }

    /**
     * Needs thumbWidth above 0, which onWindowFocusChanged sets, and a database with at least one
     * clip, because prepareThumbnails reads clips by index. A negative duration becomes 0.
     */
    public void loadDatabase(MediaDatabase mVideoEditor, int durationMsec) {
        this.mediaDatabase = mVideoEditor;
        if (durationMsec <= 0) {
            durationMsec = 0;
        }
        this.durationMsec = durationMsec;
        // Example: unitWidth 60, msecPerFrame 1000 and 10500 ms give 630 px.
        this.timelineWidth = (1.0f * unitWidth * durationMsec / msecPerFrame);
        prepareThumbnails();
        invalidate();
    }

    /**
     * Prepares the first clip's bounds, the slot count and a placeholder list before any worker
     * runs; getBitmapIndex and the workers continue from the clipIndex, endMsec and slotIndex left
     * here.
     */
    private void prepareThumbnails() {
        if (mediaDatabase != null) {
            slotIndex = 0;
            clips = mediaDatabase.getClipArray();
            clipCount = clips.size();
            clipIndex = 0;
            currentClip = clips.get(clipIndex);
            currentPath = currentClip.path;
            endMsec = currentClip.getClipDuration();
            // A leading append clip is skipped for decoding, and the slots its time covers are
            // passed over. Example: 5000 ms with 2000 ms slots gives slotIndex 2 and a remainder
            // of 1000. This needs a second clip to exist.
            if (currentClip.isAppendClip) {
                appendMsec = currentClip.getClipDuration();
                appendRemainderMsec = appendMsec % slotMsec;
                slotIndex = appendMsec / slotMsec;
                clipIndex++;
                currentClip = clips.get(clipIndex);
                currentPath = currentClip.path;
                endMsec += currentClip.getClipDuration();
            }

            // An image clip with a transition or an effect file has the transition's duration
            // times 1000 added to its end, so that time counts toward this clip's span.
            if (currentClip.mediaType == VideoEditData.IMAGE_TYPE && currentClip.fxTransEntityNew != null) {
                if (currentClip.fxTransEntityNew.transId > 0 || (currentClip.fxTransEntityNew.effectMode == 1 && !TextUtils.isEmpty(currentClip.fxTransEntityNew.effectPath))) {
                    endMsec += (currentClip.fxTransEntityNew.duration * 1000);
                }
            }

            thumbnails = new ArrayList<Bitmap>();
            // Example: 630 px with 120 px slots gives 5 whole slots and a 30 px remainder, so 6
            // slots, the last one 30 px wide.
            thumbnailCount = (int) (timelineWidth / thumbWidth);
            lastSlotWidth = Math.round(timelineWidth % thumbWidth);
            if (lastSlotWidth > 0) {
                thumbnailCount++;
                lastSlotFraction = lastSlotWidth / thumbWidth;
            }

            // Also creates the shared retriever and, when there is a partial slot, sets
            // lastThumbnail.
            firstThumbnail = decodeFrame(0);
            // Every slot but the last shares the one placeholder bitmap; the list must have all
            // thumbnailCount entries so workers can call set on any index.
            for (int i = 0; i < thumbnailCount - 1; i++) {
                DebugLog.logInfo("BaseTimelineView", "initVideoBitmap i:" + i);
                thumbnails.add(firstThumbnail);
            }

            // The partial last slot gets the narrower crop; lastThumbnail stays null if
            // decodeFrame returned early.
            if (lastSlotWidth > 0) {
                thumbnails.add(lastThumbnail);
            } else {
                thumbnails.add(firstThumbnail);
            }

            // Without a first frame slot 0 has no image, so the next getBitmapIndex call returns 0
            // and a worker decodes it.
            if (firstThumbnail == null) {
                slotIndex = -1;
            }
        }
    }

    // Three worker threads fill the thumbnail slots in parallel.
    public void setMEventHandler(Handler eventHandler) {
        this.eventHandler = eventHandler;
        // Must run after loadDatabase, since workers read clips, thumbnails and the retriever and
        // post message 10 here. Each start spawns one thread, and each successful thread starts
        // its successor, so each chain works on one slot at a time.
        startWorkerOne();
        startWorkerTwo();
        startWorkerThree();
    }

    /**
     * Claims the next slot and returns it with the index of its clip. Example with clips of 3000
     * and 4000 ms, durationMsec 7000 and slotMsec 2000: slot 1 stays in clip 0; slot 2 starts at
     * 4000, past 3000, so it moves to clip 1 with previousEndMsec 3000 and endMsec 7000; slot 3
     * stays in clip 1. It moves at most one clip per call.
     */
    public synchronized int[] getBitmapIndex() {
        int[] index = new int[2];
        slotIndex++;
        // The +1 moves a slot that starts exactly at a clip's end to the next clip; the second
        // test stops advancing once the slot start is beyond the total duration.
        if ((slotIndex * slotMsec + 1 > endMsec) && (slotIndex * slotMsec <= durationMsec)) {
            clipIndex++;
            if (clipIndex < clipCount) {
                MediaClip clip = clips.get(clipIndex);
                String path = clip.path;
                previousEndMsec = endMsec;
                endMsec += clip.getClipDuration();

                // Same transition rule as prepareThumbnails, so the boundaries agree with the
                // first clip's.
                if (clip.mediaType == VideoEditData.IMAGE_TYPE && clip.fxTransEntityNew != null) {
                    if (clip.fxTransEntityNew.transId > 0 || (clip.fxTransEntityNew.effectMode == 1 && !TextUtils.isEmpty(clip.fxTransEntityNew.effectPath))) {
                        endMsec += (clip.fxTransEntityNew.duration * 1000);
                    }
                }

                // An append clip in last place is not decoded: the index moves back to the clip
                // before it, and lastIsAppend makes workers take a frame near that clip's end.
                if (clipIndex == clipCount - 1 && clip.isAppendClip) {
                    lastIsAppend = true;
                    clipIndex--;
                    path = clips.get(clipIndex).path;
                }
            }
        }
        // Callers read previousEndMsec and lastIsAppend inside the same lock so they match this
        // slot.
        index[0] = slotIndex;
        index[1] = clipIndex;
        return index;
    }

    /**
     * Decodes a frame of currentClip and crops it to a thumbWidth by thumbHeight thumbnail,
     * creating the shared retriever on the way. Returns null on a failed decode or any exception,
     * and returns the decoded bitmap itself, uncropped, when it already fits inside the target
     * size.
     */
    private Bitmap decodeFrame(int msec) {
        Bitmap b = null;
        Bitmap fb = null;
        Bitmap scaled = null;
        int tw = thumbWidth;
        int th = thumbHeight;
        try {
            retriever = new MediaMetadataRetriever();
            if (currentClip.mediaType == VideoEditData.VIDEO_TYPE) {
                retriever.setDataSource(currentPath);
                // Frame time in microseconds, as getFrameAtTime expects: one second past the
                // clip's start, with startTime in ms, so 500 gives 1,500,000.
                long time = 1000000 + currentClip.startTime * 1000;
                fb = retriever.getFrameAtTime(time);
                // Two more attempts through ThumbnailUtil, the second at a fixed 120 by 120.
                if (fb == null) {
                    fb = ThumbnailUtil.getVideoThumbnail(currentPath, tw, th);
                }
                if (fb == null) {
                    fb = ThumbnailUtil.getVideoThumbnail(currentPath, 120, 120);
                }

                if (fb == null) {
                    return b;
                } else {
                    // Video frames are turned by video_rotate only when isFFRotation is set; still
                    // images are turned whenever video_rotate is non-zero.
                    if (currentClip.isFFRotation && currentClip.video_rotate != 0) {
                        fb = BitmapRotator.rotate(currentClip.video_rotate, fb, true);
                    }
                }
            } else {
                // Subsamples large images while decoding. Example: a 4000 × 3000 image with a 120
                // × 112 target gives an inSampleSize of 3000 / 120 = 25. Smaller images decode at
                // full size.
                if (Math.min(currentClip.video_w_real, currentClip.video_h_real) >= Math.max(
                        tw, th)) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = false;
                    options.inSampleSize = Math.min(currentClip.video_w_real,
                            currentClip.video_h_real) / Math.max(tw, th);

                    fb = BitmapFactory.decodeFile(currentPath, options);
                } else {
                    fb = BitmapFactory.decodeFile(currentPath);
                }

                if (fb == null) {
                    return b;
                } else {
                    if (currentClip.video_rotate != 0) {
                        fb = BitmapRotator.rotate(currentClip.video_rotate, fb, true);
                    }
                }
            }

            // For a 90 or 270 degree turn the target sides are swapped, so the scale is chosen for
            // the image before postRotate turns it.
            int rotate = currentClip.lastRotation;
            if (fb != null && (rotate == 90 || rotate == 270)) {
                int temp = tw;
                tw = th;
                th = temp;
            }

            if (fb != null) {
                int fw = fb.getWidth();
                int fh = fb.getHeight();

                // A frame that already fits is returned as it is, with no crop and no
                // lastThumbnail.
                if ((tw >= fw) && (th >= fh)) {
                    return fb;
                }
                float sx = tw / (float) fw;
                float sy = th / (float) fh;
                // The larger factor makes the image cover the target on both sides. Example: 1920
                // × 1080 into 120 × 112 gives 0.0625 and 0.1037, so scale 0.1037 and about 199 ×
                // 112.
                float scale = Math.max(sx, sy);
                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);
                matrix.postRotate(rotate);
                scaled = Bitmap.createBitmap(fb, 0, 0, fw, fh, matrix, true);
                int bw = scaled.getWidth();
                int bh = scaled.getHeight();
                int x = 0;
                int y = 0;
                // Centers the crop on the axis that overflows: 199 px wide against 120 gives x =
                // 39, y = 0.
                if (bw != thumbWidth) {
                    x = (bw - thumbWidth) / 2;
                } else {
                    y = (bh - thumbHeight) / 2;
                }
                b = Bitmap.createBitmap(scaled, x, y, thumbWidth, thumbHeight);
                // The partial last slot shows the left lastSlotWidth pixels of the same thumbnail.
                if (lastSlotWidth > 0) {
                    lastThumbnail = Bitmap.createBitmap(b, 0, 0, lastSlotWidth, b.getHeight());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return b;
        }
        // The decoded and scaled intermediates are recycled; b is a crop created from them.
        if (fb != null && !fb.isRecycled()) {
            fb.recycle();
        }
        if (scaled != null && !scaled.isRecycled()) {
            scaled.recycle();
        }
        return b;
    }

    /**
     * Worker chain one. Each thread claims one slot, decodes the frame for it from the assigned
     * clip, stores the cropped bitmap in thumbnails and then starts a new thread for the next
     * slot. The chain ends when a slot past thumbnailCount is returned, when a decode yields null,
     * when a frame needs no scaling, or on an exception.
     */
    private void startWorkerOne() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int tw = thumbWidth;
                int th = thumbHeight;
                int[] bi;
                float prevEnd;
                boolean isAppend;
                // Takes the slot, previousEndMsec and lastIsAppend together under the view's lock,
                // since the next getBitmapIndex call from another worker can change the last two.
                synchronized (BaseTimelineView.this) {
                    bi = getBitmapIndex();
                    prevEnd = previousEndMsec;
                    isAppend = lastIsAppend;
                }
                int i = bi[0];
                int j = bi[1];
                if (i < thumbnailCount) {
                    Bitmap fb = null;
                    try {
                        MediaClip clip = clips.get(j);
                        String path = clip.path;
                        if (clip.mediaType == VideoEditData.VIDEO_TYPE) {
                            synchronized (retriever) {
                                retriever.setDataSource(path);
                                // Time inside the clip, in microseconds: slot start plus one
                                // second, minus the clip's start on the timeline and the append
                                // remainder, plus the clip's startTime. Example from
                                // getBitmapIndex: slot 2, prevEnd 3000, remainder 0, startTime 0
                                // gives 4000 + 1000 − 3000 = 2000 ms, or 2,000,000.
                                long time = (long) (slotMsec * i + 1000 - prevEnd - appendRemainderMsec + clip.startTime) * 1000L;
                                // After a final append clip, the frame comes from 100 ms before
                                // the end of the clip before it.
                                time = isAppend ? (clip.endTime - 100) * 1000 : time;
                                fb = retriever.getFrameAtTime(time);
                            }

                            // Returning here starts no successor, so this chain stops at this slot
                            // and its done flag stays unset.
                            if (fb == null) {
                                return;
                            } else {
                                if (clip.isFFRotation && clip.video_rotate != 0) {
                                    fb = BitmapRotator.rotate(clip.video_rotate, fb, true);
                                }
                            }
                        } else {
                            // Image clips are subsampled with the same rule as decodeFrame.
                            if (Math.min(clip.video_w_real, clip.video_h_real) >= Math.max(
                                    tw, th)) {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inJustDecodeBounds = false;
                                options.inSampleSize = Math.min(clip.video_w_real,
                                        clip.video_h_real) / Math.max(tw, th);

                                fb = BitmapFactory.decodeFile(path, options);
                            } else {
                                fb = BitmapFactory.decodeFile(path);
                            }

                            if (fb == null) {
                                return;
                            } else {
                                if (clip.video_rotate != 0) {
                                    fb = BitmapRotator.rotate(clip.video_rotate, fb, true);
                                }
                            }
                        }

                        // Swaps the target sides for 90 and 270 degree turns, as decodeFrame does.
                        int rotate = clip.lastRotation;
                        if (fb != null && (rotate == 90 || rotate == 270)) {
                            int temp = tw;
                            tw = th;
                            th = temp;
                        }

                        if (fb != null) {
                            int fw = fb.getWidth();
                            int fh = fb.getHeight();

                            // Only a frame larger than the target on some side is scaled, stored
                            // and followed by the next slot.
                            if ((tw < fw) || (th < fh)) {
                                float sx = tw / (float) fw;
                                float sy = th / (float) fh;
                                float scale = Math.max(sx, sy);
                                Matrix matrix = new Matrix();
                                matrix.postScale(scale, scale);
                                matrix.postRotate(rotate);
                                Bitmap scaled = Bitmap.createBitmap(fb, 0, 0, fw, fh, matrix, true);
                                int bw = scaled.getWidth();
                                int bh = scaled.getHeight();
                                int x = 0;
                                int y = 0;
                                if (bw != thumbWidth) {
                                    x = (bw - thumbWidth) / 2;
                                } else {
                                    y = (bh - thumbHeight) / 2;
                                }
                                Bitmap b = Bitmap.createBitmap(scaled, x, y, thumbWidth, thumbHeight);
                                // Only the last slot of a timeline with a partial slot is narrowed
                                // to lastSlotWidth; the full-width crop is recycled.
                                if ((lastSlotWidth > 0) && (i == thumbnailCount - 1)) {
                                    Bitmap temp = b;
                                    b = Bitmap.createBitmap(b, 0, 0, lastSlotWidth, b.getHeight());
                                    if (temp != null && !temp.isRecycled()) {
                                        temp.recycle();
                                    }
                                }
                                // The list was pre-filled, so set replaces the placeholder at slot
                                // i; message 10 tells the handler a slot changed.
                                thumbnails.set(i, b);
                                eventHandler.sendEmptyMessage(10);

                                if (fb != null && !fb.isRecycled()) {
                                    fb.recycle();
                                }
                                if (scaled != null && !scaled.isRecycled()) {
                                    scaled.recycle();
                                }
                                // A new thread for the next slot, started only after this slot is
                                // stored.
                                startWorkerOne();
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // The chain ran past the last slot; the worker that sees all three flags set
                    // releases the shared retriever.
                    workerOneDone = true;
                    if (retriever != null && workerTwoDone && workerThreeDone) {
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
     * Worker chain two; same steps as chain one, differing only in the done flag it sets and the
     * method it restarts.
     */
    private void startWorkerTwo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int tw = thumbWidth;
                int th = thumbHeight;
                int[] bi;
                float prevEnd;
                boolean isAppend;
                synchronized (BaseTimelineView.this) {
                    bi = getBitmapIndex();
                    prevEnd = previousEndMsec;
                    isAppend = lastIsAppend;
                }
                int i = bi[0];
                int j = bi[1];
                if (i < thumbnailCount) {
                    Bitmap fb = null;
                    try {
                        MediaClip clip = clips.get(j);
                        String path = clip.path;
                        if (clip.mediaType == VideoEditData.VIDEO_TYPE) {
                            synchronized (retriever) {
                                retriever.setDataSource(path);
                                long time = (long) (slotMsec * i + 1000 - prevEnd - appendRemainderMsec + clip.startTime) * 1000L;
                                time = isAppend ? (clip.endTime - 100) * 1000 : time;
                                fb = retriever.getFrameAtTime(time);
                            }

                            if (fb == null) {
                                return;
                            } else {
                                if (clip.isFFRotation && clip.video_rotate != 0) {
                                    fb = BitmapRotator.rotate(clip.video_rotate, fb, true);
                                }
                            }
                        } else {
                            if (Math.min(clip.video_w_real, clip.video_h_real) >= Math.max(
                                    tw, th)) {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inJustDecodeBounds = false;
                                options.inSampleSize = Math.min(clip.video_w_real,
                                        clip.video_h_real) / Math.max(tw, th);

                                fb = BitmapFactory.decodeFile(path, options);
                            } else {
                                fb = BitmapFactory.decodeFile(path);
                            }

                            if (fb == null) {
                                return;
                            } else {
                                if (clip.video_rotate != 0) {
                                    fb = BitmapRotator.rotate(clip.video_rotate, fb, true);
                                }
                            }
                        }

                        int rotate = clip.lastRotation;
                        if (fb != null && (rotate == 90 || rotate == 270)) {
                            int temp = tw;
                            tw = th;
                            th = temp;
                        }

                        if (fb != null) {
                            int fw = fb.getWidth();
                            int fh = fb.getHeight();

                            if ((tw < fw) || (th < fh)) {
                                float sx = tw / (float) fw;
                                float sy = th / (float) fh;
                                float scale = Math.max(sx, sy);
                                Matrix matrix = new Matrix();
                                matrix.postScale(scale, scale);
                                matrix.postRotate(rotate);
                                Bitmap scaled = Bitmap.createBitmap(fb, 0, 0, fw, fh, matrix, true);
                                int bw = scaled.getWidth();
                                int bh = scaled.getHeight();
                                int x = 0;
                                int y = 0;
                                if (bw != thumbWidth) {
                                    x = (bw - thumbWidth) / 2;
                                } else {
                                    y = (bh - thumbHeight) / 2;
                                }
                                Bitmap b = Bitmap.createBitmap(scaled, x, y, thumbWidth, thumbHeight);
                                if ((lastSlotWidth > 0) && (i == thumbnailCount - 1)) {
                                    Bitmap temp = b;
                                    b = Bitmap.createBitmap(b, 0, 0, lastSlotWidth, b.getHeight());
                                    if (temp != null && !temp.isRecycled()) {
                                        temp.recycle();
                                    }
                                }

                                thumbnails.set(i, b);
                                eventHandler.sendEmptyMessage(10);

                                if (fb != null && !fb.isRecycled()) {
                                    fb.recycle();
                                }
                                if (scaled != null && !scaled.isRecycled()) {
                                    scaled.recycle();
                                }
                                startWorkerTwo();
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A worker that sees chains one and three already done releases the retriever.
                    workerTwoDone = true;
                    if (retriever != null && workerOneDone && workerThreeDone) {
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
     * Worker chain three; same steps as chain one, differing only in the done flag it sets and the
     * method it restarts.
     */
    private void startWorkerThree() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int tw = thumbWidth;
                int th = thumbHeight;
                int[] bi;
                float prevEnd;
                boolean isAppend;
                synchronized (BaseTimelineView.this) {
                    bi = getBitmapIndex();
                    prevEnd = previousEndMsec;
                    isAppend = lastIsAppend;
                }
                int i = bi[0];
                int j = bi[1];
                if (i < thumbnailCount) {
                    Bitmap fb = null;
                    try {
                        MediaClip clip = clips.get(j);
                        String path = clip.path;
                        if (clip.mediaType == VideoEditData.VIDEO_TYPE) {
                            synchronized (retriever) {
                                retriever.setDataSource(path);
                                long time = (long) (slotMsec * i + 1000 - prevEnd - appendRemainderMsec + clip.startTime) * 1000L;
                                time = isAppend ? (clip.endTime - 100) * 1000 : time;
                                fb = retriever.getFrameAtTime(time);
                            }

                            if (fb == null) {
                                return;
                            } else {
                                if (clip.isFFRotation && clip.video_rotate != 0) {
                                    fb = BitmapRotator.rotate(clip.video_rotate, fb, true);
                                }
                            }
                        } else {
                            if (Math.min(clip.video_w_real, clip.video_h_real) >= Math.max(
                                    tw, th)) {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inJustDecodeBounds = false;
                                options.inSampleSize = Math.min(clip.video_w_real,
                                        clip.video_h_real) / Math.max(tw, th);

                                fb = BitmapFactory.decodeFile(path, options);
                            } else {
                                fb = BitmapFactory.decodeFile(path);
                            }

                            if (fb == null) {
                                return;
                            } else {
                                if (clip.video_rotate != 0) {
                                    fb = BitmapRotator.rotate(clip.video_rotate, fb, true);
                                }
                            }
                        }

                        int rotate = clip.lastRotation;
                        if (fb != null && (rotate == 90 || rotate == 270)) {
                            int temp = tw;
                            tw = th;
                            th = temp;
                        }

                        if (fb != null) {
                            int fw = fb.getWidth();
                            int fh = fb.getHeight();

                            if ((tw < fw) || (th < fh)) {
                                float sx = tw / (float) fw;
                                float sy = th / (float) fh;
                                float scale = Math.max(sx, sy);
                                Matrix matrix = new Matrix();
                                matrix.postScale(scale, scale);
                                matrix.postRotate(rotate);
                                Bitmap scaled = Bitmap.createBitmap(fb, 0, 0, fw, fh, matrix, true);
                                int bw = scaled.getWidth();
                                int bh = scaled.getHeight();
                                int x = 0;
                                int y = 0;
                                if (bw != thumbWidth) {
                                    x = (bw - thumbWidth) / 2;
                                } else {
                                    y = (bh - thumbHeight) / 2;
                                }
                                Bitmap b = Bitmap.createBitmap(scaled, x, y, thumbWidth, thumbHeight);
                                if ((lastSlotWidth > 0) && (i == thumbnailCount - 1)) {
                                    Bitmap temp = b;
                                    b = Bitmap.createBitmap(b, 0, 0, lastSlotWidth, b.getHeight());
                                    if (temp != null && !temp.isRecycled()) {
                                        temp.recycle();
                                    }
                                }
                                thumbnails.set(i, b);
                                eventHandler.sendEmptyMessage(10);

                                if (fb != null && !fb.isRecycled()) {
                                    fb.recycle();
                                }
                                if (scaled != null && !scaled.isRecycled()) {
                                    scaled.recycle();
                                }
                                startWorkerThree();
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A worker that sees chains one and two already done releases the retriever.
                    workerThreeDone = true;
                    if (retriever != null && workerOneDone && workerTwoDone) {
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

    public int getDurationMsec() {
        return durationMsec;
    }

    /**
     * A null argument is ignored and the current database is kept.
     */
    public void setMediaDatabase(MediaDatabase mediaDatabase) {
        if (mediaDatabase != null) {
            this.mediaDatabase = mediaDatabase;
        }
    }

    public MediaDatabase getMediaDatabase() {
        return mediaDatabase;
    }

    /**
     * Truncates toward zero. Example: 2500 ms, msecPerFrame 1000 and unitWidth 60 give 150 px.
     */
    public int msecToTimeline(int msec) {
        DebugLog.logInfo("BaseTimelineView", "BaseTimelineView.msecToTimeline msec:" + msec);
        int ts = (int) ((msec * 1.0f / msecPerFrame) * unitWidth);
        return ts;
    }

    /**
     * Same conversion as msecToTimeline without truncation, so 2510 ms gives 150.6 instead of 150.
     */
    public float msecToTimelineF(int msec) {
        DebugLog.logInfo("BaseTimelineView", "BaseTimelineView.msecToTimeline msec:" + msec);
        float ts = ((msec * 1.0f / msecPerFrame) * unitWidth);
        return ts;
    }

    /**
     * Inverse of msecToTimeline, truncated: 155 px with unitWidth 60 gives 2583 ms.
     */
    public int timelineToMsec(float timeline) {
        DebugLog.logInfo("BaseTimelineView", "BaseTimelineView.timelineToMsec timeline:" + timeline);
        int msec = (int) ((1.0f * timeline * msecPerFrame) / unitWidth);
        return msec;
    }

    /**
     * Truncates the stored float position to whole pixels.
     */
    public int getTimeline() {
        int curTimeline = (int) timelinePosition;
        return curTimeline;
    }

    public float getTimelineF() {
        float curTimeline = timelinePosition;
        return curTimeline;
    }

    /**
     * Same formula as timelineToMsec applied to timelinePosition.
     */
    public int getMsecForTimeline() {
        return (int) (((timelinePosition * 1.0f) * msecPerFrame) / unitWidth);
    }

    public void setTimelineByMsec(int msec) {
        // Stores the truncated int pixel value, so reading it back with getMsecForTimeline can
        // return slightly less than msec.
        this.timelinePosition = msecToTimeline(msec);
    }

    /**
     * Returns the first and one-past-last unit indices visible when the view is centered on
     * position, clamped to the timeline. Example with centerX 180, unitWidth 60, timelineWidth
     * 630: position 300 gives 120 to 480, so units 2 to 8; position 500 gives an end of 680,
     * clamped to 630, so the end rounds up to 11.
     */
    protected int[] calStartEnd(float position) {
        float startx = position - centerX;
        float endx = position + centerX;
        DebugLog.logInfo("BaseTimelineView", "BaseTimelineView.calStartEnd timeline:" + position + " centerX:" + centerX);
        DebugLog.logInfo("BaseTimelineView", "BaseTimelineView.calStartEnd startx:" + startx + " endx:" + endx);
        startx = startx < 0 ? 0 : startx;
        endx = endx > timelineWidth ? timelineWidth : endx;
        int sindz = (int) startx / unitWidth;
        int eindz;
        if ((int) endx % unitWidth == 0) {
            eindz = (int) endx / unitWidth;
        } else {
            eindz = (int) endx / unitWidth + 1;
        }
        DebugLog.logInfo("BaseTimelineView", "BaseTimelineView.calStartEnd sindz:" + sindz + " eindz:" + eindz);
        return new int[]{sindz, eindz};
    }
}
