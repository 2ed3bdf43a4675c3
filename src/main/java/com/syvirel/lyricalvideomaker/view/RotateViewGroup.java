/*
 * Hosts one child and shows it turned by a multiple of 90 degrees, keeping measure, layout,
 * drawing and touch in step with that turn. The angle comes from the child's XML layout params
 * until setAngle is called, after which the setter's value wins, and onMeasure reconciles the two
 * before swapping width and height specs for 90 and 270. onLayout builds a rotation matrix from
 * the angle and lays the child out in the rotated bounding box. The same matrix later maps touch
 * points into the child's frame, while dispatchDraw rotates the canvas the opposite way. The
 * setOrientation overloads choose a target angle from a ScreenOrientation and the current angle,
 * and can run a 500 ms RotateAnimation before applying it.
 */
package com.syvirel.lyricalvideomaker.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.util.ScreenOrientation;

public class RotateViewGroup extends ViewGroup {

    /**
     * Per-child params that carry the recycle flag and an angle read from the RotateViewGroup
     * styleable; onMeasure copies both into the group.
     */
    public static class RotateLayoutParams extends ViewGroup.LayoutParams {

        public boolean recycle;
        public int angle;

        public RotateLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.RotateViewGroup);
            // Attribute index 0 gives recycle (default true) and index 1 gives the angle (default
            // 0), which normalizeAngle snaps to a multiple of 90.
            recycle = a.getBoolean(0, true);
            angle = normalizeAngle(a.getInt(1, 0));
            a.recycle();
        }

        /**
         * Wraps params of another type, so recycle and angle keep their Java defaults of false and
         * 0; recycle is therefore false here even though the XML default is true.
         */
        public RotateLayoutParams(LayoutParams source) {
            super(source);
        }
    }

    private boolean recycle = true;
    private int angle;
    /**
     * Becomes true on the first setAngle call, and from then on the group's angle overrides the
     * child's params instead of the other way round.
     */
    private boolean angleSet;

    /**
     * Rotation by +angle about the group's centre, rebuilt in onLayout and reused by
     * dispatchTouchEvent; it stays the identity until the first layout.
     */
    private final Matrix matrix = new Matrix();
    /**
     * Child bounds in group coordinates: the group's rectangle rotated about its centre and
     * rounded to ints.
     */
    private final Rect clipBounds = new Rect();
    private final RectF viewRect = new RectF();
    private final RectF rotatedRect = new RectF();
    /**
     * Reusable buffers for touch mapping, so no arrays are allocated per event.
     */
    private final float[] touchPoints = new float[2];
    private final float[] mappedPoints = new float[2];

    /**
     * Forces onLayout to recompute clipBounds even when the group's own bounds did not change, for
     * example after only the angle changed.
     */
    private boolean needsLayout = true;

    public RotateViewGroup(Context context) {
        this(context, null);
    }

    public RotateViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setWillNotDraw(false);
    }

    public void setRecycle(boolean recycle) {
        this.recycle = recycle;
    }

    /**
     * Only the first child is measured, laid out and rotated; onMeasure and onLayout ignore any
     * further children.
     */
    public View getView() {
        return this.getChildAt(0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View child = getView();
        if (child != null) {
            RotateLayoutParams lp = (RotateLayoutParams) child.getLayoutParams();
            // The child's recycle value replaces the group's on each measure, so setRecycle lasts
            // only until the next measure pass.
            this.recycle = lp.recycle;
            // Before any setAngle call the XML angle wins; afterwards the setter's angle is
            // written back into the params so the two match.
            if (!angleSet) {
                if (angle != lp.angle) {
                    angle = lp.angle;
                    needsLayout = true;
                }
            } else {
                if (angle != lp.angle) {
                    lp.angle = angle;
                    needsLayout = true;
                }
            }
            int dimension;
            // For 90 and 270 the child is measured with the specs swapped, and the group reports
            // the child's height as its width. For example, a child measured 100 wide and 200 tall
            // makes the group 200 wide and 100 tall, subject to resolveSize.
            if (Math.abs(angle % 180) == 90) {
                measureChild(child, heightMeasureSpec, widthMeasureSpec);
                dimension = resolveSize(child.getMeasuredHeight(), widthMeasureSpec);
                setMeasuredDimension(dimension,
                        resolveSize(child.getMeasuredWidth(), heightMeasureSpec));
            } else {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                dimension = resolveSize(child.getMeasuredWidth(), widthMeasureSpec);
                setMeasuredDimension(dimension,
                        resolveSize(child.getMeasuredHeight(), heightMeasureSpec));
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Rotating the group rectangle about its centre gives the child's slot. For example, a
        // 200x100 group at 90 degrees has centre (100, 50) and a bounding box from (50, -50) to
        // (150, 150), a 100x200 slot that matches the swapped measure.
        if (needsLayout || changed) {
            RectF viewRect = this.viewRect;
            RectF rotatedRect = this.rotatedRect;
            viewRect.set(0, 0, right - left, bottom - top);
            matrix.setRotate(angle, viewRect.centerX(), viewRect.centerY());
            matrix.mapRect(rotatedRect, viewRect);
            rotatedRect.round(clipBounds);
            needsLayout = false;
        }

        View child = getView();
        if (child != null)
            child.layout(clipBounds.left, clipBounds.top, clipBounds.right, clipBounds.bottom);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        // The canvas turns by -angle about the centre, the inverse of the onLayout matrix, so the
        // child's upright frame is drawn across the group's bounds; save and restore keep the
        // rotation from reaching later drawing.
        canvas.rotate(-angle, this.getWidth() / 2f, this.getHeight() / 2f);
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    @Override
    public ViewParent invalidateChildInParent(int[] location, Rect dirty) {
        // Child dirty rectangles are in the child's unrotated frame, so the whole group is
        // invalidated rather than only that rectangle.
        invalidate();
        return super.invalidateChildInParent(location, dirty);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        touchPoints[0] = event.getX();
        touchPoints[1] = event.getY();

        // Mapping with the +angle matrix undoes the -angle canvas rotation, turning a point in
        // group coordinates into the child's frame before normal dispatch.
        matrix.mapPoints(mappedPoints, touchPoints);
        event.setLocation(mappedPoints[0], mappedPoints[1]);

        System.out.println("touch-->" + mappedPoints[0] + "-" + mappedPoints[1] + "--->" + touchPoints[0] + "-" + touchPoints[1]);
        boolean consume = super.dispatchTouchEvent(event);

        // Restores the original coordinates so callers further up see the event unchanged.
        event.setLocation(touchPoints[0], touchPoints[1]);
        return consume;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new RotateLayoutParams(this.getContext(), attrs);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Rejecting other param types makes the framework convert them through
        // generateLayoutParams(LayoutParams), and the cast in onMeasure depends on that
        // conversion.
        return p instanceof RotateLayoutParams;
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new RotateLayoutParams(p);
    }

    /**
     * 将角度规格化为90°的整数倍
     */
    private static int normalizeAngle(int angle) {
        // Negative input is raised by adding 360 to its remainder, so -90 becomes 270; positive
        // values are not reduced, so 400 rounds to 360. Math.round then snaps to the nearest
        // multiple of 90 with halves going up: 45 gives 90, and -100 becomes 260 and then 270.
        if (angle < 0) {
            angle = angle % 360 + 360; // 将角度规格化到正值
        }
        return Math.round(angle / 90.0F) * 90;
    }

    /**
     * Marks the angle as explicit so onMeasure pushes it into the child's params, then requests a
     * new measure and layout.
     */
    public void setAngle(int angle) {
        this.angle = normalizeAngle(angle);
        this.angleSet = true;
        this.requestLayout();
    }

    public void setPortrait() {
        setAngle(0);
    }

    /**
     * -90 normalizes to 270, so landscape is stored as 270 and reverse landscape as 90; the cases
     * in setOrientation rely on these stored values.
     */
    public void setLandscape() {
        setAngle(-90);
    }

    public void setLandscapeReverse() {
        setAngle(90);
    }

    public void setOrientation(ScreenOrientation o) {
        setOrientation(o, false);
    }

    public void setOrientation(ScreenOrientation o, int from, boolean animate) {
        // A from value other than -1 overwrites the current angle without normalizing it or
        // marking it as set, so the switch below acts only when the angle is 0, 90, 180, 270 or
        // 360.
        if (from != -1) {
            angle = from;
        }
        // Each case picks a turn direction for animateRotation: 0 for +90 degrees, 1 for -90 and 2
        // for 180. For example, going from 0 to LANDSCAPE (270) uses +90, and a target equal to
        // the current angle does nothing.
        switch (angle) {
            case 0:
            case 360:
                switch (o) {
                    case PORTRAIT:  // 不旋转
                        break;
                    case LANDSCAPE:
                        if (animate) {
                            final int dir = 0;
                            animateRotation(dir, o);
                        } else {
                            setLandscape();
                        }
                        break;
                    case LANDSCAPE_REVERSE:
                        if (animate) {
                            final int dir = 1;
                            animateRotation(dir, o);
                        } else {
                            setLandscapeReverse();
                        }
                        break;
                }

                break;
            case 180:
                switch (o) {
                    case PORTRAIT:
                        if (animate) {
                            // With recycle on, the current angle is re-applied through setAngle,
                            // so it is normalized, marked explicit and laid out before the
                            // animation starts.
                            if (recycle) {
                                setAngle(angle);
                            }
                            final int dir = 2;
                            animateRotation(dir, o);
                        } else {
                            setPortrait();
                        }
                        break;
                    case LANDSCAPE:
                        if (animate) {
                            if (recycle) {
                                setAngle(angle);
                            }
                            final int dir = 1;
                            animateRotation(dir, o);
                        } else {
                            setLandscape();
                        }
                        break;
                    case LANDSCAPE_REVERSE:
                        if (animate) {
                            if (recycle) {
                                setAngle(angle);
                            }
                            final int dir = 0;
                            animateRotation(dir, o);
                        } else {
                            setLandscapeReverse();
                        }
                        break;
                }

                break;
            case 90:
                switch (o) {
                    case PORTRAIT:
                        if (animate) {
                            if (recycle) {
                                setAngle(angle);
                            }
                            final int dir = 0;
                            animateRotation(dir, o);
                        } else {
                            setPortrait();
                        }
                        break;
                    case LANDSCAPE:
                        if (animate) {
                            if (recycle) {
                                setAngle(angle);
                            }
                            final int dir = 2;
                            animateRotation(dir, o);
                        } else {
                            setLandscape();
                        }
                        break;
                    case LANDSCAPE_REVERSE: // 不旋转
                        break;
                }

                break;
            case 270:
                switch (o) {
                    case PORTRAIT:
                        if (animate) {
                            if (recycle) {
                                setAngle(angle);
                            }
                            final int dir = 1;
                            animateRotation(dir, o);
                        } else {
                            setPortrait();
                        }
                        break;
                    case LANDSCAPE: // 不旋转
                        break;
                    case LANDSCAPE_REVERSE:
                        if (animate) {
                            if (recycle) {
                                setAngle(angle);
                            }
                            final int dir = 2;
                            animateRotation(dir, o);
                        } else {
                            setLandscapeReverse();
                        }
                        break;
                }

                break;
        }
    }

    public void setOrientation(ScreenOrientation o, boolean animate) {
        setOrientation(o, -1, animate);
    }

    private void animateRotation(final int dir, final ScreenOrientation orientation) {
        // toDegree starts at +90, the value kept for dir 0 and for any unknown dir.
        float toDegree = 90f;
        // A view that is not visible jumps straight to the target angle without animating.
        if (getVisibility() != View.VISIBLE) {
            switch (orientation) {
                case PORTRAIT:
                    setPortrait();
                    break;
                case LANDSCAPE:
                    setLandscape();
                    break;
                case LANDSCAPE_REVERSE:
                    setLandscapeReverse();
                    break;
            }
        } else {
            // The animation spins the whole group about its own centre from 0 to toDegree over 500
            // ms and does not keep its end transform; the real angle is applied only in
            // onAnimationEnd.
            switch (dir) {
                case 1:
                    toDegree = -90f;
                    break;
                case 2:
                    toDegree = 180f;
                    break;

                default:
                    break;
            }
            // 创建RotateAnimation对象
            RotateAnimation ra = new RotateAnimation(0f, toDegree,
                    Animation.RELATIVE_TO_SELF, 0.5F,
                    Animation.RELATIVE_TO_SELF, 0.5F);
            // 动画完毕后是否恢复到起始状态
            ra.setFillAfter(false);
            // 设置动画时长
            ra.setDuration(500);
            // 设置动画监听器
            ra.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Removes the finished animation, then sets the target angle, which requests a
                    // new layout.
                    clearAnimation();
                    switch (orientation) {
                        case PORTRAIT:
                            setPortrait();
                            break;
                        case LANDSCAPE:
                            setLandscape();
                            break;
                        case LANDSCAPE_REVERSE:
                            setLandscapeReverse();
                            break;
                    }
                }
            });

            // 开始执行动画
            startAnimation(ra);
        }
    }


}
