/*
 * One entry of ControllerData's "groups": an id, the "instances" array parsed into AdDataInfo
 * objects and a "cloudsmith" threshold block that is null when absent. List order follows the JSON
 * array; AdDataInfo's transient csGroupIndex and csListIndex can record positions within the
 * groups and within this list.
 */
package com.garvotia.android.multi.ad.data;

import androidx.annotation.Keep;

import java.util.List;

import com.google.gson.annotations.SerializedName;

@Keep
public class GroupData {
    @SerializedName("group_id")
    private long groupId;
    /**
     * The JSON key "instances" fills adList; it is null, not empty, when the key is missing.
     */
    @SerializedName("instances")
    private List<AdDataInfo> adList;
    @SerializedName("cloudsmith")
    private CloudSmithData cloudsmith;

    public List<AdDataInfo> getAdList() {
        return adList;
    }

    public CloudSmithData getCloudsmith() {
        return cloudsmith;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setAdList(List<AdDataInfo> adList) {
        this.adList = adList;
    }

    public void setCloudsmith(CloudSmithData cloudsmith) {
        this.cloudsmith = cloudsmith;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

}
