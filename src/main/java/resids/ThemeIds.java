/*
 * Exposes one int constant, assigned once by the static initializer.
 */
package resids;

public final class ThemeIds {

    public static final int themeId;

    static {
        themeId = 2131623939;
    }

}
