/*
 * Sends the payment requests (item list, order creation, order checks, gift list) to a server as
 * JSON over OkHttp and turns each reply into an ApiResponse. Each endpoint method builds an
 * ApiRequest from the context, adds query parameters or fields, and hands it to sendRequest, which
 * forwards to executeRequest. executeRequest fills in the shared app key and platform id, appends
 * key parameters to the URL, makes a blocking GET or POST call and parses the reply. The base URL
 * is fixed once per process by the build environment, so every instance made with the one-argument
 * constructor targets the same server.
 */
package com.milefen.gaming.toolbox.payment;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.milefen.gaming.GameSDK;
import com.milefen.gaming.ServerConfig;
import com.milefen.gaming.toolbox.ApiRequest;
import com.milefen.gaming.toolbox.ApiResponse;
import com.milefen.gaming.toolbox.CommonResponseDataProduct;
import com.milefen.gaming.toolbox.ErrorMessages;
import com.milefen.gaming.toolbox.LoginApi;
import com.milefen.gaming.toolbox.GalnovioException;
import com.milefen.gaming.utils.Logger;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.analytics.LocalConfigManager;
import util.AppInfo;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PaymentApi {
    private static String baseUrl;
    private Logger logger = new Logger(LoginApi.class.getSimpleName());
    private static final MediaType jsonMediaType;

    static {
        // Dev builds use the plain-HTTP address with an explicit port; every other build
        // environment falls to the HTTPS default.
        switch (ServerConfig.buildEnv) {
            case Dev:
                baseUrl = "http://203.0.113.10:8070";
                break;
            default:
                baseUrl = "https://r.sdk.example/";
                break;
        }

        jsonMediaType = MediaType.get("application/json; charset=utf-8");
    }

    private final String serverUrl;
    private String appKey;
    private int platformId;
    private Context context;
    /**
     * Both connect and read time out after 3 seconds, and execute() then throws an IOException to
     * the endpoint's caller.
     */
    private OkHttpClient httpClient = new OkHttpClient
            .Builder()
            .connectTimeout(3, TimeUnit.SECONDS)
            .readTimeout(3, TimeUnit.SECONDS)
            .build();
    /**
     * This pretty-printing Gson is used only to serialize request bodies and to log responses;
     * parsing uses fresh default Gson instances.
     */
    private Gson gson = new GsonBuilder().setPrettyPrinting().create();

    public PaymentApi(Context context) {
        // Passes a null app key and platform id 0, so executeRequest leaves both values in the
        // ApiRequest untouched.
        this(context, baseUrl, null, 0);
    }

    public PaymentApi(Context context, String serverUrl, String appKey, int platformId) {
        this.context = context;
        this.serverUrl = serverUrl;
        this.appKey = appKey;
        this.platformId = platformId;
    }

    private ApiResponse sendRequest(String urlStr, ApiRequest requestBody, boolean isPost) throws IOException {
        // The caller's flag is passed as usePost, which picks POST or GET, while the token flag is
        // fixed at false, so buildToken is not run from this path.
        return executeRequest(urlStr, requestBody, false, isPost);
    }

    private ApiResponse executeRequest(String urlStr, ApiRequest requestBody, boolean isPost, boolean usePost) throws IOException {
        // 添加通用参数


        if (appKey != null) {
            requestBody.setAppKey(appKey);
        }
        if (platformId > 0) {
            requestBody.setUserId(platformId);
        }
        if (isPost) {
            requestBody.buildToken();
        }
        // Picks the separator from any existing query, so "/b/wx/check?id=7" becomes
        // "/b/wx/check?id=7&key=K&ak=K", where both key and ak take the request's app key.
        String url = urlStr.contains("?") ? urlStr + "&key=" : urlStr + "?key=";
        url += requestBody.getAppKey() + "&ak=" + requestBody.getAppKey();

        // The body is serialized and logged even for GET, but the GET branch below sends no body.
        String body = gson.toJson(requestBody);
        logger.debugLog("Request: %s, %s", url, body);
        RequestBody requestBodyJson = RequestBody.create(jsonMediaType, body);
        Request request =
                usePost
                        ? new Request.Builder().url(url).post(requestBodyJson).build()
                        : new Request.Builder().url(url).get().build();

        // Blocks the calling thread until the reply or a timeout, so callers must stay off the
        // main thread, as PaymentService does.
        Response response = httpClient.newCall(request).execute();
        String responseBufferString =
                response.body() != null ? response.body().string() : "";

        ApiResponse apiResponse;
        // Only HTTP 200 is parsed; any other status becomes a synthetic response with code -100
        // whose text holds the HTTP code, message and body.
        if(response.code() == 200) {
            // Gson reads every JSON number in a raw Map as a Double, so a numeric "data" such as 5
            // arrives as 5.0, turns into "5.0", and is stored as intData 5 before the map is
            // re-serialized and parsed as a raw ApiResponse.
            Map respMap = new Gson().fromJson(responseBufferString, Map.class);
            if(respMap.containsKey("data") && respMap.get("data") instanceof Double) {
                String data = respMap.get("data") + "";
                respMap.put("intData", (int) Double.parseDouble(data));
                respMap.remove("data");
                String newContent = new Gson().toJson(respMap);

                apiResponse = new Gson().fromJson(newContent, ApiResponse.class);
            } else {
                // Any non-numeric data is parsed with the typed token so that getData() yields a
                // CommonResponseDataProduct.
                Type respType = new TypeToken<ApiResponse<CommonResponseDataProduct>>(){}.getType();
                apiResponse = new Gson().fromJson(responseBufferString, respType);
            }
        } else {
            assert response.body() != null;
            apiResponse = new ApiResponse(-100,
                    "failure",
                    String.format(
                            "Response not success. code: %s; message: %s; body: %s",
                            response.code(),
                            response.message(),
                            responseBufferString));
        }

        logger.debugLog("Response: %s", gson.toJson(apiResponse));
        return apiResponse;
    }

    ApiResponse listItems() throws GalnovioException, IOException {
        // A user id of 0 means no login, and the request is refused with loginRequired before any
        // network call.
        if (LocalConfigManager.getInstance().getReUserId() == 0) {
            throw new GalnovioException(ErrorMessages.loginRequired);
        }
        if (LocalConfigManager.getInstance().getReUserId() == 0) {
            throw new GalnovioException(ErrorMessages.loginRequired);
        }

        ApiRequest apiRequest = new ApiRequest(this.context);
        String path = "/v1/item/list";
        return sendRequest(serverUrl + path, apiRequest, false);
    }

    /**
     * Needs a logged-in user, sends the item id in the body, and uses POST.
     */
    ApiResponse createWxOrder(Integer itemId) throws GalnovioException, IOException {
        if (LocalConfigManager.getInstance().getReUserId() == 0) {
            throw new GalnovioException(ErrorMessages.loginRequired);
        }

        ApiRequest apiRequest = new ApiRequest(this.context);
        apiRequest.setItemId(itemId);
        String path = "/b/wx";
        return sendRequest( serverUrl + path, apiRequest, true);
    }

    /**
     * Has no login check; in Dev builds a fixed IP is also set on the request before it is sent by
     * POST.
     */
    ApiResponse createOrder(Integer itemId, String percent) throws IOException {
        ApiRequest apiRequest = new ApiRequest(this.context);
        apiRequest.setItemId(itemId);
        apiRequest.setPercent(percent);
        if (ServerConfig.buildEnv == ServerConfig.BuildEnv.Dev) {
            apiRequest.setIp("192.168.106.205");
        }
        String path = "/b";
        return sendRequest( serverUrl + path, apiRequest, true);
    }

    ApiResponse<Integer> checkWxOrder(String orderNo) throws GalnovioException, IOException {
        if (LocalConfigManager.getInstance().getReUserId() == 0) {
            throw new GalnovioException(ErrorMessages.loginRequired);
        }

        ApiRequest apiRequest = new ApiRequest(this.context);
        // The order number is appended to the query as given, without URL encoding, and the
        // request is sent as GET.
        String path = "/b/wx/check?id=" + orderNo;
        return sendRequest( serverUrl + path, apiRequest, false);
    }

    ApiResponse getGiftList() throws IOException {
        String galnovioDeviceId = GameSDK.getGalnovioDeviceId();
        String pkg = AppInfo.getPackageName(this.context);
        int verCode = AppInfo.getVersionCode(this.context);
        int svc = 101;
        ApiRequest apiRequest = new ApiRequest(this.context);
        // The device id, package name, version code and the fixed svc value 101 all travel in the
        // query string of a GET request.
        String path = "/v1/item/gift?yldid=" + galnovioDeviceId + "&pkg=" + pkg + "&svc=" + svc + "&vc=" + verCode;
        return sendRequest( serverUrl + path, apiRequest, false);
    }

    ApiResponse checkOrder(String orderNo) throws IOException {
        ApiRequest apiRequest = new ApiRequest(this.context);
        // Has no login check, unlike checkWxOrder, and sends the order number as a GET query
        // parameter.
        String path = "/b/check?orderNo=" + orderNo;
        return sendRequest( serverUrl + path, apiRequest, false);
    }
}
