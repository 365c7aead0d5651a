/*
 * Shows the sound grid for building a custom mix and passes each selection, volume change, play
 * tap and save tap to the bound SoundService through its binder. onCreate registers for EventBus
 * messages, onCreateView binds the service and builds the views, onPause saves the current sounds,
 * and onDestroy unregisters and unbinds. Each binder call is guarded by serviceBound, which the
 * ServiceConnection sets, so taps before the service connects do nothing. EventBus messages switch
 * the play icon and update the countdown text.
 */
package melvilor.relaxandsleep.whitenoise.custom;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import melvilor.relaxandsleep.whitenoise.R;
import melvilor.relaxandsleep.whitenoise.ads.manager.BottomBannerManager;
import melvilor.relaxandsleep.whitenoise.base.item.SoundModel;
import melvilor.relaxandsleep.whitenoise.holder.IntHolders;
import melvilor.relaxandsleep.whitenoise.mix.settime.SetTimeActivity;
import melvilor.relaxandsleep.whitenoise.save.SaveCustomActivity;
import melvilor.relaxandsleep.whitenoise.service.SoundService;
import melvilor.relaxandsleep.whitenoise.sound.SoundManager;
import melvilor.relaxandsleep.whitenoise.sound.SoundSelection;
import melvilor.relaxandsleep.whitenoise.util.DateUtils;
import melvilor.relaxandsleep.whitenoise.util.DebugLog;
import melvilor.relaxandsleep.whitenoise.view.CustomToast;
import melvilor.relaxandsleep.whitenoise.view.IndicatorView;

/**
 * Description: 自定义Fragment
 */

public class CustomFragment extends Fragment implements SoundSelectListener {
    private TextView playCountTimeTv;
    private CustomPagerAdapter soundAdapter;
    private ViewGroup bannerContainer;
    private ViewPager viewPager;
    private View saveView;
    private AppCompatImageView playButton;
    private SoundService.SoundBinder soundBinder;
    private boolean serviceBound = false;
    /**
     * Set by onConfigurationChanged and cleared by the next onResume, which then reapplies the
     * selections through refreshView.
     */
    private boolean needsRefresh = false;

    /**
     * Connection callbacks arrive on the main thread after onCreateView has returned, so
     * playButton and saveView already exist here. On connect, the play icon is matched to the
     * service's current state.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            serviceBound = true;
            soundBinder = (SoundService.SoundBinder) service;
            if (soundBinder.isPlaying()) {
                playButton.setImageResource(R.drawable.vector_ic_pause);
            } else {
                playButton.setImageResource(R.drawable.vector_ic_play);
            }
            updateSaveButton();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    private void bindSoundService() {
        Intent intent = new Intent(getActivity(), SoundService.class);
        getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void initView(View rootView) {
        DebugLog.log("initView");
        View playLayout = rootView.findViewById(R.id.custom_play_layout);

        View setTimeLayout = rootView.findViewById(R.id.set_time_layout);
        IndicatorView indicatorView = (IndicatorView) rootView.findViewById(R.id.fragment_custom_indicator);
        bannerContainer = (ViewGroup) rootView.findViewById(R.id.fragment_custom_bottom_ad);
        saveView = rootView.findViewById(R.id.custom_save_view);
        playButton = (AppCompatImageView) rootView.findViewById(R.id.custom_play_iv);

        viewPager = (ViewPager) rootView.findViewById(R.id.fragment_custom_vp);

        playCountTimeTv = (TextView) rootView.findViewById(R.id.play_count_time_tv);
        soundAdapter = new CustomPagerAdapter(getActivity(),
                SoundManager.getInstance(
                        getActivity()).getSoundList(), this);

        viewPager.setAdapter(soundAdapter);
        // Keeps every page alive, so every grid stays attached; refreshSelectedItems and
        // resetItems rely on this when they address cells by index.
        viewPager.setOffscreenPageLimit(soundAdapter.getPageCount());
        indicatorView.setViewPager(viewPager);

        setTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SetTimeActivity.class);
                startActivity(intent);
            }
        });

        // Toggles playback; play is requested only when the service holds at least one sound.
        playLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (serviceBound) {
                    if (soundBinder.isPlaying()) {
                        soundBinder.pause();
                    } else {
                        if (soundBinder.getSoundCount() != 0) {
                            soundBinder.play();
                        }
                    }
                }
            }
        });

        // Opens the save screen only when there is at least one sound to save.
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (serviceBound && soundBinder.getSoundCount() != 0) {
                    Intent intent = new Intent(getActivity(), SaveCustomActivity.class
                    );
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        updateSaveButton();
        loadBannerAd();
        if (needsRefresh) {
            needsRefresh = false;
            refreshView();
        }
    }

    /**
     * The ready callback calls this method again, so the banner is shown once the ad has loaded.
     */
    private void loadBannerAd() {
        DebugLog.log("showBottomBannerAd");
        BottomBannerManager.getInstance().showAd(getActivity(), bannerContainer, new
                BottomBannerManager.AdReadyListener() {
            @Override
            public void onAdReady() {
                loadBannerAd();
            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        bindSoundService();

        View rootView = inflater.inflate(
                R.layout.fragment_custom, container, false);

        initView(rootView);

        return rootView;
    }

    /**
     * Matches the play icon to the service state. When nothing is playing and the service has no
     * sounds, it seeds the service with the saved custom sounds. It then clears every cell and
     * reselects the ones listed by SoundSelection, so the grid matches the current selection.
     */
    public void refreshView() {
        if (serviceBound) {
            DebugLog.log("mIsServiceBound");
            if (soundBinder.isPlaying()) {
                playButton.setImageResource(R.drawable.vector_ic_pause);
            } else {
                playButton.setImageResource(R.drawable.vector_ic_play);
                if (soundBinder.getSounds() == null || soundBinder.getSounds().size() == 0) {
                    soundBinder.setDefaultCustomSound(SoundManager.getInstance(getActivity()).getCustomSounds(getActivity()));
                } else {
                    DebugLog.log("mSoundBinder.getPlayingSounds() = " + soundBinder.getSounds());
                    DebugLog.log("mSoundBinder.getPlayingSounds().size() = " + soundBinder.getSounds().size());
                }
            }
        }

        if (soundAdapter == null) {
            DebugLog.log("mSoundAdapter == null");
        } else {
            DebugLog.log("resetView");
            soundAdapter.resetItems();

            soundAdapter.refreshSelectedItems(
                    SoundSelection.getInstance(
                            getActivity()).getSelectedSounds());
            updateSaveButton();
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        needsRefresh = true;
    }

    @Override
    public void setSoundVolume(SoundModel model, int volume) {
        if (serviceBound) {
            soundBinder.setSoundVolume(model, volume);
        }
    }

    /**
     * Returns the service's result code, or -1 when the service is unbound. A result of 10 shows
     * the maximum-selection toast, and SoundItemAdapter marks the cell selected only on 1.
     */
    @Override
    public int addSound(SoundModel model) {
        int code = -1;
        if (serviceBound) {
            code = soundBinder.addSound(model);
            if (code == 10) {
                showMaxSelectToast();
            }
            updateSaveButton();
        }
        return code;
    }

    @Override
    public void removeSound(SoundModel model) {
        if (serviceBound) {
            soundBinder.removeSound(model);
            updateSaveButton();
        }
    }

    /**
     * The toast text fills in the limit as 8.
     */
    public void showMaxSelectToast() {
        CustomToast.makeText(getActivity(), getResources().
                        getString(R.string.max_select_toast, String
                                .valueOf(8)),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * With no sounds, the save button is hidden and the play button dims to 30% opacity; otherwise
     * both are shown in full.
     */
    private void updateSaveButton() {
        if (serviceBound) {
            if (soundBinder.getSoundCount() <= 0) {
                saveView.setVisibility(View.INVISIBLE);
                playButton.setAlpha(0.3f);
            } else {
                saveView.setVisibility(View.VISIBLE);
                playButton.setAlpha(1.0f);
            }
        }
    }

    /**
     * Value 101 shows the pause icon and 102 shows the play icon; other values are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessage(IntHolders.IntBox box) {
        switch (box.value) {
            case 101:
                playButton.setImageResource(R.drawable.vector_ic_pause);
                break;
            case 102:
                playButton.setImageResource(R.drawable.vector_ic_play);
                break;
            default:
                break;
        }
    }

    /**
     * A count of zero or below shows the zero-time string; positive values are formatted by
     * DateUtils.formatDuration.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessage(IntHolders.IntHolder holder) {
        if (holder.value <= 0) {
            playCountTimeTv.setText(getString(R.string.count_time_zero));
        } else {
            playCountTimeTv.setText(DateUtils.formatDuration(holder.value));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the subscriber methods receive events
        // for the fragment's whole life, including while it is paused.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        DebugLog.log("onPause");
        savePlayingSounds();
    }

    @Override
    public void onDestroy() {
        DebugLog.log("onDestroy");
        EventBus.getDefault().unregister(this);
        getActivity().unbindService(serviceConnection);
        super.onDestroy();
    }

    /**
     * Saves the binder's sounds as the custom set only when the service holds no mix sound, so a
     * mix loaded in the service is never written over the saved custom sounds.
     */
    public void savePlayingSounds() {
        if (serviceBound && !soundBinder.hasMixSound()) {
            SoundManager.getInstance(getActivity()).saveCustomSounds(
                    getActivity(), soundBinder.getSounds());
        }
    }
}
