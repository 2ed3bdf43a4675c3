/*
 * Shows the clips of the media database's voice list as rectangles over a strip of thumbnails,
 * with the timeline scrolling under a fixed playhead at centerX. A screen x relates to a timeline
 * offset p as centerX - timelinePosition + p, so the playhead always sits at timelinePosition.
 * Touch handling either scrolls the timeline or, once an edge of the selected clip is grabbed,
 * trims that clip, auto-scrolling near the screen edges. For recording, addRecordEntity places a
 * new clip at the playhead and selects it, extendCurrentEntity grows it, and applyRecordedPath or
 * finishRecording sets its path and duration, drops it if too short, and clears the selection.
 * curSoundEntity and touchState are the state shared by drawing, touch and recording calls.
 */
package com.syvirel.lyricalvideomaker.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;

import org.dradelor.videoeditor.database.SoundEntity;

import com.syvirel.lyricalvideomaker.model.MediaClipEntity;
import com.syvirel.lyricalvideomaker.fileio.FileUtils;

public class VoiceTimelineView extends BaseTimelineView {
	private final String TAG = "VoiceTimelineView";

	/**
	 * Receives drag, playhead-position, selection and record-time callbacks; every call site
	 * checks it for null.
	 */
	private OnTimelineListener listener;
	/**
	 * The selected clip, or null. It is drawn highlighted with edge handles, is the only clip that
	 * can be trimmed, and is the one the recording methods complete.
	 */
	private SoundEntity curSoundEntity;

	/**
	 * True once a MOVE has trimmed an edge, so UP only reports onDragEnd after an actual drag.
	 */
	private boolean sliding;
	private Gesture touchState = Gesture.TOUCH;

	public VoiceTimelineView(Context context) {
		super(context);
	}

	public VoiceTimelineView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VoiceTimelineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Turns a finger movement into a trim of the grabbed edge of curSoundEntity, in milliseconds.
	 * The start is kept at or above 0 or the previous clip's end, and the end is kept at or below
	 * the timeline end or the next clip's start. The minimum-length clamp runs last, so it wins
	 * over a neighbour clamp. Example: end 5000, minClipMsec 1000, start 3000 moved by +2500 gives
	 * 5500, which is clamped to 4000.
	 */
	private void adjustClipBounds(float moveDelta) {
		int moveMsec = timelineToMsec((int) moveDelta);
		if(mediaDatabase.getVoiceList().size() == 1) {
			if(touchSide == Side.LEFT) {
				curSoundEntity.gVideoStartTime += moveMsec;
				int minstart = curSoundEntity.gVideoEndTime - minClipMsec;
				if(curSoundEntity.gVideoStartTime > minstart)
					curSoundEntity.gVideoStartTime = minstart;
				if(curSoundEntity.gVideoStartTime < 0)
					curSoundEntity.gVideoStartTime = 0;
			}
			else {
				curSoundEntity.gVideoEndTime += moveMsec;
				int maxend = curSoundEntity.gVideoStartTime + minClipMsec;
				if(curSoundEntity.gVideoEndTime < maxend)
					curSoundEntity.gVideoEndTime = maxend;

				// The lone clip may stretch up to the millisecond value of the full timeline
				// width.
				int rightMax = timelineToMsec(timelineWidth);
				
				if(curSoundEntity.gVideoEndTime > rightMax) {
					curSoundEntity.gVideoEndTime = rightMax;
				}
			}
		}
		else if(mediaDatabase.getVoiceList().size() > 1) {
			// The entries at pos - 1 and pos + 1 in the list are used as the neighbours that bound
			// this clip.
			int pos = mediaDatabase.getVoiceList().indexOf(curSoundEntity);
			if(touchSide == Side.LEFT) {
				curSoundEntity.gVideoStartTime += moveMsec;
				if(pos == 0) {
					if(curSoundEntity.gVideoStartTime < 0)
						curSoundEntity.gVideoStartTime = 0;
				}
				else {
					SoundEntity tmpentity = mediaDatabase.getVoiceList().get(pos - 1);
					if(curSoundEntity.gVideoStartTime < tmpentity.gVideoEndTime)
						curSoundEntity.gVideoStartTime = tmpentity.gVideoEndTime;
				}

				int minstart = curSoundEntity.gVideoEndTime - minClipMsec;
				if(curSoundEntity.gVideoStartTime > minstart)
					curSoundEntity.gVideoStartTime = minstart;
			}
			else {
				curSoundEntity.gVideoEndTime += moveMsec;
				if(pos == (mediaDatabase.getVoiceList().size() - 1)) {
					int rightMax = timelineToMsec(timelineWidth);
					
					if(curSoundEntity.gVideoEndTime > rightMax) {
						curSoundEntity.gVideoEndTime = rightMax;
					}
				}
				else {
					SoundEntity tmpentity = mediaDatabase.getVoiceList().get(pos + 1);
					if(curSoundEntity.gVideoEndTime > tmpentity.gVideoStartTime)
						curSoundEntity.gVideoEndTime = tmpentity.gVideoStartTime;
				}

				int maxend = curSoundEntity.gVideoStartTime + minClipMsec;
				if(curSoundEntity.gVideoEndTime < maxend)
					curSoundEntity.gVideoEndTime = maxend;
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// DOWN picks scroll or trim mode, MOVE applies it, and UP/CANCEL settles the playhead and
		// selection. The method always returns true, so this view consumes the whole gesture.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if(listener != null) {
					listener.onDragStart(this);
				}
				// Keeps an enclosing scroll container from taking over the drag.
				getParent().requestDisallowInterceptTouchEvent(true);
				offset = padding = (int) event.getX();
				// Without a selected clip, touchState is left as it was. A clip is selected only
				// if the touch lands within bodyOffset of one of its edges.
				if (curSoundEntity != null) {
					touchSide = sideAt(event.getX());

					if (touchSide != null) {
						touchState = Gesture.SLIDE;
					}
					else {
						touchState = Gesture.TOUCH;
					}
				}
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (touchState == Gesture.SLIDE && curSoundEntity != null) {
					if(sliding == true) {
						if(listener != null) {
							sliding = false;
							listener.onDragEnd(this);
						}
					}

					// After a trim, the playhead jumps to the edge that was moved, so the preview
					// shows the new boundary.
					if(touchSide == Side.LEFT)
						seekTo(curSoundEntity.gVideoStartTime, true);
					else
						seekTo(curSoundEntity.gVideoEndTime, true);
				}
				else {
					padding = 0;
					float moveDelta = event.getX() - offset;
					touchSide = null;
					touchState = Gesture.TOUCH;
					// After a scroll or tap, the clip under the playhead becomes selected, and the
					// listener is given the playhead time in seconds.
					int startMsec = timelineToMsec(timelinePosition);
					DebugLog.logInfo(TAG, "VoiceTimelineView RECORD_DONE  --- ccc");
					curSoundEntity = decodeFrame(startMsec);
					if(listener != null) {
						listener.onRecordTimeChanged(false, startMsec / 1000.0f);
					}
					invalidate();
				}

				getParent().requestDisallowInterceptTouchEvent(false);
				break;

			case MotionEvent.ACTION_MOVE:
				float newPadding = event.getX();
				float delta = newPadding - padding;
				// Movements under one pixel are skipped without updating padding, so small steps
				// add up until they reach a full pixel.
				if (Math.abs(delta) < 1) {
					break;
				}
				if (touchState == Gesture.TOUCH
						|| touchState == Gesture.RECORD_DONE) {
					DebugLog.logInfo(TAG, "VoiceTimelineView RECORD_DONE  --- 777");
					curSoundEntity = null;
					// Moving the finger right (positive delta) lowers timelinePosition, so the
					// content follows the finger. The result is clamped to 0..timelineWidth.
					timelinePosition -= delta;
					if (timelinePosition < 0) {
						timelinePosition = 0;
					} else if (timelinePosition > timelineWidth) {
						timelinePosition = timelineWidth;
					}
				}
				else if (touchState == Gesture.SLIDE && curSoundEntity != null) {
					sliding = true;
					// Auto-scroll while dragging an edge leftward inside the left third of the
					// screen. The scroll step is screenTwelfthWidth scaled by how deep the finger
					// is in that third, and the same amount is taken off delta so the edge keeps
					// moving while the finger holds still. Example: third 360, finger at 90,
					// twelfth 90 gives a gap of 0.75 and a scroll of 67.5.
					if (newPadding < screenThirdWidth && delta < 0) {
						if (timelinePosition < screenTwelfthWidth) {
							// Near the start, the scroll snaps to 0, and only the distance
							// actually scrolled is added to the edge movement.
							delta -= timelinePosition;
							timelinePosition = 0;
						} else {
							float tmGap = (screenThirdWidth - newPadding) * 1.0f
									/ screenThirdWidth;
							timelinePosition -= (screenTwelfthWidth) * tmGap;
							delta -= (screenTwelfthWidth) * tmGap;
						}

						if(listener != null) {
							SoundEntity soundEntity = decodeFrame(timelineToMsec(timelinePosition));
							listener.onTimelineChanged(getTimeline());
							listener.onEntitySelected(soundEntity);
						}
					}
					else if (newPadding > (displayMetrics.widthPixels - screenThirdWidth)
							&& delta > 0) {
						// Mirror case on the right third. For example, width 1080, third 360,
						// finger at 990 and twelfth 90 give (360 - 1080 + 990) / 360 * 90 = 67.5.
						if ((timelinePosition + screenTwelfthWidth) > timelineWidth) {
							delta += (timelineWidth - timelinePosition);
							timelinePosition = timelineWidth;
						} else {
							float tmGap = (screenThirdWidth
									- displayMetrics.widthPixels + newPadding)
									/ screenThirdWidth * screenTwelfthWidth;
							timelinePosition += tmGap;
							delta += tmGap;
						}

						if(listener != null) {
							SoundEntity soundEntity = decodeFrame(timelineToMsec(timelinePosition));
							listener.onTimelineChanged(getTimeline());
							listener.onEntitySelected(soundEntity);
						}
					}

					adjustClipBounds(delta);
				}

				invalidate();
				padding = newPadding;
				// Every MOVE, whether scroll or trim, reports the new position and the clip now
				// under the playhead.
				if(listener != null) {
					SoundEntity soundEntity = decodeFrame(timelineToMsec(timelinePosition));
					listener.onTimelineChanged(getTimeline());
					listener.onEntitySelected(soundEntity);
				}
				break;
		}
		return true;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing can be laid out before a database is set and the timeline has a width.
		if (mediaDatabase == null || timelineWidth == 0){
			return;
		}
		Bitmap bits = null;
		float minx = 0, maxx = 0, left = 0;

		DebugLog.logInfo(TAG, "VoiceTimelineView.onDraw is called~");

		int[] startEnd = calStartEnd(timelinePosition);
		DebugLog.logInfo(TAG, "VoiceTimelineView.onDraw startTimeline:" + timelinePosition + " startIndex:" + startEnd[0] + " endIndex:"  + startEnd[1]);

		setPaint(5);
		// minx is the screen x of the first visible unit and maxx the screen x of the timeline
		// end. Both shift left as timelinePosition grows.
		minx = -(timelinePosition) + centerX + startEnd[0] * unitWidth; // start
		maxx = -(timelinePosition) + centerX + timelineWidth; // end

		DebugLog.logInfo(TAG, "VoiceTimelineView.onDraw" + " minx:" + minx + " maxx:" + maxx);

		if(thumbnails != null) {
			// Thumbnails are laid out from the right: full thumbWidth slots, plus one for a
			// partial last slot, plus a leading remainder. Example: span 250 and thumbWidth 100
			// give 2 slots and a 50-pixel remainder. That remainder is the rightmost 50 pixels of
			// the bitmap before current_index, drawn at minx, and the later bitmaps follow at minx
			// + 50 + j * 100.
			int mPicWidth = Math.round(maxx - minx - lastSlotWidth);
			int seekBitmapSize = mPicWidth / thumbWidth;
			if (lastSlotWidth > 0) {
				seekBitmapSize += 1;
			}
			float left1 = mPicWidth % thumbWidth;
			int mSrcWidth = 0;
			int current_index =  thumbnails.size() - seekBitmapSize;
			mSrcWidth = Math.round(left1);
			if (mSrcWidth > 0) {
				current_index -= 1;
				int bm_index = current_index+1;
				Bitmap bm = current_index >= 0 ? thumbnails.get(current_index) : null;
				if (bm != null) {
					bm = Bitmap.createBitmap(bm, bm.getWidth() - mSrcWidth, 0, mSrcWidth, bm.getHeight());
					DebugLog.logInfo(TAG, "VoiceTimelineView.onDraw" + " left:" +  minx + " top:" + topMargin);
					canvas.drawBitmap(bm, minx, 0 + topMargin, null);
				}
				current_index = bm_index;
			}

			int startIndex = current_index;
			if (startIndex < 0) {
				startIndex = 0;
			}
			// Drawing runs up to thumbnailCount, so the list must hold at least that many entries.
			for (int i = startIndex; i < thumbnailCount; i++) {
				int j = i-startIndex;
				DebugLog.logInfo(TAG, "VoiceTimelineView.onDraw"  + " current_index:" + current_index + " seekBitmapSize:" + thumbnailCount + " i:" + i + " j:" + j);
				bits = thumbnails.get(i);

				if (bits != null) {
					left = j * thumbWidth + mSrcWidth;
					DebugLog.logInfo(TAG, "VoiceTimelineView.onDraw" + " left:" + (minx+left) + " top:" + topMargin);
					canvas.drawBitmap(bits, left + minx, 0 + topMargin, null);
				}
			}
		}

		float stickX = 0;
		float tailX = 0;

		if (mediaDatabase != null) {
			if (mediaDatabase.getVoiceList() != null) {
				ArrayList<SoundEntity> data = mediaDatabase.getVoiceList();

				for (int i = 0; i < data.size(); i++) {
					SoundEntity soundEntity = data.get(i);

					float startX = -(timelinePosition) + centerX
							+ (int) (soundEntity.gVideoStartTime * unitWidth
									* 1.0f / msecPerFrame);

					float width = (int) ((soundEntity.gVideoEndTime - soundEntity.gVideoStartTime)
							* 1.0f * unitWidth / msecPerFrame);
					float endX = startX + width;

					// Clips are walked in list order, and drawing stops at the first clip that
					// starts past the timeline end.
					if (startX > maxx) {
						break;
					} else if (endX > maxx) {
					    // Drawing also rewrites the stored end time of a clip that runs past the
					    // timeline end, cutting it down to the visible span.
					    soundEntity.gVideoEndTime = (int) ((maxx - startX)*msecPerFrame/unitWidth) + soundEntity.gVideoStartTime;
						tailX = maxx;
					} else {
						tailX = endX;
					}

					if(curSoundEntity!=null && soundEntity.equals(curSoundEntity))
						setPaint(4);
					else
						setPaint(0);
					canvas.drawRect(startX, 0 + topMargin, tailX, trackHeight, paint);
				}
			}
		}

		// draw handle
		if (touchState != Gesture.SLIDE) {
			// The playhead and its marker are hidden while an edge is being dragged.
			setPaint(2);
			canvas.drawBitmap(musicAxisBitmap, null, playheadRect, null);
			canvas.drawBitmap(triangleBitmap, null, handleRect, null);
		}

		if(curSoundEntity != null && (touchState == Gesture.CLICK || touchState == Gesture.SLIDE || touchState == Gesture.TOUCH)) {
			paint.setColor(seekBarLineColor);

			// The selected clip is recomputed here for its outline and handles, because the loop
			// values belong to the last clip, not the selected one.
			stickX = -(timelinePosition) + centerX
					+ (int) (curSoundEntity.gVideoStartTime * unitWidth
					* 1.0f / msecPerFrame);
			// The width is cut to whole pixels, as in the loop and in sideAt, so the outline and
			// the hit zones match the drawn rectangle.
			float width = (int) ((curSoundEntity.gVideoEndTime - curSoundEntity.gVideoStartTime)
					* 1.0f * unitWidth / msecPerFrame);
			tailX = stickX + width;

			if (tailX > maxx) {
				tailX = maxx;
			}

			// Keeps the start no further right than the clipped tail, so the outline never has a
			// negative width.
			if (stickX > tailX) {
				stickX = tailX;
			}
			canvas.drawRect(stickX, 0 + topMargin, tailX, 0 + topMargin + 1, paint);
			canvas.drawRect(stickX, trackHeight-1, tailX, trackHeight, paint);

			if(this.curSoundEntity != null) {
				// The handle being dragged is drawn second, so it appears on top of the other
				// handle.
				if (touchState == Gesture.SLIDE && touchSide == Side.LEFT) {
					// draw left
					drawHandle(tailX, false, canvas, Side.RIGHT);
					drawHandle(stickX, true, canvas, Side.LEFT);
				} else if (touchState == Gesture.SLIDE && touchSide == Side.RIGHT) {
					// draw right
					drawHandle(stickX, false, canvas, Side.LEFT);
					drawHandle(tailX, true, canvas, Side.RIGHT);
				} else {
					// Without a drag, the draw order depends on whether the clip starts in the
					// leftmost sixth of the view. The handle drawn second overlaps the other where
					// they meet.
					if (stickX <= (viewWidth / 6)) {
						drawHandle(stickX, false, canvas, Side.LEFT);
						drawHandle(tailX, false, canvas, Side.RIGHT);
					} else {
						drawHandle(tailX, false, canvas, Side.RIGHT);
						drawHandle(stickX, false, canvas, Side.LEFT);
					}
				}
			}
		}
	}

	/**
	 * Clears the selected clip and schedules a redraw; it does nothing else.
	 */
	public void prepareThumbnails() {
		DebugLog.logInfo(TAG, "VoiceTimelineView RECORD_DONE  --- 111");
		curSoundEntity = null;
		invalidate();
	}

	/**
	 * Linear search for the first clip whose inclusive [start, end] range holds the time, or null.
	 * When one clip ends exactly where the next starts, the earlier one in the list wins.
	 */
	public SoundEntity decodeFrame(int gVideoStartTime) {
		if(mediaDatabase == null)
			return null;

		if(mediaDatabase.getVoiceList() != null) {
			ArrayList<SoundEntity> data = mediaDatabase.getVoiceList();
			for (int i = 0; i < data.size(); i++) {
				SoundEntity soundEntity = data.get(i);
				if(gVideoStartTime >= soundEntity.gVideoStartTime && gVideoStartTime <= soundEntity.gVideoEndTime)
					return soundEntity;
			}
		}

		return null;
	}

	/**
	 * Deletes the backing file only for clips marked deletable, then removes the clip from the
	 * list. It also drops any selection, even of another clip, and returns to TOUCH. Redrawing is
	 * left to the caller when refresh is false.
	 */
	public void removeEntity(SoundEntity entity, boolean refresh) {
		if(mediaDatabase == null)
			return;

		if(entity == null)
			return;
		if(mediaDatabase.getVoiceList() == null) {
			DebugLog.logInfo(TAG, "VoiceTimelineView RECORD_DONE  --- 222");
			curSoundEntity = null;
			return;
		}

		if(entity.deletable == true)
			FileUtils.deleteFile(entity.path);
		mediaDatabase.getVoiceList().remove(entity);
		DebugLog.logInfo(TAG, "VoiceTimelineView RECORD_DONE  --- 333");
		curSoundEntity = null;

		touchState = Gesture.TOUCH;if(refresh == true)
			invalidate();
	}

	/**
	 * Looks up the clip under the playhead and, when select is true, makes it the current clip.
	 * The clip is returned either way.
	 */
	public SoundEntity selectEntityAtPlayhead(boolean select) {
		SoundEntity soundEntity = decodeFrame(timelineToMsec(timelinePosition));

		if(select == true) {
			DebugLog.logInfo(TAG, "VoiceTimelineView RECORD_DONE  --- ddd");
			curSoundEntity = soundEntity;
			invalidate();
		}

		return soundEntity;
	}

	/**
	 * While in RECORD state, MOVE neither scrolls nor trims, and no selection outline is drawn.
	 */
	public synchronized void startWorkerOne() {

		touchState = Gesture.RECORD;
	}

	/**
	 * Returns 0 when there is no current clip or no path, 1 when the clip was removed, and 2 when
	 * it was kept and deselected. A clip is removed when seektime or the duration read through
	 * MediaPlayer (in milliseconds) is under 1000. If MediaPlayer cannot open the path, the
	 * earlier duration and end are kept.
	 */
	public synchronized int finishRecording(Context context, String path, long seektime) {
		int ret = 1;
		touchState = Gesture.RECORD_DONE;
		if((curSoundEntity != null) && path != null) {
			curSoundEntity.path = path;

			Uri rUri = Uri.parse(path);
			if (rUri != null) {
				MediaPlayer player = MediaPlayer.create(context, rUri);
				if(player != null) {
					curSoundEntity.duration = player.getDuration();
					curSoundEntity.gVideoEndTime = curSoundEntity.gVideoStartTime + curSoundEntity.duration;
				}
			}
			else {
				curSoundEntity.duration = curSoundEntity.gVideoEndTime - curSoundEntity.gVideoStartTime;
			}

			// Moves the playhead one unit forward unless it is already at the timeline end.
			if (timelinePosition < timelineWidth) {
				timelinePosition += 1.0f;
			}

			if(seektime < 1000
					|| curSoundEntity.duration < 1000) {
				removeEntity(curSoundEntity, true);

				ret = 1;
			}
			else {
				invalidate();
				if(listener != null) {
					listener.onTimelineChanged(getTimeline());
					SoundEntity soundEntity = decodeFrame(timelineToMsec(timelinePosition));
					listener.onEntitySelected(soundEntity);
				}
				DebugLog.logInfo(TAG, "VoiceTimelineView RECORD_DONE  --- 444");
				curSoundEntity = null;
				ret = 2;
			}
		}
		else{
			ret = 0;
		}
		return ret;
	}

	/**
	 * Inserts an empty clip starting at the playhead and selects it. Returns null, removing it
	 * again, when fewer than minClipMsec remain before the timeline end or the next clip's start.
	 * The end is the start plus the entity's end_time - start_time span, capped at that same
	 * limit.
	 */
	public SoundEntity addRecordEntity(MediaClipEntity mediaClip, boolean peaks, boolean deletable){
		SoundEntity soundEntity = null;

		if(mediaDatabase == null)
			return null;

		soundEntity = SoundEntity.createSoundEntity("", "", 0, 0, 0, 0, peaks, 50);
		soundEntity.deletable = deletable;
		soundEntity.gVideoStartTime = getMsecForTimeline();
		mediaDatabase.addVoiceEntity(soundEntity);

		int pos = mediaDatabase.getVoiceList().indexOf(soundEntity);
		SoundEntity tmpentity, minentity = soundEntity;
		int maxend = timelineToMsec(timelineWidth);

		// The last clip in the list, or the only one, is bounded by the timeline end; any other
		// clip is bounded by the start of the clip after it.
		if(mediaDatabase.getVoiceList().size() == 1 || pos == (mediaDatabase.getVoiceList().size() - 1)) {
			if(maxend - getMsecForTimeline() < minClipMsec) {
				removeEntity(soundEntity, false);
				return null;
			}

			minentity.gVideoEndTime = minentity.gVideoStartTime + minentity.end_time - minentity.start_time;

			if (minentity.gVideoEndTime > maxend) {
				minentity.gVideoEndTime = maxend;
			}
		}
		else {
			tmpentity = mediaDatabase.getVoiceList().get(pos + 1);
			if(tmpentity.gVideoStartTime - getMsecForTimeline() < minClipMsec) {
				removeEntity(soundEntity, false);
				return null;
			}

			minentity.gVideoEndTime = minentity.gVideoStartTime + minentity.end_time - minentity.start_time;
			if(minentity.gVideoEndTime > tmpentity.gVideoStartTime) {
				minentity.gVideoEndTime = tmpentity.gVideoStartTime;
			}
		}

		DebugLog.logInfo(TAG, "VoiceTimelineView RECORD_DONE  --- 888");
		curSoundEntity = soundEntity;

		invalidate();
		return soundEntity;
	}

	/**
	 * Drops the current clip from the list without deleting its file and without changing
	 * touchState.
	 */
	public void startWorkerTwo() {

		if(curSoundEntity != null) {
			mediaDatabase.getVoiceList().remove(curSoundEntity);
			DebugLog.logInfo(TAG, "VoiceTimelineView RECORD_DONE  --- 555");
			curSoundEntity = null;
			invalidate();
		}
	}

	/**
	 * Returns {status, end msec}. Status is 0 when there is no clip or path, 1 when the clip is
	 * removed for being shorter than minClipMsec, and 2 when it is kept. Here end_time holds the
	 * clip's length, and a kept clip is capped at the next clip or the timeline end. Example:
	 * start 2000, duration 6000, next clip at 7000 gives end 7000, end_time 5000 and the result
	 * {2, 7000}.
	 */
	public int[] applyRecordedPath(Context context, String path) {
		int[] ret = new int[2];
		if(curSoundEntity != null && path != null && "".equals(path) == false) {
			curSoundEntity.path = path;

			Uri rUri = Uri.parse(path);
			if (rUri != null) {
				MediaPlayer player = MediaPlayer.create(context, rUri);
				if(player != null) {
					curSoundEntity.duration = player.getDuration();
					curSoundEntity.gVideoEndTime = curSoundEntity.gVideoStartTime + curSoundEntity.duration;
					curSoundEntity.end_time = curSoundEntity.gVideoEndTime - curSoundEntity.gVideoStartTime;
				}
			}
			else {
				curSoundEntity.duration = curSoundEntity.gVideoEndTime - curSoundEntity.gVideoStartTime;
				curSoundEntity.end_time = curSoundEntity.gVideoEndTime - curSoundEntity.gVideoStartTime;
			}

			if (timelinePosition < timelineWidth) {
				timelinePosition += 1.0f;
			}

			if(curSoundEntity.duration < minClipMsec) {
				removeEntity(curSoundEntity, true);
				ret[0] = 1;
				ret[1] = 0;
				return ret;
			}


			int pos = mediaDatabase.getVoiceList().indexOf(curSoundEntity);
			int maxend = timelineToMsec(timelineWidth);
			if(mediaDatabase.getVoiceList().size() == 1 || pos == (mediaDatabase.getVoiceList().size() - 1)) {
				if (curSoundEntity.gVideoEndTime > maxend) {
					curSoundEntity.gVideoEndTime = maxend;
					curSoundEntity.end_time = curSoundEntity.gVideoEndTime - curSoundEntity.gVideoStartTime;
				}
			}
			else {
				SoundEntity tmpentity = mediaDatabase.getVoiceList().get(pos + 1);
				if (curSoundEntity.gVideoEndTime > tmpentity.gVideoStartTime){
					curSoundEntity.gVideoEndTime = tmpentity.gVideoStartTime;
					curSoundEntity.end_time = curSoundEntity.gVideoEndTime - curSoundEntity.gVideoStartTime;
				}
			}

			invalidate();
			if(listener != null) {
				listener.onTimelineChanged(getTimeline());
				SoundEntity soundEntity = decodeFrame(timelineToMsec(timelinePosition));
				listener.onEntitySelected(soundEntity);
			}

			ret[0] = 2;
			ret[1] = curSoundEntity.gVideoEndTime;
			DebugLog.logInfo(TAG, "VoiceTimelineView RECORD_DONE  --- 666");
			curSoundEntity = null;
		}
		else {
			ret[0] = 0;
			ret[1] = 0;
		}

		return ret;
	}

	/**
	 * Grows the current clip's end by msec and moves the playhead by the part actually added,
	 * after capping at the next clip or the timeline end. Returns 0 with no clip, 1 when capped,
	 * and 2 when the full amount fit. Example: end 4000, msec 500, next clip at 4300 gives tmpmsec
	 * 300, end 4300 and a return of 1.
	 */
	public int extendCurrentEntity(int msec) {
		int ret = 0;

		if(curSoundEntity == null)
			return ret;

		int pos = mediaDatabase.getVoiceList().indexOf(curSoundEntity);
		int tmpmsec = msec;
		curSoundEntity.gVideoEndTime += tmpmsec;
		// Unlike applyRecordedPath, end_time here is set to the absolute end time, not the length.
		curSoundEntity.end_time = curSoundEntity.gVideoEndTime;

		if(pos == (mediaDatabase.getVoiceList().size() - 1)) {
			int rightMax = timelineToMsec(timelineWidth);
			DebugLog.logInfo(TAG, "VoiceTimelineView.addRecordClip rightMax:" + rightMax + " curSound.gVideoEndTime:" +  curSoundEntity.gVideoEndTime);
			if(curSoundEntity.gVideoEndTime > rightMax) {
				tmpmsec -= (curSoundEntity.gVideoEndTime - rightMax);
				curSoundEntity.gVideoEndTime = rightMax;
				curSoundEntity.end_time = curSoundEntity.gVideoEndTime;
			}
		}
		else {
			SoundEntity tmpentity = mediaDatabase.getVoiceList().get(pos + 1);
			if (curSoundEntity.gVideoEndTime > tmpentity.gVideoStartTime){
				tmpmsec -= (curSoundEntity.gVideoEndTime - tmpentity.gVideoStartTime);
				curSoundEntity.gVideoEndTime = tmpentity.gVideoStartTime;
				curSoundEntity.end_time = curSoundEntity.gVideoEndTime;
			}
		}

		timelinePosition += msecToTimeline(tmpmsec);
		DebugLog.logInfo(TAG, "VoiceTimelineView.addRecordClip msec:" + msec + " tmpmsec:" + tmpmsec + " startTimeline:" + timelinePosition);

		invalidate();
		if(listener != null) {
			listener.onTimelineChanged(getTimeline());
			listener.onEntitySelected(curSoundEntity);
		}

		if(tmpmsec < msec)
			return 1;
		else
			return 2;
	}

	/**
	 * Converts milliseconds to a timeline offset with the same scale as drawing, cut to an int.
	 * Example: msecPerFrame 1000 and unitWidth 100 put 2500 ms at 250.
	 */
	public void seekTo(int startMsec, boolean callback) {
		timelinePosition = (int) (startMsec * 1.0f / msecPerFrame * unitWidth);

		invalidate();

		if(callback == true && listener != null) {
			SoundEntity soundEntity = decodeFrame(startMsec);
			listener.onTimelineChanged(getTimeline());
			listener.onEntitySelected(soundEntity);
		}
	}

	public void setOnTimelineListener(OnTimelineListener listener) {
		this.listener = listener;
	}

	@Override
	protected Side sideAt(float x) {
		Side s = null;
		float left = 0;
		float right = 0;

		if(this.curSoundEntity != null) {
			left = -(timelinePosition) + centerX
					+ (int) (curSoundEntity.gVideoStartTime * unitWidth
					* 1.0f / msecPerFrame);

			float width = (int) ((curSoundEntity.gVideoEndTime - curSoundEntity.gVideoStartTime) * 1.0f
					* unitWidth / msecPerFrame);
			right = width + left;

			if (x <= (viewWidth / 6)|| x >= right) {
				if (x > left && x > right - bodyOffset && x < right + bodyOffset) {
					s = Side.RIGHT;
				}
				else if(x > left - bodyOffset && x < left + bodyOffset) {
					s = Side.LEFT;
				}
			} else {
				if((x > left - bodyOffset && x < left + bodyOffset)) {
					s = Side.LEFT;
				}
				else if (x > right - bodyOffset && x < right + bodyOffset) {
					s = Side.RIGHT;
				}
			}
		}

		return s;
	}

	/**
	 * Also resets touchState to TOUCH, so a stale SLIDE or RECORD state never carries over to the
	 * new selection.
	 */
	public void setCurSoundEntity(SoundEntity curSoundEntity) {
		DebugLog.logInfo(TAG, "VoiceTimelineView RECORD_DONE  --- 999");
		this.curSoundEntity = curSoundEntity;
		touchState = Gesture.TOUCH;
		invalidate();
	}

	/**
	 * Range in milliseconds that the clip may occupy. A lone clip may use the whole timeline.
	 * Otherwise it runs from one past the previous clip's end to one before the next clip's start,
	 * or to 0 and the timeline end at the ends of the list. Example: neighbours ending at 3000 and
	 * starting at 9000 give {3001, 8999}. With an empty list, the clip's own range is returned.
	 */
	public int[] getEntityBounds(SoundEntity entity) {
		int[] bounds = {entity.gVideoStartTime, entity.gVideoEndTime};

		if(mediaDatabase.getVoiceList().size() == 1) {
			bounds[0] = 0;
			bounds[1] = timelineToMsec(timelineWidth);
		}
		else if(mediaDatabase.getVoiceList().size() > 1) {
			int pos = mediaDatabase.getVoiceList().indexOf(entity);

			if(pos == 0) {
				bounds[0] = 0;
			}
			else {
				bounds[0] = mediaDatabase.getVoiceList().get(pos - 1).gVideoEndTime + 1;
			}

			if(pos == (mediaDatabase.getVoiceList().size() - 1)) {
				bounds[1] = timelineToMsec(timelineWidth);
			}
			else {
				bounds[1] = mediaDatabase.getVoiceList().get(pos + 1).gVideoStartTime - 1;
			}
		}

		return bounds;
	}

	/**
	 * onRecordTimeChanged is given seconds, and this view only ever passes false for start.
	 * onTimelineChanged receives getTimeline() after every scroll, seek or clip change.
	 */
	public interface OnTimelineListener {
		void onDragStart(VoiceTimelineView timeline);
		void onDragEnd(VoiceTimelineView timeline);

		void onTimelineChanged(int timeline);

		void onEntitySelected(final SoundEntity soundEntity);

		void onRecordTimeChanged(boolean start, float recordTime);
	}

	/**
	 * Null when nothing is selected, including right after a recording has been applied or
	 * finished.
	 */
	public SoundEntity getCurSoundEntity() {
		return curSoundEntity;
	}
}
