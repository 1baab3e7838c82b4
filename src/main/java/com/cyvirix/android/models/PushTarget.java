/*
 * Common base for parcelable items a push can target, exposing an id and a display name.
 */
package com.cyvirix.android.models;

import android.os.Parcelable;

public abstract class PushTarget implements Parcelable
{
    public abstract long getId();
    public abstract String getName();
}
