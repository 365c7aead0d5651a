package melvilor.relaxandsleep.whitenoise.util.state;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import java.lang.ref.WeakReference;

import melvilor.relaxandsleep.whitenoise.R;
import melvilor.relaxandsleep.whitenoise.feedback.FeedbackSender;
import melvilor.relaxandsleep.whitenoise.util.DebugLog;
import melvilor.relaxandsleep.whitenoise.util.PrefsManager;

/**
 * Saves whether sound is playing and whether the user has rated the app, and shows the rating
 * prompt while sound plays and the app is not rated yet.
 */
public class PlaybackStateSaver {

    private static final String PREF_KEY_IS_PLAYING = "pref_key_playback_is_playing";
    private static final String PREF_KEY_IS_RATED = "pref_key_app_is_rated";

    /**
     * The prompt on screen and its activity, so a second onResume does not stack another one.
     */
    private static WeakReference<AlertDialog> shownDialog;
    private static WeakReference<Activity> shownActivity;

    private PlaybackStateSaver() {
    }

    public static void setPlaying(Context context, boolean playing) {
        PrefsManager.getInstance(context).saveBoolean(PREF_KEY_IS_PLAYING, playing);
    }

    public static void markRated(Context context) {
        PrefsManager.getInstance(context).saveBoolean(PREF_KEY_IS_RATED, true);
    }

    private static boolean isPlaying(Context context) {
        return PrefsManager.getInstance(context).getBoolean(PREF_KEY_IS_PLAYING, false);
    }

    private static boolean isRated(Context context) {
        return PrefsManager.getInstance(context).getBoolean(PREF_KEY_IS_RATED, false);
    }

    /**
     * Shows the prompt unless the app is marked rated or the saved playing state is off. Rate
     * opens the app's store page and calls listener.a(); feedback sends the feedback e-mail and
     * calls listener.c(); the negative button and a dismiss by back or outside touch call
     * listener.d(). The logger gets one "show" event per prompt shown.
     */
    public static void showRateDialog(final Activity activity,
                                      final com.rateus.lib.b.b listener,
                                      final com.rateus.lib.b.a_2 logger) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (isRated(activity) || !isPlaying(activity)) {
            return;
        }
        AlertDialog current = shownDialog == null ? null : shownDialog.get();
        Activity currentActivity = shownActivity == null ? null : shownActivity.get();
        if (current != null && current.isShowing() && currentActivity == activity) {
            return;
        }

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + activity.getPackageName())));
                        } catch (ActivityNotFoundException e) {
                            DebugLog.log("rate error " + e.toString());
                        }
                        if (listener != null) {
                            listener.a();
                        }
                    }
                })
                .setNeutralButton(R.string.rate_feedback, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        FeedbackSender.sendFeedback(activity);
                        if (listener != null) {
                            listener.c();
                        }
                    }
                })
                .setNegativeButton(R.string.rate_negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (listener != null) {
                            listener.d();
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // Back or a touch outside; the buttons dismiss without cancelling.
                        if (listener != null) {
                            listener.d();
                        }
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        shownDialog = null;
                        shownActivity = null;
                    }
                })
                .create();
        dialog.show();
        shownDialog = new WeakReference<>(dialog);
        shownActivity = new WeakReference<>(activity);
        DebugLog.log("showRateDialog");

        if (logger != null) {
            logger.a("rate", activity.getClass().getSimpleName(), "show", null);
        }
    }
}
