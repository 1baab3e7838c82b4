/*
 * Form modes; PICTURE and FILE both send as PushType.FILE.
 */
package com.cyvirix.android.ui;

public enum ComposePushType
{
    NOTE,
    LINK,
    PICTURE,
    FILE
}
