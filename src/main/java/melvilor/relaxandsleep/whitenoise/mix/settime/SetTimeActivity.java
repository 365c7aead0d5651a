/*
 * Offers a sleep-timer menu with four preset durations, a custom duration picked in
 * SetCustomTimeActivity, and an option to turn the timer off, each acting on the sound service
 * bound by the base class. Presets and the custom result both go through applyTimer in seconds.
 * applyTimer starts the service timer, stores the value when sound is playing, and closes the
 * screen. Every action that touches the timer is skipped when the service is not bound, but the
 * screen still closes.
 */
package melvilor.relaxandsleep.whitenoise.mix.settime;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import melvilor.relaxandsleep.whitenoise.R;
import melvilor.relaxandsleep.whitenoise.analytics.AnalyticsEvents;
import melvilor.relaxandsleep.whitenoise.base.BindSoundServiceActivity;
import melvilor.relaxandsleep.whitenoise.util.PrefsManager;

/**
 * timerMinutes and timerViews are parallel: the label added at index i triggers the preset
 * timerMinutes[i].
 */
public class SetTimeActivity extends BindSoundServiceActivity {

    /**
     * 定时器时间
     */
    private int[] timerMinutes = { 15, 30, 60, 120 };

    /**
     * 定时器选项
     */
    private List<View> timerViews = new ArrayList<>();

    @Override
    protected void onServiceBound() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
    }

    private void initViews() {
        setContentView(R.layout.activity_set_time);

        TextView timerText1 = findViewById(R.id.set_time_tv1);
        TextView timerText2 = findViewById(R.id.set_time_tv2);
        TextView timerText3 = findViewById(R.id.set_time_tv3);
        TextView timerText4 = findViewById(R.id.set_time_tv4);

        // The label texts are written separately from timerMinutes, so changing a preset means
        // updating both this text and the array entry.
        timerText1.setText(getString(R.string.set_time_mins, String.valueOf(15)));
        timerText2.setText(getString(R.string.set_time_mins, String.valueOf(30)));
        timerText3.setText(getString(R.string.set_time_one_hour));
        timerText4.setText(getString(R.string.set_time_hours, String.valueOf(2)));

        timerViews.add(timerText1);
        timerViews.add(timerText2);
        timerViews.add(timerText3);
        timerViews.add(timerText4);

        // 点击选择定时器时间
        for (int i = 0; i < timerViews.size(); i++) {
            // position is copied into a final local so each listener keeps its own index; e.g. the
            // third label uses timerMinutes[2] = 60, giving 3600 seconds.
            final int position = i;
            timerViews.get(i).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int timerSetSecond = timerMinutes[position] * 60;
                            applyTimer(timerSetSecond);
                            // 埋点
                            AnalyticsEvents.logPresetTimer(SetTimeActivity.this,
                                    timerMinutes[position] + "分钟");
                        }
                    }
            );
        }

        // 点击选择自定义时间
        findViewById(R.id.set_time_custom_tv).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 打开自定义时间选择界面
                        Intent intent = new Intent(SetTimeActivity.this, SetCustomTimeActivity.class);
                        // 1012 is the request code onActivityResult checks; the picker replies
                        // with seconds under "extra_set_timer".
                        startActivityForResult(intent, 1012);
                    }
                }
        );

        // 点击关闭定时器
        findViewById(R.id.set_time_off_tv).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without a bound service there is nothing to stop, so the screen just
                        // closes.
                        if (bound) {
                            soundService.stopTimer();
                        }
                        finish();
                    }
                }
        );

        // 退出界面
        findViewById(R.id.set_time_cancel_layout).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }
        );
    }

    /**
     * 启动定时器
     *
     * @param setTimerSeconds 定时器时间（秒）
     */
    private void applyTimer(int setTimerSeconds) {
        // When bound, the timer is always started, but the value is saved to preferences only
        // while sound is playing; when not bound, neither happens.
        if (bound) {
            // 更新定时器时间
            soundService.startTimer(setTimerSeconds);
            if (soundService.isPlaying()) {
                // 保存定时器时间
                PrefsManager.getInstance(getContext()).saveInt("pref_key_mix_set_timer",
                        setTimerSeconds);
            }
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker returns no data, so this check leaves the current timer untouched;
        // only the request code is compared, not the result code.
        if (data != null) {
            if (requestCode == 1012) {
                // 设置自定义的定时器时间
                int timerSetSecond = data.getIntExtra("extra_set_timer", 0);
                // 埋点
                AnalyticsEvents.logCustomTimer(this, timerSetSecond);
                applyTimer(timerSetSecond);
                // 退出界面
                finish();
            }
        }
    }

    @Override
    protected String getScreenName() {
        return "SetTimeActivity";
    }
}
