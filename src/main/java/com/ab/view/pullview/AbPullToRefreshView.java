package com.ab.view.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Vertical layout around one list: pulling down at the top of the list refreshes (header),
 * pulling up at its bottom loads more (footer). The pull counts once the finger has moved
 * more than 60 dp; the matching ...Finish() call ends a running refresh or load.
 */
public class AbPullToRefreshView extends LinearLayout {

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(AbPullToRefreshView view);
    }

    public interface OnFooterLoadListener {
        void onFooterLoad(AbPullToRefreshView view);
    }

    private static final int NONE = 0, HEADER = 1, FOOTER = 2;

    private TextView mHeader;
    private TextView mFooter;
    private OnHeaderRefreshListener mHeaderListener;
    private OnFooterLoadListener mFooterListener;
    private boolean mPullRefreshEnable = true;
    private boolean mLoadMoreEnable = true;
    private boolean mRefreshing;
    private boolean mLoading;
    private int mMode = NONE;
    private float mDownY;
    private float mDistance;
    private final int mThreshold;
    private final int mTouchSlop;

    public AbPullToRefreshView(Context context) {
        this(context, null);
    }

    public AbPullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mThreshold = (int) (60 * context.getResources().getDisplayMetrics().density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeader = createTip(context);
        addView(mHeader);
        mFooter = createTip(context);
        addView(mFooter);
    }

    private TextView createTip(Context context) {
        TextView tv = new TextView(context);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(0, pad, 0, pad);
        tv.setGravity(Gravity.CENTER);
        tv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        tv.setVisibility(GONE);
        return tv;
    }

    /** Children from XML or code go between the header and the footer. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (mFooter != null && child != mFooter) {
            int footerIndex = indexOfChild(mFooter);
            if (index < 0 || index > footerIndex) {
                index = footerIndex;
            }
            if (index == 0) {
                index = 1;
            }
        }
        super.addView(child, index, params);
    }

    private View getTarget() {
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v != mHeader && v != mFooter) {
                return v;
            }
        }
        return null;
    }

    private boolean isEmpty(View target) {
        return target == null || (target instanceof AdapterView
                && (((AdapterView<?>) target).getAdapter() == null
                || ((AdapterView<?>) target).getAdapter().getCount() == 0));
    }

    private boolean canChildScroll(int direction) {
        View target = getTarget();
        if (isEmpty(target)) {
            return false;
        }
        return target instanceof AbsListView ? ((AbsListView) target).canScrollList(direction)
                : target.canScrollVertically(direction);
    }

    /** Picks the pull mode for the current finger distance; NONE if no pull may start. */
    private int decideMode(float dy) {
        if (mRefreshing || mLoading) {
            return NONE;
        }
        if (dy > mTouchSlop && mPullRefreshEnable && !canChildScroll(-1)) {
            return HEADER;
        }
        if (dy < -mTouchSlop && mLoadMoreEnable && !canChildScroll(1)) {
            return FOOTER;
        }
        return NONE;
    }

    /** Follows a DOWN or MOVE; true while a pull is under way. */
    private boolean follow(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mMode = NONE;
            mDistance = 0;
            return false;
        }
        if (mMode == NONE) {
            mMode = decideMode(ev.getY() - mDownY);
        }
        if (mMode != NONE) {
            updatePull(ev.getY() - mDownY);
        }
        return mMode != NONE;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        return (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) && follow(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                follow(ev);
                return true;
            case MotionEvent.ACTION_UP:
                release();
                return true;
            case MotionEvent.ACTION_CANCEL:
                mMode = NONE;
                resetTips();
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void updatePull(float dy) {
        mDistance = Math.abs(dy);
        boolean far = mDistance >= mThreshold;
        if (mMode == HEADER) {
            mHeader.setVisibility(VISIBLE);
            mHeader.setText(far ? "松开刷新" : "下拉刷新");
        } else {
            mFooter.setVisibility(VISIBLE);
            mFooter.setText(far ? "松开加载" : "上拉加载更多");
        }
    }

    /** Finger lifted: the distance of the last move decides whether the pull fires. */
    private void release() {
        int mode = mMode;
        mMode = NONE;
        if (mDistance < mThreshold || mRefreshing || mLoading) {
            resetTips();
            return;
        }
        if (mode == HEADER && mHeaderListener != null) {
            mRefreshing = true;
            mHeader.setText("正在刷新...");
            mHeaderListener.onHeaderRefresh(this);
        } else if (mode == FOOTER && mFooterListener != null) {
            mLoading = true;
            mFooter.setText("正在加载...");
            mFooterListener.onFooterLoad(this);
        } else {
            resetTips();
        }
    }

    private void resetTips() {
        if (!mRefreshing) {
            mHeader.setVisibility(GONE);
        }
        if (!mLoading) {
            mFooter.setVisibility(GONE);
        }
    }

    public void onHeaderRefreshFinish() {
        mRefreshing = false;
        resetTips();
    }

    public void onFooterLoadFinish() {
        mLoading = false;
        resetTips();
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        mHeaderListener = listener;
    }

    public void setOnFooterLoadListener(OnFooterLoadListener listener) {
        mFooterListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mPullRefreshEnable = enable;
    }

    public void setLoadMoreEnable(boolean enable) {
        mLoadMoreEnable = enable;
    }
}
