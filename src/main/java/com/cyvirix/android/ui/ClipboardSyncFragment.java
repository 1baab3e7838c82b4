/*
 * Shows an opt-in screen with two buttons that each close the host activity. Enable first calls
 * ClipboardService.setEnabled(true); ignore changes nothing before closing.
 */
package com.cyvirix.android.ui;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvirix.android.R;
import com.cyvirix.android.etc.ClipboardService;

public class ClipboardSyncFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_clipboard_sync, container, false);
        final View enable = view.findViewById(R.id.enable);
        final View ignore = view.findViewById(R.id.ignore);

        enable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before finish(), so turning it on does not depend on the
                // activity staying open.
                ClipboardService.setEnabled(true);
                getActivity().finish();
            }
        });

        ignore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        return view;
    }
}
