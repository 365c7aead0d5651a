/*
 * newInstance attaches the listener; then show(fm, message, positive, negative) puts the three
 * texts into the fragment arguments and adds the fragment under the tag "ConfirmDialog".
 * onCreateDialog later builds an AlertDialog from those arguments. Because the texts live in the
 * arguments, a recreated fragment rebuilds the same dialog, while the listener is held only in a
 * field. Showing through the inherited show(fm, tag) alone leaves the message and button labels
 * null.
 */
package melvilor.relaxandsleep.whitenoise.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

/**
 * A message with a positive and a negative button, each reported to the listener.
 */
public class ConfirmDialog extends DialogFragment {

    private static final String TAG = "ConfirmDialog";
    private static final String ARG_MESSAGE = "arg_message";
    private static final String ARG_POSITIVE = "arg_positive";
    private static final String ARG_NEGATIVE = "arg_negative";

    public interface ConfirmDialogListener {
        void onConfirm();

        void onCancel();
    }

    /**
     * Not saved with the fragment: a dialog recreated after a configuration change has none, and
     * its buttons only close it.
     */
    private ConfirmDialogListener listener;

    /**
     * The empty public constructor lets the fragment manager recreate the fragment after a
     * configuration change; a listener can only be attached through newInstance.
     */
    public ConfirmDialog() {
    }

    public static ConfirmDialog newInstance(ConfirmDialogListener listener) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.listener = listener;
        return dialog;
    }

    public void show(FragmentManager fm, String message, String positive, String negative) {
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        args.putString(ARG_POSITIVE, positive);
        args.putString(ARG_NEGATIVE, negative);
        // The arguments are set before the fragment is added, so onCreateDialog finds them.
        setArguments(args);
        show(fm, TAG);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Falls back to an empty Bundle, so the dialog still builds with a null message and null
        // button texts when no arguments were set.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        return new AlertDialog.Builder(getActivity())
                .setMessage(args.getString(ARG_MESSAGE))
                .setPositiveButton(args.getString(ARG_POSITIVE),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Each button only reports to the listener; the AlertDialog closes
                                // itself after the click either way.
                                if (listener != null) {
                                    listener.onConfirm();
                                }
                            }
                        })
                .setNegativeButton(args.getString(ARG_NEGATIVE),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (listener != null) {
                                    listener.onCancel();
                                }
                            }
                        })
                .create();
    }
}
