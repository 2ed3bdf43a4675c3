/*
 * Models one movable text or bitmap sticker whose local rectangle, from (0, 0) to (width, height),
 * is mapped through currentMatrix to four corner points. The delete and rotate control rectangles
 * are centered on the top-left and bottom-right corners. Every matrix change goes through
 * setMatrix, which refreshes those points, so drawing, hit testing and control lookup all read the
 * same state. Gesture steps arrive as handler messages applied on top of savedMatrix. The
 * constructor must reach initText for the sticker to have a size, and the host decides which
 * sticker is selected and so shows its border and controls.
 */
package com.syvirel.lyricalvideomaker.tool;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.syvirel.lyricalvideomaker.VideoEditorApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EditableSticker {
	public static final Paint iconPaint = new Paint();
	/**
	 * Shared by every instance: each constructor rewrites the border stroke width, so the last
	 * sticker built sets it for all of them.
	 */
	public static final Paint borderPaint;
	public static final Paint highlightPaint;
	public String fontName;
	private Bitmap bitmap;
	private float[] initialPoints;
	/**
	 * Mapped corners stored as x, y pairs for top-left, top-right, bottom-left and bottom-right;
	 * updatePoints replaces the array rather than writing into it.
	 */
	private float[] cornerPoints;
	private RectF initialRect;
	private RectF contentRect;
	private PointF centerPoint;
	private Paint textPaint;
	private StickerActionListener actionListener;
	private TextChangeListener textChangeListener;
	private long lastClickTime;
	private RectF deleteRect;
	private RectF rotateRect;
	private RectF topRightRect;
	public String text;
	public int position;
	public float pointX;
	public float pointY;
	TransformListener transformListener;
	FontSource fontSource;
	public boolean hideBorder;
	/**
	 * savedMatrix is a snapshot taken by saveMatrix, and the handler and moveTo build their new
	 * transforms from it.
	 */
	private Matrix currentMatrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	private int width = -1;
	private int height = -1;
	private boolean selectable = true;
	private boolean touchEnabled = true;
	private boolean editable = true;
	public List<String> lines = new ArrayList<>();
	private float scaleX = 1.0f;
	private float scaleY = 1.0f;
	boolean showControls = true;
	private int state = 0;
	int statusBarHeight = -1;
	int contentTop = -1;
	public boolean fontChanged = true;
	public float rotation = 0.0f;
	public float zoom = 0.0f;
	public boolean active = true;
	public int drawMode = -1;
	public int startTime = 0;
	public int endTime = 0;
	public int stickerType = 0;
	public int padding = 20;
	public int lineCount = 1;
	public Paint strokePaint = new Paint();
	public int textColor = -1;
	public Paint.Align textAlign = Paint.Align.CENTER;
	/**
	 * Each message applies one gesture step to a copy of the freshly saved matrix. It scales and
	 * rotates about the center when what is below 35, adds the extra rotation when what is 49,
	 * always translates, then redraws the host view. E.g. what 10 with values {5, 0, 2, 0, 0}
	 * doubles the size about the center and shifts it 5 px right.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			DebugLog.logInfo(null, "msg what:" + message.what);
			// obj holds [dx, dy, scale, rotation, extra rotation]
			float[] values = (float[]) message.obj;
			EditableSticker.this.saveMatrix();
			PointF center = EditableSticker.this.getCenter();
			Matrix matrix = new Matrix(EditableSticker.this.getSavedMatrix());
			if (message.what < 35) {
				matrix.postScale(values[2], values[2], center.x, center.y);
				matrix.postRotate(values[3], center.x, center.y);
			}
			if (message.what == 49) {
				matrix.postRotate(values[4], center.x, center.y);
			}
			matrix.postTranslate(values[0], values[1]);
			EditableSticker.this.setMatrix(matrix);
			EditableSticker.this.getHost().getView().invalidate();
		}
	};
	private FreePuzzleView.FreePuzzleHost host;
	public boolean visible;
	public int textMode;
	public int boxWidth;
	public int boxHeight;
	/** The rotation the sticker had when it was made, kept with its entity. */
	public float rotateInit;
	/** What the last control touched does: 1 is the close (delete) control. */
	public int optionType;

	static {
		iconPaint.setAntiAlias(true);
		iconPaint.setColor(-16776961);
		borderPaint = new Paint();
		borderPaint.setAntiAlias(true);
		borderPaint.setColor(-1);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(3.0f);
		highlightPaint = new Paint();
		highlightPaint.setAntiAlias(true);
		highlightPaint.setColor(Color.parseColor("#5eff2d6f"));
	}

	/**
	 * bounds is read as left, top, right, bottom. splitLines runs first so that lineCount is
	 * known. Only type 0 with text mode 0 keeps the given position, while the other handled types
	 * start at the origin. An unhandled type skips initText, so width and height stay -1 and there
	 * are no corner points.
	 */
	public EditableSticker(FreePuzzleView.FreePuzzleHost host, String text, int[] bounds, int stickerType, int textMode) {
		initTextPaint();
		this.host = host;
		this.visible = true;
		this.active = true;
		this.drawMode = 1;
		this.stickerType = stickerType;
		this.textMode = textMode;
		this.boxWidth = bounds[2] - bounds[0];
		this.boxHeight = bounds[3] - bounds[1];
		splitLines(text);
		switch (stickerType) {
			case 0:
				if (textMode == 1) {
					borderPaint.setStrokeWidth(3.0f);
					// lineCount is 1 on every path that reaches this product, since splitLines
					// only counts lines for type 0 with text mode 0, which takes the branch below.
					initText(text, new RectF(0.0f, 0.0f, (float) this.boxWidth, (float) (this.boxHeight * this.lineCount)));
					break;
				}
				borderPaint.setStrokeWidth(3.0f);
				initText(text, new RectF((float) bounds[0], (float) bounds[1], (float) bounds[2], (float) bounds[3]));
				break;
			case 1:
			case 4:
				borderPaint.setStrokeWidth(4.0f);
				initText(text, new RectF(0.0f, 0.0f, (float) this.boxWidth, (float) (this.boxHeight * this.lineCount)));
				break;
			case 2:
				borderPaint.setStrokeWidth(8.0f);
				initText(text, new RectF(0.0f, 0.0f, (float) this.boxWidth, (float) (this.boxHeight * this.lineCount)));
				break;
			case 3:
				borderPaint.setStrokeWidth(5.0f);
				initText(text, new RectF(0.0f, 0.0f, (float) this.boxWidth, (float) (this.boxHeight * this.lineCount)));
				break;
			default:
				break;
		}
	}

	/**
	 * Matrix.set copies the values, so later changes to currentMatrix leave this snapshot as it
	 * is.
	 */
	public void saveMatrix() {
		this.savedMatrix.set(this.currentMatrix);
	}

	private void checkHost() {
		if (this.host == null) {
			throw new NullPointerException("tokenList is required");
		}
	}

	public void setPosition(int position) {
		this.position = position;
	}

	private void initTextPaint() {
		this.textPaint = new Paint();
		this.textPaint.setAntiAlias(true);
		this.textPaint.setTextSize(50.0f);
		this.textPaint.setColor(-16777216);
	}

	public int getWidth() {
		return this.width;
	}

	public int getHeight() {
		return this.height;
	}

	public boolean isEditable() {
		return this.editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	/**
	 * The identity matrix is set before the text, so the unmapped corners that setText writes are
	 * also the mapped ones.
	 */
	public void initText(String text, RectF rect) {
		this.initialRect = rect;
		setMatrix(new Matrix());
		setText(text, rect);
	}

	/**
	 * Null or empty text changes nothing. The size comes from initialRect, which is taken from
	 * rect only when none is set yet, so later calls keep the first size and only replace the
	 * text. The size is truncated to int, e.g. 199.7 becomes 199.
	 */
	public void setText(String text, RectF rect) {
		if (!TextUtils.isEmpty(text)) {
			if (this.initialRect == null) {
				this.initialRect = rect;
			}
			int rectWidth = (int) this.initialRect.width();
			if (text == null) {
				throw new NullPointerException("text cannot be null");
			}
			if (text.length() != 0) {
				this.text = text;
				this.width = (int) this.initialRect.width();
				this.height = (int) this.initialRect.height();
				this.contentRect = new RectF(0.0f, 0.0f, (float) this.width, (float) this.height);
				this.cornerPoints = this.initialPoints = new float[]{0.0f, 0.0f, (float) this.width, 0.0f, 0.0f, (float) this.height, (float) this.width, (float) this.height};
				if (this.textChangeListener != null) {
					this.textChangeListener.onTextChanged(text);
				}
			}
		}
	}

	public Matrix getMatrix() {
		return this.currentMatrix;
	}

	public void moveTo(int x, int y) {
		int left = (int) (x - this.width * this.scaleX / 2.0f);
		int top = (int) (y - this.height * this.scaleY / 2.0f);
		saveMatrix();
		Matrix matrix = new Matrix(getSavedMatrix());
		// The translation moves the current mapped center onto (x, y), keeping any scale and
		// rotation already in the saved matrix.
		PointF center = getCenter(matrix);
		// E.g. a mapped center of (100, 50) and a target of (300, 200) give a translation of (200,
		// 150).
		matrix.postTranslate(x - center.x, y - center.y);
		setMatrix(matrix);
	}

	/**
	 * Mode 1 needs text and mode 0 needs a bitmap, which it keeps; mode 2 uses the bitmap kept
	 * before. Controls show only while the host reports this sticker as selected and showControls
	 * is true.
	 */
	public void draw(Canvas canvas, Bitmap bitmap, boolean notifyTransform) {
		if (this.visible) {
			if (this.text != null && this.drawMode == 1) {
				drawTextFrame(canvas);
			} else if (bitmap != null && this.drawMode == 0) {
				this.bitmap = bitmap;
				drawBitmap(canvas);
			} else if (this.drawMode == 2) {
				drawBitmapText(canvas);
			}
			if (this.host.isSelected(this) && this.showControls) {
				drawControls(canvas, notifyTransform);
			}
		}
	}

	private void drawControls(Canvas canvas, boolean notifyTransform) {
		canvas.save();
		// The listener is cleared after this check whether or not notifyTransform let it fire, so
		// it is called at most once.
		if (this.transformListener != null && this.cornerPoints != null) {
			if (notifyTransform) {
				this.transformListener.onTransform(this.cornerPoints, getMatrix());
			}
			this.transformListener = null;
		}
		if (!this.hideBorder) {
			if (!getHost().getView().ignoreTouch) {
				// Type 3 gets only the rotate icon on the bottom-right corner. Both icons are
				// skipped while the host view has ignoreTouch set. Half sizes use integer
				// division, so a 47 px icon is offset by 23 px.
				if (this.stickerType != 3) {
					Bitmap deleteBitmap = getHost().getView().getDeleteBitmap();
					float left = this.cornerPoints[0] - deleteBitmap.getWidth() / 2;
					float top = this.cornerPoints[1] - deleteBitmap.getHeight() / 2;
					Matrix matrix = new Matrix();
					matrix.setTranslate(left, top);
					canvas.drawBitmap(deleteBitmap, matrix, iconPaint);
				}
				Bitmap rotateBitmap = getHost().getView().getRotateBitmap();
				float left = this.cornerPoints[6] - rotateBitmap.getWidth() / 2;
				float top = this.cornerPoints[7] - rotateBitmap.getHeight() / 2;
				Matrix matrix = new Matrix();
				matrix.setTranslate(left, top);
				canvas.drawBitmap(rotateBitmap, matrix, iconPaint);
			}
			canvas.restore();
		}
	}

	private void drawBitmap(Canvas canvas) {
		canvas.save();
		canvas.drawBitmap(this.bitmap, this.currentMatrix, iconPaint);
		if (this.host.isSelected(this) && this.showControls) {
			Path path = new Path();
			path.moveTo(this.cornerPoints[0], this.cornerPoints[1]);
			path.lineTo(this.cornerPoints[2], this.cornerPoints[3]);
			path.lineTo(this.cornerPoints[6], this.cornerPoints[7]);
			path.lineTo(this.cornerPoints[4], this.cornerPoints[5]);
			path.close();
			canvas.drawPath(path, borderPaint);
			drawControls(canvas, true);
		}
	}

	/**
	 * The visible frame's top is used when it is non-zero; otherwise the height is read by
	 * reflection from the platform's internal dimension resource. A failed lookup caches 0, and
	 * since the cache test is for -1 it is never retried.
	 */
	public int getStatusBarHeight() {
		if (this.statusBarHeight == -1) {
			Rect rect = new Rect();
			this.host.getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
			this.statusBarHeight = rect.top;
			if (this.statusBarHeight == 0) {
				try {
					Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
					Object dimen = dimenClass.newInstance();
					int resourceId = Integer.parseInt(dimenClass.getField("status_bar_height").get(dimen).toString());
					this.statusBarHeight = this.host.getActivity().getResources().getDimensionPixelSize(resourceId);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return this.statusBarHeight;
	}

	public int getContentTop() {
		checkHost();
		if (this.contentTop == -1) {
			Rect rect = new Rect();
			this.host.getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
			this.contentTop = rect.top;
			// E.g. a frame top of 63 and a status bar of 63 give 63 + 63 + 35 = 161, which is
			// cached.
			this.contentTop += getStatusBarHeight() + 35;
		}
		return this.contentTop;
	}

	/**
	 * The canvas takes currentMatrix outright, so contentRect, given in local coordinates, is
	 * drawn scaled and rotated with the sticker. Only the border and the highlight are drawn here,
	 * and while selected every draw asks for another redraw.
	 */
	private void drawTextFrame(Canvas canvas) {
		canvas.save();
		Matrix matrix = new Matrix();
		matrix.set(this.currentMatrix);
		canvas.setMatrix(matrix);
		if (this.host.isSelected(this) && !this.hideBorder) {
			canvas.drawRect(this.contentRect, borderPaint);
			if (this.host != null && this.host.getView() != null) {
				if (this.host.getView().ignoreTouch) {
					canvas.drawRect(this.contentRect, highlightPaint);
				}
				this.host.getView().invalidate();
			}
			canvas.restore();
		} else {
			canvas.restore();
		}
	}

	/**
	 * Draws nothing unless the sticker is selected; the placement is shifted down by getContentTop
	 * on top of currentMatrix.
	 */
	private void drawBitmapText(Canvas canvas) {
		canvas.save();
		Matrix matrix = new Matrix();
		matrix.set(this.currentMatrix);
		matrix.postTranslate(0.0f, (float) getContentTop());
		canvas.setMatrix(matrix);
		if (this.host.isSelected(this)) {
			canvas.drawRect(this.contentRect, borderPaint);
			if (this.text != null) {
				if (this.bitmap != null) {
					canvas.drawBitmap(this.bitmap, this.contentRect.left + this.padding / 2, this.contentRect.top + this.padding / 2, this.textPaint);
				}
				this.textPaint.setTextAlign(Paint.Align.CENTER);
				float halfWidth = (this.contentRect.right - this.contentRect.left) / 2.0f;
				Paint.FontMetrics fontMetrics = this.textPaint.getFontMetrics();
				float halfHeight = (this.contentRect.bottom - this.contentRect.top) / 2.0f;
				float ascent = fontMetrics.ascent;
				// Centers the text vertically: a 100 px high rect with ascent -40 and descent 10
				// gives a baseline of 50 - (-30) / 2 = 65.
				float baseline = halfHeight - (fontMetrics.descent + ascent) / 2.0f;
				canvas.drawText(this.text, halfWidth + this.contentRect.left, baseline + this.contentRect.top, this.textPaint);
			}
		}
		canvas.restore();
	}

	/**
	 * Both refresh the points first; getTopRightRect does not, and returns what updatePoints last
	 * stored.
	 */
	public RectF getRotateRect() {
		updatePoints();
		return this.rotateRect;
	}

	public RectF getDeleteRect() {
		updatePoints();
		return this.deleteRect;
	}

	public RectF getTopRightRect() {
		return this.topRightRect;
	}

	/**
	 * A touch on the rotate or delete control returns true even when touch is disabled. Otherwise
	 * the point must lie in the axis-aligned box and on the inner side of the top and left edges.
	 * In that case an ACTION_DOWN within 500 ms of the last one reports a double click, and the
	 * result is touchEnabled. Every other point returns false.
	 */
	public boolean hitTest(PointF point, int action, boolean flag) {
		boolean result = true;
		RectF bounds = getMappedRect();
		updatePoints();
		if (!this.rotateRect.contains(point.x, point.y) && !this.deleteRect.contains(point.x, point.y) && !this.topRightRect.contains(point.x, point.y)) {
			if (bounds.contains(point.x, point.y)) {
				this.centerPoint = new PointF();
				PointF center = this.centerPoint;
				float centerX = (bounds.right + bounds.left) / 2.0f;
				float bottom = bounds.bottom;
				center.set(centerX, (bounds.top + bottom) / 2.0f);
				PointF topLeft = new PointF(this.cornerPoints[0], this.cornerPoints[1]);
				PointF topRight = new PointF(this.cornerPoints[2], this.cornerPoints[3]);
				PointF bottomLeft = new PointF(this.cornerPoints[4], this.cornerPoints[5]);
				if (isInside(point, topLeft, topRight) && isInside(point, topLeft, bottomLeft)) {
					if (action == 0) {
						DebugLog.logInfo(null, "time Interval:" + (System.currentTimeMillis() - this.lastClickTime));
						if (System.currentTimeMillis() - this.lastClickTime < 500L && this.actionListener != null) {
							DebugLog.logInfo(null, "double click");
							this.actionListener.onDoubleClick(this);
						}
						// Stamped on every down inside the sticker, so three quick taps report two
						// double clicks.
						this.lastClickTime = System.currentTimeMillis();
					}
					if (!this.touchEnabled) {
						result = false;
					}
					return result;
				}
			}
			result = false;
		}
		return result;
	}

	/**
	 * Axis-aligned bounds of the mapped rectangle, which grow under rotation: 100 by 100 turned 45
	 * degrees gives about 141 by 141.
	 */
	public RectF getMappedRect() {
		RectF rect = new RectF(0.0f, 0.0f, (float) this.width, (float) this.height);
		this.currentMatrix.mapRect(rect);
		return rect;
	}

	/**
	 * E.g. a 200 by 100 sticker scaled by 1.5 and not rotated gives 300 by 150.
	 */
	public int[] getSize() {
		updatePoints();
		return new int[]{(int) Math.abs(this.cornerPoints[6] - this.cornerPoints[0]), (int) Math.abs(this.cornerPoints[7] - this.cornerPoints[1])};
	}

	/**
	 * The control rectangles are icon-sized squares centered on the mapped top-left (delete) and
	 * bottom-right (rotate) corners. Icon sizes fall back to 48 px when any lookup throws. A
	 * bottom-right corner at (300, 200) gives a rotate rectangle of (276, 176, 324, 224).
	 */
	public float[] updatePoints() {
		int rotateHeight = 48;
		float[] points = {0.0f, 0.0f, (float) this.width, 0.0f, 0.0f, (float) this.height, (float) this.width, (float) this.height};
		this.currentMatrix.mapPoints(points);
		this.cornerPoints = points;
		int rotateWidth = 48;
		int deleteHeight = 48;
		int deleteWidth = 48;
		try {
			deleteWidth = getHost().getView().getDeleteBitmap().getWidth();
			deleteHeight = getHost().getView().getDeleteBitmap().getHeight();
			rotateWidth = getHost().getView().getRotateBitmap().getWidth();
			rotateHeight = getHost().getView().getRotateBitmap().getHeight();
		} catch (Exception e) {
			// keep the default icon sizes
		}
		float deleteLeft = this.cornerPoints[0] - deleteWidth / 2;
		float deleteTop = this.cornerPoints[1] - deleteHeight / 2;
		this.deleteRect = new RectF(deleteLeft, deleteTop, deleteWidth + deleteLeft, deleteHeight + deleteTop);
		float rotateLeft = this.cornerPoints[6] - rotateWidth / 2;
		float rotateTop = this.cornerPoints[7] - rotateHeight / 2;
		this.rotateRect = new RectF(rotateLeft, rotateTop, rotateWidth + rotateLeft, rotateHeight + rotateTop);
		float topRightLeft = this.cornerPoints[2] - 24;
		float topRightTop = this.cornerPoints[3] - 24;
		// An empty rectangle, so its contains test in hitTest is always false.
		this.topRightRect = new RectF(-1.0f, -1.0f, -1.0f, -1.0f);
		return points;
	}

	// Checks that the point lies on the center's side of the line through start and end
	private boolean isInside(PointF point, PointF start, PointF end) {
		// The point counts as inside when the edge is within 0.1 of vertical or horizontal, or
		// when the two lines are nearly parallel. Otherwise it is inside only if it is nearer the
		// center than the point where the center-to-point line meets the edge line. E.g. center
		// (0, 0), point (1, 1) and an edge through (0, 4) and (4, 0) meet at (2, 2), so the result
		// is true.
		boolean inside = true;
		if (!(Math.abs(start.x - end.x) < 0.1) && !(Math.abs(start.y - end.y) < 0.1)) {
			float slope = (start.y - end.y) / (start.x - end.x);
			float intercept = start.y - start.x * slope;
			float centerSlope = (this.centerPoint.y - point.y) / (this.centerPoint.x - point.x);
			float centerIntercept = this.centerPoint.y - this.centerPoint.x * centerSlope;
			if (!(Math.abs(centerSlope - slope) < 0.1)) {
				PointF intersection = new PointF();
				intersection.x = (centerIntercept - intercept) / (slope - centerSlope);
				intersection.y = slope * intersection.x + intercept;
				double pointDistance = Math.pow(point.x - this.centerPoint.x, 2.0) + Math.pow(point.y - this.centerPoint.y, 2.0);
				double dx = Math.pow(intersection.x - this.centerPoint.x, 2.0);
				if (!(pointDistance < Math.pow(intersection.y - this.centerPoint.y, 2.0) + dx)) {
					inside = false;
				}
			}
		}
		return inside;
	}

	public void setTextChangeListener(TextChangeListener listener) {
		this.textChangeListener = listener;
	}

	/**
	 * fontChanged is raised on every call, even for the same font.
	 */
	public void setFont(FontSource fontSource, String fontName) {
		this.fontName = fontName;
		this.fontSource = fontSource;
		this.fontChanged = true;
		this.textPaint.setTypeface(VideoEditorApplication.getTypeface(fontName));
	}

	public void setTextColor(int color) {
		this.textColor = color;
		this.textPaint.setColor(color);
	}

	public Matrix getSavedMatrix() {
		return this.savedMatrix;
	}

	public void setMatrix(Matrix matrix) {
		this.currentMatrix.set(matrix);
		updatePoints();
	}

	public void setTextSize(float size) {
		this.textPaint.setTextSize(size);
	}

	public FreePuzzleView.FreePuzzleHost getHost() {
		return this.host;
	}

	public void setHost(FreePuzzleView.FreePuzzleHost host) {
		this.host = host;
	}

	public boolean isSelectable() {
		// A sticker with touch disabled is never selectable, whatever selectable holds.
		return this.touchEnabled ? this.selectable : false;
	}

	public void notifyClick() {
		if (this.actionListener != null) {
			this.actionListener.onClick(this);
		}
	}

	public RectF getInitialRect() {
		return this.initialRect;
	}

	public RectF getBounds() {
		RectF rect = new RectF(0.0f, 0.0f, (float) this.width, (float) this.height);
		this.currentMatrix.mapRect(rect);
		return rect;
	}

	/**
	 * A mapped rectangle's bounding box shares its center, so this is the true center even after
	 * rotation.
	 */
	public PointF getCenter(Matrix matrix) {
		RectF rect = new RectF(0.0f, 0.0f, (float) this.width, (float) this.height);
		matrix.mapRect(rect);
		return new PointF(rect.centerX(), rect.centerY());
	}

	public PointF getCurrentSize() {
		return getMappedSize(this.currentMatrix);
	}

	public PointF getMappedSize(Matrix matrix) {
		RectF rect = new RectF(0.0f, 0.0f, (float) this.width, (float) this.height);
		matrix.mapRect(rect);
		return new PointF(rect.width(), rect.height());
	}

	public PointF getCenter() {
		return getCenter(this.currentMatrix);
	}

	/**
	 * Returns the live array; since updatePoints swaps in a new one, a reference kept from here
	 * stops tracking later moves.
	 */
	public float[] getPoints() {
		return this.cornerPoints;
	}

	/**
	 * The listener fires on the next drawControls that passes notifyTransform as true, and is then
	 * dropped.
	 */
	public void setTransformListener(TransformListener listener) {
		this.transformListener = listener;
	}

	public void setTimeRange(int startTime, int endTime) {
		this.startTime = startTime;
		this.endTime = endTime;
	}

	public void setPoint(float pointX, float pointY) {
		this.pointX = pointX;
		this.pointY = pointY;
	}

	/**
	 * String.split drops trailing empty parts, so a\nb\n gives 2 lines. The other branch appends
	 * without clearing, so lines grows on repeated calls while lineCount stays 1.
	 */
	public void splitLines(String text) {
		if (this.stickerType == 0 && this.textMode == 0) {
			this.lines = Arrays.asList(text.split("\n"));
			this.lineCount = this.lines.size();
		} else {
			this.lineCount = 1;
			this.lines.add(text);
		}
	}

	public void setHideBorder(boolean hideBorder) {
		this.hideBorder = hideBorder;
	}

	/**
	 * Has no methods; setFont only stores it.
	 */
	public interface FontSource {
	}

	public interface TransformListener {
		void onTransform(float[] points, Matrix matrix);
	}

	public interface TextChangeListener {
		void onTextChanged(String text);
	}

	public interface StickerActionListener {
		void onClick(EditableSticker sticker);

		void onDoubleClick(EditableSticker sticker);
	}
}
