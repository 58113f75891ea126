/*
 * Builds and sends the SDK's HTTP requests with OkHttp and turns the replies into ApiResponse
 * objects. Each endpoint method fills an ApiRequest, builds its URL from baseUrl and hands it to
 * send. send adds the key parameter and optionally a token, serializes the request to JSON, and
 * maps non-200 replies to a code -100 response instead of throwing. Every endpoint except login
 * first requires a non-zero user id in LocalConfigManager and throws loginRequired otherwise. The
 * share image goes through downloadBitmap, which returns a decoded Bitmap rather than an
 * ApiResponse.
 */
package com.milefen.gaming.toolbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.milefen.gaming.GameSDK;
import com.milefen.gaming.ServerConfig;
import com.milefen.gaming.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.analytics.LocalConfigManager;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ToolboxRequester {

    public static final int STATUS_CODE_SUCCESS = 0;
    /**
     * The tool classes compare ApiResponse codes against these; -200 makes their login tasks reset
     * state yet still report success.
     */
    public static final int STATUS_CODE_UNUSABLE = -200;

    private static final MediaType jsonMediaType = MediaType.get("application/json; charset=utf-8");
    private static String defaultBaseUrl;

    static {
        // The Dev build environment selects the development server, and every other value selects
        // the production base URL. getImgUrl and the default constructor read the result.
        switch (ServerConfig.buildEnv) {
            case Dev: {
                defaultBaseUrl = "http://203.0.113.10:8070/v1";
            }
            break;
            default: {
                defaultBaseUrl = "https://r.sdk.gameservice.example/v1";
            }
            break;
        }
    }

    /**
     * 获取分享图
     */
    public static String getImgUrl() {
        // Uses the static default base URL, not an instance's baseUrl, and reads the key and uid
        // from GameSDK and LocalConfigManager at call time.
        return new StringBuffer(defaultBaseUrl).append("/user/share").append("?key=").append(GameSDK.getAppKey())
                .append("&uid=").append(LocalConfigManager.getInstance().getReUserId())
                .toString();
    }

    private final String baseUrl;
    private String appKey;
    private int userId;
    private Context context;
    private Logger logger = new Logger(ToolboxRequester.class.getSimpleName());
    /**
     * Connect and read each time out after 3 seconds; a timeout surfaces as an IOException from
     * execute.
     */
    private OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(3, TimeUnit.SECONDS)
            .readTimeout(3, TimeUnit.SECONDS)
            .build();
    /**
     * Pretty-printing Gson used for request bodies and debug logs; response parsing uses a plain
     * Gson.
     */
    private Gson gson = new GsonBuilder().setPrettyPrinting().create();

    /**
     * With appKey null and userId 0, send overrides neither the app key nor the user id.
     */
    ToolboxRequester(Context context) {
        this(context, defaultBaseUrl, null, 0);
    }

    ToolboxRequester(Context context, String baseUrl, String appKey, int userId) {
        this.context = context;
        this.baseUrl = baseUrl;
        this.appKey = appKey;
        this.userId = userId;
    }

    /**
     * 登陆
     */
    ApiResponse login(String code) throws IOException {
        // Sent as a POST without a token and without the user-id check the other endpoints make;
        // LoginTask takes that id from this call's response. The code, possibly null, travels as
        // the session key.
        ApiRequest request = new ApiRequest(context);
        request.setSessionKey(code);

        return send(baseUrl + "/login", request, false, true);
    }

    ApiResponse invite(int inviterId) throws GalnovioException, IOException {
        if (LocalConfigManager.getInstance().getReUserId().intValue() == 0)
            throw new GalnovioException(ErrorMessages.loginRequired);

        ApiRequest request = new ApiRequest(context);
        // GET with uid and pid in the query; send then appends the key with '&'.
        String url = new StringBuilder()
                .append(baseUrl)
                .append("/user/invite")
                .append("?uid=" + request.getUserId())
                .append("&pid=").append(inviterId)
                .toString();
        return send(url, request, true, false);
    }

    ApiResponse fetchParent() throws GalnovioException, IOException {
        if (LocalConfigManager.getInstance().getReUserId().intValue() == 0)
            throw new GalnovioException(ErrorMessages.loginRequired);
        ApiRequest request = new ApiRequest(context);
        String url = new StringBuilder()
                .append(baseUrl)
                .append("/user/parent")
                .append("?uid=" + request.getUserId())
                .toString();
        return send(url, request, true, false);
    }

    /**
     * 获取保存在服务器的个人数据
     *
     * @throws GalnovioException
     */
    ApiResponse fetchGameData() throws GalnovioException, IOException {
        if (LocalConfigManager.getInstance().getReUserId().intValue() == 0)
            throw new GalnovioException(ErrorMessages.loginRequired);

        ApiRequest request = new ApiRequest(context);
        String url = new StringBuilder()
                .append(baseUrl)
                .append("/user/get")
                .append("?uid=" + request.getUserId())
                .toString();
        return send(url, request, true, false);
    }

    ApiResponse saveGameData(Map params) throws GalnovioException, IOException {
        if (LocalConfigManager.getInstance().getReUserId().intValue() == 0)
            throw new GalnovioException(ErrorMessages.loginRequired);

        ApiRequest request = new ApiRequest(context);
        // The map travels in the JSON body of a POST; the URL only gets the key parameter.
        request.setData(params);
        String url = new StringBuilder()
                .append(baseUrl)
                .append("/user/save")
                .toString();
        return send(url, request, true, true);
    }

    Bitmap fetchShareImg() throws GalnovioException, IOException {
        ApiRequest request = new ApiRequest(context);
        // The stored user id is set on the request; downloadBitmap puts it in the query as uid.
        request.setUserId(LocalConfigManager.getInstance().getReUserId());
        String url = new StringBuilder()
                .append(baseUrl)
                .append("/user/share")
                .toString();
        return downloadBitmap(url, request);
    }

    ApiResponse wxLogin(String code) throws GalnovioException, IOException {
        if (LocalConfigManager.getInstance().getReUserId().intValue() == 0)
            throw new GalnovioException(ErrorMessages.loginRequired);

        ApiRequest request = new ApiRequest(context);
        request.setCode(code);

        return send(baseUrl + "/wxlogin", request, true, true);
    }

    private ApiResponse send(String url, ApiRequest request, boolean isWebRequest, boolean isPost) throws IOException {
        // The overrides are applied before buildToken runs.
        if (appKey != null)
            request.setAppKey(appKey);
        if (userId > 0)
            request.setUserId(userId);

        if (isWebRequest)
            request.buildToken();

        // Adds the key with '&' when the URL already has a query and with '?' otherwise. For
        // example, '/user/get?uid=7' becomes '/user/get?uid=7&key=K', and '/login' becomes
        // '/login?key=K'.
        StringBuilder urlBuilder = new StringBuilder()
                .append(url)
                .append(url.contains("?") ? "&" : "?")
                .append("key=").append(request.getAppKey());
        String requestUrl = urlBuilder.toString();
        // The whole request is serialized even for GET, where the JSON is only logged, not sent.
        String requestBody = gson.toJson(request);

        Request.Builder requestBuilder;
        if (isPost) {
            RequestBody body = RequestBody.create(jsonMediaType, requestBody);
            requestBuilder = new Request.Builder().url(requestUrl).post(body);
        } else {
            requestBuilder = new Request.Builder().url(requestUrl).get();
        }

        Request httpReq = requestBuilder.build();
        logger.debugLog("Request: %s, %s", requestUrl, requestBody);
        Response response;
        ApiResponse apiResponse = null;
        // Network failures and timeouts propagate as IOException; HTTP error statuses do not
        // throw.
        response = httpClient.newCall(httpReq).execute();
        // string() reads the whole body and closes it.
        String rawBody = response.body() != null ? response.body().string() : "";
        logger.debugLog("Response(raw): %s : %s", response.code(), rawBody);
        // Only status 200 is parsed. Any other status, e.g. 500, becomes an ApiResponse with code
        // -100 whose message holds the status, reason and body, so callers handle it as an
        // ordinary non-success code.
        if (response.code() == 200) {
            apiResponse = new Gson().fromJson(rawBody, ApiResponse.class);
        } else {
            assert response.body() != null;
            String errorMessage = String.format("Response not success. code: %s; message: %s; body: %s",
                    response.code(), response.message(), rawBody);
            apiResponse = new ApiResponse(-100, "failure", errorMessage);
        }
        if (logger.isLoggable()) {
            logger.debugLog("Response: %s", gson.toJson(apiResponse));
        }
        return apiResponse;
    }

    /**
     * Appends key and uid starting with '?', so url must not already contain a query. Whatever the
     * status, the body goes to BitmapFactory.decodeStream, which returns null when the bytes are
     * not an image. Try-with-resources closes the response after decoding.
     */
    private Bitmap downloadBitmap(String url, ApiRequest request) throws GalnovioException, IOException {
        if (LocalConfigManager.getInstance().getReUserId().intValue() == 0)
            throw new GalnovioException(ErrorMessages.loginRequired);

        request.buildToken();
        String requestUrl = new StringBuffer(url).append("?key=").append(request.getAppKey())
                .append("&uid=").append(request.getUserId())
                .toString();
        Request httpReq = new Request.Builder().url(requestUrl).get().build();
        try (Response response = httpClient.newCall(httpReq).execute()) {
            InputStream is = response.body().byteStream();
            return BitmapFactory.decodeStream(is);
        }
    }
}
