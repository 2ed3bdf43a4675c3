/*
 * Draws a scrollable track with a thumbnail strip, one rectangle per GIF sticker from
 * mediaDatabase's GIF sticker list, a playhead at centerX, and drag handles on the selected
 * sticker. A touch that lands on a handle of the selected sticker (found by sideAt) starts a trim,
 * and later moves shift that sticker's start or end time, scrolling the track when the finger
 * nears a screen edge. Any other drag scrolls timelinePosition, and lifting the finger selects the
 * top sticker under the playhead with decodeFrame and asks for a playback seek. onTouchEvent and
 * onDraw share touchState, curStickerEntity and the inherited scroll fields, and each step is
 * reported through TimelineListener.
 */
package com.syvirel.lyricalvideomaker.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.List;

import org.dradelor.videoeditor.database.FxStickerEntity;

public class GifTimelineView extends BaseTimelineView {
    private final String tag = "GifTimelineView";
    /**
     * SLIDE while a handle of the selected sticker is being dragged, TOUCH otherwise; onDraw hides
     * the playhead bitmaps during SLIDE.
     */
    private Gesture touchState = Gesture.TOUCH;
    private TimelineListener timelineListener;
    /**
     * The selected sticker, or null when none is selected; while null no handles are drawn and
     * sideAt must not be called, because it reads this entity's times.
     */
    private FxStickerEntity curStickerEntity;

    public GifTimelineView(Context context) {
        super(context);
    }

    public GifTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifTimelineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (timelineListener != null) {
                    timelineListener.onTimelineTouched(this);
                }
                getParent().requestDisallowInterceptTouchEvent(true);
                // padding holds the x of the previous event, so each move works from the change
                // since the last event; the field offset keeps the down x.
                padding = offset = event.getX();
                if (curStickerEntity != null) {
                    // Only reached with a selected sticker, since sideAt reads its start and end
                    // times.
                    touchSide = sideAt(event.getX());
                    if (touchSide != null) {
                        touchState = Gesture.SLIDE;
                    } else {
                        touchState = Gesture.TOUCH;
                    }
                }
            }
            break;

            case MotionEvent.ACTION_MOVE: {
                if (mediaDatabase == null) {
                    break;
                }
                // This local offset hides the field and is the change in x since the previous
                // event; it is positive when the finger moves right.
                float offset = event.getX() - padding;
                // Sub-pixel jitter is ignored without updating padding, so tiny moves add up until
                // they pass the threshold.
                if (Math.abs(offset) < 0.01) {
                    break;
                }
                if (touchState == Gesture.TOUCH || touchState == Gesture.CLICK) {
                    // scrolling the timeline clears the selected sticker
                    curStickerEntity = null;
                    // Subtracting makes the content follow the finger, and the result is clamped
                    // to [0, timelineWidth].
                    timelinePosition -= offset;
                    if (timelinePosition < 0) {
                        timelinePosition = 0;
                    } else if (timelinePosition > timelineWidth) {
                        timelinePosition = timelineWidth;
                    }
                } else if (touchState == Gesture.SLIDE && curStickerEntity != null) {
                    float screenPosition = event.getX();
                    // Dragging a handle left inside the left third of the screen auto-scrolls by
                    // up to one twelfth of the screen width, scaled by how deep the finger is;
                    // with screenThirdWidth 360 and x 90 the factor is (360-90)/360 = 0.75. offset
                    // is changed by the same amount, so the trimmed edge keeps pace with the
                    // scroll.
                    if (screenPosition < screenThirdWidth && offset < 0) {
                        if (timelinePosition >= screenTwelfthWidth) {
                            offset -= screenTwelfthWidth * ((screenThirdWidth - screenPosition) / screenThirdWidth);
                            timelinePosition -= screenTwelfthWidth * ((screenThirdWidth - screenPosition) / screenThirdWidth);
                        } else {
                            // With less than a twelfth left to scroll, the track scrolls to 0 and
                            // the trim delta grows by the remaining distance.
                            offset -= timelinePosition;
                            timelinePosition = 0;
                        }
                    } else if (screenPosition > displayMetrics.widthPixels - screenThirdWidth && offset > 0) {
                        if (timelinePosition + screenTwelfthWidth > timelineWidth) {
                            offset += timelineWidth - timelinePosition;
                            timelinePosition = timelineWidth;
                        } else {
                            offset += screenTwelfthWidth * ((screenThirdWidth - displayMetrics.widthPixels + screenPosition) / screenThirdWidth);
                            timelinePosition += screenTwelfthWidth * ((screenThirdWidth - displayMetrics.widthPixels + screenPosition) / screenThirdWidth);
                        }
                    }

                    // The pixel delta, including any auto-scroll, becomes milliseconds added to
                    // the dragged edge.
                    int gDuration = timelineToMsec(offset);
                    if (touchSide == Side.LEFT) {
                        curStickerEntity.gVideoStartTime += gDuration;
                        // The start is held at least minClipMsec before the end and then floored
                        // at 0; the floor is applied second, so 0 wins when the end is below
                        // minClipMsec.
                        if (curStickerEntity.gVideoStartTime > curStickerEntity.gVideoEndTime - minClipMsec) {
                            curStickerEntity.gVideoStartTime = curStickerEntity.gVideoEndTime - minClipMsec;
                        }
                        if (curStickerEntity.gVideoStartTime < 0) {
                            curStickerEntity.gVideoStartTime = 0;
                        }
                    } else {
                        curStickerEntity.gVideoEndTime += gDuration;
                        // The end is held at least minClipMsec after the start and then capped at
                        // the time of the timeline's full width.
                        if (curStickerEntity.gVideoEndTime < curStickerEntity.gVideoStartTime + minClipMsec) {
                            curStickerEntity.gVideoEndTime = curStickerEntity.gVideoStartTime + minClipMsec;
                        }
                        int stickerEndMax = timelineToMsec(timelineWidth);
                        if (curStickerEntity.gVideoEndTime > stickerEndMax) {
                            curStickerEntity.gVideoEndTime = stickerEndMax;
                        }
                    }
                    if (timelineListener != null) {
                        // Position 0 means the left handle moved and 1 means the right handle
                        // moved.
                        timelineListener.onTrimChanged(touchSide == Side.LEFT ? 0 : 1, curStickerEntity);
                    }
                }
                invalidate();
                // This becomes the reference for the next move's delta.
                padding = event.getX();
                if (timelineListener != null) {
                    // While the track scrolls (the selection was cleared above), each move reports
                    // the sticker under the playhead, which may be null.
                    if (touchState != Gesture.SLIDE && curStickerEntity == null) {
                        FxStickerEntity stickerEntity = decodeFrame(timelineToMsec(timelinePosition));
                        timelineListener.onHandleTouched(getTimeline());
                        timelineListener.onStickerFocused(stickerEntity);
                    }
                }
            }
            break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // When a handle drag ends, the final trim is reported and the selection is kept.
                if (touchState == Gesture.SLIDE && curStickerEntity != null && timelineListener != null) {
                    timelineListener.onTrimFinished(touchSide == Side.LEFT ? 0 : 1, curStickerEntity);
                    touchState = Gesture.TOUCH;
                } else {
                    // On a tap or the end of a scroll, the top sticker under the playhead becomes
                    // selected (or null) and a seek is requested in seconds, for example 2500 ms
                    // gives 2.5f.
                    padding = 0;
                    float moveDistance = event.getX() - offset;
                    touchSide = null;
                    touchState = Gesture.TOUCH;

                    int timeMs = timelineToMsec(timelinePosition);
                    curStickerEntity = decodeFrame(timeMs);
                    if (timelineListener != null) {
                        timelineListener.onPlaybackSeek(false, timeMs / 1000f);
                    }
                }
                invalidate();
                getParent().requestDisallowInterceptTouchEvent(false);
            }
            break;
        }
        // Every event is consumed so the later move and up events reach this view.
        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing of the track is drawn until a database is set and timelineWidth is nonzero.
        if (mediaDatabase != null && timelineWidth != 0) {
            int[] startEnd = calStartEnd(timelinePosition);
            setPaint(5);
            int count;
            Bitmap bitmap;
            Bitmap halfBitmap;
            float startX;
            float endX;
            // Screen x is content x minus timelinePosition plus centerX, so content at
            // timelinePosition sits under the playhead; endX is the track's end on screen.
            startX = -timelinePosition + centerX + unitWidth * startEnd[0];
            endX = -timelinePosition + centerX + timelineWidth;
            if (thumbnails != null && thumbnails.size() > 0) {
                int drawCount = 0;
                // Thumbnails are aligned to the right edge at endX. Example: width 250, thumbWidth
                // 100 and lastSlotWidth > 0 give count 3 and half 50. With 10 thumbnails i is 7,
                // so a 50 px slice of thumbnail 6 is drawn at startX, and thumbnails 7 onward
                // follow at startX + 50 + (j-7)*100.
                int width = Math.round(endX - startX - lastSlotWidth);
                int i = 0;
                if (lastSlotWidth > 0) i = 1;
                count = (width / thumbWidth) + i;

                int half = width % thumbWidth;
                i = thumbnails.size() - count;
                drawCount = Math.round(half);

                if (drawCount > 0) {
                    bitmap = i > 0 ? thumbnails.get(i - 1) : null;
                    if (bitmap != null) {
                        // Takes the rightmost drawCount columns of the thumbnail, so the slice
                        // joins up with the next full one.
                        halfBitmap = Bitmap.createBitmap(bitmap, bitmap.getWidth() - drawCount, 0, drawCount, bitmap.getHeight());
                        canvas.drawBitmap(halfBitmap, startX, topMargin, null);
                    }
                }
                if (i < 0) {
                    i = 0;
                }

                for (int j = i; j < thumbnailCount; j++) {
                    bitmap = thumbnails.get(j);
                    if (bitmap != null) {
                        canvas.drawBitmap(bitmap, startX + drawCount + (j - i) * thumbWidth, topMargin, null);
                    }
                }
            }
            float left = 0.0F;
            float right = 0.0F;
            if (mediaDatabase != null && mediaDatabase.getGifStickerList() != null) {
                List<FxStickerEntity> keyFrameList = mediaDatabase.getGifStickerList();

                for (int i = 0; i < keyFrameList.size(); i++) {
                    FxStickerEntity entity = keyFrameList.get(i);
                    // Milliseconds become pixels as ms * unitWidth / msecPerFrame, cut to int;
                    // with unitWidth 100 and msecPerFrame 1000, a start of 2500 ms is 250 px.
                    float entityLeft = -timelinePosition * 1.0f + centerX + (int) (entity.gVideoStartTime * unitWidth * 1.0f / msecPerFrame);
                    float entityRight = entityLeft + (int) ((entity.gVideoEndTime - entity.gVideoStartTime) * 1.0f * unitWidth / msecPerFrame);
                    // Drawing stops at the first sticker that starts past endX, so stickers after
                    // it in the list are not drawn.
                    if (entityLeft > endX) {
                        break;
                    } else {
                        if (entityRight > endX) {
                            // A sticker that runs past the track end has its stored gVideoEndTime
                            // shortened to fit, so drawing also changes the entity's data.
                            entity.gVideoEndTime = entity.gVideoStartTime + (int) ((endX - entityLeft) * msecPerFrame / unitWidth);
                            entityRight = endX;
                        }
                        // The selected sticker uses paint style 4 and the others use style 0.
                        if (curStickerEntity != null && entity.equals(curStickerEntity)) {
                            setPaint(4);
                        } else {
                            setPaint(0);
                        }
                        canvas.drawRect(entityLeft, topMargin + 0, entityRight, trackHeight, paint);
                        // left and right keep the selected sticker's edges; the top and bottom
                        // lines below use them.
                        if (curStickerEntity != null && entity.equals(curStickerEntity)) {
                            left = entityLeft;
                            right = entityRight;
                        }
                    }
                }
            }

            if (touchState != Gesture.SLIDE) {
                setPaint(2);
                canvas.drawBitmap(musicAxisBitmap, null, playheadRect, null);
                canvas.drawBitmap(triangleBitmap, null, handleRect, null);
            }
            if (curStickerEntity != null) {
                if (!dragSelect) {
                    if (touchState == Gesture.CLICK || touchState == Gesture.SLIDE || touchState == Gesture.TOUCH) {
                        paint.setColor(seekBarLineColor);
                        // The outline uses left and right from the loop; they stay 0 if the
                        // selected sticker was not reached there.
                        canvas.drawRect(left, topMargin + 0, right, topMargin + 0 + 1, paint);
                        canvas.drawRect(left, trackHeight - 1, right, trackHeight, paint);

                        // The handle positions are recomputed from curStickerEntity itself, with
                        // right capped at endX and left kept no greater than right.
                        left = -timelinePosition + centerX + (int) (curStickerEntity.gVideoStartTime * unitWidth * 1.0f / msecPerFrame);
                        right = left + (int) ((curStickerEntity.gVideoEndTime - curStickerEntity.gVideoStartTime) * 1.0f * unitWidth / msecPerFrame);
                        if (right > endX) {
                            right = endX;
                        }
                        if (left > right) {
                            left = right;
                        }

                        // The dragged handle is drawn last, so it sits on top, and gets true. When
                        // idle, the right handle is drawn last if the left edge is within the
                        // first sixth of the view, otherwise the left handle is drawn last.
                        if (touchState == Gesture.SLIDE && touchSide == Side.LEFT) {
                            drawHandle(right, false, canvas, Side.RIGHT);
                            drawHandle(left, true, canvas, Side.LEFT);
                        } else if (touchState == Gesture.SLIDE && touchSide == Side.RIGHT) {
                            drawHandle(left, false, canvas, Side.LEFT);
                            drawHandle(right, true, canvas, Side.RIGHT);
                        } else if (left <= viewWidth / 6) {
                            drawHandle(left, false, canvas, Side.LEFT);
                            drawHandle(right, false, canvas, Side.RIGHT);
                        } else {
                            drawHandle(right, false, canvas, Side.RIGHT);
                            drawHandle(left, false, canvas, Side.LEFT);
                        }
                    }
                }
            }
        }
    }

    /**
     * Selects a sticker from outside, ends any drag state and redraws.
     */
    public void setCurStickerEntity(FxStickerEntity stickerEntity) {
        curStickerEntity = stickerEntity;
        touchState = Gesture.TOUCH;
        invalidate();
    }

    /**
     * Returns the sticker whose inclusive [start, end] contains curTime and whose sort is highest,
     * with ties going to the earlier list entry. Example: A spans 0–3000 with sort 1 and B spans
     * 2000–5000 with sort 2; at 1000 A is returned, and at 2500 or 3000 B is. It returns null when
     * nothing matches or there is no list.
     */
    public FxStickerEntity decodeFrame(int curTime) {
        FxStickerEntity curEntity = null;
        if (mediaDatabase != null && mediaDatabase.getGifStickerList() != null) {
            List<FxStickerEntity> keyFrameList = mediaDatabase.getGifStickerList();
            for (int i = 0; i < keyFrameList.size(); i++) {
                FxStickerEntity entity = keyFrameList.get(i);
                if (curTime >= entity.gVideoStartTime && curTime <= entity.gVideoEndTime) {
                    if (curEntity == null || entity.sort > curEntity.sort) {
                        curEntity = entity;
                    }
                }
            }
        }
        return curEntity;
    }

    @Override
    protected Side sideAt(float x) {
        float left = -timelinePosition * 1.0f + centerX + (int) (curStickerEntity.gVideoStartTime * unitWidth * 1.0f / msecPerFrame);
        float right = left + (int) ((curStickerEntity.gVideoEndTime - curStickerEntity.gVideoStartTime) * 1.0f * unitWidth / msecPerFrame);
        Side side = null;
        if (!(x <= viewWidth / 6 || x >= right)) {
            if (x > left - bodyOffset && x < left + bodyOffset) {
                side = Side.LEFT;
            } else if (x > right - bodyOffset && x < right + bodyOffset) {
                side = Side.RIGHT;
            }
        } else if (x > left && x > right - bodyOffset && x < right + bodyOffset) {
            side = Side.RIGHT;
        } else if (x > left - bodyOffset && x < left + bodyOffset) {
            side = Side.LEFT;
        }
        return side;
    }

    /**
     * Can be left null; every callback is skipped then.
     */
    public void setOnTimelineListener(TimelineListener timelineListener) {
        this.timelineListener = timelineListener;
    }

    // Listener for timeline events.
    public interface TimelineListener {

        void onStickerFocused(FxStickerEntity entity);

        void onTimelineTouched(GifTimelineView timeline);

        /**
         * Receives the value of getTimeline() on each scroll move.
         */
        void onHandleTouched(int timeline);

        void onPlaybackSeek(boolean fromUser, float time);

        /**
         * position is 0 for the left handle and 1 for the right handle, sent on every move of a
         * trim.
         */
        void onTrimChanged(int position, FxStickerEntity entity);

        void onTrimFinished(int position, FxStickerEntity entity);
    }

}
