/*
 * Lets the user reorder clips in a grid by long-press dragging, and animates deletions; the cell
 * arithmetic assumes four columns. A touch down seen in onInterceptTouchEvent installs a
 * long-click listener that holds that event. The long click snapshots the cell into a translucent
 * ImageView added through WindowManager and hides the real cell. onTouchEvent then moves that
 * floating view, auto-scrolls near the top or bottom third, and calls reorderItems, which slides
 * the cells in between with staggered animations and, when the longest one ends, asks
 * ClipTrimAdapter to move the clip. Release removes the floating view and rebinds the adapter.
 */
package com.syvirel.lyricalvideomaker.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.adapter.ClipTrimAdapter;
import com.syvirel.lyricalvideomaker.tool.DebugLog;

public class SortClipGridViewTrim extends GridView {
	private final String TAG = "SortClipGridViewTrim" ;
	private Vibrator vibrator;
	/**
	 * Floating snapshot window; non-null only between createDragView and removeDragView, and
	 * onTouchEvent handles a drag only while it is set.
	 */
	private View dragView = null;
	private WindowManager windowManager = null;
	/**
	 * Created in createDragView and reused by every updateDragView call to move the same window.
	 */
	private WindowManager.LayoutParams layoutParams = null;
	
	/**
	 * Fixed column count for the row/column arithmetic in reorderItems and animateDeleteItem; the
	 * grid's own column setting is not read.
	 */
	private int columnCount = 4 ;
	/**
	 * Adapter position of the cell being shifted in the current loop pass.
	 */
	private int holdPosition;
	private int dragPosition;
	private int dropPosition;
	/**
	 * Where the drag began; after each committed shift it becomes the drop position, so later
	 * moves are measured from the clip's new slot.
	 */
	private int startPosition;
	private int itemHeight;
	private int itemWidth;
	
	private int downX;  
	private int downY;
	
	int touchOffsetX;  
	int touchOffsetY;  
	/**
	 * Touch point inside the grabbed cell, subtracted from raw coordinates so the snapshot stays
	 * under the finger at the same spot.
	 */
	private int itemOffsetX ; 
	private int itemOffsetY ;
	/**
	 * True from the first shift animation's start until the tagged one ends; ACTION_MOVE skips
	 * reorderItems meanwhile.
	 */
	private boolean isAnimating = false;
	private double dragScale = 1.0;
	
	/**
	 * Overwritten in initView by the sort_gridview_spacing dimension.
	 */
	private int horizontalSpacing = 10;
	private int verticalSpacing = 10;
	private int upBounce ;
	private int downBounce ;
	private int scrollStep ;
	
	/**
	 * Added to the duration, not the start time: cell i runs 300 + 20*i ms, so the last cell in a
	 * loop finishes last.
	 */
	private int animationDelayStep = 20;
	private int animationDuration = 300 ;
	/**
	 * String form of the animation whose end commits the data change; other animations' end
	 * callbacks do nothing.
	 */
	private String lastAnimationTag ;
	private ClipTrimAdapter adapter = null;
	/**
	 * One cell's own size, added to the gap fraction when computing a one-slot shift.
	 */
	private final int columnSpan = 1 ;
	
	/**
	 * True once shift animations are scheduled and until one starts or the tagged one ends;
	 * finishDrag reads it.
	 */
	private boolean isReordering = false ;
	
	public SortClipGridViewTrim(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		initView(context);
	}
	
	public SortClipGridViewTrim(Context context){
		super(context);
		initView(context);
	}
	
	public SortClipGridViewTrim(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}
	
	/**
	 * Called from every constructor; both spacings come from the same dimension resource.
	 */
	public void initView(Context context){
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		horizontalSpacing =  getResources().getDimensionPixelSize(R.dimen.sort_gridview_spacing);
		verticalSpacing =  getResources().getDimensionPixelSize(R.dimen.sort_gridview_spacing);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = (int) ev.getX();
			downY = (int) ev.getY();	
			// Fetched lazily and cast, so the adapter must be a ClipTrimAdapter.
			if (null == adapter) {
				adapter = (ClipTrimAdapter) getAdapter();
			}
			int position = pointToPosition(downX, downY);
			ViewGroup item = null ;
			// Only the first cell is tested for a delete-button hit; a hit calls triggerClick and
			// returns before any long-click listener is installed.
			if ((position == 0)) {
				try {
					item =  (ViewGroup) getChildAt(position- getFirstVisiblePosition());
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if(item!= null) {
					View btn_del =  item.findViewById(R.id.clip_del) ;
					if (btn_del != null) {
						if( (downX >= btn_del.getLeft()) && (downX <= btn_del.getRight()) && (downY >= btn_del.getTop()) && (downY  <= btn_del.getBottom()) )  {
							adapter.triggerClick(position);
							return super.onInterceptTouchEvent(ev);
						}	
					}
				}	
			}
			
			// Recomputes the auto-scroll bands on every down, since the grid height may have
			// changed.
			getSpacing(); 
			// Replaces the long-click listener on each down so a later long press uses this down
			// event's coordinates.
			setOnItemClickListener(ev);
			return super.onInterceptTouchEvent(ev);
		}
		return super.onInterceptTouchEvent(ev);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		// Without an active drag the event only goes to GridView.
		if (dragView != null && dragPosition != -1) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN : 
				downX = (int) ev.getX();
				downY = (int) ev.getY();
				
				break;
			case MotionEvent.ACTION_MOVE:		
				updateDragView(x,y,(int) ev.getRawX(), (int) ev.getRawY());
				if (!isAnimating) {
					reorderItems(x, y);	
				}

				int position =pointToPosition(x, y);
				if (position != -1) {
				
				}			
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// The floating window is removed before finishDrag rebinds the adapter, then
				// parents may intercept again, undoing the request made at long click.
				removeDragView();
				finishDrag(x, y);
				requestDisallowInterceptTouchEvent(false);
				break;
			default:
				break;
			}
		}

		return super.onTouchEvent(ev);
	}

	/**
	 * Places the snapshot at the raw finger position minus the in-cell offset; only the vertical
	 * position is clamped.
	 */
	private void updateDragView(int x, int y, int rawX, int rawY) {
		if (dragView != null) {
			layoutParams.alpha = 0.6f;		
			int winX = rawX-itemOffsetX;
			int winY = rawY- itemOffsetY;
		
			int[] location = new int[2];  
	        getLocationOnScreen(location);  
	        int top = this.getPaddingTop();  
	        int bottom = this.getPaddingBottom();		
	        int minY = location[1] + top;
	        int maxY = location[1] + this.getHeight() - itemHeight - bottom ;
	        DebugLog.logInfo(TAG, "loc x:"+location[0]+" y:"+location[1]+" top:"+top+" bottom:"+bottom);
	        DebugLog.logInfo(TAG, "winX:" + winX + "--winY:" + winY+ "--rawx:" + rawX + "--rawy:" + rawY+"--wvx:"+itemOffsetX+"--wvy:"+itemOffsetY);
			// keep the floating view inside the grid's vertical bounds
			if (winY >= (location[1] + top) ) {
				// Example: grid at screen y 200, padding 10 top and bottom, height 1000, item 150
				// gives min 210 and max 1040, so winY 1100 becomes 1040.
				if (winY > (maxY)) {
					winY = maxY ;
				}
			} else {
				// A winY above the grid's top padding edge, e.g. 150 in the example, is raised to
				// minY (210).
				winY = minY ;
			}
			layoutParams.x = winX;
			layoutParams.y = winY;
			
			windowManager.updateViewLayout(dragView, layoutParams);			
			autoScrollByEdge(y) ;
		}
	}
	
	
	/**
	 * Scrolls by a tenth of the distance past the nearer band; with height 900 the bands are 300
	 * and 600, so y 100 gives -20 and y 800 gives 20. Integer division leaves 0 within 9 px of a
	 * band.
	 */
	public void autoScrollByEdge(int y){
		
		if (y < upBounce) {
			scrollStep = -(upBounce+1-y) / 10 ;
		} else if (y > downBounce){
			scrollStep = (y + 1 - downBounce) / 10 ;
		} else {
			scrollStep = 0 ;
		} 
		
		DebugLog.logInfo(TAG,"y:" + y +"--currentStep:" + scrollStep + "--upBounce:" +upBounce +"--downBounce:"+downBounce);
		smoothScrollBy(scrollStep,0) ;
	}
	
	/**
	 * Splits the height into thirds: moves above the first or below the second third make
	 * autoScrollByEdge scroll.
	 */
	private void getSpacing(){
		upBounce = getHeight() / 3 ;
		downBounce = getHeight() * 2 /3  ;
	}

	private void finishDrag(int x, int y) {
		int upPosition = pointToPosition(x, y);
		// Releasing over a gap or outside keeps the last hovered drop position.
		if (upPosition != -1) {
			dropPosition = upPosition;
		}
		if (null == adapter) {
			adapter = (ClipTrimAdapter) getAdapter();
		}
		
		// When shift animations were scheduled but none has started yet and the drag went from
		// cell 1 to cell 0, the move is applied here directly.
		if (isReordering && (startPosition == 1) && (dropPosition == 0)) {
			adapter.moveClip(startPosition, dropPosition);
			isAnimating = false;
			isReordering = false;
		} 
		// Re-enables the flag cleared at drag start and rebinds all cells, which brings the hidden
		// cell back.
		adapter.setKeepVisible(true);
		adapter.notifyDataSetChanged();
	}
	
	public void setOnItemClickListener(final MotionEvent event){
		// The listener keeps the down event passed in and reads its view and raw coordinates when
		// the long press fires.
		setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				int seletedposition = arg2;
				boolean ret = false;
				int x = (int) event.getX();
				int y = (int) event.getY();
				startPosition = seletedposition;
				dragPosition = seletedposition;
				if (startPosition > -1) {
					int curPosition =dragPosition -  getFirstVisiblePosition();
					DebugLog.logInfo(TAG,"curPosition:" +curPosition +"--"+dragPosition+"--"+getFirstVisiblePosition());
					ViewGroup dragItem = (ViewGroup) getChildAt(curPosition);
					itemHeight = dragItem.getHeight() ;
					itemWidth = dragItem.getWidth();
					
					if (dragPosition != -1) {  
						itemOffsetX = downX-dragItem.getLeft();
	                	itemOffsetY = downY- dragItem.getTop();
	                	
	                	touchOffsetX = (int) (event.getRawX() - x) ;
	                	touchOffsetY = (int) (event.getRawY() - y) ;
	                	
	                	// Rebuilds the drawing cache and copies it into a new bitmap so the
	                	// snapshot does not depend on the cache.
	                	dragItem.destroyDrawingCache();
	                	dragItem.setDrawingCacheEnabled(true);
	                	Bitmap bmp = Bitmap.createBitmap(dragItem.getDrawingCache());
	                	vibrator.vibrate(50);
	                	createDragView(bmp,(int) event.getRawX(),(int) event.getRawY()); 	
	                	resetAdapterDragState() ;		                	
	                	// Hides the real cell so only the floating copy is seen while dragging.
	                	dragItem.setVisibility(View.INVISIBLE);
	                	isAnimating = false ;
	                	ret = true ;
		
						// Stops parents from intercepting so the following moves reach this grid's
						// onTouchEvent.
						requestDisallowInterceptTouchEvent(true);
	                }
				}
				return ret;
			}
		});
	}
	
	/**
	 * Any previous floating view is removed first, so only one window exists at a time.
	 */
	public void createDragView(Bitmap bitmap, int x, int y){
		removeDragView();
		layoutParams = new WindowManager.LayoutParams();
	    layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
	    layoutParams.x = x-itemOffsetX;
	    layoutParams.y = y-itemOffsetY;
	    layoutParams.width = (int)(dragScale * bitmap.getWidth()); 
	    layoutParams.height =(int) (dragScale * bitmap.getHeight());
	    // Not touchable lets touches pass to the grid beneath, which keeps tracking moves;
	    // layout-in-screen with top-left gravity makes x and y screen coordinates matching the raw
	    // ones used.
	    layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
	    		| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
	    layoutParams.format = PixelFormat.TRANSLUCENT;
	    layoutParams.windowAnimations = 0; 

	    ImageView iv = new ImageView(getContext());
	    iv.setImageBitmap(bitmap);
	    windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE); 
	    windowManager.addView(iv, layoutParams);
	    dragView = iv;
	}
	
	/**
	 * Does nothing when no floating view is present.
	 */
	private void removeDragView(){
		if (dragView != null) {
			windowManager.removeView(dragView);
			dragView = null;
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {			
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);	
	}
	
	private void resetAdapterDragState() {
		if (null == adapter) {
			adapter = (ClipTrimAdapter) getAdapter();
		}	
		adapter.setKeepVisible(false) ;
	}
	
	/**
	 * Offsets are fractions of the view's own size, so 1.05 moves one width plus 5%; fill-after
	 * holds cells in place until the adapter rebinds.
	 */
	public Animation createTranslateAnimation(float xTurn, float yTurn,  int appendDelay){
		TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 
				0, Animation.RELATIVE_TO_SELF, xTurn,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, yTurn);

		animation.setFillAfter(true);
		animation.setDuration(animationDuration + appendDelay) ;	
		return animation ;
	}
	
	
	public void reorderItems(int x, int y){

		isReordering = false ;
		int tempPosition = pointToPosition(x, y);
		// Acts only when hovering a cell other than the one being dragged.
		if (tempPosition > -1 &&  (tempPosition != -1) && tempPosition != dragPosition) { 
			dropPosition = tempPosition;
			
			// Measures the shift from the drag start, not from an earlier hovered cell.
			if (dragPosition!= startPosition) {
				dragPosition= startPosition ;
			}

			int delt = 0 ;
			if (dragPosition == startPosition || dragPosition != dropPosition ) {
				delt = dropPosition - dragPosition;
			}
			
			if (delt!=0) {
				int direct = Math.abs(delt);
				if (tempPosition != dragPosition) {
					// Aborts if the dragged cell is scrolled out of view.
					int curDragPosition = dragPosition - getFirstVisiblePosition() ;

					DebugLog.logInfo(TAG,"curDragPosition:" +curDragPosition+"--dragPosition:" + dragPosition + "--firstPosition:"+getFirstVisiblePosition());
					ViewGroup startItem = (ViewGroup) getChildAt(curDragPosition);
					if (startItem != null) {
						startItem.setVisibility(View.INVISIBLE) ;
					} else {
						return ;
					}

					// One slot as a fraction of cell width: spacing 10 and width 200 give 1.05.
					float x_vlaue = (float)horizontalSpacing/ itemWidth + columnSpan;
					float y_value = (float) verticalSpacing / itemHeight +  columnSpan;

					DebugLog.logDebug("x_vlaue","x_vlaue = " + x_vlaue);

					// shift every item between the start and the drop position by one cell
					for(int i = 0;i < direct;i++){
						float xTurn = 0 ;
						float yTurn = 0 ;

						// Forward drag, e.g. 2 to 5: cell 3 shares the start row and moves left,
						// cell 4 starts a row and wraps up to the previous row's end (x +3.15, y
						// up), cell 5 moves left.
						if (delt > 0) {
							holdPosition = dragPosition  + i + 1 ;

							if (dragPosition/columnCount == holdPosition/columnCount) {
								xTurn = -x_vlaue;
							} else if ((holdPosition % columnCount) == 0) {
								xTurn = (columnCount -1) * x_vlaue;
								yTurn = -y_value;
							} else {
								xTurn = -x_vlaue;
							}											
						}else  {
							// Backward drag, e.g. 5 to 2: cell 4 moves right, cell 3 ends a row
							// and wraps down to the next row's start, cell 2 moves right.
							holdPosition = dragPosition  - i - 1;

							if (dragPosition/columnCount == holdPosition/columnCount) {
								xTurn = x_vlaue;
							} else if (((holdPosition + 1) % columnCount) == 0) {
								xTurn = -(columnCount -1) * x_vlaue;
								yTurn =  y_value;
							} else {
								xTurn = x_vlaue;
							}									
						}

						DebugLog.logInfo(TAG,"holdPosition:"+ holdPosition + "--firstPosition:"+getFirstVisiblePosition() + "--count:"+getChildCount());						
						ViewGroup duView = (ViewGroup)getChildAt(holdPosition- getFirstVisiblePosition());						
						Animation animation = createTranslateAnimation(xTurn,yTurn, animationDelayStep*i) ;
						// The drop cell is the last pass and runs longest, so its end commits the
						// move.
						if (holdPosition == dropPosition) {
							lastAnimationTag = animation.toString() ;
						}

						isReordering = true ;
						animation.setAnimationListener(new Animation.AnimationListener() {
							
							@Override
							public void onAnimationStart(Animation animation) {
								isAnimating = true;		
								isReordering = false ;
							}
							
							@Override
							public void onAnimationRepeat(Animation animation) {
							}
							
							@Override
							public void onAnimationEnd(Animation animation) {

								if (animation.toString().equalsIgnoreCase(lastAnimationTag)) {
									if (null == adapter) {
										adapter = (ClipTrimAdapter) getAdapter();
									}

									if (startPosition > -1 && dropPosition > -1) {
										// Commits the data move, then makes the drop slot the new
										// start.
										adapter.moveClip(startPosition, dropPosition);
									}

									startPosition = dropPosition;
									dragPosition = dropPosition;
									isAnimating = false;
									isReordering = false ;
								}		
							}
						}); 
						duView.startAnimation(animation);
					}
				}	
			}
		}
	}
	
	public void animateDeleteItem(final int position, final Animation.AnimationListener listener){
		if (null == adapter) {
			adapter = (ClipTrimAdapter) getAdapter();
		}
		// Number of visible cells after the deleted one; each shifts back one slot.
		int remainCount = getLastVisiblePosition() - position ;
		
		// With nothing to animate, the clip is removed at once and the listener's end is called
		// with a null animation.
		if ((position == 0) || (remainCount == 0)) {
			adapter.removeClip(position);
			if(listener != null) {
				listener.onAnimationEnd(null);
			}
			return ;		
		} 
		// A deleted cell that is not on screen is also removed without animation.
		ViewGroup deleteItem = (ViewGroup) getChildAt(position - getFirstVisiblePosition());
		if (deleteItem == null) {
			adapter.removeClip(position);
			if(listener != null) {
				listener.onAnimationEnd(null);
			}
			return ;
		}
				
		deleteItem.setVisibility(View.INVISIBLE);
		itemWidth = deleteItem.getWidth();
		itemHeight = deleteItem.getHeight();
		float x_value = (float)horizontalSpacing/ itemWidth + columnSpan ;
		float y_value = (float) verticalSpacing / itemHeight + columnSpan;

		DebugLog.logDebug("x_vlaue","x_vlaue = " + x_value);
		
		for (int i = 0; i < remainCount; i++) {
			float xTurn = 0 ;
			float yTurn = 0 ;			
			holdPosition = position  + i + 1 ;
			
			// A cell that starts a row wraps to the previous row's last column; any other cell
			// moves one slot left.
			if ((holdPosition % columnCount) == 0) {
				xTurn = (columnCount -1) * x_value;
				yTurn = -y_value;
			} else {
				xTurn = -x_value;
			}
			
			int temp = holdPosition- getFirstVisiblePosition();
			ViewGroup duView = (ViewGroup)getChildAt(temp);
			if (duView == null) {
				duView = (ViewGroup) adapter.getView(temp, null, this);
			}
			
			Animation animation = createTranslateAnimation(xTurn,yTurn, animationDelayStep*i) ;
			// The last shifted cell runs longest; its end alone removes the clip and forwards the
			// end callback.
			if (i == remainCount - 1) {
				lastAnimationTag = animation.toString() ;
			}
			
			animation.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					// Start and repeat are forwarded for every shifted cell, so the caller's start
					// runs once per cell.
					isAnimating = true;		
					if(listener != null) {
						listener.onAnimationStart(animation);
					}
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					if(listener != null) {
						listener.onAnimationRepeat(animation);
					}
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					if (animation.toString().equalsIgnoreCase(lastAnimationTag)) {
						if (null == adapter) {
							adapter = (ClipTrimAdapter) getAdapter();
						}
						
						adapter.removeClip(position);
							if(listener != null) {
								listener.onAnimationEnd(animation);
							}
						}	
				}
			}); 
			duView.startAnimation(animation);
		} 
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {

		// Drawing exceptions from children are printed and not rethrown.
		try {
			super.dispatchDraw(canvas);
		} catch (Exception e) {
			e.printStackTrace() ;
		}


	}

}
