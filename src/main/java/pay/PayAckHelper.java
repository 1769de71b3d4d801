/*
 * Sends a purchase acknowledgement through ApiClient with the AppContext token and retries on
 * response code 20001 or on any exception, logging each outcome through PayLog; ackPurchase starts
 * it with three retries.
 */
package pay;

import androidx.annotation.Nullable;

import paydata.AckResult;
import paydata.ApiResponse;

import paysupport.AppContext;
import paysupport.PayLog;

import kjv.bible.daily.paysdk.core.model.AckModel;

import yj.ApiClient;

public class PayAckHelper {
    @Nullable
    public static ApiResponse<AckResult> ackWithRetry(AckModel ack, int retry) {
        if (ack == null) {
            return null;
        }
        PayLog.log("2. ack GooglePay");
        ApiResponse<AckResult> resultApiResponse;
        try {
            resultApiResponse = ApiClient.getService().ack(AppContext.instance.getToken(), ack).execute().body();
            //服务端返回20001时等待1秒后重试
            if (resultApiResponse != null && resultApiResponse.code == 20001) {
                // Once retry reaches 0, a 20001 response falls through and is logged and returned
                // as an ack failure.
                if (retry > 0) {
                    Thread.sleep(1000L);
                    PayLog.log("ack server error, retry");
                    return ackWithRetry(ack, retry - 1);
                }
            }
            if (resultApiResponse != null) {
                boolean ackSuc = resultApiResponse.code == 0;
                if (ackSuc) {
                    PayLog.log("pay " + ack.product_id + " success, ack success");
                } else {
                    PayLog.log("pay " + ack.product_id + " success, ack fail, code = " + resultApiResponse.code);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions also use up a retry, but with no sleep; when none remain, a response with
            // code -123 is returned instead of null.
            if (retry > 0) {
                PayLog.log("ack server, net error, retry");
                return ackWithRetry(ack, retry - 1);
            }
            PayLog.log("pay " + ack.product_id + " success, ack server fail: " + e.getMessage());
            resultApiResponse = new ApiResponse<>();
            resultApiResponse.code = -123;
        }
        return resultApiResponse;
    }

    @Nullable
    public static ApiResponse<AckResult> ackPurchase(AckModel ackModel) {
        // Three retries allow up to four requests (retry 3, 2, 1, 0).
        int retryTime = 3;
        return ackWithRetry(ackModel, retryTime);
    }
}
