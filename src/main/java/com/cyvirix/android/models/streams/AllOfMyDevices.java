/*
 * A fixed stream for all of the user's devices, with a constant iden and no state.
 */
package com.cyvirix.android.models.streams;

import com.cyvirix.android.models.pushes.Push;
import com.cyvirix.substruct.app.BaseApplication;

public class AllOfMyDevices implements Stream {
    @Override
    public int compareTo(Object o) {
        // Always sorts first when it is the receiver, and Device.compareByRecency returns 1
        // against it to agree.
        return -1;
    }

    @Override
    public final String getIdentifier() {
        return getIden();
    }

    @Override
    public final String getType() {
        return "all_my_devices";
    }

    @Override
    public final String getIden() {
        return "all-of-my-devices";
    }

    @Override
    public final int getActiveIconResBase() {
        return 0;
    }

    @Override
    public final String getImageUrl() {
        return null;
    }

    @Override
    public final String getName() {
        return BaseApplication.instance.getString(2131165510);
    }

    @Override
    public final String getSubtitle() {
        return "";
    }

    @Override
    public final String getSelection() {
        // The empty selection is paired with zero arguments, so no placeholder needs a value.
        return "";
    }

    @Override
    public final String[] getSelectionArgs() {
        return new String[0];
    }

    @Override
    public final boolean hasPushes() {
        return true;
    }

    @Override
    public final Push getLatestPush() {
        // There is no latest push: this returns null and setLatestPush ignores its argument.
        return null;
    }

    @Override
    public final void setLatestPush(Push push) {
    }

    @Override
    public final int getIconResBase() {
        return 2130837641;
    }

    @Override
    public boolean equals(Object o) {
        // All instances are equal, and hashCode uses the constant iden, so equal objects share one
        // hash.
        return o instanceof AllOfMyDevices;
    }

    @Override
    public int hashCode() {
        return getIden().hashCode();
    }
}
