/*
 * A horizontal swipe row. onMeasure sizes the row to its content and sums the menu widths, and
 * onLayout places every child side by side from 0. Revealing the menu only changes scrollX between
 * 0 and menuWidth. onInterceptTouchEvent decides when a gesture is taken from the children as a
 * drag. onTouchEvent then moves the row and, on release, settles it open or closed.
 */
package com.cysatec.kinggrid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A list row whose first child is the content and whose other children form a menu laid out to
 * its right. Swiping left reveals the menu; a swipe that ends past half the menu leaves it open,
 * otherwise it closes. A tap on the content of an open row closes it.
 */
public class SwipeDelMenuLayout extends ViewGroup {

    /**
     * This is the smallest horizontal movement, in pixels, that counts as a swipe.
     */
    private final int touchSlop;
    /**
     * The sum of the menu children's widths, recomputed in every onMeasure; it is the largest
     * scroll the row allows.
     */
    private int menuWidth;
    private float downX;
    private float downY;
    /**
     * The last x seen, so that each move scrolls only by the distance since the previous event.
     */
    private float lastX;
    /**
     * Set once the row has been dragged; on release only a drag can leave the menu open.
     */
    private boolean dragging;

    public SwipeDelMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeDelMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The row needs at least one child: child 0 is the content, and its height is given to
        // every menu item.
        View content = getChildAt(0);
        measureChild(content, widthMeasureSpec, heightMeasureSpec);
        int height = content.getMeasuredHeight();
        menuWidth = 0;
        for (int i = 1; i < getChildCount(); i++) {
            View menu = getChildAt(i);
            // Menu items take the content's height and their own width.
            menu.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, menu.getLayoutParams().width),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            menuWidth += menu.getMeasuredWidth();
        }
        // Only the content's width is reported, so the menu lies past the right edge and shows
        // only when the row scrolls. With content 360 wide and menu items of 80 and 100, menuWidth
        // is 180 and the children sit at 0–360, 360–440 and 440–540.
        setMeasuredDimension(resolveSize(content.getMeasuredWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            // Event x is in view coordinates, not shifted by the scroll. With width 360 and the
            // menu open at 180, a touch at x 100 is on the content and is taken. A touch at x 250
            // is not taken and reaches the first menu item (250 + 180 = 430). A taken DOWN then
            // goes to onTouchEvent, and with no drag, ACTION_UP scrolls back to 0.
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                // Open, a touch on the visible content closes the row instead of reaching it.
                return getScrollX() > 0 && ev.getX() < getWidth() - getScrollX();
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // A move is taken only when it passes the slop horizontally and is more horizontal
                // than vertical, so vertical scrolling still reaches the parent.
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    // Starting from the current x rather than downX stops the slop distance from
                    // being applied as a jump on the first scroll.
                    lastX = ev.getX();
                    // This keeps the parent from taking the gesture back while the row is being
                    // dragged.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // A finger moving left gives a positive step: lastX 300 and x 280 add 20 to the
                // scroll.
                int scroll = getScrollX() + (int) (lastX - ev.getX());
                // The scroll is clamped so the row never scrolls right of its content or past the
                // end of the menu.
                scrollTo(Math.max(0, Math.min(menuWidth, scroll)), 0);
                lastX = ev.getX();
                dragging = true;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The row settles at the half-menu point. With menuWidth 180, a release at 100
                // opens to 180 and one at 80 closes to 0. A release without a drag always closes.
                scrollTo(dragging && getScrollX() > menuWidth / 2 ? menuWidth : 0, 0);
                dragging = false;
                // This gives interception back to the parent for the next gesture.
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    /**
     * Closes the menu at once, without animation.
     */
    public void quickClose() {
        scrollTo(0, 0);
    }
}
