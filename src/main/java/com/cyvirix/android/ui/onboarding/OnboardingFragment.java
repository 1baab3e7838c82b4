package com.cyvirix.android.ui.onboarding;

import base.BaseFragment;

/** An abstract fragment that OnboardingActivity can show */
public abstract class OnboardingFragment extends BaseFragment {
}
