/*
 * A ViewGroup that keeps a side panel, an optional second side panel and a foreground child, and
 * lets the user drag the foreground child sideways with a ViewDragHelper to reveal a panel while
 * the children scale and fade. onMeasure picks the children by index and sizes the panels from
 * fixed fractions of the width, and onLayout places them for the current status. Touches pass
 * through onInterceptTouchEvent and onTouchEvent into the drag helper, whose callback moves the
 * panels with the foreground child and, on release, calls close, openLeft or openRight. Those
 * methods start a settle animation that computeScroll drives, set the status field and notify the
 * listener. draw paints a shadow drawable beneath the foreground child, which is drawn last.
 */
package com.garvezo.openx.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Children must be two or three, in the order left, optional right, then main, so main is the last
 * child and is painted over the panels.
 */
public class LeftRightSlidingLayout extends ViewGroup {
    /**
     * These three are assigned on every onMeasure and stay null before the first measure, which is
     * why close, openLeft and openRight check main for null.
     */
    private View left;
    private View right;
    private View main;
    private ViewDragHelper dragHelper;
    private DragListener dragListener;
    /**
     * Pixel drag limits set in onMeasure as the truncated width times 0.6 and times about 0.4; a
     * 1000 px wide layout gives rangeLeft 600.
     */
    private int rangeLeft;
    private int rangeRight;
    /**
     * Converted to pixels in the constructor; at density 2 this becomes 800 px per second.
     */
    private static final int MIN_FLING_VELOCITY = 400; // dips per second
    public static final float LEFT_RAITIO = 0.6f;
    private final float ratioLeft = LEFT_RAITIO;
    private final float ratioRight = 1 - ratioLeft;
    // 外部设置的拦截区域，区域内的事件交给默认处理
    int xS;
    int yS;
    int xE;
    int yE;
    /**
     * Gesture origin stored on DOWN in onInterceptTouchEvent and moved when the helper takes over
     * a MOVE; onTouchEvent measures maxDragRange from it.
     */
    private float mInitialMotionX;
    private float mInitialMotionY;

    /**
     * Called by close, openLeft and openRight only when status changes, so at the start of the
     * slide rather than its end, and by onLayout when the right panel disappears while open right.
     */
    public interface DragListener {
        void onClosed();

        void onOpenLeft();

        void onOpenRight();
    }

    // 0: closed, 1: left open, 2: right open
    private int status = 0;
    /**
     * Main shrinks by up to this fraction, to 0.8 when fully open; the panels grow from
     * lrScaleRatio (0.5) to 1.
     */
    private final float mainScaleRatio = 0.2f;
    private final float lrScaleRatio = 0.5f;

    public LeftRightSlidingLayout(Context context) {
        this(context, null);
    }

    public LeftRightSlidingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public LeftRightSlidingLayout(Context context, AttributeSet attrs,
                                  int defStyle) {
        super(context, attrs, defStyle);
        // dragCallback is an instance field initializer, so it is already set here, since
        // initializers run after super() and before the rest of the constructor body.
        dragHelper = ViewDragHelper.create(this, 1f, dragCallback);

        final float density = context.getResources().getDisplayMetrics().density;
        final float minVel = MIN_FLING_VELOCITY * density;
        dragHelper.setMinVelocity(minVel);

        // 3 dp rounded to pixels, 6 px at density 2; a gesture that never moves farther than this
        // is treated as a tap in onViewReleased.
        clickIgnoreRange = (int) (3f * density + 0.5f);

        // Without this a ViewGroup may skip draw(), and the overridden draw is what paints the
        // shadow and main.
        setWillNotDraw(false);
    }

    /**
     * Reset on DOWN in onInterceptTouchEvent, raised on each MOVE in onTouchEvent and pushed past
     * clickIgnoreRange on CANCEL.
     */
    private float maxDragRange = 0; // 最大滑动距离
    private int clickIgnoreRange;

    private ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only main can be captured; the panels move only through the offsets applied in
            // onViewPositionChanged.
            return child == main;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A nonzero range lets the helper detect a horizontal drag even when it starts over a
            // clickable child of main.
            return rangeLeft > rangeRight ? rangeLeft : rangeRight;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // The parameter left shadows the field, while right here is the field. Main's left
            // edge is held within -rangeRight..rangeLeft, or 0..rangeLeft with no right panel;
            // with rangeLeft 600 a drag to 700 gives 600.
            if (left > rangeLeft) {
                left = rangeLeft;
            } else if (right == null) {
                if (left < 0)
                    left = 0;
            } else {
                if (left < -rangeRight) {
                    left = -rangeRight;
                }
            }
            return left;
        }

        @Override
        public void onViewPositionChanged(View changedView, int leftNum,
                                          int top, int dx, int dy) {
            // The panels move by the same dx so they stay attached to main's edges; here left is
            // the panel field and leftNum is main's new position.
            left.offsetLeftAndRight(dx);
            if (right != null) {
                right.offsetLeftAndRight(dx);
            }

            float percent;
            boolean isLeft;
            // The sign of leftNum picks the side and percent runs from 0 to 1; position 0 counts
            // as the left side with percent 0.
            if (leftNum < 0) {
                percent = (float) (-leftNum) / rangeRight;
                isLeft = false;
            } else {
                percent = (float) leftNum / rangeLeft;
                isLeft = true;
            }

            // For example percent 1 gives scale 0.8 and percent 0.5 gives 0.9.
            float mainScale = 1 - mainScaleRatio * percent;

            // 动态View设置动画效果
            ViewCompat.setScaleX(main, mainScale);
            ViewCompat.setScaleY(main, mainScale);
            int width = main.getWidth();
            // For the main view, dis equals width * (1 - mainScale) / 2, which is half the width lost to
            // the centre-pivot scale. Take width 1000, rangeLeft 600 and leftNum 300: percent is
            // 0.5, mainScale is 0.9, the scaled width is 900 and dis is 50. The -50 translation keeps
            // main's visible left edge at leftNum. On the right side, +dis keeps its visible right
            // edge at leftNum + width.
            float dis = width * mainScaleRatio / 2 * percent;
            if (isLeft) {
                ViewCompat.setTranslationX(main, -dis);
                // Equal to lrScaleRatio * (1 - percent) * rangeLeft; with rangeLeft 600 this is
                // 300 when closed, 150 at percent 0.5 and 0 when fully open, while scale goes 0.5
                // to 1 and alpha 0 to 1.
                float disX = 2 * lrScaleRatio * (1 - percent) * rangeLeft / 2;
                ViewCompat.setTranslationX(left, disX);
                ViewCompat.setScaleX(left, lrScaleRatio + percent
                        * lrScaleRatio);
                ViewCompat.setScaleY(left, lrScaleRatio + percent
                        * lrScaleRatio);
                ViewCompat.setAlpha(left, percent);

                if (shadowDrawable != null) {
                    int height = main.getHeight();
                    float mw = mainScale * width;
                    float mh = mainScale * height;
                    // Shadow bounds are main's visible box enlarged by shadowOverRange on each
                    // side. Since (width - mw) / 2 equals dis, sx is leftNum - shadowOverRange;
                    // with height 1600 at percent 0.5, mh is 1440 and sy is 80 - shadowOverRange.
                    float sx = leftNum - dis + (width - mw) / 2f
                            - shadowOverRange;
                    float sy = (height - mh) / 2f - shadowOverRange;
                    float sw = mw + 2 * shadowOverRange;
                    float sh = mh + 2 * shadowOverRange;
                    shadowDrawable.setBounds((int) sx, (int) sy,
                            (int) (sx + sw), (int) (sy + sh));
                }
            } else {
                ViewCompat.setTranslationX(main, dis);
                float disX = 2 * lrScaleRatio * (1 - percent) * rangeRight / 2;
                ViewCompat.setTranslationX(right, -disX);
                ViewCompat.setScaleX(right, lrScaleRatio + lrScaleRatio
                        * percent);
                ViewCompat.setScaleY(right, lrScaleRatio + lrScaleRatio
                        * percent);
                ViewCompat.setAlpha(right, percent);

                if (shadowDrawable != null) {
                    int height = main.getHeight();
                    float mw = mainScale * width;
                    float mh = mainScale * height;
                    // Here main is pushed right by dis after its centre scale, so its visible left
                    // edge sits at leftNum + 2 * dis.
                    float sx = leftNum + dis + (width - mw) / 2f
                            - shadowOverRange;
                    float sy = (height - mh) / 2f - shadowOverRange;
                    float sw = mw + 2 * shadowOverRange;
                    float sh = mh + 2 * shadowOverRange;
                    shadowDrawable.setBounds((int) sx, (int) sy,
                            (int) (sx + sw), (int) (sy + sh));
                }
            }

            // The shadow is painted in draw(), so the layout itself must redraw when the bounds
            // change.
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel,
                                   float yvel) {
            // A rightward fling opens the left panel only if main is already right of 0 and
            // otherwise closes; a leftward fling with main at or left of 0 opens the right panel.
            int left = main.getLeft();
            if (xvel > 0) {
                if (left <= 0) {
                    close();
                } else { // open left
                    openLeft();
                }
            } else if (xvel < 0) {
                if (left <= 0) { // open right
                    openRight();
                } else {
                    close();
                }
            } else {
                // With no fling, a tap-sized gesture always closes, so tapping main while open
                // shuts it; otherwise main must pass half the range, so with rangeLeft 600 a
                // release at 300 opens and 299 closes.
                if (left > 0) { // left side
                    if (maxDragRange <= clickIgnoreRange) {
                        close();
                    } else if (left >= rangeLeft / 2) {
                        openLeft();
                    } else {
                        close();
                    }
                } else { // right side
                    if (maxDragRange <= clickIgnoreRange) {
                        close();
                    } else if (-left >= rangeRight / 2) {
                        openRight();
                    } else {
                        close();
                    }
                }
            }
        }
    };

    private Drawable shadowDrawable = null;
    private int shadowOverRange = 0;

    /**
     * The drawable gets bounds only from initShapes and onViewPositionChanged, so it takes its
     * place on the next changed layout or drag step.
     */
    public void setShadowDrawable(Drawable shadowDrawable, int overRange) {
        if (shadowDrawable == null) {
            throw new NullPointerException();
        }
        if (overRange <= 0) {
            throw new IllegalArgumentException("overRange <= 0");
        }
        this.shadowDrawable = shadowDrawable;
        this.shadowOverRange = overRange;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        // Both drag ranges come from the measured width, which needs a bounded spec.
        if (widthSpecMode == MeasureSpec.UNSPECIFIED
                || heightSpecMode == MeasureSpec.UNSPECIFIED) {
            throw new IllegalStateException(
                    "LeftRightSlidingLayout can not run at 'MeasureSpec.UNSPECIFIED' mode.");
        }

        int count = getChildCount();
        if (count == 2) {
            left = getChildAt(0);
            right = null;
            main = getChildAt(1);
        } else if (count == 3) {
            left = getChildAt(0);
            right = getChildAt(1);
            main = getChildAt(2);
        } else {
            throw new IllegalStateException(
                    "LeftRightSlidingLayout can only has only 2 or 3 children.");
        }

        // This sets the layout's own measured size from the specs, which rangeLeft and rangeRight
        // are then derived from.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        rangeLeft = (int) (getMeasuredWidth() * ratioLeft);
        rangeRight = (int) (getMeasuredWidth() * ratioRight);

        // Main gets the parent specs unchanged, while each panel is measured exactly as wide as
        // its drag range.
        main.measure(widthMeasureSpec, heightMeasureSpec);

        left.measure(MeasureSpec.makeMeasureSpec(rangeLeft,
                MeasureSpec.EXACTLY), heightMeasureSpec);
        if (right != null) {
            right.measure(MeasureSpec.makeMeasureSpec(rangeRight,
                    MeasureSpec.EXACTLY), heightMeasureSpec);
        }

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        // A changed layout places the children from status: when closed, main sits at 0 with the
        // panels just off each edge; when open left, main starts at the left panel's width; when
        // open right, main starts at -rangeRight. An unchanged layout keeps the current positions
        // so drag offsets survive.
        if (changed) {
            if (status == 0) { // closed
                this.left.layout(-this.left.getMeasuredWidth(), 0, 0,
                        this.left.getMeasuredHeight());
                this.main.layout(0, 0, this.main.getMeasuredWidth(),
                        this.main.getMeasuredHeight());
                if (this.right != null) {
                    this.right.layout(this.main.getMeasuredWidth(), 0,
                            this.main.getMeasuredWidth()
                                    + this.right.getMeasuredWidth(),
                            this.right.getMeasuredHeight());
                }
            } else if (status == 1) { // open left
                this.left.layout(0, 0, this.left.getMeasuredWidth(),
                        this.left.getMeasuredHeight());
                this.main.layout(this.left.getMeasuredWidth(), 0,
                        this.left.getMeasuredWidth()
                                + this.main.getMeasuredWidth(),
                        this.main.getMeasuredHeight());
                if (this.right != null) {
                    this.right.layout(this.main.getRight(), 0,
                            this.main.getRight()
                                    + this.right.getMeasuredWidth(),
                            this.right.getMeasuredHeight());
                }
            } else if (status == 2) { // open right
                this.left.layout(-this.left.getMeasuredWidth() - rangeRight, 0,
                        -rangeRight, this.left.getMeasuredHeight());
                this.main.layout(-rangeRight, 0, -rangeRight
                        + this.main.getMeasuredWidth(), this.main
                        .getMeasuredHeight());
                if (this.right != null) {
                    this.right.layout(this.main.getRight(), 0,
                            this.main.getRight()
                                    + this.right.getMeasuredWidth(),
                            this.right.getMeasuredHeight());
                }
            }
            // Layout moved the views without the drag callback, so scale, alpha, translation and
            // shadow must be reset to match status.
            initShapes();
        } else {
            this.left.layout(this.left.getLeft(), this.left.getTop(),
                    this.left.getRight(), this.left.getBottom());
            this.main.layout(this.main.getLeft(), this.main.getTop(),
                    this.main.getRight(), this.main.getBottom());
            if (this.right != null) {
                this.right.layout(this.right.getLeft(), this.right.getTop(),
                        this.right.getRight(), this.right.getBottom());
            }
        }
        // 右边打开时切换到只有左右两个子View的情况，恢复为关闭状态
        if (this.right == null && status == 2) {
            this.left.layout(-this.left.getMeasuredWidth(), 0, 0,
                    this.left.getMeasuredHeight());
            this.main.layout(0, 0, this.main.getMeasuredWidth(),
                    this.main.getMeasuredHeight());
            status = 0; // closed
            initShapes();
            if (dragListener != null) {
                dragListener.onClosed();
            }
        }
    }

    /**
     * Sets the same values onViewPositionChanged would give at percent 0 or 1 for the current
     * status; for example the closed state matches percent 0 on the left side, with the left panel
     * shifted by lrScaleRatio * rangeLeft.
     */
    private void initShapes() {
        if (status == 0) { // closed
            ViewCompat.setScaleX(this.main, 1f);
            ViewCompat.setScaleY(this.main, 1f);
            int width = this.main.getWidth();
            ViewCompat.setTranslationX(this.main, 0);
            float disX = 2 * lrScaleRatio * rangeLeft / 2;
            ViewCompat.setTranslationX(this.left, disX);
            ViewCompat.setScaleX(this.left, lrScaleRatio);
            ViewCompat.setScaleY(this.left, lrScaleRatio);
            ViewCompat.setAlpha(this.left, 0);
            if (this.right != null) {
                disX = 2 * lrScaleRatio * rangeRight / 2;
                ViewCompat.setTranslationX(this.right, -disX);
                ViewCompat.setScaleX(this.right, lrScaleRatio + 0);
                ViewCompat.setScaleY(this.right, lrScaleRatio + 0);
                ViewCompat.setAlpha(this.right, 0);
            }

            if (shadowDrawable != null) {
                int height = this.main.getHeight();
                float mw = 1f * width;
                float mh = 1f * height;
                float sx = -shadowOverRange;
                float sy = -shadowOverRange;
                float sw = mw + 2 * shadowOverRange;
                float sh = mh + 2 * shadowOverRange;
                shadowDrawable
                        .setBounds((int) sx, (int) sy, (int) (sx + sw), (int) (sy + sh));
            }
        } else if (status == 1) { // open left
            ViewCompat.setScaleX(this.main, 1 - mainScaleRatio);
            ViewCompat.setScaleY(this.main, 1 - mainScaleRatio);
            int width = this.main.getWidth();
            float dis = (1f * width * mainScaleRatio) / 2f;
            ViewCompat.setTranslationX(this.main, -dis);
            ViewCompat.setTranslationX(this.left, 0);
            ViewCompat.setScaleX(this.left, 1 + 0);
            ViewCompat.setScaleY(this.left, 1 + 0);
            ViewCompat.setAlpha(this.left, 1);
            if (this.right != null) {
                float disX = 2 * lrScaleRatio * 1 * rangeRight / 2;
                ViewCompat.setTranslationX(this.right, -disX);
                ViewCompat.setScaleX(this.right, lrScaleRatio + 0);
                ViewCompat.setScaleY(this.right, lrScaleRatio + 0);
                ViewCompat.setAlpha(this.right, 0);
            }

            if (shadowDrawable != null) {
                int height = this.main.getHeight();
                float mh = (1f * height) * (1 - mainScaleRatio);
                float mw = (1f * width) * (1 - mainScaleRatio);
                // When open left, main's visible left edge lies at rangeLeft after the -dis
                // translation.
                float sx = rangeLeft - shadowOverRange;
                float sy = (height - mh) / 2f - shadowOverRange;
                float sw = mw + 2 * shadowOverRange;
                float sh = mh + 2 * shadowOverRange;
                shadowDrawable
                        .setBounds((int) sx, (int) sy, (int) (sx + sw), (int) (sy + sh));
            }
        } else if (status == 2) { // open right
            ViewCompat.setScaleX(this.main, 1 - mainScaleRatio);
            ViewCompat.setScaleY(this.main, 1 - mainScaleRatio);
            int width = this.main.getWidth();
            float dis = width * mainScaleRatio / 2;
            ViewCompat.setTranslationX(this.main, dis);
            float disX = 2 * lrScaleRatio * rangeLeft / 2;
            ViewCompat.setTranslationX(this.left, disX);
            ViewCompat.setScaleX(this.left, lrScaleRatio);
            ViewCompat.setScaleY(this.left, lrScaleRatio);
            ViewCompat.setAlpha(this.left, 0);
            if (this.right != null) {
                ViewCompat.setTranslationX(this.right, 0);
                ViewCompat.setScaleX(this.right, 1f);
                ViewCompat.setScaleY(this.right, 1f);
                ViewCompat.setAlpha(this.right, 1);
            }

            if (shadowDrawable != null) {
                int height = this.main.getHeight();
                float mw = (1f * width) * (1 - mainScaleRatio);
                float mh = (1f * height) * (1 - mainScaleRatio);
                // When open right, main starts at -rangeRight and its visible left edge sits 2 *
                // dis further right.
                float sx = -rangeRight + dis + (width - mw) / 2f
                        - shadowOverRange;
                float sy = (height - mh) / 2f - shadowOverRange;
                float sw = mw + 2 * shadowOverRange;
                float sh = mh + 2 * shadowOverRange;
                shadowDrawable
                        .setBounds((int) sx, (int) sy, (int) (sx + sw), (int) (sy + sh));
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With interception off, children receive every event; this layout still gets events they
        // leave unconsumed.
        if (!mInterceptable) {
            return false;
        }

        float x = ev.getX();
        float y = ev.getY();
        // Inside the exclusive rectangle the decision goes to the ViewGroup default instead of the
        // drag helper.
        if (xS > -1 && yS > -1) {
            if (x > xS && x < xE && y > yS && y < yE) {// 拦截区域
                return super.onInterceptTouchEvent(ev);
            }
        }

        boolean interceptTap = false;
        final int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                final float x1 = ev.getX();
                final float y1 = ev.getY();
                mInitialMotionX = x1;
                mInitialMotionY = y1;

                maxDragRange = 0;

                // 打开状态下按在main上时拦截，由main的拖动/点击来关闭
                if (dragHelper.isViewUnder(main, (int) ev.getX(),
                        (int) ev.getY()) && status != 0) {
                    interceptTap = true;
                }
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                final float x2 = ev.getX();
                final float y2 = ev.getY();
                final float adx = Math.abs(x2 - mInitialMotionX);
                final float ady = Math.abs(y2 - mInitialMotionY);
                final int slop = dragHelper.getTouchSlop();
                // 偏竖向的拖动不拦截
                if (adx > slop && ady > adx * 0.5f) {
                    return false;
                }

                break;
            }
        }

        boolean ret = false;
        try {
            // If the helper throws this exception, it is printed and the event counts as not
            // intercepted.
            ret = dragHelper.shouldInterceptTouchEvent(ev);
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        // Resetting the origin makes maxDragRange count only the distance moved after the drag
        // took over.
        if (ret && action == MotionEvent.ACTION_MOVE) {
            mInitialMotionX = ev.getX();
            mInitialMotionY = ev.getY();
        }
        return ret || interceptTap;
    }

    // 支持外部控制是否拦截滑动
    private boolean mInterceptable = true;

    public void setInterceptable(boolean able) {
        mInterceptable = able;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);

        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // down 不在 main 上时不处理
                if (!dragHelper.isViewUnder(main, (int) event.getX(),
                        (int) event.getY())) {
                    return false;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float dx = Math.abs(event.getX() - mInitialMotionX);
                float dy = Math.abs(event.getY() - mInitialMotionY);
                // The larger axis distance is used, so a drag in any direction counts against the
                // tap threshold.
                float moveRange = dx > dy ? dx : dy;
                // 记录最大的拖动距离，不超过clickIgnoreRange就认为是点击
                if (moveRange > maxDragRange) {
                    maxDragRange = moveRange;
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                // On cancel the helper still releases a dragged view with zero velocity; forcing
                // this value makes the release use the half-range rule instead of closing as a
                // tap.
                maxDragRange = clickIgnoreRange + 1;
                break;
            }
        }
        try {
            dragHelper.processTouchEvent(event);
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // Returning true keeps the gesture coming here once DOWN landed on main.
        return true;
    }

    /**
     * Arguments go in the order left, right, top, bottom, in this layout's coordinates.
     */
    public void setInterceptRect(int x1, int x2, int y1, int y2) {
        xS = x1;
        xE = x2;
        yS = y1;
        yE = y2;
    }

    @Override
    public void draw(Canvas canvas) {
        // super.draw paints the panels, since drawChild skips main, then the shadow goes on top of
        // them and main is drawn last through the parent's drawChild, bypassing this override.
        super.draw(canvas);
        if (shadowDrawable != null) {
            shadowDrawable.draw(canvas);
        }
        super.drawChild(canvas, main, getDrawingTime());
    }

    // main 在 draw() 中阴影之后单独绘制
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        return child == main ? false : super.drawChild(canvas, child,
                drawingTime);
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    @Override
    public void computeScroll() {
        // Each settle step moves main and fires onViewPositionChanged; frames are posted until the
        // helper reports it is done.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * Status and the listener are updated at once, before the slide ends; smoothSlideViewTo
     * returns false when main is already at the target, so no frame is posted.
     */
    public void close() {
        if (this.main != null) {
            if (dragHelper.smoothSlideViewTo(main, 0, 0)) {
                ViewCompat.postInvalidateOnAnimation(LeftRightSlidingLayout.this);
            }
        }
        if (status != 0) {
            status = 0; // closed
            if (dragListener != null) {
                dragListener.onClosed();
            }
        }
    }

    public void openLeft() {
        if (this.main != null) {
            if (dragHelper.smoothSlideViewTo(main, rangeLeft, 0)) {
                ViewCompat.postInvalidateOnAnimation(LeftRightSlidingLayout.this);
            }
        }
        if (status != 1) {
            status = 1; // open left
            if (dragListener != null) {
                dragListener.onOpenLeft();
            }
        }
    }

    /**
     * When main is set but no right panel exists, this returns without sliding, changing status or
     * notifying.
     */
    public void openRight() {
        if (this.main != null) {
            if (this.right == null)
                return;
            if (dragHelper.smoothSlideViewTo(main, -rangeRight, 0)) {
                ViewCompat.postInvalidateOnAnimation(LeftRightSlidingLayout.this);
            }
        }
        if (status != 2) {
            status = 2; // open right
            if (dragListener != null) {
                dragListener.onOpenRight();
            }
        }
    }

    /**
     * These report the target state set by close, openLeft or openRight, which can differ from
     * main's position during a slide.
     */
    public boolean isClosed() {
        return status == 0;
    }

    public boolean isOpenLeft() {
        return status == 1;
    }

    public boolean isOpenRight() {
        return status == 2;
    }
}
