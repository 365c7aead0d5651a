/*
 * Checks the main screen under Robolectric: title, tab switching and colours, the sliding menu,
 * reminder and version text, the privacy and feedback entries, one-time result toasts and the rate
 * prompt. Tests start the activity through startMain, which idles after setup, and drive later
 * lifecycle steps with pause().resume() or deliver. Analytics events are counted by scanning
 * Robolectric's log for the "WhiteNoise" tag, and dialogs are inspected through ShadowDialog's
 * latest dialog. The rate-prompt test depends on each resume showing a new prompt while playing
 * and unrated, and none once the rate or feedback choice has been made.
 */
package melvilor.relaxandsleep.whitenoise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import melvilor.relaxandsleep.whitenoise.activity.PrivacyPolicyActivity;
import melvilor.relaxandsleep.whitenoise.bed.settings.BedReminderSettings;
import melvilor.relaxandsleep.whitenoise.util.PrefsManager;
import melvilor.relaxandsleep.whitenoise.util.state.PlaybackStateSaver;
import melvilor.relaxandsleep.whitenoise.view.CustomSlidingPaneLayout;

/** The main screen, privacy policy, feedback entry and rate prompt. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
    }

    @Test
    public void mainScreenShowsTitleTabsMenuReminderAndVersion() {
        TestSupport.bindSoundService();
        ActivityController<MainActivity> controller =
                startMain(new Intent(app, MainActivity.class));
        MainActivity main = controller.get();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The toolbar title is checked against the resolved string, so the test assumes English
        // resources.
        assertEquals("Relax and Sleep", toolbar.getTitle().toString());

        TextView mixesTab = main.findViewById(R.id.main_sound_tab_tv);
        TextView customTab = main.findViewById(R.id.main_custom_tab_tv);
        ViewPager pager = main.findViewById(R.id.main_viewpager);
        // The selected tab is drawn in white and the other in white_70; each click on a tab moves
        // the pager and swaps the two colours.
        int white = app.getResources().getColor(R.color.white);
        int white70 = app.getResources().getColor(R.color.white_70);
        assertEquals("Mixes", mixesTab.getText().toString());
        assertEquals("Custom", customTab.getText().toString());
        customTab.performClick();
        TestSupport.idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(white, customTab.getCurrentTextColor());
        assertEquals(white70, mixesTab.getCurrentTextColor());
        mixesTab.performClick();
        TestSupport.idle();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(white, mixesTab.getCurrentTextColor());
        assertEquals(white70, customTab.getCurrentTextColor());

        CustomSlidingPaneLayout sliding = main.findViewById(R.id.main_sliding_layout);
        assertFalse(sliding.isOpen());
        // settle is needed after opening and after closing, because the pane only moves when
        // computeScroll is called.
        navigationButton(toolbar).performClick();
        settle(sliding);
        assertTrue(sliding.isOpen());
        // While the pane is open, back closes it instead of finishing the activity.
        main.onBackPressed();
        settle(sliding);
        assertFalse(sliding.isOpen());
        assertFalse(main.isFinishing());

        TextView reminder = main.findViewById(R.id.main_menu_bed_reminder_time_tv);
        // With no reminder saved, the menu shows "Off".
        assertEquals("Off", reminder.getText().toString());
        BedReminderSettings settings = new BedReminderSettings();
        settings.setOpen(true);
        settings.setHour(22);
        settings.setMinute(5);
        settings.save(app);
        // The reminder text is refreshed on resume, so after saving 22 h 5 min a pause and resume
        // shows "22:05".
        controller.pause().resume();
        assertEquals("22:05", reminder.getText().toString());
        TextView version = main.findViewById(R.id.version_tv);
        assertEquals("Version 1.0", version.getText().toString());

        main.findViewById(R.id.privacy_view).performClick();
        assertEquals(PrivacyPolicyActivity.class.getName(),
                TestSupport.nextStarted().getComponent().getClassName());
    }

    @Test
    public void resultToastsShowOnceAndReminderOpenIsLogged() {
        TestSupport.bindSoundService();
        // The launch intent carries a save-success action and a bed-reminder extra of 1.
        ActivityController<MainActivity> controller = startMain(new Intent(app, MainActivity.class)
                .putExtra(MainActivity.EXTRA_ACTION, MainActivity.ACTION_SAVE_SUCCESS)
                .putExtra("extra_bedremind", 1));
        ViewPager pager = controller.get().findViewById(R.id.main_viewpager);
        // The save toast and the reminder-open log each appear exactly once.
        assertEquals("Saved successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(1, reminderClickLogs());
        // A pause and resume must not repeat the toast or the log, so these extras are handled
        // once only.
        controller.pause().resume();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(1, reminderClickLogs());

        // The pager is moved to page 1 first: a set success leaves it there, while an edit success
        // brings it back to page 0.
        pager.setCurrentItem(1);
        deliver(controller, MainActivity.ACTION_SET_SUCCESS);
        assertEquals("Set successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(1, pager.getCurrentItem());
        deliver(controller, MainActivity.ACTION_EDIT_SUCCESS);
        assertEquals("Edited successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(0, pager.getCurrentItem());
        controller.pause().resume();
        // Three toasts in all (save, set, edit), and the reminder log still counts 1 after another
        // resume.
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals(1, reminderClickLogs());
    }

    @Test
    public void privacyPolicyLoadsPageAndUpButtonCloses() {
        PrivacyPolicyActivity privacy = TestSupport.start(PrivacyPolicyActivity.class,
                new Intent(app, PrivacyPolicyActivity.class));
        WebView webView = privacy.findViewById(R.id.web_view);
        assertEquals("http://www.sleepapp.example/privacypolicy.html",
                shadowOf(webView).getLastLoadedUrl());
        assertFalse(privacy.isFinishing());
        // The home menu item, the toolbar's up button, finishes the screen.
        shadowOf(privacy).clickMenuItem(android.R.id.home);
        assertTrue(privacy.isFinishing());
    }

    @Test
    public void feedbackEntrySendsMailToFeedbackAddress() {
        TestSupport.bindSoundService();
        MainActivity main = startMain(new Intent(app, MainActivity.class)).get();
        main.findViewById(R.id.feedback_view).performClick();
        assertFeedbackMail(TestSupport.nextStarted());
    }

    @Test
    public void ratePromptShowsWhilePlayingUntilRatedByRateOrFeedback() {
        TestSupport.bindSoundService();
        ActivityController<MainActivity> controller =
                startMain(new Intent(app, MainActivity.class));
        // Before the playing flag is set, resuming shows no prompt.
        assertNotShowing(ShadowDialog.getLatestDialog());

        // The saved playing flag is what makes the next resume show the prompt.
        PlaybackStateSaver.setPlaying(app, true);
        AlertDialog prompt = resumeAndGetPrompt(controller, null);
        // The negative button logs cancelDialog and does not count as rated, so the next resume
        // must show a new dialog.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        assertEquals(1, rateLogs("cancelDialog"));
        prompt = resumeAndGetPrompt(controller, prompt);

        // The neutral button logs manualFeedback and opens the feedback mail; after it a resume
        // shows no new dialog, so the latest dialog is still this one and not showing.
        prompt.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        TestSupport.idle();
        assertEquals(1, rateLogs("manualFeedback"));
        assertFeedbackMail(TestSupport.nextStarted());
        controller.pause().resume();
        TestSupport.idle();
        assertSame(prompt, ShadowDialog.getLatestDialog());
        assertNotShowing(prompt);

        // Clearing the rated flag makes the prompt appear again on the next resume.
        PrefsManager.getInstance(app).saveBoolean("pref_key_app_is_rated", false);
        prompt = resumeAndGetPrompt(controller, prompt);
        // The positive button logs rateUs and opens the app's store page through ACTION_VIEW.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals(1, rateLogs("rateUs"));
        Intent store = TestSupport.nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        controller.pause().resume();
        TestSupport.idle();
        assertSame(prompt, ShadowDialog.getLatestDialog());
        assertNotShowing(prompt);
    }

    private ActivityController<MainActivity> startMain(Intent intent) {
        // setup runs the activity through create, start and resume; idle then runs any work posted
        // during them.
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, intent).setup();
        TestSupport.idle();
        return controller;
    }

    /**
     * Android delivers onNewIntent to a resumed activity only after pausing it, so the same pause,
     * newIntent, resume order is used here.
     */
    private static void deliver(ActivityController<MainActivity> controller, int action) {
        controller.pause();
        controller.newIntent(new Intent().putExtra(MainActivity.EXTRA_ACTION, action));
        controller.resume();
        TestSupport.idle();
    }

    /**
     * Requires a different dialog from previous that is showing; with previous null, the first
     * call accepts any showing dialog.
     */
    private static AlertDialog resumeAndGetPrompt(ActivityController<MainActivity> controller,
                                                  Dialog previous) {
        controller.pause().resume();
        TestSupport.idle();
        Dialog latest = ShadowDialog.getLatestDialog();
        assertNotSame(previous, latest);
        assertTrue(latest.isShowing());
        return (AlertDialog) latest;
    }

    private static void assertNotShowing(Dialog dialog) {
        // A null latest dialog counts as not showing, since none may have been created yet.
        assertTrue(dialog == null || !dialog.isShowing());
    }

    private static void assertFeedbackMail(Intent mail) {
        assertNotNull(mail);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@sleepapp.example", mail.getDataString());
    }

    /** Runs the pane's slide frames; Robolectric draws nothing, so computeScroll is not called. */
    private static void settle(View sliding) {
        // 60 steps of 16 ms move the clock 960 ms, about a second of 60 fps frames.
        for (int i = 0; i < 60; i++) {
            sliding.computeScroll();
            TestSupport.advance(16);
        }
    }

    private static ImageButton navigationButton(Toolbar toolbar) {
        // The first ImageButton child of the toolbar is taken to be its navigation button.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton) {
                return (ImageButton) child;
            }
        }
        throw new AssertionError("no navigation button");
    }

    private static int reminderClickLogs() {
        // The event type and item strings are matched as they stand against the log text.
        return countLogs("睡眠提醒", "点击");
    }

    private static int rateLogs(String choice) {
        return countLogs("用户评分", choice);
    }

    private static int countLogs(String type, String item) {
        int count = 0;
        // AnalyticsHelper's own log line; the analytics stand-in's bundle keys are nulled by
        // freshProcess (AnalyticsHelper.KEY_* are non-final statics), so its line is unusable.
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("WhiteNoise")) {
            // The space after item stops one choice from also matching a longer choice that begins
            // with the same text.
            if (log.msg.startsWith("logEvent = " + type + " " + item + " ")) {
                count++;
            }
        }
        return count;
    }
}
