/*
 * Gson mapping for the data block of one result: an id, a bid id, a string under "cur" and one
 * nested BidS2SBidResponse under "bid".
 */
package com.garvotia.android.multi.bid.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class BidS2SResultDataResponse {

    @SerializedName("id")
    private String id;

    @SerializedName("bidid")
    private String bidId;

    @SerializedName("cur")
    private String cur;

    /**
     * A single object rather than a list. It is null when the JSON key is absent or null, so check
     * it before reading the price.
     */
    @SerializedName("bid")
    private BidS2SBidResponse bid;

    public BidS2SBidResponse getBid() {
        return bid;
    }

    public String getBidId() {
        return bidId;
    }

    public String getCur() {
        return cur;
    }

    public String getId() {
        return id;
    }

    public void setBid(BidS2SBidResponse bid) {
        this.bid = bid;
    }

    public void setBidId(String bidId) {
        this.bidId = bidId;
    }

    public void setCur(String cur) {
        this.cur = cur;
    }

    public void setId(String id) {
        this.id = id;
    }
}
