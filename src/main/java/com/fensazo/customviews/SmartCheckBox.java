/*
 * Adds nothing to AppCompatCheckBox; its two constructors let it be made in code or inflated from
 * a layout.
 */
package com.fensazo.customviews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

/**
 * Check box of the app's screens.
 */
public class SmartCheckBox extends AppCompatCheckBox {

    public SmartCheckBox(Context context) {
        super(context);
    }

    public SmartCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
