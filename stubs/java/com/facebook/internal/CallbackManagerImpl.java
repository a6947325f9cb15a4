// Stand-in for the Facebook SDK CallbackManagerImpl (no Facebook app here): keeps one callback per request code.
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;

import java.util.HashMap;
import java.util.Map;

public final class CallbackManagerImpl implements CallbackManager {

    public interface Callback {
        void onActivityResult(int resultCode, Intent data);
    }

    private final Map<Integer, Callback> callbacks = new HashMap<>();

    public void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = callbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        callback.onActivityResult(resultCode, data);
        return true;
    }

    // Request codes stay below 0x10000, as FragmentActivity requires.
    public enum RequestCodeOffset {
        Login(0);

        /**
         * The base is fixed here; the SDK reads it from a setting defaulting to 0xface and has
         * more offsets than Login.
         */
        private static final int FIRST_REQUEST_CODE = 0xface;
        private final int offset;

        RequestCodeOffset(int offset) {
            this.offset = offset;
        }

        public int toRequestCode() {
            return FIRST_REQUEST_CODE + offset;
        }
    }
}
