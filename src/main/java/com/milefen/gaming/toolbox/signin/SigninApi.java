/*
 * Sends the sign-in call to the task server and turns the HTTP reply into a SigninResponse. A
 * static block picks the base URL once per process from the build environment. sign() builds a
 * SigninRequest, and sendRequest fills in the app key, user id and token, appends them as query
 * parameters and runs a blocking GET. A 200 reply is parsed from JSON and any other status becomes
 * a locally built failure response, so callers only get an exception for transport errors.
 */
package com.milefen.gaming.toolbox.signin;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.milefen.gaming.ServerConfig;
import com.milefen.gaming.utils.Logger;

import app.analytics.LocalConfigManager;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SigninApi {

    private static String baseUrl;
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    static {
        // Dev builds use the development host; every other build environment falls through to the
        // production endpoint.
        switch (ServerConfig.buildEnv) {
            case Dev:
                baseUrl = "http://203.0.113.10:8070/v1/task/sign";
                break;
            default:
                baseUrl = "https://api.sdk-host.example/v1/task/sign";
                break;
        }
    }

    private final String signUrl;
    private OkHttpClient httpClient;
    private Logger logger;
    private Gson gson;
    private int userId;
    private Context context;
    private String appKey;

    public SigninApi(Context context) {
        this(context, baseUrl);
    }

    /**
     * Both public constructors pass a null appKey and userId 0, so sendRequest leaves whatever the
     * SigninRequest already holds for those two fields.
     */
    public SigninApi(Context context, String baseUrl) {
        this(context, baseUrl, null, 0);
    }

    SigninApi(Context context, String baseUrl, String appKey, int userId) {
        // Connect and read timeouts are three seconds each; running past either surfaces as an
        // IOException from sign().
        this.httpClient = new OkHttpClient.Builder()
                .connectTimeout(3, TimeUnit.SECONDS)
                .readTimeout(3, TimeUnit.SECONDS)
                .build();
        this.logger = new Logger(SigninApi.class.getSimpleName());
        // This pretty-printing Gson is used only to log the parsed response; parsing itself uses a
        // plain Gson.
        this.gson = new GsonBuilder().setPrettyPrinting().create();
        this.signUrl = baseUrl;
        this.context = context;
        this.userId = userId;
        this.appKey = appKey;
    }

    /**
     * execute() blocks the calling thread, so this must run off the Android main thread;
     * SigninTools calls it from its worker executor.
     */
    private SigninResponse sendRequest(String url, SigninRequest request, boolean buildToken) throws IOException {
        if (appKey != null) {
            request.setAppKey(appKey);
        }

        if (userId > 0) {
            request.setUserId(userId);
        }

        // The token is built after the overrides above, so it sees the request's final app key and
        // user id.
        if (buildToken) request.buildToken();

        // All parameters travel in the query string of a GET, with no body, and uid comes from
        // LocalConfigManager rather than the userId field.
        url = url + "?key=" + request.getAppKey()+ "&uid=" + LocalConfigManager.getInstance().getReUserId() + "&sk=" + request.getSessionKey();


        logger.debugLog("Request: %s", url);
        Request httpRequest = new Request.Builder()
                .url(url)
                .get()
                .build();
        Response httpResponse = httpClient.newCall(httpRequest).execute();
        // A missing body becomes an empty string, so logging and the failure message never see
        // null.
        String responseString = httpResponse.body() != null ? httpResponse.body().string() : "";
        logger.debugLog("Response(raw): %s : %s", httpResponse.code(), responseString);
        SigninResponse response;
        if (httpResponse.code() == 200) {
            response = new Gson().fromJson(responseString, SigninResponse.class);
        } else {
            // For example, a 502 reply becomes code -100 with status "failure" and a message
            // holding 502, the reason phrase and the raw body; SigninTools then reports it as a
            // request failure because the code is not 0.
            response = new SigninResponse(-100, "failure", String.format("Response not success. code: %s; message: %s; body: %s", httpResponse.code(), httpResponse.message(), responseString));
        }
        if (logger.isLoggable()) {
            logger.debugLog("Response: %s", gson.toJson(response));
        }
        return response;
    }

    SigninResponse sign(String signKey) throws IOException {
        SigninRequest request = new SigninRequest(context);
        request.setSessionKey(signKey);
        return this.sendRequest(this.signUrl, request, true);
    }


}
