/*
 * First onboarding step, asking the user to turn on notification mirroring while an image cycles
 * between two drawables. Tapping enable sends a mirroring toggle and arms auto return, and tapping
 * skip moves to the next step. While resumed, the fragment registers a Messenger with Mirroring
 * and advances as soon as a message with a positive what arrives. Pausing unregisters that same
 * messenger, so the registration lasts only from onResume to onPause.
 */
package com.cyvirix.android.ui.onboarding;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyvirix.android.R;
import com.cyvirix.android.notifications.mirroring.MirroringAutoReturn;
import com.cyvirix.android.notifications.mirroring.Mirroring;
import com.cyvirix.substruct.track.Analytics;
import com.cyvirix.substruct.widget.CyclingTransitionDrawable;

public class OnboardingMirroringFragment extends OnboardingFragment {
    /**
     * Holds the messenger registered in onResume so that onPause can unregister the same instance;
     * a new one is created on every resume.
     */
    private Messenger messenger;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Analytics.newScreenEvent("onboarding_mirroring").report();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_onboarding_mirroring, container, false);

        OnboardingActivity activity = (OnboardingActivity) getActivity();
        Drawable[] drawables = new Drawable[] {
                activity.getResources().getDrawable(R.drawable.onboarding_mirroring_cyvirix),
                activity.getResources().getDrawable(R.drawable.onboarding_mirroring_whatsapp)
        };
        final CyclingTransitionDrawable animatedImage = new CyclingTransitionDrawable(drawables);
        // The first image is also set as the background, under the cycling drawable.
        ImageView animatedImageView = (ImageView) view.findViewById(R.id.animated_image);
        animatedImageView.setBackgroundResource(R.drawable.onboarding_mirroring_cyvirix);
        animatedImageView.setImageDrawable(animatedImage);
        animatedImage.reset();

        view.findViewById(R.id.enable_mirroring).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Mirroring.sendMirroringToggle(true);
                // Armed here and disarmed in the next onResume, so it stays armed only while the
                // user is away from this screen after tapping enable.
                MirroringAutoReturn.arm();
            }
        });

        view.findViewById(R.id.skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OnboardingActivity)getActivity()).nextStep();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Advance to the next step as soon as a positive state is reported.
        Mirroring.registerMessenger(messenger = new Messenger(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Any what above zero counts as positive: what = 1 advances the step, while what =
                // 0 or a negative value leaves it unchanged.
                boolean listenerCount = msg.what > 0;
                if (listenerCount) {
                    ((OnboardingActivity) getActivity()).nextStep();
                }
            }
        }));
        MirroringAutoReturn.disarm();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here keeps later messages from advancing the step while this fragment is
        // not resumed.
        Mirroring.unregisterMessenger(messenger);
    }
}
