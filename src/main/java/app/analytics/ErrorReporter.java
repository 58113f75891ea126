/*
 * Turns a caught throwable into an exception-type error report and hands it to the event client
 * given to init. If init has not run, the report is only logged, and any failure while reporting
 * is logged and swallowed.
 */
package app.analytics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.milefen.gaming.analytics.ErrorReport;

/**
 * 错误捕获处理
 * 在异常捕获时调用。
 */
public class ErrorReporter {
  private static Context context;
  private static EventClient eventHandler;

  public static void init(Context context, EventClient eventHandler) {
    ErrorReporter.context = context;
    ErrorReporter.eventHandler = eventHandler;
  }

  public static void report(Throwable throwable, String from) {
    try {
      Log.e("", String.valueOf(throwable.getMessage()));
      ErrorReport errorReport = new ErrorReport(context);
      errorReport.setErrorType(ErrorReport.ErrorType.Exception);
      errorReport.setError(throwable);
      if (!TextUtils.isEmpty(from)) {
        // A non-empty origin is prefixed to the report's message, so from "Bootstrap" gives
        // "[Bootstrap] " followed by the message already on the report.
        errorReport.setMessage("[" + from + "] " + errorReport.getMessage());
      }
      if (eventHandler != null) {
        eventHandler.sendEvent(errorReport);
      } else {
        Log.e("", "EventHandler is not initialized.");
      }
    } catch (Throwable t) {
      // Catches everything so that reporting an error can never throw back into the caller's own
      // catch block.
      Log.e("", "ErrorHandler", t);
    }
  }
}
