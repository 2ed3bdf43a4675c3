// Stand-in for the font SDK (fonts in a folder): where a font stands.
package com.xinmei365.fontsdk.bean;

public enum FontStatus {
    /** In the local folder. */
    LOCAL,
    /** Not downloaded. */
    NONE,
    /** Download asked for. */
    PREPARE,
    /** Downloading. */
    PROCESS,
    /** Download paused. */
    PAUSE
}
