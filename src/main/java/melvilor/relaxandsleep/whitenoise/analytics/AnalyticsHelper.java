/*
 * Wraps FirebaseAnalytics behind a lazily created singleton and builds the event bundles. Every
 * select-content variant funnels into logSelectContent, filling in a zero value or a fixed
 * category when the caller omits them. Exceptions go out as a separate named event.
 */
package melvilor.relaxandsleep.whitenoise.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import melvilor.relaxandsleep.whitenoise.util.DebugLog;

public class AnalyticsHelper {
    public static String KEY_CONTENT_TYPE = "content_type";
    public static String KEY_ITEM_ID = "item_id";
    public static String KEY_ITEM_CATEGORY = "item_category";
    public static String KEY_VALUE = "value";

    public static String KEY_EXCEPTION = "Exception";
    public static String KEY_MESSAGE = "Message";

    private static AnalyticsHelper instance;
    private FirebaseAnalytics firebaseAnalytics;

    public AnalyticsHelper(Context context) {
        initFirebase(context);
    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards, so only
     * the first call's context reaches FirebaseAnalytics.getInstance; later contexts are ignored.
     */
    public static AnalyticsHelper getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        instance = new AnalyticsHelper(context);
        return instance;
    }

    public void initFirebase(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public void logSelectContent(String contentType, String itemId,
                                 String name, long value) {
        DebugLog.log("logEvent = " + contentType + " " + itemId + " " + name + " " + value);

        // Maps the four arguments onto the content_type, item_id, item_category and value
        // parameters of the standard select-content event.
        Bundle bundle = new Bundle();
        bundle.putString(KEY_CONTENT_TYPE, contentType);
        bundle.putString(KEY_ITEM_ID, itemId);
        bundle.putString(KEY_ITEM_CATEGORY, name);
        bundle.putLong(KEY_VALUE, value);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * Logs a select-content event with a value of zero.
     */
    public void logSelectContentDefault(String contentType, String itemId,
                                        String name) {
        logSelectContent(contentType, itemId, name, 0);
    }

    public void logSelectContentSimple(String contentType, String itemId) {
        // The literal string "item_category" is sent as the category value, not a real name.
        logSelectContentDefault(contentType, itemId, "item_category");
    }

    public void logException(String message) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_MESSAGE, message);
        // Logged under the event name "Exception", with the text in a "Message" parameter.
        firebaseAnalytics.logEvent(KEY_EXCEPTION, bundle);
    }
}
