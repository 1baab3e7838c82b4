/*
 * Contract for anything a push can be shown against: identity and sort keys, display text and
 * avatar, its latest push, and a selection with arguments.
 */
package app.model.push;

import android.widget.ImageView;

public interface PushTarget extends Comparable<PushTarget> {

    String getIden();
    String getKey();
    String getDescription();

    void loadImage(ImageView imageView);
    String getImageUrl();

    String getName(); // Name used for sorting

    Push getLatestPush();
    void setLatestPush(Push latest);

    String getSelection();
    String[] getSelectionArgs();
}
