/*
 * Gson-mapped bid payload with a success count, a total and a list of per-instance results. A JSON
 * key that is absent leaves its field at 0 or null.
 */
package com.garvotia.android.multi.bid.bean;

import androidx.annotation.Keep;

import java.util.List;

import com.google.gson.annotations.SerializedName;

@Keep
public class BidDataResponse {
    @SerializedName("success")
    private int success;

    @SerializedName("results")
    private List<BidS2SResultResponse> results;

    @SerializedName("total")
    private int total;

    public List<BidS2SResultResponse> getResults() {
        return results;
    }

    public int getSuccess() {
        return success;
    }

    public int getTotal() {
        return total;
    }

    public void setResults(List<BidS2SResultResponse> results) {
        this.results = results;
    }

    public void setSuccess(int success) {
        this.success = success;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
