/*
 * Gson mapping for a single bid: id, impid, a double price, three strings under burl, nurl and
 * lurl, and a payload string. The accessors keep the JSON spelling, so the URL getters are named
 * getbUrl, getnUrl and getlUrl.
 */
package com.garvotia.android.multi.bid.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class BidS2SBidResponse {

    @SerializedName("id")
    private String id;

    @SerializedName("impid")
    private String impId;

    /**
     * Parsed as a double. A missing price reads as 0.0, which cannot be told apart from an
     * explicit zero.
     */
    @SerializedName("price")
    private double price;

    @SerializedName("burl")
    private String bUrl;

    @SerializedName("nurl")
    private String nUrl;

    @SerializedName("lurl")
    private String lUrl;

    /**
     * Kept as a raw string, and nothing in this class parses it.
     */
    @SerializedName("payload")
    private String payload;

    public String getId() {
        return id;
    }

    public String getImpId() {
        return impId;
    }

    public String getPayload() {
        return payload;
    }

    public double getPrice() {
        return price;
    }

    public String getbUrl() {
        return bUrl;
    }

    public String getlUrl() {
        return lUrl;
    }

    public String getnUrl() {
        return nUrl;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImpId(String impId) {
        this.impId = impId;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setbUrl(String bUrl) {
        this.bUrl = bUrl;
    }

    public void setlUrl(String lUrl) {
        this.lUrl = lUrl;
    }

    public void setnUrl(String nUrl) {
        this.nUrl = nUrl;
    }
}
