/*
 * Shows a horizontal strip of push targets, with the default user first and then the sorted cached
 * devices, above a content area that starts with a ChatListFragment in PUSHABLE mode. Choosing a
 * target, or launching with a stream key or shortcut ID that resolves to one, replaces the content
 * with a StreamFragment for it. The strip's holder is hidden whenever the content is a
 * StreamFragment; this is checked on resume and after each replacement.
 */
package app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.Analytics;
import app.model.push.DefaultUser;
import app.model.push.PushTarget;
import app.sync.SyncCache;
import app.util.Events;
import app.util.StringUtils;

import com.cyvirix.android.R;
import com.cyvirix.android.ui.StreamFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShareTargetsFragment extends DeferredLoadFragment {
    private RecyclerView devices;
    private FrameLayout holder;
    private View loadingView;

    private void updateHolderVisibility() {
        if (getChildFragmentManager().findFragmentById(R.id.content) instanceof StreamFragment) {
            this.holder.setVisibility(8);
        } else {
            this.holder.setVisibility(0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateHolderVisibility();
    }

    @Override // app.fragments.DeferredLoadFragment
    protected void loadContent(Bundle bundle) {
        this.loadingView.setVisibility(8);
        Intent intent = requireActivity().getIntent();
        // The key comes from stream_key or the shortcut ID extra through
        // StringUtils.firstNonEmpty. The default user's key maps to DefaultUser.INSTANCE and any
        // other key is looked up in SyncCache.devices; a key that resolves to nothing falls
        // through to the normal list.
        if (intent.hasExtra("stream_key") || intent.hasExtra("android.intent.extra.shortcut.ID")) {
            String firstNonEmpty = StringUtils.firstNonEmpty(intent.getStringExtra("stream_key"), intent.getStringExtra("android.intent.extra.shortcut.ID"));
            PushTarget pushTarget = firstNonEmpty.equals(DefaultUser.INSTANCE.getKey()) ? DefaultUser.INSTANCE : SyncCache.devices.getByKey(firstNonEmpty);
            if (pushTarget != null) {
                // Handled here directly: loadContent may run from onStart, before this fragment
                // receives events (from onResume), and a posted request would then go unseen.
                onEventMainThread(new ConversationAdapter2.ArchiveRequest(pushTarget));
                Analytics.newEvent("direct_share_used").putString("referrer", intent.getStringExtra("android.intent.extra.REFERRER")).send();
                // Returning here leaves the strip without an adapter and adds no ChatListFragment.
                return;
            }
        }
        ArrayList arrayList = new ArrayList();
        arrayList.addAll(SyncCache.devices.copyAll());
        // The list is sorted before DefaultUser is inserted, so the default user is always first
        // and never takes part in the comparison.
        Collections.sort(arrayList);
        arrayList.add(0, DefaultUser.INSTANCE);
        this.devices.setAdapter(new ShareTargetAdapter(this, arrayList));
        if (bundle == null) {
            getChildFragmentManager().beginTransaction().replace(R.id.content, ChatListFragment.newInstance(ChatListFragment.ChatListMode.PUSHABLE)).setTransition(4097).commit();
        }
    }

    public void onEventMainThread(ConversationAdapter2.ArchiveRequest archiveRequest) {
        // commitNowAllowingStateLoss runs the transaction immediately, so updateHolderVisibility
        // already finds the StreamFragment and hides the strip.
        getChildFragmentManager().beginTransaction().replace(R.id.content, StreamFragment.newInstance(archiveRequest.conversation)).setTransition(4097).commitNowAllowingStateLoss();
        updateHolderVisibility();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_share_targets, viewGroup, false);
        this.holder = (FrameLayout) inflate.findViewById(R.id.devices_holder);
        this.devices = (RecyclerView) inflate.findViewById(R.id.devices);
        this.loadingView = inflate.findViewById(R.id.loading);
        this.devices.setLayoutManager(new LinearLayoutManager(requireActivity(), 0, false));
        return inflate;
    }
}
