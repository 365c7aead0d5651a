/*
 * Static wrappers that turn app actions into select-content analytics events through the
 * AnalyticsHelper singleton. Each one fixes the content type and item labels for one kind of
 * action. Mix events branch on the mix state: state 0 is reported by numeric mix id, any other
 * state by mix name.
 */
package melvilor.relaxandsleep.whitenoise.analytics;

import android.content.Context;

import melvilor.relaxandsleep.whitenoise.base.item.MixSoundModel;
import melvilor.relaxandsleep.whitenoise.base.item.SoundModel;

public class AnalyticsEvents {

    public static void logPresetSelected(Context context, MixSoundModel mixSound) {
        // State 0 marks a preset mix, logged by its id; other states are logged by name. The "" +
        // prefix turns either into a String, giving "null" for a null name.
        if (mixSound.getState() == 0) {
            AnalyticsHelper.getInstance(context).logSelectContentDefault("点击组合", "预设",
                    "" + mixSound.getMixSoundId());
        } else {
            AnalyticsHelper.getInstance(context).logSelectContentDefault("点击组合", "自定义",
                    "" + mixSound.getName());
        }
    }

    public static void logMixPlayDuration(Context context, MixSoundModel mixSound,
                                          long seconds) {
        if (mixSound.getState() == 0) {
            // Same preset/custom split as logPresetSelected, but carries the play duration in
            // seconds as the event value.
            AnalyticsHelper.getInstance(context).logSelectContent("播放时长", "预设",
                    "" + mixSound.getMixSoundId(), seconds);
        } else {
            AnalyticsHelper.getInstance(context).logSelectContent("播放时长", "自定义",
                    "" + mixSound.getName(), seconds);
        }
    }

    public static void logSoundPlayDuration(Context context, SoundModel soundModel,
                                          long seconds) {
        AnalyticsHelper.getInstance(context).logSelectContent("播放时长", "声音",
                    "" + soundModel.getSoundId(), seconds);
    }

    public static void logCustomTimer(Context context, int minutes) {
        // Minutes travel as the event value and the name is empty.
        AnalyticsHelper.getInstance(context).logSelectContent("设置定时", "自定义", "", minutes);
    }

    public static void logPresetTimer(Context context, String timer) {
        AnalyticsHelper.getInstance(context).logSelectContentDefault("设置定时", "预设", timer);
    }

    public static void logCustomMixSounds(Context context, MixSoundModel mixSound) {
        StringBuilder soundStringBuilder = new StringBuilder();
        // Joins sound ids with commas and no spaces, so ids 3, 7 and 12 become "3,7,12"; an empty
        // sound list gives an empty string.
        for (int soundIndex = 0; soundIndex < mixSound.getSoundList().size(); soundIndex++) {
            if (soundIndex == 0) {
                soundStringBuilder.append(mixSound.getSoundList().get(soundIndex).getSoundId());
            } else {
                soundStringBuilder.append("," + mixSound.getSoundList().get(soundIndex)
                        .getSoundId());
            }
        }

        // The mix name becomes the item id and the joined id string becomes the name, with the
        // default value of zero.
        AnalyticsHelper.getInstance(context).logSelectContentDefault("自定义组合", mixSound.getName(),
                soundStringBuilder.toString());
    }

    public static void logSleepSettings(Context context, String hour) {
        AnalyticsHelper.getInstance(context).logSelectContentDefault("睡眠提醒", "设置", hour);
    }

    public static void logSleepReminderReached(Context context) {
        AnalyticsHelper.getInstance(context).logSelectContentSimple("睡眠提醒", "到达");
    }

    public static void logSleepReminderClicked(Context context) {
        AnalyticsHelper.getInstance(context).logSelectContentSimple("睡眠提醒", "点击");
    }


    public static void logClick(Context context, String content) {
        AnalyticsHelper.getInstance(context).logSelectContentSimple("点击", content);
    }


    /**
     * General entry point used for one-off events such as the splash ad show.
     */
    public static void logEvent(Context context, String type, String content) {
        AnalyticsHelper.getInstance(context).logSelectContentSimple(type, content);
    }

    public static void logCustomEvent(Context context, String message) {
        // Routed through logException, so it produces the helper's exception event rather than a
        // select-content event.
        AnalyticsHelper.getInstance(context).logException(message);
    }

}
