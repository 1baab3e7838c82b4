/*
 * Exposes three int constants, each assigned once when the static initializer runs.
 */
package attrids;

public final class ColorIds {

    public static final int colorId1;

    public static final int colorId2;

    public static final int colorId3;

    static {
        colorId1 = 2131099806;
        colorId2 = 2131099807;
        colorId3 = 2131099808;
    }

}
