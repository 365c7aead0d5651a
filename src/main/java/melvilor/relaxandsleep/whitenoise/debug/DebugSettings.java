/*
 * Shared mutable debug values; DebugActivity sets both, and the duration defaults to 5.
 */
package melvilor.relaxandsleep.whitenoise.debug;

public class DebugSettings {
    public static boolean overrideEnabled = false;
    public static int overrideDuration = 5;
}
