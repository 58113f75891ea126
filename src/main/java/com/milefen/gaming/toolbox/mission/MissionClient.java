/*
 * Sends mission calls over OkHttp and turns each reply into a MissionResponse. fetchCompleted and
 * reportProgress require a stored user id, fill a MissionReportRequest and pass it to send. send
 * applies this client's app key and user id overrides, may build a token, and performs a blocking
 * GET or JSON POST. A 200 reply whose data is an array is reshaped before parsing, and any other
 * status becomes a local failure response rather than an exception.
 */
package com.milefen.gaming.toolbox.mission;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.milefen.gaming.ServerConfig;
import com.milefen.gaming.toolbox.ErrorMessages;
import com.milefen.gaming.toolbox.GalnovioException;
import com.milefen.gaming.utils.Logger;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.analytics.LocalConfigManager;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class MissionClient {
    private static final MediaType JSON_MEDIA_TYPE = MediaType.get("application/json; charset=utf-8");

    private static String DEFAULT_URL;

    static {
        // Evaluated once at class load: the Dev environment gets the development endpoint, and
        // every other value falls to the default branch.
        switch (ServerConfig.buildEnv) {
            case Dev:
                DEFAULT_URL = "http://203.0.113.10:8070/v1/task";//dev
                break;
            default:
                DEFAULT_URL = "https://api.example/v1/task";//pro
        }
    }

    private final String baseUrl;
    private OkHttpClient httpClient;
    private Logger logger;
    private Gson gson;
    private Context context;
    private String appKey;
    private int userId;

    public MissionClient(Context context) {
        this(context, DEFAULT_URL);
    }

    public MissionClient(Context context, String baseUrl) {
        this(context, baseUrl, null, 0);
    }

    /**
     * The public constructors pass no app key and userId 0, so send keeps the request's own app
     * key and user id.
     */
    MissionClient(Context context, String baseUrl, String appKey, int userId) {
        this.httpClient = new OkHttpClient.Builder()
                .connectTimeout(3, TimeUnit.SECONDS)
                .readTimeout(3, TimeUnit.SECONDS)
                .build();
        this.logger = new Logger(MissionClient.class.getSimpleName());
        this.gson = new GsonBuilder().setPrettyPrinting().create();
        this.baseUrl = baseUrl;

        this.context = context;
        this.userId = userId;
        this.appKey = appKey;
    }

    private MissionResponse send(String uri, MissionReportRequest request, boolean needToken, boolean isPost)
            throws IOException {

        // Overrides go in before buildToken runs, so a token built from these fields sees the
        // final values.
        if (this.appKey != null) {
            request.setAppKey(this.appKey);
        }

        if (this.userId > 0) {
            request.setUserId(this.userId);
        }

        if (needToken) {
            request.buildToken();
        }

        // Both key and appkey carry the same app key, and uid comes from the locally stored user
        // id rather than the request. For example, a uri ending in /report, app key k and stored
        // id 42 give /report?key=k&uid=42&appkey=k.
        String url = uri + "?key=" + request.getAppKey() + "&uid=" + LocalConfigManager.getInstance().getReUserId() + "&appkey=" + request.getAppKey();
        MissionResponse missionResponse;
        Request.Builder builder;

        if (isPost) {
            String content = this.gson.toJson(request);
            logger.debugLog("Request: %s, %s", url, content);
            RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, content);
            builder = new Request.Builder()
                    .url(url)
                    .post(body);
        } else {
            logger.debugLog("Request: %s", url);
            builder = new Request.Builder()
                    .url(url)
                    .get();
        }

        Request httpRequest = builder.build();
        Response response = this.httpClient.newCall(httpRequest).execute();
        String responseString = response.body() != null ? response.body().string() : "";
        if (response.code() == 200) {//全部完成的任务数据兼容处理
            Map map = new Gson().fromJson(responseString, Map.class);
            // When data is a JSON array it is moved under dataList and data is set to null, so
            // {"code":0,"data":[{...}]} is parsed as {"code":0,"data":null,"dataList":[{...}]};
            // object payloads under data pass through unchanged.
            if (map.containsKey("data") && map.get("data") instanceof List) {
                map.put("dataList", map.get("data"));
                map.put("data", null);
                responseString = new Gson().toJson(map);
            }
            missionResponse = new Gson().fromJson(responseString, MissionResponse.class);
        } else {
            // Non-200 replies become code -100 with status failure and a message holding the HTTP
            // code, reason phrase and raw body, so callers see them through the same code check as
            // server errors.
            missionResponse = new MissionResponse(-100, "failure", String.format("Response not success. code: %s; message: %s; body: %s",
                    response.code(), response.message(), responseString));
        }
        logger.debugLog("Response: %s", this.gson.toJson(missionResponse));
        return missionResponse;
    }

    /**
     * Throws GalnovioException before any network call when the stored user id is 0; otherwise
     * issues a GET without a token to baseUrl/complete.
     */
    MissionResponse fetchCompleted() throws GalnovioException, IOException {
        if (LocalConfigManager.getInstance().getReUserId() == 0) {
            throw new GalnovioException(ErrorMessages.loginRequired);
        }
        MissionReportRequest request = new MissionReportRequest(this.context);
        String uri = baseUrl + "/complete";
        return send(uri, request, false, false);
    }

    /**
     * After the same login check, POSTs stage and task id to baseUrl/report, with a token built in
     * send.
     */
    MissionResponse reportProgress(int stage, int taskId) throws GalnovioException, IOException {
        if (LocalConfigManager.getInstance().getReUserId() == 0) {
            throw new GalnovioException(ErrorMessages.loginRequired);
        }
        MissionReportRequest request = new MissionReportRequest(this.context);
        request.setStage(stage);
        request.setTaskId(taskId);
        String uri = baseUrl + "/report";
        return send(uri, request, true, true);
    }
}
