/*
 * A push that keeps only the base push fields and offers no share intent.
 */
package com.cyvirix.android.models.pushes;

import android.content.Intent;

public class DeletedPush extends Push {
    protected DeletedPush(Push push) {
        super(push);
    }

    @Override
    public final Intent getShareIntent() {
        throw new UnsupportedOperationException();
    }
}
