/*
 * Callback contract with two methods, each given the DialogInterface and an int id.
 */
package com.fensazo.smartListeners;

import android.content.DialogInterface;

public interface AlertMagnatic {


    void PositiveMethod(DialogInterface dialog, int id);

    void NegativeMethod(DialogInterface dialog, int id);

}
