/*
 * Lets the user place, move, rotate, scale and delete stickers on screen. A FreePuzzleHost holds
 * the stickers in order, tracks the one selected sticker, tells its listeners about changes, and
 * finds which sticker a touch point or a time stamp falls on. The view can switch between several
 * hosts stored by string key. It redraws only the selected sticker into an offscreen buffer. A
 * gesture starts on ACTION_DOWN, which chooses a touch mode from the region of the selected
 * sticker that was hit and saves that sticker's matrix. ACTION_MOVE applies a translation, or a
 * scale plus rotation, on top of that saved matrix, and ACTION_UP clamps or snaps the result and
 * reports it through PuzzleTouchListener.
 */
package com.syvirel.lyricalvideomaker.tool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

@SuppressLint("NewApi")
public class FreePuzzleView extends View{
	
	/**
	 * Angle in degrees from the sticker centre to the rotate handle's centre, measured when a
	 * rotate gesture starts.
	 */
	public float rotationOffset = 0;
	/**
	 * Finger angle minus rotationOffset at rotate touch-down. For example, finger at 50 degrees
	 * and handle at 45 gives 5. It is subtracted again when computing drot.
	 */
	private float angleOffset = 0;

	Paint paint = new Paint();

	/**
	 * True while the current touch still counts as a tap. Move and delete presses set it, and it
	 * drops to false for the rest of the gesture once the pointer drifts touchSlop or more on
	 * either axis.
	 */
	private boolean tapPending;
	private int canvasWidth, canvasHeight;
	// half of the touched cell's scaled size.
	private float halfHeight = 0,halfWidth = 0;
	/**
	 * Sticker that the current gesture acts on. It is copied from the host's selection on
	 * touch-down and cleared on touch-up.
	 */
	private EditableSticker touchedCell = null;

	/**
	 * While true, movement is ignored and touch-up skips all reporting. The else branch of
	 * ACTION_UP clears it, so a lock lasts until the next finger lift.
	 */
	boolean ignoreTouch = false;
	/**
	 * Screen-sized ARGB_4444 buffer. The canvas field draws into it, and onDraw blits it to the
	 * view.
	 */
	private Bitmap mainBitmap = null;
	private Canvas canvas;
	/**
	 * Gates both drawing and touch handling. When false, onDraw draws nothing and onTouchEvent
	 * returns false.
	 */
	private boolean drawShow;

	/**
	 * These listeners are static, so every instance of the view shares them, and a setter call
	 * replaces the listener for all instances.
	 */
	private static PuzzleTokenListener stickerListener;
	private static PuzzleTokenSelectListener textListener;
	private static PhotoCellListener photoListener;
	private static MusicCellListener musicListener;
	/**
	 * Static copy of the centre last seen by addCell.
	 */
	public static int centerTmpX = 0;
	public static int centerTmpY = 0;
	/**
	 * Centre used to place newly added stickers. onLayout sets it while resetLayout is true, and
	 * setCenter sets it directly. addCell only positions stickers when both values are positive.
	 */
	public int centerX;
	public int centerY;
	private PuzzleTouchListener touchCallback;

	public void setStickerListener(PuzzleTokenListener listener) {
		stickerListener = listener;
	}

	public void setTextListener(PuzzleTokenSelectListener listener) {
		textListener = listener;
	}

	public interface PuzzleTokenListener {
		void onCellEvent(EditableSticker cell);
	}

	public interface PuzzleTokenSelectListener {
		void onCellEvent(EditableSticker cell);
	}

	public interface PhotoCellListener {
		void onCellEvent(EditableSticker cell);
	}

	public interface MusicCellListener {
		void onCellEvent(EditableSticker cell);
	}

	/**
	 * Ordered collection of stickers with a single optional selection. Its listeners let the
	 * owning view redraw when stickers are added or removed, or when the selection changes.
	 */
	public static final class FreePuzzleHost implements Iterable<EditableSticker> {

		private Activity activity;
		/**
		 * Insertion order decides the result of findCellAt and breaks layer ties in
		 * findTouchedCell.
		 */
		private LinkedList<EditableSticker> cells = new LinkedList<EditableSticker>();
		private ArrayList<CellChangeListener> cellListeners = new ArrayList<>();
		private ArrayList<CellSelectionListener> selectionListeners = new ArrayList<>();
		private EditableSticker selectedCell;
		private FreePuzzleView view;

		public interface CellChangeListener {
			void onCellRemoved(EditableSticker cell);

			void onCellAdded(EditableSticker cell);
		}

		public interface CellSelectionListener {
			void onCellSelected(EditableSticker cell);
		}

		/**
		 * The cast requires the view's context to be an Activity. Any other context throws
		 * ClassCastException here.
		 */
		public FreePuzzleHost(FreePuzzleView view) {
			this.view = view;
			this.activity = (Activity) view.getContext();
			Collections.synchronizedCollection(cells);
		}

		public FreePuzzleView getView() {
			return view;
		}

		public Activity getActivity() {
			return activity;
		}

		public void addCellListener(CellChangeListener listener) {
			cellListeners.add(listener);
		}

		/**
		 * Matches on stickerType and position, which is the layer. When no sticker matches, null
		 * is passed, which deselects, or does nothing if there is already no selection.
		 */
		public void selectCellByKey(int cellPrimaryKey, int cellSecondaryKey) {
			EditableSticker selectedCell = null;
			for (EditableSticker cell : cells) {
				if (cell.stickerType == cellPrimaryKey) {
					if (cellSecondaryKey == cell.position) {
						selectedCell = cell;
						break;
					}
				}
			}
			setSelectedCell(selectedCell);
		}

		/**
		 * Returns the first cell of this type, in insertion order, whose startTime..endTime range
		 * holds timeStamp, both ends inclusive. Returns null when none does.
		 */
		public EditableSticker findCellAt(int cellTypeKey, int timeStamp) {
			for (EditableSticker cell : cells) {
				if (cell.stickerType == cellTypeKey && timeStamp >= cell.startTime && timeStamp <= cell.endTime) {
					return cell;
				}
			}
			return null;
		}

		/**
		 * Candidates are cells of the given type whose layer differs from cellSecondaryKey and
		 * whose startTime..endTime range holds timeStamp. A direct hit always beats a nearby one.
		 * Among each kind the highest layer wins, and on equal layers the earliest cell in the
		 * list.
		 */
		public EditableSticker findTouchedCell(int cellPrimaryKey, int cellSecondaryKey, int timeStamp, float x, float y) {

			EditableSticker topLayerTouchedCell = null;
			EditableSticker topLayerNearbyCell = null;
			Matrix tmpMatrix = new Matrix();

			// Equals screenWidth / 2. For example, 1080 gives 540 pixels of slack added on each
			// side for the nearby test.
			float borderBoxWidth = VideoEditorApplication.screenWidth * 9.0f / 6.0f / 3.0f;

			for (EditableSticker cell : cells) {

				if (cell.stickerType == cellPrimaryKey && cellSecondaryKey != cell.position && timeStamp >= cell.startTime && timeStamp <= cell.endTime) {

					RectF mappedRect = cell.getMappedRect();

					// needs to have touchDown in transformed rectangle
					if (mappedRect.contains(x, y)) {

						tmpMatrix.reset();
						tmpMatrix.set(cell.getMatrix());
						tmpMatrix.invert(tmpMatrix);
						float[] mappedTouchPoint = new float[2];
						tmpMatrix.mapPoints(mappedTouchPoint, new float[]{x, y});

						// Bounds are strict, so a point exactly on an edge does not count as a
						// hit.
						if ((mappedTouchPoint[0] > 0 && mappedTouchPoint[0] < cell.getWidth() && mappedTouchPoint[1] > 0 && mappedTouchPoint[1] < cell.getHeight())) {
							if (topLayerTouchedCell == null || cell.position > topLayerTouchedCell.position) {
								topLayerTouchedCell = cell;
							}
						}
					}

					// The nearby test runs only while no direct hit has been found, so stickers
					// scanned after the first direct hit skip it. At the return, any direct hit
					// wins over a nearby one.
					if(topLayerTouchedCell == null) {
						// its a cell but touch was in non-cell area - 'nearby' cell
						mappedRect.left = mappedRect.left - borderBoxWidth;
						if (mappedRect.left < 20) {
							mappedRect.left = 20;
						}
						mappedRect.right = mappedRect.right + borderBoxWidth;
						if (mappedRect.right > VideoEditorApplication.screenWidth) {
							mappedRect.right = VideoEditorApplication.screenWidth - 20;
						}

						mappedRect.top = mappedRect.top - borderBoxWidth;
						if (mappedRect.top < 20) {
							mappedRect.top = 20;
						}
						mappedRect.bottom = mappedRect.bottom + borderBoxWidth;
						if (mappedRect.bottom > VideoEditorApplication.screenWidth) {

							mappedRect.bottom = VideoEditorApplication.screenWidth - 20;
						}

						if (mappedRect.contains(x, y)) {
							if (topLayerNearbyCell == null || cell.position > topLayerNearbyCell.position) {
								topLayerNearbyCell = cell;
							}
						}
					}
				}
			}
			return topLayerTouchedCell != null ? topLayerTouchedCell : topLayerNearbyCell;
		}

		public void addSelectionListener(CellSelectionListener listener) {
			selectionListeners.add(listener);
		}

		/**
		 * Appends the sticker and then notifies change listeners. A null sticker throws before any
		 * change is made.
		 */
		public void addCell(EditableSticker cell) {
			if (cell == null) {
				throw new NullPointerException("cell cannot be null");
			}
			cells.addLast(cell);

			// Notify all listeners
			for (CellChangeListener listener : cellListeners) {
				listener.onCellAdded(cell);
			}
		}

		/**
		 * Clears the selection first when it is this sticker and tells selection listeners with
		 * null. It then notifies change listeners, even if the sticker is not in the list, and
		 * finally reports whether the list actually changed.
		 */
		public boolean removeCell(EditableSticker cell) {
			if (cell == null) {
				throw new NullPointerException("cannot remove null cell");
			}
			if (cell.equals(selectedCell)) {
				selectedCell = null;
				for (CellSelectionListener listener : selectionListeners) {
					listener.onCellSelected(selectedCell);
				}
			}

			// Notify all listeners
			for (CellChangeListener listener : cellListeners) {
				listener.onCellRemoved(cell);
			}

			return cells.remove(cell);
		}


		/**
		 * Routes by stickerType: 0 and 3 go to the sticker listener, 1 to text, 2 to photo, and 4
		 * to music. Other types and unset listeners are skipped.
		 */
		public void dispatchCellType(EditableSticker cell) {
			switch (cell.stickerType) {
				case 0:
					if(stickerListener != null) {
						stickerListener.onCellEvent(cell);
					}
					break;
				case 1:
					if (textListener != null) {
						textListener.onCellEvent(cell);
					}
					break;
				case 2:
					if(photoListener != null) {
						photoListener.onCellEvent(cell);
					}
					break;
				case 3:
					if(stickerListener != null) {
						stickerListener.onCellEvent(cell);
					}
					break;
				case 4:
					if (musicListener != null) {
						musicListener.onCellEvent(cell);
					}
					break;
			}
		}

		public boolean hasNoSelection() {
			return selectedCell == null;
		}

		public final EditableSticker getSelectedCell() {
			return selectedCell;
		}

		/**
		 * Selecting the same non-null sticker again still notifies every listener. Only a repeated
		 * deselection is suppressed.
		 */
		public final void setSelectedCell(EditableSticker newSelection) {
			// Ignore deselection if selection already empty
			if (newSelection == null && selectedCell == null) {
				return;
			}
			selectedCell = newSelection;

			// Notify all listeners
			for (CellSelectionListener listener : selectionListeners) {
				listener.onCellSelected(selectedCell);
			}
		}

		@Override
		public Iterator<EditableSticker> iterator() {
			return cells.iterator();
		}

		/**
		 * Compares by identity, whereas removeCell compares with equals.
		 */
		public boolean isSelected(EditableSticker cell) {
			return cell == selectedCell;
		}

	}


	/**
	 * Pairs a bitmap with its matrix. onLayout rescales the matrix to the view's size.
	 */
	public class CellImage {
		private Bitmap bitmap;
		private Matrix matrix;
	}

	private List<CellImage> cellImages = new ArrayList<CellImage>();



	public FreePuzzleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public FreePuzzleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FreePuzzleView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * After this runs, onDraw rebuilds the buffer and canvas on demand. Only init loads the rotate
	 * and delete icons, so their getters return null from then on.
	 */
	public void recycleBitmaps() {
		if (mainBitmap != null && !mainBitmap.isRecycled()) {
			mainBitmap.recycle();
			mainBitmap = null;
			canvas = null;
		}
		if (rotateBitmap != null && !rotateBitmap.isRecycled()) {
			rotateBitmap.recycle();
			rotateBitmap = null;
		}
		if (deleteBitmap != null && !deleteBitmap.isRecycled()) {
			deleteBitmap.recycle();
			deleteBitmap = null;
		}
	}

	/**
	 * touchSlop is 3 pixels. The buffer is sized from the application's screen dimensions, not
	 * from the view. If allocation runs out of memory, the buffer stays null, a toast is shown,
	 * and onDraw retries later.
	 */
	private void init(Context context) {

		touchSlop = 3;
		canvasWidth = VideoEditorApplication.screenWidth;
		canvasHeight = VideoEditorApplication.screenHeight;
		try {
			if(null == mainBitmap){
				mainBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Config.ARGB_4444);
			}
		} catch (OutOfMemoryError e) {
			ResourceToastHelper.showResIdWithDuration(R.string.export_outofmemory, -1, Toast.LENGTH_SHORT); // a toast with occurring OOM.
		}

		if (mainBitmap != null) {
			canvas = new Canvas(mainBitmap);
		}

		// Only this default host gets these redraw listeners. Hosts created later by setTokenList
		// are set up without them.
		tokenList = new FreePuzzleHost(this);
		if (tokenList != null) {
			tokenList.addSelectionListener(new FreePuzzleHost.CellSelectionListener() {
				@Override
				public void onCellSelected(EditableSticker selection) {
					invalidate();
				}
			});

			tokenList.addCellListener(new FreePuzzleHost.CellChangeListener() {
				@Override
				public void onCellRemoved(EditableSticker cell) {
					invalidate();
				}
				@Override
				public void onCellAdded(EditableSticker cell) {
					invalidate();
				}
			});
		}

		if (null == rotateBitmap) {
			rotateBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.draw_btn_rotate);
		}

		if (null == deleteBitmap) {
			deleteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.draw_btn_delete);
		}
	}
	
	public FreePuzzleHost tokenList;
	/**
	 * Hosts by key. The default host created in init is not stored here.
	 */
	public HashMap<String, FreePuzzleHost> tokenListMap = new HashMap<String, FreePuzzleHost>();
	/**
	 * Switches the active host. The first use of a key creates an empty host and stores it under
	 * that key.
	 */
	public void setTokenList(String key){
		if (tokenListMap.get(key) != null) {
			tokenList = tokenListMap.get(key);
		} else {
			tokenList = new FreePuzzleHost(this);
			tokenListMap.put(key, tokenList);
		}
	}
	public Bitmap getRotateBitmap(){
		return rotateBitmap;
	}
	public Bitmap getDeleteBitmap(){
		return deleteBitmap;
	}

	@Override
	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {
		// Returns before super.onDraw, so nothing at all is drawn while hidden.
		if (!drawShow) {
			return;
		}
		super.onDraw(canvas);

		if (mainBitmap != null) {
			canvas.drawBitmap(mainBitmap, 0, 0, paint);
		}

		// The canvas is null after recycleBitmaps or a failed allocation, so the buffer and canvas
		// are rebuilt here.
		if(null == this.canvas){
			if(null == mainBitmap || mainBitmap.isRecycled()) {
				try {
					mainBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Config.ARGB_4444);
				} catch (OutOfMemoryError exception) {
					DebugLog.logInfo("xxw", "ERROR:FreePuzzleView.mBitmap not createBitmap" + exception);
				}
			}
			if(null != mainBitmap){
				this.canvas = new Canvas(mainBitmap);
			}
		}

		// Wipes the whole buffer with CLEAR, then switches to SRC and draws only the selected
		// sticker into it. With no selection the buffer keeps its previous contents. The paint
		// keeps the SRC mode for the next blit.
		if (getTokenList() != null && getTokenList().getSelectedCell() != null && this.canvas != null && paint != null) {
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			this.canvas.drawPaint(paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
			getTokenList().getSelectedCell().draw(this.canvas, null, true);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// resetLayout starts out true, so the first changed layout centres every visible sticker
		// and then turns the flag off. Later layout changes keep sticker positions unless
		// setResetLayout(true) is called.
		if (changed) {
			touchMode = 0;
			// configure initial cell size and origin based on canvas size
			if (resetLayout) {
				// Centre in parent coordinates. For example, left 0 and right 1080 give 540.
				centerX = (left+right)/2;
				centerY = (top+bottom)/2;
				for (CellImage cell : cellImages) {
					// calculate image scale
					float scaleX = getWidth() / cell.bitmap.getWidth();
					float scaleY = getHeight() / cell.bitmap.getHeight();
					cell.matrix.setScale(scaleX, scaleY);
				}

				for (EditableSticker cell : tokenList) {
					if (cell.visible) {
						cell.moveTo(centerX, centerY);
					}
				}

				resetLayout = false;

				DebugLog.logDebug("xxw2","onLayout changed:" + changed + " | resetLayout:" + resetLayout);
				DebugLog.logDebug("xxw2","onLayout centerX:" + centerX +  "  | centerY:"+ centerY);
				DebugLog.logDebug("xxw2","onLayout centerTmpX:" + centerTmpX +  "  | centerTmpY:"+ centerTmpY);
			}
		}
	}

	/**
	 * Position used for stickers of type 0 and 3 when addCell places them. It is set through
	 * setTempCenter.
	 */
	public float tempCenterX = 0,tempCenterY = 0;


	/**
	 * A sticker with no host is bound to the active host. A sticker bound to a different host
	 * throws. Placement only happens when the sticker is visible and the centre is known.
	 */
	public void addCell(EditableSticker cell, boolean isCellVisible) {
		if (cell.getHost() == null) {
			cell.setHost(tokenList);
		} else if (tokenList != cell.getHost()) {
			throw new RuntimeException("bad token list");
		}
		tokenList.addCell(cell);

		DebugLog.logDebug("xxw2","FreeCell centerX:" + centerX +  "  | centerY:"+ centerY);
		DebugLog.logDebug("xxw2","FreeCell centerTmpX:" + centerTmpX +  "  | centerTmpY:"+ centerTmpY);

		cell.visible = isCellVisible;
		if (isCellVisible && centerX > 0 && centerY > 0) {
			if(cell.stickerType == 0 || cell.stickerType == 3){
				cell.moveTo((int)tempCenterX,(int)tempCenterY);
			}else{
				cell.moveTo(centerX,centerY);
			}
			// Whatever the branch, centerTmpX/Y end up equal to centerX/Y after this step.
			if((centerTmpX == 0 && centerTmpY == 0) || (centerX != centerTmpX || centerY != centerTmpY)){
				centerTmpX = centerX;
				centerTmpY = centerY;
			}

		}
		cell.setTextChangeListener(new EditableSticker.TextChangeListener() {
			@Override
			public void onTextChanged(String text) {
				invalidate();
			}
		});
		invalidate();
	}
	/**
	 * MODE_FLIP toggles editMode on a quick press of the top-right control. MODE_ACTION_CANCEL
	 * marks a press that hit no region of the selected sticker.
	 */
	static final int MODE_NONE = 0x0;
	static final int MODE_MOVE = 0x01;
	static final int MODE_DELETE = 0x02;
	static final int MODE_ROTATE = 0x03;
	static final int MODE_ACTION_CANCEL = 0x04;
	static final int MODE_FLIP = 0x05;

	private int touchMode = MODE_NONE;
	public boolean editMode = false;
	public PointF currentPoint = new PointF();
	private PointF cellOrigin = new PointF();
	/**
	 * Finger distance from the pivot at rotate touch-down. Scale factors divide by it.
	 */
	private float initialDistance = 1;
	public float initialAngle = 0;
	private long pressTime;
	private float downX = 0, downY = 0;
	private Bitmap rotateBitmap, deleteBitmap;
	private int touchSlop;
	public boolean resetLayout = true;

	public int borderX;
	public int borderY;
	public int borderWidth;
	public int borderHeight;

	/**
	 * Returns the host's selection, not the touchedCell field.
	 */
	public EditableSticker getTouchedCell() {
		return tokenList.getSelectedCell();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (drawShow) {
			int actionCode = event.getAction() & MotionEvent.ACTION_MASK;
			switch (actionCode) {
				case MotionEvent.ACTION_DOWN:
					// Gestures only act on the selected sticker. With no selection, a press
					// changes nothing.
					if (!tokenList.hasNoSelection()) {
						if (touchedCell == null) {
							touchedCell = tokenList.getSelectedCell();
						} else {
							// Refreshes touchedCell when the selection's layer differs from the
							// layer of the sticker held here.
							if (touchedCell.position != tokenList.getSelectedCell().position) {
								touchedCell = getTokenList().getSelectedCell();
							}
						}
						if (touchedCell == null)
							return false;

						// Stickers with a hidden border are not manipulated. Returning false on a
						// down event means Android sends no further events for this gesture.
						if (touchedCell.hideBorder) {
							touchedCell = null;
							return false;
						}

						downX = event.getX();
						downY = event.getY();

						// Inverse-maps the press into the sticker's own unrotated coordinates, for
						// the body hit test below.
						Matrix m = new Matrix();
						m.set(touchedCell.getMatrix());
						m.invert(m);
						float[] unrotatedCoords = new float[2];
						m.mapPoints(unrotatedCoords, new float[]{downX, downY});

						RectF bt;
						// Regions are tried in a fixed order, which resolves overlaps: top-right
						// flip control first, even in edit mode; then delete and rotate, only
						// outside edit mode; then the sticker body.
						if (touchedCell.getTopRightRect().contains(downX, downY)) {
							touchMode = MODE_FLIP;
							touchedCell.saveMatrix();
							pressTime = System.currentTimeMillis();
							tapPending = false;
							cellOrigin = touchedCell.getCenter();

							// Integer division, so an odd width such as 201 gives a halfWidth of
							// 100.
							int[] dimensions = touchedCell.getSize();
							halfWidth = dimensions[0] / 2;
							halfHeight = dimensions[1] / 2;

						} else if (!editMode && touchedCell.getDeleteRect().contains(downX, downY)) {

							touchMode = MODE_DELETE;
							// The press only marks the sticker and hands it to the type listener.
							// ACTION_UP does nothing for delete mode except reset.
							touchedCell.optionType = 1;

							// SAVEMATRIX
							touchedCell.saveMatrix();

							pressTime = System.currentTimeMillis();
							tapPending = true;

							tokenList.dispatchCellType(touchedCell);

						} else if (!editMode && (bt = touchedCell.getRotateRect()).contains(downX, downY)) {

							touchMode = MODE_ROTATE;

							// The sticker centre at touch-down becomes the pivot for the whole
							// rotate gesture.
							currentPoint = touchedCell.getCenter();
							initialDistance = distanceFromPoint(event, currentPoint);
							initialAngle = angleFromPoint(event, currentPoint);

							// The first rotate gesture on an active sticker stores the handle's
							// angle as the sticker's rotation and clears active. Later gestures
							// keep that stored angle.
							if (touchedCell.active) {
								rotationOffset = angleToPoint(bt.centerX(), bt.centerY(), currentPoint);
								touchedCell.rotation = rotationOffset;
								angleOffset = initialAngle - rotationOffset;
								touchedCell.active = false;
							} else {
								rotationOffset = angleToPoint(bt.centerX(), bt.centerY(), currentPoint);
								angleOffset = initialAngle - rotationOffset;
							}

							// SAVEMATRIX
							touchedCell.saveMatrix();
							tapPending = false;

							if (touchCallback != null) {
								touchCallback.onEditModeChanged(editMode);
							}

						} else if (touchedCell.getMappedRect().contains(downX, downY) && unrotatedCoords[0] > 0
								&& unrotatedCoords[0] < touchedCell.getWidth() && unrotatedCoords[1] > 0
								&& unrotatedCoords[1] < touchedCell.getHeight()) {

							touchMode = MODE_MOVE;

							// SAVEMATRIX
							touchedCell.saveMatrix();

							pressTime = System.currentTimeMillis();

							tapPending = true;
							cellOrigin = touchedCell.getCenter();
							int[] dimensions1 = touchedCell.getSize();
							halfWidth = dimensions1[0] / 2;
							halfHeight = dimensions1[1] / 2;

							if (touchCallback != null) {
								touchCallback.onEditModeChanged(editMode);
							}
						}

						// A press that hit nothing becomes MODE_ACTION_CANCEL. Moves are then
						// ignored and touch-up reports onTapAt.
						if (touchMode == MODE_MOVE || touchMode == MODE_ROTATE || touchMode == MODE_FLIP) {
							touchedCell.hitTest(new PointF(downX, downY), actionCode, editMode);
						} else if (touchMode != MODE_DELETE) {
							touchMode = MODE_ACTION_CANCEL;
						}
					}
					break;

				case MotionEvent.ACTION_MOVE:


					if (touchMode != MODE_ACTION_CANCEL && touchMode != MODE_DELETE) {
						// do the transformation here.
						if (touchedCell != null && !ignoreTouch) {
							// With touchSlop 3, a drift of 2 pixels on each axis keeps the tap
							// alive, and 3 on either axis ends it.
							if (tapPending) {
								int deltaX = (int) Math.abs(event.getX() - downX);
								int deltaY = (int) Math.abs(event.getY() - downY);
								tapPending = deltaX < touchSlop && deltaY < touchSlop;
							}

							Matrix m = new Matrix();
							if (!tokenList.hasNoSelection()) {
								if (touchedCell.isEditable()) {

									float lx, ly;
									switch (touchMode) {
										// The offset from the down point is applied to the saved
										// matrix, so each move replaces the last one rather than
										// adding to it. For example, down at 100,100 and now at
										// 130,90 gives a translation of 30,-10.
										case MODE_MOVE:
											lx = event.getX() - downX;
											ly = event.getY() - downY;
											DebugLog.logInfo("xxw3", "lx: " +lx + " | ly: " + ly );
											if ((lx == 0) && (ly == 0))
												break;
											// The centre is read before this move's translation,
											// so the listener receives the previous centre.
											currentPoint = touchedCell.getCenter();
											m.set(touchedCell.getSavedMatrix());
											m.postTranslate(lx, ly);
											touchedCell.setMatrix(m);

											if (touchCallback != null) {
												touchCallback.onCellTransformDetailed(touchMode, touchedCell.getMatrix(),
														lx, ly, 0, 0, 0, touchedCell.getPoints(), currentPoint.x,
														currentPoint.y, 0, 0, 0, editMode);
											}
											invalidate();
											break;

										case MODE_ROTATE:
											// Rotation is the finger's angle change around the
											// pivot since touch-down. Scale is the distance ratio:
											// for example, 100 pixels at down and 150 now gives
											// 1.5.
											float rotAngle = angleFromPoint(event, currentPoint);
											rotation = rotAngle - initialAngle;

											touchDistance = distanceFromPoint(event, currentPoint);
											scaleFactor = (touchDistance / initialDistance);

											// Shrinking stops once the finger is within 40 pixels
											// of the pivot, and the last matrix is kept.
											if (scaleFactor < 1 && touchDistance < 40)
												break;

											// do logic to scale and rotate the cell here.

											m.set(touchedCell.getSavedMatrix());
											m.postScale(scaleFactor, scaleFactor, currentPoint.x, currentPoint.y);
											m.postRotate(rotation, currentPoint.x, currentPoint.y);
											touchedCell.setMatrix(m);

											// drot measures how far the finger has turned past the
											// stored rotation plus the offset from touch-down. It
											// is only reported to the listener.
											float totalDelta = rotAngle - touchedCell.rotation;
											float drot = totalDelta - angleOffset;

											if (touchCallback != null) {
												touchCallback.onCellTransformDetailed(touchMode, touchedCell.getMatrix(),
														0, 0, scaleFactor, scaleFactor, rotation, touchedCell.getPoints(),
														currentPoint.x, currentPoint.y, drot, 0, initialAngle, editMode);
											}
											invalidate();
											break;
									}
								}
							}

						}

					}
					break;
				case MotionEvent.ACTION_UP:

					if (touchMode != MODE_DELETE && !tokenList.hasNoSelection() && touchedCell != null && !ignoreTouch) {
						if (touchMode != MODE_ACTION_CANCEL) {
							float dx = event.getX() - downX;
							float dy = event.getY() - downY;
							boolean singleTap = false;
							// The tap threshold here is 5 pixels on truncated deltas, separate
							// from touchSlop. Only move mode reports onTap.
							if (Math.abs((int) dx) < 5 && Math.abs((int) dy) < 5) {
								if (touchCallback != null && touchMode == MODE_MOVE) {
									touchCallback.onTap();
									singleTap = true;
								}
							}

							switch (touchMode) {
								// The centre may travel up to halfWidth - 20 beyond each side, so
								// about 20 pixels of the sticker stay on screen. Offsets are
								// measured from cellOrigin and applied to the saved matrix, so the
								// centre lands exactly on the limit. For example, with width 1080,
								// halfWidth 200 and origin 900, the limit is 1260 and offsetX is
								// 360.
								case MODE_MOVE:
									float offsetX = 0f;
									boolean hitBorderX = false;
									float offsetY = 0f;
									boolean hitBorderY = false;
									currentPoint = touchedCell.getCenter();

									if (dx != 0) {
										if (dx > 0) {
											if (currentPoint.x > canvasWidth + halfWidth - 20) {
												offsetX = (canvasWidth + halfWidth - 20) - cellOrigin.x;
												hitBorderX = true;
											}
										} else {
											if (currentPoint.x < -halfWidth + 20) {
												offsetX = (-halfWidth + 20) - cellOrigin.x;
												hitBorderX = true;
											}
										}
									}

									if (dy != 0) {
										if (dy > 0) {
											// The vertical limits use the view's top and bottom
											// edges, not the buffer height.
											if (currentPoint.y > getBottom() + halfHeight - 20) {
												offsetY = (getBottom() + halfHeight - 20) - cellOrigin.y;
												hitBorderY = true;
											}
										} else {
											if (currentPoint.y < getTop() - halfHeight + 20) {
												offsetY = (getTop() - halfHeight + 20) - cellOrigin.y;
												hitBorderY = true;
											}
										}
									}

									if (hitBorderX || hitBorderY) {
										// pull the cell back inside the border
										Matrix m = new Matrix();
										m.set(touchedCell.getSavedMatrix());

										// An axis that was not clamped keeps the raw drag delta.
										if (hitBorderX && hitBorderY) {
											m.postTranslate(offsetX, offsetY);
										} else if (hitBorderY) {
											m.postTranslate(dx, offsetY);
										} else {
											m.postTranslate(offsetX, dy);
										}
										touchedCell.setMatrix(m);
										if (touchCallback != null) {
											touchCallback.onCellTransformDetailed(touchMode, touchedCell.getMatrix(), dx,
													dy, 0, 0, 0, touchedCell.getPoints(), currentPoint.x, currentPoint.y,
													0, 0, 0, editMode);
										}
										// Refreshed so the closing callbacks receive the clamped
										// centre.
										currentPoint = touchedCell.getCenter();
									}
									break;
								case MODE_ROTATE:
									float angle = angleFromPoint(event, currentPoint);
									float totalDelta = angle - touchedCell.rotation;
									float drot = totalDelta - angleOffset;
									// Snap on release: when drot is within 8 degrees, the algebra
									// reduces the rotation to the sticker's stored rotation minus
									// rotationOffset. This turns the handle back to its stored
									// angle. For example, stored 45 and handle at 30 at touch-down
									// gives 15.
									if (Math.abs(drot) > 0 && Math.abs(drot) <= 8) {
										touchDistance = distanceFromPoint(event, currentPoint);
										scaleFactor = (touchDistance / initialDistance);
										drot = -drot;
										rotation = (angle + drot) - initialAngle;

										Matrix m = new Matrix();
										m.set(touchedCell.getSavedMatrix());
										m.postScale(scaleFactor, scaleFactor, currentPoint.x, currentPoint.y);
										m.postRotate(rotation, currentPoint.x, currentPoint.y);
										touchedCell.setMatrix(m);

										if (touchCallback != null) {
											touchCallback.onCellTransformDetailed(touchMode, touchedCell.getMatrix(), 0,
													0, scaleFactor, scaleFactor, rotation, touchedCell.getPoints(),
													currentPoint.x, currentPoint.y, 0, 0, initialAngle, editMode);
										}
									}
									break;
							}

							// Move and rotate gestures finish with a summary callback followed by
							// onTouchEnd.
							if ((touchCallback != null) && ((touchMode == MODE_MOVE) || (touchMode == MODE_ROTATE))) {
								touchCallback.onCellTransform(touchMode, touchedCell.getMatrix(), dx, dy, scaleFactor,
										currentPoint.x, currentPoint.y, singleTap, editMode);
							}

							if ((touchCallback != null && touchMode == MODE_MOVE)
									|| (touchCallback != null && touchMode == MODE_ROTATE)) {

								touchCallback.onTouchEnd();
							}

							DebugLog.logInfo(null,"action up.... ");

							// A press held under 1000 ms that never drifted touchSlop counts as a
							// click on the sticker.
							if (tapPending && System.currentTimeMillis() - pressTime < 1000) {
								if (!tokenList.hasNoSelection()) {
									touchedCell.notifyClick();
								}
							}

							// A quick press on the top-right control toggles editMode. While
							// editMode is on, touch-down skips the delete and rotate regions.
							if (touchMode == MODE_FLIP && System.currentTimeMillis() - pressTime < 1000) {
								if (editMode) {
									editMode = false;

								} else {
									editMode = true;
								}

								if (touchCallback != null) {
									touchCallback.onSelectionChanged(editMode);
								}
								invalidate();
							}

						} else if (touchCallback != null) {
							// A cancelled press reports the raw lift coordinates instead.
							touchCallback.onTapAt(event.getX(), event.getY());
						}
						touchMode = MODE_NONE;
						touchedCell = null;
					} else {
						// This path also ends a lock set by lockSelectionMode.
						touchMode = MODE_NONE;
						touchedCell = null;
						ignoreTouch = false;
					}
					break;
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Uses atan2 on screen coordinates, where y grows downward, so angles run from -180 to 180
	 * with clockwise positive. A point directly below the centre gives 90.
	 */
	private float angleFromPoint(MotionEvent event, PointF center) {
		double angle = Math.atan2(event.getY() - center.y, (double) (event.getX() - center.x));
		return (float) Math.toDegrees(angle);
	}

	private float angleToPoint(float x, float y, PointF center) {
		double angle = Math.atan2(y - center.y, (double) (x - center.x));
		return (float) Math.toDegrees(angle);
	}

	public EditableSticker addTextCell(String text, int[] colorSetting, int key){
		return addTextCellWithType(text, colorSetting,key,0);
	}

	/**
	 * The temporary centre only affects stickers of type 0 or 3 when addCell places them.
	 */
	public EditableSticker addTextCellAt(String text, int[] colorSetting, int key, int layer, float tmpCenterX, float tmpCenterY){
		setTempCenter(tmpCenterX, tmpCenterY);
		return addTextCellWithType(text, colorSetting,key,layer);
	}

	/**
	 * Null or empty text throws. The sticker is selected before it is added, so selection
	 * listeners fire before change listeners.
	 */
	public EditableSticker addTextCellWithType(String text, int[] colorSetting, int key, int layer) {
		if(TextUtils.isEmpty(text)){
			throw new IllegalArgumentException("text can not be null");
		}
		EditableSticker tokenVg = new EditableSticker(tokenList ,text, colorSetting,key,layer);
		tokenList.setSelectedCell(tokenVg);
		addCell(tokenVg,true);
		return tokenVg;
	}

	public FreePuzzleHost getTokenList() {
		return tokenList;
	}

	public interface PuzzleTouchListener {
		void onCellTransform(int mode, Matrix matrix, float trX, float trY, float scaleX, float scaleY,
				 float rotation, boolean singleTap, boolean editMode);

		void onCellTransformDetailed(int mode, Matrix matrix, float dx, float dy, float scaleX, float scaleY,
				float rotation, float[] coords, float rotX, float rotY, float dr, double dist, float angle,
				boolean editMode);

		void onEditModeChanged(boolean editMode);

		void onSelectionChanged(boolean isSelected);

		void onTap();

		void onTapAt(float x, float y);

		void onTouchEnd();
	}

	public void setTouchCallback(PuzzleTouchListener touchCallback) {
		this.touchCallback = touchCallback;
	}

	float touchDistance;
	float scaleFactor;
	public float rotation;

	/**
	 * Expects at least four entries in the order x, y, width, height. A null array is ignored.
	 */
	public void setBorder(int[] border) {
		if (border != null) {
			borderX = border[0];
			borderY = border[1];
			borderWidth = border[2];
			borderHeight = border[3];
			DebugLog.logInfo("xxw1", "x=" + borderX + "---y=" + borderY + "---w=" + borderWidth + "---h=" + borderHeight);
		}
	}



	public void setResetLayout(boolean resetLayout) {
		this.resetLayout = resetLayout;
	}

	public void setCenter(int centerX, int centerY) {
		this.centerX = centerX;
		this.centerY = centerY;
	}

	public void getPointCenter() {
		EditableSticker cell = tokenList.getSelectedCell();
		cell.getCenter();
	}

	/**
	 * Saves the current matrix and starts from it, unless the centre has a zero coordinate, in
	 * which case it starts from the identity matrix. The sticker is then moved toward the target
	 * in steps.
	 */
	public void centerCellAt(float centerX, float centerY) {
		Matrix cellMatrix = new Matrix();
		EditableSticker cell = tokenList.getSelectedCell();
		if (cell != null) {
			cell.saveMatrix(); //現在のマトリックスを保存
			currentPoint = cell.getCenter();
			if (currentPoint.x != 0 && currentPoint.y != 0) {
				cellMatrix.set(cell.getSavedMatrix());//保存したマトリックスから
			}
			adjustCellMatrix(cell, cellMatrix, centerX, centerY, 1);
		}
	}


	/**
	 * Translates by the gap between the target and the current centre, re-reads the centre, and
	 * recurses while the y coordinate still differs. The count runs 1 to 4, so there are at most
	 * four passes.
	 */
	public void adjustCellMatrix(EditableSticker cell, Matrix cellMatrix, float centerX, float centerY, int count) {
		cellMatrix.postTranslate(centerX - currentPoint.x, centerY - currentPoint.y);
		cell.setMatrix(cellMatrix);
		currentPoint = cell.getCenter();
		DebugLog.logInfo("xxw3", "mid" + count + " ："+ currentPoint.x + " | " + currentPoint.y + "| centerX:" + centerX + "| centerY");
		// 5回まで繰り返し実行チェック
		if (count + 1 < 5) {
			if (currentPoint.y != centerY) {
				int num = count + 1;
				adjustCellMatrix(cell, cellMatrix, centerX, centerY, num);
			}
		}

	}

	/**
	 * Needs a selected sticker. It scales and rotates around that sticker's centre, on top of its
	 * current matrix.
	 */
	public void scaleAndRotateCell(float scale, float scale1, float rotation) {
		EditableSticker cell = tokenList.getSelectedCell();
		cell.saveMatrix(); //現在のマトリックスを保存
		currentPoint = cell.getCenter();

		Matrix cellMatrix = new Matrix();
		cellMatrix.set(cell.getSavedMatrix());
		cellMatrix.postScale(scale, scale1, currentPoint.x, currentPoint.y);
		cellMatrix.postRotate(rotation, currentPoint.x, currentPoint.y);
		cell.setMatrix(cellMatrix);
		invalidate();

	}

	/**
	 * Handle angle minus the stored rotation, in degrees. It is 0 when the handle sits at its
	 * stored angle.
	 */
	public float getRotationDelta(EditableSticker cell) {
		currentPoint = cell.getCenter();
		RectF bt = cell.getRotateRect();

		float tempRotationOffset = angleToPoint(bt.centerX(), bt.centerY(), currentPoint);
		return tempRotationOffset - cell.rotation;
	}


	/**
	 * Does the same bookkeeping as a first rotate touch-down on an active sticker, and returns the
	 * stored angle.
	 */
	public float syncCellRotation(EditableSticker cell) {
		currentPoint = cell.getCenter();
		RectF bt = cell.getRotateRect();

		cell.rotation = angleToPoint(bt.centerX(), bt.centerY(), currentPoint);
		cell.active = false;

		return cell.rotation;
	}



	private float distanceFromPoint(MotionEvent event, PointF center) {
		float dx = event.getX() - center.x;
		float dy = event.getY() - center.y;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * Every sticker's controls are hidden first. Only the selected sticker's controls come back
	 * when showing.
	 */
	public void setIsDrawShow(boolean isDrawShow) {
		this.drawShow = isDrawShow;
		if (tokenList != null) {
			for (EditableSticker cell : tokenList) {
				cell.showControls = false;
			}
			if (isDrawShow) {
				EditableSticker cell = tokenList.getSelectedCell();
				if (cell != null) {
					cell.showControls = isDrawShow;
				}
			}
			invalidate();
		}
	}

	/**
	 * Shows or hides controls on every sticker at once.
	 */
	public void setIsDrawShowAll(boolean isDrawShow) {
		this.drawShow = isDrawShow;
		if (tokenList != null) {
			for (EditableSticker cell : tokenList) {
				cell.showControls = isDrawShow;
			}
			invalidate();
		}
	}

	/*
	 * Leaves edit mode and keeps handling touches.
	 */
	public void exitSelectionMode() {
		if (editMode) {
			editMode = false;
			ignoreTouch = false;
			invalidate();
		}
	}

	/*
	 * Leaves edit mode and ignores touches until the next touch-up.
	 */
	public void lockSelectionMode() {
		if (editMode) {
			editMode = false;
			ignoreTouch = true;
			invalidate();
		}
	}

	/**
	 * Used by the next addCell for stickers of type 0 or 3.
	 */
	public void setTempCenter(float centerX,float centerY){
		tempCenterX = centerX;
		tempCenterY = centerY;
	}
}
