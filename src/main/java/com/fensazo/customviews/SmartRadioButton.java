/*
 * Adds nothing to AppCompatRadioButton; its two constructors let it be made in code or inflated
 * from a layout.
 */
package com.fensazo.customviews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

/**
 * Radio button of the app's screens.
 */
public class SmartRadioButton extends AppCompatRadioButton {

    public SmartRadioButton(Context context) {
        super(context);
    }

    public SmartRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
