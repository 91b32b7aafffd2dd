/*
 * Implements a row that the user drags left to uncover an action area laid out just past its right
 * edge, by scrolling the whole FrameLayout horizontally. The first moves decide whether the
 * gesture is horizontal. Once it is, the row takes the rest of the gesture from its parent and
 * follows the finger. On release, a Scroller animates the row fully open or closed. The open flag
 * is the shared state that layout, gestures and setOpen all keep the scroll position in line with.
 */
package cn.garlefen.konka.widget.swiperecycler;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * 左滑删除的行：第一个子View是内容，第二个是排在内容右边的删除区。
 * 手指左滑超过删除区一半宽度松开即展开，否则收起；只有手势引起的开合会通知监听器，setOpen不通知。
 */
public class SlideDelete extends FrameLayout {
    private View contentView;
    private View deleteView;
    private Scroller scroller;
    private int touchSlop;
    /**
     * downX and downY mark where the gesture began and decide its direction; lastX is the previous
     * move's x, used for per-move deltas.
     */
    private float downX, downY, lastX;
    private boolean dragging;
    private boolean open;
    private boolean slide = true;
    private OnSlideDeleteListener slideDeleteListener;

    public SlideDelete(Context context) {
        this(context, null);
    }

    public SlideDelete(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public interface OnSlideDeleteListener {
        void onOpen(SlideDelete slideDelete);

        void onClose(SlideDelete slideDelete);
    }

    public void setOnSlideDeleteListener(OnSlideDeleteListener listener) {
        this.slideDeleteListener = listener;
    }

    /**
     * 是否允许滑动
     */
    public void setSlide(boolean slide) {
        this.slide = slide;
    }

    /**
     * 展开或收起删除区(带动画)
     */
    public void setOpen(boolean open) {
        // The flag is set first so that a relayout during the animation snaps to the new state.
        // deleteView comes from onFinishInflate, so this needs inflation to have run.
        this.open = open;
        smoothScrollTo(open ? deleteView.getMeasuredWidth() : 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child order is fixed: index 0 is the content and index 1 the action area. Both must
        // exist, because onLayout uses them without checks.
        contentView = getChildAt(0);
        deleteView = getChildAt(1);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        contentView.layout(0, 0, contentView.getMeasuredWidth(), contentView.getMeasuredHeight());
        deleteView.layout(contentView.getMeasuredWidth(), 0,
                contentView.getMeasuredWidth() + deleteView.getMeasuredWidth(), deleteView.getMeasuredHeight());
        // Outside a drag, this cancels any running animation and jumps to the position the open
        // flag gives, so a relaid-out row is never left half open.
        if (!dragging) {
            scroller.abortAnimation();
            scrollTo(open ? deleteView.getMeasuredWidth() : 0, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!slide)
            return false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Returns true, taking the gesture away from the children, only once the move is
                // clearly horizontal.
                return startDragIfHorizontal(ev);
        }
        return false;
    }

    /**
     * 一直返回true，这样行上的OnTouchListener在不能滑动时也能收到完整的点击事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!slide)
            return true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfHorizontal(event);
                if (dragging) {
                    // A finger moving left increases the scroll: at scrollX 50, a move from x 300
                    // to 280 gives 70, which is then clamped to the range 0 to the action width.
                    int x = getScrollX() + (int) (lastX - event.getX());
                    scrollTo(Math.max(0, Math.min(x, deleteView.getWidth())), 0);
                }
                lastX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Release decides by half the action area's width: with 200 px, a scroll of
                    // 120 opens and a scroll of 100 closes.
                    boolean toOpen = getScrollX() > deleteView.getWidth() / 2;
                    smoothScrollTo(toOpen ? deleteView.getWidth() : 0);
                    // Listeners hear only real changes; a drag that ends in the state it began in
                    // calls neither method.
                    if (toOpen != open) {
                        open = toOpen;
                        if (slideDeleteListener != null) {
                            if (open)
                                slideDeleteListener.onOpen(this);
                            else
                                slideDeleteListener.onClose(this);
                        }
                    }
                }
                break;
        }
        return true;
    }

    /**
     * 横向移动超过touchSlop且大于纵向移动时开始拖动，并不让列表拦截后续事件
     */
    private boolean startDragIfHorizontal(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        if (!dragging && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
            dragging = true;
            // The delta restarts from here so the row does not jump by the slop distance the
            // finger has already moved.
            lastX = ev.getX();
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return dragging;
    }

    private void smoothScrollTo(int x) {
        // Uses the Scroller's default duration. The invalidate makes the view draw, which calls
        // computeScroll.
        scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Each frame moves to the Scroller's current x and asks for another frame until the
        // animation ends.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidate();
        }
    }
}
