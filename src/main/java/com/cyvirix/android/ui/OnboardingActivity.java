package com.cyvirix.android.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.cyvirix.android.R;

import app.base.SimpleActivity;

public class OnboardingActivity extends SimpleActivity {
    void showFragment(Fragment fragment) {
        // 4097: open transition, added to the back stack
        q()
                .b()
                .p(R.id.content, fragment)
                .s(4097)
                .f(null)
                .h();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The onboarding screens are always shown in portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.framelayout);

        // Only on first creation; a recreated activity has saved state and does not add the first
        // fragment again.
        if (savedInstanceState == null) {
            q()
                    .b()
                    .p(R.id.content, new MirroringOnboardingFragment())
                    .h();
        }
    }
}
