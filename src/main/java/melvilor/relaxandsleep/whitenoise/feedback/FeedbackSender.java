/*
 * Builds a mailto intent for the feedback_email string and starts it from the given context; when
 * no app handles it, the failure is logged and nothing is thrown. getSubject supplies the subject:
 * the app name, plus the package's versionName when one is set, so a failed lookup still gives the
 * bare app name.
 */
package melvilor.relaxandsleep.whitenoise.feedback;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import melvilor.relaxandsleep.whitenoise.R;
import melvilor.relaxandsleep.whitenoise.util.DebugLog;

/**
 * Opens an e-mail app on a message to the feedback address.
 */
public class FeedbackSender {

    private FeedbackSender() {
    }

    /**
     * ACTION_SENDTO to mailto:feedback_email with the subject "app name versionName". Without an
     * e-mail app nothing opens and the failure is logged.
     */
    public static void sendFeedback(Context context) {
        String email = context.getString(R.string.feedback_email);
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        intent.putExtra(Intent.EXTRA_SUBJECT, getSubject(context));
        // A context that is not an Activity, such as the application context, has no task to start
        // into, so FLAG_ACTIVITY_NEW_TASK is added.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            DebugLog.log("sendFeedback error " + e.toString());
        }
    }

    private static String getSubject(Context context) {
        String subject = context.getString(R.string.app_name);
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            // A null versionName leaves the subject as the app name alone instead of appending
            // "null".
            if (packageInfo.versionName != null) {
                subject = subject + " " + packageInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.log("sendFeedback versionName error " + e.toString());
        }
        return subject;
    }
}
