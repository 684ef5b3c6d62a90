package com.ab.view.wheelbirthaddress;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Bottom dialog with a 取消 / 确定 bar over a row of wheels, each backed by an ArrayWheelAdapter.
 * 确定 calls onConfirm() and dismisses; 取消 only dismisses.
 */
public abstract class WheelDialog extends Dialog {
    protected final WheelView[] wheels;
    protected final ArrayWheelAdapter[] adapters;

    protected WheelDialog(Context context, int wheelCount) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Button ok = new Button(context);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm();
                dismiss();
            }
        });
        bar.addView(cancel);
        bar.addView(new View(context), new LinearLayout.LayoutParams(0, 0, 1));
        bar.addView(ok);
        root.addView(bar);

        LinearLayout row = new LinearLayout(context);
        wheels = new WheelView[wheelCount];
        adapters = new ArrayWheelAdapter[wheelCount];
        for (int i = 0; i < wheelCount; i++) {
            adapters[i] = new ArrayWheelAdapter(context, null);
            wheels[i] = new WheelView(context);
            wheels[i].setViewAdapter(adapters[i]);
            row.addView(wheels[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(row);
        setContentView(root);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** Text of the current item of wheel w, "" when that wheel is empty. */
    protected String getSelected(int w) {
        String text = adapters[w].getItemText(wheels[w].getCurrentItem());
        return text == null ? "" : text;
    }

    /** Selects the item of wheel w whose text equals name, if there is one. */
    protected void select(int w, String name) {
        for (int i = 0; i < adapters[w].getItemsCount(); i++) {
            if (adapters[w].getItemText(i).equals(name)) {
                wheels[w].setCurrentItem(i);
                return;
            }
        }
    }

    /** Called by 确定 before the dialog is dismissed. */
    protected abstract void onConfirm();
}
