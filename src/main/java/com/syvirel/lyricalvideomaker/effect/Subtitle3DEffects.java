/*
 * Holds a fixed catalogue of 3D subtitle effects and answers lookups against it. getEffectId turns
 * a 1-based index from 1 to 23 into an id from 800001 to 800023. getEffectValue then picks that
 * id's entry and, within it, one attribute chosen by a TYPE_ code: a mode number, a drawable or
 * string resource id, click and output tag strings, a TYPE_KUI value, a material folder path or a
 * material number. getEffectString and getEffectInteger only convert what getEffectValue returns.
 * Nothing is stored between calls, and only the path strings depend on outside state, through
 * StoragePaths.getBaseDir().
 */
package com.syvirel.lyricalvideomaker.effect;

import com.syvirel.lyricalvideomaker.R;

public class Subtitle3DEffects {
    /**
     * The TYPE_ codes select an attribute in the inner switches of getEffectValue. They are
     * private, so code outside this class must pass the same raw numbers. No constant has the
     * value 7, so type 7, like any other unlisted number, gets the "0" fallback.
     */
    private static final int TYPE_MODE = 0;
    /**
     * Drawable resource id. Only the none entry and ids 800003, 800005 to 800008 and 800010 define
     * it; every other effect answers the String "0".
     */
    private static final int TYPE_RES = 1;
    /**
     * A string resource id boxed as an Integer, not the label text. getEffectString therefore
     * returns its digits rather than words.
     */
    private static final int TYPE_NAME = 2;
    /**
     * TYPE_CLICK and TYPE_OUTPUT answer fixed tag strings such as "CLICK_3DSUBTITLE_NEWS". Read
     * them with getEffectString, since getEffectInteger cannot parse them.
     */
    private static final int TYPE_CLICK = 3;
    private static final int TYPE_OUTPUT = 4;
    /**
     * Holds 0 for the none entry and for ids 800001 to 800011, and 1 for ids 800012 to 800023.
     */
    private static final int TYPE_KUI = 5;
    private static final int TYPE_PATH = 6;// material folder of the effect
    /**
     * Every entry, the none entry included, sets this to 0, and unknown ids give "0", so
     * getEffectInteger with this type returns 0 for any effectId.
     */
    private static final int TYPE_MATERIAL = 8;


    // Maps a 1-based effect index to its effect id; 0 when out of range.
    public static int getEffectId(int effect3dId){
        // The mapping is linear, id = 800000 + index, so 1 gives 800001 and 23 gives 800023. An
        // index outside 1..23, including 0 and negatives, falls out of the switch.
        switch (effect3dId) {
            case 1:
                return 800001;
            case 2:
                return 800002;
            case 3:
                return 800003;
            case 4:
                return 800004;
            case 5:
                return 800005;
            case 6:
                return 800006;
            case 7:
                return 800007;
            case 8:
                return 800008;
            case 9:
                return 800009;
            case 10:
                return 800010;
            case 11:
                return 800011;
            case 12:
                return 800012;
            case 13:
                return 800013;
            case 14:
                return 800014;
            case 15:
                return 800015;
            case 16:
                return 800016;
            case 17:
                return 800017;
            case 18:
                return 800018;
            case 19:
                return 800019;
            case 20:
                return 800020;
            case 21:
                return 800021;
            case 22:
                return 800022;
            case 23:
                return 800023;
        }

        // An out-of-range index becomes 0, which getEffectValue treats the same as -1, as the none
        // entry. A bad index therefore yields the none icon and name rather than the bare "0"
        // fallback.
        return 0;
    }

    /**
     * Converts with toString, so Integer values come back as decimal text: TYPE_MODE on 800003
     * gives "3", and TYPE_NAME gives the digits of a resource id. getEffectValue never returns
     * null, because its default and every assignment in it are non-null, so this call cannot fail
     * on a null.
     */
    public static String getEffectString(int effectId, int type) {
        return getEffectValue(effectId, type).toString();
    }

    /**
     * Parses the string form, so it suits only types whose values are numbers: TYPE_MODE,
     * TYPE_RES, TYPE_NAME, TYPE_KUI and TYPE_MATERIAL, plus the "0" fallback, which parses to 0.
     * For TYPE_CLICK and TYPE_OUTPUT tags, for built paths, and for the empty path of the none
     * entry, Integer.valueOf throws NumberFormatException.
     */
    public static Integer getEffectInteger(int effectId, int type) {
        return Integer.valueOf(getEffectValue(effectId, type).toString());
    }
    /**
     * Two-level lookup: the outer switch picks the effect and the inner switch picks the
     * attribute, then both break and the single assigned value is returned. The result is an
     * Integer for numeric attributes and a String for tags, paths and the fallback, so callers
     * that inspect the Object directly must check its type.
     */
    public static Object getEffectValue(int effectId, int type) {
        // The fallback is the String "0", not an Integer. It remains whenever effectId matches no
        // case or the chosen entry has no case for type. Both conversion helpers then give "0" or
        // 0.
        Object object = "0";
        // The cases are the ids produced by getEffectId plus -1. Each entry ends in break, so no
        // entry falls into the next one.
        switch (effectId) {
            // -1 and 0 share one entry by falling through, so both mean no effect. 0 is also what
            // getEffectId returns for a bad index.
            case -1:
            case 0:
                // This entry defines all eight TYPE_ codes, so every known type gives a real value
                // here.
                switch (type) {
                    case TYPE_MODE:
                        object = 0;
                        break;
                    case TYPE_RES:
                        object = R.drawable.ic_effects_none;
                        break;
                    case TYPE_NAME:
                        object = R.string.editor_fx_type_none;
                        break;
                    case TYPE_CLICK:
                        object = "CLICK_3DSUBTITLE_NONE";
                        break;
                    case TYPE_OUTPUT:
                        object = "OUTPUT_3DSUBTITLE_NONE";
                        break;
                    case TYPE_KUI:
                        object = 0;
                        break;
                    // The path is empty here rather than built from getBaseDir(), so callers get
                    // an empty string for the none entry, and getEffectInteger on it throws.
                    case TYPE_PATH:
                        object = "";
                        break;
                    case TYPE_MATERIAL:
                        object = 0;
                        break;
                }
                break;
            // This entry has no TYPE_RES case, so a drawable request for this id gets the "0"
            // fallback. Ids 800002, 800004, 800009 and 800011 to 800023 behave the same way.
            case 800001:
                switch (type) {
                    case TYPE_MODE:
                        // In each effect entry TYPE_MODE equals the id minus 800000. So
                        // getEffectId(n) followed by a TYPE_MODE lookup returns n again for n from
                        // 1 to 23, while the none entry answers 0.
                        object = 1;
                        break;
                    case TYPE_NAME:
                        object = R.string.subtitle_effect_3d_type_modern;
                        break;
                    case TYPE_CLICK:
                        object = "CLICK_3DSUBTITLE_MODERN";
                        break;
                    case TYPE_OUTPUT:
                        object = "OUTPUT_3DSUBTITLE_MODERN";
                        break;
                    case TYPE_KUI:
                        object = 0;
                        break;
                    case TYPE_PATH:
                        // The path is the base directory, then the id as decimal digits, then
                        // "material/", with nothing inserted between them. For 800001 it is
                        // getBaseDir() followed by "800001material/", so any separator before the
                        // id must come from getBaseDir() itself. The call runs on every lookup, so
                        // the result follows whatever getBaseDir() returns at that moment.
                        object = StoragePaths.getBaseDir() + effectId + "material/";
                        break;
                    case TYPE_MATERIAL:
                        object = 0;
                        break;
                }
                break;
            // Like 800001, this entry lacks TYPE_RES; its mode is 2.
            case 800002:
                switch (type) {
                    case TYPE_MODE:
                        object = 2;
                        break;
                    case TYPE_NAME:
                        object = R.string.subtitle_effect_3d_type_modern_white;
                        break;
                    case TYPE_CLICK:
                        object = "CLICK_3DSUBTITLE_MODERN_WHITE";
                        break;
                    case TYPE_OUTPUT:
                        object = "OUTPUT_3DSUBTITLE_MODERN_WHITE";
                        break;
                    case TYPE_KUI:
                        object = 0;
                        break;
                    case TYPE_PATH:
                        object = StoragePaths.getBaseDir() + effectId + "material/";
                        break;
                    case TYPE_MATERIAL:
                        object = 0;
                        break;
                }
                break;
            // This is the first effect entry with a TYPE_RES drawable. Its other values follow the
            // same pattern as its neighbours.
            case 800003:
                switch (type) {
                    case TYPE_MODE:
                        object = 3;
                        break;
                    case TYPE_RES:
                        object = R.drawable.subtitle_3d_news;
                        break;
                    case TYPE_NAME:
                        object = R.string.subtitle_effect_3d_type_news;
                        break;
                    case TYPE_CLICK:
                        object = "CLICK_3DSUBTITLE_NEWS";
                        break;
                    case TYPE_OUTPUT:
                        object = "OUTPUT_3DSUBTITLE_NEWS";
                        break;
                    case TYPE_KUI:
                        object = 0;
                        break;
                    case TYPE_PATH:
                        object = StoragePaths.getBaseDir() + effectId + "material/";
                        break;
                    case TYPE_MATERIAL:
                        object = 0;
                        break;
                }
                break;
            // There is no TYPE_RES case here, so a drawable lookup falls back to "0".
            case 800004:
                switch (type) {
                    case TYPE_MODE:
                        object = 4;
                        break;
                    case TYPE_NAME:
                        object = R.string.subtitle_effect_3d_type_fade_out;
                        break;
                    case TYPE_CLICK:
                        object = "CLICK_3DSUBTITLE_FADE_OUT";
                        break;
                    case TYPE_OUTPUT:
                        object = "OUTPUT_3DSUBTITLE_FADE_OUT";
                        break;
                    case TYPE_KUI:
                        object = 0;
                        break;
                    case TYPE_PATH:
                        object = StoragePaths.getBaseDir() + effectId + "material/";
                        break;
                    case TYPE_MATERIAL:
                        object = 0;
                        break;
                }
                break;


            // Ids 800005 through 800008 each define TYPE_RES. Together with 800003 and 800010,
            // these are the only effect ids that give a drawable.
            case 800005:
                switch (type) {
                    case TYPE_MODE:
                        object = 5;
                        break;
                    case TYPE_RES:
                        object = R.drawable.subtitle_3d_jump_in;
                        break;
                    case TYPE_NAME:
                        object = R.string.subtitle_effect_3d_type_jump_in;
                        break;
                    case TYPE_CLICK:
                        object = "CLICK_3DSUBTITLE_JUMP_IN";
                        break;
                    case TYPE_OUTPUT:
                        object = "OUTPUT_3DSUBTITLE_JUMP_IN";
                        break;
                    case TYPE_KUI:
                        object = 0;
                        break;
                    case TYPE_PATH:
                        object = StoragePaths.getBaseDir() + effectId + "material/";
                        break;
                    case TYPE_MATERIAL:
                        object = 0;
                        break;
                }
                break;
            case 800006:
                switch (type) {
                    case TYPE_MODE:
                        object = 6;
                        break;
                    case TYPE_RES:
                        object = R.drawable.subtitle_3d_pop_up;
                        break;
                    case TYPE_NAME:
                        object = R.string.subtitle_effect_3d_type_pop_up;
                        break;
                    case TYPE_CLICK:
                        object = "CLICK_3DSUBTITLE_POP_UP";
                        break;
                    case TYPE_OUTPUT:
                        object = "OUTPUT_3DSUBTITLE_POP_UP";
                        break;
                    case TYPE_KUI:
                        object = 0;
                        break;
                    case TYPE_PATH:
                        object = StoragePaths.getBaseDir() + effectId + "material/";
                        break;
                    case TYPE_MATERIAL:
                        object = 0;
                        break;
                }
                break;
            case 800007:
                switch (type) {
                    case TYPE_MODE:
                        object = 7;
                        break;
                    case TYPE_RES:
                        object = R.drawable.subtitle_3d_roll_in;
                        break;
                    case TYPE_NAME:
                        object = R.string.subtitle_effect_3d_type_roll_in;
                        break;
                    case TYPE_CLICK:
                        object = "CLICK_3DSUBTITLE_ROLL_IN";
                        break;
                    case TYPE_OUTPUT:
                        object = "OUTPUT_3DSUBTITLE_ROLL_IN";
                        break;
                    case TYPE_KUI:
                        object = 0;
                        break;
                    case TYPE_PATH:
                        object = StoragePaths.getBaseDir() + effectId + "material/";
                        break;
                    case TYPE_MATERIAL:
                        object = 0;
                        break;
                }
                break;
            case 800008:
                switch (type) {
                    case TYPE_MODE:
                        object = 8;
                        break;
                    case TYPE_RES:
                        object = R.drawable.subtitle_3d_kick_back;
                        break;
                    case TYPE_NAME:
                        object = R.string.subtitle_effect_3d_type_kick_back;
                        break;
                    case TYPE_CLICK:
                        object = "CLICK_3DSUBTITLE_KICK_BACK";
                        break;
                    case TYPE_OUTPUT:
                        object = "OUTPUT_3DSUBTITLE_KICK_BACK";
                        break;
                    case TYPE_KUI:
                        object = 0;
                        break;
                    case TYPE_PATH:
                        object = StoragePaths.getBaseDir() + effectId + "material/";
                        break;
                    case TYPE_MATERIAL:
                        object = 0;
                        break;
                }
                break;
            // This entry breaks the run of drawables: it has no TYPE_RES case, so that lookup
            // gives "0".
            case 800009:
                switch (type) {
                    case TYPE_MODE:
                        object = 9;
                        break;
                    case TYPE_NAME:
                        object = R.string.subtitle_effect_3d_type_roll_up;
                        break;
                    case TYPE_CLICK:
                        object = "CLICK_3DSUBTITLE_ROLL_UP";
                        break;
                    case TYPE_OUTPUT:
                        object = "OUTPUT_3DSUBTITLE_ROLL_UP";
                        break;
                    case TYPE_KUI:
                        object = 0;
                        break;
                    case TYPE_PATH:
                        object = StoragePaths.getBaseDir() + effectId + "material/";
                        break;
                    case TYPE_MATERIAL:
                        object = 0;
                        break;
                }
                break;
            // This is the last effect entry with a TYPE_RES case; from 800011 on, no entry defines
            // one.
            case 800010:
                switch (type) {
                    case TYPE_MODE:
                        object = 10;
                        break;
                    case TYPE_RES:
                        object = R.drawable.subtitle_3d_roll_left;
                        break;
                    case TYPE_NAME:
                        object = R.string.subtitle_effect_3d_type_roll_left;
                        break;
                    case TYPE_CLICK:
                        object = "CLICK_3DSUBTITLE_ROLL_LEFT";
                        break;
                    case TYPE_OUTPUT:
                        object = "OUTPUT_3DSUBTITLE_ROLL_LEFT";
                        break;
                    case TYPE_KUI:
                        object = 0;
                        break;
                    case TYPE_PATH:
                        object = StoragePaths.getBaseDir() + effectId + "material/";
                        break;
                    case TYPE_MATERIAL:
                        object = 0;
                        break;
                }
                break;
            // TYPE_KUI is still 0 here, and 800011 is the highest id with that value.
            case 800011:
                switch (type) {
                    case TYPE_MODE:
                        object = 11;
                        break;
                    case TYPE_NAME:
                        object = R.string.subtitle_effect_3d_type_crack;
                        break;
                    case TYPE_CLICK:
                        object = "CLICK_3DSUBTITLE_CRACK";
                        break;
                    case TYPE_OUTPUT:
                        object = "OUTPUT_3DSUBTITLE_CRACK";
                        break;
                    case TYPE_KUI:
                        object = 0;
                        break;
                    case TYPE_PATH:
                        object = StoragePaths.getBaseDir() + effectId + "material/";
                        break;
                    case TYPE_MATERIAL:
                        object = 0;
                        break;
                }
                break;
            // From this id through 800023, every entry sets TYPE_KUI to 1 and none defines
            // TYPE_RES. These twelve entries differ only in mode, name resource, tag strings and
            // the id inside the path.
            case 800012:
                switch (type) {
                    case TYPE_MODE:
                        object = 12;
                        break;
                    case TYPE_NAME:
                        object = R.string.subtitle_effect_3d_type_sunshine;
                        break;
                    case TYPE_CLICK:
                        object = "CLICK_3DSUBTITLE_SUNSHINE";
                        break;
                    case TYPE_OUTPUT:
                        object = "OUTPUT_3DSUBTITLE_SUNSHINE";
                        break;
                    case TYPE_KUI:
                        object = 1;
                        break;
                    case TYPE_PATH:
                        object = StoragePaths.getBaseDir() + effectId + "material/";
                        break;
                    case TYPE_MATERIAL:
                        object = 0;
                        break;
                }
                break;
            case 800013:
                switch (type) {
                    case TYPE_MODE:
                        object = 13;
                        break;
                    case TYPE_NAME:
                        object = R.string.subtitle_effect_3d_type_darkclouds;
                        break;
                    case TYPE_CLICK:
                        object = "CLICK_3DSUBTITLE_DARKCLOUDS";
                        break;
                    case TYPE_OUTPUT:
                        object = "OUTPUT_3DSUBTITLE_DARKCLOUDS";
                        break;
                    case TYPE_KUI:
                        object = 1;
                        break;
                    case TYPE_PATH:
                        object = StoragePaths.getBaseDir() + effectId + "material/";
                        break;
                    case TYPE_MATERIAL:
                        object = 0;
                        break;
                }
                break;
            case 800014:
                switch (type) {
                    case TYPE_MODE:
                        object = 14;
                        break;
                    case TYPE_NAME:
                        object = R.string.subtitle_effect_3d_type_drop;
                        break;
                    case TYPE_CLICK:
                        object = "CLICK_3DSUBTITLE_DROP";
                        break;
                    case TYPE_OUTPUT:
                        object = "OUTPUT_3DSUBTITLE_DROP";
                        break;
                    case TYPE_KUI:
                        object = 1;
                        break;
                    case TYPE_PATH:
                        object = StoragePaths.getBaseDir() + effectId + "material/";
                        break;
                    case TYPE_MATERIAL:
                        object = 0;
                        break;
                }
                break;
            case 800015:
                switch (type) {
                    case TYPE_MODE:
                        object = 15;
                        break;
                    case TYPE_NAME:
                        object = R.string.subtitle_effect_3d_type_love;
                        break;
                    case TYPE_CLICK:
                        object = "CLICK_3DSUBTITLE_LOVE";
                        break;
                    case TYPE_OUTPUT:
                        object = "OUTPUT_3DSUBTITLE_LOVE";
                        break;
                    case TYPE_KUI:
                        object = 1;
                        break;
                    case TYPE_PATH:
                        object = StoragePaths.getBaseDir() + effectId + "material/";
                        break;
                    case TYPE_MATERIAL:
                        object = 0;
                        break;
                }
                break;
            case 800016:
                switch (type) {
                    case TYPE_MODE:
                        object = 16;
                        break;
                    case TYPE_NAME:
                        object = R.string.subtitle_effect_3d_type_lamp;
                        break;
                    case TYPE_CLICK:
                        object = "CLICK_3DSUBTITLE_LAMP";
                        break;
                    case TYPE_OUTPUT:
                        object = "OUTPUT_3DSUBTITLE_LAMP";
                        break;
                    case TYPE_KUI:
                        object = 1;
                        break;
                    case TYPE_PATH:
                        object = StoragePaths.getBaseDir() + effectId + "material/";
                        break;
                    case TYPE_MATERIAL:
                        object = 0;
                        break;
                }
                break;
            case 800017:
                switch (type) {
                    case TYPE_MODE:
                        object = 17;
                        break;
                    case TYPE_NAME:
                        object = R.string.subtitle_effect_3d_type_dialog;
                        break;
                    case TYPE_CLICK:
                        object = "CLICK_3DSUBTITLE_DIALOG";
                        break;
                    case TYPE_OUTPUT:
                        object = "OUTPUT_3DSUBTITLE_DIALOG";
                        break;
                    case TYPE_KUI:
                        object = 1;
                        break;
                    case TYPE_PATH:
                        object = StoragePaths.getBaseDir() + effectId + "material/";
                        break;
                    case TYPE_MATERIAL:
                        object = 0;
                        break;
                }
                break;
            case 800018:
                switch (type) {
                    case TYPE_MODE:
                        object = 18;
                        break;
                    case TYPE_NAME:
                        object = R.string.subtitle_effect_3d_type_crow;
                        break;
                    case TYPE_CLICK:
                        object = "CLICK_3DSUBTITLE_CROW";
                        break;
                    case TYPE_OUTPUT:
                        object = "OUTPUT_3DSUBTITLE_CROW";
                        break;
                    case TYPE_KUI:
                        object = 1;
                        break;
                    case TYPE_PATH:
                        object = StoragePaths.getBaseDir() + effectId + "material/";
                        break;
                    case TYPE_MATERIAL:
                        object = 0;
                        break;
                }
                break;
            case 800019:
                switch (type) {
                    case TYPE_MODE:
                        object = 19;
                        break;
                    case TYPE_NAME:
                        object = R.string.subtitle_effect_3d_type_flame;
                        break;
                    case TYPE_CLICK:
                        object = "CLICK_3DSUBTITLE_FLAME";
                        break;
                    case TYPE_OUTPUT:
                        object = "OUTPUT_3DSUBTITLE_FLAME";
                        break;
                    case TYPE_KUI:
                        object = 1;
                        break;
                    case TYPE_PATH:
                        // The spacing differs, but this is the same concatenation as every other
                        // entry, giving getBaseDir() followed by "800019material/".
                        object = StoragePaths.getBaseDir() + effectId+ "material/";
                        break;
                    case TYPE_MATERIAL:
                        object = 0;
                        break;
                }
                break;
            case 800020:
                switch (type) {
                    case TYPE_MODE:
                        object = 20;
                        break;
                    case TYPE_NAME:
                        object = R.string.subtitle_effect_3d_type_thunder;
                        break;
                    case TYPE_CLICK:
                        object = "CLICK_3DSUBTITLE_THUNDER";
                        break;
                    case TYPE_OUTPUT:
                        object = "OUTPUT_3DSUBTITLE_THUNDER";
                        break;
                    case TYPE_KUI:
                        object = 1;
                        break;
                    case TYPE_PATH:
                        object = StoragePaths.getBaseDir() + effectId + "material/";
                        break;
                    case TYPE_MATERIAL:
                        object = 0;
                        break;
                }
                break;
            case 800021:
                switch (type) {
                    case TYPE_MODE:
                        object = 21;
                        break;
                    case TYPE_NAME:
                        object = R.string.subtitle_effect_3d_type_fire;
                        break;
                    case TYPE_CLICK:
                        object = "CLICK_3DSUBTITLE_FIRE";
                        break;
                    case TYPE_OUTPUT:
                        object = "OUTPUT_3DSUBTITLE_FIRE";
                        break;
                    case TYPE_KUI:
                        object = 1;
                        break;
                    case TYPE_PATH:
                        object = StoragePaths.getBaseDir() + effectId + "material/";
                        break;
                    case TYPE_MATERIAL:
                        object = 0;
                        break;
                }
                break;
            case 800022:
                switch (type) {
                    case TYPE_MODE:
                        object = 22;
                        break;
                    case TYPE_NAME:
                        object = R.string.subtitle_effect_3d_type_lightning;
                        break;
                    case TYPE_CLICK:
                        object = "CLICK_3DSUBTITLE_LIGHTNING";
                        break;
                    case TYPE_OUTPUT:
                        object = "OUTPUT_3DSUBTITLE_LIGHTNING";
                        break;
                    case TYPE_KUI:
                        object = 1;
                        break;
                    case TYPE_PATH:
                        object = StoragePaths.getBaseDir() + effectId + "material/";
                        break;
                    case TYPE_MATERIAL:
                        object = 0;
                        break;
                }
                break;
            // This is the highest id and matches index 23, the top of getEffectId's range. A new
            // effect needs both a new case in getEffectId and a new entry here. Its mode must keep
            // the id-minus-800000 pattern for the round trip to hold.
            case 800023:
                switch (type) {
                    case TYPE_MODE:
                        object = 23;
                        break;
                    case TYPE_NAME:
                        object = R.string.subtitle_effect_3d_type_flash;
                        break;
                    case TYPE_CLICK:
                        object = "CLICK_3DSUBTITLE_FLASH";
                        break;
                    case TYPE_OUTPUT:
                        object = "OUTPUT_3DSUBTITLE_FLASH";
                        break;
                    case TYPE_KUI:
                        object = 1;
                        break;
                    case TYPE_PATH:
                        object = StoragePaths.getBaseDir() + effectId + "material/";
                        break;
                    case TYPE_MATERIAL:
                        object = 0;
                        break;
                }
                break;
            // Any other id, such as 800024, or a raw index like 5 passed without going through
            // getEffectId, leaves the "0" fallback in place.
            default:
                break;
        }
        // Integer results are autoboxed from the int literals and resource ids assigned above,
        // while tags and paths are Strings.
        return object;
    }
}
