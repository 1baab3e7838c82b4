/*
 * Writes fields into an Android Parcel as key-tagged records, each led by an int header whose low
 * 16 bits hold the key. Fixed-size values put their byte size in the header's high 16 bits.
 * Variable-size values set those bits to all ones and follow them with a length int, which is
 * patched after the body is written. Callers bracket an object's fields with beginObjectHeader and
 * finishObjectHeader, passing the returned position back.
 */
package parcel;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ParcelWriter {

    /**
     * Returns the body start position that finishObjectHeader needs; every field written between
     * the two calls counts toward the object's length.
     */
    public static int beginObjectHeader(Parcel out) {
        return writeHeaderStart(out, 20293);
    }

    public static void finishObjectHeader(Parcel out, int startIndex) {
        finishHeader(out, startIndex);
    }

    /**
     * A boolean takes a full 4-byte int, 1 or 0, with inline size 4.
     */
    public static void writeBoolean(Parcel out, int key, boolean value) {
        writeTypeHeader(out, key, 4);
        out.writeInt(value ? 1 : 0);
    }

    /**
     * This null rule holds for every nullable writer here: with the flag set, a header with inline
     * size 0 keeps the key present; without it, nothing at all is written for the field.
     */
    public static void writeBundle(Parcel out, int key, Bundle value, boolean sizeKnown) {
        if (value == null) {
            if (sizeKnown) {
                writeTypeHeader(out, key, 0);
            }

        } else {
            int startIndex = writeHeaderStart(out, key);
            out.writeBundle(value);
            finishHeader(out, startIndex);
        }
    }

    public static void writeBinder(Parcel out, int key, IBinder value, boolean sizeKnown) {
        if (value == null) {
            if (sizeKnown) {
                writeTypeHeader(out, key, 0);
            }

        } else {
            int startIndex = writeHeaderStart(out, key);
            out.writeStrongBinder(value);
            finishHeader(out, startIndex);
        }
    }

    public static void writeInt(Parcel out, int key, int value) {
        writeTypeHeader(out, key, 4);
        out.writeInt(value);
    }

    public static void writeIntArray(Parcel out, int key, int[] value, boolean sizeKnown) {
        if (value == null) {
            if (sizeKnown) {
                writeTypeHeader(out, key, 0);
            }

        } else {
            int startIndex = writeHeaderStart(out, key);
            out.writeIntArray(value);
            finishHeader(out, startIndex);
        }
    }

    public static void writeLong(Parcel out, int key, long value) {
        writeTypeHeader(out, key, 8);
        out.writeLong(value);
    }

    public static void writeLongObject(Parcel out, int key, Long value, boolean sizeKnown) {
        if (value == null) {
            if (sizeKnown) {
                writeTypeHeader(out, key, 0);
            }

        } else {
            // A non-null Long is written exactly as writeLong writes it.
            writeTypeHeader(out, key, 8);
            out.writeLong(value);
        }
    }

    public static void writeParcelable(Parcel out, int key, Parcelable value, int override, boolean sizeKnown) {
        if (value == null) {
            if (sizeKnown) {
                writeTypeHeader(out, key, 0);
            }

        } else {
            int startIndex = writeHeaderStart(out, key);
            // The int argument is passed on as the flags of writeToParcel.
            value.writeToParcel(out, override);
            finishHeader(out, startIndex);
        }
    }

    public static void writeString(Parcel out, int key, String value, boolean sizeKnown) {
        if (value == null) {
            if (sizeKnown) {
                writeTypeHeader(out, key, 0);
            }

        } else {
            int startIndex = writeHeaderStart(out, key);
            out.writeString(value);
            finishHeader(out, startIndex);
        }
    }

    public static void writeStringList(Parcel out, int key, List<String> value, boolean sizeKnown) {
        if (value == null) {
            if (sizeKnown) {
                writeTypeHeader(out, key, 0);
            }

        } else {
            int startIndex = writeHeaderStart(out, key);
            out.writeStringList(value);
            finishHeader(out, startIndex);
        }
    }

    public static <T extends Parcelable> void writeParcelableArray(Parcel out, int key, T[] value, int override, boolean sizeKnown) {
        if (value == null) {
            if (sizeKnown) {
                writeTypeHeader(out, key, 0);
            }

        } else {
            // The body is a count followed by one slot per element: 0 for a null element, or else
            // a length-prefixed element from writeParcelableBody.
            int startIndex = writeHeaderStart(out, key);
            int length = value.length;
            out.writeInt(length);

            for(int index = 0; index < length; ++index) {
                T element = value[index];
                if (element == null) {
                    out.writeInt(0);
                } else {
                    writeParcelableBody(out, element, override);
                }
            }

            finishHeader(out, startIndex);
        }
    }

    public static <T extends Parcelable> void writeParcelableList(Parcel out, int key, List<T> value, boolean sizeKnown) {
        if (value == null) {
            if (sizeKnown) {
                writeTypeHeader(out, key, 0);
            }

        } else {
            int startIndex = writeHeaderStart(out, key);
            int length = value.size();
            out.writeInt(length);

            for(int index = 0; index < length; ++index) {
                T element = value.get(index);
                if (element == null) {
                    out.writeInt(0);
                } else {
                    // List elements are always written with flags 0, unlike the array writer.
                    writeParcelableBody(out, element, 0);
                }
            }

            finishHeader(out, startIndex);
         }
    }

    // Writes the key with a placeholder size; finishHeader fills in the real size later.
    private static int writeHeaderStart(Parcel out, int key) {
        // ORing with -65536 sets every high bit, so this header can't be read as an inline size.
        // Keys must fit in 16 bits to stay clear of those bits.
        out.writeInt(key | -65536);
        out.writeInt(0);
        return out.dataPosition();
    }

    /**
     * The placeholder sits 4 bytes before startIndex. For a header written at 0, the key takes
     * bytes 0–3 and the placeholder 4–7, so startIndex is 8. A 12-byte body ends at 20; the code
     * seeks to 4, writes 12, then returns to 20 so later writes append.
     */
    private static void finishHeader(Parcel out, int startIndex) {
        int endIndex = out.dataPosition();
        out.setDataPosition(startIndex - 4);
        out.writeInt(endIndex - startIndex);
        out.setDataPosition(endIndex);
    }

    private static void writeTypeHeader(Parcel out, int key, int sizeType) {
        // The shift binds tighter than |, so key 3 with size 4 gives 0x00040003; a key of 65536 or
        // more would spill into the size bits.
        out.writeInt(key | sizeType << 16);
    }

    private static void writeParcelableBody(Parcel out, Parcelable element, int override) {
        // The slot at paramIndex first holds 1 and is then overwritten with the body's byte count,
        // so a reader sees each element's length before its bytes.
        int paramIndex = out.dataPosition();
        out.writeInt(1);
        int startIndex = out.dataPosition();
        element.writeToParcel(out, override);
        int endIndex = out.dataPosition();
        out.setDataPosition(paramIndex);
        out.writeInt(endIndex - startIndex);
        out.setDataPosition(endIndex);
    }
}
