/*
 * Panel dragged vertically by a strip at its top. It reports each new position to a TouchListener
 * instead of moving itself. Interception takes over a child's gesture only when the press began in
 * the strip and has moved past the touch slop. onTouchEvent then applies the drag, keeps mTop
 * between 0 and the parent height minus the strip, and reports the new bounds.
 */
package com.zalrilio.testbank.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * 多屏题目下方可上下拖动的面板。按住面板顶部 HANDLE_DP 高的一条上下拖，
 * 把新的位置通过 TouchListener.backTouchState 交给页面，由页面改它的 topMargin。
 * 面板里的点击与别处的滑动不受影响：只有从顶部这一条开始、且移动超过 touch slop 时才接管。
 */
public class MyRelativeLayout extends RelativeLayout {

    private static final int HANDLE_DP = 24;

    public interface TouchListener {
        void backTouchState(int l, int t, int r, int b);
    }

    private TouchListener touchListener;
    private final int handleHeight;
    private final int touchSlop;
    private boolean inHandle;
    private boolean dragging;
    private float lastY;
    private int mTop;

    public MyRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        handleHeight = (int) (HANDLE_DP * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setTouchListener(TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each new press resets the state; only its start point decides whether a later
                // move can become a drag.
                inHandle = ev.getY() < handleHeight;
                dragging = false;
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (inHandle && Math.abs(ev.getRawY() - lastY) > touchSlop) {
                    startDrag(ev);
                }
                break;
        }
        // Once this returns true, the rest of the gesture comes here and the child receives a
        // cancel.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // 没有子 View 接下的按下：只在顶部这一条里才开始拖动
                inHandle = ev.getY() < handleHeight;
                if (inHandle) {
                    startDrag(ev);
                }
                return inHandle;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    return false;
                }
                // Moves are applied as deltas of raw Y, which is in screen coordinates and so does
                // not shift as the panel moves.
                mTop += (int) (ev.getRawY() - lastY);
                lastY = ev.getRawY();
                int max = ((View) getParent()).getHeight() - handleHeight;
                // With a 1000 px parent and a 64 px strip, a top of 1200 becomes 936 and a top of
                // −30 becomes 0.
                mTop = Math.max(0, Math.min(mTop, max));
                if (touchListener != null) {
                    touchListener.backTouchState(getLeft(), mTop, getRight(), mTop + getHeight());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean was = dragging;
                dragging = false;
                return was;
        }
        return dragging;
    }

    private void startDrag(MotionEvent ev) {
        dragging = true;
        lastY = ev.getRawY();
        // The drag accumulates from the panel's current top.
        mTop = getTop();
    }
}
