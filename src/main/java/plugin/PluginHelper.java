package plugin;

import android.content.Intent;
import android.os.Bundle;

import java.util.Random;

/**
 * Tasker's extensions of the Locale plug-in protocol: which saved strings Tasker may fill with its
 * variables, and an id carried through a query so the answer can be matched to its request.
 */
public final class PluginHelper {
    private static final String EXTRA_PASS_THROUGH_DATA = "net.dinglisch.android.tasker.extras.PASS_THROUGH_DATA";
    private static final String KEY_MESSAGE_ID = "net.dinglisch.android.tasker.MESSAGE_ID";
    private static final String KEY_VARIABLE_REPLACE_KEYS = "net.dinglisch.android.tasker.extras.VARIABLE_REPLACE_KEYS";
    private static final Random random = new Random();

    public static final class Settings {
        /**
         * Names the bundle entries whose values Tasker replaces variables in before firing.
         */
        public static void setLabelKeys(Bundle bundle, String[] keys) {
            StringBuilder builder = new StringBuilder();
            for (String key : keys) {
                if (builder.length() > 0) builder.append(' ');
                builder.append(key);
            }
            bundle.putString(KEY_VARIABLE_REPLACE_KEYS, builder.toString());
        }
    }

    public static final class IntentIds {
        /**
         * Puts a new random id into the intent's pass-through data and returns it.
         */
        public static int generateId(Intent intent) {
            Bundle passThrough = intent.getBundleExtra(EXTRA_PASS_THROUGH_DATA);
            if (passThrough == null) {
                passThrough = new Bundle();
            }
            int id = random.nextInt();
            passThrough.putInt(KEY_MESSAGE_ID, id);
            intent.putExtra(EXTRA_PASS_THROUGH_DATA, passThrough);
            return id;
        }

        /**
         * Returns the id that came back in the intent's pass-through data, or -1 without one.
         */
        public static int getId(Intent intent) {
            Bundle passThrough = intent.getBundleExtra(EXTRA_PASS_THROUGH_DATA);
            if (passThrough == null || !passThrough.containsKey(KEY_MESSAGE_ID)) {
                return -1;
            }
            return passThrough.getInt(KEY_MESSAGE_ID);
        }
    }
}
