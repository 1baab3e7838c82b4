/*
 * Common fields parsed from a server JSON object for synced models, plus the content URI each
 * subclass maps to.
 */
package app.model.push;

import android.net.Uri;

import org.json.JSONObject;

public abstract class BaseObject {

    // Universal stuff
    public final String iden;
    public final double created;
    public final double modified;
    public final boolean active;

    public final long createdMillis;
    public final long modifiedMillis;

    BaseObject(JSONObject jsonObject) {
        try {
            this.iden = jsonObject.getString("iden");
            this.created = jsonObject.optDouble("created", 0.0);
            this.modified = jsonObject.optDouble("modified", 0.0);
            this.active = jsonObject.optBoolean("active");
            // Fractional seconds are dropped before scaling, so created 12.7 gives 12000 ms.
            this.createdMillis = Double.valueOf(this.created).longValue() * 1000;
            this.modifiedMillis = Double.valueOf(this.modified).longValue() * 1000;
        } catch (Throwable throwable) {
            // Rethrows the checked JSONException from a missing iden without declaring it.
            throw lombok.Lombok.sneakyThrow(throwable);
        }
    }

    public abstract Uri getUri();
}
