package com.fensazo.common;

/**
 * Marks the classes that keep the app's state in its shared preferences.
 */
public interface GBSharedPreferences {
}
