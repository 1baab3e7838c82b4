/*
 * Adapter for the contact suggestions: each row shows a photo, a display text and an email, and it
 * supports fast-scroll section jumps. Sections are computed once in the constructor from the array
 * it is given. getView reads rows through getItem, while the three SectionIndexer methods read the
 * kept array directly.
 */
package com.cyvirix.android.ui;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.cyvirix.android.R;
import com.cyvirix.android.google.contacts.GoogleContact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Sections are the distinct upper-cased first letters of each contact's display text: the name, or
 * the email when the name is empty. getPositionForSection returns the first contact in array order
 * whose upper-cased first letter is that section.
 */
public class GoogleContactsAdapter extends ArrayAdapter<GoogleContact> implements SectionIndexer {

    private final String[] mSections;
    private final GoogleContact[] mContacts;

    public GoogleContactsAdapter(Context context, int resource, GoogleContact[] objects) {
        super(context, resource, objects);
        // The array is kept for the section lookups, which index it by position.
        mContacts = objects;

        // The set drops repeated letters, and sorting gives alphabetical sections. For Bob, a
        // nameless amy@x and Ann, the letters are B, A and A, so the sections are [A, B].
        Set<String> sections = new HashSet<>();
        for (GoogleContact contact : objects) {
            // This uses the name's first character, or the email's when the name is empty,
            // upper-cased in the default locale. A contact with an empty name and an empty email
            // makes substring(0, 1) throw StringIndexOutOfBoundsException.
            sections.add((TextUtils.isEmpty(contact.name) ? contact.email.substring(0, 1) : contact.name.substring(0, 1)).toUpperCase());
        }

        final List<String> reduced = new ArrayList<>(sections);
        Collections.sort(reduced);
        mSections = reduced.toArray(new String[reduced.size()]);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is supplied. The holder keeps the three
        // child views so rebinding skips findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_google_contact, parent, false);
            ViewHolder holder = new ViewHolder();
            convertView.setTag(holder);

            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.text1 = (TextView) convertView.findViewById(android.R.id.text1);
            holder.text2 = (TextView) convertView.findViewById(android.R.id.text2);
        }

        ViewHolder h = (ViewHolder) convertView.getTag();

        GoogleContact contact = getItem(position);
        if (contact.thumbnail == null) {
            // A contact without a thumbnail shows a generic user icon, dimmed to alpha 96 of 255.
            // setImageAlpha exists only from API 16, so earlier devices show the icon at full
            // opacity.
            if (Build.VERSION.SDK_INT >= 16) h.image.setImageAlpha(96);
            h.image.setImageResource(R.drawable.ic_action_user);
        } else {
            // Alpha goes back to 255 because a recycled row may still be dimmed from a contact
            // without a thumbnail.
            if (Build.VERSION.SDK_INT >= 16) h.image.setImageAlpha(255);
            h.image.setImageURI(contact.thumbnail);
        }

        // Falls back to the email when the name is empty, the same rule the section letters use.
        h.text1.setText(TextUtils.isEmpty(contact.name) ? contact.email : contact.name);
        h.text2.setText(contact.email);

        return convertView;
    }

    @Override
    public Object[] getSections() {
        return mSections;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // An index past the last section maps to the last row. With no contacts that is -1.
        if (sectionIndex < mSections.length) {
            String section = mSections[sectionIndex];
            for (int i = 0; i < mContacts.length; ++i) {
                GoogleContact contact = mContacts[i];
                if ((TextUtils.isEmpty(contact.name) ? contact.email.substring(0, 1) : contact.name.substring(0, 1)).toUpperCase().equals(section)) return i;
            }
            // Row 0 is the fallback when no contact starts with that letter.
            return 0;
        } else {
            return mContacts.length - 1;
        }
    }

    @Override
    public int getSectionForPosition(int position) {
        // With sections [A, B], a contact named Bob at any position maps to section 1. A letter
        // that isn't found maps to section 0.
        GoogleContact contact = mContacts[position];
        String firstCharacter = (TextUtils.isEmpty(contact.name) ? contact.email.substring(0, 1) : contact.name.substring(0, 1)).toUpperCase();

        for (int i = 0; i < mSections.length; ++i) {
            String section = mSections[i];
            if (section.equals(firstCharacter)) return i;
        }
        return 0;
    }

    private static class ViewHolder {
        public ImageView image;
        public TextView text1;
        public TextView text2;
    }
}
