/*
 * Callback that delivers one android.location.Location to its implementer.
 */
package com.fensazo.smartListeners;

import android.location.Location;

public interface GBLocationListener {
    void onReceived(Location location);
}
