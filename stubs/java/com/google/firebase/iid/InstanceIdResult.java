// Stand-in for Firebase InstanceIdResult (no Firebase servers here): this install's id and registration token.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getId();

    String getToken();
}
