package yj;

import kjv.bible.daily.paysdk.core.model.AckModel;
import paydata.AckResult;
import paydata.ApiResponse;
import paysupport.AppContext;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * 支付服务端接口，地址取自 AppContext 的环境配置
 */
public class ApiClient {
    public interface PayService {
        @POST("pay/google/ack")
        Call<ApiResponse<AckResult>> ack(@Header("token") String token, @Body AckModel ack);
    }

    private static PayService service;
    private static String baseUrl;

    public static synchronized PayService getService() {
        String url = AppContext.instance.getEnvProvider().getServerUrl();
        if (service == null || !url.equals(baseUrl)) {
            service = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(PayService.class);
            baseUrl = url;
        }
        return service;
    }
}
