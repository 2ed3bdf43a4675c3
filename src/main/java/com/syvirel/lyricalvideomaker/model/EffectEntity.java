/*
 * Serializable value holder for one effect: its type, mode, ID, start and end times, an effect
 * path and two clip references that start null. toString prints only the ID, the times and the
 * type.
 */
package com.syvirel.lyricalvideomaker.model;

import java.io.Serializable;

public class EffectEntity implements Serializable {

    public static final long serialVersionUID = 1L;

    public int effectType;
    public float startTime;
    public float endTime;
    public String effectPath = null;
    public int effectID;
    public int effectMode;
    /**
     * Both clip references are written out with the effect when it is serialized, so they rely on
     * MediaClipEntity being Serializable, which it is.
     */
    public MediaClipEntity clipEntity0 = null;
    public MediaClipEntity clipEntity1 = null;

    public String toString() {
        String str = new String();
        str = "EffectEntity Object Info:" + "\n";
        str += "effectID:" + effectID + "\n";
        str += "startTime:" + startTime + "\n";
        str += "endTime:" + endTime + "\n";
        str += "effectType:" + effectType + "\n";
        return str;
    }

}
