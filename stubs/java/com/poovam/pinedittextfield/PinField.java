// Stand-in for pin-edittext-field's PinField (not served): a plain EditText for a numeric code that reports when every digit is in.
package com.poovam.pinedittextfield;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;

public class PinField extends AppCompatEditText {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private static final int DEFAULT_DIGITS = 4;

    public interface OnTextCompleteListener {
        // Returns true to keep the keyboard open.
        boolean onTextComplete(String enteredText);
    }

    private int digits;
    private OnTextCompleteListener onTextCompleteListener;

    public PinField(Context context) {
        this(context, null);
    }

    public PinField(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    // The number of digits is android:maxLength from the layout, 4 when it is not set.
    public PinField(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The stub takes the digit count from android:maxLength, while the library reads its own
        // noOfFields attribute.
        digits = attrs == null ? DEFAULT_DIGITS : attrs.getAttributeIntValue(ANDROID_NS, "maxLength", DEFAULT_DIGITS);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(digits)});
        if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "inputType") == null) {
            setInputType(InputType.TYPE_CLASS_NUMBER);
        }
    }

    public void setOnTextCompleteListener(OnTextCompleteListener listener) {
        this.onTextCompleteListener = listener;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (onTextCompleteListener != null && text.length() == digits) {
            boolean keepKeyboard = onTextCompleteListener.onTextComplete(text.toString());
            // The stub hides the keyboard when the listener returns false; the library hides it
            // when the listener returns true.
            if (!keepKeyboard) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getWindowToken(), 0);
                }
            }
        }
    }
}
