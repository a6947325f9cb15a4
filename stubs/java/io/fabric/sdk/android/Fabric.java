// Stand-in for Fabric (not served): starts no kit, since crash reporting is a remote service this machine has not got.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {
    private Fabric() {
    }

    public static void with(Context context, Kit<?>... kits) {
    }
}
