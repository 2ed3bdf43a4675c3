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
    /** The theme has set the background. */
    public static boolean Y = false;
    /** The user has set the background. */
    public static boolean ab = false;
    /** The full render was forced by a clip too large for fast mode. */
    public static boolean aB = false;
}
