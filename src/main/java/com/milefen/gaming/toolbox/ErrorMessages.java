/*
 * Maps the SDK's error codes 40000 to 40013 to their message text through a singleton that is
 * created on first use. GalnovioException looks up its message text here when it is built from a
 * code. A null code or a code that is not in the table falls back to the unknownError text.
 */
package com.milefen.gaming.toolbox;

import java.util.HashMap;
import java.util.Map;

/**
 * This class holds the constants for all the error messages
 */
public class ErrorMessages {

    private static ErrorMessages instance;

    // Unknown Error
    public static final Integer unknownError = 40000;
    public static final Integer loginRequired = 40001;
    public static final Integer redEnvelopeDisabled = 40002;
    public static final Integer wechatJumpFailed = 40003;
    public static final Integer wechatNotInstalled = 40004;
    public static final Integer wechatLoginFailed = 40005;
    public static final Integer shareFailed = 40006;
    public static final Integer cannotMultiple = 40007;
    public static final Integer noDoubleEnvelope = 40008;
    public static final Integer receiveFailed = 40009;
    public static final Integer invalidTaskKey =40010;
    public static final Integer noMissedOrder = 40011;
    public static final Integer noOrderMessage = 40012;
    public static final Integer payFailed = 40013;


    /**
     * The map is static but is filled by the private constructor. It stays null until getInstance
     * has run once, so lookups must go through the instance.
     */
    private static Map<Integer, String> messages;

    private ErrorMessages() {
        this.messages = new HashMap<>();
        this.messages.put(unknownError, "Unknown error");
        this.messages.put(loginRequired, "Please login gamehub sdk first");
        this.messages.put(redEnvelopeDisabled, "Red envelope is disenabled");
        this.messages.put(wechatJumpFailed, "跳转微信失败");
        this.messages.put(wechatNotInstalled, "未检测到微信，请先安装微信");
        this.messages.put(wechatLoginFailed, "微信登录失败");
        this.messages.put(shareFailed, "分享失败");
        this.messages.put(cannotMultiple, "Can not multiple, you must complete a multipliable method first");
        this.messages.put(noDoubleEnvelope, "No doubling red envelopes found");
        this.messages.put(receiveFailed, "Receive reward failed");
        this.messages.put(invalidTaskKey, "Please use correct taskKey");
        this.messages.put(noMissedOrder, "No missed order");
        this.messages.put(noOrderMessage, "No order message");
        this.messages.put(ErrorMessages.payFailed, "Pay failed");
    }

    /**
     * The first call creates the instance and fills the table; later calls return that same
     * object.
     */
    public static ErrorMessages getInstance() {
        if (instance == null) {
            instance = new ErrorMessages();
        }
        return instance;
    }

    public String getErrorMessage(Integer errorKey) {
        // A null or unmapped code, such as 40099, falls back to unknownError and returns "Unknown
        // error". Because unknownError is always in the table, the result is never null.
        if (errorKey == null || !messages.containsKey(errorKey)) {
            errorKey = unknownError;
        }
        return messages.get(errorKey);
    }
}
