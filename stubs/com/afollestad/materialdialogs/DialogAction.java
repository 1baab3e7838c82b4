/*
 * Stand-in for com.afollestad.materialdialogs.DialogAction of material-dialogs 0.9.x
 * (com.afollestad.material-dialogs:core), which needs the support library and so cannot join
 * this AndroidX build. Only the members the app calls.
 */
package com.afollestad.materialdialogs;

public enum DialogAction {
    POSITIVE,
    NEUTRAL,
    NEGATIVE
}
