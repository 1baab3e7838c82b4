/*
 * The five kinds of push. Each kind maps to an inbox icon and a background colour, and NOTE also
 * serves as the default for both. The lower-case string form matches the JSON type names that
 * BasePush upper-cases to look up a constant.
 */
package com.cyvirix.android.models.pushes;

import com.cyvirix.android.R;

import java.util.Locale;

public enum PushType {
    NOTE, LINK, FILE, ADDRESS, LIST;

    /**
     * The icon that marks a push of this type in the inbox.
     */
    public final int getIconResId() {
        switch (this) {
            case LINK: return R.drawable.ic_inbox_link;
            case FILE: return R.drawable.ic_inbox_file;
            case ADDRESS: return R.drawable.ic_inbox_address;
            case LIST: return R.drawable.ic_inbox_list;
            default: return R.drawable.ic_inbox_note;
        }
    }

    /**
     * The colour behind that icon.
     */
    public final int getBackgroundResId() {
        switch (this) {
            case LINK: return R.color.push_type_link;
            case FILE: return R.color.push_type_file;
            case ADDRESS: return R.color.push_type_address;
            case LIST: return R.color.push_type_list;
            default: return R.color.push_type_note;
        }
    }

    /**
     * Checks identity against each argument in turn; with no arguments it returns false.
     */
    public final boolean isAnyOf(PushType... types) {
        for (PushType type : types) {
            if (this == type) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final String toString() {
        // Gives the lower-case JSON form, so LINK becomes "link".
        return name().toLowerCase(Locale.US);
    }
}
