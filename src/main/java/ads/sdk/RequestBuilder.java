/*
 * Creates an OkHttp request builder for a URL, with signing headers from a fresh RequestSigner
 * built from the config's secret, app name, channel and app id. The optional token and
 * forwarded-for headers are added only when non-empty.
 */
package ads.sdk;

import android.content.Context;
import android.text.TextUtils;

import okhttp3.Headers;
import okhttp3.Request;
import request.AdRequestConfig;

/**
 * 请求创建器
 * 自动追加base、nonce、timestamp、sign参数
 */
public class RequestBuilder {
    public static String baseUrl = "";
    public static String forwardedFor = "";

    /**
     * 创建请求
     */
    public static Request.Builder buildRequest(Context context, AdRequestConfig config, String url) {

        Request.Builder builder = new Request.Builder().url(url);

        RequestSigner signer = new RequestSigner(context, config.getSecret(), config.getAppName(), config.getChannel(), config.getAppId());
        // headers() replaces every header, so it has to come before the header() calls;
        // addUnsafeNonAscii lets the device JSON carry non-ASCII characters that OkHttp's regular
        // header methods reject.
        builder.headers(new Headers.Builder().addUnsafeNonAscii("base", signer.getJson()).build());
        builder.header("timestamp", String.valueOf(signer.getTimestamp()));
        builder.header("nonce", signer.getNonce());
        builder.header("sign", signer.getSign());

        String token = config.getToken();
        if (!TextUtils.isEmpty(token)) {
            builder.header("token", token);
        }

        // Global value shared by every request; set it to an empty string to stop sending it.
        if (!TextUtils.isEmpty(forwardedFor)) {
            builder.header("x-forwarded-for", forwardedFor);
        }

        return builder;
    }
}
