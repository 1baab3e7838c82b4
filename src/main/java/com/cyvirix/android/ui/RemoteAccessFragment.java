/*
 * Hosts the remote access screens in R.id.content as child fragments: a devices list once the user
 * is onboarded, or onboarding before that. Selecting a device pushes a file list for that device
 * at the path "~", and each file request pushes another file list. Each push goes on the back
 * stack named by its path or file id, so Back walks up the browsed levels. showDefaultContent
 * empties the whole stack and puts the base screen back.
 */
package com.cyvirix.android.ui;

import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cyvirix.android.R;
import base.BaseFragment;
import app.fragments.DeferredLoadFragment;
import app.util.AccountUtil;

public class RemoteAccessFragment extends DeferredLoadFragment {
    @Bind(R.id.loading) View mLoading;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_parent, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override protected final void loadContent(Bundle savedInstanceState) {
        mLoading.setVisibility(View.GONE);

        // After a restore the child fragments and back stack are already in place, so nothing is
        // added.
        if (savedInstanceState == null) {
            showDefaultContent();
        }
    }

    public void onEventMainThread(DeviceListAdapter.DeviceSelectedEvent event) {
        // The string "~" serves as the path, the fragment tag and the back stack entry name.
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.content, RemoteFilesFragment.newInstance(event.device, "~"), "~")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack("~")
                .commit();
    }

    public void onEventMainThread(RemoteFileAdapter.FileRequestEvent event) {
        // The file id doubles as tag and back stack name, so the entry for a given file can be
        // found later by that id.
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.content, RemoteFilesFragment.newInstance(event.device, event.fileId), event.fileId)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(event.fileId)
                .commit();
    }

    final void showDefaultContent() {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, and immediately, so the
        // replace below starts from an empty stack.
        getChildFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        BaseFragment fragment;
        if (AccountUtil.UserSettings.getBoolean("remote_files_onboarded")) {
            fragment = new RemoteDevicesFragment();
        } else {
            fragment = new OnboardRemoteAccessFragment();
        }

        // The base screen is not added to the back stack, so Back cannot remove it.
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.content, fragment)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .commit();
    }
}
