/*
 * Keeps ViewServer's window list in step with the activity lifecycle: the window is added in
 * onCreate, marked focused in onResume and removed in onDestroy, each only when the build is
 * debuggable. Every call goes through ViewServer.get with the activity cast to Context.
 */
package com.cyvirix.android.ui.components;

import android.content.Context;
import android.os.Bundle;

import com.cyvirix.substruct.app.BaseActivity;
import com.cyvirix.substruct.components.Component;
import com.cyvirix.substruct.ui.ViewServer;
import com.cyvirix.substruct.util.AndroidUtils;

/**
 * Registers the activity with the view server in debuggable builds.
 */
public class DebugViewServerComponent extends Component
{
    public DebugViewServerComponent(BaseActivity activity)
    {
        super(activity);
    }

    @Override
    public final boolean onCreate(Bundle savedInstanceBundle)
    {
        super.onCreate(savedInstanceBundle);
        if (AndroidUtils.isDebuggable())
        {
            ViewServer.get((Context) activity).addWindow(activity);
        }
        // Always returns false, whether or not the window was registered.
        return false;
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        if (AndroidUtils.isDebuggable())
        {
            ViewServer.get((Context) activity).setFocusedWindow(activity);
        }
    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();
        if (AndroidUtils.isDebuggable())
        {
            // Pairs with the addWindow call in onCreate; both sit behind the same isDebuggable
            // check, so additions and removals stay balanced.
            ViewServer.get((Context) activity).removeWindow(activity);
        }
    }
}
