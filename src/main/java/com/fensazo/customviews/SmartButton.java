/*
 * Adds nothing to AppCompatButton; its two constructors let it be made in code or inflated from a
 * layout.
 */
package com.fensazo.customviews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Button of the app's screens.
 */
public class SmartButton extends AppCompatButton {

    public SmartButton(Context context) {
        super(context);
    }

    public SmartButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
