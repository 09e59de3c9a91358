/*
 * Adds no behaviour to RadioButton: both constructors pass straight to the platform ones, the
 * attribute form being what XML inflation calls.
 */
package com.io.sylincom.bgsp.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * The RadioButton of the tab bar.
 */
public class MyRadioButton extends RadioButton {

    public MyRadioButton(Context context) {
        super(context);
    }

    public MyRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
