/*
 * Plays one sound as an endlessly looping ExoPlayer stream read from an app raw resource. Its
 * volume is a 0–100 percent stored in the SoundModel and turned into a 0–1 gain. startTime marks
 * when playback last began, so pause and release can report the seconds this sound played to
 * analytics.
 */
package melvilor.relaxandsleep.whitenoise.base.playback;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;
import com.google.android.exoplayer2.util.Util;

import melvilor.relaxandsleep.whitenoise.R;
import melvilor.relaxandsleep.whitenoise.analytics.AnalyticsEvents;
import melvilor.relaxandsleep.whitenoise.base.item.SoundModel;
import melvilor.relaxandsleep.whitenoise.util.DebugLog;

public class SoundPlayer {
    private SimpleExoPlayer player;
    private SoundModel soundModel;
    /**
     * Set only when play switches the player from not playing to playing.
     */
    private long startTime;

    public SoundPlayer(Context context,SoundModel soundModel) {
        prepareSound(context,soundModel);
    }

    /**
     * Builds a new ExoPlayer for the model's raw resource and wraps the source in
     * LoopingMediaSource so it repeats without end. prepare starts buffering, but playback waits
     * until play sets playWhenReady.
     */
    public void prepareSound(Context context,SoundModel soundModel) {
        this.soundModel = soundModel;
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory();

        DefaultTrackSelector trackSelector = new DefaultTrackSelector(context, videoTrackSelectionFactory);
        player = new SimpleExoPlayer.Builder(context).setTrackSelector(trackSelector).build();

        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context,
                Util.getUserAgent(context, context.getString(R.string.app_name)), bandwidthMeter);
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(getRawUri(context,soundModel.getSoundResId())));
        LoopingMediaSource loopingMediaSource = new LoopingMediaSource(mediaSource);

        player.prepare(loopingMediaSource);
    }

    /**
     * Opens a RawResourceDataSource on the resource's raw URI only to read back the Uri it
     * resolves. If opening fails, the error goes to the debug log and to analytics, and the method
     * still returns whatever getUri gives.
     */
    private Uri getRawUri(Context context,int resId) {
        DataSpec dataSpec = new DataSpec(RawResourceDataSource.buildRawResourceUri(resId));
        final RawResourceDataSource rawResourceDataSource = new RawResourceDataSource(context);
        try {
            rawResourceDataSource.open(dataSpec);
        } catch (RawResourceDataSource.RawResourceDataSourceException e) {
            e.printStackTrace();
            DebugLog.log("RawResourceDataSourceException = " + e.toString());
            AnalyticsEvents.logCustomEvent(context,"RawResourceDataSourceException = " + e.toString());
        }
        // Read before close, which clears it.
        Uri uri = rawResourceDataSource.getUri();
        try {
            rawResourceDataSource.close();
        } catch (RawResourceDataSource.RawResourceDataSourceException e) {
            e.printStackTrace();
        }
        return uri;
    }

    public SoundModel getSoundModel() {
        return soundModel;
    }

    public void play() {
        // Repeated calls, as playAll makes on every add, do not reset startTime while the sound is
        // already set to play.
        if (!player.getPlayWhenReady()) {
            player.setPlayWhenReady(true);
            startTime = System.currentTimeMillis();
        }
    }

    /**
     * Saves the percent in the model and applies it, e.g. 50 becomes 0.5f; applyVolume below
     * applies without saving.
     */
    public void setVolume(int volume) {
        soundModel.setVolume(volume);
        player.setVolume(volume / 100f);
    }

    public void applyVolume(int volume) {
        player.setVolume(volume / 100f);
    }

    public int getVolume() {
        return soundModel.getVolume();
    }

    public void pause(Context context) {
        player.setPlayWhenReady(false);
        // Whole seconds since the last play, e.g. 1999 ms gives 1.
        long duration = (System.currentTimeMillis() - startTime) / 1000;
        AnalyticsEvents.logSoundPlayDuration(context,soundModel,duration);
    }

    /**
     * The ExoPlayer can't be used after this; while playing, the duration is logged the same way as
     * in pause().
     */
    public void release(Context context) {
        // Read before release, because after that the player cannot be asked for its state.
        boolean playing = player.getPlayWhenReady();
        player.release();
        if (playing) {
            long duration = (System.currentTimeMillis() - startTime) / 1000;
            AnalyticsEvents.logSoundPlayDuration(context,soundModel,duration);
        }
    }
}
