package com.syvirel.lyricalvideomaker.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;

import com.syvirel.lyricalvideomaker.model.MediaClipEntity;
import org.dradelor.videoeditor.database.SoundEntity;

/**
 * Timeline strip that draws video thumbnails and sound blocks around a fixed playhead at centerX,
 * and lets the user scroll it or drag the edges of the selected sound.
 */
public class TimelineView extends BaseTimelineView {

    private final String TAG = "TimelineView";

    private Gesture touchState = Gesture.TOUCH;
    private SoundEntity selectedSound;
    /**
     * When true the selection is kept across touches, the playhead is held inside the selected
     * sound, and the selected block is drawn only up to the playhead.
     */
    public boolean fixedSelection = false;

    public interface TimelineListener {
        /**
         * Called with the playhead timeline position when the timeline moves.
         */
        void onTimelineUpdated(int timeline);

        /**
         * Called when the timeline is released after a touch
         * @param appliedFilter false for a normal seek
         * @param time seek time in second
         */
        void onSeekChanged(boolean appliedFilter, float time);

        /**
         * This method called when touch the timeline screen
         * @param timelineView the touched timeline view
         */
        void onTimelineTouched(TimelineView timelineView);

        /**
         * This method called when the dragged sound edge is released
         * @param side 0 for the left edge, 1 for the right edge
         * @param sound the selected sound effect
         */
        void onSoundEdgeMoved(int side, SoundEntity sound);


        /**
         * This method called while a sound edge is dragged
         * @param side 0 for the left edge, 1 for the right edge
         * @param sound the selected sound effect
         */
        void onSoundEdgeDragged(int side, SoundEntity sound);

        /**
         * This method called with the sound entity at the playhead,
         *
         * null if there is none
         *
         * @param sound
         */
        void onSoundSelected(SoundEntity sound);
    }

    private TimelineListener timelineListener;



    /* Basic View Methods */

    public TimelineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimelineView(Context context) {
        super(context);
    }

    /**
     * draw items on this view
     *
     * draw multiple squares for sound entity
     *
     * @param canvas  canvas to draw items
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing can be laid out without a database or a non-zero timeline width.
        if ((mediaDatabase == null || timelineWidth == 0)) {
            return;
        }

        //calculate screen start and end position in timeline coordinates
        int[] times = calStartEnd(timelinePosition);
        // Screen x of a timeline point is centerX + point - timelinePosition, so the playhead
        // always sits at centerX.
        float startTimeline = centerX + unitWidth * times[0] - timelinePosition;
        float endTimeline = centerX + timelineWidth - timelinePosition;


        //draw video thumbnails
        setPaint(5);
        if(thumbnails != null) {
            // Thumbnails are laid right to left from the timeline end, so the pixel span minus the
            // partial last slot gives the count of whole slots to the left.
            int left = Math.round(endTimeline - startTimeline - lastSlotWidth);
            int slot = left / thumbWidth;

            if(lastSlotWidth > 0) {
                slot += 1;
            }
            // The leftover pixels are drawn as the right-hand crop of one earlier thumbnail, e.g.
            // span 250 with thumbWidth 100 leaves a 50 px sliver.
            float clip = left % thumbWidth;
            int startSlot = thumbnails.size() - slot;

            int bitWidth = Math.round(clip);
            if(bitWidth > 0) {
                // Steps back one slot to fetch the cropped thumbnail, then restores startSlot for
                // the full ones.
                startSlot--;
                Bitmap bitmap = startSlot >= 0 ? thumbnails.get(startSlot) : null;
                if(bitmap != null) {
                    Bitmap tempBitmap = Bitmap.createBitmap(bitmap, bitmap.getWidth() - bitWidth,
                            0, bitWidth, bitmap.getHeight());
                    canvas.drawBitmap(tempBitmap, startTimeline, topMargin + 0, null);
                }
                startSlot++;
            }

            // Clamped so a span wider than the thumbnail list starts from the first bitmap.
            if(startSlot < 0) {
                startSlot = 0;
            }

            for(int i = startSlot; i < thumbnailCount; ++i) {
                int key = i - startSlot;
                Bitmap bitmap = thumbnails.get(i);
                if(bitmap != null) {
                    // Full thumbnails are shifted right by the cropped sliver's width so they
                    // follow it without overlap.
                    canvas.drawBitmap(bitmap, startTimeline + key * thumbWidth + bitWidth,
                            topMargin + 0, null);
                }
            }
        }

        //left and right of the last drawn sound entity
        float leftRect = 0;
        float rightRect = 0;

        //draw sound entity
        if (mediaDatabase != null && mediaDatabase.getSoundList() != null) {
            //update sound entities
            ArrayList<SoundEntity> items = mediaDatabase.getSoundList();
            for (int i = 0; i < items.size(); i++) {
                SoundEntity item = items.get(i);
                // Milliseconds become pixels as ms / msecPerFrame * unitWidth, truncated to whole
                // pixels.
                float itemLeft = centerX - timelinePosition + (int)(item.gVideoStartTime * unitWidth * 1.0f / msecPerFrame);
                float itemRight = itemLeft + (int)((item.gVideoEndTime - item.gVideoStartTime) * 1.0f
                        * unitWidth / msecPerFrame);

                //not draw sound entity out of screen
                if (itemLeft > endTimeline) {
                    break;
                }

                if (itemRight > endTimeline) {
                    //adjust gVideoEndTime to clip for rightRect
                    item.gVideoEndTime =
                            (int)((endTimeline - itemLeft) * msecPerFrame / unitWidth)
                                    + item.gVideoStartTime;
                    rightRect = endTimeline;
                } else {
                    rightRect = itemRight;
                }
                if(selectedSound != null && item.equals(selectedSound)) {
                    setPaint(4);
                    if(fixedSelection) {
                        rightRect = centerX + 0;
                    }
                }else {
                    setPaint(0);
                }
                canvas.drawRect(itemLeft, topMargin + 0, rightRect, 0
                        + trackHeight, paint);
                // leftRect and rightRect keep the last drawn block's bounds for the outline below.
                leftRect = itemLeft;
            }
        }

        //draw timeline top box
        if (touchState != Gesture.SLIDE) {
            setPaint(2);
            canvas.drawBitmap(musicAxisBitmap, null, playheadRect, null);
            //draw playhead triangle shape
            canvas.drawBitmap(triangleBitmap, null, handleRect, null);
        }


        if (!fixedSelection && selectedSound != null && (touchState == Gesture.CLICK || touchState == Gesture.SLIDE || touchState == Gesture.TOUCH)) {
            //draw a line at the top and bottom of selected sound partition.
            paint.setColor(seekBarLineColor);

            canvas.drawRect(leftRect, topMargin + 0, rightRect, topMargin + 0
                    + 1.0f, paint);
            canvas.drawRect(leftRect, trackHeight - 1,
                    rightRect, trackHeight, paint);

            //calculate screen coordinate for the selected sound box start and end
            leftRect = centerX - timelinePosition + (int) (selectedSound.gVideoStartTime * unitWidth * 1.0f / msecPerFrame);
            rightRect = leftRect + (int)((
                    selectedSound.gVideoEndTime - selectedSound.gVideoStartTime) * 1.0f
                    * unitWidth / msecPerFrame);

            //not let rightRect exceed screen
            if (rightRect > endTimeline)
                rightRect = endTimeline;

            //not let leftRect exceed rightRect
            if (leftRect > rightRect)
                leftRect = rightRect;

            //the touched side should always be on top
            if (touchState == Gesture.SLIDE && touchSide == Side.LEFT) {
                drawHandle(rightRect, false, canvas, Side.RIGHT);
                drawHandle(leftRect, true, canvas, Side.LEFT);
            } else if (touchState == Gesture.SLIDE && touchSide == Side.RIGHT){
                drawHandle(leftRect, false, canvas, Side.LEFT);
                drawHandle(rightRect, true, canvas, Side.RIGHT);
            } else {
                // Near the left sixth of the view the right handle is drawn last, elsewhere the
                // left one.
                if (leftRect <= viewWidth / 6) {
                    drawHandle(leftRect, false, canvas, Side.LEFT);
                    drawHandle(rightRect, false,  canvas, Side.RIGHT);
                } else {
                    drawHandle(rightRect, false, canvas, Side.RIGHT);
                    drawHandle(leftRect, false, canvas, Side.LEFT);
                }
            }
        }

    }

    /**
     * Clears the selection unless it is fixed.
     */
    public void prepareThumbnails() {
        if(!fixedSelection) {
            selectedSound = null;
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            //this method is called when user is touching the screen
            case MotionEvent.ACTION_DOWN:
                if (timelineListener != null) {
                    timelineListener.onTimelineTouched(this);
                }
                // Keeps parent scroll containers from taking the gesture while the finger is down.
                getParent().requestDisallowInterceptTouchEvent(true);
                padding = event.getX();
                offset = padding;
                //before select a sound, don't slide its partition.
                if (!fixedSelection && selectedSound != null) {

                    touchSide = sideAt(event.getX());
                    if (touchSide != null) {
                        touchState = Gesture.SLIDE;
                        break;
                    }

                    touchState = Gesture.TOUCH;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float curx = event.getX();
                float dx = curx - padding;
                DebugLog.logInfo(TAG, "timeline===curx="+curx+"===disx==="+dx+"===lastx==="+padding+"===");
                //if the move distance is very small, just ignore it
                if(Math.abs(dx) < 0.01) {
                    break;
                }

                if (touchState == Gesture.TOUCH || touchState == Gesture.CLICK) {

                    if (!fixedSelection) {
                        //clear selection, hide delete icon
                        selectedSound = null;
                    }

                    if(fixedSelection && selectedSound != null) {
                        // With a fixed selection the playhead may only move inside the selected
                        // sound, between minClipMsec after its start and 10 ms before its end.
                        int time = timelineToMsec(timelinePosition - dx);
                        if(time >= selectedSound.gVideoStartTime + minClipMsec
                                && time <= selectedSound.gVideoEndTime - 10) {
                            timelinePosition -= dx;
                        }
                    }else {
                        timelinePosition -= dx;
                    }


                    // The playhead is kept within 0..timelineWidth.
                    if (timelinePosition < 0) {
                        timelinePosition = 0;
                    } else if (timelinePosition > timelineWidth) {
                        timelinePosition = timelineWidth;
                    }

                }else if(touchState == Gesture.SLIDE && selectedSound != null) {

                    //scroll the timeline when the finger is near the screen edges
                    if(curx < screenThirdWidth && dx < 0) {
                        if(timelinePosition >= screenTwelfthWidth) {
                            float ff = (screenThirdWidth-curx)/screenThirdWidth;
                            timelinePosition -= ff * screenTwelfthWidth;
                            dx -= ff * screenTwelfthWidth;
                        }else {
                            // Near position 0 only the remaining distance is scrolled, so
                            // timelinePosition never goes negative.
                            dx -= timelinePosition;
                            timelinePosition = 0;
                        }
                    }else if(curx > displayMetrics.widthPixels - screenThirdWidth && dx > 0) {
                        if(timelinePosition + screenTwelfthWidth > timelineWidth) {
                            dx += timelineWidth - timelinePosition;
                            timelinePosition = timelineWidth;
                        }else {
                            float ff = (curx-displayMetrics.widthPixels+screenThirdWidth)/screenThirdWidth;
                            timelinePosition += ff * screenTwelfthWidth;
                            dx += ff * screenTwelfthWidth;
                        }
                    }

                    adjustSoundBounds(dx);

                    if(timelineListener != null) {
                        int flag = touchSide == Side.LEFT ? 0 : 1;
                        timelineListener.onSoundEdgeDragged(flag, selectedSound);
                    }

                }

                invalidate();

                // padding holds the previous x, so each move applies only its own delta.
                padding = curx;

                // During an edge drag the playhead does not move, so no timeline update is sent.
                if(timelineListener != null && touchState != Gesture.SLIDE) {
                    SoundEntity item = decodeFrame(timelineToMsec(timelinePosition));
                    timelineListener.onTimelineUpdated(getTimeline());

                    //pass the sound effect entity to timeline listener
                    timelineListener.onSoundSelected(item);

                }

                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                //when user move the sound entity edge and release hand
                if (touchState == Gesture.SLIDE && selectedSound != null) {
                    // timelineListener is not checked for null here, unlike the other callbacks.
                    timelineListener.onSoundEdgeMoved((touchSide == Side.LEFT ? 0 : 1),
                            selectedSound);

                    touchState = Gesture.TOUCH;
                }else {
                    padding = 0;
                    touchSide = null;
                    touchState = Gesture.TOUCH;
                    // This writes the move's dx local; the value is not read again in this branch.
                    dx = event.getX() - offset;
                    int msec = timelineToMsec(timelinePosition);
                    // Releasing selects the sound under the playhead, or none.
                    selectedSound = decodeFrame(msec);

                    if (timelineListener != null) {
                        timelineListener.onSeekChanged(false, msec / 1000f);
                    }

                }
                invalidate();
                // Gives touch interception back to the parent once the gesture ends.
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Adjust the start or end time of sound effect.
     * @param dx delta x movement
     */
    private void adjustSoundBounds(float dx) {

        // Converts the pixel delta to milliseconds; the (int) cast drops fractional pixels.
        int ms = timelineToMsec((int)dx);

        // A lone sound is clamped only by 0, the timeline end and minClipMsec; with several sounds
        // the neighbours bound it too, assuming the list is sorted.
        if(mediaDatabase.getSoundList().size() == 1) {
            if(touchSide == Side.LEFT) {
                selectedSound.gVideoStartTime += ms;
                //not let start time great than end time
                int maxTime = selectedSound.gVideoEndTime - minClipMsec;
                if(selectedSound.gVideoStartTime > maxTime) {
                    selectedSound.gVideoStartTime = maxTime;
                }
                //not let start time less than zero
                if(selectedSound.gVideoStartTime < 0) {
                    selectedSound.gVideoStartTime = 0;
                }
            }else {
                selectedSound.gVideoEndTime += ms;
                //not let end time less than start time
                int minTime = selectedSound.gVideoStartTime + minClipMsec;
                if(selectedSound.gVideoEndTime < minTime) {
                    selectedSound.gVideoEndTime = minTime;
                }
                //not let end time great than duration
                int maxTime = timelineToMsec(timelineWidth);
                if(selectedSound.gVideoEndTime > maxTime) {
                    selectedSound.gVideoEndTime = maxTime;
                }
            }
        }else if(mediaDatabase.getSoundList().size() > 1) {
            //find current sound effect index
            int currentId = mediaDatabase.getSoundList().indexOf(selectedSound);

            if(touchSide == Side.LEFT) {
                selectedSound.gVideoStartTime += ms;
                // indexOf gives -1 if the selected sound is not in the list; that case also goes
                // to the else branch, so get(-2) would throw.
                if(currentId == 0) {
                    //if the sound effect is the first one, start time should not less than zero
                    if(selectedSound.gVideoStartTime < 0) {
                        selectedSound.gVideoStartTime = 0;
                    }
                }else {
                    //not let start time less than last sound effect's end time
                    SoundEntity lastSound = mediaDatabase.getSoundList().get(currentId - 1);
                    if(selectedSound.gVideoStartTime < lastSound.gVideoEndTime) {
                        selectedSound.gVideoStartTime = lastSound.gVideoEndTime;
                    }
                }
                //not let start time great than end time
                int maxTime = selectedSound.gVideoEndTime - minClipMsec;
                if(selectedSound.gVideoStartTime > maxTime) {
                    selectedSound.gVideoStartTime = maxTime;
                }
            }else {
                selectedSound.gVideoEndTime += ms;
                if(currentId == mediaDatabase.getSoundList().size() - 1) {
                    int maxTime = timelineToMsec(timelineWidth);
                    //if the sound effect is the last one, end time should not exceed the timeline end
                    if(selectedSound.gVideoEndTime > maxTime) {
                        selectedSound.gVideoEndTime = maxTime;
                    }
                }else {
                    //the end time should not exceed next sound's start time
                    SoundEntity nextSound = mediaDatabase.getSoundList().get(currentId + 1);
                    if(selectedSound.gVideoEndTime > nextSound.gVideoStartTime) {
                        selectedSound.gVideoEndTime = nextSound.gVideoStartTime;
                    }
                }
                //let end time greater than start time
                int minTime = selectedSound.gVideoStartTime + minClipMsec;
                if(selectedSound.gVideoEndTime < minTime) {
                    selectedSound.gVideoEndTime = minTime;
                }

            }
        }

        //let the start time less than end time
        if(touchSide == Side.LEFT) {
            if(selectedSound.gVideoStartTime > selectedSound.gVideoEndTime) {
                selectedSound.gVideoStartTime = selectedSound.gVideoEndTime - minClipMsec;
            }
            if(selectedSound.gVideoStartTime < 0) {
                selectedSound.gVideoStartTime = 0;
            }
        }else {
            if(selectedSound.gVideoEndTime < selectedSound.gVideoStartTime) {
                selectedSound.gVideoEndTime = selectedSound.gVideoStartTime + minClipMsec;
            }
            if(selectedSound.gVideoEndTime > durationMsec) {
                selectedSound.gVideoEndTime = durationMsec;
            }
        }

    }

    /**
     * find the sound entity that covers the given time
     *
     * @param time time in millisecond
     * @return     null if no sound entity found
     */
    public SoundEntity decodeFrame(int time){
        SoundEntity item = null;
        if (mediaDatabase == null) {

        }else{
            if(mediaDatabase.getSoundList() != null) {
                for (int i = 0; i < mediaDatabase.getSoundList().size(); i++) {
                    item = mediaDatabase.getSoundList().get(i);
                    if(time >= item.gVideoStartTime && time <= item.gVideoEndTime){
                        return item;
                    }
                }
            }
        }
        return null;
    }

    public void removeSound(SoundEntity sound) {
        if(mediaDatabase == null || mediaDatabase.getSoundList() == null) {
            return;
        }
        mediaDatabase.getSoundList().remove(sound);
        selectedSound = null;
        touchState = Gesture.TOUCH;
        invalidate();
    }

    /**
     * Clears every sound and resets the selection; the playhead returns to 0 only when a listener
     * is set.
     */
    public void startWorkerOne() {
        if(mediaDatabase == null || mediaDatabase.getSoundList() == null) {
            return;
        }
        mediaDatabase.getSoundList().clear();
        selectedSound = null;
        touchState = Gesture.TOUCH;

        invalidate();
        if(timelineListener != null) {
            setTimelineByMsec(0);
            timelineListener.onTimelineUpdated(getTimeline());
        }
    }

    /**
     * Returns the sound under the playhead and selects it only if select is true.
     */
    public SoundEntity selectSoundAtCursor(boolean select) {

        SoundEntity item = decodeFrame(timelineToMsec(timelinePosition));
        if(select) {
            selectedSound = item;
            invalidate();
        }
        return item;

    }

    /**
     * Add SoundEntity to TimelineView's database
     * @param sound
     * @param media
     */
    public boolean addSound(SoundEntity sound, MediaClipEntity media) {
        if(mediaDatabase == null) {
            return false;
        }

        int start_time = getMsecForTimeline();

        sound.gVideoStartTime = start_time;
        //if a sound already covers this time, start after its end time
        SoundEntity lastSound = decodeFrame(start_time);
        if(lastSound != null) {
            // Inside an existing sound, the new one starts 100 ms after that sound ends.
            sound.gVideoStartTime = lastSound.gVideoEndTime + 100;
        }

        // videoIndex below depends on where addSoundEntity puts the sound in the list.
        mediaDatabase.addSoundEntity(sound);

        int videoIndex = mediaDatabase.getSoundList().indexOf(sound);

        int maxEndTime = timelineToMsec(timelineWidth);
        if(mediaDatabase.getSoundList().size() == 1 || videoIndex == mediaDatabase.getSoundList().size()-1) {
            // Room is measured from the sound's start time, which may be shifted past the playhead.
            if(maxEndTime - sound.gVideoStartTime < minClipMsec) {
                mediaDatabase.getSoundList().remove(sound);
                return false;
            }
            // The new sound fills the space up to the timeline end or up to the next sound's
            // start.
            sound.gVideoEndTime = maxEndTime;
        }else {
            SoundEntity nextSound = mediaDatabase.getSoundList().get(videoIndex+1);
            if(nextSound.gVideoStartTime - sound.gVideoStartTime < minClipMsec) {
                mediaDatabase.getSoundList().remove(sound);
                return false;
            }
            sound.gVideoEndTime = nextSound.gVideoStartTime;
        }

        selectedSound = sound;
        DebugLog.logInfo(TAG, "addSoundEntity="+sound.gVideoStartTime+"---"+sound.gVideoEndTime+"---"+sound.start_time+"---"+sound.end_time);
        return true;
    }

    /**
     * set timeline to the time point
     * @param time time in millsecond
     * @param showSound if showSound, show sound effect of this time point
     */
    public void scrollTo(int time, boolean showSound) {

        // With a fixed selection, times less than minClipMsec into the selected sound are ignored.
        if(fixedSelection && selectedSound != null) {
            if(time < selectedSound.gVideoStartTime + minClipMsec) {
                return;
            }
        }

        // Same conversion as msecToTimeline: ms / msecPerFrame * unitWidth.
        timelinePosition = (int)(time * 1.0f / msecPerFrame * unitWidth);

        invalidate();

        if(showSound && timelineListener != null) {
            //pass the sound effect entity to timeline listener
            SoundEntity item = decodeFrame(time);
            timelineListener.onTimelineUpdated(getTimeline());
            //emit the selected sound effect to timeline listener
            timelineListener.onSoundSelected(item);
        }

    }




    //---------- Custom Methods ----------


    /**
     * set timeline listener, notify it when timeline update or seek change
     * @param listener
     */
    public void setOnTimelineListener(TimelineListener listener) {
        timelineListener = listener;
    }


    /* Setters and Getters */
    /**
     * set the time to the timeline, auto calculate the timelineposition
     * @param msec
     */
    @Override
    public void setTimelineByMsec(int msec) {
        // Only moves the playhead; no redraw and no listener calls.
        DebugLog.logInfo("Music", "TimelineView setTimelineByMsec msec:" + msec + " startTimeline:" + timelinePosition);
        timelinePosition = msecToTimeline(msec);
        DebugLog.logInfo("Music", "TimelineView setTimelineByMsec startTimeline:" + timelinePosition);
    }

    public void setCurSoundEntity(SoundEntity sound) {
        selectedSound = sound;
        touchState = Gesture.TOUCH;
        invalidate();
    }

    /**
     * @return the selected sound effect entity currently.
     */
    public SoundEntity getCurSoundEntity() {
        return selectedSound;
    }

    @Override
    protected Side sideAt(float x) {
        // Handle hit zones are bodyOffset pixels wide on each side of an edge.
        float curLeft = centerX - timelinePosition + (int)(selectedSound.gVideoStartTime * unitWidth * 1.0f / msecPerFrame);
        float curRight = curLeft + (int)((selectedSound.gVideoEndTime-selectedSound.gVideoStartTime) * 1.0f * unitWidth / msecPerFrame);
        // In the left sixth of the view or right of the block, the right edge is tested first so
        // it wins when the two zones overlap.
        if(x <= viewWidth / 6 || x >= curRight) {
            if(x > curLeft && x > curRight - bodyOffset && x < curRight + bodyOffset) {
                return Side.RIGHT;
            }
            else if(x > curLeft - bodyOffset && x < curLeft + bodyOffset) {
                return Side.LEFT;
            }
        }else {
            if (x > curLeft - bodyOffset && x < curLeft + bodyOffset) {
                return Side.LEFT;
            }
            else if (x > curRight - bodyOffset && x < curRight + bodyOffset){
                return Side.RIGHT;
            }
        }
        return null;
    }
}
