/*
 * Gathers app and device details into a JSON string, then signs it together with a timestamp and a
 * nonce. The constructor computes all four values once and the getters only return them. If any
 * step throws, the exception is printed and the values not yet assigned stay null or 0.
 */
package ads.sdk;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

import util.DeviceUtils;
import network.NetworkUtils;

/**
 * 请求签名
 * 生成base、nonce、timestamp、sign参数
 */
public class RequestSigner {
    public String json;
    public long timestamp;
    public String nonce;
    public String sign;

    public RequestSigner(Context context, String secret, String name, String channel, String appid) {
        try {
            JSONObject object = new JSONObject();
            object.put("v", 2);
            object.put("app_id", appid);
            object.put("os", 1);
            object.put("brand", Build.BRAND.toLowerCase());
            object.put("model", Build.MODEL);
            object.put("lang", DeviceUtils.getLang());
            object.put("sdkvcode", 10001929);
            object.put("sdkv", "1.9.29.1");
            object.put("appvcode", DeviceUtils.getAppVersionCode(context));
            object.put("appv", DeviceUtils.getAppVersionName(context));
            object.put("osv", String.valueOf(android.os.Build.VERSION.SDK_INT));
            object.put("bundle", context.getPackageName());
            object.put("screen_width", DeviceUtils.getScreenWidth());
            object.put("screen_height", DeviceUtils.getScreenHeight());
            object.put("mccmnc", NetworkUtils.getMccmnc(context));

            // Failures reading the advertising id or device id are swallowed one by one, so the
            // signature is still produced with an empty string in their place.
            String gaid = "";
            try {
                gaid = DeviceUtils.getGaid(context);
            } catch (Exception ignored) {
            }

            String deviceId = "";
            try {
                deviceId = DeviceUtils.getDeviceId(context);
            } catch (Exception ignored) {
            }

            object.put("device_id", deviceId);
            object.put("gaid", gaid);

            json = object.toString();

            // Timestamp in milliseconds; the nonce comes from DeviceUtils.generateNonce with
            // argument 10.
            timestamp = System.currentTimeMillis();
            nonce = DeviceUtils.generateNonce(10);

            // The TreeMap orders keys alphabetically, giving
            // "base=<json>&nonce=<nonce>&timestamp=<ms>&" before the secret is appended.
            Map<String, Object> params = new TreeMap<>();
            params.put("base", json);
            params.put("nonce", nonce);
            params.put("timestamp", timestamp);

            StringBuilder builder = new StringBuilder();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                // 跳过content参数
                if (!TextUtils.isEmpty(key) && key.equals("content")) {
                    continue;
                }
                builder.append(key).append("=").append(value).append("&");
            }
            // The secret is only appended to the signed string and never sent, so the string for
            // json J, nonce N and time T reads "base=J&nonce=N&timestamp=T&key=secret".
            builder.append("key").append("=").append(secret);
            // Upper-cased hash of that string, sent as the sign header next to the same base,
            // nonce and timestamp values.
            sign = DeviceUtils.hash(builder.toString()).toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getJson() {
        return json;
    }

    public String getNonce() {
        return nonce;
    }

    public String getSign() {
        return sign;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
