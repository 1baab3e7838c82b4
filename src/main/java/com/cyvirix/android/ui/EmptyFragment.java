package com.cyvirix.android.ui;

import com.cyvirix.substruct.ui.BaseFragment;

/**
 * Fragment that adds no view or behaviour of its own to BaseFragment.
 */
public class EmptyFragment extends BaseFragment {}
