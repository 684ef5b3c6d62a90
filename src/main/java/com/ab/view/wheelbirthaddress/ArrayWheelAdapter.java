/*
 * Feeds a WheelView with one-line, centred TextView rows read from a String array. setItems swaps
 * the array and fires the DataSetObservable, so every wheel registered through
 * registerDataSetObserver re-reads the count and rebuilds its rows. getItem and getEmptyItem both
 * reuse a passed-in TextView or build a new one.
 */
package com.ab.view.wheelbirthaddress;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * WheelViewAdapter over a String array; each item is a centered TextView.
 */
public class ArrayWheelAdapter implements WheelViewAdapter {
    private final Context mContext;
    private final DataSetObservable mObservable = new DataSetObservable();
    private String[] mItems;

    public ArrayWheelAdapter(Context context, String[] items) {
        mContext = context;
        // A null array becomes an empty one, so getItemsCount returns 0 and getItemText returns
        // null instead of throwing.
        mItems = items == null ? new String[0] : items;
    }

    /** Replaces the items and tells the registered wheels to re-read them. */
    public void setItems(String[] items) {
        mItems = items == null ? new String[0] : items;
        mObservable.notifyChanged();
    }

    /** The text at index, or null when out of range. */
    public String getItemText(int index) {
        return index >= 0 && index < mItems.length ? mItems[index] : null;
    }

    @Override
    public int getItemsCount() {
        return mItems.length;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        TextView view = textView(convertView);
        view.setText(getItemText(index));
        return view;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        TextView view = textView(convertView);
        // Empty rows fill the places WheelView shows above the first item and below the last.
        view.setText("");
        return view;
    }

    private TextView textView(View convertView) {
        // Only a TextView can be reused; null or any other view is replaced by a fresh TextView
        // styled below.
        if (convertView instanceof TextView) {
            return (TextView) convertView;
        }
        TextView view = new TextView(mContext);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        view.setSingleLine();
        return view;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        mObservable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mObservable.unregisterObserver(observer);
    }
}
