/*
 * Browses one directory on another device. It sends an ephemeral directory-listing request, shows
 * a spinner until a reply arrives, and then shows the listed entries through RemoteFileAdapter.
 * Replies arrive as StreamingService events in the onEventMainThread handlers. Listings and parent
 * paths go into static maps keyed by device iden, "_" and path, so they outlive the fragment and a
 * revisit can skip the request. File and thumbnail requests use the same push envelope, with the
 * payload optionally encrypted end to end. Thumbnails land in a shared LRU cache, and
 * ThumbnailLoader then triggers a refresh.
 */
package com.cyvirix.android.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.analytics.Analytics;

import push.EphemeralSender;

import base.BaseFragment2;

import app.sync.SyncCache;

import androidx.collection.LruCache;

import com.cyvirix.android.R;
import com.cyvirix.android.etc.StreamingService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.fragments.DialogDismissDelegate;

import com.afollestad.materialdialogs.MaterialDialog;

import app.model.push.Device;
import app.model.push.FileEntry;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.AccountUtil;
import app.util.CrashReporter;
import app.util.EndToEndCrypto;
import app.util.Events;

public class RemoteFilesFragment extends BaseFragment2 {
    /**
     * Static, so listings survive across fragment instances. Keys join device iden and path, so
     * device "abc" with path "~/Music" is stored under "abc_~/Music".
     */
    private static Map<String, List<FileEntry>> fileListCache = new HashMap<String, List<FileEntry>>();
    /**
     * Maps a directory's key to its parent path. A directory with no entry gets no parent menu
     * item.
     */
    private static Map<String, String> parentPathCache = new HashMap<String, String>();
    /**
     * Bounded at 6 MB by bitmap byte count. For example, a 100 by 100 ARGB_8888 bitmap counts as
     * 40,000 bytes, and once the total passes the bound the least recently used entries are
     * evicted.
     */
    final static LruCache<String, Bitmap> thumbnailCache = new LruCache<String, Bitmap>(6 * 1024 * 1024){
        @Override protected int sizeOf(String key, Bitmap bitmap){
            return bitmap.getByteCount();
        }
    };
    /**
     * requestThumbnail stores this under a path's key before sending, and it stays there until
     * ThumbnailLoader puts the real bitmap in its place. It counts as 1 byte in the cache.
     */
    final static Bitmap placeholderBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
    Device streamDevice;
    private View directoryBarView;
    private RemoteFileAdapter fileAdapter;
    private String directoryPath;
    /**
     * Progress dialogs for file requests, keyed by the requested path. An entry is dismissed when
     * the request is confirmed and removed when its dialog is dismissed.
     */
    private Map<String, Dialog> pendingDialogs = new HashMap<String, Dialog>();

    // Static entry point used by the dismiss listener class.
    public static void dispatchDialogDismissed(RemoteFilesFragment fragment, String path, DialogInterface dialog){
        fragment.removePendingDialog(path, dialog);
    }

    /**
     * Only the device key and path are stored in the arguments; onCreate reads them back and looks
     * the device up in SyncCache.
     */
    static RemoteFilesFragment newInstance(Device streamDevice, String directoryPath){
        final RemoteFilesFragment fragment = new RemoteFilesFragment();
        final Bundle arguments = new Bundle();
        arguments.putString("stream_key", streamDevice.getKey());
        arguments.putString(Intent.EXTRA_TEXT, directoryPath);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * The entry is removed by path alone; the dialog argument is not compared.
     */
    private void removePendingDialog(String path, DialogInterface dialog){
        pendingDialogs.remove(path);
    }

    /**
     * The payload names this user, the target device and the path. When encryption is enabled, the
     * whole payload JSON becomes ciphertext inside an object flagged as encrypted; otherwise it is
     * sent as plain JSON. JSON or encryption failures are rethrown unchecked.
     */
    private void requestDirectoryListing(){
        try{
            final JSONObject payload = new JSONObject();
            payload.put("type", "remote_directory_request");
            payload.put("source_user_iden", AccountUtil.getUserIden());
            payload.put("target_device_iden", streamDevice.iden);
            payload.put("path", directoryPath);
            final JSONObject thisWrapper = new JSONObject();
            thisWrapper.put("type", "push");
            if(EndToEndCrypto.isEncryptionEnabled()){
                final JSONObject encryptedPayload = new JSONObject();
                encryptedPayload.put("encrypted", true);
                encryptedPayload.put("ciphertext", EndToEndCrypto.encrypt(payload.toString()));
                thisWrapper.put("push", encryptedPayload);
            }
            else {
                thisWrapper.put("push", payload);
            }
            EphemeralSender.postEphemeral(thisWrapper, true);
        }
        catch(Exception ex){
            throw new RuntimeException(ex);
        }
    }

    /**
     * With a cached listing the spinner is hidden and the files are shown; without one the spinner
     * shows. The empty view appears only when a listing is cached and holds no entries, so a
     * pending request never reads as an empty folder. Invalidating the options menu re-runs
     * onCreateOptionsMenu, so the parent item appears once a parent path is known.
     */
    final void refreshContent(){
        final List<FileEntry> cachedFileList = fileListCache.get(streamDevice.iden + "_" + directoryPath);
        if(cachedFileList != null){
            loadingView.setVisibility(View.GONE);
            fileAdapter.setFiles(cachedFileList);
        }
        else {
            loadingView.setVisibility(View.VISIBLE);
        }
        fileAdapter.notifyDataSetChanged();
        getActivity().invalidateOptionsMenu();
        setEmptyVisible(cachedFileList != null && fileAdapter.getItemCount() == 0);
    }

    private void setEmptyVisible(boolean visible){
        emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
        emptyText.setText(R.string.label_no_files);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // If a fragment tagged with the parent path is still in the manager holding this one, pop
        // back to that back stack entry. Flags of 0 leave that entry on top. Otherwise post an
        // event that opens the parent fresh.
        if(item.getItemId() == R.id.menu_parent){
            if(requireFragmentManager().findFragmentByTag(parentPathCache.get(streamDevice.iden + "_" + directoryPath)) != null){
                requireFragmentManager().popBackStack(
                    parentPathCache.get(streamDevice.iden + "_" + directoryPath),
                    0
                );
            }
            else {
                Events.post(new RemoteFileAdapter.FileRequestEvent(streamDevice, parentPathCache.get(streamDevice.iden + "_" + directoryPath)));
            }
            return true;
        }
        else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        getActivity().setTitle(streamDevice.getName());
        if(!fileListCache.containsKey(streamDevice.iden + "_" + directoryPath)){
            requestDirectoryListing();
        }
        refreshContent();
    }

    @Override
    public void onStart(){
        super.onStart();
        // The root directory gets no path bar.
        if(!directoryPath.equals("~")){
            final LaunchActivity launchActivity = (LaunchActivity)getActivity();
            final LayoutInflater layoutInflater = launchActivity.getLayoutInflater();
            directoryBarView = layoutInflater.inflate(R.layout.stub_directory_bar, launchActivity.toolbarExtended, false);
            final TextView directoryPathView = (TextView)directoryBarView.findViewById(R.id.directory_path);
            directoryPathView.setText(directoryPath);
            launchActivity.toolbarExtended.addView(directoryBarView);
        }
    }

    @Override
    public void onStop(){
        super.onStop();
        final LaunchActivity launchActivity = (LaunchActivity)getActivity();
        launchActivity.toolbarExtended.removeView(directoryBarView);
    }

    /**
     * Uses the same envelope as the listing request and also adds this device's iden. After
     * sending, it shows an indeterminate progress dialog and records it under the path, so a later
     * confirmation event can dismiss it. The dismiss listener removes the entry. A failure in any
     * step is rethrown unchecked.
     */
    void requestFile(String path){
        try{
            final JSONObject payload = new JSONObject();
            payload.put("type", "remote_file_request");
            payload.put("source_user_iden", AccountUtil.getUserIden());
            payload.put("source_device_iden", AccountUtil.getDeviceIden());
            payload.put("target_device_iden", streamDevice.iden);
            payload.put("path", path);
            final JSONObject thisWrapper = new JSONObject();
            thisWrapper.put("type", "push");
            if(EndToEndCrypto.isEncryptionEnabled()){
                final JSONObject encryptedPayload = new JSONObject();
                encryptedPayload.put("encrypted", true);
                encryptedPayload.put("ciphertext", EndToEndCrypto.encrypt(payload.toString()));
                payload.put("type", "remote_file_request");
                thisWrapper.put("push", encryptedPayload);
            }
            else {
                thisWrapper.put("push", payload);
            }
            EphemeralSender.postEphemeral(thisWrapper, true);
            final MaterialDialog fileRequestDialog = new MaterialDialog.Builder(getActivity())
                .contentColorRes(R.color.text_primary)
                .content(R.string.desc_waiting_for_confirmation)
                .progress(true, 0)
                .dismissListener(new DialogDismissDelegate(RemoteFilesFragment.this, path))
                .show();
            pendingDialogs.put(path, fileRequestDialog);
            Analytics.trackEvent("remote_file_request_sent");
        }
        catch(Exception ex){
            throw new RuntimeException(ex);
        }
    }

    /**
     * The placeholder goes in before the request is sent, so the key is already present while the
     * reply is pending.
     */
    void requestThumbnail(String path){
        thumbnailCache.put(streamDevice.iden + "_" + path, placeholderBitmap);
        try{
            final JSONObject payload = new JSONObject();
            payload.put("type", "remote_thumbnail_request");
            payload.put("source_user_iden", AccountUtil.getUserIden());
            payload.put("source_device_iden", AccountUtil.getDeviceIden());
            payload.put("target_device_iden", streamDevice.iden);
            payload.put("path", path);
            final JSONObject thisWrapper = new JSONObject();
            thisWrapper.put("type", "push");
            if(EndToEndCrypto.isEncryptionEnabled()){
                final JSONObject encryptedPayload = new JSONObject();
                encryptedPayload.put("encrypted", true);
                encryptedPayload.put("ciphertext", EndToEndCrypto.encrypt(payload.toString()));
                thisWrapper.put("push", encryptedPayload);
            }
            else {
                thisWrapper.put("push", payload);
            }
            EphemeralSender.postEphemeral(thisWrapper, true);
        }
        catch(Exception ex){
            throw new RuntimeException(ex);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        fileAdapter = new RemoteFileAdapter(this);
        recyclerView.setAdapter(fileAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
    }

    /**
     * Listings from other devices are ignored. The file list is stored under the path named in the
     * reply, and so is its parent path. A parse failure is reported and dropped, which leaves the
     * spinner showing.
     */
    public void onEventMainThread(StreamingService.RemoteDirectoryEvent event){
        try{
            if(!event.payload.getString("source_device_iden").equals(streamDevice.iden)){
                return;
            }
            final List<FileEntry> files = new ArrayList<FileEntry>();
            final JSONArray directoryContentsJson = event.payload.getJSONArray("contents");
            for(int i = 0; i < directoryContentsJson.length(); i++){
                final JSONObject fileEntryJson = directoryContentsJson.getJSONObject(i);
                files.add(new FileEntry(fileEntryJson));
            }
            // refreshContent still reads this fragment's own key, so a reply for another path of
            // the same device only fills the cache for a later visit.
            fileListCache.put(streamDevice.iden + "_" + event.payload.getString("path"), files);
            // optString returns the null fallback when parent_path is absent, so a reply without
            // it stores no parent and hides the parent menu item.
            final String parentPath = event.payload.optString("parent_path", null);
            if(parentPath != null){
                parentPathCache.put(streamDevice.iden + "_" + event.payload.getString("path"), parentPath);
            }
            refreshContent();
        }
        catch(Throwable ex){
            CrashReporter.reportException(ex);
        }
    }

    /**
     * Handles only confirmations addressed to this device. It dismisses the waiting dialog for the
     * path if one is recorded, whose listener then removes the entry, and shows a dialog with an
     * OK button. Failures are reported, not thrown.
     */
    public void onEventMainThread(StreamingService.RemoteFileConfirmedEvent event){
        try{
            if(!event.payload.getString("target_device_iden").equals(AccountUtil.getDeviceIden())){
                return;
            }
            final String path = event.payload.getString("path");
            final Dialog dialog = pendingDialogs.get(path);
            if(dialog != null){
                dialog.dismiss();
            }
            new MaterialDialog
                .Builder(getActivity())
                .content(getString(R.string.desc_file_request_confirmed))
                .contentColorRes(R.color.text_primary)
                .negativeText(android.R.string.ok)
                .show();
        }
        catch(Throwable ex){
            CrashReporter.reportException(ex);
        }
    }

    /**
     * Handles only thumbnails from the device being browsed. Decoding and caching are handed to a
     * ThumbnailLoader started on the thread pool.
     */
    public void onEventMainThread(StreamingService.RemoteThumbnailEvent event){
        try{
            if(!event.payload.getString("source_device_iden").equals(streamDevice.iden)){
                return;
            }
            new ThumbnailLoader(this, event).executeOnThreadPool();
        }
        catch(Throwable ex){
            CrashReporter.reportException(ex);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        streamDevice = SyncCache.devices.getByKey(getArguments().getString("stream_key"));
        directoryPath = getArguments().getString(Intent.EXTRA_TEXT);
        setHasOptionsMenu(true);
        if(savedInstanceState == null){
            Analytics.trackScreen("remote_files");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        if(parentPathCache.get(streamDevice.iden + "_" + directoryPath) == null){
            menu.clear();
        }
        else {
            inflater.inflate(R.menu.fragment_remote_files, menu);
        }
    }

}
