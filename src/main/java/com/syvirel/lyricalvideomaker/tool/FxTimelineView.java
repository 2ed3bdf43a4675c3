/*
 * Draws a scrollable strip of video thumbnails with the media database's fx entities shown as
 * coloured ranges over it, and lets the user scroll the strip or trim the selected range by
 * dragging its handles. A timeline pixel p appears on screen at centerX minus timelinePosition
 * plus p, so the playhead stays at centerX and timelinePosition is the scroll amount. On press,
 * onTouchEvent chooses between scrolling (TOUCH) and trimming (SLIDE, through sideAt).
 * adjustEntityTime applies trims to the selected entity's millisecond bounds, and onDraw repaints
 * from that shared state. OnTimelineListener gets scroll and selection updates while scrolling,
 * trim updates while a handle is dragged, and a seek or drag-end callback on release.
 */
package com.syvirel.lyricalvideomaker.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.syvirel.lyricalvideomaker.model.FxEntity;
import com.syvirel.lyricalvideomaker.model.SoundEntity2;

import java.util.List;

public class FxTimelineView extends BaseTimelineView {
    private final String tag = "TimelineView";
    /**
     * Selected entity, null when none; it gates handle hit-testing on press, is drawn highlighted
     * with handles, and is the entity that trims change.
     */
    private FxEntity curFxU3DEntity;
    /**
     * TOUCH scrolls the timeline and SLIDE trims the selection; it is reset to TOUCH on every
     * release and whenever the selection is set or removed.
     */
    private BaseTimelineView.Gesture touchMode = Gesture.TOUCH;

    private OnTimelineListener timelineListener;

    public FxTimelineView(Context context) {
        super(context);
    }

    public FxTimelineView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
    }

    public FxTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Returns true for every action, so the view consumes the whole gesture; padding holds the
        // previous event's x and offset holds the press x.
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (timelineListener != null) {
                    timelineListener.onTimelineTouched(this);
                }
                // Keeps parent views from taking over the horizontal drag; this is undone on up or
                // cancel.
                getParent().requestDisallowInterceptTouchEvent(true);
                padding = offset = e.getX();
                // Handles are only hit-tested with a selection, because sideAt reads its times;
                // without one the mode stays as the last gesture left it.
                if (curFxU3DEntity != null) {
                    touchSide = sideAt(e.getX());
                    if (touchSide != null) {
                        touchMode = Gesture.SLIDE;
                    } else {
                        touchMode = Gesture.TOUCH;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE: {
                float curx = e.getX();
                float disx = curx - padding;
                DebugLog.logInfo(tag, "timeline===curx=" + curx + "===disx===" + disx
                        + "===lastx===" + padding + "===");
                // Skips sub-pixel jitter without updating padding, so tiny moves add up until
                // their sum passes 0.01.
                if (Math.abs(disx) < 0.01) {
                    break;
                }
                float timelineMsec = 0;
                if (touchMode == Gesture.TOUCH || touchMode == Gesture.CLICK) {
                    // Scrolling drops the selection; dragging right by 10 px lowers
                    // timelinePosition by 10, moving the content right, and the result is clamped
                    // to [0, timelineWidth].
                    curFxU3DEntity = null;
                    timelinePosition -= disx;
                    if (timelinePosition < 0) {
                        timelinePosition = 0;
                    } else if (timelinePosition > timelineWidth) {
                        timelinePosition = timelineWidth;
                    }
                } else if (touchMode == Gesture.SLIDE && curFxU3DEntity != null) {
                    // Scroll the timeline while a handle is dragged close to a screen edge
                    if (curx < screenThirdWidth && disx < 0) {
                        if (timelinePosition >= screenTwelfthWidth) {
                            // deltax is how deep the finger is in the left third, from 0 at its
                            // inner edge to 1 at the screen edge; with screenThirdWidth 360, curx
                            // 90 and screenTwelfthWidth 90 it is 0.75, so the timeline scrolls
                            // back 67.5 px and disx moves 67.5 px further so the handle follows
                            // the scroll.
                            float deltax = (screenThirdWidth - curx)
                                    / (float) screenThirdWidth;
                            timelinePosition -= screenTwelfthWidth * deltax;
                            disx -= screenTwelfthWidth * deltax;
                        } else {
                            // Too near the start for a full step: scroll to 0 and pass the
                            // remaining distance to the handle.
                            disx -= timelinePosition;
                            timelinePosition = 0;
                        }
                    } else if (curx > (displayMetrics.widthPixels - screenThirdWidth)
                            && disx > 0) {
                        // Mirror of the left case for the right third: deltax rises from 0 to 1
                        // toward the right screen edge, and near the end the scroll stops at
                        // timelineWidth.
                        if ((timelinePosition + screenTwelfthWidth) > timelineWidth) {
                            disx += timelineWidth - timelinePosition;
                            timelinePosition = timelineWidth;
                        } else {
                            float deltax = (screenThirdWidth
                                    - displayMetrics.widthPixels + curx)
                                    / (float) screenThirdWidth;
                            float tmp = screenTwelfthWidth * deltax;
                            timelinePosition += tmp;
                            disx += tmp;
                        }
                    }
                    // disx is still in pixels here; adjustEntityTime converts it to milliseconds.
                    timelineMsec = disx;
                    adjustEntityTime(timelineMsec);
                    if (timelineListener != null) {
                        // Fired on every move while trimming, after the bounds have been clamped.
                        timelineListener.onEntityTrimmed(touchSide == Side.LEFT ? 0 : 1,  // 0;开始，1：结束
                                curFxU3DEntity);
                    }
                }
                invalidate();
                // Saved only after a real move, so the next delta is measured from this point.
                padding = curx;
                if (timelineListener != null) {
                    // While scrolling, reports the new position and the entity now under the
                    // playhead, which may be null.
                    if (touchMode != Gesture.SLIDE) {
                        FxEntity fxEntity = decodeFrame(timelineToMsec(timelinePosition));
                        timelineListener.onTimelineScroll(getTimeline());
                        timelineListener.onEntitySelected(fxEntity);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // End of a trim: the final bounds go to onEntityDragged and the selection is kept.
                if (touchMode == Gesture.SLIDE && curFxU3DEntity != null) {
                    timelineListener
                            .onEntityDragged(touchSide == Side.LEFT ? 0 : 1, // 0;开始，1：结束
                                    curFxU3DEntity);
                    touchMode = Gesture.TOUCH;
                } else {
                    float disx = 0;
                    disx = e.getX() - offset;
                    padding = 0;
                    touchSide = null;
                    touchMode = Gesture.TOUCH;
                    // End of a scroll or tap: the entity under the playhead becomes the selection,
                    // and the listener seeks to the playhead time in seconds, e.g. 2500 ms gives
                    // 2.5.
                    int msec = timelineToMsec(timelinePosition);

                    curFxU3DEntity = decodeFrame(msec);
                    if (timelineListener != null) {
                        timelineListener.onTimelineSeek(false, msec / 1000.0F);
                    }
                }
                invalidate();
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Moves the selected entity's start (LEFT) or end (RIGHT) by a pixel distance, truncated to
     * whole pixels before conversion. Each bound keeps at least minClipMsec of length and stays
     * within zero and the timeline end; with several entities, the list neighbours also act as
     * limits.
     */
    private void adjustEntityTime(float delta) {
        int deltaMsec = timelineToMsec((int) delta);
        if (mediaDatabase.getFxU3DEntityList().size() == 1) {
            if (touchSide == Side.LEFT) {
                curFxU3DEntity.gVideoStartTime += deltaMsec;
                // A lone entity is bounded only by zero, the timeline end and its own minimum
                // length.
                int maxTime = curFxU3DEntity.gVideoEndTime - minClipMsec;
                if (curFxU3DEntity.gVideoStartTime > maxTime) {
                    curFxU3DEntity.gVideoStartTime = maxTime;
                }
                if (curFxU3DEntity.gVideoStartTime < 0) {
                    curFxU3DEntity.gVideoStartTime = 0;
                }
            } else {
                curFxU3DEntity.gVideoEndTime += deltaMsec;
                int minTime = curFxU3DEntity.gVideoStartTime + minClipMsec;
                if (curFxU3DEntity.gVideoEndTime < minTime) {
                    curFxU3DEntity.gVideoEndTime = minTime;
                }
                int maxTime = timelineToMsec(timelineWidth);
                if (curFxU3DEntity.gVideoEndTime > maxTime) {
                    curFxU3DEntity.gVideoEndTime = maxTime;
                }
            }
        } else if (mediaDatabase.getFxU3DEntityList().size() > 1) {
            // Neighbours are taken by list position at i-1 and i+1, so the list is treated as
            // ordered by start time.
            int i = mediaDatabase.getFxU3DEntityList().indexOf(curFxU3DEntity);
            if (touchSide == Side.LEFT) {
                curFxU3DEntity.gVideoStartTime += deltaMsec;
                if (i == 0) {
                    if (curFxU3DEntity.gVideoStartTime < 0) {
                        curFxU3DEntity.gVideoStartTime = 0;
                    }
                } else {
                    FxEntity prev;
                    prev = mediaDatabase.getFxU3DEntityList().get(i - 1);
                    if (curFxU3DEntity.gVideoStartTime < prev.gVideoEndTime) {
                        curFxU3DEntity.gVideoStartTime = prev.gVideoEndTime;
                    }
                }
                // Applied after the neighbour clamp, so the minimum length takes precedence over
                // the previous entity's end.
                int maxTime = curFxU3DEntity.gVideoEndTime - minClipMsec;
                if (curFxU3DEntity.gVideoStartTime > maxTime) {
                    curFxU3DEntity.gVideoStartTime = maxTime;
                }
            } else {
                curFxU3DEntity.gVideoEndTime += deltaMsec;
                if (i == mediaDatabase.getFxU3DEntityList().size() - 1) {
                    int maxTime = timelineToMsec(timelineWidth);
                    if (curFxU3DEntity.gVideoEndTime > maxTime) {
                        curFxU3DEntity.gVideoEndTime = maxTime;
                    }
                } else {
                    FxEntity next;
                    next = mediaDatabase.getFxU3DEntityList().get(i + 1);
                    if (curFxU3DEntity.gVideoEndTime > next.gVideoStartTime) {
                        curFxU3DEntity.gVideoEndTime = next.gVideoStartTime;
                    }
                }
                // Here too the minimum length is applied last and takes precedence over the next
                // entity's start.
                int minTime = curFxU3DEntity.gVideoStartTime + minClipMsec;
                if (curFxU3DEntity.gVideoEndTime < minTime) {
                    curFxU3DEntity.gVideoEndTime = minTime;
                }
            }
        }
        // Final guard against an inverted range and against the zero and durationMsec limits; it
        // runs whatever the list size.
        if (touchSide == Side.LEFT) {
            if (curFxU3DEntity.gVideoStartTime > curFxU3DEntity.gVideoEndTime) {
                curFxU3DEntity.gVideoStartTime = curFxU3DEntity.gVideoEndTime - minClipMsec;
            }
            if (curFxU3DEntity.gVideoStartTime < 0) {
                curFxU3DEntity.gVideoStartTime = 0;
            }
        } else {
            if (curFxU3DEntity.gVideoEndTime < curFxU3DEntity.gVideoStartTime) {
                curFxU3DEntity.gVideoEndTime = curFxU3DEntity.gVideoStartTime + minClipMsec;
            }
            if (curFxU3DEntity.gVideoEndTime > durationMsec) {
                curFxU3DEntity.gVideoEndTime = durationMsec;
            }
        }

    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until a database and a measured timeline exist.
        if (mediaDatabase == null || timelineWidth == 0) {
            return;
        }

        int[] areas = calStartEnd(timelinePosition);
        setPaint(5);
        // startX is the screen x of the first visible slot from calStartEnd and endX the screen x
        // of the timeline end; thumbnails are laid out back from endX.
        final float startX = -timelinePosition + centerX + areas[0]
                * unitWidth;
        final float endX = -timelinePosition + centerX + timelineWidth;
        float leftX = 0;
        float rightX = 0;

        if (thumbnails != null) {
            // Thumbnails are right-aligned: with thumbWidth 100, a 350 px span and no
            // lastSlotWidth, firstIdx is 3 and the 50 px remainder is filled at startX with the
            // right-hand 50 px of the thumbnail before startIdx; full thumbnails follow from
            // startX + 50.
            final int thumbTotalWidth = Math.round(endX - startX - lastSlotWidth);
            final int firstIdx = thumbTotalWidth / thumbWidth + (lastSlotWidth > 0 ? 1 : 0);
            final float thumbsDisplayWidth = (thumbTotalWidth % thumbWidth);

            int startIdx = thumbnails.size() - firstIdx;
            int offsetWidth = Math.round(thumbsDisplayWidth);
            if (offsetWidth > 0) {
                startIdx--;
                Bitmap bitmap = startIdx >= 0 ? thumbnails.get(startIdx) : null;
                if (bitmap != null) {

                    Bitmap lastThumbnailBitmap = Bitmap.createBitmap(bitmap, bitmap.getWidth() - offsetWidth, 0, offsetWidth, bitmap.getHeight());
                    canvas.drawBitmap(lastThumbnailBitmap, startX,
                            topMargin + 0, null);
                }
                startIdx++;
            }

            // Clamped after the partial slice, so a negative index just starts the full thumbnails
            // at the first bitmap.
            if (startIdx < 0) {
                startIdx = 0;
            }

            for (int i = startIdx; i < thumbnailCount; i++) {
                int idx = i - startIdx;
                // Null entries are skipped, leaving a gap at that slot.
                Bitmap bitmap = thumbnails.get(i);
                if (bitmap != null) {
                    canvas.drawBitmap(bitmap,
                            (offsetWidth + startX) + idx * thumbWidth,
                            topMargin + 0, null);
                }
            }
        }


        if (mediaDatabase != null) {

            List<FxEntity> u3dFxList = mediaDatabase.getFxU3DEntityList();
            if (u3dFxList != null && u3dFxList.size() > 0) {
                // Stops at the first entity that starts past endX, which treats the list as
                // ordered by start.
                for (int i = 0; i < u3dFxList.size(); i++) {
                    FxEntity fg = u3dFxList.get(i);
                    float fgLeftX = -timelinePosition + centerX
                            + msecToTimelineF(fg.gVideoStartTime);
                    float fgRightX = fgLeftX
                            + msecToTimelineF(fg.gVideoEndTime - fg.gVideoStartTime);
                    if (fgLeftX > endX) {
                        break;
                    }
                    // A range that runs past the timeline end is clipped on screen, and its
                    // gVideoEndTime is rewritten from the clipped width, so drawing also changes
                    // the model.
                    if (fgRightX > endX) {
                        fgRightX = endX;
                        fg.gVideoEndTime = (int) ((fgRightX - fgLeftX)
                                * msecPerFrame / unitWidth)
                                + fg.gVideoStartTime;
                    }
                    if (curFxU3DEntity != null && fg.equals(curFxU3DEntity)) {
                        setPaint(4);
                    } else {
                        setPaint(0);
                    }
                    canvas.drawRect(fgLeftX, 0 + topMargin, fgRightX, trackHeight,
                            paint);
                    // leftX and rightX end up holding the selected entity, which is used for the
                    // highlight lines below.
                    if (curFxU3DEntity != null && fg.equals(curFxU3DEntity)) {
                        leftX = fgLeftX;
                        rightX = fgRightX;
                    }
                }
            }

            // The playhead and its handle are hidden while a trim handle is dragged.
            if (touchMode != Gesture.SLIDE) {
                setPaint(2);
                canvas.drawBitmap(musicAxisBitmap, null, playheadRect, null);
                canvas.drawBitmap(triangleBitmap, null, handleRect, null);
            }

            if (curFxU3DEntity != null && (touchMode == Gesture.CLICK || touchMode == Gesture.SLIDE || touchMode == Gesture.TOUCH)) {
                paint.setColor(seekBarLineColor);

                // 1 px lines along the top and bottom outline the selected range.
                canvas.drawRect(leftX, 0 + topMargin, rightX, topMargin
                        + 0 + 1.0F, paint);
                canvas.drawRect(leftX, trackHeight - 1,
                        rightX, trackHeight, paint);

                // Recomputed from the model instead of reused, then clipped to endX with left
                // never past right, so the handles do not cross.
                leftX = -timelinePosition + centerX
                        + msecToTimelineF(curFxU3DEntity.gVideoStartTime);
                rightX = leftX
                        + msecToTimelineF(curFxU3DEntity.gVideoEndTime
                        - curFxU3DEntity.gVideoStartTime);
                if (rightX > endX) {
                    rightX = endX;
                }
                if (leftX > rightX) {
                    leftX = rightX;
                }
                // The dragged handle is drawn last and marked active, so it sits on top where the
                // two overlap.
                if (touchMode == Gesture.SLIDE && touchSide == Side.LEFT) {
                    drawHandle(rightX, false, canvas, Side.RIGHT);
                    drawHandle(leftX, true, canvas, Side.LEFT);
                } else if (touchMode == Gesture.SLIDE && touchSide == Side.RIGHT) {
                    drawHandle(leftX, false, canvas, Side.LEFT);
                    drawHandle(rightX, true, canvas, Side.RIGHT);
                } else {
                    // At rest, the overlap order follows sideAt: near the left edge the right
                    // handle is drawn on top, otherwise the left one is.
                    if (leftX <= viewWidth / 6) {
                        drawHandle(leftX, false, canvas, Side.LEFT);
                        drawHandle(rightX, false, canvas, Side.RIGHT);
                    } else {
                        drawHandle(rightX, false, canvas, Side.RIGHT);
                        drawHandle(leftX, false, canvas, Side.LEFT);
                    }
                }
            }
        }

    }


    /**
     * Only clears the selection and requests a redraw; the thumbnail list itself is left as it is.
     */
    public void prepareThumbnails() {
        curFxU3DEntity = null;
        invalidate();
    }


    /**
     * Returns the first entity in list order whose closed range [start, end] contains msec, so at
     * a shared boundary the earlier one wins; returns null when none matches or there is no
     * database.
     */
    public FxEntity decodeFrame(int msec) {
        if (mediaDatabase == null) {
            return null;
        }
        if (mediaDatabase.getFxU3DEntityList() != null) {
            for (FxEntity fg : mediaDatabase.getFxU3DEntityList()) {
                if (msec >= fg.gVideoStartTime && msec <= fg.gVideoEndTime) {
                    return fg;
                }
            }
        }

        return null;
    }


    /**
     * Removes the entity, clears the selection and leaves trim mode.
     */
    public void removeEntity(FxEntity entity) {
        if (mediaDatabase == null) {
            return;
        }
        if (mediaDatabase.getFxU3DEntityList() == null) {
            return;
        }
        mediaDatabase.getFxU3DEntityList().remove(entity);
        curFxU3DEntity = null;
        touchMode = Gesture.TOUCH;
        invalidate();
    }


    /**
     * Finds the entity under the playhead; with draw set it also becomes the highlighted
     * selection, which clears the selection if nothing is found.
     */
    public FxEntity selectEntityAtPlayhead(boolean draw) {
        int msec = timelineToMsec(timelinePosition);
        FxEntity fg = decodeFrame(msec);
        if (draw) {
            curFxU3DEntity = fg;
            invalidate();
        }
        return fg;
    }


    /**
     * Linear search by id; null if absent.
     */
    public FxEntity getEntityById(int uniqueId) {
        if (mediaDatabase == null) {
            return null;
        }
        if (mediaDatabase.getFxU3DEntityList() != null) {
            for (FxEntity fg : mediaDatabase.getFxU3DEntityList()) {
                if (fg.id == uniqueId) {
                    return fg;
                }
            }
        }
        return null;
    }


    /**
     * Places the entity at the playhead and ends it after its duration, capped by the next
     * entity's start or the timeline end. Returns false and removes it again when less than
     * minClipMsec fits; if minClipMsec were 1000 and the timeline ended at 10000, a start at 9500
     * would leave 500 and be rejected.
     */
    public boolean addEntity(FxEntity entity) {
        if (mediaDatabase == null) {
            return false;
        }
        entity.gVideoStartTime = getMsecForTimeline();
        mediaDatabase.addFxU3DEntity(entity);
        // Snaps the scroll to the start's exact millisecond without listener callbacks.
        setTimelineMsec(entity.gVideoStartTime, false);
        // The index is read after adding, so the neighbour check uses whatever position
        // addFxU3DEntity gave the entity.
        int index = mediaDatabase.getFxU3DEntityList().indexOf(entity);
        int maxTime = timelineToMsec(timelineWidth);
        if (mediaDatabase.getFxU3DEntityList().size() == 1
                || index == mediaDatabase.getFxU3DEntityList().size() - 1) {
            int hasTime = maxTime - getMsecForTimeline();
            if (hasTime < minClipMsec) {
                mediaDatabase.getFxU3DEntityList().remove(entity);
                return false;
            }
            entity.gVideoEndTime = entity.gVideoStartTime + entity.duration;
            if (entity.gVideoEndTime > maxTime) {
                entity.gVideoEndTime = maxTime;
            }
        } else {
            FxEntity next = mediaDatabase.getFxU3DEntityList().get(index + 1);
            int hasTime = next.gVideoStartTime - getMsecForTimeline();
            if (hasTime < minClipMsec) {
                mediaDatabase.getFxU3DEntityList().remove(entity);
                return false;
            }
            entity.gVideoEndTime = entity.gVideoStartTime + entity.duration;
            if (entity.gVideoEndTime > next.gVideoStartTime) {
                entity.gVideoEndTime = next.gVideoStartTime;
            }
        }
        DebugLog.logInfo(tag, "addFxU3DEntity=" + entity.gVideoStartTime + "---" + entity.gVideoEndTime + "---" + entity.duration);
        // Second-based copies of the final bounds.
        entity.startTime = entity.gVideoStartTime / 1000f;
        entity.endTime = entity.gVideoEndTime / 1000f;
        if (entity.u3dFxSoundArr.size() > 0) {
            for (
                    SoundEntity2 soundEntity2 : entity.u3dFxSoundArr) {
                // Each attached sound starts at its offset into the effect; a one-shot sound lasts
                // its clip length, capped at the effect's end, and a looping one runs to the
                // effect's end.
                soundEntity2.gVideoStartTime = entity.gVideoStartTime + soundEntity2.fxStartTime;
                if (!soundEntity2.isLoop) {
                    soundEntity2.gVideoEndTime = soundEntity2.gVideoStartTime + (soundEntity2.end_time - soundEntity2.start_time);
                    if (soundEntity2.gVideoEndTime > entity.gVideoEndTime) {
                        soundEntity2.gVideoEndTime = entity.gVideoEndTime;
                    }
                } else {
                    soundEntity2.gVideoEndTime = entity.gVideoEndTime;
                }

            }
        }
        // fxCount is incremented before use, so ids start one above the stored count, while sort
        // takes fxSort before it is incremented.
        entity.id = ++mediaDatabase.fxCount;
        entity.sort = mediaDatabase.fxSort++;
        // The new entity becomes the selection.
        curFxU3DEntity = entity;
        invalidate();
        return true;
    }


    /**
     * With callback false, programmatic moves skip onTimelineScroll and onEntitySelected.
     */
    public void setTimelineMsec(int msec, boolean callback) {
        timelinePosition = msecToTimelineF(msec);
        invalidate();
        if (callback && timelineListener != null) {
            FxEntity fx = decodeFrame(msec);
            timelineListener.onTimelineScroll(getTimelineF());
            timelineListener.onEntitySelected(fx);
        }
    }


    public void setOnTimelineListener(OnTimelineListener listener) {
        timelineListener = listener;
    }

    /**
     * Unlike setTimelineMsec this does not invalidate, so the new position appears at the next
     * redraw.
     */
    @Override
    public void setTimelineByMsec(int msec) {
        DebugLog.logInfo("Music", "TimelineView setTimelineByMsec msec:" + msec + " startTimeline:" + timelinePosition);
        timelinePosition = msecToTimelineF(msec);
        DebugLog.logInfo("Music", "TimelineView setTimelineByMsec startTimeline:" + timelinePosition);
    }

    /**
     * Setting a selection resets the mode to scrolling, so no trim state is carried over.
     */
    public void setCurFxU3DEntity(FxEntity curFxU3DEntity) {
        this.curFxU3DEntity = curFxU3DEntity;
        touchMode = Gesture.TOUCH;
        invalidate();
    }

    public FxEntity getCurFxU3DEntity() {
        return curFxU3DEntity;
    }

    /**
     * Receives onTimelineTouched on every press, onTimelineScroll and onEntitySelected while
     * scrolling, onEntityTrimmed during a handle drag and onEntityDragged when it ends, and
     * onTimelineSeek on other releases with the playhead in seconds.
     */
    public interface OnTimelineListener {

        void onTimelineSeek(boolean fast, float time);

        void onTimelineScroll(float distance);

        void onEntityTrimmed(int isStart, FxEntity entity);// 0;开始，1：结束

        void onEntitySelected(FxEntity entity);

        void onEntityDragged(int hitSide, FxEntity entity);// 0;开始，1：结束

        void onTimelineTouched(FxTimelineView fxTimelineView);
    }

    /**
     * Hit-tests x against zones of ±bodyOffset around the selected entity's on-screen start and
     * end, so the selection must be non-null. When the zones overlap, the right handle is tried
     * first if x is in the left sixth of the view or at or past the end, and the left one
     * otherwise. With leftX 300, rightX 320 and bodyOffset 30, and x beyond the left sixth, x 325
     * gives RIGHT and x 310 gives LEFT.
     */
    @Override
    protected Side sideAt(float x) {
        Side side = null;
        float leftX = -timelinePosition + centerX
                + msecToTimelineF(curFxU3DEntity.gVideoStartTime);
        float rightX = leftX
                + msecToTimelineF(curFxU3DEntity.gVideoEndTime
                - curFxU3DEntity.gVideoStartTime);

        if (x <= viewWidth / 6
                || x >= rightX) {
            if (x > leftX && x > rightX - bodyOffset && x < rightX + bodyOffset) {
                side = Side.RIGHT;
            } else if (x > leftX - bodyOffset && x < leftX + bodyOffset) {
                side = Side.LEFT;
            }
        } else if (x > leftX - bodyOffset && x < leftX + bodyOffset) {
            side = Side.LEFT;
        } else if (x > rightX - bodyOffset && x < rightX + bodyOffset) {
            side = Side.RIGHT;
        }

        return side;
    }

}
