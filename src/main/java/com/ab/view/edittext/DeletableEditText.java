package com.ab.view.edittext;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/** An EditText with a clear icon at the right while it is focused and not empty; tapping the icon clears it. */
public class DeletableEditText extends EditText {

    private Drawable mClearIcon;

    public DeletableEditText(Context context) {
        super(context);
        init();
    }

    public DeletableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DeletableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mClearIcon = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        int size = (int) (getTextSize() * 1.2f);
        mClearIcon.setBounds(0, 0, size, size);
        updateClearIcon();
    }

    private boolean isIconShown() {
        return mClearIcon != null && getCompoundDrawables()[2] == mClearIcon;
    }

    private void updateClearIcon() {
        if (mClearIcon == null) {
            return; // called from the super constructor before init
        }
        boolean show = isFocused() && length() > 0;
        if (show != isIconShown()) {
            Drawable[] d = getCompoundDrawables();
            setCompoundDrawables(d[0], d[1], show ? mClearIcon : null, d[3]);
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateClearIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && isIconShown()) {
            int iconLeft = getWidth() - getPaddingRight() - mClearIcon.getBounds().width();
            if (event.getX() >= iconLeft && event.getX() <= getWidth()) {
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
