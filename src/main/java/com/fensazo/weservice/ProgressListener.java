package com.fensazo.weservice;

/**
 * Reports how far a request has got, as a percentage of the bytes sent and received.
 */
public interface ProgressListener {
    void transferred(long num);
}
