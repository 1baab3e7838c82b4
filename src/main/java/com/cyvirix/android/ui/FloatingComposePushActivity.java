/*
 * Inherits all ComposePushActivity behavior unchanged, under its own class name.
 */
package com.cyvirix.android.ui;

public class FloatingComposePushActivity extends ComposePushActivity {
}
