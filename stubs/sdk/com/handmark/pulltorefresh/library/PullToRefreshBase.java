/*
 * Stand-in for the handmark Android-PullToRefresh library's PullToRefreshBase, which cannot be
 * had here. A small working replacement written for this project, not the library's code: a
 * vertical LinearLayout holding a label above and below the refreshable view. A vertical drag
 * that starts with the view at its top (or bottom), as the mode allows, shows the label; released
 * past the threshold it shows the refreshing label and calls the listener until
 * onRefreshComplete().
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * The library's Mode also offers DISABLED and MANUAL_REFRESH_ONLY; this stub has no mode that
     * turns pulling off.
     */
    public enum Mode {
        PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean showStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean showEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    // 拉动距离按此比例缩小
    private static final float FRICTION = 2.0f;

    private final T mRefreshableView;
    private final LoadingLayout mHeader;
    private final LoadingLayout mFooter;
    private final int mTouchSlop;
    private final int mThreshold;
    private Mode mMode = Mode.PULL_FROM_START;
    private Mode mCurrentMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> mListener;
    private boolean mBeingDragged;
    private boolean mRefreshing;
    private float mDownY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // A fixed 48dp release threshold; the library compares the pull with the size of its
        // header or footer instead.
        mThreshold = (int) (48 * getResources().getDisplayMetrics().density);
        mHeader = new LoadingLayout(context, "下拉刷新...", "放开以刷新...", "正在刷新...");
        mFooter = new LoadingLayout(context, "上拉加载...", "放开以加载...", "正在载入...");
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        mMode = mode;
        mCurrentMode = mode == Mode.BOTH ? Mode.PULL_FROM_START : mode;
    }

    /**
     * PULL_FROM_START or PULL_FROM_END: the end of the latest pull.
     */
    public Mode getCurrentMode() {
        return mCurrentMode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mListener = listener;
    }

    public ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
        return new ILoadingLayout() {
            @Override
            public void setPullLabel(CharSequence label) {
                if (includeStart) mHeader.mPullLabel = label;
                if (includeEnd) mFooter.mPullLabel = label;
            }

            @Override
            public void setReleaseLabel(CharSequence label) {
                if (includeStart) mHeader.mReleaseLabel = label;
                if (includeEnd) mFooter.mReleaseLabel = label;
            }

            @Override
            public void setRefreshingLabel(CharSequence label) {
                if (includeStart) mHeader.mRefreshingLabel = label;
                if (includeEnd) mFooter.mRefreshingLabel = label;
            }
        };
    }

    public void onRefreshComplete() {
        mRefreshing = false;
        mHeader.setVisibility(GONE);
        mFooter.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mBeingDragged = false;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            checkDrag(ev.getY() - mDownY);
        }
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float distance = Math.abs(ev.getY() - mDownY) / FRICTION;
        LoadingLayout layout = mCurrentMode == Mode.PULL_FROM_START ? mHeader : mFooter;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                checkDrag(ev.getY() - mDownY);
                if (mBeingDragged) {
                    layout.show(distance >= mThreshold ? layout.mReleaseLabel : layout.mPullLabel);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mBeingDragged) {
                    mBeingDragged = false;
                    if (ev.getAction() == MotionEvent.ACTION_UP && distance >= mThreshold) {
                        mRefreshing = true;
                        layout.show(layout.mRefreshingLabel);
                        if (mListener != null) mListener.onRefresh(this);
                    } else {
                        layout.setVisibility(GONE);
                    }
                }
                break;
        }
        return true;
    }

    // 视图在顶部（底部）且模式允许时，超过滑动阈值的拖动开始下拉（上拉）
    private void checkDrag(float dy) {
        if (mRefreshing || mBeingDragged) return;
        if (dy > mTouchSlop && mMode.showStart() && isReadyForPullStart()) {
            mCurrentMode = Mode.PULL_FROM_START;
            mBeingDragged = true;
        } else if (dy < -mTouchSlop && mMode.showEnd() && isReadyForPullEnd()) {
            mCurrentMode = Mode.PULL_FROM_END;
            mBeingDragged = true;
        }
    }

    private static class LoadingLayout extends TextView {
        CharSequence mPullLabel;
        CharSequence mReleaseLabel;
        CharSequence mRefreshingLabel;

        LoadingLayout(Context context, CharSequence pull, CharSequence release, CharSequence refreshing) {
            super(context);
            mPullLabel = pull;
            mReleaseLabel = release;
            mRefreshingLabel = refreshing;
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            setPadding(0, padding, 0, padding);
            setGravity(Gravity.CENTER);
            setVisibility(GONE);
        }

        /**
         * The label only appears in the layout here; the library scrolls the whole view to reveal
         * its header or footer, with arrow and progress spinner, and animates it back when the
         * refresh completes.
         */
        void show(CharSequence label) {
            setText(label);
            setVisibility(VISIBLE);
        }
    }
}
