package com.fensazo.smartListeners;

/**
 * Called when the soft keyboard opens and when it closes.
 */
public interface KeyboardStateListener {
    void onKeyboardOpen();

    void onKeyboardClose();
}
