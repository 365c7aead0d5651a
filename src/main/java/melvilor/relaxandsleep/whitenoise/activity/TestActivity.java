/*
 * Exercises SoundRecyclerAdapter in a horizontal list. The adapter is built from the current sound
 * selection and is immediately given the first three sounds of the full list. Two buttons then add
 * the first sound or clear everything, and the adapter's delete and volume callbacks only write
 * debug log lines.
 */
package melvilor.relaxandsleep.whitenoise.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;

import melvilor.relaxandsleep.whitenoise.R;
import melvilor.relaxandsleep.whitenoise.base.BaseActivity;
import melvilor.relaxandsleep.whitenoise.base.item.SoundModel;
import melvilor.relaxandsleep.whitenoise.mix.custom.SoundRecyclerAdapter;
import melvilor.relaxandsleep.whitenoise.sound.SoundManager;
import melvilor.relaxandsleep.whitenoise.sound.SoundSelection;
import melvilor.relaxandsleep.whitenoise.util.DebugLog;

public class TestActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_test);
        RecyclerView customSoundsRcv = (RecyclerView) findViewById(R.id.custom_sounds_rcv);
        customSoundsRcv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        // The selected sounds given here are replaced by setSounds a few lines below.
        final SoundRecyclerAdapter adapter = new SoundRecyclerAdapter(this, SoundSelection.getInstance(getContext()).getSelectedSounds(),
                new SoundRecyclerAdapter.SoundActionListener() {
                    @Override
                    public void onDelete(SoundModel sound) {
                        DebugLog.log("onSoundItemDeselected");
                    }

                    @Override
                    public void onVolumeChanged(SoundModel sound, int progress) {
                        DebugLog.log("onVolumeChange");
                    }
                });
        customSoundsRcv.setAdapter(adapter);
        // subList(0, 3) needs at least three sounds in the list, otherwise it throws
        // IndexOutOfBoundsException.
        adapter.setSounds(SoundManager.getInstance(getContext()).getSoundList().subList(0, 3));

        findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click passes the first sound again, so repeated clicks hand the adapter the
                // same model.
                adapter.addSound(SoundManager.getInstance(getContext()).getSoundList().get(0));
            }
        });

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new empty list clears the adapter.
                adapter.setSounds(new ArrayList<SoundModel>());
            }
        });
    }

    @Override
    protected String getScreenName() {
        return "TestActivity";
    }
}
