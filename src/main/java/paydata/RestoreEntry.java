/*
 * One restored purchase: the Play Purchase, the server record and the restore result, each set
 * through its own setter. The purchase has no getter, and toString leaves it out, printing only
 * the record and the info.
 */
package paydata;

import com.android.billingclient.api.Purchase;

public class RestoreEntry {
    private Purchase purchase;
    private PurchaseRecord record;
    private RestoreInfo info;

    public void setPurchase(Purchase purchase) {
        this.purchase = purchase;
    }

    public PurchaseRecord getRecord() {
        return record;
    }

    public void setRecord(PurchaseRecord record) {
        this.record = record;
    }

    public RestoreInfo getInfo() {
        return info;
    }

    public void setInfo(RestoreInfo info) {
        this.info = info;
    }

    @Override
    public String toString() {
        return "RestoreEntry{" + record + ", " + info + "}";
    }
}
