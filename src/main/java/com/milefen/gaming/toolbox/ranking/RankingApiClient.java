/*
 * Wraps the ranking HTTP endpoints in blocking OkHttp calls. uploadScore posts a score, and
 * fetchRanking and fetchRankList send GETs. Each builds its URL and an ApiRequest and passes both
 * to executeRequest, which fills in the client's app key and user id, sends the call on the
 * calling thread and parses the reply into an ApiResponse carrying CommonResponseDataRank. Each
 * call can block for up to the 3-second connect and read timeouts, and Android rejects network
 * calls on the main thread, so callers run these methods on a worker thread.
 */
package com.milefen.gaming.toolbox.ranking;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.milefen.gaming.ServerConfig;
import com.milefen.gaming.toolbox.ApiRequest;
import com.milefen.gaming.toolbox.ApiResponse;
import com.milefen.gaming.toolbox.CommonResponseDataRank;
import com.milefen.gaming.toolbox.ErrorMessages;
import com.milefen.gaming.toolbox.GalnovioException;
import com.milefen.gaming.utils.Logger;

import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import app.analytics.LocalConfigManager;

import lombok.SneakyThrows;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import util.PlacementKeys;

import com.google.gson.reflect.TypeToken;

/**
 * 排行榜接口客户端，使用同步请求。
 */
public class RankingApiClient {
    /**
     * Set once by the static block below: the Dev build env gets its own endpoint, and every other
     * env falls to the default host.
     */
    private static String defaultServerUrl;

    static {
        switch (ServerConfig.buildEnv) {
            case Dev:
                defaultServerUrl = "http://203.0.113.10:8072/v2/rank";
                break;
            default:
                defaultServerUrl = "https://rank.sdk.example/v2/rank";
                break;
        }
    }

    private final static MediaType jsonMediaType = MediaType.get("application/json; charset=utf-8");
    private final String serverUrl;
    private String appKey;
    private int userId;
    /**
     * Shared by all requests, with 3 s connect and 3 s read timeouts; a timeout surfaces as an
     * IOException from execute().
     */
    private OkHttpClient httpClient = new OkHttpClient.Builder().connectTimeout(3, TimeUnit.SECONDS).readTimeout(3, TimeUnit.SECONDS).build();
    private Gson gson = new GsonBuilder().setPrettyPrinting().create();
    private Logger logger = new Logger(RankingApiClient.class.getSimpleName());

    private Context context;

    public RankingApiClient(Context context, String serverUrl, String appKey, int userId) {
        this.context = context;
        this.serverUrl = serverUrl;
        this.appKey = appKey;
        this.userId = userId;
    }

    public RankingApiClient(Context context) {
        // The user id is read once, at construction. executeRequest only applies it to requests
        // when it is positive; uploadScore puts the request's current id in its URL.
        this(context, defaultServerUrl, null, LocalConfigManager.getInstance().getReUserId());
    }

    /**
     * 发送请求并解析返回结果，非200时返回 code 为 -100 的结果。
     */
    @SneakyThrows
    private ApiResponse executeRequest(String url, ApiRequest request, boolean post) {
        // A non-null appKey replaces the key the ApiRequest carries, and a positive userId
        // replaces its user id; zero or negative ids leave the request's own value.
        if (appKey != null) request.setAppKey(appKey);
        if (userId > 0) {
            request.setUserId(userId);
        }
        // Every caller's URL already holds a '?', so the key is appended with '&'; it is read
        // after the override above.
        url = url + "&key=" + request.getAppKey();
        Request.Builder requestBuilder;
        if (post) {
            String json = gson.toJson(request);
            logger.debugLog("Request: %s, %s", url, json);
            RequestBody requestBody = RequestBody.create(jsonMediaType, json);
            requestBuilder = new Request.Builder().url(url).post(requestBody);
        } else {
            logger.debugLog("Request: %s", url);
            requestBuilder = new Request.Builder().url(url).get();
        }
        Request httpRequest = requestBuilder.build();

        // Blocking call; @SneakyThrows lets an IOException from a timeout or connection failure
        // escape undeclared, so callers catch it as a plain Exception.
        Response httpResponse = httpClient.newCall(httpRequest).execute();
        String responseBody = httpResponse.body() != null ? httpResponse.body().string() : "";
        logger.debugLog("Response(raw): %s : %s", httpResponse.code(), responseBody);
        ApiResponse apiResponse;
        // Only status 200 is parsed; any other status, other 2xx codes included, yields the
        // synthetic result carrying status, message and body.
        if (httpResponse.code() == 200) {
            // ApiResponse<CommonResponseDataRank> 的泛型类型
            Type type = new TypeToken<ApiResponse<CommonResponseDataRank>>() {
            }.getType();
            // The TypeToken keeps the generic argument, so Gson builds CommonResponseDataRank for
            // the data field instead of a generic map.
            apiResponse = new Gson().fromJson(responseBody, type);
        } else {
            assert httpResponse.body() != null;
            apiResponse = new ApiResponse<CommonResponseDataRank>(-100, "failure", String.format("Response not success. code: %s; message: %s; body: %s", httpResponse.code(), httpResponse.message(), responseBody));
        }
        // Skips serializing the response when debug logging is off.
        if (logger.isLoggable()) logger.debugLog("Response: %s", gson.toJson(apiResponse));
        return apiResponse;
    }

    /**
     * 上传得分
     *
     * @param score 分数
     * @return 上传结果
     * @throws GalnovioException 未登录
     */
    public ApiResponse uploadScore(int score, String rankKey, int rankIndex) throws GalnovioException {
        if (LocalConfigManager.getInstance().getReUserId() == 0) throw new GalnovioException(ErrorMessages.loginRequired);
        final ApiRequest request = new ApiRequest(context);
        request.buildToken();

        request.setScore(score);
        request.setRankKey(rankKey);
        request.setRankIndex(rankIndex);
        // The score is sent twice: in the query string and in the POSTed JSON body, alongside
        // rankKey and rankIndex.
        return executeRequest(serverUrl +
                "/score?userId=" + request.getUserId() + "&score=" + score
                , request, true);
    }

    /**
     * 获取当前用户的排名和分数
     */
    ApiResponse fetchRanking(String rankKey, int rankIndex, String date) throws GalnovioException {
        if (LocalConfigManager.getInstance().getReUserId() == 0) throw new GalnovioException(ErrorMessages.loginRequired);
        final ApiRequest request = new ApiRequest(context);
        request.setRankKey(rankKey);
        request.setRankIndex(rankIndex);

        String getUrl = serverUrl +
                "/ranking?uid=" + request.getUserId() +
                "&rk=" + rankKey +
                "&ri=" + rankIndex;

        // The date filter is added only when PlacementKeys.isNotEmpty(date) holds, so the null
        // passed by RankingTools' shorter overloads leaves it out.
        if(PlacementKeys.isNotEmpty(date)){
            getUrl = getUrl + "&date=" + date;
        }

        return executeRequest(getUrl, request, false);
    }

    /**
     * 获取排名列表
     */
    public ApiResponse fetchRankList(String rankKey, int rankIndex, String date) {

        // No login check is made here, unlike the other two calls; the request still supplies the
        // key that executeRequest appends.
        ApiRequest request = new ApiRequest(context);

        String getUrl = serverUrl +
                "/list?rk=" + rankKey + "&ri=" + rankIndex;
        if(PlacementKeys.isNotEmpty(date)){
            getUrl = getUrl + "&date=" + date;
        }
        return executeRequest(getUrl, request, false);
    }
}
