// Stand-in for the SuperTextView row widget (not on Maven Central): a left label (attribute
// sLeftTextString), a right text and, once setSwitchIsChecked is called, a switch; the row takes the clicks.
package com.example.supertextview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

public class SuperTextView extends LinearLayout {
    private final TextView rightView;
    private Switch switchView;

    public SuperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        TextView left = new TextView(context);
        left.setText(attrs == null ? null : attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "sLeftTextString"));
        addView(left, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        rightView = new TextView(context);
        addView(rightView);
    }

    public SuperTextView setRightString(String text) {
        rightView.setText(text);
        return this;
    }

    public SuperTextView setRightTextColor(int color) {
        rightView.setTextColor(color);
        return this;
    }

    public SuperTextView setSwitchIsChecked(boolean checked) {
        if (switchView == null) {
            switchView = new Switch(getContext());
            switchView.setClickable(false);
            switchView.setFocusable(false);
            addView(switchView);
        }
        switchView.setChecked(checked);
        return this;
    }
}
