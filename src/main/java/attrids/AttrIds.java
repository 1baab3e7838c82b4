/*
 * Exposes one int constant, assigned once in the static initializer.
 */
package attrids;

public final class AttrIds {

    public static final int attrId;

    static {
        attrId = 2130903764;
    }

}
