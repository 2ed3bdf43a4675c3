/*
 * Carries the settings for a chosen theme: particle image, shader and config paths, theme folder,
 * picture sequence, and filter, transition and move choices. FxThemeEntity reads its paths and
 * picSequence to build pictures and the particle group. A shared instance is created on first
 * request through getFxTitleEntityInstance.
 */
package org.dradelor.videoeditor.database;

import java.io.Serializable;

public class FxTitleEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    public enum Move {RANDOM, RANDOM_NOT_SQUARE, ALLLEFT, NONE}
    public enum Filter {TONECURVE, LOOKUP, SIPHA, NONE}
    public enum Trans {FADE, SHANBAI, SHANHEI, SLIDE, RANDOM, CIRCLE, ZOOM, CLOCK, NONE}
    public int index = -1;
    public String particle = "";
    public String particleVS = "";
    public String particleFS = "";
    public String particleConfigPath = "";
    public String themeFilePath;
    public String musicConfig;
    private Filter filter;
    private Trans trans;
    private Move move;
    public String moveFactorDirectionControl = "";
    public String moveFactorSpeedControl = "";
    public String[] picSequence;
    public float[] moveFactorSpeed;
    public int foldSize = 0;
    public int fxThemeId = -1;
    public static FxTitleEntity uniqueInstance = null;

    public void resetState() {
        // Resets only move, to RANDOM; filter, transition and all paths keep their values.
        move = FxTitleEntity.Move.RANDOM;
    }

    /**
     * The second null test inside the lock stops two threads from each creating an instance. Since
     * uniqueInstance is public and writable, the method returns whatever was last stored there.
     */
    public static FxTitleEntity getFxTitleEntityInstance() {
        if (uniqueInstance == null) {
            synchronized(FxTitleEntity.class) {
                if (uniqueInstance == null) {
                    uniqueInstance = new FxTitleEntity();
                }
            }
        }
        return uniqueInstance;
    }

    public Filter getFilter() {
        return filter;
    }

    public void setFilter(Filter filter) {
        this.filter = filter;
    }

    public Trans getTrans() {
        return trans;
    }

    public void setTrans(Trans trans) {
        this.trans = trans;
    }

    public Move getMove() {
        return move;
    }

    public void setMove(Move move) {
        this.move = move;
    }
}
