package com.cyvirix.android.ui;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView$ViewHolder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvirix.android.R;
import com.cyvirix.android.providers.contacts.Contact;
import com.cyvirix.android.util.ThumbnailUtils;
import com.cyvirix.substruct.db.BaseCursor;
import com.cyvirix.substruct.ui.CursorRecyclerViewAdapter;
import com.cyvirix.substruct.ui.ViewHolder;

/**
 * Adapter over the contacts cursor. Rows are recycled, so check state comes from the fragment's
 * selectedContacts, never from the views.
 */
class InviteFriendsFragment$1 extends CursorRecyclerViewAdapter
{
    final InviteFriendsFragment fragment;

    InviteFriendsFragment$1(InviteFriendsFragment fragment,Context context)
    {
        super(context);
        this.fragment=fragment;
    }

    @Override
    public final RecyclerView$ViewHolder onCreateViewHolder(ViewGroup viewgroup, int i)
    {
        View view = LayoutInflater.from(viewgroup.getContext()).inflate(R.layout.list_item_contact, viewgroup, false);
        // The byte argument only selects the package-visible constructor; its value is ignored.
        return new InviteFriendsFragment$ContactViewHolder(fragment, view, (byte)0);
    }

    @Override
    public final void onViewRecycled(RecyclerView$ViewHolder viewholder)
    {
        ViewHolder holder = (ViewHolder)viewholder;
        super.onViewRecycled(holder);
        ((InviteFriendsFragment$ContactViewHolder)holder).checkBox.setOnCheckedChangeListener(null);
    }

    @Override
    public final void bindView(ViewHolder viewholder, Cursor cursor, int i)
    {
        BaseCursor baseCursor = BaseCursor.wrap(cursor);
        String name = baseCursor.getNonNullString("display_name");
        // Column data1 is read as the email, which is also the key into selectedContacts.
        String email = baseCursor.getNonNullString("data1");
        String photoUri = baseCursor.getStringOrDefault("photo_uri", "");

        Contact contact = new Contact(name, email, photoUri);
        InviteFriendsFragment$ContactViewHolder holder = (InviteFriendsFragment$ContactViewHolder)viewholder;
        holder.nameView.setText(contact.name);
        holder.numberView.setText(contact.email);
        ThumbnailUtils.loadUrlThumbnail(holder.photoView, contact.photoUri, R.drawable.ic_person_white);
        holder.view.setOnClickListener(new InviteFriendsFragment$1$1(this, holder));
        // The checked state is set before the new listener is attached, so restoring it does not
        // count as a user change.
        holder.checkBox.setChecked(fragment.selectedContacts.contains(contact.email));
        holder.checkBox.setOnCheckedChangeListener(new InviteFriendsFragment$1$2(this, contact));
    }
}
