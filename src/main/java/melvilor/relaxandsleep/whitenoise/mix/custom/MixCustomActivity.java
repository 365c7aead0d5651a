/*
 * Edits the sound set of a mix. A horizontal strip lists the selected sounds with volume bars and
 * delete buttons, and a pager of grids offers every sound for picking. Each change goes both to
 * the bound sound service and to the other view, which keeps strip and grid in step, and it also
 * sets hasChanges. The intent extras choose the mode and the mix. Confirming writes the selection
 * into the mix or opens the save screen, while cancelling or backing out restores or stops
 * playback before finishing.
 */
package melvilor.relaxandsleep.whitenoise.mix.custom;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import melvilor.relaxandsleep.whitenoise.MainActivity;
import melvilor.relaxandsleep.whitenoise.R;
import melvilor.relaxandsleep.whitenoise.base.BindSoundServiceActivity;
import melvilor.relaxandsleep.whitenoise.base.item.MixSoundModel;
import melvilor.relaxandsleep.whitenoise.base.item.SoundModel;
import melvilor.relaxandsleep.whitenoise.save.SaveCustomActivity;
import melvilor.relaxandsleep.whitenoise.sound.SoundManager;
import melvilor.relaxandsleep.whitenoise.sound.SoundSelection;
import melvilor.relaxandsleep.whitenoise.view.ConfirmDialog;
import melvilor.relaxandsleep.whitenoise.view.CustomToast;
import melvilor.relaxandsleep.whitenoise.view.IndicatorView;

public class MixCustomActivity extends BindSoundServiceActivity {

    private RecyclerView soundRecycler;
    private SoundRecyclerAdapter soundAdapter;
    private MixPageAdapter pageAdapter;

    /**
     * The stored mix at mixPosition in the manager's list. It stays null when no position extra
     * was given.
     */
    private MixSoundModel currentMix;
    private int mixPosition = -1;
    /**
     * Mode taken from extra_function. Values 11 and 12 edit currentMix in place, and any other
     * value sends the selection to the save screen as a new mix.
     */
    private int function = -1;
    /**
     * Set by every selection, deletion and volume callback, even when the service is not bound.
     * Back press asks for confirmation only when it is true, and reset leaves it unchanged.
     */
    private boolean hasChanges = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mix_custom);

        // Both extras default to -1 when missing, and -1 means no stored mix is being edited.
        function = getIntent().getIntExtra("extra_function", -1);
        mixPosition = getIntent().getIntExtra("extra_mixsound_position", -1);

        if (mixPosition != -1) {
            currentMix = SoundManager.getInstance(this).getMixSoundList().get(mixPosition);
        }

        soundRecycler = (RecyclerView) findViewById(R.id.custom_sounds_rcv);
        ViewPager pager = (ViewPager) findViewById(R.id.custom_sounds_svp);
        View cancelLayout = findViewById(R.id.custom_sounds_cancel_layout);
        View resetLayout = findViewById(R.id.custom_sounds_reset_layout);
        View saveView = findViewById(R.id.custom_sounds_save_view);
        IndicatorView indicator = (IndicatorView) findViewById(R.id.fragment_custom_indicator);

        // Reset is offered only for mixes whose state is 0, so not when no mix was passed.
        if (currentMix != null && currentMix.getState() == 0) {
            resetLayout.setVisibility(View.VISIBLE);
        } else {
            resetLayout.setVisibility(View.GONE);
        }

        soundRecycler.setNestedScrollingEnabled(true);
        soundRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The strip starts from the current shared selection, and the adapter keeps its own copies
        // of those models.
        soundAdapter = new SoundRecyclerAdapter(this, SoundSelection.getInstance(getContext()).getSelectedSounds()
                , new SoundRecyclerAdapter.SoundActionListener() {
            @Override
            public void onDelete(SoundModel sound) {
                hasChanges = true;
                // Without a bound service a delete only flags hasChanges here; the strip still
                // drops its own row after this callback returns.
                if (bound) {
                    soundService.removeSound(sound);
                    // Restyles the sound's grid tile as unselected, so the grid matches the strip.
                    pageAdapter.markUnselected(sound);
                }
            }

            @Override
            public void onVolumeChanged(SoundModel sound, int volume) {
                hasChanges = true;
                if (bound) {
                    soundService.setSoundVolume(sound, volume);
                    // The strip's copy also takes the new volume, so a later rebind of its row
                    // shows the bar at the right place.
                    sound.setVolume(volume);
                }
            }
        });
        soundRecycler.setAdapter(soundAdapter);

        // The grid lists every known sound, and its callbacks feed the strip.
        pageAdapter = new MixPageAdapter(this, SoundManager.getInstance(this).getSoundList()
                , new SoundGridAdapter.SelectionListener() {
            @Override
            public int onSelect(SoundModel sound) {
                hasChanges = true;
                int result = -1;
                if (bound) {
                    // 1: sound added, 10: selection limit reached
                    result = soundService.addSound(sound);
                    // The strip gains the sound only when the service accepted it. The same code
                    // is returned to the grid tile, which looks selected only on 1.
                    if (result == 1) {
                        soundAdapter.addSound(sound);
                        // Past three items the strip scrolls toward its end, so the newly appended
                        // sound comes into view.
                        if (soundAdapter.getItemCount() > 3) {
                            soundRecycler.smoothScrollToPosition(soundAdapter.getItemCount());
                        }
                    } else if (result == 10) {
                        showMaxSelectToast();
                    }
                }
                return result;
            }

            @Override
            public void onDeselect(SoundModel sound) {
                hasChanges = true;
                if (bound) {
                    soundService.removeSound(sound);
                    soundAdapter.removeSound(sound);
                }
            }
        });

        // Keeping every page within the offscreen limit keeps all grids attached, so their tiles
        // exist for restyling by index.
        pager.setOffscreenPageLimit(pageAdapter.getPageCount());
        pager.setAdapter(pageAdapter);
        indicator.setViewPager(pager);

        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelEditing();
            }
        });

        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmMix();
            }
        });

        resetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets the stored mix in the manager, then redraws strip and grid from its sound
                // list and plays it if bound. The button only shows when currentMix is set, so it
                // is non-null here.
                SoundManager.getInstance(getContext()).resetMixSound(MixCustomActivity.this, currentMix);
                soundAdapter.resetSounds(currentMix.getSoundList());
                pageAdapter.resetSelection(currentMix.getSoundList());
                if (bound) {
                    soundService.playMixSound(currentMix);
                }
            }
        });
    }

    /**
     * Both editing modes copy the current selection into currentMix and refresh it in the manager,
     * so they rely on a mix position having been passed. Mode 11 stops playback and returns to the
     * main screen with an edit-success action, mode 12 just finishes, and any other mode opens the
     * save screen and keeps this one open.
     */
    private void confirmMix() {
        if (function == 11) {
            currentMix.setSoundList(SoundSelection.getInstance(getContext()).getSelectedSounds());
            SoundManager.getInstance(getContext()).refreshMixSound(this, currentMix);

            if (bound) {
                soundService.stopAll();
            }
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra(MainActivity.EXTRA_ACTION, MainActivity.ACTION_EDIT_SUCCESS);
            startActivity(intent);

        } else if (function == 12) {
            currentMix.setSoundList(SoundSelection.getInstance(getContext()).getSelectedSounds());
            SoundManager.getInstance(getContext()).refreshMixSound(this, currentMix);
            finish();
        } else {
            Intent intent = new Intent(this, SaveCustomActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Shown when the service answers 10 to a selection; the message is filled with 8 as its
     * number.
     */
    public void showMaxSelectToast() {
        CustomToast toast = CustomToast.makeText(this
                , getResources().getString(R.string.max_select_toast, String.valueOf(8))
                , Toast.LENGTH_SHORT);
        toast.show();
    }

    @ Override
    protected void onServiceBound() {
    }

    /**
     * Function 11 stops playback on leaving. Otherwise, if anything changed and a mix was passed,
     * the service is pointed back at the stored mix. It replays the mix if sound was playing, or
     * only loads it if not.
     */
    private void cancelEditing() {
        if (function == 11) {
            if (bound) {
                soundService.stopAll();
            }
            finish();
        } else {
            if (bound && hasChanges && currentMix != null) {
                if (soundService.isPlaying()) {
                    soundService.playMixSound(currentMix);
                } else {
                    soundService.loadMixSound(currentMix);
                }
            }
            finish();
        }
    }

    /**
     * With unsaved changes a dialog decides, where the positive button confirms and the negative
     * one cancels. Otherwise back acts like the cancel button.
     */
    @Override
    public void onBackPressed() {
        if (hasChanges) {
            showExitDialog();
        } else {
            cancelEditing();
        }
    }

    private void showExitDialog() {
        ConfirmDialog.newInstance(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onCancel() {
                cancelEditing();
            }

            @Override
            public void onConfirm() {
                confirmMix();
            }
        }).show(getSupportFragmentManager(), getString(R.string.bed_act_exit_dialog_content)
                , getString(R.string.bed_act_exit_dialog_positive).toUpperCase()
                , getString(R.string.bed_act_exit_dialog_negative).toUpperCase());
    }

    @Override
    protected String getScreenName() {
        return "MixCustomActivity";
    }
}
