/*
 * Click callback that hands the listener a String value, not a view.
 */
package com.fensazo.smartListeners;

public interface CustomClickListner {
    public void onClick(String POSITION);
}
