package com.cyvirix.android.models.pushes;

/**
 * One line of a list push: its text and whether it is checked.
 */
public class ListPush$ListItem {
    public final String text;
    public final boolean checked;

    ListPush$ListItem(String text, boolean checked) {
        this.text = text;
        this.checked = checked;
    }
}
