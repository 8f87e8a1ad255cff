/*
 * Builds Retrofit ApiService instances for the SDK's endpoints and caches one per base URL. init
 * reads baseUrl from the app's manifest metadata, and the other address fields are written from
 * configuration, so calls made before that fall back to baseUrl. Every service shares one
 * OkHttpClient, returns RxJava 2 types and decodes responses through EnvelopeConverterFactory,
 * which turns a non-200 code into an ApiError.
 */
package app.sdk.request;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.support.retrofit.Retrofit2ConverterFactory;
import com.beldano.sdk.net.ApiService;
import com.beldano.sdk.util.Kits;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import app.net.ApiError;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * 接口地址与 ApiService 实例
 * baseUrl 取自 manifest meta-data AW_BASE_URL（取配置用），配置下发的 domain 再设置其余地址，未下发的地址沿用 baseUrl
 */
public class AccountApi {
    public static String baseUrl = "";
    // 以下由配置的 domain 写入（SdkConfigLoader.applyConfigFields）
    public static String phpBaseUrl;
    public static String goBaseUrl;
    public static String payUrl;
    public static String channelReportUrl;
    public static String eventBaseUrl;

    /**
     * Keyed by the URL after a trailing slash is added, so "a" and "a/" share one service; access
     * is guarded because create is synchronized.
     */
    private static final Map<String, ApiService> services = new HashMap<>();
    private static final OkHttpClient client = new OkHttpClient();

    public static void init() {
        baseUrl = Kits.Package.getAppMetaData("AW_BASE_URL");
    }

    // 配置接口
    public static ApiService configApi() {
        return create(baseUrl);
    }

    // 登录、注册
    public static ApiService loginApi() {
        return create(phpBaseUrl);
    }

    // 用户接口
    public static ApiService userApi() {
        return create(phpBaseUrl);
    }

    // 支付、订单
    public static ApiService payApi() {
        return create(payUrl);
    }

    // 版本更新
    public static ApiService updateApi() {
        return create(goBaseUrl);
    }

    private static synchronized ApiService create(String url) {
        // When Kits.Empty.check reports the address empty, baseUrl is used; loginApi and userApi
        // both pass phpBaseUrl and so get the same cached service.
        if (Kits.Empty.check(url)) url = baseUrl;
        // Retrofit 的地址须以 "/" 结尾
        if (!url.endsWith("/")) url += "/";
        ApiService service = services.get(url);
        if (service == null) {
            service = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(client)
                    .addConverterFactory(new EnvelopeConverterFactory())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(ApiService.class);
            services.put(url, service);
        }
        return service;
    }

    // 返回格式 {code, msg, data}：code 不是 200 时请求以 ApiError(code, msg, data 原文) 结束
    private static final class EnvelopeConverterFactory extends Converter.Factory {
        private final Retrofit2ConverterFactory json = Retrofit2ConverterFactory.create();

        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            // The fastjson converter for the target type is looked up once, outside the lambda,
            // and reused for each response body.
            Converter<ResponseBody, ?> bean = json.responseBodyConverter(type, annotations, retrofit);
            return body -> {
                // A ResponseBody can be read only once, so the text is read here a single time and
                // later rebuilt into a fresh body for the bean converter.
                String text = body.string();
                JSONObject result = JSON.parseObject(text);
                int code = result.getIntValue("code");
                // For example, a body with code 401 ends the request with ApiError type 401, which
                // ResultCallback turns into a logout; a missing code reads as 0 and also fails.
                if (code != 200) throw new ApiError(code, result.getString("msg"), result.getString("data"));
                return bean.convert(ResponseBody.create(body.contentType(), text));
            };
        }
    }
}
