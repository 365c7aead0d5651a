/*
 * Full-screen dialog of edit actions for one mix. The caller creates it once with a listener, then
 * calls showForModel with the chosen mix. Each option passes that mix to the matching listener
 * callback and closes the dialog, while the outside area and the cancel button only close it. The
 * theme is set in onCreate and the window is stretched to full size in onResume.
 */
package melvilor.relaxandsleep.whitenoise.mix;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import melvilor.relaxandsleep.whitenoise.R;
import melvilor.relaxandsleep.whitenoise.base.item.MixSoundModel;

public class EditMixSoundDialog extends DialogFragment {

  /**
   * Set only through newInstance; each click handler checks it for null before calling it.
   */
  private EditMixSoundListener listener;

  /**
   * The mix the actions apply to; replaced on every showForModel call.
   */
  private MixSoundModel model;

  public static EditMixSoundDialog newInstance(EditMixSoundListener listener) {
    EditMixSoundDialog dialog =  new EditMixSoundDialog();
    dialog.listener = listener;
    return dialog;
  }

  /**
   * The model is stored before showing so the click handlers read the current one. If the dialog
   * is already added, only the model is swapped and show is skipped, so the same fragment is not
   * added twice.
   */
  public void showForModel(MixSoundModel model, FragmentManager fm, String tag) {
    this.model = model;
    if (!isAdded()) {
      this.show(fm, tag);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.dialog_edit_custom_mix_sound, container);
    // Back press and touches outside the window may also dismiss it.
    setCancelable(true);

    View outsideView = view.findViewById(R.id.outside_view);
    View editSoundsLayout = view.findViewById(R.id.edit_sounds_layout);
    View editNameAndCoverLayout = view.findViewById(R.id.edit_name_and_cover_layout);
    View deleteLayout = view.findViewById(R.id.delete_layout);
    View cancelLayout = view.findViewById(R.id.cancel_layout);

    outsideView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dismiss();
      }
    });
    editSoundsLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The callback runs before dismiss, so the listener gets the model while the dialog is
        // still attached.
        if (listener != null) {
          listener.onEdit(model);
        }
        dismiss();
      }
    });
    editNameAndCoverLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (listener != null) {
          listener.onSave(model);
        }
        dismiss();
      }
    });
    deleteLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (listener != null) {
          listener.onDelete(model);
        }
        dismiss();
      }
    });
    cancelLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dismiss();
      }
    });

    return view;
  }

  @Override public void onResume() {
    super.onResume();
    // The window exists by onResume, and setting both sizes to MATCH_PARENT makes the layout fill
    // the screen instead of wrapping its content.
    if (getDialog().getWindow() != null) {
      WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
      params.width = ViewGroup.LayoutParams.MATCH_PARENT;
      params.height = ViewGroup.LayoutParams.MATCH_PARENT;
      getDialog().getWindow().setAttributes(params);
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must run before the dialog is created, which happens after onCreate, for the full-screen
    // theme to apply.
    setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogTheme);
  }

  /**
   * Each method receives the model from the latest showForModel call.
   */
  interface EditMixSoundListener {
    void onEdit(MixSoundModel model);
    void onSave(MixSoundModel model);
    void onDelete(MixSoundModel model);
  }
}
