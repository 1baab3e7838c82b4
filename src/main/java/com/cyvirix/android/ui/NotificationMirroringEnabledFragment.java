/*
 * Shows a status screen whose single button sends the user back to LaunchActivity. The view is
 * inflated from the shared status layout and given the drawer status image. A click calls the
 * static openLaunchActivity with the activity captured when the view was created. That method
 * reuses an existing LaunchActivity and closes the current activity.
 */
package com.cyvirix.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyvirix.android.R;

public class NotificationMirroringEnabledFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup viewGroup = (ViewGroup)inflater.inflate(R.layout.screen_status_general, container, false);
        // Captured once here so the click listener uses the activity that hosted the fragment when
        // its view was built.
        final FragmentActivity activity = getActivity();
        ((ImageView)viewGroup.findViewById(R.id.status_image)).setImageResource(R.drawable.ic_status_drawer);
        viewGroup.findViewById(R.id.status_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLaunchActivity(activity);
            }
        });

        return viewGroup;
    }

    protected static void openLaunchActivity(Activity activity) {
        Intent intent = new Intent(activity, LaunchActivity.class);
        // CLEAR_TOP with SINGLE_TOP makes Android drop the activities above an existing
        // LaunchActivity and deliver the intent to that instance rather than create a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        // Finishes the calling activity so Back does not return to this status screen.
        activity.finish();
    }
}
