/*
 * Grid of clips that the user can reorder by long-press drag and that can animate the removal of a
 * clip. On a DOWN event, onInterceptTouchEvent records the touch point, handles a tap on the
 * delete control of position 0, and installs a long-click listener that copies the pressed item
 * into a floating ImageView window. MOVE events in onTouchEvent move that window, scroll when the
 * finger is in the top or bottom third, and call onDragMove, which slides the items between the
 * start and target positions with staggered translate animations and commits the move to
 * ClipSortAdapter when the last animation ends. UP or CANCEL removes the window, and handleDrop
 * refreshes the adapter. Fields such as startPosition, dragPosition, dropPosition, animating and
 * pendingDrop carry the drag state between these callbacks and the animation listeners.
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
import com.syvirel.lyricalvideomaker.adapter.ClipSortAdapter;
import com.syvirel.lyricalvideomaker.tool.DebugLog;

public class SortClipGridView extends GridView {

    private final String tag = "SortClipGridView";

    private View floatView = null;// 浮动的item的view（即拖着走的矩形框）
    private WindowManager windowManager = null;// windows窗口控制类
    private WindowManager.LayoutParams windowParams = null;// 用于控制拖动item的视图
    /**
     * Size in pixels of the dragged or removed item, set on long press and in animateRemoval; used
     * to clamp the float window and to express spacing as a fraction of an item.
     */
    private int itemHeight;

    private int itemWidth;
    /**
     * Position of the first touch inside the dragged item, subtracted from raw screen coordinates
     * so the snapshot stays under the finger at the same spot.
     */
    private int touchOffsetX;
    private int touchOffsetY;

    /**
     * Scroll thresholds in grid coordinates, a third and two thirds of the grid height, refreshed
     * on each DOWN.
     */
    private int upBounce;
    private int downBounce;
    /**
     * Adapter position of the item whose shift animation the current loop iteration is building.
     */
    private int holdPosition;
    private int scrollStep;

    /**
     * The row arithmetic in onDragMove and animateRemoval uses this fixed count of 4, not a column
     * value read from the grid.
     */
    private int columnCount = 4;
    private int startPosition; // 原始位置
    private int dropPosition; // 新位置
    private int dragPosition; // 当前拖动位置
    int dragOffsetX; // 当前视图与屏幕左边距离
    int dragOffsetY; // 当前视图与屏幕顶端距离
    /**
     * True from the start of the first shift animation until the last one ends; while it is set,
     * MOVE events skip onDragMove so a new shuffle cannot begin mid-animation.
     */
    private boolean animating = false;

    private int downX;
    private int downY;

    /**
     * Multiplier for the float window size; 1 keeps the snapshot at the item's own size.
     */
    private double scale = 1;

    private Vibrator vibrator;

    private int horizontalSpacing = 10; // grid view横向相邻View的距离
    private int verticalSpacing = 10;// grid view纵向向相邻View的距离
    /**
     * Each shifted item's animation lasts animDuration plus i times this step, so each one ends 20
     * ms after the one before it.
     */
    private int animDelayStep = 20;
    private int animDuration = 300;
    private ClipSortAdapter adapter = null;
    /**
     * The toString of the animation whose end should commit the change, compared in onAnimationEnd
     * to recognise the last animation of a batch.
     */
    private String lastAnimationTag;
    private final int dragMode = 1;
    /**
     * True after onDragMove has queued shift animations and before any of them starts; handleDrop
     * reads it to commit a pending move from 1 to 0 directly.
     */
    private boolean pendingDrop = false;

    public SortClipGridView(Context context) {
        super(context);
        init(context);
    }

    public SortClipGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public SortClipGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void init(Context context) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Both spacings come from the sort_gridview_spacing dimension and replace the field
        // defaults of 10.
        horizontalSpacing = getResources().getDimensionPixelSize(R.dimen.sort_gridview_spacing);
        verticalSpacing = getResources().getDimensionPixelSize(R.dimen.sort_gridview_spacing);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // Only DOWN is handled here, and every event still goes on to GridView's own interception.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {

            final int x = (int) ev.getX();
            final int y = (int) ev.getY();
            downX = x;
            downY = y;

            // The adapter is fetched lazily and cast to ClipSortAdapter, so the grid must be given
            // that adapter type before the first touch.
            if (adapter == null) {
                adapter = (ClipSortAdapter) this.getAdapter();
            }
            final int pos = this.pointToPosition(x, y);
            // Only position 0 is checked for a touch on its clip_del view; on a hit the adapter's
            // click handler runs and the drag setup below is skipped.
            if (pos == 0) {
                ViewGroup delButton = null;

                try {
                    delButton = (ViewGroup) this.getChildAt(pos - getFirstVisiblePosition());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (delButton != null) {
                    View delView = delButton.findViewById(R.id.clip_del);
                    if (delView != null){
                        if (x >= delView.getLeft() && x <= delView.getRight() && y >= delView.getTop() && y <= delView.getBottom()){
                            adapter.triggerClick(pos);
                            return super.onInterceptTouchEvent(ev);
                        }

                    }
                }
            }

            // Refreshes the scroll thresholds from the current height and installs a long-click
            // listener bound to this DOWN event, so a later long press starts dragging from this
            // touch.
            getSpacing();
            setOnItemClickListener(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // Drag handling runs only while a float window exists and dragPosition is not -1; in every
        // case the event is also passed to GridView's own handling.
        if (floatView != null && dragPosition != -1) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();

            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = (int) ev.getX();
                    downY = (int) ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    //Begin dragging event
                    int raw_x = (int) ev.getRawX();
                    int raw_y = (int) ev.getRawY();

                    updateFloatView(x, y, raw_x, raw_y);

                    // Reordering is skipped while shift animations run, but the float window keeps
                    // following the finger.
                    if (!animating)
                        onDragMove(x, y);

                    int pos = this.pointToPosition(x, y);
                    if (pos != -1) {
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                // UP and CANCEL both end the drag: the window is removed first, then handleDrop
                // commits and refreshes, and the parent may intercept touches again.
                case MotionEvent.ACTION_UP:
                    //Stop dragging and allow scrolling again.
                    removeFloatView();
                    handleDrop(x, y);
                    this.requestDisallowInterceptTouchEvent(false);
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }


    /**
     * 当拖动item时调用的函数
     *
     * @param x    触点在GridView内的x坐标
     * @param y    触点在GridView内的y坐标
     * @param rawX 触点在屏幕上的x坐标
     * @param rawY 触点在屏幕上的y坐标
     */
    private void updateFloatView(int x, int y, int rawX, int rawY) {


        if (floatView != null) {

            windowParams.alpha = 0.6f; // 透明度

            // The window's top-left corner is the raw touch point minus the touch offset inside
            // the item, so the snapshot keeps its grab point under the finger.
            int winX = rawX - touchOffsetX;
            int winY = rawY - touchOffsetY;

            if (dragMode == 1) {

                int[] locs = new int[2];
                getLocationOnScreen(locs);

                int topPadding = getPaddingTop();/*设定GridView padding，即拖动时不能拖到padding里*/

                int bottomPadding = getPaddingBottom();

                // The vertical limits on screen are the grid's top plus top padding, and its
                // bottom minus one item height and the bottom padding. For example, a grid at
                // screen y 300 that is 900 high, with 20 px padding and 200 px items, allows winY
                // from 320 to 980, so 1000 is clamped to 980.
                int topline = locs[1] + topPadding;
                int bottomline = locs[1] + getHeight() - itemHeight - bottomPadding;

                DebugLog.logInfo(tag, "loc x:" + locs[0] + " y:" + locs[1] + " top:" + topPadding + " bottom:" + bottomPadding);

                DebugLog.logInfo(tag,
                        "winX:" + winX + "--winY:" + winY + "--rawx:" + rawX + "--rawy:" + rawY + "--wvx:"
                                + touchOffsetX + "--wvy:" + touchOffsetY);

                /*上下不拖出本身显示的区域*/
                if (winY < locs[1] + topPadding) {
                    winY = topline;
                } else if (winY > bottomline) {
                    winY = bottomline;
                }

                windowParams.x = winX;
                windowParams.y = winY;

                // Moves the overlay window, then scrolls the grid based on the local y.
                windowManager.updateViewLayout(floatView, windowParams);
                autoScroll(y);
            }
        }

    }


    /**
     * The scroll amount is a tenth of how far y lies past a threshold. For example, with height
     * 900 (thresholds 300 and 600), y = 100 gives -(201)/10 = -20, y = 800 gives 20, and a y
     * between the thresholds gives 0; smoothScrollBy receives this as a pixel distance with zero
     * duration.
     */
    public void autoScroll(int y) {
        if (y < upBounce) {
            scrollStep = -(upBounce + 1 - y) / 10;
        } else if (y > downBounce) {
            scrollStep = (y + 1 - downBounce) / 10;
        } else {
            scrollStep = 0;
        }

        DebugLog.logInfo(tag, "y:" + y + "--currentStep:" + scrollStep + "--upBounce:" + upBounce + "--downBounce:" + downBounce);

        this.smoothScrollBy(scrollStep, 0);
    }


    /*得到GridView自身的上下边际*/
    private void getSpacing() {


        // The top and bottom thirds of the current height become the scroll zones.
        upBounce = this.getHeight() / 3;
        downBounce = this.getHeight() * 2 / 3;

    }

    /**
     * 当拖动放下的时候调用的函数
     */
    private void handleDrop(int x, int y) {

        // An UP outside any item keeps the dropPosition last set by onDragMove.
        int upPosition = pointToPosition(x, y);
        if (upPosition != -1) {
            dropPosition = upPosition;
        }

        if (adapter == null) {
            adapter = (ClipSortAdapter) this.getAdapter();
        }
        // A move from position 1 to 0 whose shift animations were queued but had not started is
        // committed here directly, and both drag flags are reset.
        if (pendingDrop&&startPosition==1&&dropPosition==0) {
            adapter.moveClip(startPosition, dropPosition);
            animating = false;
            pendingDrop = false;
        }
        // finishMove and restoring keep-visible, followed by notifyDataSetChanged, let the adapter
        // redraw the items after the drag.
        if (adapter != null)
            adapter.finishMove();
        adapter.setKeepVisible(true);
        adapter.notifyDataSetChanged();
    }

    public void setOnItemClickListener(final MotionEvent ev) {

        // Installs an item long-click listener that closes over the given DOWN event and reads its
        // coordinates when the long press fires.
        this.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {

                if (adapter != null) {
                    // A clip whose addMadiaClip is 1 consumes the long press without starting a
                    // drag.
                    if (adapter.getClip(pos).addMadiaClip == 1) {
                        return true;
                    }
                }

                int x = (int) ev.getX();
                int y = (int) ev.getY();

                startPosition = pos;
                dragPosition = pos;

                if (startPosition <= -1) {
                    return false;
                }

                // Adapter positions become child indices by subtracting the first visible
                // position, because getChildAt holds only on-screen items.
                int curPosition = dragPosition - getFirstVisiblePosition();

                DebugLog.logInfo(tag,
                        "curPosition:" + curPosition + "--" + dragPosition + "--" + getFirstVisiblePosition());

                ViewGroup dragger = (ViewGroup) getChildAt(curPosition);

                itemHeight = dragger.getHeight();
                itemWidth = dragger.getWidth();

                if (dragPosition != AdapterView.INVALID_POSITION) {

                    // The offsets use the recorded downX and downY, while x and y here come from
                    // the captured event.
                    touchOffsetX = downX - dragger.getLeft();
                    touchOffsetY = downY - dragger.getTop();
                    dragOffsetX = (int) (ev.getRawX() - x);
                    dragOffsetY = (int) (ev.getRawY() - y);
                    // The drawing cache is rebuilt and copied into a new Bitmap, so the snapshot
                    // does not change when the item's cache changes later.
                    dragger.destroyDrawingCache();
                    dragger.setDrawingCacheEnabled(true);
                    Bitmap bm = Bitmap.createBitmap(dragger.getDrawingCache());
                    // 开始震动
                    vibrator.vibrate(50);
                    // 生成float view，即拖着走的矩形
                    createFloatView(bm, (int) ev.getRawX(), (int) ev.getRawY());
                    // endDragState tells the adapter to stop keeping items visible, and the
                    // original item is hidden after its floating copy is shown.
                    endDragState();
                    dragger.setVisibility(View.INVISIBLE);
                    animating = false;

                /*start touch handler*/
                    requestDisallowInterceptTouchEvent(true);
                    // Returning true consumes the long press, and the
                    // requestDisallowInterceptTouchEvent call above keeps parents from taking the
                    // following MOVE events.
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 该函数用于生成拖动的矩形框
     *
     * @param bm 拖动项的截图
     * @param x  触点在屏幕上的x坐标
     * @param y  触点在屏幕上的y坐标
     */
    public void createFloatView(Bitmap bm, int x, int y) {
        // Any earlier float window is removed first, so at most one overlay exists.
        this.removeFloatView();
        windowParams = new WindowManager.LayoutParams();
        // Top-left gravity makes x and y absolute screen offsets of the window's corner.
        windowParams.gravity = Gravity.TOP | Gravity.LEFT;

        windowParams.x = x - touchOffsetX;
        windowParams.y = y - touchOffsetY;

        windowParams.width = (int) (scale * bm.getWidth());
        windowParams.height = (int) (scale * bm.getHeight());

        // The window takes neither focus nor touches, so MOVE and UP events keep reaching the grid
        // underneath.
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

        windowParams.format = PixelFormat.TRANSLUCENT;
        windowParams.windowAnimations = 0;

        ImageView iv = new ImageView(getContext());
        iv.setImageBitmap(bm);
        // The string "window" is the value of Context.WINDOW_SERVICE.
        windowManager = (WindowManager) getContext().getSystemService("window");
        windowManager.addView(iv, windowParams);
        floatView = iv;

    }

    /**
     * 用于拖动item时，移除震动的镜像
     */
    private void removeFloatView() {
        // Does nothing when no window exists; otherwise it detaches the window and clears
        // floatView, which switches onTouchEvent back to plain grid handling.
        if (floatView != null) {
            windowManager.removeView(floatView);
            floatView = null;
        }
    }


    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);


    }

    /**
     * adapter状态变化
     */
    private void endDragState() {


        if (adapter == null)
            adapter = (ClipSortAdapter) this.getAdapter();
        // Tells the adapter to stop keeping items visible during the drag; handleDrop switches it
        // back to true.
        adapter.setKeepVisible(false);

    }

    /**
     * fromX and toY are the end offsets of the move, in multiples of the view's own width and
     * height, starting from 0. The duration is animDuration plus delaySteps, so the third item
     * gets 300 + 20 * 2 = 340 ms, and fill-after keeps each item at its shifted spot once its
     * animation ends.
     */
    public Animation createTranslateAnimation(float fromX, float toY, int delaySteps) {
        TranslateAnimation mTranslateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f
                , Animation.RELATIVE_TO_SELF, fromX,
                Animation.RELATIVE_TO_SELF, 0.0f
                , Animation.RELATIVE_TO_SELF, toY
        );
        mTranslateAnimation.setFillAfter(true);
        mTranslateAnimation.setDuration(animDuration + delaySteps);

        return mTranslateAnimation;
    }

    /**
     * // 拖动变换,用于在拖动一个item经过其他item时，其他item的变换！
     * 相邻的交换，只需要得到当前的dragPosition和dropPosition,
     * ex:(1-2-3-4)--->(2-3-4-1)
     * 删除看做 ：左移和上移
     * 当前 index以内项向左移动
     * 下行提前项上移，本行尾项左移动到上行头项
     *
     * @param x 触点x坐标
     * @param y 触点y坐标
     */
    public void onDragMove(int x, int y) {

        // Cleared on every move and set again only if this call queues new shift animations.
        pendingDrop = false;

        int tempPosition = pointToPosition(x, y);

        if (tempPosition > -1 && tempPosition != AdapterView.INVALID_POSITION) {

            try {
                // Hovering over the item already being dragged, or over a clip whose addMadiaClip
                // is 1, changes nothing; an exception from getClip is printed and the move goes
                // on.
                if (tempPosition == dragPosition) {
                    return;
                }

                if (adapter != null) {
                    if (adapter.getClip(tempPosition).addMadiaClip == 1)
                        return;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            dropPosition = tempPosition;
            // dragPosition is reset to startPosition, so the condition below holds and offset is
            // dropPosition - startPosition; its sign gives the direction and its size the number
            // of items to shift.
            if (dragPosition != startPosition) dragPosition = startPosition;
            // 后项填充前项
            int offset = (dragPosition == startPosition || dragPosition != dropPosition) ? (dropPosition - dragPosition) : 0;

            if (offset != 0) {
                final int absoffset = Math.abs(offset);/*交换数量*/

                if (tempPosition != dragPosition) {
                    int curDragPosition = dragPosition - getFirstVisiblePosition();
                    DebugLog.logInfo(tag, "curDragPosition:" + curDragPosition + "--dragPosition:" + dragPosition + "--firstPosition:" + getFirstVisiblePosition());

                    ViewGroup curDragItem =
                            (ViewGroup) getChildAt(curDragPosition);

                    if (curDragItem != null) {
                        curDragItem.setVisibility(View.INVISIBLE);

                        // 为了动态适应宽高，此处不写定死
                        float offsetPixelWidth = (float) horizontalSpacing / itemWidth + 1;
                        // One cell step as a fraction of an item's own size is spacing over item
                        // size plus one; for example, 10 px spacing on a 200 px item gives 1.05, a
                        // 210 px move.
                        float offsetPixelHeight = (float) verticalSpacing / itemHeight + 1;

                        DebugLog.logDebug("x_vlaue", "x_vlaue = " + offsetPixelWidth);

                        for (int i = 0; i < absoffset; i++) {

                            float x_vlaue = 0.0f;
                            float y_vlaue = 0.0f;

                            // Moving forward, each item after the start slides back one cell, and
                            // one at column 0 of a later row jumps up a row and right by
                            // columnCount - 1 cells to the end of the previous row. For example,
                            // with 4 columns, start 2 and drop 5, item 3 moves left, item 4 moves
                            // up and right by 3 cells, and item 5 moves left.
                            if (offset > 0) {/*右*/
                                holdPosition = dragPosition + i + 1;
                                if (dragPosition / columnCount == holdPosition / columnCount) {
                                    x_vlaue = (-offsetPixelWidth);
                                } else if (holdPosition % columnCount == 0) {
                                    // 行首项移到上一行行尾
                                    y_vlaue = (-offsetPixelHeight);
                                    x_vlaue = ((columnCount - 1) * offsetPixelWidth);
                                } else {
                                    x_vlaue = (-offsetPixelWidth);
                                }
                            } /*左*/ else {
                                // Moving backward mirrors this: each earlier item slides forward
                                // one cell, and one in the last column wraps down a row to column
                                // 0.
                                holdPosition = dragPosition - i - 1;
                                if (dragPosition / columnCount == holdPosition / columnCount) {
                                    x_vlaue = (offsetPixelWidth);
                                } else if ((holdPosition + 1) % columnCount == 0) {
                                    // 行尾项移到下一行行首
                                    y_vlaue = offsetPixelHeight;
                                    x_vlaue = (-(columnCount - 1) * offsetPixelWidth);
                                } else {
                                    x_vlaue = (offsetPixelWidth);
                                }
                            }

                            final int curPos = holdPosition;

                            DebugLog.logInfo(tag,
                                    "holdPosition:" + holdPosition + "--firstPosition:" + getFirstVisiblePosition() + "--count:" + getChildCount());

                            ViewGroup holdItem =
                                    (ViewGroup) getChildAt(holdPosition - getFirstVisiblePosition());

                            Animation animation = createTranslateAnimation(x_vlaue, y_vlaue, animDelayStep * i);
                            // holdPosition reaches dropPosition when i = absoffset - 1, the last
                            // and longest animation, so its end marks the whole batch as done.
                            if (curPos == dropPosition) {
                                lastAnimationTag = animation.toString();
                            }
                            pendingDrop = true;
                            animation.setAnimationListener(new Animation.AnimationListener() {


                                @Override
                                public void onAnimationStart(Animation animation2) {
                                    // Any started animation blocks further reorder moves and
                                    // cancels the pending-drop shortcut in handleDrop.
                                    animating = true;
                                    pendingDrop = false;

                                }

                                @Override
                                public void onAnimationRepeat(Animation animation3) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation4) {
                                    // Only the tagged last animation commits: the adapter moves
                                    // the clip from startPosition to dropPosition, and both
                                    // positions become dropPosition for the next shuffle.
                                    if (animation4.toString().equalsIgnoreCase(lastAnimationTag)) {
                                        if (adapter == null) {
                                            adapter = (ClipSortAdapter) getAdapter();
                                        }

                                        if (startPosition > -1 && dropPosition > -1) {
                                            adapter.moveClip(startPosition, dropPosition);
                                        }

                                        startPosition = dropPosition;
                                        dragPosition = dropPosition;
                                        animating = false;

                                        pendingDrop = false;


                                    }
                                }
                            });


                            holdItem.startAnimation(animation);
                        }
                    }
                }
            }

        }

    }


    /**
     * @param idx      删除项序号
     * @param listener 删除动画各阶段回调
     */

    public void animateRemoval(int idx, final Animation.AnimationListener listener) {
        if (adapter == null) {
            adapter = (ClipSortAdapter) getAdapter();
        }
        // Only items from idx + 1 to the last visible position are animated. Removing position 0
        // or the last visible item skips the animation, removes the clip and calls
        // listener.onAnimationEnd with null.
        int lastVisItemIdx = getLastVisiblePosition();
        int numOfElements = lastVisItemIdx - idx;/*删除项后的个数*/
        if (idx == 0 || numOfElements == 0) {/*不作动画，直接删除*/
            adapter.removeClip(idx);
            if (listener != null) listener.onAnimationEnd(null);
        } else {/*与拖动逻辑相似*/
            ViewGroup holdItem =
                    (ViewGroup) getChildAt(idx - getFirstVisiblePosition());
            // If idx is not on screen, the clip is removed without animation.
            if (holdItem == null) {
                adapter.removeClip(idx);
                if (listener != null) listener.onAnimationEnd(null);
                return;
            }
            holdItem.setVisibility(View.INVISIBLE);// 仅隐藏，不是GONE，布局保持不变


            itemWidth = holdItem.getWidth();
            itemHeight = holdItem.getHeight();

            // 为了动态适应宽高，此处不写定死
            float offsetPixelWidth = (float) horizontalSpacing / itemWidth + 1;
            float offsetPixelHeight = (float) verticalSpacing / itemHeight + 1;

            DebugLog.logDebug("x_vlaue", "x_vlaue = " + offsetPixelWidth);
            for (int i = 0; i < numOfElements; i++) {
                float x_vlaue = 0.0f;
                float y_vlaue = 0.0f;
                holdPosition = idx + i + 1;
                // Each later item slides back one cell, and one at column 0 moves up a row and
                // right by columnCount - 1 cells. For example, with 4 columns, removing 2 shifts
                // item 3 left and moves item 4 to slot 3 and item 5 to slot 4.
                if (holdPosition % columnCount == 0) {/*头移尾*/
                    x_vlaue = ((columnCount - 1) * offsetPixelWidth);
                    y_vlaue = -offsetPixelHeight;
                } else {/*左移*/
                    x_vlaue = (-offsetPixelWidth);
                    y_vlaue = 0.0f;
                }
                final int curIdx = holdPosition;
                ViewGroup animItem =
                        (ViewGroup) getChildAt(curIdx - getFirstVisiblePosition());
                // An item with no on-screen child falls back to a view from adapter.getView.
                if (animItem == null) animItem = (ViewGroup)adapter.getView(curIdx - getFirstVisiblePosition(),null,this);
                Animation animation = createTranslateAnimation(x_vlaue, y_vlaue, animDelayStep * i);
                // The last item's animation, which also has the longest duration, is tagged; its
                // end removes the clip at idx and forwards onAnimationEnd to the listener.
                if (i == numOfElements - 1) {
                    lastAnimationTag = animation.toString();
                }
                animation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation2) {
                        // Start and repeat are forwarded for each animated item, so the listener
                        // may see several starts for one removal.
                        animating = true;
                        if (listener != null)
                            listener.onAnimationStart(animation2);

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation3) {
                        if (listener != null)
                            listener.onAnimationRepeat(animation3);

                    }

                    @Override
                    public void onAnimationEnd(Animation animation4) {
                        if (animation4.toString().equalsIgnoreCase(lastAnimationTag)) {
                            if (adapter == null) {
                                adapter = (ClipSortAdapter) getAdapter();
                            }

                            adapter.removeClip(idx);
                            if (listener != null)
                                listener.onAnimationEnd(animation4);
                        }
                    }
                });

                animItem.startAnimation(animation);
            }

        }

    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // A failure while drawing children is caught, its stack trace printed and the adapter
        // notified, so the grid rebuilds its items on the next pass.
        try{
            super.dispatchDraw(canvas);
        }catch (Exception e){
            if(adapter == null){
                adapter = (ClipSortAdapter) getAdapter();
            }

            adapter.notifyDataSetChanged();
            e.printStackTrace();
        }

    }
}
