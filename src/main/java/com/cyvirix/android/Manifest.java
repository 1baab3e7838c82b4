/*
 * Declares the app's custom permission names as string constants for code that needs to refer to
 * them.
 */
package com.cyvirix.android;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.cyvirix.android.permission.C2D_MESSAGE";
    public static final String DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION="com.cyvirix.android.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";
  }
}
