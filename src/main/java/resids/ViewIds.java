/*
 * Exposes two int constants, both assigned in the static initializer.
 */
package resids;

public final class ViewIds {

    public static final int viewId1;

    public static final int viewId2;

    static {
        viewId1 = 2131296258;
        viewId2 = 2131296278;
    }

}
