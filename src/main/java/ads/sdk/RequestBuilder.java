package ads.sdk;

import android.content.Context;
import android.text.TextUtils;

import http.HttpRequest;
import request.AdRequestConfig;

/**
 * 请求创建器
 * 自动追加base、nonce、timestamp、sign参数
 */
public class RequestBuilder {
    public static String userAgent = "";
    public static String forwardedFor = "";

    /**
     * 创建请求
     */
    public static HttpRequest.Builder buildRequest(Context context, AdRequestConfig config, String url) {

        HttpRequest.Builder builder = new HttpRequest.Builder().url(url).build();

        RequestSigner signer = new RequestSigner(context, config.getSecret(), config.getAppName(), config.getChannel(), config.getAppId());
        builder.addParam("base", signer.getJson());
        builder.addParam("timestamp", String.valueOf(signer.getTimestamp()));
        builder.addParam("nonce", signer.getNonce());
        builder.addParam("sign", signer.getSign());

        String token = config.getToken();
        if (!TextUtils.isEmpty(token)) {
            builder.addParam("token", token);
        }

        if (!TextUtils.isEmpty(forwardedFor)) {
            builder.addParam("x-forwarded-for", forwardedFor);
        }

        return builder;
    }
}
