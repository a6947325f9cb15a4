package com.fensazo.common;

import android.content.Context;

import org.json.JSONObject;

import java.util.UUID;

/**
 * Paging state and the outcome of the last reply, shared by the calls of one provider. Pages are
 * 1-based; a page is next while fewer rows than the last reported total have been asked for.
 */
public class PagingProvider {

    private int pageNo;
    private int pageLimit;
    private int total;
    private String randomId;
    private int responseCode;
    private String errorMessage = "";

    public PagingProvider(Context context) {
        restorePagingSettings();
    }

    public void restorePagingSettings() {
        pageNo = 1;
        pageLimit = 10;
        total = -1;
        randomId = UUID.randomUUID().toString();
    }

    public boolean hasNextPage() {
        return total < 0 || (pageNo - 1) * pageLimit < total;
    }

    public void setPagingParams(int pageLimit, int total) {
        this.pageLimit = pageLimit;
        this.total = total;
        pageNo++;
    }

    public int getPageNo() {
        return pageNo;
    }

    public int getPageLimit() {
        return pageLimit;
    }

    public String getRandomId() {
        return randomId;
    }

    /**
     * Records the reply's status and message; true only for status 200.
     */
    public boolean validateResponse(JSONObject response) {
        if (response == null) {
            responseCode = 504;
            errorMessage = "Server timeout";
            return false;
        }
        responseCode = response.optInt("status", 504);
        errorMessage = response.optString("message", "");
        return responseCode == 200;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
