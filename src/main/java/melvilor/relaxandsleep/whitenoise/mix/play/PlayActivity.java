/*
 * Plays one sound mix, picked by its index in the sound manager's mix list, and drives a bound
 * sound service for it. The screen shows the mix's name, its cover as a panning background, a
 * strip of its sounds and a countdown. The index comes in as an intent extra, read in onCreate and
 * again in onResume. After the read the intent is replaced, so later resumes keep the current mix
 * unless onNewIntent or the adjust screen supplies a new index. Play and pause states arrive over
 * the event bus as integer boxes, and remaining time arrives as integer holders. Close and back
 * both stop every sound and the service before finishing.
 */
package melvilor.relaxandsleep.whitenoise.mix.play;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import melvilor.relaxandsleep.whitenoise.R;
import melvilor.relaxandsleep.whitenoise.ads.manager.BottomBannerManager;
import melvilor.relaxandsleep.whitenoise.base.BindSoundServiceActivity;
import melvilor.relaxandsleep.whitenoise.base.sounds.SoundCatalog;
import melvilor.relaxandsleep.whitenoise.base.item.MixSoundModel;
import melvilor.relaxandsleep.whitenoise.holder.IntHolders;
import melvilor.relaxandsleep.whitenoise.mix.adjust.AdjustMixActivity;
import melvilor.relaxandsleep.whitenoise.mix.custom.MixCustomActivity;
import melvilor.relaxandsleep.whitenoise.mix.settime.SetTimeActivity;
import melvilor.relaxandsleep.whitenoise.sound.SoundManager;
import melvilor.relaxandsleep.whitenoise.util.DateUtils;
import melvilor.relaxandsleep.whitenoise.util.DebugLog;
import melvilor.relaxandsleep.whitenoise.util.ScreenUtils;
import melvilor.relaxandsleep.whitenoise.util.image.ImageLoader;

public class PlayActivity extends BindSoundServiceActivity {
    private RecyclerView soundRecyclerView;
    private PlayAdapter playAdapter;
    private TextView soundNameText;
    private AppCompatImageView playControlView;
    private TextView setTimeText;
    private TextView countTimeText;
    private ViewGroup adContainer;
    private ImageView bgImageView;

    /**
     * Stays null until an index extra is read. It is replaced when the adjust screen returns a new
     * index.
     */
    private MixSoundModel mixSoundModel;    //当前播放的混音

    /**
     * Holds the three pulse views in order; each one's index sets its animation start delay.
     */
    private List<View> coverViews = new ArrayList<>();  //封面循环动画
    /**
     * Holds one set per cover view, plus a set for the background pan on API 18 and up; all of
     * them are paused and resumed together.
     */
    private List<AnimatorSet> coverAnimators = new ArrayList<>();

    /**
     * Once close or back sets this, showCountdown ignores further time updates while the screen
     * finishes.
     */
    private boolean exiting = false;    //是否正在退出

    @Override
    protected void onServiceBound() {
        // Starts the current mix on the service and shows the time already remaining, so a timer
        // set earlier appears at once.
        soundService.playMixSound(mixSoundModel);
        showCountdown(soundService.getRemainingTime());
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.log("onCreate");
        // Paired with unregister in onDestroy. Both subscribers write to views, so those views
        // must exist before any event is handled.
        EventBus.getDefault().register(this);
        loadMixSoundFromIntent();
        initViews();
    }

    private void loadMixSoundFromIntent() {
        Intent intent = getIntent();
        // -1 marks a missing index, and mixSoundModel is then left as it is; get throws if the
        // index lies outside the list.
        int position = intent.getIntExtra("extra_mixsound_position", -1);
        if (position != -1) {
            mixSoundModel = SoundManager.getInstance(getContext()).getMixSoundList().get(position);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onResume reads getIntent, so the new intent must replace the emptied one for its index
        // to take effect.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DebugLog.log("onResume");
        Intent intent = getIntent();
        // Since the intent is emptied below, only a fresh intent changes the mix here; otherwise
        // the current mix is redrawn.
        int position = intent.getIntExtra("extra_mixsound_position", -1);
        if (position != -1) {
            mixSoundModel = SoundManager.getInstance(getContext()).getMixSoundList().get(position);
        }
        // With no mix there is nothing to draw, and the ad is not loaded either.
        if (mixSoundModel == null) {
            DebugLog.log("mMixSoundModel == null");
            return;
        }
        playAdapter.setMixSound(mixSoundModel);
        soundNameText.setText(mixSoundModel.getName());
        DebugLog.log("" + mixSoundModel.getName());
        ImageLoader.load(this, SoundCatalog.getCoverResId(mixSoundModel), bgImageView);
        // The empty intent has no index extra, so the next resume reads -1 and keeps whatever mix
        // is current, including one set by onActivityResult.
        setIntent(new Intent()); //置空本次意图
        loadBottomAd();
    }

    private void initViews() {
        setContentView(R.layout.activity_play);

        View playView = findViewById(R.id.play_view);
        ViewGroup.LayoutParams layoutParams = playView.getLayoutParams();
        // The play circle and the countdown text share this size; the text is a fifth of it by
        // integer division, so a 200 px circle gives 40 px text.
        int size = ScreenUtils.getScaledSize(this, 70f, 41f);
        layoutParams.width = size;
        layoutParams.height = size;
        playView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PlayActivity.this, SetTimeActivity.class);
                startActivity(intent);
            }
        });

        setTimeText = (TextView) findViewById(R.id.play_set_time_tv);
        countTimeText = (TextView) findViewById(R.id.play_count_time_tv);
        countTimeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size / 5);
        bgImageView = (ImageView) findViewById(R.id.play_bg_iv);

        soundRecyclerView = (RecyclerView) findViewById(R.id.sound_rcv);
        View closeView = findViewById(R.id.close_view);
        soundNameText = (TextView) findViewById(R.id.sound_name);
        View moreView = findViewById(R.id.more_view);
        playControlView = (AppCompatImageView) findViewById(R.id.play_control_view);
        adContainer = (ViewGroup) findViewById(R.id.activity_play_bottom_ad);

        coverViews.add(findViewById(R.id.mix_sound_cover_anim_view1));
        coverViews.add(findViewById(R.id.mix_sound_cover_anim_view2));
        coverViews.add(findViewById(R.id.mix_sound_cover_anim_view3));

        playAdapter = new PlayAdapter(this, new PlayAdapter.OnAddClickListener() {
            @Override
            public void onAddClick() {
                Intent intent = new Intent(PlayActivity.this, MixCustomActivity.class);
                intent.putExtra("extra_function", 12);
                // getLevel() is passed as the mix index extra, the same key this screen reads.
                intent.putExtra("extra_mixsound_position", mixSoundModel.getLevel());
                startActivity(intent);
            }
        });
        soundRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        soundRecyclerView.setAdapter(playAdapter);
        playAdapter.setMixSound(mixSoundModel);

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This flag is set before the service stops, so countdown events sent while it
                // shuts down no longer touch views.
                exiting = true;
                if (bound) {
                    soundService.stopAll();
                    soundService.finishService();
                }
                finish();
            }
        });

        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PlayActivity.this, AdjustMixActivity.class);
                intent.putExtra("extra_mixsound_position", mixSoundModel.getLevel());
                // Request code 1013 is matched in onActivityResult to read back the chosen mix.
                startActivityForResult(intent, 1013);
            }
        });

        playControlView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the service state is toggled here; the icon and animations change later,
                // when events 101 or 102 arrive.
                if (bound) {
                    if (soundService.isPlaying()) {
                        soundService.pause();
                    } else {
                        soundService.play();
                    }
                }
            }
        });

        createCoverAnimators();
    }


    private void loadBottomAd() {
        // When the manager reports an ad ready, showAd is requested again for the same container.
        BottomBannerManager.getInstance().showAd(this, adContainer, new BottomBannerManager.AdReadyListener() {
            @Override
            public void onAdReady() {
                loadBottomAd();
            }
        });
    }


    /**
     * A time of zero or less means no timer is running. In that case the underlined set-time
     * prompt shows instead of the countdown; a positive time is formatted by DateUtils.
     */
    public void showCountdown(int time) {
        if (exiting) return;
        if (time <= 0) {
            setTimeText.setVisibility(View.VISIBLE);
            // The underline is added to the paint's flags, anti-aliasing included.
            setTimeText.getPaint().setFlags(setTimeText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            countTimeText.setVisibility(View.GONE);
        } else {
            setTimeText.setVisibility(View.GONE);
            countTimeText.setVisibility(View.VISIBLE);
            countTimeText.setText(DateUtils.formatDuration(time));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessage(IntHolders.IntBox intBox) {
        // 101 switches to the playing look (pause icon, running animations) and 102 to the paused
        // look; other values are ignored.
        switch (intBox.value) {
            case 101:
                playControlView.setImageResource(R.drawable.vector_ic_pause);
                resumeAnimations();
                break;
            case 102:
                playControlView.setImageResource(R.drawable.vector_ic_play);
                pauseAnimations();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessage(IntHolders.IntHolder intHolder) {
        showCountdown(intHolder.value);
    }


    @Override
    public void onBackPressed() {
        // Does the same as the close button, so leaving by back also ends playback.
        exiting = true;
        if (bound) {
            soundService.stopAll();
            soundService.finishService();
        }
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        DebugLog.log("onPause");
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Animations resume only when the service is bound and playing; onStop pauses them
        // unconditionally, so they never run while hidden.
        if (bound && soundService.isPlaying()) {
            resumeAnimations();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        pauseAnimations();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // data is null when the adjust screen returns without a result, and the current mix is
        // then kept. Views are not redrawn here; the onResume that follows redraws them with the
        // new mix, because its emptied intent yields -1.
        if (data == null) return;
        switch (requestCode) {
            case 1013:
                int position = data.getIntExtra("extra_mixsound_position", -1);
                if (position != -1)
                    mixSoundModel = SoundManager.getInstance(getContext()).getMixSoundList().get(position);
                break;
        }
    }

    @Override
    protected String getScreenName() {
        return "PlayActivity";
    }

    private void createCoverAnimators() {
        // Each cover view fades its alpha from 0.3 to 0 while growing from 1 to 1.3 over 6000 ms
        // with no interpolator, which is linear. Start delays of 0, 2000 and 4000 ms space the
        // three pulses evenly through one cycle.
        for (int i = 0; i < coverViews.size(); i++) {
            AnimatorSet set = new AnimatorSet();
            ObjectAnimator alpha = ObjectAnimator.ofFloat(coverViews.get(i), "alpha", 0.3f, 0);
            alpha.setRepeatCount(ValueAnimator.INFINITE);
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(coverViews.get(i), "scaleX", 1f, 1.3f);
            scaleX.setRepeatCount(ValueAnimator.INFINITE);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(coverViews.get(i), "scaleY", 1f, 1.3f);
            scaleY.setRepeatCount(ValueAnimator.INFINITE);
            set.play(alpha).with(scaleX).with(scaleY);
            set.setInterpolator(null);
            set.setStartDelay(i * 2000);
            set.setDuration(6000);

            coverAnimators.add(set);
        }
        // The background is made 1.3 screen widths wide and pans from +0.15 to -0.15 widths and
        // back every 30 s. A 1080 px screen gives a 1404 px image moving between 162 and -162 px.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            int width = ScreenUtils.getScreenWidth(this);
            bgImageView.getLayoutParams().width = (int) (width * 1.3f);
            ObjectAnimator animator = ObjectAnimator.ofFloat(bgImageView, "translationX", (int) (width * 0.15f), (int) (width * -0.15f));
            animator.setInterpolator(null);
            animator.setDuration(30000);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setRepeatMode(ValueAnimator.REVERSE);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(animator);
            coverAnimators.add(animatorSet);
        }
    }

    public void resumeAnimations() {
        for (AnimatorSet set : coverAnimators) {
            // AnimatorSet pause and resume exist from KitKat on. There, a paused set continues
            // where it stopped, and a set that is neither paused nor running, such as one on first
            // use, is started.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (set.isPaused()) set.resume();
                else if (!set.isRunning()) set.start();
            } else {
                // Older versions were cancelled rather than paused, so they restart from the
                // beginning.
                if (!set.isRunning()) set.start();
            }
        }
    }

    public void pauseAnimations() {
        for (AnimatorSet set : coverAnimators) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) set.pause();
            else set.cancel();
        }
    }
}
