/*
 * Checks the playback notification that SoundService posts: its title and play/stop icon, its
 * buttons, the countdown, closing, and pausing when a wired or Bluetooth headset goes away. setUp
 * binds the service, and view inflates the last foreground notification's RemoteViews into a
 * FrameLayout on every call, so reads reflect the current notification. tap and send both idle
 * after acting, so the service's receiver has run before the next assertion.
 */
package melvilor.relaxandsleep.whitenoise;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import melvilor.relaxandsleep.whitenoise.base.item.MixSoundModel;
import melvilor.relaxandsleep.whitenoise.mix.settime.SetTimeActivity;
import melvilor.relaxandsleep.whitenoise.service.SoundService;
import melvilor.relaxandsleep.whitenoise.sound.SoundManager;

/** The playback notification, its buttons as broadcasts, and pausing on headset loss. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private SoundService service;
    private SoundService.SoundBinder binder;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
        service = TestSupport.bindSoundService();
        binder = (SoundService.SoundBinder) service.onBind(null);
    }

    @Test
    public void mixNotificationButtonsPauseResumeSetTimeAndClose() {
        MixSoundModel mix = SoundManager.getInstance(app).getMixSoundList().get(0);
        binder.playMixSound(mix);
        // While a mix plays the title is the mix name; loose sounds show the playing_sounds string
        // instead.
        assertEquals(mix.getName(), text(R.id.sound_name));
        // The stop icon is shown while playing and the play icon while paused.
        assertButton(R.drawable.notification_ic_stop);

        tap(R.id.play_control_iv);
        assertFalse(binder.isPlaying());
        assertButton(R.drawable.notification_ic_play);
        // Pausing keeps exactly one notification.
        assertEquals(1, shownCount());

        tap(R.id.play_control_iv);
        assertTrue(binder.isPlaying());
        assertButton(R.drawable.notification_ic_stop);

        tap(R.id.count_down_iv);
        Intent opened = TestSupport.nextStarted();
        assertEquals(SetTimeActivity.class.getName(), opened.getComponent().getClassName());
        // The activity is started from a broadcast rather than from an activity, so Android
        // requires FLAG_ACTIVITY_NEW_TASK.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        binder.startTimer(3);
        TestSupport.idle();
        // A 3-second timer reads 00:00:02 after idling.
        assertEquals("00:00:02", text(R.id.count_down_tv)); // the countdown layout
        tap(R.id.close_iv);
        assertFalse(binder.isPlaying());
        assertEquals(0, shownCount());
        // Close stops playback, removes the notification and calls stopSelf.
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Advancing 4000 ms carries past the 3-second timer, and no notification is posted again.
        TestSupport.advance(4000); // a bound screen keeps the service and its countdown alive
        assertEquals(0, shownCount());
    }

    @Test
    public void looseSoundsShowPlayingSoundsAndHeadsetOrBluetoothLossPauses() {
        binder.addSound(SoundManager.getInstance(app).getSoundList().get(3));
        assertEquals(app.getString(R.string.playing_sounds), text(R.id.sound_name));
        // The "state" extra of ACTION_HEADSET_PLUG is 1 for plugged and 0 for unplugged; only
        // unplugging pauses.
        send(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 1));
        assertTrue(binder.isPlaying());
        send(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 0));
        assertFalse(binder.isPlaying());

        // Playback is resumed first so the Bluetooth case starts from playing.
        binder.play();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter(); // Robolectric's is not null
        shadowOf(adapter).setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED);
        // The broadcast carries no extras, so the outcome depends on the headset state set on the
        // shadow adapter.
        send(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED));
        assertTrue(binder.isPlaying());
        shadowOf(adapter).setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_DISCONNECTED);
        send(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED));
        assertFalse(binder.isPlaying());
    }

    private void send(Intent broadcast) {
        app.sendBroadcast(broadcast);
        TestSupport.idle();
    }

    /** Taps a notification button: its PendingIntent sends the broadcast. */
    private void tap(int id) {
        view(id).performClick();
        TestSupport.idle();
    }

    private int shownCount() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size();
    }

    /** A view of the foreground notification as drawn. */
    private View view(int id) {
        return shadowOf(service).getLastForegroundNotification().contentView
                .apply(app, new FrameLayout(app)).findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void assertButton(int resId) {
        // getCreatedFromResId names the drawable resource the ImageView was given.
        assertEquals(resId, shadowOf(((ImageView) view(R.id.play_control_iv)).getDrawable()).getCreatedFromResId());
    }
}
