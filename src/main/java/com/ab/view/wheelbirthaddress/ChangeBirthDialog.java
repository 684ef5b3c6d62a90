package com.ab.view.wheelbirthaddress;

import android.content.Context;
import android.view.View;

import java.util.Calendar;

/**
 * Year / month / day picker. Starts on today; 确定 hands the chosen values as plain numbers
 * ("2024", "3", "5") to the OnBirthListener.
 */
public class ChangeBirthDialog extends WheelDialog {
    private static final int FIRST_YEAR = 1990;
    private static final String LONG_TIME = "长期";

    public interface OnBirthListener {
        void onClick(String year, String month, String day);
    }

    private final int mLastYear;
    /** When true the year wheel ends with a "长期" entry (see ChangeTimeDialog). */
    protected boolean mLongTime;
    private int mDayVisibility = View.VISIBLE;
    private OnBirthListener mListener;

    public ChangeBirthDialog(Context context) {
        super(context, 3);
        Calendar now = Calendar.getInstance();
        mLastYear = now.get(Calendar.YEAR) + 30;
        adapters[1].setItems(numbers(1, 12));
        OnWheelChangedListener refreshDays = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDays();
            }
        };
        wheels[0].addChangingListener(refreshDays);
        wheels[1].addChangingListener(refreshDays);
        updateYears();
        setDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
    }

    public void setBirthdayListener(OnBirthListener listener) {
        mListener = listener;
    }

    /** Preselects a date; a value out of range (e.g. 0 for month or day) keeps the current one. */
    public void setDate(int year, int month, int day) {
        select(0, String.valueOf(year));
        select(1, String.valueOf(month));
        updateDays();
        select(2, String.valueOf(day));
    }

    /** Shows or hides the day wheel (View.VISIBLE / View.GONE). */
    public void setDayVisible(int visibility) {
        mDayVisibility = visibility;
        updateDays();
    }

    protected void updateYears() {
        String[] years = numbers(FIRST_YEAR, mLastYear);
        if (mLongTime) {
            String[] withLong = new String[years.length + 1];
            System.arraycopy(years, 0, withLong, 0, years.length);
            withLong[years.length] = LONG_TIME;
            years = withLong;
        }
        adapters[0].setItems(years);
        updateDays();
    }

    /** Fits the day wheel to the chosen month; month and day are hidden while "长期" is chosen. */
    private void updateDays() {
        boolean longChosen = LONG_TIME.equals(getSelected(0));
        wheels[1].setVisibility(longChosen ? View.INVISIBLE : View.VISIBLE);
        wheels[2].setVisibility(longChosen && mDayVisibility == View.VISIBLE ? View.INVISIBLE : mDayVisibility);
        if (longChosen) {
            return;
        }
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(Integer.parseInt(getSelected(0)), wheels[1].getCurrentItem(), 1);
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (days != adapters[2].getItemsCount()) {
            adapters[2].setItems(numbers(1, days));
        }
    }

    private static String[] numbers(int from, int to) {
        String[] items = new String[to - from + 1];
        for (int i = 0; i < items.length; i++) {
            items[i] = String.valueOf(from + i);
        }
        return items;
    }

    @Override
    protected void onConfirm() {
        if (mListener != null) {
            mListener.onClick(getSelected(0), getSelected(1), getSelected(2));
        }
    }
}
