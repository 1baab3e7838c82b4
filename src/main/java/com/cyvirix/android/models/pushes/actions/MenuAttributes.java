/*
 * Menu item id, show-as-action mode and icon resource for one push action.
 */
package com.cyvirix.android.models.pushes.actions;

public interface MenuAttributes {
    int getId();

    int getShowAsAction();

    int getIcon();
}
