/*
 * Callback with two no-argument methods, one for capture and one for the phone gallery.
 */
package com.fensazo.smartListeners;

public interface SelectImageDialogListner {
    public void onCapture();
    public void onPhoneGallery();


}
