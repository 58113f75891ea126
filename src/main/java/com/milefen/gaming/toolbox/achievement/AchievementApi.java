/*
 * Claims achievement tasks over HTTP. claimAchievement refuses when the stored re user id is 0;
 * otherwise it fills an AchievementRequest with the task id and stage 0. postSigned then builds
 * the token, appends the appkey parameter and posts the JSON with a blocking OkHttp call. A 200
 * reply is parsed into an AchievementResponse and any other status becomes code -100. The endpoint
 * comes from buildEnv at class load unless a URL is passed explicitly.
 */
package com.milefen.gaming.toolbox.achievement;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.milefen.gaming.ServerConfig;
import com.milefen.gaming.toolbox.ErrorMessages;
import com.milefen.gaming.toolbox.GalnovioException;
import com.milefen.gaming.utils.Logger;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import app.analytics.LocalConfigManager;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class AchievementApi {

  private Logger logger = new Logger(AchievementApi.class.getSimpleName());
  private OkHttpClient httpClient = new OkHttpClient.Builder()
      .connectTimeout(3, TimeUnit.SECONDS)
      .readTimeout(3, TimeUnit.SECONDS)
      .build();

  private Context context;
  /**
   * The full endpoint URL including its path; postSigned appends only the query.
   */
  private final String url;
  private Gson gson = new GsonBuilder().setPrettyPrinting().create();
  private static final MediaType jsonMediaType = MediaType.get("application/json; charset=utf-8");

  private static String achieveUrl;

  static {
    // Dev gets the development host and every other environment the production host.
    switch (ServerConfig.buildEnv) {
      case Dev:
        achieveUrl = "http://203.0.113.10:8070/v1/task/achieve";
        break;
      default:
        achieveUrl = "https://r.sdk.example/v1/task/achieve";
        break;
    }
  }

  public AchievementApi(Context context) {
    this(context, achieveUrl);
  }

  public AchievementApi(Context context, String url) {
    this.url = url;
    this.context = context;
  }

  /**
   * Throws GalnovioException(loginRequired) before any network call when getReUserId is 0. Stage
   * is always sent as 0.
   */
  AchievementResponse claimAchievement(int taskId) throws GalnovioException, IOException {
    if (LocalConfigManager.getInstance().getReUserId() == 0) {
      throw new GalnovioException(ErrorMessages.loginRequired);
    }

    AchievementRequest request = new AchievementRequest(context);
    request.setTaskId(taskId);
    request.setStage(0);
    return postSigned(url, request);
  }

  private AchievementResponse postSigned(String endpointUrl, AchievementRequest request) throws IOException {
    request.buildToken();
    // This endpoint takes "appkey" rather than "key", and endpointUrl must not already carry a
    // query string.
    String requestUrl = endpointUrl + "?appkey=" + request.getAppKey();
    String json = gson.toJson(request);
    logger.debugLog("Request: %s, %s", requestUrl, json);
    RequestBody body = RequestBody.create(jsonMediaType, json);
    Request httpRequest = new Request.Builder().url(requestUrl).post(body).build();

    Response response = httpClient.newCall(httpRequest).execute();
    // An absent body is read as "", which goes into the failure message for non-200 codes.
    String stringResponse = response.body() != null ? response.body().string() : "";
    AchievementResponse achievementResponse;
    if (response.code() == 200) {
      achievementResponse = new Gson().fromJson(stringResponse, AchievementResponse.class);
    } else {
      achievementResponse = new AchievementResponse(-100, "failure", String.format(
          "Response not success. code: %s; message: %s; body: %s",
          response.code(), response.message(), stringResponse));
    }
    // Unlike CoinApi and LoginApi, the response is serialised for this log call every time,
    // whether or not logging is enabled.
    logger.debugLog("Response: %s", gson.toJson(achievementResponse));
    return achievementResponse;
  }
}
