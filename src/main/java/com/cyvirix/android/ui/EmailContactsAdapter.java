/*
 * Lists email contacts in rows and builds an alphabet index for fast scrolling. Each contact is
 * keyed by the first letter, upper-cased, of its display name, or of its email when the name is
 * empty. The constructor collects these letters once into sorted, de-duplicated section titles.
 * The two SectionIndexer methods then map between sections and positions by linear scans over the
 * same contact list.
 */
package com.cyvirix.android.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;

import com.cyvirix.android.R;
import com.cyvirix.android.models.EmailContact;
import com.cyvirix.android.ui.widget.ContactView;
import com.cyvirix.substruct.util.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EmailContactsAdapter extends ArrayAdapter<EmailContact> implements SectionIndexer {
    private final Activity activity;
    private List<EmailContact> contacts;
    /**
     * Filled once in the constructor; later changes to the contact list do not update these
     * titles.
     */
    private String[] sectionTitles;

    @Override
    public Object[] getSections() {
        return sectionTitles;
    }

    public EmailContactsAdapter(Activity activity, List<EmailContact> contacts) {
        super(activity, 0, contacts);
        this.activity = activity;
        this.contacts = contacts;

        // Each name must be non-empty, because substring(0, 1) throws on an empty string. For
        // example, "bob", "Ann" and an unnamed "carl@x" give the sections A, B, C.
        Set<String> firstLetters = new HashSet<String>();
        for (EmailContact contact : contacts) {
            String name = Strings.isEmpty(contact.displayName) ? contact.email : contact.displayName;
            firstLetters.add(name.substring(0, 1).toUpperCase());
        }
        List<String> letters = new ArrayList<String>(firstLetters);
        Collections.sort(letters);
        sectionTitles = letters.toArray(new String[letters.size()]);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactView contactView;
        // A recycled row is reused as a ContactView; only a missing one is inflated.
        if (convertView == null) {
            contactView = (ContactView) LayoutInflater.from(activity).inflate(R.layout.listitem_contact, parent, false);
        } else {
            contactView = (ContactView) convertView;
        }

        contactView.setContact(getItem(position));
        return contactView;
    }

    @Override
    public int getPositionForSection(int i) {
        // An index past the end maps to the last position, which is -1 when the list is empty.
        if (i >= sectionTitles.length) {
            return contacts.size() - 1;
        }

        String sectionTitle = sectionTitles[i];
        // Returns the first contact whose key letter matches, so a section points at its first
        // member only if the list is grouped by that letter. A letter that is not found gives
        // position 0.
        for (int position = 0; position < contacts.size(); position++) {
            EmailContact contact = contacts.get(position);
            String displayName = contact.displayName;
            if (Strings.isEmpty(displayName)) {
                displayName = contact.email;
                if (displayName.substring(0, 1).toUpperCase().equals(sectionTitle)) {
                    return position;
                }
            } else if (displayName.substring(0, 1).toUpperCase().equals(sectionTitle)) {
                return position;
            }
        }

        return 0;
    }

    @Override
    public int getSectionForPosition(int i) {
        // With no contacts, every position maps to section 0.
        if (contacts.size() == 0) {
            return 0;
        }
        String currentLetter;
         // A position past the end is clamped to the last contact, and its letter comes from the
         // name chosen by Strings.firstNonEmpty.
         if (i >= contacts.size()) {
            currentLetter = Strings.firstNonEmpty(contacts.get(contacts.size() - 1).displayName, contacts.get(contacts.size() - 1).email).substring(0, 1).toUpperCase();
        } else {
             currentLetter = Strings.firstNonEmpty(contacts.get(i).displayName, contacts.get(i).email).substring(0, 1).toUpperCase();
        }

        // This is a linear search of the sorted titles; a letter that is not among them falls back
        // to section 0.
        for (int position = 0; position < sectionTitles.length; position++) {
            if (sectionTitles[position].equals(currentLetter)) {
                return position;
            }
        }

        return 0;
    }
}
