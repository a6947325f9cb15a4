// Stand-in for the Facebook SDK FacebookException (no Facebook app here): a failed Facebook call.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
