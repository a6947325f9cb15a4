package com.fensazo.smartListeners;

/**
 * Method names differ in case (onkeyboardOpen, onKeyboardClose), so implementers must match each
 * exactly.
 */
public interface KeyboardStateListener {
    void onkeyboardOpen();

    void onKeyboardClose();
}
