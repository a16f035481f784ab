/*
 * A vertical picker that shows three rows with the selected item centred. A drag adds up in
 * mMoveLen, and whenever that offset passes half a row, the selected index moves one row and the
 * offset is reduced by a row. onDraw places each item by its index distance from mSelected plus
 * that offset, and sizes and colours it by its distance from the centre. On lift or cancel the
 * offset snaps back to zero, and a short tap moves the selection to the tapped row. The listener
 * is told only when the index differs from the one at touch-down.
 */
package com.zalrilio.testbank.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖向滚轮选择器：一次显示三行，选中项居中放大高亮。上下拖动或点上下行改变选中项，
 * 手指抬起时若选中项变了就回调 onSelect。
 */
public class WheelView extends View {

    /**
     * Each row is a third of the view's height, through itemHeight().
     */
    private static final int VISIBLE_ITEMS = 3;

    private List<String> mData = new ArrayList<String>();
    private int mSelected;
    // 拖动中选中项偏离中心的距离
    private float mMoveLen;
    private float mDownY, mLastY;
    /**
     * This is the index at touch-down. Finger-up compares against it, so a drag that ends back on
     * the same item fires no callback.
     */
    private int mDownSelected;
    /**
     * Movement under this system slop, from down to up, counts as a tap rather than a drag.
     */
    private final int mTouchSlop;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private onSelectListener mSelectListener;

    public interface onSelectListener {
        void onSelect(String text);
    }

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List<String> data) {
        mData = data;
        // New data always starts on its first item, with no leftover drag offset.
        mSelected = 0;
        mMoveLen = 0;
        invalidate();
    }

    public void setSelected(int selected) {
        mSelected = selected;
        // Clearing the offset draws the chosen item exactly centred.
        mMoveLen = 0;
        invalidate();
    }

    public void setOnSelectListener(onSelectListener listener) {
        mSelectListener = listener;
    }

    private float itemHeight() {
        return (float) getHeight() / VISIBLE_ITEMS;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemHeight = itemHeight();
        float centerY = getHeight() / 2f;
        for (int i = 0; i < mData.size(); i++) {
            // Example: a height of 300 gives itemHeight 100 and centerY 150. With no drag, the
            // item after the selected one sits at y = 250.
            float y = centerY + (i - mSelected) * itemHeight + mMoveLen;
            // Distance is measured in rows and capped at one, so every item beyond one row gets
            // the same small grey style.
            float distance = Math.min(1f, Math.abs(y - centerY) / itemHeight);
            // 越靠近中心字越大、颜色越深
            mPaint.setTextSize(itemHeight * (0.5f - 0.15f * distance));
            // Only an item within half a row of the centre gets the highlight colour. During a
            // drag this switches at the same point where mSelected changes.
            mPaint.setColor(distance < 0.5f ? Color.parseColor("#36B59D") : Color.parseColor("#999999"));
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            // Subtracting half of ascent + descent centres the glyphs on y rather than sitting
            // them on it as a baseline.
            canvas.drawText(mData.get(i), getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, mPaint);
        }
        // 选中行上下的分隔线
        mPaint.setColor(Color.parseColor("#E5E5E5"));
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, mPaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on an empty list declines ACTION_DOWN, so the view gets no further
        // events of that gesture.
        if (mData.isEmpty()) {
            return false;
        }
        float itemHeight = itemHeight();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = mLastY = event.getY();
                mDownSelected = mSelected;
                break;
            case MotionEvent.ACTION_MOVE:
                // The delta is taken from the previous event, not from touch-down, so the offset
                // grows step by step.
                mMoveLen += event.getY() - mLastY;
                mLastY = event.getY();
                // 移过半行就换选中项
                while (mMoveLen > itemHeight / 2 && mSelected > 0) {
                    mSelected--;
                    mMoveLen -= itemHeight;
                }
                while (mMoveLen < -itemHeight / 2 && mSelected < mData.size() - 1) {
                    mSelected++;
                    mMoveLen += itemHeight;
                }
                // 到头时不再越界
                mMoveLen = Math.max(-itemHeight / 2, Math.min(itemHeight / 2, mMoveLen));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only ACTION_UP with a total travel under the slop is a tap. ACTION_CANCEL just
                // snaps back.
                if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(event.getY() - mDownY) < mTouchSlop) {
                    // 点击：选中被点的那一行
                    int offset = Math.round((event.getY() - getHeight() / 2f) / itemHeight);
                    // The tapped row is added to the current index and clamped to the list, so
                    // tapping the empty area past either end selects nothing new.
                    mSelected = Math.max(0, Math.min(mData.size() - 1, mSelected + offset));
                }
                // Any partial drag is dropped, so the selected item settles exactly in the centre.
                mMoveLen = 0;
                invalidate();
                if (mSelected != mDownSelected && mSelectListener != null) {
                    mSelectListener.onSelect(mData.get(mSelected));
                }
                break;
        }
        // Every event is consumed while data exists, so the move and up events of the gesture keep
        // arriving here.
        return true;
    }
}
