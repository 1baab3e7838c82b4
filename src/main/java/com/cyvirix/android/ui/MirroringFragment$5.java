package com.cyvirix.android.ui;

import android.view.View;

import butterknife.ButterKnife$Action;

/**
 * Applied to each of secondarySettings with the current mirroring status.
 */
class MirroringFragment$5 implements ButterKnife$Action<View> {
    final MirroringFragment fragment;
    final boolean enabled;
    MirroringFragment$5(MirroringFragment mirroringfragment, boolean flag)
    {
        fragment=mirroringfragment;
        enabled=flag;
    }

    // Disabled settings stay visible but dimmed
    @Override
    public final void a(View view)
    {
        // The enabled flag and alpha change together: alpha is 1.0 when on and 0.54 when off.
        view.setEnabled(enabled);
        if(enabled)
        {
            view.setAlpha(1.0F);
            return;
        } else
        {
            view.setAlpha(0.54F);
            return;
        }
    }
}
