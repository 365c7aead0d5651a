/*
 * Shows one mix sound and lets the user switch and control it: onCreate reads a list position from
 * the launching intent, then initViews shows that mix's cover and name and lists every mix from
 * SoundManager in a two-column grid, where a tap plays that mix through the bound service. Play
 * state reaches the screen two ways: onServiceBound checks the service once, and EventBus int
 * messages 101 and 102 later swap the play/pause icon and resume or pause the pulsing and rotating
 * cover animations. readIntentSound must run before initViews, which reads currentSound. Leaving
 * by back or up returns the current mix's level with result code 1013.
 */
package melvilor.relaxandsleep.whitenoise.mix.adjust;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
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
import melvilor.relaxandsleep.whitenoise.base.BindSoundServiceActivity;
import melvilor.relaxandsleep.whitenoise.base.item.MixSoundModel;
import melvilor.relaxandsleep.whitenoise.holder.IntHolders;
import melvilor.relaxandsleep.whitenoise.sound.SoundManager;
import melvilor.relaxandsleep.whitenoise.util.DebugLog;
import melvilor.relaxandsleep.whitenoise.util.ScreenUtils;
import melvilor.relaxandsleep.whitenoise.util.image.ImageLoader;
import melvilor.relaxandsleep.whitenoise.view.CustomNestedScrollView;

public class AdjustMixActivity extends BindSoundServiceActivity {
    // Spacing for the two-column grid; the items of the last row also get bottom spacing.
    public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        private int topSpacing = ScreenUtils.dpToPx(AdjustMixActivity.this, 16.0F);
        private int sideSpacing = ScreenUtils.dpToPx(AdjustMixActivity.this, 8.0F);

        /**
         * Left items get right spacing and right items get left spacing, which makes a 16dp gap
         * between the columns. Only the last row gets bottom spacing.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int count = parent.getAdapter().getItemCount();
            int pos = parent.getChildLayoutPosition(view);
            if (pos % 2 == 0) {
                outRect.right = sideSpacing;
            } else {
                outRect.left = sideSpacing;
            }
            outRect.top = topSpacing;
            // With 6 items the last row is positions 4 and 5, so both get bottom spacing. With 5
            // items position 4 sits alone, so only count - 1 gets it.
            if (count % 2 == 0) {
                if (pos == count - 2) {
                    outRect.bottom = topSpacing;
                }else if (pos == count - 1) {
                    outRect.bottom = topSpacing;
                }
            } else {
                if (pos == count - 1) {
                    outRect.bottom = topSpacing;
                }
            }
        }
    }

    private Toolbar toolbar;
    private ImageView coverBackground;
    private ImageView coverImage;
    private TextView nameText;
    private ImageView controlButton;
    /**
     * animSets holds one pulse set for each view in animViews, followed by the cover rotation set.
     * All are built once by createAnimators.
     */
    private List<View> animViews = new ArrayList<>();
    private List<AnimatorSet> animSets = new ArrayList<>();
    private MixSoundModel currentSound;

    private void readIntentSound() {
        // The position indexes SoundManager's mix list, the same list the grid shows. Without the
        // extra, currentSound is not set here.
        int position = getIntent().getIntExtra("extra_mixsound_position", -1);
        if (position != -1) {
            currentSound = SoundManager.getInstance(this).getMixSoundList().get(position);
        }
    }

    private void initViews() {
        setContentView(R.layout.activity_adjust_mix);

        setupContentView();

        View playView = findViewById(R.id.play_view);
        ViewGroup.LayoutParams params = playView.getLayoutParams();
        int screenWidth = ScreenUtils.getScreenWidth(this);
        // Keeps the play view square at min(69% of width, 38% of height). On a 1080x1920 screen
        // that is min(745, 729.6), cast to 729 px.
        int width = (int) (screenWidth * 0.69);
        params.height = params.width = (int) Math.min(width, ScreenUtils.getScreenHeight(this) * 0.38);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        coverBackground = (ImageView) findViewById(R.id.play_bg_iv);
        coverImage = (ImageView) findViewById(R.id.mix_sound_cover_iv);
        nameText = (TextView) findViewById(R.id.mix_sound_name_tv);
        controlButton = (ImageView) findViewById(R.id.mix_sound_control_iv);
        animViews.add(findViewById(R.id.mix_sound_cover_anim_view1));
        animViews.add(findViewById(R.id.mix_sound_cover_anim_view2));
        animViews.add(findViewById(R.id.mix_sound_cover_anim_view3));

        ImageLoader.loadBackground(this, currentSound.getCoverResId(), coverBackground);
        CustomNestedScrollView scrollView = (CustomNestedScrollView) findViewById(R.id.scroll_view);
        RecyclerView soundRcv = (RecyclerView) findViewById(R.id.mix_sound_rcv);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        soundRcv.setLayoutManager(new GridLayoutManager(this, 2));
        soundRcv.addItemDecoration(new GridSpacingDecoration());
        // With nested scrolling off, the enclosing CustomNestedScrollView does all the scrolling
        // and the grid simply lays out inside it.
        soundRcv.setNestedScrollingEnabled(false);
        soundRcv.setFocusable(false);
        soundRcv.setAdapter(new MixSoundAdapter(this,
                SoundManager.getInstance(this).getMixSoundList(), new MixSoundAdapter.OnSoundClickListener() {
            @Override
            public void onItemClick(MixSoundModel sound) {
                DebugLog.log(sound.getName());
                // Taps do nothing until the service is bound. currentSound is updated so that the
                // back/up result reports the newly chosen mix. The play icon is not changed here;
                // it waits for the service's event.
                if (bound) {
                    currentSound = sound;
                    soundService.playMixSound(sound);
                    ImageLoader.loadBackground(AdjustMixActivity.this, currentSound.getCoverResId(), coverBackground);
                    coverImage.setImageResource(sound.getCoverResId());
                    nameText.setText(sound.getName());
                }
            }
        }));

        findViewById(R.id.mix_sound_control_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only asks the service to toggle. The icon and animations change when the
                // resulting 101/102 event arrives.
                if (bound) {
                    if (soundService.isPlaying()) {
                        soundService.pause();
                    } else {
                        soundService.play();
                    }
                }
            }
        });

        coverImage.setImageResource(currentSound.getCoverResId());
        nameText.setText(currentSound.getName());
        // The animators target coverImage and animViews, so they are built after those are found.
        // They are not started here; resumeAnimations starts them.
        createAnimators();
    }

    /**
     * MAIN delivery lets this handler touch views. 101 shows the pause icon and runs the
     * animations, 102 shows the play icon and stops them, and any other value is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessage(IntHolders.IntBox box) {
        switch (box.value) {
            case 101:
                controlButton.setImageResource(R.drawable.vector_ic_pause);
                resumeAnimations();
                break;
            case 102:
                controlButton.setImageResource(R.drawable.vector_ic_play);
                pauseAnimations();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the activity's lifetime and unregistered in onDestroy.
        EventBus.getDefault().register(this);
        readIntentSound();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void createAnimators() {
        // Each ring fades from 0.3 to 0 alpha while growing to 1.3x over 6 s and repeats forever.
        // A null interpolator makes the motion linear. Start delays of 0, 2000 and 4000 ms put the
        // three rings a third of a cycle apart.
        for (int i = 0; i < animViews.size(); i++) {
            AnimatorSet set = new AnimatorSet();
            ObjectAnimator alpha = ObjectAnimator.ofFloat(animViews.get(i), "alpha", 0.3f, 0.0f);
            alpha.setRepeatCount(ValueAnimator.INFINITE);
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(animViews.get(i), "scaleX", 1f, 1.3f);
            scaleX.setRepeatCount(ValueAnimator.INFINITE);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(animViews.get(i), "scaleY", 1f, 1.3f);
            scaleY.setRepeatCount(ValueAnimator.INFINITE);
            set.play(alpha).with(scaleX).with(scaleY);
            set.setInterpolator(null);
            set.setStartDelay(i * 2000);
            set.setDuration(6000);
            animSets.add(set);
        }

        // Turns the cover one full revolution every 50 s and restarts at 0 each time.
        ObjectAnimator rotation = ObjectAnimator.ofFloat(coverImage, "rotation", 0, 360);
        rotation.setRepeatCount(ValueAnimator.INFINITE);
        rotation.setRepeatMode(ValueAnimator.RESTART);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(50000);
        set.setInterpolator(null);
        set.play(rotation);
        animSets.add(set);
    }

    /**
     * On KitKat and later a paused set resumes from where it stopped, and a set that is not
     * running is started. Below KitKat, pause cancels the set, so it starts over from the
     * beginning. The isRunning check keeps a running set from being restarted.
     */
    public void resumeAnimations() {
        for (AnimatorSet set : animSets) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (set.isPaused()) {
                    set.resume();
                } else if (!set.isRunning()) {
                    set.start();
                }
            } else if (!set.isRunning()) {
                set.start();
            }
        }
    }

    public void pauseAnimations() {
        for (AnimatorSet set : animSets) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Before KitKat, AnimatorSet has no pause, so cancel is used instead.
                set.pause();
            } else {
                set.cancel();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Returns the current mix's level under the same key the incoming position used,
                // with result code 1013.
                Intent intent = new Intent();
                intent.putExtra("extra_mixsound_position", currentSound.getLevel());
                setResult(1013, intent);
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, so the caller
        // receives it. This matches the up-button path.
        Intent intent = new Intent();
        intent.putExtra("extra_mixsound_position", currentSound.getLevel());
        setResult(1013, intent);
        super.onBackPressed();
    }

    @Override
    protected String getScreenName() {
        return "AdjustMixActivity";
    }

    @Override
    protected void onServiceBound() {
        DebugLog.log("onServiceConnected");
        if (soundService.isPlaying()) {
            controlButton.setImageResource(R.drawable.vector_ic_pause);
            resumeAnimations();
        } else {
            controlButton.setImageResource(R.drawable.vector_ic_play);
            pauseAnimations();
        }
    }
}
