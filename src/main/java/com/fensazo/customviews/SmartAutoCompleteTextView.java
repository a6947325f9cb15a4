/*
 * Adds no behaviour to AppCompatAutoCompleteTextView; both constructors pass straight to the
 * parent, so it can be built in code or from a layout.
 */
package com.fensazo.customviews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/**
 * Text field with suggestions of the app's screens.
 */
public class SmartAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    public SmartAutoCompleteTextView(Context context) {
        super(context);
    }

    public SmartAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
