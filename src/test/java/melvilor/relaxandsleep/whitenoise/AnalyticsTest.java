/*
 * Robolectric test that saving a custom mix, tapping mixes on the main grid and logging a custom
 * event each produce one analytics entry. The entries are read back from the log lines under tag
 * FirebaseAnalytics, in the order they were written.
 */
package melvilor.relaxandsleep.whitenoise;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import melvilor.relaxandsleep.whitenoise.analytics.AnalyticsEvents;
import melvilor.relaxandsleep.whitenoise.base.item.SoundModel;
import melvilor.relaxandsleep.whitenoise.sound.SoundManager;

/** User actions reach the analytics stand-in through AnalyticsEvents and AnalyticsHelper. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
    }

    @Test
    public void savingAndTappingMixesLogSelectContentAndCustomEventLogsException() {
        List<SoundModel> sounds = SoundManager.getInstance(app).getSoundList();
        // Saves mix Mine from sounds 0 and 4, which appear as category 101,105 in the first
        // expected event.
        SoundManager.getInstance(app).addCustomMixSound(app, "Mine", 1,
                new ArrayList<>(Arrays.asList(sounds.get(0), sounds.get(4))));
        TestSupport.bindSoundService();
        RecyclerView grid = TestSupport.start(MainActivity.class, new Intent(app, MainActivity.class))
                .findViewById(R.id.fragment_mixes_rcv);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick(); // the custom mix
        grid.findViewHolderForAdapterPosition(1).itemView.performClick(); // first preset: 201
        // The custom event's text is logged as the exception message.
        AnalyticsEvents.logCustomEvent(app, "player failed: 42");

        List<String> events = new ArrayList<>();
        // Collects the message of each log line under this tag, in order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            events.add(item.msg);
        }
        // Saving logs first, before the screen exists. A custom mix tap logs its name as the
        // category, and a preset tap logs its id, 201.
        assertEquals(Arrays.asList(
                "select_content value=0 item_category=101,105 content_type=自定义组合 item_id=Mine",
                "select_content value=0 item_category=Mine content_type=点击组合 item_id=自定义",
                "select_content value=0 item_category=201 content_type=点击组合 item_id=预设",
                "Exception Message=player failed: 42"), events);
    }
}
