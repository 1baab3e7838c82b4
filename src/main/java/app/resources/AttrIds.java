package app.resources;

import com.cyvirix.android.R;

/**
 * Attribute sets read by the app's own views with obtainStyledAttributes. The order of each array
 * is the index the view reads (and must be ascending by id, as obtainStyledAttributes needs).
 */
public final class AttrIds {
    /** SettingsOption: 0 description, 1 title, 2 ribbon, 3 switch. */
    public static final int[] settingsOption = {
            R.attr.settingsOptionDescription,
            R.attr.settingsOptionTitle,
            R.attr.settingsOptionRibbon,
            R.attr.settingsOptionSwitch,
    };

    /** SquareImageView: 0 aspect mode. */
    public static final int[] squareImageView = {
            R.attr.squareAspectMode,
    };

    private AttrIds() {
    }
}
