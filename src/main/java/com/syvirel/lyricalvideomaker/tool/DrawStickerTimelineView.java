package com.syvirel.lyricalvideomaker.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.List;

import org.dradelor.videoeditor.database.FxStickerEntity;

/**
 * Timeline strip for draw stickers: horizontal drags scroll it, release selects the topmost
 * sticker under the playhead, and a touch near an edge of the selected sticker drags that edge to
 * trim it. State carried between touch events lives in touchMode, touchSide, selectedEntity,
 * padding (previous x) and offset (x at touch down).
 */
public class DrawStickerTimelineView extends BaseTimelineView {

    private final String tag = "StickerTimelineView";
    /**
     * Receives every callback; each call site checks for null, so the view still scrolls and trims
     * without a listener.
     */
    private TimelineListener timelineListener;
    /**
     * TOUCH and CLICK scroll the timeline, SLIDE trims an edge; release and setCurStickerEntity
     * put it back to TOUCH.
     */
    private Gesture touchMode = Gesture.TOUCH;
    /**
     * Trimming edits this entity's start and end times in place, so the changes show in the list
     * that onDraw reads.
     */
    private FxStickerEntity selectedEntity;

    public DrawStickerTimelineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    public DrawStickerTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public DrawStickerTimelineView(Context context) {
        super(context);
    }
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // A trim ends here: the listener gets 0 for the left edge or 1 for the right, and
                // the selection is kept.
                if (touchMode == Gesture.SLIDE && selectedEntity != null && timelineListener != null) {
                    timelineListener.onStickerTrimmed(touchSide == Side.LEFT ? 0 : 1, selectedEntity);
                    touchMode = Gesture.TOUCH;
                } else {
                    // Otherwise the release ends a scroll or tap: the sticker under the playhead
                    // becomes selected and a seek is requested in seconds, e.g. 2500 ms gives
                    // 2.5f.
                    padding = 0;
                    float movedX = ev.getX() - offset;
                    touchSide = null;
                    touchMode = Gesture.TOUCH;
                    int currentPositionMsec = timelineToMsec(timelinePosition);
                    selectedEntity = decodeFrame(currentPositionMsec);
                    if (timelineListener != null) {
                        timelineListener.onSeekRequested(false, currentPositionMsec / 1000.f);
                    }
                }
                invalidate();
                // Lets the parent intercept touches again, undoing the request made on
                // ACTION_DOWN.
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                if (timelineListener != null) {
                    timelineListener.onTimelineTouched(this);
                }
                // Stops a parent container from taking over the move events while this drag lasts.
                getParent().requestDisallowInterceptTouchEvent(true);
                // padding is the baseline for ACTION_MOVE deltas and is advanced on each move;
                // offset keeps the down position.
                padding = ev.getX();
                offset = padding;
                // A trim can only start with a selection; without one, touchMode keeps its
                // previous value.
                if (selectedEntity != null) {
                    touchSide = sideAt(ev.getX());
                    if (touchSide != null) {
                        touchMode = Gesture.SLIDE;
                    } else {
                        touchMode = Gesture.TOUCH;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Nothing to scroll or trim until a media database is set.
                if (mediaDatabase == null) {
                    break;
                }
                float eventX = ev.getX();
                float deltaX = eventX - padding;
                // Sub-pixel jitter is ignored, and padding stays at the old baseline.
                if (Math.abs(deltaX) < 0.01) {
                    break;
                }

                // Scrolling: a finger moving right (deltaX > 0) moves timelinePosition back; the
                // selection is dropped and the position is clamped to [0, timelineWidth].
                if (touchMode == Gesture.TOUCH || touchMode == Gesture.CLICK) {
                    selectedEntity = null;
                    timelinePosition = timelinePosition - deltaX;
                    if (timelinePosition < 0) {
                        timelinePosition = 0;
                    } else if (timelinePosition > timelineWidth) {
                        timelinePosition = timelineWidth;
                    }
                } else if (touchMode == Gesture.SLIDE && selectedEntity != null) {
                    // Scroll the timeline while a handle is dragged close to a screen edge
                    if (eventX < screenThirdWidth && deltaX < 0.0f) {
                        // The step grows with how deep the finger is in the left third: at x = 0
                        // the ratio is 1 and a full screenTwelfthWidth is scrolled, at half the
                        // third it is half. The same amount is added to deltaX so the edge follows
                        // the scroll.
                        if (timelinePosition >= screenTwelfthWidth) {
                            float delta = screenThirdWidth - eventX;
                            float ratio = delta / screenThirdWidth;
                            deltaX -= ratio * screenTwelfthWidth;
                            timelinePosition -= ratio * screenTwelfthWidth;
                        } else {
                            // Less than one step is left, so the timeline stops at 0 and the edge
                            // moves only by what remained.
                            deltaX -= timelinePosition;
                            timelinePosition = 0;
                        }
                    } else if (eventX > displayMetrics.widthPixels - screenThirdWidth && deltaX > 0.0f) {
                        // Mirror of the left case: if a full step would pass timelineWidth, the
                        // timeline jumps to its end instead.
                        if (timelinePosition + screenTwelfthWidth > timelineWidth) {
                            deltaX += timelineWidth - timelinePosition;
                            timelinePosition = timelineWidth;
                        } else {
                            // delta is how far the finger is into the right third; at the screen's
                            // right edge it equals screenThirdWidth, giving ratio 1.
                            float delta = screenThirdWidth - displayMetrics.widthPixels + eventX;
                            float ratio = delta / screenThirdWidth;
                            deltaX += ratio * screenTwelfthWidth;
                            timelinePosition += ratio * screenTwelfthWidth;
                        }
                    }
                    // Pixel delta is converted to milliseconds. The start is kept at most
                    // minClipMsec before the end and then at least 0; if the end is below
                    // minClipMsec, the later clamp to 0 wins.
                    int diffMsec = timelineToMsec(deltaX);
                    if (touchSide == Side.LEFT) {
                        selectedEntity.gVideoStartTime += diffMsec;
                        int maxLeftMargin = selectedEntity.gVideoEndTime - minClipMsec;
                        if (selectedEntity.gVideoStartTime > maxLeftMargin) {
                            selectedEntity.gVideoStartTime = maxLeftMargin;
                        }
                        if (selectedEntity.gVideoStartTime < 0) {
                            selectedEntity.gVideoStartTime = 0;
                        }
                    } else {
                        // The end is kept at least minClipMsec after the start and then no later
                        // than the time at timelineWidth; the later clamp wins if the two
                        // conflict.
                        selectedEntity.gVideoEndTime += diffMsec;
                        int minRightMargin = selectedEntity.gVideoStartTime + minClipMsec;
                        if (selectedEntity.gVideoEndTime < minRightMargin) {
                            selectedEntity.gVideoEndTime = minRightMargin;
                        }
                        int maxRightMargin = timelineToMsec(timelineWidth);
                        if (selectedEntity.gVideoEndTime > maxRightMargin) {
                            selectedEntity.gVideoEndTime = maxRightMargin;
                        }
                    }
                    if (timelineListener != null) {
                        // Sent on every move event while trimming, unlike onStickerTrimmed, which
                        // is sent once on release.
                        timelineListener.onStickerTrimming(touchSide == Side.LEFT ? 0 : 1, selectedEntity);
                    }
                }
                invalidate();
                // This x becomes the baseline for the next move delta.
                padding = eventX;
                // Only while scrolling, the listener gets the new time and the sticker now under
                // the playhead.
                if (timelineListener != null && touchMode != Gesture.SLIDE) {
                    int currentPositionMsec = timelineToMsec(timelinePosition);
                    FxStickerEntity stickerEntity = decodeFrame(currentPositionMsec);
                    timelineListener.onTimeChanged(getTimeline());
                    timelineListener.onStickerFocused(stickerEntity);
                }
                break;
            }
        }
        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mediaDatabase == null || timelineWidth == 0.f) {
            return;
        }
        int[] renderRange = calStartEnd(timelinePosition);
        setPaint(5);
        // left is the screen x of the first unit from calStartEnd, shifted so timelinePosition
        // sits at centerX; width is the screen x where the timeline ends.
        float left = -timelinePosition + centerX + renderRange[0] * unitWidth;
        float width = -timelinePosition + centerX + timelineWidth;
        if (thumbnails != null) {
            int rightOffset;
            // Thumbnails are aligned from the timeline's end. Example: span 350, lastSlotWidth 30,
            // thumbWidth 100 gives 3 whole slots, rightOffset 4 and a 20 px remainder.
            int fixedCount = Math.round(width - left - lastSlotWidth) / thumbWidth;
            rightOffset = (lastSlotWidth > 0 ? fixedCount + 1 : fixedCount);
            float partialThumbWidth = Math.round(width - left - lastSlotWidth) % thumbWidth;
            int firstThumbIndex = thumbnails.size() - rightOffset;
            int partialThumbIndexWidth = Math.round(partialThumbWidth);
            // The remainder is drawn as the right-hand strip of the thumbnail before
            // firstThumbIndex; the decrement and post-increment leave firstThumbIndex unchanged.
            if (partialThumbIndexWidth > 0 && firstThumbIndex > 0) {
                firstThumbIndex--;
                Bitmap bitmap = thumbnails.get(firstThumbIndex++);
                if (bitmap != null) {
                    canvas.drawBitmap(Bitmap.createBitmap(bitmap,
                                    bitmap.getWidth() - partialThumbIndexWidth, 0, partialThumbIndexWidth, bitmap.getHeight()),
                            0 + left, 0 + topMargin, null);
                }
            }
            // Clamped when more slots are needed than there are thumbnails.
            if (firstThumbIndex < 0) {
                firstThumbIndex = 0;
            }
            for (int i = firstThumbIndex; i < thumbnailCount; i++) {
                int index = i - firstThumbIndex;
                Bitmap bitmap = thumbnails.get(i);
                if (bitmap != null) {
                    // Each full thumbnail is shifted right by the partial strip's width so the two
                    // sit edge to edge.
                    canvas.drawBitmap(bitmap, 0 + left + thumbWidth * index + partialThumbIndexWidth, 0 + topMargin, null);
                }
            }
        }
        float drawRight = 0.f;
        if (mediaDatabase != null && mediaDatabase.getDrawStickerList() != null) {
            List<FxStickerEntity> effectList = mediaDatabase.getDrawStickerList();

            for (int i = 0; i < effectList.size(); i++) {
                FxStickerEntity stickerEntity = effectList.get(i);
                // Times become pixels as ms / msecPerFrame units times unitWidth, truncated to
                // int. The loop stops at the first sticker that starts past the timeline's end.
                float stickerLeft = -timelinePosition * 1.0f + centerX + (int) (stickerEntity.gVideoStartTime * unitWidth * 1.0f / msecPerFrame);
                float stickerRight = (int) ((stickerEntity.gVideoEndTime - stickerEntity.gVideoStartTime) * 1.0f * unitWidth / msecPerFrame) + stickerLeft;
                if (stickerLeft > width) {
                    break;
                }
                if (stickerRight > width) {
                    // A sticker running past the end has its stored gVideoEndTime cut to the end
                    // position, so drawing changes the data.
                    stickerEntity.gVideoEndTime = (int) ((width - stickerLeft) * msecPerFrame / unitWidth) + stickerEntity.gVideoStartTime;
                    drawRight = width;
                } else {
                    drawRight = stickerRight;
                }

                if (selectedEntity != null && stickerEntity.equals(selectedEntity)) {
                    setPaint(4);
                } else {
                    setPaint(0);
                }

                canvas.drawRect(stickerLeft, 0 + topMargin, drawRight, trackHeight, paint);
            }
        }
        // The playhead and its triangle are hidden while an edge is being dragged.
        if (touchMode != Gesture.SLIDE) {
            setPaint(2);
            canvas.drawBitmap(musicAxisBitmap, null, playheadRect, null);
            canvas.drawBitmap(triangleBitmap, null, handleRect, null);
        }

        if (selectedEntity != null && !dragSelect && (touchMode == Gesture.CLICK || touchMode == Gesture.SLIDE || touchMode == Gesture.TOUCH)) {

            paint.setColor(seekBarLineColor);

            // The selection outline uses the same time-to-pixel mapping, clamped to the timeline
            // end, with left never past right.
            left = -timelinePosition + centerX + (int) (selectedEntity.gVideoStartTime * unitWidth * 1.0f / msecPerFrame);
            float right = (int) ((selectedEntity.gVideoEndTime - selectedEntity.gVideoStartTime) * 1.0f * unitWidth / msecPerFrame) + left;
            if (right > width) {
                right = width;
            }
            if (left > right) {
                left = right;
            }
            canvas.drawRect(left, 0 + topMargin, right, topMargin + 0 + 1, paint);
            canvas.drawRect(left, trackHeight - 1, right, trackHeight, paint);
            // The handle drawn last sits on top. The dragged handle is drawn last and marked
            // active. Otherwise, with left in the view's left sixth, the right handle goes on top,
            // matching the edge sideAt tests first.
            if (touchMode == Gesture.SLIDE && touchSide == Side.LEFT) {
                drawHandle(right, false, canvas, Side.RIGHT);
                drawHandle(left, true, canvas, Side.LEFT);
            } else if (touchMode == Gesture.SLIDE && touchSide == Side.RIGHT) {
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

    /**
     * Selection set from outside; resets the gesture to TOUCH and redraws.
     */
    public void setCurStickerEntity(FxStickerEntity stickerEntity) {
        selectedEntity = stickerEntity;
        touchMode = Gesture.TOUCH;
        invalidate();
    }

    /**
     * Returns the sticker whose [start, end] contains msec, bounds included; among overlaps the
     * highest sort wins, and on a tie the earlier list entry stays. Returns null with no list or
     * no match.
     */
    public FxStickerEntity decodeFrame(int msec) {
        FxStickerEntity ret = null;
        if (mediaDatabase == null || mediaDatabase.getDrawStickerList() == null) {
            return ret;
        }

        for (FxStickerEntity stickerEntity : mediaDatabase.getDrawStickerList()) {
            if (msec >= stickerEntity.gVideoStartTime && msec <= stickerEntity.gVideoEndTime) {
                if (ret == null || stickerEntity.sort > ret.sort) {
                    ret = stickerEntity;
                }
            }
        }
        return ret;
    }

    public void setOnTimelineListener(TimelineListener listener) {
        this.timelineListener = listener;
    }

    @Override
    protected Side sideAt(float x) {
        Side result;

        float stickerLeft = -timelinePosition * 1.0f + centerX + (int) (selectedEntity.gVideoStartTime * unitWidth * 1.0f / msecPerFrame);
        float stickerRight = ((stickerLeft + (int) ((selectedEntity.gVideoEndTime - selectedEntity.gVideoStartTime) * 1.0f * unitWidth / msecPerFrame)));

        if ((x <= viewWidth / 6) || (x >= stickerRight)) {
            if (x > stickerLeft && (x > stickerRight - bodyOffset && x < stickerRight + bodyOffset)) {
                result = Side.RIGHT;
            } else if (x > stickerLeft - bodyOffset && x < stickerLeft + bodyOffset) {
                result = Side.LEFT;
            } else {
                result = null;
            }
        } else if (x > stickerLeft - bodyOffset && x < stickerLeft + bodyOffset) {
            result = Side.LEFT;
        } else if (x > stickerRight - bodyOffset && x < stickerRight + bodyOffset) {
            result = Side.RIGHT;
        } else {
            result = null;
        }

        return result;
    }



    /**
     * For the trim callbacks, type 0 means the left edge and 1 the right.
     */
    public interface TimelineListener {
        void onStickerTrimmed(int type, FxStickerEntity entity);

        void onStickerTrimming(int type, FxStickerEntity entity);

        void onTimelineTouched(DrawStickerTimelineView view);

        /**
         * position is in seconds; this view always passes false.
         */
        void onSeekRequested(boolean isDragging, float position);

        void onTimeChanged(int timelinePosition);

        void onStickerFocused(FxStickerEntity stickerEntity);
    }
}
