/*
 * Plain device record whose equality and hash depend only on iden; the other public fields are
 * ignored when comparing.
 */
package app.model.push;

import java.util.Objects;

public final class Device2 {

    public String iden;

    public String name;

    public String model;

    public String manufacturer;

    public boolean pushable;

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Device2) {
            return iden.equals(((Device2)obj).iden);
        }

        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(iden);
    }
}
