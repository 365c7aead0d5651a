/*
 * Runs a bound background service that owns one shared SoundMixer and keeps playback, the saved
 * playing flag, the SoundSelection list, EventBus listeners and an ongoing notification in step.
 * Clients bind and call SoundBinder, whose methods change the mixer and then refresh or cancel the
 * notification, save the playing state and post an IntBox event (101 after starting playback, 102
 * after pausing or stopping). Notification buttons send broadcasts that the registered receiver
 * routes back into the same binder methods, as do headset unplug and Bluetooth disconnect. A
 * Handler-driven countdown ticks once a second, posts IntHolder values, fades the volume over its
 * last ten seconds and pauses at zero.
 */
package melvilor.relaxandsleep.whitenoise.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.widget.RemoteViews;

import java.lang.reflect.Method;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import melvilor.relaxandsleep.whitenoise.MainActivity;
import melvilor.relaxandsleep.whitenoise.R;
import melvilor.relaxandsleep.whitenoise.base.item.MixSoundModel;
import melvilor.relaxandsleep.whitenoise.base.item.SoundModel;
import melvilor.relaxandsleep.whitenoise.base.playback.SoundMixer;
import melvilor.relaxandsleep.whitenoise.holder.IntHolders.IntBox;
import melvilor.relaxandsleep.whitenoise.holder.IntHolders.IntHolder;
import melvilor.relaxandsleep.whitenoise.sound.SoundSelection;
import melvilor.relaxandsleep.whitenoise.util.DateUtils;
import melvilor.relaxandsleep.whitenoise.util.DebugLog;
import melvilor.relaxandsleep.whitenoise.util.state.PlaybackStateSaver;
import melvilor.relaxandsleep.whitenoise.mix.play.PlayActivity;
import melvilor.relaxandsleep.whitenoise.mix.settime.SetTimeActivity;

public class SoundService extends Service {

    /**
     * Client-facing interface returned from onBind; each mutating method follows the pattern of
     * changing the mixer first, then updating the notification and SoundSelection so they read the
     * mixer's new state.
     */
    public class SoundBinder extends Binder {

        /**
         * Starts a whole preset, rebuilds the notification with the preset's name and marks
         * playback as on.
         */
        public void playMixSound(MixSoundModel mixSound) {
            soundMixer.playPreset(SoundService.this, mixSound);
            SoundService.this.updateNotification(SoundService.this, soundMixer.getPreset());
            SoundSelection.getInstance(SoundService.this).setSelectedSounds(soundMixer.getSoundModels());
            PlaybackStateSaver.setPlaying(SoundService.this, true);
            EventBus.getDefault().post(new IntBox(101));
        }

        /**
         * Loads a preset without starting it, so the saved playing flag is left untouched while
         * listeners still receive 102.
         */
        public void loadMixSound(MixSoundModel mixSound) {
            soundMixer.loadPreset(SoundService.this, mixSound);
            SoundService.this.updateNotification(SoundService.this, soundMixer.getPreset());
            SoundSelection.getInstance(SoundService.this).setSelectedSounds(soundMixer.getSoundModels());
            EventBus.getDefault().post(new IntBox(102));
        }

        /**
         * Returns whatever addSoundModel reports, unchanged, after marking playback as on.
         */
        public int addSound(SoundModel soundModel) {
            int result = soundMixer.addSoundModel(SoundService.this, soundModel);
            SoundService.this.updateNotification(SoundService.this, soundMixer.getPreset());
            SoundSelection.getInstance(SoundService.this).setSelectedSounds(soundMixer.getSoundModels());
            PlaybackStateSaver.setPlaying(SoundService.this, true);
            EventBus.getDefault().post(new IntBox(101));
            return result;
        }

        public void setDefaultCustomSound(List<SoundModel> sounds) {
            DebugLog.log("setDefaultCustomSound");
            // Only seeds the mixer when it is idle and empty, so an active or partly built mix is
            // never replaced by the default list.
            if (soundMixer.isPlaying() || soundMixer.getPlayerCount() != 0) return;
            soundMixer.loadSoundModels(SoundService.this, sounds);
            SoundSelection.getInstance(SoundService.this).setSelectedSounds(soundMixer.getSoundModels());
        }

        /**
         * Removing the last sound ends the session: the notification goes away and playback is
         * marked off.
         */
        public void removeSound(SoundModel soundModel) {
            soundMixer.removeSoundModel(SoundService.this, soundModel);
            if (soundMixer.getPlayerCount() == 0) {
                SoundService.this.cancelNotification();
                PlaybackStateSaver.setPlaying(SoundService.this, false);
                EventBus.getDefault().post(new IntBox(102));
            } else if (!stopped) {
                SoundService.this.updateNotification(SoundService.this, soundMixer.getPreset());
            }
            SoundSelection.getInstance(SoundService.this).setSelectedSounds(soundMixer.getSoundModels());
        }

        public void setSoundVolume(SoundModel item, int value) {
            soundMixer.setSoundVolume(item, value);
        }

        public void setVolume(float volume) {
            soundMixer.scaleVolume(volume);
        }

        public void pause() {
            soundMixer.pauseAll(SoundService.this);
            // Same guard as removeSound, so pausing after a close leaves the notification hidden.
            if (!stopped) SoundService.this.updateNotification(SoundService.this, soundMixer.getPreset());
            PlaybackStateSaver.setPlaying(SoundService.this, false);
            EventBus.getDefault().post(new IntBox(102));
        }

        /**
         * The notification is refreshed even with no players, but the playing flag and event are
         * only set when something can actually play.
         */
        public void play() {
            soundMixer.playAll();
            SoundService.this.updateNotification(SoundService.this, soundMixer.getPreset());
            if (soundMixer.getPlayerCount() > 0) {
                PlaybackStateSaver.setPlaying(SoundService.this, true);
                EventBus.getDefault().post(new IntBox(101));
            }
        }

        public boolean isPlaying() {
            return soundMixer.isPlaying();
        }

        public void stopAll() {
            soundMixer.releaseAll(SoundService.this);
            SoundSelection.getInstance(SoundService.this).setSelectedSounds(soundMixer.getSoundModels());
            // Set after cancelNotification is scheduled so refresh, pause and the timer stop
            // re-showing the notification until something calls updateNotification again.
            stopped = true;
            SoundService.this.cancelNotification();
            PlaybackStateSaver.setPlaying(SoundService.this, false);
            EventBus.getDefault().post(new IntBox(102));
        }

        public List<SoundModel> getSounds() {
            return soundMixer.getSoundModels();
        }

        public int getSoundCount() {
            return soundMixer.getPlayerCount();
        }

        /**
         * Delegates to setTimer; the countdown itself runs on the service's Handler.
         */
        public void startTimer(int time) {
            SoundService.this.setTimer(time);
        }

        /**
         * Posts IntHolder(0) so listeners clear their countdown display the same way they do when
         * the timer runs out.
         */
        public void stopTimer() {
            SoundService.this.cancelTimer();
            EventBus.getDefault().post(new IntHolder(0));
        }

        /**
         * Returns -1 after cancelTimer and 0 before any timer was set or after one finished.
         */
        public int getRemainingTime() {
            return SoundService.this.remainingSeconds;
        }

        public boolean hasMixSound() {
            return soundMixer.getPreset() != null;
        }

        public boolean isStopped() {
            return stopped;
        }

        /**
         * Lets a client redraw the notification only when it is visible and there is something to
         * show.
         */
        public void refresh() {
            if (!stopped && soundMixer.getPlayerCount() > 0) SoundService.this.updateNotification(SoundService.this, soundMixer.getPreset());
        }

        /**
         * Leaves the foreground state before stopSelf so the service can be destroyed.
         */
        public void finishService() {
            DebugLog.log("finishService");
            SoundService.this.stopForeground(true);
            SoundService.this.finishSoundService();
        }
    }

    /**
     * Notification button actions; each is a separate Intent action, so the broadcasts stay
     * distinct even though every PendingIntent uses request code 0.
     */
    private static final String ACTION_PLAY = "melvilor.relaxandsleep.whitenoise.play";
    private static final String ACTION_STOP = "melvilor.relaxandsleep.whitenoise.stop";
    private static final String ACTION_CLOSE = "melvilor.relaxandsleep.whitenoise.close";
    private static final String ACTION_SET_TIME = "melvilor.relaxandsleep.whitenoise.settime";
    private static final String NOTIFYGROUP = "asleepsound.soundplay";
    /**
     * One ID is used for posting, updating and cancelling, so each call replaces the same
     * notification.
     */
    private static final int NOTIFYID = 2023;
    private static final long COUNT_DOWN = 1000L;

    /**
     * Static and recreated in onCreate, so each new service instance starts with an empty mixer.
     */
    private static SoundMixer soundMixer;
    private Handler handler;
    private Runnable timerRunnable;
    /**
     * Seconds left on the sleep timer; values of zero or below select the layout without a
     * countdown.
     */
    private int remainingSeconds;

    private SoundBinder binder = new SoundBinder();
    private NotificationManager notificationManager;
    /**
     * True once the notification was closed or all sounds were released; updateNotification resets
     * it to false.
     */
    private boolean stopped = false;

    /**
     * Rebuilds the whole RemoteViews each time from the mixer's playing state, the timer and the
     * preset, then reposts it through startForeground.
     */
    public void updateNotification(Context context, MixSoundModel mixSound) {
        stopped = false;
        int state = 0;
        if (soundMixer.isPlaying()) state = 1;
        else state = 2;
        RemoteViews remoteViews = null;
        // Two layouts: without a timer the clock icon opens the timer screen, with one the
        // countdown text itself does.
        if (remainingSeconds <= 0) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_sound_not_timing_layout);
            Intent settime = new Intent(ACTION_SET_TIME);
            remoteViews.setOnClickPendingIntent(R.id.count_down_iv, PendingIntent.getBroadcast(context, 0, settime, PendingIntent.FLAG_UPDATE_CURRENT));
        } else {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_sound_timing_layout);
            Intent settime = new Intent(ACTION_SET_TIME);
            remoteViews.setOnClickPendingIntent(R.id.count_down_tv, PendingIntent.getBroadcast(context, 0, settime, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        String str = context.getResources().getString(R.string.app_name);
        remoteViews.setTextViewText(R.id.app_name, str);
        // A null preset means a hand-built mix, so a generic label replaces the preset name.
        if (mixSound == null) {
            str = context.getResources().getString(R.string.playing_sounds);
            remoteViews.setTextViewText(R.id.sound_name, str);
        } else remoteViews.setTextViewText(R.id.sound_name, mixSound.getName());

        // While playing the button shows stop and sends ACTION_STOP; otherwise it shows play and
        // sends ACTION_PLAY.
        if (state == 1) remoteViews.setImageViewResource(R.id.play_control_iv, R.drawable.notification_ic_stop);
        else remoteViews.setImageViewResource(R.id.play_control_iv, R.drawable.notification_ic_play);

        // For example 90 seconds left is passed to DateUtils.formatDuration for the countdown
        // text.
        if (remainingSeconds > 0) remoteViews.setTextViewText(R.id.count_down_tv, DateUtils.formatDuration(remainingSeconds));

        if (state == 1) {
            Intent stop = new Intent(ACTION_STOP);
            remoteViews.setOnClickPendingIntent(R.id.play_control_iv, PendingIntent.getBroadcast(context, 0, stop, PendingIntent.FLAG_UPDATE_CURRENT));
        } else {
            Intent play = new Intent(ACTION_PLAY);
            remoteViews.setOnClickPendingIntent(R.id.play_control_iv, PendingIntent.getBroadcast(context, 0, play, PendingIntent.FLAG_UPDATE_CURRENT));
        }

        Intent close = new Intent(ACTION_CLOSE);
        remoteViews.setOnClickPendingIntent(R.id.close_iv, PendingIntent.getBroadcast(context, 0, close, PendingIntent.FLAG_UPDATE_CURRENT));

        Intent intent;
        // Tapping the notification opens the player for a preset, passing its getLevel value, or
        // the main screen for a hand-built mix.
        if (mixSound == null) intent = new Intent(context, MainActivity.class);
        else {
            intent = new Intent(context, PlayActivity.class);
            intent.putExtra("extra_mixsound_position", mixSound.getLevel());
        }
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = null;
        // setGroup is only called from KITKAT_WATCH on; both branches otherwise build the same
        // ongoing, max-priority notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            notification = new Notification.Builder(context).setGroup(NOTIFYGROUP)
                    .setSmallIcon(R.drawable.notification_icon)
                    .setContentIntent(pi)
                    .setContent(remoteViews)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setOngoing(true).build();
        } else
            notification = new Notification.Builder(context).setSmallIcon(R.drawable.notification_icon)
                    .setContentIntent(pi)
                    .setContent(remoteViews)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setOngoing(true).build();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posts or replaces the notification under NOTIFYID and keeps the service in the
        // foreground while it shows.
        startForeground(NOTIFYID, notification);
    }

    /**
     * Replaces any running countdown: the old runnable is removed before the new one is posted, so
     * only one tick chain exists.
     */
    public void setTimer(int seconds) {
        handler.removeCallbacks(timerRunnable);
        // Undoes any fade of the countdown being replaced.
        binder.setVolume(1f);
        DebugLog.log("setTimer = " + seconds);
        remainingSeconds = seconds;
        // Each run either finishes or decrements and reschedules itself one second later. With
        // seconds = 3, runs post 2, 1, 0 at volumes 0.3, 0.2, 0.1, then the fourth run sets volume
        // 0, pauses and posts 0 again.
        timerRunnable = new Runnable() {
            @Override
            public void run() {
                // fade the volume out during the last seconds
                if (remainingSeconds < 10) fadeVolume(remainingSeconds);
                // Pause goes through the binder so the saved state and the 102 event match a
                // manual pause.
                if (remainingSeconds <= 0) {
                    binder.pause();
                    handler.removeCallbacks(timerRunnable);
                    if (!stopped && soundMixer.getPlayerCount() > 0) SoundService.this.updateNotification(SoundService.this, soundMixer.getPreset());
                    EventBus.getDefault().post(new IntHolder(0));
                } else {
                    remainingSeconds--;
                    if (!stopped && soundMixer.getPlayerCount() > 0) SoundService.this.updateNotification(SoundService.this, soundMixer.getPreset());
                    // The next tick is scheduled before the event is posted, so listeners always
                    // see the value the next tick will start from.
                    handler.postDelayed(timerRunnable, COUNT_DOWN);
                    EventBus.getDefault().post(new IntHolder(remainingSeconds));
                }
            }
        };
        // The first tick runs at once, so the first decrement happens right away, not after a
        // second.
        handler.post(timerRunnable);
    }

    /**
     * Maps seconds left to a linear volume scale, for example 7 gives 0.7 and 0 gives 0.
     */
    private void fadeVolume(int time) {
        float volume = (float) (time / 10.0);
        binder.setVolume(volume);
    }

    public void cancelTimer() {
        DebugLog.log("cancelTimer");
        // Using -1 rather than 0 keeps the notification on the non-timing layout and lets
        // getRemainingTime report that no timer is set.
        remainingSeconds = -1;
        handler.removeCallbacks(timerRunnable);
        // Undoes any fade of the last ten seconds.
        binder.setVolume(1f);
        if (!stopped) this.updateNotification(this, soundMixer.getPreset());
    }

    /**
     * Both cancels the notification and leaves the foreground state, removing the notification
     * that startForeground posted.
     */
    public void cancelNotification() {
        if (notificationManager != null) notificationManager.cancel(NOTIFYID);
        stopForeground(true);
    }

    /**
     * Routes notification buttons and audio-route changes into the binder, so they behave like the
     * same actions from the app.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_PLAY.equals(action)) {
                binder.play();
            } else if (ACTION_STOP.equals(action)) {
                binder.pause();
                // Pause reposts the notification through startForeground; stopForeground(false)
                // then drops foreground status but keeps the paused notification visible.
                stopForeground(false);
            } else if (ACTION_CLOSE.equals(action)) {
                // Set first so the following pause skips its notification update and the
                // just-cancelled notification is not posted again.
                stopped = true;
                cancelNotification();
                binder.pause();
                binder.finishService();
            } else if (ACTION_SET_TIME.equals(action)) {
                DebugLog.log("ACTION_SET_TIME");
                Intent settingIntent = new Intent(SoundService.this, SetTimeActivity.class);
                settingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(settingIntent);
                // Closes the notification shade so the opened timer screen is visible.
                collapseStatusBar(SoundService.this);
            } else if (AudioManager.ACTION_HEADSET_PLUG.equals(action)) {
                // A headset plug broadcast whose state extra is 0 reports an unplug, so playback
                // pauses instead of moving to the speaker; a plug-in is ignored.
                if (intent.hasExtra("state")) {
                    if (intent.getIntExtra("state", 0) == 0) {
                        DebugLog.log("stop play");
                        if (binder.isPlaying()) {
                            binder.pause();
                        }
                    }
                }
            } else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                // Reads the headset profile's overall state, so playback pauses only when no
                // Bluetooth headset remains connected.
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                int flag = adapter.getProfileConnectionState(BluetoothHeadset.HEADSET);
                if (flag == BluetoothHeadset.STATE_DISCONNECTED) binder.pause();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        DebugLog.log("onCreate");
        // The mixer is created before the receiver is registered, so every broadcast handler finds
        // it ready.
        soundMixer = new SoundMixer();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_PLAY);
        intentFilter.addAction(ACTION_STOP);
        intentFilter.addAction(ACTION_CLOSE);
        intentFilter.addAction(ACTION_SET_TIME);
        intentFilter.addAction(AudioManager.ACTION_HEADSET_PLUG);
        intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        registerReceiver(receiver, intentFilter);
        // Created on the thread running onCreate, so timer ticks run on that thread's looper.
        handler = new Handler();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service after it is killed.
        return super.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets the same binder instance, so all share one mixer and one timer.
        return binder;
    }

    @Override
    public void onDestroy() {
        DebugLog.log("onDestroy");
        unregisterReceiver(receiver);
        // Stops a pending timer tick from running against a destroyed service.
        handler.removeCallbacks(timerRunnable);
        // Close only pauses, so the mixer's players are released here.
        soundMixer.releaseAll(this);
        super.onDestroy();
    }

    /**
     * Ends the service only when no client remains bound to it; otherwise it keeps running until
     * the last unbind.
     */
    public void finishSoundService() {
        DebugLog.log("finishSoundService");
        stopSelf();
    }

    // collapses the notification shade through the hidden status bar service
    public void collapseStatusBar(Context context) {
        // Any failure, such as the method not existing on a device, is logged and ignored, so the
        // shade simply stays open.
        try {
            Object statusBarService = context.getSystemService("statusbar");
            Method methodCollapse = null;
            // Up to JELLY_BEAN the method is named collapse; from the next release on it is
            // collapsePanels.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                methodCollapse = statusBarService.getClass().getMethod("collapse");
            } else {
                methodCollapse = statusBarService.getClass().getMethod("collapsePanels");
            }
            methodCollapse.invoke(statusBarService);
        } catch (Exception e) {
            DebugLog.log("Exception = " + e.toString());
            e.printStackTrace();
        }
    }
}
