/*
 * Merges several typed stream lists into one ordered list and exposes only the entries that match
 * a text query to a list view. Each setter, and addStream, replaces or extends its own list and
 * then calls rebuild. rebuild concatenates all the lists from scratch and re-runs filter with the
 * saved query, so any data change keeps the current filter and ends in notifyDataSetChanged. All
 * adapter positions index the filtered list.
 */
package com.cyvirix.android.ui;

import android.content.Context;
import android.widget.BaseAdapter;

import com.cyvirix.android.models.streams.Channel;
import com.cyvirix.android.models.streams.Chat;
import com.cyvirix.android.models.streams.Contact;
import com.cyvirix.android.models.streams.Device;
import com.cyvirix.android.models.streams.Grant;
import com.cyvirix.android.models.streams.Stream;
import com.cyvirix.android.models.streams.Subscription;
import com.cyvirix.substruct.util.DataUtils;
import com.cyvirix.substruct.util.Strings;

import java.util.ArrayList;
import java.util.List;

abstract class CyvirixAdapter extends BaseAdapter {

    private final List<Stream> allStreams = new ArrayList<>();
    /**
     * Holds the subset of allStreams that matches query, in the same order; getCount, getItem and
     * getItemId all read it.
     */
    private final List<Stream> visibleStreams = new ArrayList<>();
    private final List<Stream> streams = new ArrayList<>();
    private final List<Device> devices = new ArrayList<>();
    private final List<Chat> chats = new ArrayList<>();
    private final List<Contact> contacts = new ArrayList<>();
    private final List<Grant> grants = new ArrayList<>();
    private final List<Subscription> subscriptions = new ArrayList<>();
    private final List<Channel> channels = new ArrayList<>();
    private final List<Stream> otherStreams = new ArrayList<>();

    /**
     * Stored lowercased, and empty matches every stream; rebuild re-applies it after each data
     * change.
     */
    private String query = "";
    protected final Context context;

    protected CyvirixAdapter(Context context) {
        this.context = context;
        init();
    }

    /**
     * Called from the constructor after context is set but before any subclass field initializers
     * run, so an override can't rely on its own fields.
     */
    protected void init() { }

    @Override
    public int getCount() {
        return visibleStreams.size();
    }

    @Override
    public Object getItem(int position) {
        return getStream(position);
    }

    public Stream getStream(int position) {
        return visibleStreams.get(position);
    }

    @Override
    public long getItemId(int i) {
        // The id is a hash of the stream's iden rather than its position, so a stream keeps its id
        // when filtering shifts it, as hasStableIds promises.
        return DataUtils.computeHash(getStream(i).getIden());
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * The order of these addAll calls sets the display order: plain streams, devices, chats,
     * contacts, grants, subscriptions, channels, then others.
     */
    private void rebuild() {
        allStreams.clear();

        allStreams.addAll(streams);
        allStreams.addAll(devices);
        allStreams.addAll(chats);
        allStreams.addAll(contacts);
        allStreams.addAll(grants);
        allStreams.addAll(subscriptions);
        allStreams.addAll(channels);
        allStreams.addAll(otherStreams);

        filter(query);
    }

    public void addStream(Stream stream) {
        streams.add(stream);
        rebuild();
    }

    public void setDevices(List<Device> devices) {
        this.devices.clear();
        this.devices.addAll(devices);
        rebuild();
    }

    public void setContacts(List<Contact> contacts) {
        this.contacts.clear();
        this.contacts.addAll(contacts);
        rebuild();
    }

    public void setChannels(List<Channel> channels) {
        this.channels.clear();
        this.channels.addAll(channels);
        rebuild();
    }

    public void filter(String query) {
        // A null query becomes empty, and the name and URL are lowercased too, so matching ignores
        // case: "Foo" matches a stream named "My Food".
        this.query = Strings.nullToEmpty(query).toLowerCase();
        visibleStreams.clear();

        for (Stream stream : allStreams) {
            String streamName = stream.getName().toLowerCase();
            String streamUrl = stream.getWebsiteUrl().toLowerCase();
            if (Strings.isEmpty(this.query) || streamName.contains(this.query) || streamUrl.contains(
                    this.query)) {
                visibleStreams.add(stream);
            }
        }
        notifyDataSetChanged();
    }
}
