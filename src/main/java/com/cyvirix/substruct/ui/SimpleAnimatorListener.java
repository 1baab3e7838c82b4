package com.cyvirix.substruct.ui;

import android.animation.AnimatorListenerAdapter;

/**
 * An animator listener whose callbacks do nothing unless overridden.
 */
public class SimpleAnimatorListener extends AnimatorListenerAdapter {
}
