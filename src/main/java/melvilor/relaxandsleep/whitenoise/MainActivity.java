/*
 * Hosts the main screen: a two-page ViewPager (mixes and custom sounds) under a toolbar, inside a
 * sliding pane whose side menu holds the bedtime reminder, feedback, privacy and version entries.
 * onCreate registers a playback broadcast receiver, builds the fragment list, and then inflates
 * and wires the views. onResume reads a one-shot result code from the launching intent to show a
 * toast, then clears the intent. It also refreshes the reminder text, preloads the exit banner and
 * offers the rate dialog. The fragment list, the funny-ad controller and the sound service binding
 * are shared across lifecycle callbacks. onBackPressed and onDestroy release them.
 */
package melvilor.relaxandsleep.whitenoise;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import melvilor.relaxandsleep.whitenoise.ads.AdShowPolicy;
import melvilor.relaxandsleep.whitenoise.ads.manager.BannerAdManager;
import melvilor.relaxandsleep.whitenoise.ads.manager.BottomBannerManager;
import melvilor.relaxandsleep.whitenoise.ads.manager.FunnyAdController;
import melvilor.relaxandsleep.whitenoise.activity.PrivacyPolicyActivity;
import melvilor.relaxandsleep.whitenoise.analytics.AnalyticsEvents;
import melvilor.relaxandsleep.whitenoise.base.BindSoundServiceActivity;
import melvilor.relaxandsleep.whitenoise.bed.BedReminderActivity;
import melvilor.relaxandsleep.whitenoise.bed.BedReminderScheduler;
import melvilor.relaxandsleep.whitenoise.custom.CustomFragment;
import melvilor.relaxandsleep.whitenoise.main.FragmentListPagerAdapter;
import melvilor.relaxandsleep.whitenoise.mix.MixesFragment;
import melvilor.relaxandsleep.whitenoise.sound.SoundManager;
import melvilor.relaxandsleep.whitenoise.util.DateUtils;
import melvilor.relaxandsleep.whitenoise.util.DebugLog;
import melvilor.relaxandsleep.whitenoise.util.state.PlaybackStateSaver;
import melvilor.relaxandsleep.whitenoise.util.ScreenUtils;
import melvilor.relaxandsleep.whitenoise.feedback.ChannelUtils;
import melvilor.relaxandsleep.whitenoise.feedback.FeedbackSender;
import melvilor.relaxandsleep.whitenoise.view.CustomSlidingPaneLayout;
import melvilor.relaxandsleep.whitenoise.view.CustomToast;

/**
 * 主页面
 */
public class MainActivity extends BindSoundServiceActivity {

    ////////////////// 请求码 //////////////////////
    public static String EXTRA_ACTION = "extra_action";
    /**
     * Result codes read from EXTRA_ACTION in onResume. 101 shows the save toast and jumps to page
     * 0, 102 and 103 share the edit toast and also jump to page 0, and 104 shows the set toast
     * without changing page.
     */
    public static int ACTION_SAVE_SUCCESS = 101;// 保存成功
    public static int ACTION_EDIT_SUCCESS = 102;// 编辑成功
    public static int ACTION_UPDATE_SUCCESS = 103;// 更新成功
    public static int ACTION_SET_SUCCESS = 104;// 设置成功

    private CustomSlidingPaneLayout slidingLayout;
    private View menuLayout;
    private View contentLayout;

    // 睡眠提醒
    private View bedReminderLayout;
    private TextView bedReminderTimeText;

    // viewpager
    private ViewPager viewPager;
    /**
     * Order matters: index 0 is MixesFragment and index 1 is CustomFragment, and both
     * onPageSelected and playbackReceiver cast index 1 to CustomFragment.
     */
    private List<Fragment> fragments;

    private Toolbar toolbar;

    private TextView soundTabText;
    private View soundTabIndicator;
    private TextView customTabText;
    private View customTabIndicator;

    private TextView versionText;

    private FrameLayout funnyAdLayout;

    /**
     * Non-null only while a funny ad is in progress. The done callback and onBackPressed release
     * it and reset it to null, which lets showFunnyAd create a new one.
     */
    private FunnyAdController lightHouseAdHelper;

    /**
     * 动画
     */
    private View actionView = null;
    private ImageView aniBackground = null;
    private ImageView aniIcon = null;

    @Override
    protected void onResume() {
        super.onResume();

        DebugLog.log("screenWidthDps = " + ScreenUtils.getScreenWidthDp(this));
        DebugLog.log("screenHeightDps = " + ScreenUtils.getScreenHeightDp(this));

        DebugLog.log("screenWidthPixels = " + ScreenUtils.getScreenWidth(this));
        DebugLog.log("screenHeightPixels = " + ScreenUtils.getScreenHeight(this));

        // 取消睡觉的时间提醒
        BedReminderScheduler.cancelNotification(this);

        // Toast提示保存成功
        int action = getIntent().getIntExtra(EXTRA_ACTION, -1);
        // The extra defaults to -1 when absent, which matches none of the codes, so a normal
        // launch shows no toast.
        if (action == MainActivity.ACTION_SAVE_SUCCESS) {
            CustomToast.makeText(this, getText(R.string.save_successfully),
                            Toast.LENGTH_SHORT).setGravity(Gravity.TOP, 0,
                    ScreenUtils.dpToPx(this, 100.f)).show();
            // 显示 Mix 列表
            viewPager.setCurrentItem(0);
        } else if (action == MainActivity.ACTION_EDIT_SUCCESS
                || action == MainActivity.ACTION_UPDATE_SUCCESS) {
            CustomToast.makeText(this, getString(R.string.edit_success), Toast.LENGTH_SHORT)
                    .setGravity(Gravity.TOP, 0,
                            ScreenUtils.dpToPx(this, 100.f))
                    .show();
            // 显示 Mix 列表
            viewPager.setCurrentItem(0);
        } else if (action == MainActivity.ACTION_SET_SUCCESS) {
            CustomToast.makeText(this, getString(R.string.set_success), Toast.LENGTH_SHORT)
                    .setGravity(Gravity.TOP, 0,
                            ScreenUtils.dpToPx(this, 100.f))
                    .show();
        }

        // 用户从 提醒跳转过来
        int nofi_type = getIntent().getIntExtra("extra_bedremind", -1);
        // Only the value 1 counts as arriving from the reminder notification and is logged as a
        // click.
        if (nofi_type == 1) {
            AnalyticsEvents.logSleepReminderClicked(this);
        }
        // Replaces the intent with an empty one so later resumes (for example after returning from
        // BedReminderActivity) do not show the toast or log the click again.
        setIntent(new Intent());

        // 更新睡眠提醒的时间
        updateBedReminderText();

        // 加载横幅广告
        AdShowPolicy adShowPolicy = AdShowPolicy.getInstance(this);
        // The exit banner is preloaded only when the policy allows an exit ad. onBackPressed then
        // checks isLoaded before recording the exit-ad time.
        if (adShowPolicy.canShowExitAd(this)) {
            BannerAdManager.getInstance().preloadAd(this);
        }

        // Callbacks a, b and c each mark the app as rated before logging, so they share that
        // effect. Callback d only logs the cancel and leaves the rated flag unchanged.
        PlaybackStateSaver.showRateDialog(this, new com.rateus.lib.b.b() {
            @Override
            public void a() {
                DebugLog.log("rateUs");
                PlaybackStateSaver.markRated(MainActivity.this);
                AnalyticsEvents.logEvent(getContext(), "用户评分", "rateUs");
            }

            @Override
            public void b() {
                DebugLog.log("haveSendFeedback");
                PlaybackStateSaver.markRated(MainActivity.this);
                AnalyticsEvents.logEvent(getContext(), "用户评分", "haveSendFeedback");
            }

            @Override
            public void c() {
                DebugLog.log("manualFeedback");
                PlaybackStateSaver.markRated(MainActivity.this);
                AnalyticsEvents.logEvent(getContext(), "用户评分", "manualFeedback");
            }

            @Override
            public void d() {
                DebugLog.log("cancelDialog");
                AnalyticsEvents.logEvent(getContext(), "用户评分", "cancelDialog");
            }
        }, new com.rateus.lib.b.a_2() {
            // Forwards the dialog's own events to analytics as "tag page". The action and time
            // arguments are not used.
            @Override
            public void a(String tag, String page, String action, Long longTime) {
                AnalyticsEvents.logEvent(getContext(), "用户评分"
                        , tag + " " + page);
            }

            // Errors reported by the dialog are logged as a custom event built from the
            // throwable's text.
            @Override
            public void a(String tag, Throwable throwable, boolean fromService) {
                AnalyticsEvents.logCustomEvent(getContext(), "用户评分 " + throwable.toString());
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent because onResume, which runs after this, reads its extras through
        // getIntent().
        setIntent(intent);
    }

    /**
     * Reads the reminder model from SoundManager. When open it shows the formatted hour and
     * minute, otherwise the "off" string. It runs on every onResume, so changes made in
     * BedReminderActivity show on return.
     */
    private void updateBedReminderText() {
        if (SoundManager.getInstance(this).getBedRemindModel().isOpen()) {
            bedReminderTimeText.setText(DateUtils.formatTime(
                    SoundManager.getInstance(this).getBedRemindModel().getHour(),
                    SoundManager.getInstance(this).getBedRemindModel().getMinute()));
        } else {
            bedReminderTimeText.setText(R.string.bedtime_reminder_off);
        }
    }

    @Override
    protected void onServiceBound() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.log("onCreate");

        // 初始化Crashlytics 异常日志统计
        try {
            // Any Throwable from this initialisation is caught and printed, so a failure here does
            // not stop onCreate.
            a.a.a.a.c.a(this, new com.crashlytics.android.a_2(), new com.crashlytics.android.ndk.b());
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // 注册广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("melvilor.relaxandsleep.whitenoise.play");
        filter.addAction("melvilor.relaxandsleep.whitenoise.stop");
        filter.addAction("melvilor.relaxandsleep.whitenoise.close");
        // Registered before the fragments exist. The receiver guards against a null or short
        // fragment list, and onDestroy unregisters it.
        registerReceiver(playbackReceiver, filter);


        // 初始化 Fragments
        initFragments();
        // 初始化 Views
        initViews();
    }

    /**
     * Must run before initViews, because the pager adapter and the tab listener use this list.
     */
    private void initFragments() {
        // viewPager & fragments
        fragments = new ArrayList<>();
        fragments.add(new MixesFragment());
        fragments.add(new CustomFragment());

        // Preloads the bottom banner early; onDestroy releases it.
        BottomBannerManager.getInstance().preloadAd(this);
    }

    private void initViews() {

        // The layout has to be set before any findViewById call below, or they would return null.
        setContentView(R.layout.activity_main);

        // Ad configuration runs before the views are looked up.
        initAds();

        // 滑动布局
        slidingLayout = (CustomSlidingPaneLayout) findViewById(R.id.main_sliding_layout);

        menuLayout = findViewById(R.id.main_menu_layout);

        contentLayout = findViewById(R.id.main_content_layout);

        // 睡眠提醒
        bedReminderLayout = findViewById(R.id.main_menu_bed_reminder_layout);
        bedReminderTimeText = (TextView) findViewById(R.id.main_menu_bed_reminder_time_tv);

        // viewpager
        viewPager = (ViewPager) findViewById(R.id.main_viewpager);

        // tabs.
        soundTabText = (TextView) findViewById(R.id.main_sound_tab_tv);
        soundTabIndicator = findViewById(R.id.main_sound_tab_view);
        customTabText = (TextView) findViewById(R.id.main_custom_tab_tv);
        customTabIndicator = findViewById(R.id.main_custom_tab_view);

        versionText = (TextView) findViewById(R.id.version_tv);

        funnyAdLayout = (FrameLayout) findViewById(R.id.main_funny_ad_layout);

        // Toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setTitle(getString(R.string.app_name));
        }

        toolbar.setNavigationIcon(R.drawable.vector_ic_drawer);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slidingLayout.openPane();
            }
        });

        slidingLayout.setPanelSlideListener(new CustomSlidingPaneLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // Menu scale goes from 0.5 to 1 as slideOffset goes from 0 to 1, while content
                // shrinks vertically from 1 to 0.8. At slideOffset 0.5 the menu is at 0.75 and the
                // content at 0.9.
                menuLayout.setScaleY(slideOffset / 2 + 0.5f);
                menuLayout.setScaleX(slideOffset / 2 + 0.5f);
                contentLayout.setScaleY(1f - slideOffset / 5);
            }
        });

        // 睡眠提醒
        bedReminderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, BedReminderActivity.class);
                startActivity(intent);
            }
        });

        // 初始化 viewpager
        viewPager.setAdapter(new FragmentListPagerAdapter(getSupportFragmentManager(), fragments));

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Page 0 highlights the sound tab and dims the custom tab. Any other page does the
                // reverse and refreshes CustomFragment on every visit.
                if (position == 0) {
                    soundTabText.setTextColor(getResources().getColor(R.color.white));
                    soundTabIndicator.setBackgroundColor(getResources().getColor(R.color.white));
                    customTabText.setTextColor(getResources().getColor(R.color.white_70));
                    customTabIndicator.setBackgroundColor(getResources().getColor(R.color.white_5));
                } else {
                    soundTabText.setTextColor(getResources().getColor(R.color.white_70));
                    soundTabIndicator.setBackgroundColor(getResources().getColor(R.color.white_5));
                    customTabText.setTextColor(getResources().getColor(R.color.white));
                    customTabIndicator.setBackgroundColor(getResources().getColor(R.color.white));
                    // 每一次进入 自定义界面都要刷新
                    ((CustomFragment) fragments.get(1)).refreshView();
                }
            }
        });

        // Tapping either tab label only moves the pager, and the page listener above then updates
        // the tab colours.
        soundTabText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });
        customTabText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });

        // Feedback and privacy entries sit in the side menu.
        findViewById(R.id.feedback_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackSender.sendFeedback(MainActivity.this);
            }
        });

        findViewById(R.id.privacy_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, PrivacyPolicyActivity.class);
                startActivity(intent);
            }
        });

        // Runs last, so versionText has already been looked up.
        setVersionText();
    }

    /**
     * Fills a config object with an endpoint, the channel from ChannelUtils and two flags, then
     * hands it to the ad library initialiser.
     */
    private void initAds() {
        com.zjsoft.baseadlib.a_2.a_3 config = new com.zjsoft.baseadlib.a_2.a_3();
        config.c = "http://ads.example/sleep_sounds";
        config.d = ChannelUtils.getChannel(this);
        config.e = false;
        // On API 23 and above, the storage-write flag reflects the runtime permission. On older
        // versions this method leaves that field unassigned.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            config.f = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED; //是否有存储卡写权限
        com.zjsoft.baseadlib.a_2.a(this, config);
    }

    /**
     * Enables or disables sliding of the side pane. Calling it before initViews would hit a null
     * slidingLayout.
     */
    public void setSlidingEnabled(boolean enabled) {
        slidingLayout.setSlideable(enabled);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);

        // The action_appwall item gets a custom animated view instead of its default icon.
        MenuItem fakeRedbagMenuItem = menu.findItem(R.id.action_appwall);

        actionView = getLayoutInflater().inflate(R.layout.light_house_bulb_animation, null);
        if (null != actionView) {
            aniBackground = (ImageView) actionView.findViewById(R.id.ani_bg);
            aniIcon = (ImageView) actionView.findViewById(R.id.ani_icon);
            // The action view and click handler are attached only when both image views are found.
            // Otherwise the item keeps its menu-defined look.
            if (null != aniBackground && null != aniIcon) {

                fakeRedbagMenuItem.setActionView(actionView);

                actionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showFunnyAd();
                    }
                });


                aniIcon.setImageResource(R.drawable.ani_lighthouse);
                aniBackground.setImageResource(R.drawable.ani_lighthouse_bg);

                aniBackground.setVisibility(View.VISIBLE);
                Animation rotation = AnimationUtils.loadAnimation(this, R.anim.index_bulb);
                // RESTART with INFINITE makes the background rotation loop from the start for as
                // long as the view is shown.
                rotation.setRepeatMode(Animation.RESTART);
                rotation.setRepeatCount(Animation.INFINITE);
                aniBackground.startAnimation(rotation);
            }
        }

        // Returning true makes the inflated menu visible.
        return true;
    }

    /**
     * Allows one funny ad at a time. A tap while a controller exists only logs and does nothing
     * else.
     */
    private void showFunnyAd() {
        if (lightHouseAdHelper == null) {
            lightHouseAdHelper = new FunnyAdController(new FunnyAdController.FunnyAdListener() {
                @Override
                public void onFunnyAdDone() {
                    // The null check covers the case where onBackPressed has already released and
                    // cleared the controller.
                    if (lightHouseAdHelper != null) {
                        lightHouseAdHelper.release(MainActivity.this);
                        lightHouseAdHelper = null;
                    }
                }
            });
            lightHouseAdHelper.showFunnyAd(this, funnyAdLayout);
            AnalyticsEvents.logEvent(getContext(), "广告",
                    "showFunnyAd");
        } else {
            DebugLog.log("mLightHouseAdUtil != null");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        DebugLog.log("onPause");


    }

    @Override
    protected void onDestroy() {
        // Playback is stopped only when the service is bound and still playing. bound and
        // soundService come from BindSoundServiceActivity.
        if (bound && !soundService.isStopped()) {
            soundService.stopAll();
        }

        DebugLog.log("onDestroy");

        // Balances the registerReceiver call in onCreate. Removing it would leak the receiver.
        unregisterReceiver(playbackReceiver);

        BannerAdManager.getInstance().release(this);
        BottomBannerManager.getInstance().release();
        if (null != lightHouseAdHelper) {
            lightHouseAdHelper.release(this);
        }

        AdShowPolicy adShowPolicy = AdShowPolicy.getInstance(this);
        // After the first destroy, the ad policy no longer treats later launches as the first
        // open.
        adShowPolicy.setFirstOpen(this, false);

        // The base class runs last, after the service and ads above have been used and released.
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back is consumed in order: an open pane is closed first, then an active funny ad is
        // dismissed. Only after both does the activity record the exit ad and finish.
        if (slidingLayout.isOpen()) {
            slidingLayout.closePane();
            return;
        }

        // dismiss the light house ad
        if (null != lightHouseAdHelper) {
            lightHouseAdHelper.release(this);
            lightHouseAdHelper = null;
            return;
        }

        // 记录退出广告的显示时间
        AdShowPolicy adShowPolicy = AdShowPolicy.getInstance(this);
        if (adShowPolicy.canShowExitAd(this)) {
            // The exit-ad time is stored only if the preloaded banner is ready, so a banner that
            // never loaded does not count as shown.
            if (BannerAdManager.getInstance().isLoaded()) {
                adShowPolicy.setExitAdShowTime(this, System.currentTimeMillis());
                AnalyticsEvents.logEvent(getContext(), "广告",
                        "showExitAd");
            }
        }
        super.onBackPressed();

    }

    @Override
    protected String getScreenName() {
        return "MainActivity";
    }

    /**
     * Builds the version label from the package versionName followed directly by the optional
     * "version" entry in assets/config.properties. For example, "1.2" plus "-b" gives "1.2-b".
     */
    private void setVersionText() {
        try {
            Properties properties = new Properties();
            try (InputStream in = this.getAssets().open("config.properties")) {
                properties.load(in);
            } catch (IOException e) {
                e.printStackTrace();
            }

            String versionConfig = "";
            if (properties.containsKey("version")) {
                versionConfig = properties.getProperty("version");
            }

            // Version.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionText.setText(getString(R.string.app_version,
                    packageInfo.versionName + versionConfig));
        } catch (Exception e) {
            DebugLog.log("Exception " + e.toString());
            AnalyticsEvents.logCustomEvent(getContext(), getScreenName() + " setVersionTV error " + e.toString());
            e.printStackTrace();
        } catch (Error e) {
            DebugLog.log("Error " + e.toString());
            AnalyticsEvents.logCustomEvent(getContext(), getScreenName() + " setVersionTV error " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * All three playback actions trigger the same refresh of CustomFragment. The size check skips
     * broadcasts that arrive before the fragment list is built.
     */
    public BroadcastReceiver playbackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (null == fragments || fragments.size() < 2) {
                return;
            }
            if ("melvilor.relaxandsleep.whitenoise.play".equals(action)) {
                ((CustomFragment) fragments.get(1)).refreshView();
            } else if ("melvilor.relaxandsleep.whitenoise.stop".equals(action)) {
                ((CustomFragment) fragments.get(1)).refreshView();
            } else if ("melvilor.relaxandsleep.whitenoise.close".equals(action)) {
                ((CustomFragment) fragments.get(1)).refreshView();
            }
        }
    };
}
