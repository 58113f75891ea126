/*
 * Wraps the coin and red-envelope HTTP endpoints. Each method builds an ApiRequest from the
 * context, puts its arguments into the query string or the body, and hands it to send. send
 * applies this instance's appKey and userId overrides, optionally calls buildToken, appends the
 * key parameter and makes a blocking OkHttp call. The signed POST endpoints use pathSegment, which
 * is fixed in the constructor from the red-envelope config, so a later config change needs a new
 * CoinApi. A non-200 reply becomes an ApiResponse with code -100, while network failures are
 * thrown as IOException.
 */
package com.milefen.gaming.toolbox;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.milefen.gaming.ServerConfig;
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

public class CoinApi {
  private final String baseUrl;
  private Logger logger = new Logger(CoinApi.class.getSimpleName());
  private Context context;
  /**
   * Set once at class load from ServerConfig.buildEnv: Dev gets the development host and every
   * other value gets the production host.
   */
  private static String defaultBaseUrl;

  static {
    switch (ServerConfig.buildEnv) {
      case Dev:
        defaultBaseUrl = "http://203.0.113.10:8074";
        break;
      default:
        defaultBaseUrl = "https://r.sdk.example";
        break;
    }
  }

  private String appKey;
  private int userId;
  /**
   * Connect and read timeouts are 3 seconds each, so a slow server surfaces as an IOException from
   * send.
   */
  private OkHttpClient httpClient = new OkHttpClient.Builder()
      .connectTimeout(3, TimeUnit.SECONDS)
      .readTimeout(3, TimeUnit.SECONDS)
      .build();
  /**
   * This pretty-printing Gson serialises both the request body and the logged response, while
   * parsing in send uses separate plain Gson instances.
   */
  private Gson gson = new GsonBuilder().setPrettyPrinting().create();
  private static final MediaType jsonMediaType = MediaType.get("application/json; charset=utf-8");
  /**
   * claim sets this just before it posts, so it holds the request even when that call throws.
   */
  ApiRequest lastRequest;
  private static String coinPath = "coin";
  private static String rePath = "re";
  /**
   * Either "coin" or "re". It is used by multipleCoins, openCoins, withdraw and claim, while the
   * withdrawal-info, record and received endpoints always use the /coin prefix.
   */
  private String pathSegment = "";

  /**
   * With no appKey override and a userId of 0, send keeps whatever the request itself carries.
   */
  CoinApi(Context context) {
    this(context, defaultBaseUrl, null, 0);
  }

  CoinApi(Context context, String baseUrl, String appKey,
          int userId) {
    this.context = context;
    this.baseUrl = baseUrl;
    this.appKey = appKey;
    this.userId = userId;
    // Reads the LocalConfigManager singleton at construction, so that config must be available
    // before a CoinApi is created.
    this.pathSegment = LocalConfigManager.getInstance().getRedEnvelopeConfig().isRe() ? rePath : coinPath;
  }

  /**
   * A signed POST, which means send runs buildToken and sends the JSON as the body.
   */
  private ApiResponse postSigned(String uri, ApiRequest req) throws IOException {
    return send(uri, req, true, true);
  }

  /**
   * appKey and userId overrides are applied before buildToken runs. A null appKey or a
   * userId of 0 or less leaves the request's own values.
   */
  private ApiResponse send(String uri, ApiRequest request,
                            boolean signed, boolean isPost) throws IOException {
    if (appKey != null) {
      request.setAppKey(appKey);
    }
    if (userId > 0) {
      request.setUserId(userId);
    }
    if (signed) {
      request.buildToken();
    }
    // Joins with "&" when uri already has a query. For example, ".../coin/record?uid=7" becomes
    // ".../coin/record?uid=7&key=K", while ".../coin/open" becomes ".../coin/open?key=K".
    String url = uri + (uri.contains("?") ? "&" : "?") + "key=" + request.getAppKey();
    String json = gson.toJson(request);

    Request.Builder builder;
    if (isPost) {
      RequestBody body = RequestBody.create(jsonMediaType, json);
      logger.debugLog("Request: %s, %s", url, json);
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

    Response response = httpClient.newCall(httpRequest).execute();
    // The body is read once into a string, and a missing body becomes "".
    String stringResponse = response.body() != null ? response.body().string() : "";
    logger.debugLog("Response(raw): %s : %s", response.code(), stringResponse);
    ApiResponse apiResponse;
    // Only an exact 200 is parsed; any other code, including other 2xx codes, takes the failure
    // branch.
    if (response.code() == 200) {
      // A list-valued "data" is moved to "dataList" before parsing into ApiResponse
      Map<String, Object> responseMap = new Gson().fromJson(stringResponse, Map.class);
      if (responseMap.containsKey("data")){
        Object data = responseMap.get("data");
        if (data instanceof List) {
          responseMap.put("dataList", responseMap.get("data"));
          responseMap.put("data", null);
          stringResponse = new Gson().toJson(responseMap);
        }
      }
      apiResponse = new Gson().fromJson(stringResponse, ApiResponse.class);
    } else {
      assert response.body() != null;
      // Code -100 marks an HTTP-level failure, and the message text carries the status code, the
      // HTTP message and the raw body.
      apiResponse = new ApiResponse(-100, "failure", String.format(
          "Response not success. code: %s; message: %s; body: %s",
          response.code(), response.message(),
          stringResponse));
    }

    // The guard keeps the pretty-printed serialisation from running when logging is off.
    if (logger.isLoggable()) {
      logger.debugLog("Response: %s", gson.toJson(apiResponse));
    }
    return apiResponse;
  }

  /**
   * The uid in the query is read from the new request before send applies any userId override.
   */
  ApiResponse getWithdrawalInfo() throws IOException {
    ApiRequest request = new ApiRequest(context);
    String url = baseUrl + "/coin/withdrawal/info" +
            "?uid=" + request.getUserId();
    return send(url, request, false, false);
  }

  /**
   * pageNum and limit are appended only when non-null. For example, (2, null) gives
   * "...?uid=U&pageNum=2", and send then adds "&key=...".
   */
  ApiResponse getWithdrawalRecords(Integer pageNum, Integer limit) throws IOException {
    ApiRequest request = new ApiRequest(context);
    String url = baseUrl + "/coin/withdrawal/record" +
        "?uid=" + request.getUserId();
    if (pageNum != null) {
      url = url + "&pageNum=" + pageNum;
    }
    if (limit != null) {
      url = url + "&limit=" + limit;
    }
    return send(url, request, false, false);
  }

  ApiResponse getCoinRecords(Integer type, Integer pageNum, Integer limit) throws IOException {
    ApiRequest request = new ApiRequest(context);
    String url = baseUrl + "/coin/record" +
        "?uid=" + request.getUserId();
    if (type != null) {
      // The type argument goes out under the query name "day".
      url = url + "&day=" + type;
    }
    if (pageNum != null) {
      url = url + "&pageNum=" + pageNum;
    }
    if (limit != null) {
      url = url + "&limit=" + limit;
    }
    return send(url, request, false, false);
  }

  /**
   * The body carries the red envelope id and is posted signed to the multiple endpoint under
   * pathSegment.
   */
  ApiResponse multipleCoins(Long redEnvelopeId) throws IOException {
    ApiRequest request = new ApiRequest(context);
    request.setRedEnvelopeId(redEnvelopeId);
    request.buildToken();
    return postSigned(baseUrl + "/" + this.pathSegment + "/multiple", request);
  }

  ApiResponse openCoins(String placement) throws IOException {
    ApiRequest request = new ApiRequest(context);
    request.setPlaceKey(placement);
    request.buildToken();
    return postSigned(baseUrl + "/" + pathSegment + "/open", request);
  }

  /**
   * The account is sent in the request's key field together with amount and name, as a signed POST
   * to the withdrawal endpoint under pathSegment.
   */
  ApiResponse withdraw(String account, int amount, String name) throws IOException {
    ApiRequest request = new ApiRequest(context);
    request.setAmount(amount);
    request.setName(name);
    request.setKey(account);
    return send(baseUrl + "/" + pathSegment + "/withdrawal", request, true, true);
  }

  /**
   * multiple is set only when non-null, so a null leaves the request's default value.
   */
  ApiResponse claim(String placement, Integer multiple, String level, String desc) throws IOException {
    ApiRequest request = new ApiRequest(context);
    request.buildToken();
    request.setLevel(level);
    request.setDescription(desc);
    request.setPlaceKey(placement);
    if (multiple != null) {
      request.setMultiple(multiple);
    }
    this.lastRequest = request;
    return postSigned(baseUrl + "/" + pathSegment + "/claim", request);
  }

  /**
   * An unsigned GET whose query holds the given ucid and the new request's own uid.
   */
  ApiResponse getReceived(Long ucid) throws IOException {
    ApiRequest request = new ApiRequest(context);
    return send(baseUrl + "/coin/received" +
            "?ucid=" + ucid +
            "&uid=" + request.getUserId(), request, false, false);
  }
}
