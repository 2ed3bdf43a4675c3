/*
 * Shows a horizontally scrolling strip of video thumbnails with the project's stickers drawn as
 * bars over it, and lets the user scroll, pick a sticker and drag its left or right edge to trim
 * it. Touch handling in onTouchEvent changes timelinePosition or the selected sticker's
 * millisecond times. onDraw then renders from that state, and the listener is told about seeks,
 * selection and trims. The lookup helpers scan mediaDatabase's sticker list and pick the highest
 * sort value when stickers overlap. selectedSticker and touchState tie the three parts together.
 */
package com.syvirel.lyricalvideomaker.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.List;

import org.dradelor.videoeditor.database.FxStickerEntity;

public class StickerTimelineView extends BaseTimelineView {

    private final String tag = "StickerTimelineView";

    public StickerTimelineView(Context context) {
        super(context);
    }

    public StickerTimelineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Callbacks to the host screen. The handle argument is 0 for the left (start) edge and 1 for
     * the right (end) edge, as passed from onTouchEvent.
     */
    public interface TimelineListener {

        void onStickerSelected(final FxStickerEntity clip);

        void onSeek(boolean forceSeek, float seekSeconds);

        void onTimelineTouched(StickerTimelineView timelineView);

        void onTimelineUpdated(final int timelineEndTime);

        void onTrimChanged(final int handle, final FxStickerEntity curSticker);

        void onTrimFinished(int handle, FxStickerEntity curSticker);
    }

    public StickerTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The sticker whose edges can be dragged. It is read by onDraw, by sideAt and by the move
     * branch, and cleared when the user scrolls the timeline.
     */
    private FxStickerEntity selectedSticker;

    private TimelineListener listener;

    /**
     * Touch handling mode: SLIDE while an edge handle is being dragged, TOUCH while the timeline
     * itself scrolls. The playhead is hidden in SLIDE.
     */
    private Gesture touchState = Gesture.TOUCH;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onTimelineTouched(this);
                }
                // Keeps a scrolling parent from taking the gesture mid-drag. It is released again
                // on up or cancel.
                getParent().requestDisallowInterceptTouchEvent(true);
                // padding holds the last x seen, so each move applies only the movement since the
                // previous event.
                padding = event.getX();
                offset = event.getX();
                if (selectedSticker != null) {
                    // A drag only trims when the press lands within bodyOffset of an edge of the
                    // already selected sticker. Anywhere else the gesture scrolls.
                    touchSide = sideAt(event.getX());
                    if (touchSide != null) {
                        touchState = Gesture.SLIDE;
                    } else {
                        touchState = Gesture.TOUCH;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Ends a trim. If no listener is set, this falls through to the else branch and
                // re-selects by playhead position instead.
                if (touchState == Gesture.SLIDE && selectedSticker != null && listener != null) {

                    listener.onTrimFinished(touchSide == Side.LEFT ? 0 : 1, selectedSticker);

                    touchState = Gesture.TOUCH;
                } else {
                    padding = 0;
                    final float deltaX = event.getX() - offset;
                    touchSide = null;
                    touchState = Gesture.TOUCH;

                    // After a scroll, the sticker under the playhead becomes selected and the host
                    // seeks there, converting milliseconds to seconds.
                    final int timeMsec = timelineToMsec(timelinePosition);
                    FxStickerEntity fxStickerEntity = findStickerAtTime(timeMsec);
                    selectedSticker = fxStickerEntity;

                    if (listener != null) {
                        listener.onSeek(false, timeMsec / 1000.0f);
                    }
                }
                invalidate();
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            }
            case MotionEvent.ACTION_MOVE:
                if (mediaDatabase == null) {
                    break;
                }

                final float x = event.getX();
                float deltaX = x - padding;

                // Ignores sub-pixel jitter so it doesn't deselect the sticker or fire updates.
                if (Math.abs(deltaX) < 0.01) {
                    break;
                }

                if (touchState == Gesture.TOUCH || touchState == Gesture.CLICK) {
                    selectedSticker = null;
                    // Dragging right moves content right, so the position decreases. It is clamped
                    // to the drawable range from 0 to timelineWidth.
                    timelinePosition -= deltaX;
                    if (timelinePosition < 0) {
                        timelinePosition = 0;
                    } else if (timelinePosition > timelineWidth) {
                        timelinePosition = timelineWidth;
                    }
                } else if (touchState == Gesture.SLIDE && selectedSticker != null) {

                    // Scroll the timeline while a handle is dragged near a screen edge
                    if (x < screenThirdWidth && deltaX < 0) {
                        if (timelinePosition >= screenTwelfthWidth) {
                            float alpha = (screenThirdWidth - x) / (float) screenThirdWidth;
                            deltaX -= alpha * screenTwelfthWidth;
                            timelinePosition -= alpha * screenTwelfthWidth;
                        } else {
                            deltaX -= timelinePosition;
                            timelinePosition = 0;
                        }

                    } else if (x > displayMetrics.widthPixels - screenThirdWidth && deltaX > 0) {
                        // Mirror of the left case. If less than a twelfth remains before the end,
                        // it jumps to timelineWidth and adds only the remaining pixels to the
                        // handle movement.
                        if (timelinePosition + screenTwelfthWidth > timelineWidth) {
                            deltaX += timelineWidth - timelinePosition;
                            timelinePosition = timelineWidth;
                        } else {
                            float alpha = (screenThirdWidth - displayMetrics.widthPixels + x) / (float) screenThirdWidth;
                            deltaX += alpha * screenTwelfthWidth;
                            timelinePosition += alpha * screenTwelfthWidth;
                        }
                    }

                    // The pixel delta, including any auto-scroll, becomes a time delta applied to
                    // the dragged edge.
                    int deltaVideoTime = timelineToMsec(deltaX);
                    if (touchSide == Side.LEFT) {
                        selectedSticker.gVideoStartTime += deltaVideoTime;
                        // The start cannot come within minClipMsec of the end. The clamp to 0 runs
                        // second, so it wins if the end is shorter than minClipMsec.
                        int minStartTime = selectedSticker.gVideoEndTime - minClipMsec;
                        if (selectedSticker.gVideoStartTime > minStartTime) {
                            selectedSticker.gVideoStartTime = minStartTime;
                        }
                        if (selectedSticker.gVideoStartTime < 0) {
                            selectedSticker.gVideoStartTime = 0;
                        }

                    } else {
                        selectedSticker.gVideoEndTime += deltaVideoTime;
                        int minEndTime = selectedSticker.gVideoStartTime + minClipMsec;
                        if (selectedSticker.gVideoEndTime < minEndTime) {
                            selectedSticker.gVideoEndTime = minEndTime;
                        }
                        // The end is clamped to keep at least minClipMsec and to stay within the
                        // timeline's length in milliseconds.
                        int maxEndTime = timelineToMsec(timelineWidth);
                        if (selectedSticker.gVideoEndTime > maxEndTime) {
                            selectedSticker.gVideoEndTime = maxEndTime;
                        }
                    }

                    if (listener != null) {
                        listener.onTrimChanged(touchSide == Side.LEFT ? 0 : 1, selectedSticker);
                    }

                }
                invalidate();

                // Must come after the delta is used. Otherwise the next move would re-apply the
                // whole distance from the press.
                padding = x;

                if (listener != null && touchState != Gesture.SLIDE) {
                    if (null != selectedSticker) {
                        break;
                    }

                    // While scrolling, the host is told the current timeline time and the sticker
                    // under the playhead, which may be null.
                    final int timeMsec = timelineToMsec(timelinePosition);
                    FxStickerEntity fxStickerEntity = findStickerAtTime(timeMsec);
                    listener.onTimelineUpdated(getTimeline());
                    listener.onStickerSelected(fxStickerEntity);
                }
                break;
        }

        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mediaDatabase == null || timelineWidth == 0) {
            return;
        }

        // startX is the screen x where thumbnails begin and endX is the screen x of the timeline's
        // end. centerX is where the playhead sits, so content is shifted by -timelinePosition.
        int keyTime = calStartEnd(timelinePosition)[0];

        setPaint(5);
        float startX = -timelinePosition + centerX + keyTime * unitWidth;

        float endX = -timelinePosition + centerX + timelineWidth;

        int nTotalCount = 0;
        float fTempWidth = endX - startX;
        // Thumbnails are laid out back from the end. The last slot is lastSlotWidth wide and the
        // rest are thumbWidth. Example: width 500, lastSlotWidth 20 and thumbWidth 100 give
        // remainder 80 and nStartIndex 5. With 10 thumbnails, drawing starts at index 5 after an
        // 80 px sliver.
        int nRemainder = (Math.round(fTempWidth - lastSlotWidth)) % thumbWidth;
        int nStartIndex;
        if (lastSlotWidth > 0) {
            nStartIndex = (Math.round(fTempWidth - lastSlotWidth)) / thumbWidth + 1;
        } else {
            nStartIndex = (Math.round(fTempWidth - lastSlotWidth)) / thumbWidth;
        }

        if (thumbnails != null && thumbnails.size() > 0) {
            nTotalCount = thumbnails.size() - nStartIndex;
            int jsx = Math.round(nRemainder);
            if (jsx > 0) {
                nTotalCount--;

                Bitmap tempBitmap = nTotalCount >= 0 ? thumbnails.get(nTotalCount) : null;

                if (tempBitmap != null) {
                    // Draws only the right jsx pixels of the preceding thumbnail at startX, so the
                    // full thumbnails that follow line up with the end.
                    Bitmap createBitmap = Bitmap.createBitmap(tempBitmap, tempBitmap.getWidth() - jsx, 0, jsx, tempBitmap.getHeight());
                    canvas.drawBitmap(createBitmap, startX, topMargin + 0, null);
                }
                nTotalCount++;
            }

            if (nTotalCount < 0) {
                nTotalCount = 0;
            }

            for (int i = nTotalCount; i < thumbnailCount; ++i) {
                int nNowCount = i - nTotalCount;
                Bitmap tempBitmap = thumbnails.get(i);
                if (tempBitmap != null) {
                    canvas.drawBitmap(tempBitmap, jsx + startX + nNowCount * thumbWidth, topMargin + 0, null);
                }
            }
        }

        float nLastRight = 0.0f;
        float nLastLeft = 0.0f;

        if (mediaDatabase != null && mediaDatabase.getStickerList() != null) {
            List<FxStickerEntity> stickerEntities = mediaDatabase.getStickerList();
            for (int i = 0; i < stickerEntities.size(); ++i) {
                FxStickerEntity fxStickerEntity = stickerEntities.get(i);

                // Milliseconds become pixels as ms × unitWidth / msecPerFrame, offset the same way
                // as the thumbnails.
                float fVideoStartX = -1.0f * timelinePosition + centerX + (int) (fxStickerEntity.gVideoStartTime * unitWidth * 1.0f / msecPerFrame);
                float fVideoEndX = (int) (1.0f * (fxStickerEntity.gVideoEndTime - fxStickerEntity.gVideoStartTime) * unitWidth / msecPerFrame) + fVideoStartX;

                // Drawing stops at the first sticker that starts past the timeline end, in list
                // order.
                if (fVideoStartX > endX) {
                    break;
                }

                if (fVideoEndX > endX) {
                    // A bar that runs past the timeline end is cut there, and the sticker's
                    // gVideoEndTime is also shortened to match the cut width.
                    fxStickerEntity.gVideoEndTime = (int) ((endX - fVideoStartX) * msecPerFrame / unitWidth) + fxStickerEntity.gVideoStartTime;
                    fVideoEndX = endX;
                }

                if (selectedSticker != null && fxStickerEntity.equals(selectedSticker)) {
                    setPaint(4);
                } else {
                    setPaint(0);
                }

                canvas.drawRect(fVideoStartX, 0 + topMargin,
                        fVideoEndX, trackHeight, paint);

                // After the loop these hold the selected sticker's drawn bounds. The selection
                // outline below uses them.
                if (selectedSticker != null && fxStickerEntity.equals(selectedSticker)) {
                    nLastRight = fVideoEndX;
                    nLastLeft = fVideoStartX;
                }
            }
        }

        if (touchState != Gesture.SLIDE) {

            setPaint(2);
            canvas.drawBitmap(musicAxisBitmap, null, playheadRect, null);
            canvas.drawBitmap(triangleBitmap, null, handleRect, null);
        }

        // The selected sticker gets 1 px top and bottom lines across the bounds recorded in the
        // loop, plus two edge handles.
        if (selectedSticker != null && !dragSelect &&
                (touchState == Gesture.CLICK || touchState == Gesture.SLIDE || touchState == Gesture.TOUCH)) {
            paint.setColor(seekBarLineColor);
            canvas.drawRect(nLastLeft, 0 + topMargin, nLastRight, topMargin + 0 + 1, paint);
            canvas.drawRect(nLastLeft, trackHeight - 1, nLastRight, trackHeight, paint);

            float fVideoStartX = -1.0f * timelinePosition + centerX + (int) (selectedSticker.gVideoStartTime * unitWidth * 1.0f / msecPerFrame);
            float fVideoEndX = (int) (1.0f * (selectedSticker.gVideoEndTime - selectedSticker.gVideoStartTime) * unitWidth / msecPerFrame) + fVideoStartX;

            if (fVideoEndX > endX) {
                fVideoEndX = endX;
            }
            // Keeps the start handle from drawing to the right of the clipped end.
            if (fVideoStartX > fVideoEndX) {
                fVideoStartX = fVideoEndX;
            }

            // The handle being dragged is drawn second, on top, and highlighted. When not
            // dragging, the order follows sideAt's preference: near the left sixth of the view the
            // right handle goes on top, elsewhere the left one does.
            if (touchState == Gesture.SLIDE && touchSide == Side.LEFT) {
                drawHandle(fVideoEndX, false, canvas, Side.RIGHT);
                drawHandle(fVideoStartX, true, canvas, Side.LEFT);
            } else if (touchState == Gesture.SLIDE && touchSide == Side.RIGHT) {
                drawHandle(fVideoStartX, false, canvas, Side.LEFT);
                drawHandle(fVideoEndX, true, canvas, Side.RIGHT);
            } else if (fVideoStartX <= viewWidth / 6) {
                drawHandle(fVideoStartX, false, canvas, Side.LEFT);
                drawHandle(fVideoEndX, false, canvas, Side.RIGHT);
            } else {
                drawHandle(fVideoEndX, false, canvas, Side.RIGHT);
                drawHandle(fVideoStartX, false, canvas, Side.LEFT);
            }
        }
    }

    /**
     * Clears the selection and redraws. It does not touch the thumbnail list itself.
     */
    public void prepareThumbnails() {

        selectedSticker = null;
        invalidate();
    }

    /**
     * A time matches from the start time up to, but not including, the end time. On overlap the
     * highest sort wins; on equal sort the first in the list is kept. Returns null when nothing
     * covers msec or there is no database.
     */
    public FxStickerEntity findStickerAtTimeExclusive(final int msec) {
        FxStickerEntity fxStickerEntity = null;

        if (mediaDatabase != null && null != mediaDatabase.getStickerList()) {
            for (FxStickerEntity stickerEntity : mediaDatabase.getStickerList()) {
                if (((msec >= stickerEntity.gVideoStartTime) && (msec < stickerEntity.gVideoEndTime)) && (fxStickerEntity == null || stickerEntity.sort > fxStickerEntity.sort)) {
                    fxStickerEntity = stickerEntity;
                }
            }
        }
        return fxStickerEntity;
    }

    /**
     * Uses the same half-open interval as findStickerAtTimeExclusive, so a sticker ending exactly
     * at timeMsec is not counted.
     */
    public int countStickersAt(final int timeMsec) {
        int cnt = 0;
        if (null != mediaDatabase && null != mediaDatabase.getStickerList()) {
            for (FxStickerEntity newSticker : mediaDatabase.getStickerList()) {
                if ((timeMsec >= newSticker.gVideoStartTime) && (timeMsec < newSticker.gVideoEndTime)) {
                    ++cnt;
                }
            }
        }
        return cnt;
    }

    /**
     * Makes room on the timeline for a sticker just placed at its start time: its end is cut at
     * the next sticker or the timeline end. False when less than minClipMsec is free there.
     */
    public boolean requestStickerSpace(FxStickerEntity sticker) {
        if (mediaDatabase == null || sticker == null) {
            return false;
        }
        // The limit starts at the timeline end in ms and drops to the earliest start of any other
        // sticker at or after this one's start. Example: start 2000, another sticker at 3500 and
        // minClipMsec 1000 leave 1500 ms, so the end is cut to 3500. A neighbour at 2500 would
        // leave 500 ms and return false.
        int limit = timelineToMsec(timelineWidth);
        for (FxStickerEntity other : mediaDatabase.getStickerList()) {
            if (other != sticker && other.gVideoStartTime >= sticker.gVideoStartTime && other.gVideoStartTime < limit) {
                limit = other.gVideoStartTime;
            }
        }
        if (limit - sticker.gVideoStartTime < minClipMsec) {
            return false;
        }
        if (sticker.gVideoEndTime > limit) {
            sticker.gVideoEndTime = limit;
        }
        // Keeps the seconds fields in step with the trimmed millisecond fields.
        sticker.startTime = sticker.gVideoStartTime / 1000f;
        sticker.endTime = sticker.gVideoEndTime / 1000f;
        invalidate();
        return true;
    }

    public void setCurStickerEntity(FxStickerEntity fxStickerEntity) {
        selectedSticker = fxStickerEntity;
        // Resetting to TOUCH stops a leftover SLIDE state from hiding the playhead on the next
        // draw.
        touchState = Gesture.TOUCH;
        invalidate();
    }

    /**
     * When forceSelect is false this only looks up the sticker, truncating seconds to whole
     * milliseconds, and leaves the selection unchanged.
     */
    public FxStickerEntity selectStickerAt(boolean forceSelect, float seconds) {
        FxStickerEntity fxStickerEntity = findStickerAtTime((int) (seconds * 1000));
        if (forceSelect) {
            selectedSticker = fxStickerEntity;
            invalidate();
        }
        return fxStickerEntity;
    }

    /**
     * Unlike findStickerAtTimeExclusive, the end is inclusive, so a time exactly at a sticker's
     * end still matches it.
     */
    public FxStickerEntity findStickerAtTime(final int timeMsec) {
        FxStickerEntity fxStickerEntity = null;
        if (null != mediaDatabase && null != mediaDatabase.getStickerList()) {
            for (FxStickerEntity stickerEntity : mediaDatabase.getStickerList()) {
                if (timeMsec >= stickerEntity.gVideoStartTime && timeMsec <= stickerEntity.gVideoEndTime && (fxStickerEntity == null || stickerEntity.sort > fxStickerEntity.sort)) {
                    fxStickerEntity = stickerEntity;
                }
            }
        }

        return fxStickerEntity;
    }

    /**
     * Returns the first sticker with a matching id, or null.
     */
    public FxStickerEntity findStickerById(final int id) {

        FxStickerEntity fxStickerEntity = null;

        if (null != mediaDatabase && null != mediaDatabase.getStickerList()) {
            for (FxStickerEntity stickerEntity : mediaDatabase.getStickerList()) {
                if (id == stickerEntity.id) {
                    fxStickerEntity = stickerEntity;
                    break;
                }
            }
        }

        return fxStickerEntity;
    }

    /**
     * Works on the float seconds fields rather than the millisecond fields, with a half-open
     * interval and the same highest-sort rule.
     */
    public FxStickerEntity findStickerAtSeconds(final float seconds) {

        FxStickerEntity fxStickerEntity = null;
        if (null != mediaDatabase && null != mediaDatabase.getStickerList()) {
            for (FxStickerEntity stickerEntity : mediaDatabase.getStickerList()) {

                if ((seconds >= stickerEntity.startTime && seconds < stickerEntity.endTime)
                        && (fxStickerEntity == null || stickerEntity.sort > fxStickerEntity.sort)) {
                    fxStickerEntity = stickerEntity;
                }
            }
        }

        return fxStickerEntity;
    }

    /**
     * Overwrites the millisecond times from the seconds fields, truncating: 1.2345 s becomes 1234
     * ms. This makes the seconds fields the source the drawn bar and trims start from. Always
     * returns true.
     */
    public boolean selectSticker(FxStickerEntity stickerFromTimeline) {
        stickerFromTimeline.gVideoStartTime = (int) (stickerFromTimeline.startTime * 1000);
        stickerFromTimeline.gVideoEndTime = (int) (stickerFromTimeline.endTime * 1000);
        selectedSticker = stickerFromTimeline;

        invalidate();

        return true;
    }

    public void seekToTime(final int msec, boolean forceUpdate) {

        // Inverse of timelineToMsec for the playhead. Example: msecPerFrame 40 and unitWidth 10
        // put 1000 ms at 250 px.
        timelinePosition = (int) (1.0f * msec / msecPerFrame * unitWidth);

        invalidate();

        // Only with forceUpdate does the host hear about the new time and the sticker under the
        // playhead. A plain seek only redraws.
        if (forceUpdate && listener != null) {

            FxStickerEntity fxStickerEntity = findStickerAtTime(msec);
            listener.onTimelineUpdated(getTimeline());
            listener.onStickerSelected(fxStickerEntity);
        }
    }

    public void setOnTimelineListener(TimelineListener listener) {
        this.listener = listener;
    }

    @Override
    protected Side sideAt(float x) {

        Side result = null;
        float fVideoStartX = -1.0f * timelinePosition + centerX + (int) (selectedSticker.gVideoStartTime * unitWidth * 1.0f / msecPerFrame);
        float fVideoEndX = (int) (1.0f * (selectedSticker.gVideoEndTime - selectedSticker.gVideoStartTime) * unitWidth / msecPerFrame) + fVideoStartX;

        if (x <= viewWidth / 6 || x >= fVideoEndX) {
            if (x > fVideoStartX && x > fVideoEndX - bodyOffset && x < fVideoEndX + bodyOffset) {
                result = Side.RIGHT;
            } else if (x > fVideoStartX - bodyOffset && x < fVideoStartX + bodyOffset) {
                result = Side.LEFT;
            }
        } else if (x > fVideoStartX - bodyOffset && x < fVideoStartX + bodyOffset) {
            result = Side.LEFT;
        } else if (x > fVideoEndX - bodyOffset && x < fVideoEndX + bodyOffset) {
            result = Side.RIGHT;
        }

        return result;
    }
}
