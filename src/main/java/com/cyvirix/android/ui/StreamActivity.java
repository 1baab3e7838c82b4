/*
 * Shows one stream, identified by an iden passed as an intent extra, in a StreamFragment and sets
 * the screen title to the stream's cached name. start builds the launching intent. After
 * authentication the fragment is added once, and each sync event reads the cache again, so the
 * title appears once the stream arrives.
 */
package com.cyvirix.android.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import butterknife.ButterKnife;

import com.cyvirix.android.R;
import com.cyvirix.android.models.streams.Stream;
import com.cyvirix.android.sync.StreamCache;
import com.cyvirix.android.etc.SyncReceiver;
import com.cyvirix.substruct.util.AndroidConstants;

import app.sync.SyncCache;

public class StreamActivity extends AuthenticatedActivity {
    public static final String STREAM_KEY = AndroidConstants.extraKey("stream_key");

    public static void start(Context context, String stream) {
        Intent intent = new Intent(context, StreamActivity.class);
        intent.putExtra(STREAM_KEY, stream);
        context.startActivity(intent);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stream);
        ButterKnife.bind(this);
    }

    @Override
    protected final void onAuthenticated(Bundle savedInstanceState) {
        String stream = getIntent().getStringExtra(STREAM_KEY);
        Stream s = StreamCache.findCachedStream(stream);

        // Only on a fresh start, because after recreation the fragment manager restores the
        // existing fragment and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            StreamFragment frag = StreamFragment.newInstance(SyncCache.findSyncable(stream));
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.stream_view, frag)
                    .commit();
        }

        // The title stays at its default until the stream is cached; the sync handler below
        // tries again.
        if (s != null) {
            setTitle(s.getName());
        }
    }

    /**
     * Runs on the main thread for each sync event and reads the cache again, which covers a stream
     * that wasn't cached at authentication and also picks up a changed name.
     */
    public void onEventMainThread(SyncReceiver.SyncEvent event) {
        String stream = getIntent().getStringExtra(STREAM_KEY);
        Stream s = StreamCache.findCachedStream(stream);

        if (s != null) {
            setTitle(s.getName());
        }
    }

}
