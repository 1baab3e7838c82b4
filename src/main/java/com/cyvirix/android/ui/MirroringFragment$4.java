package com.cyvirix.android.ui;

import android.content.Intent;
import android.view.View;

import com.cyvirix.android.ui.widget.AppMirroringSettingsActivity;

class MirroringFragment$4
    implements View.OnClickListener
{

    final MirroringFragment fragment;

    MirroringFragment$4(MirroringFragment mirroringfragment)
    {
        fragment = mirroringfragment;
    }

    @Override
    public void onClick(View view)
    {
        // The fragment's activity is used as the context, so this works only while the fragment is
        // attached.
        fragment.startActivity(new Intent(fragment.getActivity(), AppMirroringSettingsActivity.class));
    }
}
