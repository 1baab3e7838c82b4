package app.fragments;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.model.push.Device2;

/**
 * Loader for the target list, created with the current search text.
 */
public class TargetsLoader extends app.base.BaseLoader<List<Device2>> {
    private final String query;

    public TargetsLoader(Context context, String query) {
        super(context);
        this.query = query;
    }

    @Override // app.base.BaseLoader
    public List<Device2> loadInBackground() {
        // Returns a new list on every load.
        List<Device2> targets = new ArrayList<>();
        // The typed text is the one target once it is an e-mail address; a chat with it starts on a tap.
        if (query != null && android.util.Patterns.EMAIL_ADDRESS.matcher(query.trim()).matches()) {
            Device2 target = new Device2();
            target.iden = query.trim();
            target.name = target.iden;
            target.model = target.iden;
            targets.add(target);
        }
        return targets;
    }
}
