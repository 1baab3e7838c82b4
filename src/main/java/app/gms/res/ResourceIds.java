/*
 * Exposes a single int constant, assigned once in the static initializer.
 */
package app.gms.res;

public final class ResourceIds {
    public static final int resourceId;

    static {
        resourceId = 2131820773;
    }
}
