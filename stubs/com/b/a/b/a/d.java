// Stand-in for the image loader's scale types (obfuscated outside name kept as the code uses it).
package com.b.a.b.a;

/** How a decoded image is scaled to its view. */
public enum d {
    NONE, IN_SAMPLE_POWER_OF_2, IN_SAMPLE_INT, EXACTLY, EXACTLY_STRETCHED
}
