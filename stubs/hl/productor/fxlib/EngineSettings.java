// Stand-in for the engine's settings holder: the render switches the app reads and sets.
package hl.productor.fxlib;

public class EngineSettings {

    /** Largest video width the encoder takes. */
    public static int maxVideoWidth = 1920;
    /** Largest video height the encoder takes. */
    public static int maxVideoHeight = 1088;
    /** Background fill mode of the output (2 plain colour, 4 and up a palette entry). */
    public static int backgroundCode = 2;
    /** Background colour used with mode 2. */
    public static int backgroundColor = 0xFF000000;
    /** Volume fades at the ends of sound spans are applied. */
    public static boolean volumeFadesEnabled = true;
    /** The blurred background (mode 3) is in force, so a theme's background does not replace it. */
    public static boolean blurredBackground = false;
    /** The blurred background may be used; without it mode 3 falls back to plain black. */
    public static boolean blurredBackgroundAllowed = false;
    /** An export without the full render (one clip as is, or its speed or reverse) has started. */
    public static boolean exportStarted = false;
}
