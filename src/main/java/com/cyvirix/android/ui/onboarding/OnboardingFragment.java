package com.cyvirix.android.ui.onboarding;

import com.cyvirix.substruct.ui.BaseFragment;

/** An abstract fragment that OnboardingActivity can show */
public abstract class OnboardingFragment extends BaseFragment {
}
