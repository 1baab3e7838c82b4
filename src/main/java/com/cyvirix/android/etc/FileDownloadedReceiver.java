/*
 * Relays each download-completion broadcast to FileDownloadedService. It copies the
 * DownloadManager download id into the service intent, or -1 when the broadcast carries none.
 */
package com.cyvirix.android.etc;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class FileDownloadedReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        Intent service = new Intent(context, FileDownloadedService.class);
        service.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
        context.startService(service);
    }
}
