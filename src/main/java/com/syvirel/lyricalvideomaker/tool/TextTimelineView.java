/*
 * Shows the project's text entries as blocks on a horizontally scrolling strip under a fixed
 * playhead, and lets the user scroll, pick a text and drag its start or end. onTouchEvent turns
 * gestures into changes of timelinePosition or of the selected entity's
 * gVideoStartTime/gVideoEndTime, then calls invalidate so onDraw repaints from that same state.
 * Touch and draw share currentEntity, touchMode and touchSide: a handle drag is only possible once
 * a text is selected and the down event lands on one of its handles. Pixel offsets and
 * milliseconds are converted through unitWidth pixels per msecPerFrame milliseconds, so every
 * start and end stays in milliseconds while the view works in pixels. Callers hear about
 * scrolling, selection, handle drags and seeks through the TimelineListener set with
 * setOnTimelineListener.
 */
package com.syvirel.lyricalvideomaker.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.Iterator;
import java.util.List;

import org.dradelor.videoeditor.database.TextEntity;

public class TextTimelineView extends BaseTimelineView
{
    private final String tag = "TextTimelineView";
    /**
     * The selected text; handle dragging, highlighting and handle drawing all act on it, and null
     * means nothing is selected.
     */
    private TextEntity currentEntity;
    /**
     * The text under the playhead during the latest scroll; it is reset to null on every down and
     * up event.
     */
    private TextEntity hoverEntity;
    /**
     * TOUCH or CLICK means a finger move scrolls the strip; SLIDE means it moves a handle of
     * currentEntity.
     */
    private Gesture touchMode = Gesture.TOUCH;
    private TimelineListener listener;

    public interface TimelineListener
    {
        /**
         * type is 0 while the left (start) handle is dragged and 1 for the right (end) handle.
         */
        void onEntityDragged(int type, TextEntity focusedEntity);

        void onEntityDragFinished(int type, TextEntity focusedEntity);

        void onEntitySelected(TextEntity selectedEntity);

        void onTimelineScrolled(int timeline);

        void onTimelineTouched(TextTimelineView view);

        /**
         * The time is in seconds; this view only ever passes false for isFinished.
         */
        void onPlaybackSeek(boolean isFinished, float time);
    }



    public TextTimelineView(Context context)
    {
        super(context);
    }



    public TextTimelineView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }



    public TextTimelineView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }



    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getAction())
        {
        case MotionEvent.ACTION_DOWN:
            float x = event.getX();
            if (listener != null)
            {
                listener.onTimelineTouched(this);
            }
            getParent().requestDisallowInterceptTouchEvent(true);
            // padding holds the x of the previous event so each move measures its own step, while
            // offset keeps the x where the finger first went down.
            padding = x;
            offset = x;
            if (currentEntity != null)
            {
                // A down event on one of the selected text's handles starts a drag; anywhere else
                // the gesture scrolls. With no text selected, touchMode keeps its earlier value.
                touchSide = sideAt(x);
                if (touchSide != null)
                {
                    touchMode = Gesture.SLIDE;
                } else
                {
                    touchMode = Gesture.TOUCH;
                }
            }
            hoverEntity = null;
            break;

        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            // Ending a drag only reports the final range; a plain tap instead falls through and
            // selects by playhead position.
            if (touchMode == Gesture.SLIDE && currentEntity != null && listener != null)
            {
                listener.onEntityDragFinished(touchSide == Side.LEFT ? 0 : 1, currentEntity);
                touchMode = Gesture.TOUCH;
            } else
            {
                padding = 0.0F;
                float distanceClick = event.getX() - offset;
                touchSide = null;
                touchMode = Gesture.TOUCH;
                // The tap selects what lies under the playhead, not under the finger, and seeks
                // playback there; e.g. 2500 ms is sent as 2.5 seconds.
                x = timelinePosition;
                int timelineClick = timelineToMsec(x);
                currentEntity = findEntityAt(timelineClick);
                if (listener != null)
                {
                    listener.onPlaybackSeek(false, (float) timelineClick / 1000F);
                }
            }
            invalidate();
            hoverEntity = null;
            getParent().requestDisallowInterceptTouchEvent(false);
            break;

        case MotionEvent.ACTION_MOVE:
            if (this.mediaDatabase == null)
                break;
            x = event.getX();
            // deltaX is the step since the previous event, not since the down event, because
            // padding is updated at the end of every move.
            float deltaX = x - padding;
            // Steps under 0.01 px are ignored, and padding is left unchanged, so small steps add
            // up until one is large enough.
            if (Math.abs(deltaX) < 0.01D)
                break;
            if (touchMode == Gesture.TOUCH || touchMode == Gesture.CLICK)
            {
                currentEntity = null;
                // Content follows the finger, so moving right lowers the position; it is clamped
                // to 0..timelineWidth and the selection is dropped.
                timelinePosition -= deltaX;
                if (timelinePosition < 0.0F)
                {
                    timelinePosition = 0.0F;
                } else if (timelinePosition > timelineWidth)
                {
                    timelinePosition = timelineWidth;
                }
            } else if (touchMode == Gesture.SLIDE && currentEntity != null)
            {
                // Auto-scroll the timeline while dragging a handle near the screen edges
                float speed;
                // While dragging a handle in the outer third of the screen, the strip also scrolls
                // and the scrolled amount is added to deltaX so the handle keeps pace. Speed grows
                // towards the edge: with screenThirdWidth 360, screenTwelfthWidth 90 and x = 90,
                // speed is 0.75 and both values change by 67.5 px.
                if (x < screenThirdWidth && deltaX < 0.0F)
                {
                    if (timelinePosition >= screenTwelfthWidth)
                    {
                        speed = (screenThirdWidth - x) / screenThirdWidth;
                        deltaX -= screenTwelfthWidth * speed;
                        timelinePosition -= screenTwelfthWidth * speed;
                    } else
                    {
                        // Close to the start, the scroll is cut to the distance left, so the
                        // position stops exactly at 0.
                        deltaX -= timelinePosition;
                        timelinePosition = 0.0F;
                    }
                } else if (x > (float) displayMetrics.widthPixels - screenThirdWidth && deltaX > 0.0F)
                {
                    if (timelinePosition + screenTwelfthWidth > timelineWidth)
                    {
                        // Likewise at the far end, the scroll is cut so the position stops exactly
                        // at timelineWidth.
                        deltaX += timelineWidth - timelinePosition;
                        timelinePosition = timelineWidth;
                    } else
                    {
                        speed = (screenThirdWidth - (float) displayMetrics.widthPixels + x) / screenThirdWidth;
                        deltaX += screenTwelfthWidth * speed;
                        timelinePosition += screenTwelfthWidth * speed;
                    }
                }
            }
            if (touchMode == Gesture.SLIDE && currentEntity != null)
            {
                // The pixel step, including any auto-scroll, becomes milliseconds and moves only
                // the grabbed edge.
                int distance = timelineToMsec(deltaX);
                if (touchSide == Side.LEFT)
                {
                    currentEntity.gVideoStartTime += distance;
                    // The start stays at least minClipMsec before the end and never below 0; the 0
                    // check runs last, so it wins when both apply.
                    int max = currentEntity.gVideoEndTime - minClipMsec;
                    if (currentEntity.gVideoStartTime > max)
                    {
                        currentEntity.gVideoStartTime = max;
                    }
                    if (currentEntity.gVideoStartTime < 0)
                    {
                        currentEntity.gVideoStartTime = 0;
                    }
                } else
                {
                    currentEntity.gVideoEndTime += distance;
                    // The end stays at least minClipMsec after the start and never past the
                    // timeline's length in milliseconds; the length check runs last, so it wins
                    // when both apply.
                    int min = currentEntity.gVideoStartTime + minClipMsec;
                    if (currentEntity.gVideoEndTime < min)
                    {
                        currentEntity.gVideoEndTime = min;
                    }
                    int max = timelineToMsec(timelineWidth);
                    if (currentEntity.gVideoEndTime > max)
                    {
                        currentEntity.gVideoEndTime = max;
                    }
                }
                if (listener != null)
                {
                    listener.onEntityDragged(touchSide == Side.LEFT ? 0 : 1, currentEntity);
                }
            }
            // While scrolling, the text under the playhead is reported on every move as the live
            // selection, without changing currentEntity.
            if (listener != null && touchMode != Gesture.SLIDE)
            {
                hoverEntity = findEntityAt(timelineToMsec(timelinePosition));
                listener.onTimelineScrolled(getTimeline());
                listener.onEntitySelected(hoverEntity);
            }
            invalidate();
            padding = x;
            break;
        }
        return true;
    }



    @Override
    public void onDraw(Canvas canvas)
    {
        int firstThumbIndex;
        float offsetX;
        float thumbX;
        super.onDraw(canvas);

        if (mediaDatabase == null || timelineWidth == 0.0F)
            return;

        // Thumbnails are laid out from the strip index returned by calStartEnd for the current
        // scroll position; startX is that strip's screen x.
        int strip = calStartEnd(timelinePosition)[0];
        setPaint(5);
        float startX = -timelinePosition + centerX + (float) strip * unitWidth;
        float lastThumbX = startX;
        float endX = -timelinePosition + centerX + timelineWidth;
        if (thumbnails != null)
        {
            // Thumbnails are counted back from the end: e.g. a width of 530 px with thumbWidth 100
            // gives 5 full thumbnails plus a 30 px remainder, or 6 when lastSlotWidth > 0, and
            // firstThumbIndex = size - numFullFrames.
            int partiaWidth = Math.round(endX - startX - (float) lastSlotWidth);
            int numFullFrames = partiaWidth / thumbWidth;
            if (lastSlotWidth > 0)
                numFullFrames++;
            float partialThumbWidth = partiaWidth % thumbWidth;

            firstThumbIndex = thumbnails.size() - numFullFrames;
            offsetX = Math.round(partialThumbWidth);
            if (offsetX > 0.0F)
            {
                // Draw only the trailing part of the thumbnail that is cut off at the start
                Bitmap bitmap = --firstThumbIndex >= 0 ? thumbnails.get(firstThumbIndex) : null;
                if (bitmap != null)
                {
                    bitmap = Bitmap.createBitmap(bitmap, bitmap.getWidth() - (int) offsetX, 0, (int) offsetX, bitmap.getHeight());
                    canvas.drawBitmap(bitmap, lastThumbX, topMargin + 0.0F, null);
                }
                firstThumbIndex++;
            }
            if (firstThumbIndex < 0)
                firstThumbIndex = 0;

            for (int i = firstThumbIndex; i < thumbnailCount; i++)
            {
                Bitmap bitmap = thumbnails.get(i);
                thumbX = i - firstThumbIndex;
                if (bitmap != null)
                {
                    canvas.drawBitmap(bitmap, startX + offsetX + (float) thumbWidth * thumbX, topMargin + 0.0F, null);
                }
            }

        }
        float maxX = 0.0F;
        float minX = 0.0F;
        if (mediaDatabase != null && mediaDatabase.getTextList() != null)
        {
            List textList = mediaDatabase.getTextList();
            for (int i = 0; i < textList.size(); i++)
            {
                TextEntity textEntity = (TextEntity) textList.get(i);
                offsetX = 1.0F * unitWidth;
                thumbX = 1.0F * (float) msecPerFrame;
                // A text's left edge is its start time scaled to pixels and truncated, e.g. 2500
                // ms with unitWidth 100 and msecPerFrame 1000 gives 250 px, shifted by the scroll
                // position and centerX.
                float timelineStart = (int) (textEntity.gVideoStartTime * offsetX * 1.0F / thumbX);
                float x1 = -timelinePosition * 1.0F + centerX + timelineStart;
                float x2 = x1 + (int) ((float) (textEntity.gVideoEndTime - textEntity.gVideoStartTime) * 1.0F * unitWidth * 1.0F / thumbX);
                // Drawing stops at the first block that starts past the timeline end, so entries
                // after it in the list are not drawn.
                if (x1 > endX)
                    break;

                // A block running past the timeline end is drawn only up to endX, and the entity's
                // stored end time is rewritten to match.
                if (x2 > endX)
                {
                    x2 = endX;
                    textEntity.gVideoEndTime = (int) (((float) msecPerFrame * (endX - x1)) / unitWidth) + textEntity.gVideoStartTime;
                }
                // The selected block gets its own paint, and its edges are kept for the outline
                // drawn below.
                if (currentEntity != null && textEntity.equals(currentEntity))
                {
                    minX = x1;
                    maxX = x2;
                    setPaint(4);
                } else
                {
                    setPaint(0);
                }



                canvas.drawRect(x1, topMargin + 0, x2, trackHeight, paint);
            }
        }
        // The playhead and its marker are hidden while a handle is being dragged.
        if (touchMode != Gesture.SLIDE)
        {
            setPaint(2);
            canvas.drawBitmap(musicAxisBitmap, null, playheadRect, null);
            canvas.drawBitmap(triangleBitmap, null , handleRect, null);
        }
        if (currentEntity != null && !dragSelect && (touchMode == Gesture.CLICK || touchMode == Gesture.SLIDE || touchMode == Gesture.TOUCH))
        {
            paint.setColor(seekBarLineColor);
            canvas.drawRect(minX, topMargin + 0, maxX, topMargin + 0 + 1.0F, paint);
            canvas.drawRect(minX, trackHeight - 1, maxX, trackHeight, paint);
            int tempStartTime = currentEntity.gVideoStartTime;
            offsetX = 1.0F * unitWidth;
            thumbX = (float) msecPerFrame;
            // The handle positions use the same pixel conversion as the blocks, and the start is
            // never placed after the end.
            float sx = -timelinePosition * 1.0F + centerX + (float) ((int) (tempStartTime * offsetX * 1.0F / thumbX));
            float ex = sx + (float) ((int) ((float) (currentEntity.gVideoEndTime - currentEntity.gVideoStartTime) * 1.0F * unitWidth * 1.0F / thumbX));
            if (ex > endX)
            {
                ex = endX;
            }
            if (sx > ex)
                sx = ex;

            // The active handle is drawn last so it stays on top
            if (touchMode == Gesture.SLIDE && touchSide == Side.LEFT)
            {
                // The handle being dragged is drawn second so it lies over the other one.
                drawHandle(ex, false, canvas, Side.RIGHT);
                drawHandle(sx, true, canvas, Side.LEFT);
            } else if (touchMode == Gesture.SLIDE && touchSide == Side.RIGHT)
            {
                drawHandle(sx, false, canvas, Side.LEFT);
                drawHandle(ex, true, canvas, Side.RIGHT);
            } else if (sx <= (float) (viewWidth / 6))
            {
                drawHandle(sx, false, canvas, Side.LEFT);
                drawHandle(ex, false, canvas, Side.RIGHT);
            } else
            {
                drawHandle(ex, false, canvas, Side.RIGHT);
                drawHandle(sx, false, canvas, Side.LEFT);
            }


        }
    }



    public void prepareThumbnails()
    {
        // Only clears the selection and repaints; no thumbnails are touched here.
        currentEntity = null;
        invalidate();
    }



    /**
     * Counts the texts active at curPosition milliseconds, using a half-open range, so a text
     * ending exactly there is not counted.
     */
    public int   decodeFrame(int curPosition)
    {
        int count = 0;
        if (this.mediaDatabase == null || this.mediaDatabase.getTextList() == null)
        {
            return 0;
        } else
        {
            for (TextEntity textEntity : this.mediaDatabase.getTextList())
            {
                if (curPosition >= textEntity.gVideoStartTime && curPosition < textEntity.gVideoEndTime)
                    count++;
            }
            return count;
        }
    }



    /**
     * Fits a text just added at its start time on the timeline: its end is cut at the next text
     * or the timeline end. With less than minClipMsec free there, the text is taken out of the
     * project again and false is returned.
     */
    public boolean addText(TextEntity text)
    {
        if (mediaDatabase == null || text == null)
            return false;
        // The limit starts at the timeline length and drops to the earliest other text starting at
        // or after this one, e.g. start 5000 with others at 8000 and 12000 gives 8000.
        int limit = timelineToMsec(timelineWidth);
        for (TextEntity other : mediaDatabase.getTextList())
        {
            if (other != text && other.gVideoStartTime >= text.gVideoStartTime && other.gVideoStartTime < limit)
                limit = other.gVideoStartTime;
        }
        if (limit - text.gVideoStartTime < minClipMsec)
        {
            mediaDatabase.getTextList().remove(text);
            return false;
        }
        if (text.gVideoEndTime > limit)
            text.gVideoEndTime = limit;
        // The second-based times are derived from the clipped millisecond range so both stay in
        // step.
        text.startTime = text.gVideoStartTime / 1000f;
        text.endTime = text.gVideoEndTime / 1000f;
        currentEntity = text;
        invalidate();
        return true;
    }

    public void setCurTextEntity(TextEntity textEntity)
    {
        currentEntity = textEntity;
        // Resetting to TOUCH makes the next move scroll unless the down event hits a handle.
        touchMode = Gesture.TOUCH;
        invalidate();
    }



    public TextEntity selectAtPlayhead(boolean select)
    {
        // Finds the text under the playhead from the current scroll position; it becomes the
        // selection only when select is true.
        int playHeadMSec = timelineToMsec(timelinePosition);
        TextEntity textEntity = findEntityAt(playHeadMSec);
        if (select)
        {
            currentEntity = textEntity;
            invalidate();
        }
        return textEntity;
    }



    public TextEntity findEntityAt(int timeline)
    {
        TextEntity selected = null;
        if (mediaDatabase == null || mediaDatabase.getTextList() == null)
            return null;

        for (TextEntity textEntity : mediaDatabase.getTextList())
        {
            // Both ends are inclusive here. Where texts overlap, the highest sort wins, and on a
            // tie the earlier list entry is kept.
            if (timeline >= textEntity.gVideoStartTime && timeline <= textEntity.gVideoEndTime)
            {
                if (selected == null || textEntity.sort > selected.sort)
                {
                    selected = textEntity;
                }
            }
        }
        return selected;
    }



    public TextEntity findEntityById(int textId)
    {
        if (mediaDatabase == null)
            return null;

        if (mediaDatabase.getTextList() == null)
            return null;
        for (TextEntity textEntity : mediaDatabase.getTextList())
        {
            // The first match in list order is returned.
            if (textEntity.TextId == textId)
                return textEntity;
        }
        return null;
    }



    public TextEntity findEntityAtSeconds(float realTime)
    {
        TextEntity selected = null;
        if (this.mediaDatabase == null || this.mediaDatabase.getTextList() == null)
            return null;

        for (TextEntity textEntity : this.mediaDatabase.getTextList())
        {
            // Works in seconds with an end-exclusive range, unlike findEntityAt.
            if (realTime >= textEntity.startTime && realTime < textEntity.endTime)
            {
                if (selected == null || textEntity.sort > selected.sort)
                    selected = textEntity;
            }
        }
        return selected;
    }



    public boolean selectEntity(TextEntity entity)
    {
        // Seconds are truncated to whole milliseconds, e.g. 1.2345 s becomes 1234 ms.
        entity.gVideoStartTime = (int) (entity.startTime * 1000.0F);
        entity.gVideoEndTime = (int) (entity.endTime * 1000.0F);
        currentEntity = entity;
        invalidate();
        return true;
    }



    public void seekTo(int msec, boolean callback)
    {
        // Milliseconds become a scroll position, e.g. 2500 ms with msecPerFrame 1000 and unitWidth
        // 100 gives 250 px, truncated to an int.
        int x = (int) (((float) msec * 1.0F) / (float) msecPerFrame * unitWidth);
        timelinePosition = x;
        invalidate();
        // With callback set, the listener hears the new position and the text at msec, matching
        // what a user scroll reports.
        if (callback && listener != null)
        {
            TextEntity hovered = findEntityAt(msec);
            int scrollPos = getTimeline();
            listener.onTimelineScrolled(scrollPos);
            listener.onEntitySelected(hovered);
        }
    }



    public void setOnTimelineListener(TimelineListener listener)
    {
        this.listener = listener;
    }



    // Returns which handle of the current entity lies under the given x position, or null
    @Override
    protected Side sideAt(float x)
    {
        Side result = null;
        float mid = (int) (currentEntity.gVideoStartTime * unitWidth * 1.0F / (float) msecPerFrame);
        float xAxis = x;
        x = -timelinePosition * 1.0F + centerX + mid;
        float x2 = x + (int) ((float) (currentEntity.gVideoEndTime - currentEntity.gVideoStartTime) * 1.0F * unitWidth / (float) msecPerFrame);
        // The handles are hit-tested within bodyOffset of the start x and the end x2. Past the
        // left sixth of the view and before x2, the left handle is tested first. Otherwise the
        // right handle wins, and only when the touch lies right of the start, so a narrow block
        // near the left edge can still be stretched.
        if (!(xAxis <= (float) (viewWidth / 6)) && !(xAxis >= x2))
        {
            if (xAxis > x - bodyOffset && xAxis < x + bodyOffset)
            {
                result = Side.LEFT;
            } else if (xAxis > x2 - bodyOffset && xAxis < x2 + bodyOffset)
            {
                result = Side.RIGHT;
            }
        } else if (xAxis > x && xAxis > x2 - bodyOffset && xAxis < x2 + bodyOffset)
        {
            result = Side.RIGHT;
        } else if (xAxis > x - bodyOffset && xAxis < x + bodyOffset)
        {
            result = Side.LEFT;
        }
        return result;
    }

}
