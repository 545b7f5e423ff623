package com.brabelix.tagvault.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * TextView drawn in Roboto Light (the system "sans-serif-light" family), used for captions,
 * empty-list messages and the PIN keypad keys.
 */
public class CustomTextViewRobotoLight extends AppCompatTextView {

    public CustomTextViewRobotoLight(Context context) {
        super(context);
        setRobotoLightTypeface();
    }

    public CustomTextViewRobotoLight(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRobotoLightTypeface();
    }

    public CustomTextViewRobotoLight(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setRobotoLightTypeface();
    }

    private void setRobotoLightTypeface() {
        setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
    }
}
