package com.cyvirix.android.ui;

class MirroringFragment$8$1
    implements Runnable
{
    final MirroringFragment$8 outer;

    MirroringFragment$8$1(MirroringFragment$8 handler)
    {
    	outer=handler;
    }

    @Override
    public void run()
    {
        // Runs after mirroring is turned on, so the switches reflect the change.
        outer.fragment.refreshSettings();
    }

}
