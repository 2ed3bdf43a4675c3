/*
 * Shows one bitmap in a view through a transform matrix, and lets the user pan it with one finger,
 * pinch-zoom it with two, double-tap to re-fit it (square views only) and turn it in 90-degree
 * steps. It then turns the framing into a crop on a MediaClip. currentMatrix maps bitmap pixels
 * into view coordinates without the turn, and onDraw adds the rotation about the view centre, so
 * touch deltas and edge tests are worked out in the unturned frame. Gestures build candidates in
 * tempMatrix from a savedMatrix baseline and copy them to currentMatrix only when the edge or
 * scale tests accept them. Lifting the last finger runs constrainMatrix, which snaps the image to
 * the edges and refreshes the cached display size and corner that rotateImage and
 * saveCurrentMediaClip read. initBitmap reads both the layout size and the MediaClip, so the view
 * should be laid out and given a clip before setImageBitmap.
 */
package com.syvirel.lyricalvideomaker.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.syvirel.lyricalvideomaker.tool.DebugLog;

import hl.productor.fxlib.FxConfig;

import org.dradelor.videoeditor.database.MediaClip;

/**
 * Touch handling stays off until setIsZommTouch(true); while it is off, onTouchEvent returns false
 * so events fall through to the parent.
 */
public class ZoomImageView extends View {
    private final static String TAG = ZoomImageView.class.getSimpleName().toString();

    private Context context;
    private Bitmap bitmap;
    /**
     * Bitmap-to-view transform without the 90-degree turn; the turn is added only in onDraw, so
     * all size and edge math in this class works on this unturned frame.
     */
    private Matrix currentMatrix = new Matrix();
    /**
     * Scratch matrix for candidate transforms; mapCornerPoints reads this one, not currentMatrix,
     * so every caller copies the matrix it wants measured into it first.
     */
    private Matrix tempMatrix = new Matrix();
    /**
     * Baseline of the running gesture: each pan step or pinch scale is applied to a copy of it, so
     * a rejected step falls back to the last accepted state.
     */
    private Matrix savedMatrix = new Matrix();
    /**
     * currentMatrix plus the rotation, rebuilt on each draw so the turn never leaks into
     * currentMatrix.
     */
    private Matrix drawMatrix = new Matrix();
    /**
     * Pixel size of the bitmap; 0 until a bitmap is set, which also keeps onDraw from drawing.
     */
    private int bitmapWidth = 0;
    private int bitmapHeight = 0;
    /**
     * Cached from onLayout; both stay 0 before the first layout, and the square-view branches then
     * apply because the two are equal.
     */
    private int viewWidth, viewHeight;
    /**
     * Displayed width and height of the unturned image (lengths of its mapped top and left edges)
     * and the view position of its top-left corner. Only initBitmap, centerImage and
     * constrainMatrix refresh them, so during a pinch they lag behind currentMatrix until the
     * finger lifts.
     */
    private float currentBitmapWidth, currentBitmapHeight, totalTranslateX, totalTranslateY;
    /**
     * Scale of the starting fit, chosen in initBitmap and reused by centerImage for the double-tap
     * reset.
     */
    private float fitScale;
    /**
     * Bounds on the displayed width as multiples of bitmapWidth, enforced by isScaleInRange;
     * initBitmap recomputes both for each bitmap.
     */
    private float maxRatio = 1.0f;
    private float minRatio = 1.0f;

    /**
     * 0 = idle, 1 = one-finger drag, 2 = pinch.
     */
    private int touchMode = 0;
    /**
     * Finger distance when the pinch began; each pinch scale is measured against this, not against
     * the previous move.
     */
    private float startDistance = 1.0f;

    /**
     * Display turn in degrees; rotateImage steps it through 0, 90, 180 and 270, and initBitmap
     * loads it from the clip's lastRotation.
     */
    private int rotation = 0;
    /**
     * Event time of the previous ACTION_DOWN, compared with the next one to spot a double tap.
     */
    private long lastClickTime = 0L;

    private boolean needsFit = false;
    /**
     * Reused buffer for the nine tempMatrix values read in mapCornerPoints.
     */
    private float[] matrixValues = new float[9];
    /**
     * Finger position of the last accepted drag step, or of the touch-down point.
     */
    private PointF lastTouchPoint = new PointF();
    /**
     * Pinch focus, fixed when the second finger lands and kept for the whole pinch.
     */
    private PointF midPoint = new PointF();
    private OnZoomTouchListener zoomTouchListener;

    /**
     * Clip whose saved crop fields, lastMatrixValue and lastRotation initBitmap reads; rotateImage
     * writes the new angle back to it.
     */
    private MediaClip mediaClip;
    private boolean isZoomTouch = false;

    /**
     * Target picture size used by saveCurrentMediaClip to scale the crop; that method replaces it
     * from the clip's real video size when neither side matches.
     */
    private int picWidth = 0;
    private int picHeight = 0;

    public ZoomImageView(Context context) {
        super(context);
        this.context = context;
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Takes the clip up front; with the other constructors setMediaClip has to be called before
     * setImageBitmap.
     */
    public ZoomImageView(Context context, MediaClip mediaClip, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.mediaClip = mediaClip;
    }

    /**
     * Replacing the bitmap recomputes fit and zoom limits, then either resets or restores the
     * framing from the clip.
     */
    public void setImageBitmap(Bitmap bt) {
        bitmap = bt;
        initBitmap();
    }

    public void setMediaClip(MediaClip mediaClip) {
        this.mediaClip = mediaClip;
    }

    public MediaClip getMediaClip() {
        return this.mediaClip;
    }

    public void setIsZommTouch(boolean isTouch) {
        this.isZoomTouch = isTouch;
    }

    public boolean getIsZommTouch() {
        return this.isZoomTouch;
    }

    /**
     * In a non-square view a turn also rescales the image so that, once turned, it spans the
     * view's short side. It then snaps edges with constrainMatrix and stores the angle on the
     * clip. The square-view branch changes only the angle and redraws.
     */
    public void rotateImage() {
        if (bitmap == null) return;
        if (viewWidth == viewHeight) {
            switch (rotation) {
                case 0:
                    rotation = 90;
                    break;
                case 90:
                    rotation = 180;
                    break;
                case 180:
                    rotation = 270;
                    break;
                case 270:
                    rotation = 0;
                    break;
            }
            invalidate();
        } else {
            // Wider view: turning to 90 or 270 shrinks the image to the view height, and turning
            // back to 0 or 180 grows its height back to the view height.
            if (viewWidth > viewHeight) {
                switch (rotation) {
                    case 0:
                        rotation = 90;
                        scaleToFitWidth();
                        break;
                    case 90:
                        rotation = 180;
                        scaleToFitHeight();
                        break;
                    case 180:
                        rotation = 270;
                        scaleToFitWidth();
                        break;
                    case 270:
                        rotation = 0;
                        scaleToFitHeight();
                        break;
                }
            } else {
                // Taller view: the same idea, using the landscape and portrait helpers.
                switch (rotation) {
                    case 0:
                        rotation = 90;
                        scaleForLandscape();
                        break;
                    case 90:
                        rotation = 180;
                        scaleForPortrait();
                        break;
                    case 180:
                        rotation = 270;
                        scaleForLandscape();
                        break;
                    case 270:
                        rotation = 0;
                        scaleForPortrait();
                        break;
                }
            }
            invalidate();
            // Runs after the rescale so edges and the cached size match the new scale; the next
            // turn's scale helpers read that cache.
            constrainMatrix();
            if (mediaClip != null) mediaClip.lastRotation = rotation;
        }
    }

    /**
     * Going to 90 or 270 in a wider view: if the image is at a fitted width, it is scaled about
     * the view centre so its width, which runs vertically once turned, equals viewHeight.
     */
    private void scaleToFitWidth() {
        if (bitmapWidth >= bitmapHeight) {
            // Each test is a window of about plus or minus 8 pixels after int truncation, so the
            // image counts as fitted when its width is near bitmapWidth, bitmapHeight or
            // viewWidth.
            if (((int) (currentBitmapWidth + 8) >= bitmapWidth && (int) (currentBitmapWidth - 8) <= bitmapWidth)
                    || ((int) (currentBitmapWidth + 8) >= bitmapHeight && (int) (currentBitmapWidth - 8) <= bitmapHeight)
                    || ((int) (currentBitmapWidth + 8) >= viewWidth && (int) (currentBitmapWidth - 8) <= viewWidth)) {
                // Example: a 1920x1080 bitmap fitted to 1280x720 in a 1280x720 view matches
                // viewWidth, so it scales by 720 / 1280 = 0.5625 to 720x405, which shows 405 wide
                // and 720 tall after the turn.
                float currentScale = viewHeight / currentBitmapWidth;
                currentMatrix.postScale(currentScale, currentScale, viewWidth / 2.0f, viewHeight / 2.0f);
            }
        } else {
            // Portrait bitmap: rescale when its height is below viewWidth or its width is near
            // viewHeight.
            if (currentBitmapHeight < viewWidth
                    || ((int) (currentBitmapWidth + 8) >= viewHeight && (int) (currentBitmapWidth - 8) <= viewHeight)) {
                float currentScale = viewHeight / currentBitmapWidth;
                currentMatrix.postScale(currentScale, currentScale, viewWidth / 2.0f, viewHeight / 2.0f);
            }
        }
    }

    /**
     * Going back to 0 or 180 in a wider view: scale about the centre so the height equals
     * viewHeight; continuing the example, 405 tall grows by 720 / 405 ≈ 1.778 to 1280x720 again.
     */
    private void scaleToFitHeight() {
        if (bitmapWidth >= bitmapHeight) {
            if (currentBitmapWidth < bitmapWidth
                    || ((int) (currentBitmapWidth + 8) >= viewHeight && (int) (currentBitmapWidth - 8) <= viewHeight)) {
                float currentScale = viewHeight / currentBitmapHeight;
                currentMatrix.postScale(currentScale, currentScale, viewWidth / 2.0f, viewHeight / 2.0f);
            }
        } else {
            if (((int) (currentBitmapHeight + 8) >= viewWidth && (int) (currentBitmapHeight - 8) <= viewWidth)
                    || ((int) (currentBitmapWidth + 8) >= viewHeight && (int) (currentBitmapWidth - 8) <= viewHeight)) {
                float currentScale = viewHeight / currentBitmapHeight;
                currentMatrix.postScale(currentScale, currentScale, viewWidth / 2.0f, viewHeight / 2.0f);
            }
        }
    }

    /**
     * Taller view turning to 90 or 270: when the height is within about 8 pixels of viewHeight,
     * scale it to viewWidth so it spans the screen width once turned; 1280 in a 720x1280 view
     * scales by 0.5625.
     */
    private void scaleForLandscape() {
        if (((int) (currentBitmapHeight + 8) >= viewHeight && (int) (currentBitmapHeight - 8) <= viewHeight)) {
            float currentScale = viewWidth / currentBitmapHeight;
            currentMatrix.postScale(currentScale, currentScale, viewWidth / 2.0f, viewHeight / 2.0f);
        }
    }

    /**
     * Taller view turning back to 0 or 180: a height below viewHeight is scaled up to exactly
     * viewHeight; a larger height is left alone.
     */
    private void scaleForPortrait() {
        if(currentBitmapHeight < viewHeight){
            float currentScale = viewHeight / currentBitmapHeight;
            currentMatrix.postScale(currentScale, currentScale, viewWidth / 2.0f, viewHeight / 2.0f);
        }
    }

    /**
     * Size is cached only when layout changed; the fit in initBitmap uses whatever was cached when
     * the bitmap was set.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            viewWidth = getWidth();
            viewHeight = getHeight();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        DebugLog.logDebug(TAG, "onTouchEvent..:" + currentMatrix);
        // Returning false here lets the parent handle the gesture.
        if (!isZoomTouch) {
            return false;
        }
        switch (event.getActionMasked()) {
            // Every touch-down starts a drag from the current framing, even if a pinch follows.
            case MotionEvent.ACTION_DOWN:
                touchMode = 1;
                lastTouchPoint.x = event.getX();
                lastTouchPoint.y = event.getY();
                savedMatrix.set(currentMatrix);
                if (viewWidth == viewHeight) {
                    // Two downs within 300 ms of event time re-fit and centre the image, and only
                    // in a square view.
                    if (event.getEventTime() - lastClickTime < 300) {
                        centerImage(lastTouchPoint.x, lastTouchPoint.y);
                        // Re-baseline so a drag that follows the double tap starts from the
                        // re-fitted image.
                        savedMatrix.set(currentMatrix);
                    }
                }
                // Updated on every down, so a third quick tap also counts as a double tap with the
                // second.
                lastClickTime = event.getEventTime();
                break;
            case MotionEvent.ACTION_MOVE:
                DebugLog.logDebug(TAG, "onTouchEvent...count:" + event.getPointerCount());
                if (touchMode == 1) {
                    // Moves of 1 pixel or less from the last accepted point are dropped, so jitter
                    // neither redraws nor notifies the listener.
                    if (1.0f < getDistanceTo(event, lastTouchPoint)) {
                        float x = event.getX();
                        float y = event.getY();

                        // Each axis is applied and tested on its own: a step that would expose an
                        // edge is undone for that axis only, so a diagonal drag along a border
                        // still slides along it.
                        tempMatrix.set(savedMatrix);
                        // Finger deltas are screen deltas of the turned image and are turned back
                        // into the frame of currentMatrix: for 90 a move (dx, dy) becomes (dy,
                        // -dx), for 180 (-dx, -dy) and for 270 (-dy, dx).
                        switch (rotation) {
                            case 0:
                                tempMatrix.postTranslate(x - lastTouchPoint.x, 0);
                                if (x > lastTouchPoint.x) {
                                    // The side passed is the one the step would pull inward:
                                    // moving right needs the left edge to stay at or past 0 (side
                                    // 1), moving left needs the right edge at or past viewWidth
                                    // (side 0).
                                    if (isEdgeReached(1)) {
                                        savedMatrix.set(tempMatrix);
                                    } else {
                                        tempMatrix.set(savedMatrix);
                                    }
                                } else {
                                    if (isEdgeReached(0)) {
                                        savedMatrix.set(tempMatrix);
                                    } else {
                                        tempMatrix.set(savedMatrix);
                                    }
                                }
                                // Applied on top of the x result, whichever way that went; down
                                // needs the top at or above 0 (side 3), up needs the bottom at or
                                // below viewHeight (side 2).
                                tempMatrix.postTranslate(0, y - lastTouchPoint.y);
                                if (y > lastTouchPoint.y) {
                                    if (isEdgeReached(3)) {
                                        savedMatrix.set(tempMatrix);
                                    } else {
                                        tempMatrix.set(savedMatrix);
                                    }
                                } else {
                                    if (isEdgeReached(2)) {
                                        savedMatrix.set(tempMatrix);
                                    } else {
                                        tempMatrix.set(savedMatrix);
                                    }
                                }
                                break;
                            case 90:
                                tempMatrix.postTranslate(y - lastTouchPoint.y, 0);
                                if (y > lastTouchPoint.y) {
                                    if (isEdgeReached(1)) {
                                        savedMatrix.set(tempMatrix);
                                    } else {
                                        tempMatrix.set(savedMatrix);
                                    }
                                } else {
                                    if (isEdgeReached(0)) {
                                        savedMatrix.set(tempMatrix);
                                    } else {
                                        tempMatrix.set(savedMatrix);
                                    }
                                }
                                tempMatrix.postTranslate(0, -x + lastTouchPoint.x);
                                if (x > lastTouchPoint.x) {
                                    if (isEdgeReached(2)) {
                                        savedMatrix.set(tempMatrix);
                                    } else {
                                        tempMatrix.set(savedMatrix);
                                    }
                                } else {
                                    if (isEdgeReached(3)) {
                                        savedMatrix.set(tempMatrix);
                                    } else {
                                        tempMatrix.set(savedMatrix);
                                    }
                                }
                                break;
                            case 180:
                                tempMatrix.postTranslate(-x + lastTouchPoint.x, 0);
                                if (x > lastTouchPoint.x) {
                                    if (isEdgeReached(0)) {
                                        savedMatrix.set(tempMatrix);
                                    } else {
                                        tempMatrix.set(savedMatrix);
                                    }
                                } else {
                                    if (isEdgeReached(1)) {
                                        savedMatrix.set(tempMatrix);
                                    } else {
                                        tempMatrix.set(savedMatrix);
                                    }
                                }
                                tempMatrix.postTranslate(0, -y + lastTouchPoint.y);
                                if (y > lastTouchPoint.y) {
                                    if (isEdgeReached(2)) {
                                        savedMatrix.set(tempMatrix);
                                    } else {
                                        tempMatrix.set(savedMatrix);
                                    }
                                } else {
                                    if (isEdgeReached(3)) {
                                        savedMatrix.set(tempMatrix);
                                    } else {
                                        tempMatrix.set(savedMatrix);
                                    }
                                }
                                break;
                            case 270:
                                tempMatrix.postTranslate(-y + lastTouchPoint.y, 0);
                                if (y > lastTouchPoint.y) {
                                    if (isEdgeReached(0)) {
                                        savedMatrix.set(tempMatrix);
                                    } else {
                                        tempMatrix.set(savedMatrix);
                                    }
                                } else if (y < lastTouchPoint.y) {
                                    if (isEdgeReached(1)) {
                                        savedMatrix.set(tempMatrix);
                                    } else {
                                        tempMatrix.set(savedMatrix);
                                    }
                                }
                                tempMatrix.postTranslate(0, x - lastTouchPoint.x);
                                if (x > lastTouchPoint.x) {
                                    if (isEdgeReached(3)) {
                                        savedMatrix.set(tempMatrix);
                                    } else {
                                        tempMatrix.set(savedMatrix);
                                    }
                                } else if (x < lastTouchPoint.x) {
                                    if (isEdgeReached(2)) {
                                        savedMatrix.set(tempMatrix);
                                    } else {
                                        tempMatrix.set(savedMatrix);
                                    }
                                }
                                break;
                        }
                        currentMatrix.set(tempMatrix);
                        invalidate();
                        lastTouchPoint.x = x;
                        lastTouchPoint.y = y;
                        // The accepted position becomes the new baseline, so the next move is
                        // measured from here and not from touch-down.
                        savedMatrix.set(currentMatrix);
                        // A one-finger move changes the framing too, so the listener hears it as it hears a pinch.
                        if (zoomTouchListener != null) zoomTouchListener.onZoomTouch();
                    }
                } else if (touchMode == 2 && event.getPointerCount() == 2) {
                    // Only two-finger moves during a pinch get here; a third finger stops scaling
                    // until the count is back to two.
                    float newDistance = getPinchDistance(event);
                    // Ratio to the distance at pinch start, applied to the baseline from that
                    // moment: fingers going from 200 to 300 pixels apart give 1.5 times the
                    // starting scale.
                    float scale = newDistance / startDistance;
                    // Changes within 1 percent either way are ignored.
                    if (scale > 1.01 || scale < 0.99) {
                        tempMatrix.set(savedMatrix);
                        tempMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                        // isScaleInRange measures tempMatrix; if it fails, currentMatrix keeps the
                        // last accepted scale, so zoom stops at the limit instead of jumping back.
                        if (isScaleInRange()) {
                            currentMatrix.set(tempMatrix);
                            invalidate();
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                touchMode = 0;
                // Snapping happens only when the last finger lifts; it also refreshes the cached
                // sizes used by rotateImage and saveCurrentMediaClip.
                constrainMatrix();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    startDistance = getPinchDistance(event);
                    // A pinch starts only when the two fingers are more than 10 pixels apart;
                    // closer fingers leave touchMode as it was, so a running drag continues. The
                    // listener is notified either way.
                    if (startDistance > 10.0f) {
                        touchMode = 2;
                        savedMatrix.set(currentMatrix);
                        getMidPoint(midPoint, event);
                    }
                    if (zoomTouchListener != null) zoomTouchListener.onZoomTouch();
                }
                break;
            // Lifting one of several fingers ends the gesture; the finger left down does not pan
            // until a new ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_UP:
                touchMode = 0;
                break;
        }
        // Every event is consumed while touch is on.
        return true;
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn before a bitmap is set or after it has been recycled.
        if (bitmapWidth > 0 && bitmap != null && !bitmap.isRecycled()) {
            // Filtering smooths the scaled bitmap; the filter object is built on each draw.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            canvas.save(Canvas.ALL_SAVE_FLAG);
            drawMatrix.set(currentMatrix);
            if (rotation != 0) {
                // The turn is about the view centre and after the pan and zoom, so a drag measured
                // in screen pixels has to be turned back before it is applied, as the move handler
                // does.
                drawMatrix.postRotate(rotation, viewWidth / 2.0f, viewHeight / 2.0f);
            }
            try {
                canvas.drawBitmap(bitmap, drawMatrix, null);
                canvas.restore();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Tests the candidate in tempMatrix and returns true when it may be kept: side 0 needs the
     * right corners at or past viewWidth, side 1 the left corners at or before 0, side 2 the
     * bottom corners at or past viewHeight, and side 3 the top corners at or before 0.
     */
    private boolean isEdgeReached(int side) {
        float[] x = new float[4];
        float[] y = new float[4];
        mapCornerPoints(x, y);
        if (viewWidth == viewHeight) {
            // In a square view, a candidate with a gap on both a horizontal and a vertical side is
            // refused, whatever side is asked about.
            if ((x[0] > 0 || x[2] > 0 || x[1] < viewWidth || x[3] < viewWidth)
                    && (y[0] > 0 || y[1] > 0 || y[2] < viewHeight || y[3] < viewHeight)) return false;
            switch (side) {
                case 0:
                    if (x[1] < viewWidth || x[3] < viewWidth) return false;
                    break;
                case 1:
                    if (x[0] > 0 || x[2] > 0) return false;
                    break;
                case 2:
                    if (y[2] < viewHeight || y[3] < viewHeight) return false;
                    break;
                case 3:
                    if (y[0] > 0 || y[1] > 0) return false;
                    break;
            }
        } else if (viewWidth > viewHeight) {
            // Wider view turned 90 or 270: bounds move in by the integer (viewWidth - viewHeight)
            // / 2. For 1280x720 that is 280, so the left edge must stay at or left of 280 and the
            // right edge at or right of 1000, the x extent of the view turned about its centre;
            // the y tests reuse the same offset.
            switch (side) {
                case 0:
                    if (rotation == 0 || rotation == 180) {
                        if (x[1] < viewWidth || x[3] < viewWidth) return false;
                    } else {
                        if (x[1] < viewWidth - (viewWidth - viewHeight) / 2 || x[3] < viewWidth - (viewWidth - viewHeight) / 2)
                            return false;
                    }
                    break;
                case 1:
                    if (rotation == 0 || rotation == 180) {
                        if (x[0] > 0 || x[2] > 0) return false;
                    } else {
                        if (x[0] > 0 + (viewWidth - viewHeight) / 2 || x[2] > 0 + (viewWidth - viewHeight) / 2)
                            return false;
                    }
                    break;
                case 2:
                    if (rotation == 0 || rotation == 180) {
                        if (y[2] < viewHeight || y[3] < viewHeight) return false;
                    } else {
                        if (y[2] < viewHeight - (viewWidth - viewHeight) / 2 || y[3] < viewHeight - (viewWidth - viewHeight) / 2)
                            return false;
                    }
                    break;
                case 3:
                    if (rotation == 0 || rotation == 180) {
                        if (y[0] > 0 || y[1] > 0) return false;
                    } else {
                        if (y[0] > 0 + (viewWidth - viewHeight) / 2 || y[1] > 0 + (viewWidth - viewHeight) / 2)
                            return false;
                    }
                    break;
            }
        } else {
            // Taller view turned 90 or 270: the same scheme with (viewHeight - viewWidth) / 2. For
            // 720x1280 it is 280, so the right edge must reach 720 - 280 = 440.
            switch (side) {
                case 0:
                    if (rotation == 0 || rotation == 180) {
                        if (x[1] < viewWidth || x[3] < viewWidth) return false;
                    } else {
                        if (x[1] < viewWidth - (viewHeight - viewWidth) / 2 || x[3] < viewWidth - (viewHeight - viewWidth) / 2)
                            return false;
                    }
                    break;
                case 1:
                    if (rotation == 0 || rotation == 180) {
                        if (x[0] > 0 || x[2] > 0) return false;
                    } else {
                        if (x[0] > 0 + (viewHeight - viewWidth) / 2 || x[2] > 0 + (viewHeight - viewWidth) / 2)
                            return false;
                    }
                    break;
                case 2:
                    if (rotation == 0 || rotation == 180) {
                        if (y[2] < viewHeight || y[3] < viewHeight) return false;
                    } else {
                        if (y[2] < viewHeight - (viewHeight - viewWidth) / 2 || y[3] < viewHeight - (viewHeight - viewWidth) / 2)
                            return false;
                    }
                    break;
                case 3:
                    if (rotation == 0 || rotation == 180) {
                        if (y[0] > 0 || y[1] > 0) return false;
                    } else {
                        if (y[0] > 0 + (viewHeight - viewWidth) / 2 || y[1] > 0 + (viewHeight - viewWidth) / 2)
                            return false;
                    }
                    break;
            }
        }
        return true;
    }

    /**
     * Discards zoom and pan and rebuilds the starting fit: scale by fitScale, then centre. The
     * cached size and corner are refreshed at once because the move and rotate code read them.
     */
    private void centerImage(float centerX, float centerY) {
        // Centring offsets: a 1080x1920 bitmap at fitScale 0.375 in a 1280x720 view is 405 wide,
        // so x = (1280 - 405) / 2 = 437.5 and y = 0.
        float x = (viewWidth - bitmapWidth * fitScale) / 2;
        float y = (viewHeight - bitmapHeight * fitScale) / 2;
        tempMatrix.reset();
        tempMatrix.postScale(fitScale, fitScale);
        tempMatrix.postTranslate(x, y);
        currentMatrix.set(tempMatrix);
        invalidate();
        needsFit = false;
        float[] point1 = new float[4];
        float[] point2 = new float[4];
        mapCornerPoints(point1, point2);
        // Width is the length of the mapped top edge and height the length of the mapped left
        // edge, so they work even if the matrix held a rotation.
        currentBitmapWidth = (float) Math.sqrt((point1[0] - point1[1]) * (point1[0] - point1[1]) + (point2[0] - point2[1]) * (point2[0] - point2[1]));
        currentBitmapHeight = (float) Math.sqrt((point1[0] - point1[2]) * (point1[0] - point1[2]) + (point2[0] - point2[2]) * (point2[0] - point2[2]));
        totalTranslateX = point1[0];
        totalTranslateY = point2[0];
    }

    /**
     * Run after a gesture or turn to pull the image back so it leaves no gap where it is larger
     * than the visible area, and to centre it along an axis where it is smaller. It then refreshes
     * the cached size and corner.
     */
    private void constrainMatrix() {
        // mapCornerPoints reads tempMatrix, and each shift below is added to it so later shifts
        // build on earlier ones.
        tempMatrix.set(currentMatrix);
        float[] point1 = new float[4];
        float[] point2 = new float[4];
        mapCornerPoints(point1, point2);
        boolean isChange = false;
        if (viewWidth == viewHeight) {
            // A side wider than the view may not leave a gap: a left edge at 30 is pulled back to
            // 0, or a right edge short of viewWidth is pushed out to it.
            if (point1[1] - point1[0] > viewWidth) {
                if (point1[0] > 0) {
                    tempMatrix.postTranslate(-point1[0], 0);
                    currentMatrix.set(tempMatrix);
                    invalidate();
                    isChange = true;
                } else if (point1[1] < viewWidth) {
                    tempMatrix.postTranslate(viewWidth - point1[1], 0);
                    currentMatrix.set(tempMatrix);
                    invalidate();
                    isChange = true;
                }
            } else {
                // A side narrower than the view by more than 1 pixel is centred: a span of 800 in
                // a 1080 view with its left edge at 100 moves by 140 - 100 = 40.
                if (point1[1] - point1[0] < viewWidth - 1) {
                    tempMatrix.postTranslate((viewWidth - (point1[1] - point1[0])) / 2 - point1[0], 0);
                    currentMatrix.set(tempMatrix);
                    invalidate();
                    isChange = true;
                }
            }
            if (point2[2] - point2[0] > viewHeight) {
                if (point2[0] > 0) {
                    tempMatrix.postTranslate(0, -point2[0]);
                    currentMatrix.set(tempMatrix);
                    invalidate();
                    isChange = true;
                } else if (point2[2] < viewHeight) {
                    tempMatrix.postTranslate(0, viewHeight - point2[2]);
                    currentMatrix.set(tempMatrix);
                    invalidate();
                    isChange = true;
                }
            } else {
                if (point2[2] - point2[0] < viewHeight - 1) {
                    tempMatrix.postTranslate(0, (viewHeight - (point2[2] - point2[0])) / 2 - point2[0]);
                    currentMatrix.set(tempMatrix);
                    invalidate();
                    isChange = true;
                }
            }
        } else if (viewWidth > viewHeight) {
            // Wider view at 0 or 180: the view's own edges are the bounds.
            if (rotation == 0 || rotation == 180) {
                if (point1[1] - point1[0] > viewWidth) {
                    if (point1[0] > 0) {
                        tempMatrix.postTranslate(-point1[0], 0);
                        currentMatrix.set(tempMatrix);
                        invalidate();
                        isChange = true;
                    } else if (point1[1] < viewWidth) {
                        tempMatrix.postTranslate(viewWidth - point1[1], 0);
                        currentMatrix.set(tempMatrix);
                        invalidate();
                        isChange = true;
                    }
                } else {
                    if (point1[1] - point1[0] < viewWidth - 1) {
                        tempMatrix.postTranslate((viewWidth - (point1[1] - point1[0])) / 2 - point1[0], 0);
                        currentMatrix.set(tempMatrix);
                        invalidate();
                        isChange = true;
                    } else if (point1[1] - point1[0] >= viewWidth) {
                        if (point1[0] > 0) {
                            tempMatrix.postTranslate(-point1[0], 0);
                            currentMatrix.set(tempMatrix);
                            invalidate();
                            isChange = true;
                        } else if (point2[1] < viewWidth) {
                            tempMatrix.postTranslate(viewWidth - point1[1], 0);
                            currentMatrix.set(tempMatrix);
                            invalidate();
                            isChange = true;
                        }
                    }
                }
                if (point2[2] - point2[0] > viewHeight) {
                    if (point2[0] > 0) {
                        tempMatrix.postTranslate(0, -point2[0]);
                        currentMatrix.set(tempMatrix);
                        invalidate();
                        isChange = true;
                    } else if (point2[2] < viewHeight) {
                        tempMatrix.postTranslate(0, viewHeight - point2[2]);
                        currentMatrix.set(tempMatrix);
                        invalidate();
                        isChange = true;
                    }
                } else {
                    if (point2[2] - point2[0] < viewHeight - 1) {
                        tempMatrix.postTranslate(0, (viewHeight - (point2[2] - point2[0])) / 2 - point2[0]);
                        currentMatrix.set(tempMatrix);
                        invalidate();
                        isChange = true;
                    } else if (point2[2] - point2[0] >= viewHeight) {
                        if (point2[0] > 0) {
                            tempMatrix.postTranslate(0, -point2[0]);
                            currentMatrix.set(tempMatrix);
                            invalidate();
                            isChange = true;
                        } else if (point2[2] < viewHeight) {
                            tempMatrix.postTranslate(0, viewHeight - point2[2]);
                            currentMatrix.set(tempMatrix);
                            invalidate();
                            isChange = true;
                        }
                    }
                }
            } else {
                // Wider view turned 90 or 270: the part of this unturned frame that reaches the
                // screen is the view turned about its centre. For 1280x720 that is x from 280 to
                // 1000 and y from -280 to 1000, and the edges snap to those bounds instead of the
                // view's own.
                if (point1[1] - point1[0] > viewWidth) {
                    if (point1[0] > 0 + (viewWidth - viewHeight) / 2.0f) {
                        tempMatrix.postTranslate(-point1[0] + (viewWidth - viewHeight) / 2.0f, 0);
                        currentMatrix.set(tempMatrix);
                        invalidate();
                        isChange = true;
                    } else if (point1[1] < viewWidth - (viewWidth - viewHeight) / 2.0f) {
                        tempMatrix.postTranslate(viewWidth - (viewWidth - viewHeight) / 2.0f - point1[1], 0);
                        currentMatrix.set(tempMatrix);
                        invalidate();
                        isChange = true;
                    }
                } else {
                    if (point1[1] - point1[0] < viewHeight - 1) {
                        tempMatrix.postTranslate((viewWidth - (point1[1] - point1[0])) / 2 - point1[0], 0);
                        currentMatrix.set(tempMatrix);
                        invalidate();
                        isChange = true;
                    } else if (point1[0] > (viewWidth - viewHeight) / 2.0f) {
                        tempMatrix.postTranslate((viewWidth - viewHeight) / 2.0f - point1[0], 0);
                        currentMatrix.set(tempMatrix);
                        invalidate();
                        isChange = true;
                    } else if (point1[1] - point1[0] >= viewHeight) {
                        if (point1[0] > 0 + (viewWidth - viewHeight) / 2.0f) {
                            tempMatrix.postTranslate((viewWidth - viewHeight) / 2.0f - point1[0], 0);
                            currentMatrix.set(tempMatrix);
                            invalidate();
                            isChange = true;
                        } else if (point1[1] < viewWidth - (viewWidth - viewHeight) / 2.0f) {
                            tempMatrix.postTranslate(viewWidth - (viewWidth - viewHeight) / 2.0f - point1[1], 0);
                            currentMatrix.set(tempMatrix);
                            invalidate();
                            isChange = true;
                        }
                    }
                }
                // Vertically, a span taller than the view but shorter than viewWidth is centred;
                // one at least viewWidth tall is pinned to the -280 to 1000 range of the example.
                if (point2[2] - point2[0] > viewHeight) {
                    if (point2[2] - point2[0] > bitmapHeight && point2[2] - point2[0] < viewWidth) {
                        tempMatrix.postTranslate(0, (viewHeight - (point2[2] - point2[0])) / 2 - point2[0]);
                        currentMatrix.set(tempMatrix);
                        invalidate();
                        isChange = true;
                    } else if (point2[2] - point2[0] < viewWidth) {
                        tempMatrix.postTranslate(0, (viewHeight - (point2[2] - point2[0])) / 2 - point2[0]);
                        currentMatrix.set(tempMatrix);
                        invalidate();
                        isChange = true;
                    } else if (point2[2] - point2[0] >= viewWidth) {
                        if (point2[0] > 0 - (viewWidth - viewHeight) / 2.0f) {
                            tempMatrix.postTranslate(0, -(viewWidth - viewHeight) / 2.0f - point2[0]);
                            currentMatrix.set(tempMatrix);
                            invalidate();
                            isChange = true;
                        } else if (point2[2] < viewHeight + (viewWidth - viewHeight) / 2.0f) {
                            tempMatrix.postTranslate(0, viewHeight + (viewWidth - viewHeight) / 2.0f - point2[2]);
                            currentMatrix.set(tempMatrix);
                            invalidate();
                            isChange = true;
                        }
                    }
                } else {
                    if (point2[2] - point2[0] < viewHeight - 1) {
                        tempMatrix.postTranslate(0, (viewHeight - (point2[2] - point2[0])) / 2 - point2[0]);
                        currentMatrix.set(tempMatrix);
                        invalidate();
                        isChange = true;
                    }
                }
            }
        } else {
            // Taller view at 0 or 180: the view's own edges are the bounds.
            if (rotation == 0 || rotation == 180) {
                if (point1[1] - point1[0] > viewWidth) {
                    if (point1[0] > 0) {
                        tempMatrix.postTranslate(-point1[0], 0);
                        currentMatrix.set(tempMatrix);
                        invalidate();
                        isChange = true;
                    } else if (point1[1] < viewWidth) {
                        tempMatrix.postTranslate(viewWidth - point1[1], 0);
                        currentMatrix.set(tempMatrix);
                        invalidate();
                        isChange = true;
                    }
                } else {
                    if (point1[1] - point1[0] < viewWidth - 1) {
                        tempMatrix.postTranslate((viewWidth - (point1[1] - point1[0])) / 2 - point1[0], 0);
                        currentMatrix.set(tempMatrix);
                        invalidate();
                        isChange = true;
                    }
                }
                if (point2[2] - point2[0] > viewHeight) {
                    if (point2[0] > 0) {
                        tempMatrix.postTranslate(0, -point2[0]);
                        currentMatrix.set(tempMatrix);
                        invalidate();
                        isChange = true;
                    } else if (point2[2] < viewHeight) {
                        tempMatrix.postTranslate(0, viewHeight - point2[2]);
                        currentMatrix.set(tempMatrix);
                        invalidate();
                        isChange = true;
                    }
                } else {
                    if (point2[2] - point2[0] < viewHeight - 1) {
                        tempMatrix.postTranslate(0, (viewHeight - (point2[2] - point2[0])) / 2 - point2[0]);
                        currentMatrix.set(tempMatrix);
                        invalidate();
                        isChange = true;
                    }
                }
            } else {
                // Taller view turned 90 or 270: for 720x1280 the visible window in this frame runs
                // from -280 to 1000 in x and from 280 to 1000 in y, and the pins below use those
                // values.
                if (point1[1] - point1[0] > viewWidth) {
                    if (point1[1] - point1[0] > bitmapWidth && point1[1] - point1[0] < viewHeight) {
                        if (point1[0] > 0 + (viewHeight - bitmapWidth) / 2.0f) {
                            tempMatrix.postTranslate((viewWidth - (point1[1] - point1[0])) / 2 - point1[0], 0);
                        } else if (point1[1] < viewHeight - (viewHeight - bitmapWidth) / 2.0f) {
                            tempMatrix.postTranslate((viewWidth - (point1[1] - point1[0])) / 2 - point1[0], 0);
                        } else if (point1[1] > viewWidth) {
                            tempMatrix.postTranslate((viewWidth - (point1[1] - point1[0])) / 2 - point1[0], 0);
                        }
                        currentMatrix.set(tempMatrix);
                        invalidate();
                        isChange = true;
                    } else if (point1[1] - point1[0] < viewHeight) {
                        if (point1[0] > 0) {
                            tempMatrix.postTranslate((viewWidth - (point1[1] - point1[0])) / 2 - point1[0], 0);
                        } else if (point1[1] < viewWidth) {
                            tempMatrix.postTranslate((viewWidth - (point1[1] - point1[0])) / 2 - point1[0], 0);
                        }
                        currentMatrix.set(tempMatrix);
                        invalidate();
                        isChange = true;
                    } else {
                        if (point1[0] > 0 - (viewHeight - viewWidth) / 2.0f) {
                            tempMatrix.postTranslate(-(viewHeight - viewWidth) / 2.0f - point1[0], 0);
                            currentMatrix.set(tempMatrix);
                            invalidate();
                            isChange = true;
                        } else if (point1[1] < viewWidth + (viewHeight - viewWidth) / 2.0f) {
                            tempMatrix.postTranslate(viewWidth + (viewHeight - viewWidth) / 2.0f - point1[1], 0);
                            currentMatrix.set(tempMatrix);
                            invalidate();
                            isChange = true;
                        }
                    }
                } else {
                    if (point1[1] - point1[0] < viewWidth - 1) {
                        tempMatrix.postTranslate((viewWidth - (point1[1] - point1[0])) / 2 - point1[0], 0);
                        currentMatrix.set(tempMatrix);
                        invalidate();
                        isChange = true;
                    }
                }
                // Vertical pins use the inset window top (viewHeight - viewWidth) / 2 and bottom
                // viewHeight minus the same amount.
                if (point2[2] - point2[0] > viewHeight) {
                    if (point2[0] > 0 + (viewHeight - viewWidth) / 2.0f) {
                        tempMatrix.postTranslate(0, -point2[0] + (viewHeight - viewWidth) / 2.0f);
                        currentMatrix.set(tempMatrix);
                        invalidate();
                        isChange = true;
                    } else if (point2[2] < viewWidth) {
                        tempMatrix.postTranslate(0, viewHeight - (viewHeight - viewWidth) / 2.0f - point2[2]);
                        currentMatrix.set(tempMatrix);
                        invalidate();
                        isChange = true;
                    }
                } else {
                    if (point2[2] - point2[0] < viewWidth - 1) {
                        tempMatrix.postTranslate(0, (viewWidth - (point2[2] - point2[0])) / 2 - point2[0]);
                        currentMatrix.set(tempMatrix);
                        invalidate();
                        isChange = true;
                    } else if (point2[0] > (viewHeight - viewWidth) / 2.0f) {
                        tempMatrix.postTranslate(0, (viewHeight - viewWidth) / 2.0f - point2[0]);
                        currentMatrix.set(tempMatrix);
                        invalidate();
                        isChange = true;
                    } else if (point2[2] - point2[0] > viewWidth) {
                        if (point2[0] > 0 + (viewHeight - viewWidth) / 2.0f) {
                            tempMatrix.postTranslate(0, (viewHeight - viewWidth) / 2.0f - point2[0]);
                            currentMatrix.set(tempMatrix);
                            invalidate();
                            isChange = true;
                        } else if (point2[2] < viewHeight - (viewHeight - viewWidth) / 2.0f) {
                            tempMatrix.postTranslate(0, viewHeight - (viewHeight - viewWidth) / 2.0f - point2[2]);
                            currentMatrix.set(tempMatrix);
                            invalidate();
                            isChange = true;
                        }
                    }
                }
            }
        }
        // Corners are mapped again only when a shift was applied; otherwise the first mapping
        // still holds.
        if (isChange) {
            mapCornerPoints(point1, point2);
        }
        // The matrix carries no turn, so these stay in the bitmap's own orientation: width follows
        // bitmap x and height bitmap y.
        currentBitmapWidth = (float) Math.sqrt((point1[0] - point1[1]) * (point1[0] - point1[1]) + (point2[0] - point2[1]) * (point2[0] - point2[1]));
        currentBitmapHeight = (float) Math.sqrt((point1[0] - point1[2]) * (point1[0] - point1[2]) + (point2[0] - point2[2]) * (point2[0] - point2[2]));
        totalTranslateX = point1[0];
        totalTranslateY = point2[0];
    }


    /**
     * Tests the pinch candidate in tempMatrix. Unturned, or in a square view, the displayed width
     * must lie within bitmapWidth times minRatio and maxRatio, with 1 pixel of slack, and the
     * image must still span the view in at least one direction. Turned in a non-square view, the
     * side that crosses the view's short dimension must still reach it.
     */
    private boolean isScaleInRange() {
        float[] point1 = new float[4];
        float[] point2 = new float[4];
        mapCornerPoints(point1, point2);
        double tempWidth = Math.sqrt((point1[0] - point1[1]) * (point1[0] - point1[1]) + (point2[0] - point2[1]) * (point2[0] - point2[1]));
        double tempHeight = Math.sqrt((point1[0] - point1[2]) * (point1[0] - point1[2]) + (point2[0] - point2[2]) * (point2[0] - point2[2]));
        if (viewWidth == viewHeight) {
            // Example: a 1080 square view with a 1920x1080 bitmap has minRatio 0.5625 and maxRatio
            // 4, so widths from 1079 to 7681 pass this test.
            if (tempWidth < bitmapWidth * minRatio - 1 || tempWidth > bitmapWidth * maxRatio + 1)
                return false;
            return tempWidth >= viewWidth || tempHeight >= viewHeight;
        } else if (viewWidth > viewHeight) {
            if (rotation == 0 || rotation == 180) {
                if (tempWidth < bitmapWidth * minRatio - 1 || tempWidth > bitmapWidth * maxRatio + 1)
                    return false;
                return tempWidth >= viewWidth || tempHeight >= viewHeight;
            } else {
                // Turned 90 or 270 in a wider view, the bitmap width runs vertically, so it must
                // not drop below viewHeight.
                if (tempWidth < viewHeight - 1 || tempWidth > bitmapWidth * maxRatio + 1)
                    return false;
                return tempWidth >= viewHeight;
            }
        } else {
            if (rotation == 0 || rotation == 180) {
                if (tempWidth < bitmapWidth * minRatio - 1 || tempWidth > bitmapWidth * maxRatio + 1)
                    return false;
                return tempWidth >= viewWidth || tempHeight >= viewHeight;
            } else {
                // Turned in a taller view, the bitmap height runs horizontally, so it must not
                // drop below viewWidth.
                if (tempHeight < viewWidth - 1 || tempWidth > bitmapWidth * maxRatio + 1)
                    return false;
                return tempHeight >= viewWidth;
            }
        }
    }

    /**
     * Maps the bitmap corners through tempMatrix into x and y, in the order top-left, top-right,
     * bottom-left, bottom-right. Only the affine entries of the 3x3 matrix are used.
     */
    private void mapCornerPoints(float[] x, float[] y) {
        tempMatrix.getValues(matrixValues);
        x[0] = matrixValues[0] * 0 + matrixValues[1] * 0 + matrixValues[2];
        y[0] = matrixValues[3] * 0 + matrixValues[4] * 0 + matrixValues[5];
        x[1] = matrixValues[0] * bitmapWidth + matrixValues[1] * 0 + matrixValues[2];
        y[1] = matrixValues[3] * bitmapWidth + matrixValues[4] * 0 + matrixValues[5];
        x[2] = matrixValues[0] * 0 + matrixValues[1] * bitmapHeight + matrixValues[2];
        y[2] = matrixValues[3] * 0 + matrixValues[4] * bitmapHeight + matrixValues[5];
        x[3] = matrixValues[0] * bitmapWidth + matrixValues[1] * bitmapHeight + matrixValues[2];
        y[3] = matrixValues[3] * bitmapWidth + matrixValues[4] * bitmapHeight + matrixValues[5];
    }

    /**
     * Sets the zoom limits and starting fit from the bitmap and view sizes, then resets or
     * restores currentMatrix and the cached size and corner from the clip.
     */
    private void initBitmap() {
        if (bitmap != null) {
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();
            DebugLog.logDebug(TAG, "initBitmap...bitmapWidth:" + bitmapWidth + " bitmapHeight:" + bitmapHeight + " width:" + viewWidth + " height:" + viewHeight);
            // Landscape bitmap: maxRatio is four times the ratio of view height to bitmap height,
            // larger over smaller; 1920x1080 in 1280x720 gives 1080 / 720 × 4 = 6.
            if (bitmapWidth > bitmapHeight) {
                if (viewHeight > bitmapHeight) {
                    maxRatio = ((float) viewHeight / (float) bitmapHeight) * 4.0f;
                } else {
                    maxRatio = ((float) bitmapHeight / (float) viewHeight) * 4.0f;
                }
                if (viewWidth == viewHeight) {
                    minRatio = (float) viewWidth / (float) bitmapWidth;
                    // In a square view FxConfig.debugLogging chooses the fit: set, the long side
                    // meets the view (1920x1080 in 1080 gives 0.5625, with bands above and below);
                    // clear, the short side meets it (1.0, sides cut off).
                    if(FxConfig.debugLogging){
                        fitScale = (float) viewWidth / (float) bitmapWidth;
                    }else{
                        fitScale = (float) viewHeight / (float) bitmapHeight;
                    }
                } else {
                    // Wide or equal view: a bitmap at least as tall as the view fits its height;
                    // 1920x1080 in 1280x720 gives 0.667, exactly 1280x720.
                    if (viewWidth >= viewHeight) {
                        if (bitmapHeight >= viewHeight) {
                            minRatio = (float) viewHeight / (float) bitmapHeight;
                            fitScale = (float) viewHeight / (float) bitmapHeight;
                        } else {
                            // A bitmap smaller than the view on both sides grows until one side
                            // meets the view, using the smaller of the two ratios.
                            if (bitmapHeight < viewHeight && bitmapWidth < viewWidth) {
                                minRatio = Math.min((float) viewWidth / (float) bitmapWidth, (float) viewHeight / (float) bitmapHeight);
                                fitScale = minRatio;
                            } else {
                                minRatio = (float) viewWidth / (float) bitmapWidth;
                                fitScale = (float) viewWidth / (float) bitmapWidth;
                            }
                        }
                    } else {
                        // Taller view with a landscape bitmap: the start fills the height, so the
                        // sides overflow, while the lower zoom limit is a width fit.
                        minRatio = (float) viewWidth / (float) bitmapWidth;
                        fitScale = (float) viewHeight / (float) bitmapHeight;
                    }
                }
            } else {
                // Portrait or square bitmap: maxRatio uses widths the same way; 1080 wide in a
                // 1280x720 view gives 1280 / 1080 × 4 ≈ 4.74.
                if (viewWidth > bitmapWidth) {
                    maxRatio = ((float) viewWidth / (float) bitmapWidth) * 4.0f;
                } else {
                    maxRatio = ((float) bitmapWidth / (float) viewWidth) * 4.0f;
                }
                minRatio = (float) viewHeight / (float) bitmapHeight;
                // Square view: as above, FxConfig.debugLogging set fits the long side and clear
                // fits the short side; every non-square view starts with a height fit.
                if (viewWidth == viewHeight) {
                    if(FxConfig.debugLogging){
                        fitScale = (float) viewWidth / (float) bitmapHeight;
                    }else{
                        fitScale = (float) viewWidth / (float) bitmapWidth;
                    }
                } else {
                    if (viewWidth >= viewHeight) {
                        fitScale = (float) viewHeight / (float) bitmapHeight;
                    } else {
                        fitScale = (float) viewHeight / (float) bitmapHeight;
                    }
                }
            }

            // All four crop fields at zero means the clip has no saved framing, so the image is
            // scaled by fitScale and centred. Otherwise the matrix saved in lastMatrixValue is
            // restored as is.
            if (mediaClip.adjustWidth == 0 && mediaClip.adjustHeight == 0 &&
                    mediaClip.topleftXLoc == 0 && mediaClip.topleftYLoc == 0) {
                currentMatrix.reset();
                currentBitmapWidth = bitmapWidth * fitScale;
                currentBitmapHeight = bitmapHeight * fitScale;
                // Example: a 1080x1920 bitmap at 0.375 in a 1280x720 view is 405x720, giving a
                // corner at (437.5, 0).
                totalTranslateX = (viewWidth - currentBitmapWidth) / 2;
                totalTranslateY = (viewHeight - currentBitmapHeight) / 2;

                rotation = mediaClip.lastRotation;

                currentMatrix.postScale(fitScale, fitScale);
                currentMatrix.postTranslate(totalTranslateX, totalTranslateY);

            } else {
                rotation = mediaClip.lastRotation;

                currentMatrix.reset();
                // Restores the nine values in the order that Matrix.getValues wrote them in
                // saveCurrentMediaClip.
                currentMatrix.setValues(mediaClip.lastMatrixValue);

                // mapCornerPoints reads tempMatrix, so it gets a copy of the restored matrix
                // before measuring.
                tempMatrix.set(currentMatrix);
                float[] point1 = new float[4];
                float[] point2 = new float[4];
                mapCornerPoints(point1, point2);
                currentBitmapWidth = (float) Math.sqrt((point1[0] - point1[1]) * (point1[0] - point1[1]) + (point2[0] - point2[1]) * (point2[0] - point2[1]));
                currentBitmapHeight = (float) Math.sqrt((point1[0] - point1[2]) * (point1[0] - point1[2]) + (point2[0] - point2[2]) * (point2[0] - point2[2]));
                totalTranslateX = point1[0];
                totalTranslateY = point2[0];
            }
            invalidate();
            float[] point1 = new float[4];
            float[] point2 = new float[4];
            mapCornerPoints(point1, point2);
            DebugLog.logDebug(TAG, "initBitmap..变换后。.X:"+ totalTranslateX+" Y:"+ totalTranslateY +"渲染的矩阵。。。:"+ currentMatrix);
            DebugLog.logInfo("zoomview", "minRatio:" + minRatio + " | maxRatio:" + maxRatio);
        }
    }

    /**
     * Distance between the first two pointers; callers check that exactly two are down.
     */
    private static float getPinchDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        if (x < 0) x = -x;

        float y = event.getY(0) - event.getY(1);
        if (y < 0) y = -y;

        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Writes the midpoint of the first two pointers into the given point to avoid allocating.
     */
    private void getMidPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2.0f, y / 2.0f);
    }

    /**
     * Distance from the primary pointer to the given point.
     */
    private static float getDistanceTo(MotionEvent event, PointF point) {
        float x = point.x - event.getX();
        if (x < 0) x = -x;
        float y = point.y - event.getY();
        if (y < 0) y = -y;
        return (float) Math.sqrt(x * x + y * y);
    }

    public void setPicSize(int width, int height){
        this.picWidth = width;
        this.picHeight = height;
    }

    /**
     * Turns the on-screen framing into a crop in bitmap pixels. adjustWidth and adjustHeight are
     * the view's size measured in bitmap pixels, topleftXLoc and topleftYLoc the offset of the
     * crop's corner, and both are then scaled to the picture size. It reads the cached size and
     * corner, which are current after a gesture because ACTION_UP runs constrainMatrix.
     */
    public MediaClip saveCurrentMediaClip(MediaClip curMediaClip, boolean saveOrientation) {
        // The stored picture size is replaced by the clip's real video size only when it matches
        // it on neither the short nor the long side; for video_rotate 90 or 270 the two are
        // swapped, so 1920x1080 becomes 1080x1920.
        if(Math.min(picWidth, picHeight) != Math.min(curMediaClip.video_w_real, curMediaClip.video_h_real) &&
                Math.max(picWidth, picHeight) != Math.max(curMediaClip.video_w_real, curMediaClip.video_h_real)){
            if(curMediaClip.video_rotate % 180 == 0){
                this.picWidth = curMediaClip.video_w_real;
                this.picHeight = curMediaClip.video_h_real;
            }else{
                this.picWidth = curMediaClip.video_h_real;
                this.picHeight = curMediaClip.video_w_real;
            }
        }

        DebugLog.logDebug(TAG, "getCurrentMediaClip currentBitmapWidth:"+currentBitmapWidth+" | currentBitmapHeight:"+currentBitmapHeight);
        DebugLog.logDebug(TAG, "getCurrentMediaCliptotalTranslateX:"+totalTranslateX+"totalTranslateY:"+totalTranslateY);
        //转换比例，为原始照片比例/进行实时渲染后大小比例，例如，原图宽800，高600，实时渲染大小宽400高300，则wRatio = hRatio = 2
        float wRatio = (float) bitmapWidth / currentBitmapWidth;
        DebugLog.logDebug(TAG, "getCurrentMediaClip wRatio:"+wRatio+" | hRatio:"+wRatio);

        //保存的位置变量和大小变量
        int adjustWidth;
        int adjustHeight;
        int offestX;
        int offestY;

        //如果放大后的宽高大于原图，则值为负
        adjustWidth = Math.round(viewWidth * wRatio);
        adjustHeight = Math.round(viewHeight * wRatio);
        // Offsets are the image corner in bitmap pixels, made positive by Math.abs. Example: a
        // 1920x1080 bitmap shown 2560 wide in a 1280x720 view with its corner at (-640, -360)
        // gives wRatio 0.75 and a 960x540 crop at (480, 270).
        offestX = Math.round(Math.abs(totalTranslateX * wRatio));
        offestY = Math.round(Math.abs(totalTranslateY * wRatio));

        // A crop larger than the bitmap means the image is smaller than the view, its corner lies
        // inside the view, and the crop starts before the bitmap. Example: a 1080x1920 bitmap at
        // 405x720 with its corner at (437.5, 0) in 1280x720 gives wRatio 2.667, adjustWidth 3413
        // and offestX -1167.
        if (adjustWidth > bitmapWidth) {
            offestX = -offestX;
        }
        if (adjustHeight > bitmapHeight) {
            offestY = -offestY;
        }
        DebugLog.logInfo(TAG, "getCurrentMediaClip0 adjustWidth:" + adjustWidth + " | adjustHeight:"+adjustHeight +" | offestX:"+ offestX + " | offestY:"+ offestY);
        // Square view, net effect including the swaps: 0 keeps the offsets. 90 gives x =
        // bitmapHeight - (offestY + adjustHeight) and y = the old offestX. 180 mirrors both, x =
        // bitmapWidth - (offestX + adjustWidth) and y = bitmapHeight - (offestY + adjustHeight).
        // 270 gives x = the old offestY and y = bitmapWidth - (offestX + adjustWidth).
        if (viewWidth == viewHeight) {
            switch (rotation) {
                default: {
                    int tmp = offestY;
                    offestY = offestX;
                    offestX = tmp;
                    break;
                }
                case 90:
                    offestY = bitmapHeight - (offestY + adjustHeight);
                    break;
                case 180: {
                    int tmp = bitmapWidth - (offestX + adjustWidth);
                    offestX = bitmapHeight - (offestY + adjustHeight);
                    offestY = tmp;
                    break;
                }
                case 270:
                    offestX = bitmapWidth - (offestX + adjustWidth);
                    break;
            }
            // Swap back into image axes
            int tmp = offestX;
            offestX = offestY;
            offestY = tmp;
        } else if (viewWidth > viewHeight) {
            // Non-square view: 0 keeps the offsets and 180 mirrors them within the bitmap, while
            // 90 and 270 recompute both from the cached size and corner in view pixels, then scale
            // by wRatio.
            switch (rotation) {
                case 0:
                    break;
                case 90:
                    // Example: a 1920x1080 bitmap in a 1280x720 view after one turn sits at
                    // 720x405 with its corner at (280, 157.5), so offestX = (-157.5 - 280 + 0) ×
                    // 2.667 ≈ -1167 and offestY = 0.
                    offestX = Math.round(((currentBitmapHeight - viewHeight) / 2.0f + (viewHeight - viewWidth) / 2.0f
                            + (totalTranslateY + (currentBitmapHeight - viewHeight) / 2.0f)) * wRatio);
                    offestY = Math.round((currentBitmapWidth - (viewHeight + (currentBitmapWidth - viewHeight) / 2.0f
                            + (viewHeight - viewWidth) / 2.0f + (totalTranslateX + (currentBitmapWidth - viewHeight) / 2.0f))) * wRatio);
                    break;
                case 180:
                    offestX = bitmapWidth - (offestX + adjustWidth);
                    offestY = bitmapHeight - (offestY + adjustHeight);
                    break;
                case 270:
                    offestX = Math.round((currentBitmapHeight - (viewWidth + (currentBitmapHeight - viewHeight) / 2.0f
                            + (viewHeight - viewWidth) / 2.0f + (totalTranslateY + (currentBitmapHeight - viewHeight) / 2.0f))) * wRatio);
                    offestY = Math.round(((currentBitmapWidth - viewHeight) / 2.0f + (viewHeight - viewWidth) / 2.0f
                            + (totalTranslateX + (currentBitmapWidth - viewHeight) / 2.0f)) * wRatio);
                    break;
            }
        } else {
            switch (rotation) {
                case 0:
                    break;
                case 90:
                    offestX = Math.round(((currentBitmapHeight - viewHeight) / 2.0f + (viewHeight - viewWidth) / 2.0f
                            + (totalTranslateY + (currentBitmapHeight - viewHeight) / 2.0f)) * wRatio);
                    offestY = Math.round((currentBitmapWidth - (viewHeight + (currentBitmapWidth - viewHeight) / 2.0f
                            + (viewHeight - viewWidth) / 2.0f + (totalTranslateX + (currentBitmapWidth - viewHeight) / 2.0f))) * wRatio);
                    break;
                case 180:
                    offestX = bitmapWidth - (offestX + Math.round(viewWidth * wRatio));
                    offestY = bitmapHeight - (offestY + Math.round(viewHeight * wRatio));
                    break;
                case 270:
                    offestX = Math.round((currentBitmapHeight - (viewWidth + (currentBitmapHeight - viewHeight) / 2.0f
                            + (viewHeight - viewWidth) / 2.0f + (totalTranslateY + (currentBitmapHeight - viewHeight) / 2.0f))) * wRatio);
                    offestY = Math.round(((currentBitmapWidth - viewHeight) / 2.0f + (viewHeight - viewWidth) / 2.0f
                            + (totalTranslateX + (currentBitmapWidth - viewHeight) / 2.0f)) * wRatio);
                    break;
            }
        }

        // picBiLi is 1 when the view is at least as large as the picture on both sides. Otherwise
        // it is the larger of picHeight / viewHeight and picWidth / viewWidth, such as 1.5 for a
        // 1920x1080 picture and a 1280x720 view, and offsets and crop size are multiplied by it.
        float picBiLi = 1.0f;
        if(viewWidth >= picWidth && viewHeight >= picHeight){
            picBiLi = 1.0f;
        }else{
            float wRatio2 = (float) picHeight / viewHeight;
            float hRatio2 = (float) picWidth / viewWidth;
            picBiLi = Math.max(hRatio2, wRatio2);
            DebugLog.logDebug(TAG, "比例大小 wRatio w > h:"+ picBiLi);
        }

        if(picBiLi != 1.0f){
            //参考点位偏移量
            curMediaClip.topleftXLoc = Math.round(offestX * picBiLi);
            curMediaClip.topleftYLoc = Math.round(offestY * picBiLi);
            //放大后大小
            adjustWidth = Math.round(adjustWidth * picBiLi);
            adjustHeight = Math.round(adjustHeight * picBiLi);
            curMediaClip.adjustWidth = adjustWidth;
            curMediaClip.adjustHeight = adjustHeight;
            // The stored rotation is video_rotate plus 360 minus the view turn, not reduced modulo
            // 360: video_rotate 90 with no turn gives 450.
            curMediaClip.rotation = curMediaClip.video_rotate + (360 - rotation);
            curMediaClip.picWidth = picWidth;
            curMediaClip.picHeight = picHeight;
        }
        else{
            //参考点位偏移量
            curMediaClip.topleftXLoc = offestX;
            curMediaClip.topleftYLoc = offestY;
            //放大后大小
            curMediaClip.adjustWidth = adjustWidth;
            curMediaClip.adjustHeight = adjustHeight;
            curMediaClip.rotation = curMediaClip.video_rotate + (360 - rotation);
            curMediaClip.picWidth = picWidth;
            curMediaClip.picHeight = picHeight;
        }

        curMediaClip.lastRotation = rotation;
        // With saveOrientation true, the stored matrix is left as it was; lastRotation above is
        // written either way, and initBitmap restores this matrix only when the crop fields are
        // non-zero.
        if (!saveOrientation) {
            if (curMediaClip.lastMatrixValue == null) {
                curMediaClip.lastMatrixValue = new float[9];
            }
            if (currentMatrix != null) currentMatrix.getValues(curMediaClip.lastMatrixValue);
        }
        DebugLog.logInfo(TAG, "ok saveCurrentMediaClipBitMap :" + curMediaClip.topleftXLoc + " offestY:" + curMediaClip.topleftYLoc
                + " adjustWidth:" + curMediaClip.adjustWidth + " adjustHeight:" + curMediaClip.adjustHeight+ " picWidth "+ curMediaClip.video_w_real
                + " picHeight"+ curMediaClip.video_h_real+ " rotation:"+curMediaClip.rotation+" lastRotation:"
                + curMediaClip.lastRotation + " video_rotate:" + curMediaClip.video_rotate);
        return curMediaClip;
    }

    public int getRotate() {
        return rotation;
    }

    /**
     * The listener hears each accepted drag step and each second-finger touch-down.
     */
    public void setOnZoomTouchListener(OnZoomTouchListener zoomTouchListener) {
        this.zoomTouchListener = zoomTouchListener;
    }

    public interface OnZoomTouchListener {
        void onZoomTouch();
    }
}
