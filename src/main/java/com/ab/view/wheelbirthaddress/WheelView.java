/*
 * Vertical picker whose rows are real child views. rebuild() removes and re-creates mVisibleItems
 * rows (5 by default) centred on mCurrentItem after every selection or data change, handing the
 * old children back to the adapter. Adapter changes arrive through mObserver and clamp the
 * selection silently. setCurrentItem notifies the changing listeners only when the index moves.
 */
package com.ab.view.wheelbirthaddress;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker: shows visibleItems rows of a WheelViewAdapter with the current item in the
 * middle row. Dragging moves by whole rows, tapping a row above/below the middle selects it.
 */
public class WheelView extends LinearLayout {
    private static final int DEF_VISIBLE_ITEMS = 5;

    private WheelViewAdapter mAdapter;
    private int mCurrentItem;
    private int mVisibleItems = DEF_VISIBLE_ITEMS;
    /**
     * Row height is 40dp rounded to pixels, for example 80 px at density 2.0; drag steps and
     * tapped rows are both measured in it.
     */
    private final int mItemHeight;
    private final int mTouchSlop;
    /**
     * mDownY holds the press point for the slop test. mLastY advances only in whole rows, so a
     * drag shorter than one row carries over to later moves.
     */
    private float mDownY, mLastY;
    private boolean mScrolling;

    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<>();
    private final List<OnWheelClickedListener> mClickingListeners = new ArrayList<>();

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            refresh();
        }

        @Override
        public void onInvalidated() {
            refresh();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mItemHeight = (int) (40 * context.getResources().getDisplayMetrics().density + 0.5f);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        rebuild();
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        // The old adapter is unregistered first so its later changes stop reaching this wheel.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        refresh();
    }

    public WheelViewAdapter getViewAdapter() {
        return mAdapter;
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /** Selects index (clamped to the adapter's range) and notifies the changing listeners if it moved. */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        // For example, with 12 items, 15 becomes 11 and -3 becomes 0. A result equal to the
        // current item means no rebuild and no notification.
        index = Math.max(0, Math.min(index, count - 1));
        if (index == mCurrentItem) {
            return;
        }
        int old = mCurrentItem;
        mCurrentItem = index;
        rebuild();
        // Listeners run on a copy of the list after the rows are rebuilt, so one may add listeners
        // or reset other wheels from inside onChanged.
        for (OnWheelChangedListener l : new ArrayList<>(mChangingListeners)) {
            l.onChanged(this, old, index);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        mScrollingListeners.add(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        mClickingListeners.add(listener);
    }

    private int getItemsCount() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    /** Re-reads the adapter: the current item is kept inside the new range (silently). */
    private void refresh() {
        // An empty adapter gives max(0, -1) = 0. No listener fires here: a day list shrinking from
        // 31 to 28 moves item 30 to 27 silently.
        mCurrentItem = Math.max(0, Math.min(mCurrentItem, getItemsCount() - 1));
        rebuild();
    }

    private void rebuild() {
        // Old children are kept before removeAllViews so row i can pass its previous view to the
        // adapter as convertView.
        View[] old = new View[getChildCount()];
        for (int i = 0; i < old.length; i++) {
            old[i] = getChildAt(i);
        }
        removeAllViews();
        int count = getItemsCount();
        for (int i = 0; i < mVisibleItems; i++) {
            // With 5 rows and current item 7, the rows show items 5 to 9. With current item 0, the
            // top two rows fall outside and get empty items.
            int index = mCurrentItem - mVisibleItems / 2 + i;
            View convert = i < old.length ? old[i] : null;
            View v;
            if (mAdapter == null) {
                v = new View(getContext());
            } else if (index >= 0 && index < count) {
                v = mAdapter.getItem(index, convert, this);
            } else {
                v = mAdapter.getEmptyItem(convert, this);
            }
            boolean current = index == mCurrentItem && index < count;
            if (v instanceof TextView) {
                ((TextView) v).setTextColor(current ? 0xFF333333 : 0xFFAAAAAA);
                ((TextView) v).setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
            }
            v.setBackgroundColor(i == mVisibleItems / 2 ? 0xFFEEEEEE : Color.TRANSPARENT);
            addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, mItemHeight));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = mLastY = event.getY();
                mScrolling = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mScrolling && Math.abs(event.getY() - mDownY) > mTouchSlop) {
                    mScrolling = true;
                    if (getParent() != null) {
                        // Once a drag starts, ancestors may no longer intercept, so a scrolling
                        // parent cannot take the gesture.
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    for (OnWheelScrollListener l : mScrollingListeners) {
                        l.onScrollingStarted(this);
                    }
                }
                if (mScrolling) {
                    // The cast truncates toward zero. With 80 px rows, a 170 px drag down gives 2
                    // steps and mLastY moves 160 px, keeping 10 px for the next event.
                    int steps = (int) ((event.getY() - mLastY) / mItemHeight);
                    if (steps != 0) {
                        mLastY += steps * mItemHeight;
                        // dragging down brings earlier items into the middle
                        setCurrentItem(mCurrentItem - steps);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mScrolling) {
                    mScrolling = false;
                    for (OnWheelScrollListener l : mScrollingListeners) {
                        l.onScrollingFinished(this);
                    }
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // Only an UP without a drag reaches here. The tapped row is measured from the
                    // middle: with 80 px rows and 5 rows, y = 250 is row 3, offset +1, which is
                    // the next item.
                    int offset = (int) (event.getY() / mItemHeight) - mVisibleItems / 2;
                    int target = mCurrentItem + offset;
                    // Taps on the middle row or on empty padding rows do nothing; click listeners
                    // see the target before it is selected.
                    if (offset != 0 && target >= 0 && target < getItemsCount()) {
                        for (OnWheelClickedListener l : mClickingListeners) {
                            l.onItemClicked(this, target);
                        }
                        setCurrentItem(target);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
