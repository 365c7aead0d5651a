/*
 * Static lookup tables for every single sound and preset mix, kept as parallel arrays in which one
 * index describes one item across all arrays of its group. Sounds use six arrays of 29 entries,
 * and preset mixes use six tables of 16 entries. Custom mixes choose one of 8 small and big cover
 * pairs by index. indexOfSoundId and indexOfMixSoundId convert a saved id into that index, and
 * getCoverResId picks the big cover for a mix model. Adding or reordering an entry means changing
 * every array in its group at the same position.
 */
package melvilor.relaxandsleep.whitenoise.base.sounds;

import melvilor.relaxandsleep.whitenoise.R;
import melvilor.relaxandsleep.whitenoise.base.item.MixSoundModel;

public class SoundCatalog {
    /**
     * These ids are what SoundModel.toJson saves; the array position, not the id value, indexes
     * the other sound tables, so id 101 is index 0.
     */
    public static int[] soundIds = new int[]{101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111,
            112, 113, 114, 115, 116, 117, 118, 119, 120, 121, 122, 123, 124, 125, 126, 127, 128, 129};

    /**
     * Each level equals its index, so sorting sounds by level gives back catalog order.
     */
    public static int[] soundLevels = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14,
            15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28};
    public static int[] soundNameResIds = new int[]{
            R.string.sound_name_rain_on_leaves,
            R.string.sound_name_rain,
            R.string.sound_name_storm,
            R.string.sound_name_thunder,
            R.string.sound_name_wind_leaves,
            R.string.sound_name_rain_on_window,
            R.string.sound_name_rain_on_roof,
            R.string.sound_name_wind,
            R.string.sound_name_light_rain,
            R.string.sound_name_rainstorm,
            R.string.sound_name_night,
            R.string.sound_name_waves,
            R.string.sound_name_snow,
            R.string.sound_name_heavy_rain,
            R.string.sound_name_river,
            R.string.sound_name_forest,
            R.string.sound_name_cave,
            R.string.sound_name_fire,
            R.string.sound_name_train,
            R.string.sound_name_flight,
            R.string.sound_name_driving,
            R.string.sound_name_rain_on_tent,
            R.string.sound_name_urban_rain,
            R.string.sound_name_white_noise,
            R.string.sound_name_bird,
            R.string.sound_name_frog,
            R.string.sound_name_owl,
            R.string.sound_name_cricket,
            R.string.sound_name_parrot,
    };

    public static int[] soundIconResIds = new int[]{
            R.drawable.vector_sound_ic_rain_on_leaves,
            R.drawable.vector_sound_ic_rain,
            R.drawable.vector_sound_ic_storm,
            R.drawable.vector_sound_ic_thunder,
            R.drawable.vector_sound_ic_leaves_in_wind,
            R.drawable.vector_sound_ic_rain_on_window,
            R.drawable.vector_sound_ic_rain_on_roof,
            R.drawable.vector_sound_ic_wind,
            R.drawable.vector_sound_ic_light_rain,
            R.drawable.vector_sound_ic_rainstorm,
            R.drawable.vector_sound_ic_night,
            R.drawable.vector_sound_ic_waves,
            R.drawable.vector_sound_ic_snow,
            R.drawable.vector_sound_ic_heavy_rain,
            R.drawable.vector_sound_ic_river,
            R.drawable.vector_sound_ic_forest,
            R.drawable.vector_sound_ic_cave,
            R.drawable.vector_sound_ic_fire,
            R.drawable.vector_sound_ic_train,
            R.drawable.vector_sound_ic_flight,
            R.drawable.vector_sound_ic_driving,
            R.drawable.vector_sound_ic_rain_on_tent,
            R.drawable.vector_sound_ic_urban_rain,
            R.drawable.vector_sound_ic_white_noise,
            R.drawable.vector_sound_ic_bird,
            R.drawable.vector_sound_ic_frog,
            R.drawable.vector_sound_ic_owl,
            R.drawable.vector_sound_ic_cricket,
            R.drawable.vector_sound_ic_parrot,
    };

    public static int[] soundResIds = new int[]{
            R.raw.rain_on_leaves,
            R.raw.rain,
            R.raw.storm,
            R.raw.thunder,
            R.raw.wind_leaves,
            R.raw.rain_on_window,
            R.raw.rain_on_roof,
            R.raw.wind,
            R.raw.light_rain,
            R.raw.rainstorm,
            R.raw.night,
            R.raw.waves,
            R.raw.snow,
            R.raw.heavy_rain,
            R.raw.river,
            R.raw.forest,
            R.raw.cave,
            R.raw.fire,
            R.raw.train,
            R.raw.flight,
            R.raw.driving,
            R.raw.rain_on_tent,
            R.raw.urban_rain,
            R.raw.white_noise,
            R.raw.bird,
            R.raw.frog,
            R.raw.owl,
            R.raw.cricket,
            R.raw.parrot,
    };

    /**
     * Default volumes on the same index as soundIds: indexes 7 (wind), 18 (train) and 20 (driving)
     * hold 75 and the rest hold 50. SoundModel.fromJson takes volume from the saved JSON instead.
     */
    public static int[] soundVolumes = new int[]{
            50, 50, 50, 50, 50, 50, 50, 75, 50, 50, 50, 50, 50,
            50, 50, 50, 50, 50, 75, 50, 75, 50, 50, 50, 50,
            50, 50, 50, 50,
    };


    /**
     * Preset mix ids, 201 to 216, kept apart from the 101 to 129 sound ids; MixSoundModel saves
     * only this id for presets.
     */
    public static int[] mixSoundIds = new int[]{
            201, 202, 203, 204, 205, 206, 207, 208, 209, 210, 211, 212, 213, 214, 215, 216,
    };

    /**
     * Lists each of the mix indexes 0 to 15 exactly once. It moves index 5 into position 3 and
     * index 3 to the end, while index 4 stays at position 4.
     */
    public static int[] mixSoundOrder = new
            int[]{0, 1, 2, 5, 4, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 3};

    /**
     * The last entry reuses the single-sound light rain string rather than a mix name string.
     */
    public static int[] mixSoundNameResIds = new int[]{
            R.string.mix_sound_name_spring_rain,
            R.string.mix_sound_name_peaceful_night,
            R.string.mix_sound_name_beach,
            R.string.mix_sound_name_forest_adventure,
            R.string.mix_sound_name_train_journey,
            R.string.mix_sound_name_cold_winter,
            R.string.mix_sound_name_countryside,
            R.string.mix_sound_name_rain_on_roof,
            R.string.mix_sound_name_rain_in_forest,
            R.string.mix_sound_name_babbling_brook,
            R.string.mix_sound_name_autumn_jungle,
            R.string.mix_sound_name_flying_sky,
            R.string.mix_sound_name_city_life,
            R.string.mix_sound_name_cave,
            R.string.mix_sound_name_fire,
            R.string.sound_name_light_rain,
    };

    public static int[] mixSoundCoverResIds = new int[]{
            R.drawable.mix_spring_rain,
            R.drawable.mix_peaceful_night,
            R.drawable.mix_beach,
            R.drawable.mix_forest_adventure,
            R.drawable.mix_train_journey,
            R.drawable.mix_cold_winter,
            R.drawable.mix_countryside,
            R.drawable.mix_rain_on_roof,
            R.drawable.mix_rain_in_forest,
            R.drawable.mix_babbling_brook,
            R.drawable.mix_autumn_jungle,
            R.drawable.mix_flying_sky,
            R.drawable.mix_city_life,
            R.drawable.mix_cave,
            R.drawable.mix_fire,
            R.drawable.mix_light_rain,
    };

    public static int[] mixSoundBigCoverResIds = new int[]{
            R.drawable.big_mix_spring_rain,
            R.drawable.big_mix_peaceful_night,
            R.drawable.big_mix_beach,
            R.drawable.big_mix_forest_adventure,
            R.drawable.big_mix_train_journey,
            R.drawable.big_mix_cold_winter,
            R.drawable.big_mix_countryside,
            R.drawable.big_mix_rain_on_roof,
            R.drawable.big_mix_rain_in_forest,
            R.drawable.big_mix_babbling_brook,
            R.drawable.big_mix_autumn_jungle,
            R.drawable.big_mix_flying_sky,
            R.drawable.big_mix_city_life,
            R.drawable.big_mix_cave,
            R.drawable.big_mix_fire,
            R.drawable.big_mix_light_rain,
    };

    /**
     * Rows hold raw audio resources directly, not sound ids, with one row per preset mix in
     * mixSoundIds order.
     */
    public static int[][] mixSoundResIds = new int[][]{
            {R.raw.rain, R.raw.thunder},
            {R.raw.night},
            {R.raw.waves},
            {R.raw.forest, R.raw.river},
            {R.raw.train, R.raw.rain_on_roof},
            {R.raw.wind, R.raw.snow, R.raw.fire},
            {R.raw.night, R.raw.fire},
            {R.raw.rain_on_roof, R.raw.fire},
            {R.raw.rain_on_leaves, R.raw.thunder},
            {R.raw.river, R.raw.bird},
            {R.raw.wind_leaves, R.raw.bird},
            {R.raw.flight},
            {R.raw.driving, R.raw.rain_on_window},
            {R.raw.cave, R.raw.fire},
            {R.raw.fire},
            {R.raw.light_rain},
    };


    /**
     * Entry j of row i is the volume for mixSoundResIds[i][j], so the row lengths match that
     * table. For example, the train journey mix plays train at 50 and rain on roof at 5.
     */
    public static int[][] mixSoundVolumes = new int[][]{
            {50, 50},
            {50},
            {50},
            {50, 50},
            {50, 5},
            {50, 50, 50},
            {50, 50},
            {50, 50},
            {50, 50},
            {50, 50},
            {50, 50},
            {50},
            {50, 10},
            {50, 50},
            {50},
            {50},
    };

    /**
     * Indexed by MixSoundModel.customCoverId and paired by position with bigCustomCoverResIds, 8
     * entries each.
     */
    public static int[] customCoverResIds = new int[]{
            R.drawable.custom_cover_1,
            R.drawable.custom_cover_2,
            R.drawable.custom_cover_3,
            R.drawable.custom_cover_4,
            R.drawable.custom_cover_5,
            R.drawable.custom_cover_6,
            R.drawable.custom_cover_7,
            R.drawable.custom_cover_8,
    };

    public static int[] bigCustomCoverResIds = new int[]{
            R.drawable.big_custom_cover_1,
            R.drawable.big_custom_cover_2,
            R.drawable.big_custom_cover_3,
            R.drawable.big_custom_cover_4,
            R.drawable.big_custom_cover_5,
            R.drawable.big_custom_cover_6,
            R.drawable.big_custom_cover_7,
            R.drawable.big_custom_cover_8,
    };

    /**
     * Linear scan over the 29 ids that returns -1 when the id is absent, which SoundModel.fromJson
     * checks for.
     */
    public static int indexOfSoundId(int id) {
        for (int i = 0; i < soundIds.length; i++) {
            if (id == soundIds[i]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Same scan for preset mixes; for example, 216 returns 15, and an unknown id returns -1.
     */
    public static int indexOfMixSoundId(int id) {
        for (int i = 0; i < mixSoundIds.length; i++) {
            if (id == mixSoundIds[i]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Picks the large cover: presets (state 0) go by mix id through mixSoundBigCoverResIds, and
     * any other state goes by customCoverId through bigCustomCoverResIds. The result stays -1 when
     * no cover is found.
     */
    public static int getCoverResId(MixSoundModel mixSoundModel) {
        int coverResId = -1;
        if (mixSoundModel.getState() == 0) {
            int mixSoundIndex = SoundCatalog.indexOfMixSoundId(mixSoundModel.getMixSoundId());
            if (mixSoundIndex != -1) {
                coverResId = SoundCatalog.mixSoundBigCoverResIds[mixSoundIndex];
            }
        } else {
            int customCoverId = mixSoundModel.getCustomCoverId();
            // With 8 big covers, customCoverId 0 to 7 selects one, and 8 or more leaves the result
            // at -1.
            if (SoundCatalog.bigCustomCoverResIds.length > customCoverId) {
                coverResId = SoundCatalog.bigCustomCoverResIds[customCoverId];
            }
        }
        return coverResId;
    }
}
