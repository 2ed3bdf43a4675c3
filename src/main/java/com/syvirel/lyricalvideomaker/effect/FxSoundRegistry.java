/*
 * Maps a small fx index to a type id, then answers lookups for that type. getFxTypeId turns 1 or 2
 * into a type id. getFxValue returns, for a type id and a value type, one of: an icon or text
 * resource id, a fixed label string, a number or a material folder path. The String and Integer
 * helpers only convert that Object, so the caller must pick a value type whose result fits.
 */
package com.syvirel.lyricalvideomaker.effect;

import com.syvirel.lyricalvideomaker.R;

public class FxSoundRegistry {

    /**
     * Index 0 and any unknown index give 0, the id getFxValue handles together with -1. Index 1
     * gives 1000001 and index 2 gives 1000002.
     */
    public static int getFxTypeId(int fxId) {
        int typeId = 0;
        switch (fxId) {
            case 0:
            default:
                break;
            case 1:
                typeId = 1000001;
                break;
            case 2:
                typeId = 1000002;
                break;
        }
        return typeId;
    }

    public static String getFxValueString(int fxId, int valueType) {
        Object value = getFxValue(fxId, valueType);
        String string = value.toString();
        return string;
    }

    /**
     * Parses the value's text, so it works only for value types whose result is a number or a
     * resource id. The label strings and the folder path make Integer.valueOf throw
     * NumberFormatException.
     */
    public static Integer getFxValueInteger(int fxId, int valueType) {
        Object value = getFxValue(fxId, valueType);
        Integer i = Integer.valueOf(value.toString());
        return i;
    }

    public static Object getFxValue(int fxId, int valueType) {
        // Starts as the text "0". That is what comes back for a type id other than -1, 0 or
        // 1000001, or for a value type with no case below.
        Object value = "0";
        switch (fxId) {
            case -1:
            case 0:
                switch (valueType) {
                    case 0:
                        value = 0;
                        break;
                    case 1:
                        value = R.drawable.ic_effects_none;
                        break;
                    case 2:
                        value = R.string.editor_fx_type_none;
                        break;
                    case 5:
                        value = 0;
                        break;
                    case 3:
                        value = "CLICK_3DFXSOUND_NONE";
                        break;
                    case 4:
                        value = "OUTPUT_3DFXSOUND_NONE";
                        break;
                    case 6:
                        value = "";
                        break;
                    case 8:
                        value = 0;
                        break;

                }
                break;
            case 1000001:
                switch (valueType) {
                    case 0:
                        value = 1;
                        break;
                    case 1:
                        value = 0;
                        break;
                    case 2:
                        value = R.string.fx_effect_3d_type_bubble;
                        break;
                    case 5:
                        value = 0;
                        break;
                    case 3:
                        value = "CLICK_3DFXSOUND_BUBBLE";
                        break;
                    case 4:
                        value = "OUTPUT_3DFXSOUND_BUBBLE";
                        break;
                    case 6:
                        // For 1000001 this builds "<fx-sound dir>1000001material/", the folder
                        // kept for that id's material.
                        value = StoragePaths.getFxSoundDir() + fxId + "material" + "/";
                        break;
                    case 8:
                        value = 0;
                        break;

                }
                break;

        }
        return value;
    }

}
