/*
 * Builds an error report on top of the shared request envelope. The constructor creates one
 * ErrorItem holding type, time, event id and session id, and wraps it as the only entry of the
 * data list. The setters then edit that same item in place. Because the item is held both in the
 * field and in the list, setErrorType, setError and setMessage change what toJson produces, so
 * they must run before the JSON is generated or cached. The error type goes out under key "et" as
 * the short string from ErrorType.toString.
 */
package com.milefen.gaming.analytics;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.analytics.SessionIdProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ErrorReport extends ReportRequest<ErrorReport.ErrorItem> {

    private ErrorItem errorItem;

    public ErrorReport(Context context) {
        super(context);
        // Uses the same EVENT message type as EventReport, so "mt" alone does not tell the two
        // apart; the item's "et" value does.
        this.messageType = ReportType.EVENT.toString();
        this.errorItem = new ErrorItem(context);
        List<ErrorItem> list = new ArrayList<>();
        list.add(errorItem);
        setDataList(list);
    }

    /**
     * Replaces the default err_logical; a null argument throws NullPointerException when toString
     * is called on it.
     */
    public void setErrorType(ErrorType errorType) {
        this.errorItem.errorType = errorType.toString();
    }

    public void setError(Throwable exception) {
        StringBuilder sb = new StringBuilder();
        if (exception != null) {
            sb.append(exception.toString()).append("\n");
            StackTraceElement[] stackArray = exception.getStackTrace();
            for (StackTraceElement element : stackArray) {
                sb.append("\tat ").append(element.getClassName()).append(".").append(element.getMethodName()).append("(").append(element.getFileName()).append(":").append(element.getLineNumber()).append(")\n");
            }
        }
        // The message is the exception's toString form, such as "java.lang.IllegalStateException:
        // bad state". A null exception sets the message to null, and Gson then leaves "msg" out.
        errorItem.message = exception != null ? exception.toString() : null;
    }

    public void setMessage(String msg) {
        errorItem.message = msg;
    }

    public String getMessage() {
        return errorItem.message;
    }

    static class ErrorItem {
        @Expose
        @SerializedName("et")
        private String errorType;
        @Expose
        @SerializedName("ts")
        private long timestamp;
        @Expose
        @SerializedName("eid")
        private String eventId;
        @Expose
        @SerializedName("sid")
        private String sessionId;
        @Expose
        @SerializedName("msg")
        private String message;

        ErrorItem(Context context) {
            // Stays LogicalError, sent as "err_logical", until setErrorType is called.
            this.errorType = ErrorType.LogicalError.toString();
            // Item time is taken separately from the envelope's own "ts", so the two can differ by
            // a few milliseconds.
            timestamp = System.currentTimeMillis();
            this.eventId = UUID.randomUUID().toString();
            this.sessionId = SessionIdProvider.getInstance().getSessionId(context);
        }
    }

    public enum ErrorType {
        /** 逻辑错误 */
        LogicalError,
        /** 警告 */
        Warning,
        /** 异常 */
        Exception;

        @Override
        public String toString() {
            String ret;
            switch (this) {
                case LogicalError:
                    ret = "err_logical";
                    break;
                case Warning:
                    ret = "err_warning";
                    break;
                case Exception:
                    ret = "err_exception";
                    break;
                // None of the three declared constants reaches this branch; a constant added
                // without its own case would print unknown.
                default:
                    ret = "unknown";
                    break;
            }
            return ret;
        }
    }
}
