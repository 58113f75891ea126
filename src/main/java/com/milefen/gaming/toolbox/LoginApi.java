/*
 * Logs in by posting a fresh ApiRequest, unsigned, to baseUrl + "/login". send applies the appKey
 * and userId overrides, appends the key parameter and makes a blocking OkHttp call with 3-second
 * timeouts. A 200 reply is parsed into an ApiResponse and any other code yields a -100 failure
 * response, while network errors are thrown as IOException.
 */
package com.milefen.gaming.toolbox;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.milefen.gaming.ServerConfig;
import com.milefen.gaming.utils.Logger;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class LoginApi {
  private static String defaultBaseUrl;
  private Context context;
  private final String baseUrl;

  static {
    // Dev selects the development host and every other build environment the production host, once
    // at class load.
    switch (ServerConfig.buildEnv) {
      case Dev:
        defaultBaseUrl = "http://203.0.113.10:8070/v1/wl";
        break;
      default:
        defaultBaseUrl = "https://r.sdk.example/v1/wl";
        break;
    }
  }

  private Logger logger = new Logger(LoginApi.class.getSimpleName());
  private String appKey;
  private int userId;
  private OkHttpClient httpClient = new OkHttpClient.Builder()
      .connectTimeout(3, TimeUnit.SECONDS)
      .readTimeout(3, TimeUnit.SECONDS)
      .build();
  private Gson gson = new GsonBuilder().setPrettyPrinting().create();
  private static final MediaType jsonMediaType = MediaType.get("application/json; charset=utf-8");

  public LoginApi(Context context) {
    this(context, defaultBaseUrl, null, 0);
  }

  /**
   * A null appKey or a userId of 0 or less leaves the request's own values in send.
   */
  LoginApi(Context context, String baseUrl, String appKey, int userId) {
    this.context = context;
    this.baseUrl = baseUrl;
    this.appKey = appKey;
    this.userId = userId;
  }

  private ApiResponse postUnsigned(String url, ApiRequest req) throws IOException {
    return send(url, req, false);
  }

  private ApiResponse send(String uri, ApiRequest request,
                            boolean signed) throws IOException {
    if (appKey != null) {
      request.setAppKey(appKey);
    }
    if (userId > 0) {
      request.setUserId(userId);
    }
    if (signed) {
      request.buildToken();
    }
    // Always joins with "?", so uri must not already carry a query string.
    String url = uri + "?key=" + request.getAppKey();
    String json = gson.toJson(request);
    logger.debugLog("Request: %s, %s", url, json);
    RequestBody body = RequestBody.create(jsonMediaType, json);
    Request httpRequest = new Request.Builder()
        .url(url)
        .post(body)
        .build();

    Response response = httpClient.newCall(httpRequest).execute();
    String stringResponse = response.body() != null ? response.body().string() : "";
    logger.debugLog("Response(raw): %s : %s", response.code(), stringResponse);
    ApiResponse apiResponse;
    // Only an exact 200 is parsed; every other code returns -100 with the code, message and body
    // in the message.
    if (response.code() == 200) {
      apiResponse = new Gson().fromJson(stringResponse, ApiResponse.class);
    } else {
      assert response.body() != null;
      apiResponse = new ApiResponse(-100, "failure", String.format(
          "Response not success. code: %s; message: %s; body: %s",
          response.code(), response.message(),
          stringResponse));
    }

    if (logger.isLoggable()) {
      logger.debugLog("Response: %s", gson.toJson(apiResponse));
    }
    return apiResponse;
  }

  /**
   * Not signed, so send skips buildToken.
   */
  public ApiResponse login() throws IOException {
    return postUnsigned(baseUrl + "/login", new ApiRequest(context));
  }
}
