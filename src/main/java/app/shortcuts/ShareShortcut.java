package app.shortcuts;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.os.Build;

import androidx.core.graphics.drawable.IconCompat;

import java.util.Set;

/**
 * A direct-share shortcut: a dynamic shortcut with share-target categories, published through
 * ShortcutHelper.
 */
public final class ShareShortcut {
    final Context context;
    final String id;
    CharSequence shortLabel;
    IconCompat icon;
    Intent intent;
    boolean longLived;
    Set<String> categories;

    private ShareShortcut(Context context, String id) {
        this.context = context;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * The platform shortcut (API 25 and later; long-lived from API 29).
     */
    ShortcutInfo toShortcutInfo() {
        ShortcutInfo.Builder builder = new ShortcutInfo.Builder(context, id)
                .setShortLabel(shortLabel)
                .setIntent(intent);
        if (icon != null) {
            builder.setIcon(icon.toIcon());
        }
        if (categories != null) {
            builder.setCategories(categories);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            builder.setLongLived(longLived);
        }
        return builder.build();
    }

    public static class Builder {
        private final ShareShortcut shortcut;

        public Builder(Context context, String id) {
            shortcut = new ShareShortcut(context, id);
        }

        public Builder setShortLabel(CharSequence label) {
            shortcut.shortLabel = label;
            return this;
        }

        public Builder setIcon(IconCompat icon) {
            shortcut.icon = icon;
            return this;
        }

        public Builder setIntent(Intent intent) {
            shortcut.intent = intent;
            return this;
        }

        public Builder setLongLived(boolean longLived) {
            shortcut.longLived = longLived;
            return this;
        }

        public Builder setCategories(Set<String> categories) {
            shortcut.categories = categories;
            return this;
        }

        public ShareShortcut build() {
            if (shortcut.shortLabel == null || shortcut.shortLabel.length() == 0) {
                throw new IllegalArgumentException("Shortcut must have a non-empty label");
            }
            if (shortcut.intent == null) {
                throw new IllegalArgumentException("Shortcut must have an intent");
            }
            return shortcut;
        }
    }
}
