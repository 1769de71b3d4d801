/*
 * Carries the "block_instances" array of AdBlockRsp's "data" object as a list of Long; the list is
 * null when the key is absent.
 */
package com.garvotia.android.multi.ad.data;

import androidx.annotation.Keep;

import java.util.List;

import com.google.gson.annotations.SerializedName;

@Keep
public class AdBlockData {
    @SerializedName("block_instances")
    private List<Long> blockInstances;

    public List<Long> getBlockInstances() {
        return blockInstances;
    }

    public void setBlockInstances(List<Long> blockInstances) {
        this.blockInstances = blockInstances;
    }
}
