package com.fensazo.weservice;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Receives the progress and the outcome of one GBDataProvider call. data1 carries a parsed list,
 * data2 a JSON value; either may be null.
 */
public interface WebCallListener {
    void onProgressUpdate(int progressCount);

    void onCallComplete(int responseCode, String errorMessage, ArrayList<HashMap<String, String>> data1, Object data2);
}
