/*
 * Single-method callback that receives a DialogInterface and an int id.
 */
package com.fensazo.smartListeners;

import android.content.DialogInterface;

public interface AlertNeutral {

    void NeutralMathod(DialogInterface dialog,int id);

}
