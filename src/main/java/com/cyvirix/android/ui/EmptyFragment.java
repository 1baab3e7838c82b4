/*
 * A fragment with no members of its own; all its behavior comes from base.BaseFragment.
 */
package com.cyvirix.android.ui;

import base.BaseFragment;

public class EmptyFragment extends BaseFragment {}
