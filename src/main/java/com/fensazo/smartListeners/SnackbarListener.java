/*
 * Single no-argument callback for a button press, with nothing passed back.
 */
package com.fensazo.smartListeners;

public interface SnackbarListener {
    void onButtonClick();
}
