/*
 * Describes a registered device that pushes can be sent to, built from a server JSON object or
 * restored from a Parcel. create normalises the JSON: manufacturer and model get a capitalized
 * first letter, JSON nulls in optional fields become null, an unknown "kind" becomes null instead
 * of failing, and the "fingerprint" string is parsed as nested JSON into a Fingerprint. Device and
 * its Fingerprint are each parceled as Bundles keyed by their own STATE_ constants. The display
 * name is the nickname when set, otherwise manufacturer and model.
 */
package com.cyvirix.android.models;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.cyvirix.substruct.app.BaseApplication;

import java.util.Locale;

import org.json.JSONObject;

public class Device extends PushTarget 
{
    private static final String STATE_ID = "id";
	private static final String STATE_MANUFACTURER = "manufacturer";
	private static final String STATE_MODEL = "model";
	private static final String STATE_NICKNAME = "nickname";
    private static final String STATE_KIND = "kind";
    private static final String STATE_INSTALL_ID = "install_id";
    private static final String STATE_FINGERPRINT = "fingerprint";
	
    public static final Creator CREATOR = new Creator()
    {
        @Override
        public Device createFromParcel(final Parcel source)
        {
            return new Device(source);
        }

        @Override
        public Device[] newArray(final int size)
        {
            return new Device[size];
        }
    };

	public final long id;
	public final String manufacturer;
	public final String model;
	public final String nickname;
    public final Kind kind;
    public final String installId;
    public final Fingerprint fingerprint;
	
	/**
	 * The argument order puts fingerprint before installid, which differs from the field order, so
	 * callers must pass them accordingly.
	 */
	protected Device(final long id, final String manufacturer, final String model, final String nickname, final Kind type, final Fingerprint fingerprint, final String installid)
	{
		this.id = id;
		this.manufacturer = manufacturer;
		this.model = model;
		this.nickname = nickname;
        this.kind = type;
        this.fingerprint = fingerprint;
        this.installId = installid;
	}

    protected Device(Parcel source)
    {
        final Bundle state = source.readBundle(BaseApplication.instance.getClassLoader());
        this.id = state.getLong(STATE_ID);
        this.manufacturer = state.getString(STATE_MANUFACTURER);
        this.model = state.getString(STATE_MODEL);
        this.nickname = state.getString(STATE_NICKNAME);
        // Kind is stored as its lowercase toString, so it is uppercased with Locale.US to match
        // the constant names. The key is absent when kind was null.
        this.kind = state.containsKey(STATE_KIND) ? Kind.valueOf(state.getString(STATE_KIND).toUpperCase(Locale.US)) : null;
        // getParcelable rebuilds the nested Fingerprint using the application class loader that
        // was passed to readBundle.
        this.fingerprint = state.containsKey(STATE_FINGERPRINT) ? (Fingerprint) state.getParcelable(STATE_FINGERPRINT) : null;
        this.installId = state.getString(STATE_INSTALL_ID);
    }
	
	@Override
	public String toString()
	{
	    // For example, manufacturer "Foo" and model "Bar" with no nickname give "Foo Bar".
	    return TextUtils.isEmpty(this.nickname) ? this.manufacturer + " " + this.model : this.nickname;
	}
	
	public static Device create(final JSONObject device) throws Exception
	{
	    final long id = device.getLong("id");
        final String manufacturer = capitalize(device.getString("manufacturer"));
        final String model = capitalize(device.getString("model"));
        final String nickname = device.isNull("nickname") ? null : device.getString("nickname");
        final String kind = device.isNull("kind") ? null : device.getString("kind");
        // A missing, JSON-null or empty fingerprint string yields a null Fingerprint, while
        // malformed JSON makes create throw.
        final Fingerprint fingerprint = Fingerprint.create(device.isNull("fingerprint") ? null : device.getString("fingerprint"));
        final String installid = device.isNull("android_install_identifier") ? null : device.getString("android_install_identifier");

        Kind type = null;

        if (kind != null)
        {
            // An unrecognised kind is swallowed and leaves type null, rather than rejecting the
            // whole device.
            try
            {
                type = Kind.valueOf(kind.toUpperCase(Locale.US));
            }
            catch (IllegalArgumentException exception)
            {
            }
        }

	    return new Device(id, manufacturer, model, nickname, type, fingerprint, installid);
	}

    private static String capitalize(final String string)
    {
        // Requires a non-empty string, since charAt(0) throws on an empty one. For example,
        // "alpha" becomes "Alpha".
        return Character.toUpperCase(string.charAt(0)) + string.substring(1);
    }

    @Override
    public long getId()
    {
        return this.id;
    }

    @Override
    public String getName()
    {
        return this.toString();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags)
    {
        final Bundle state = new Bundle();
        state.putLong(STATE_ID, this.id);
        state.putString(STATE_MANUFACTURER, this.manufacturer);
        state.putString(STATE_MODEL, this.model);
        state.putString(STATE_NICKNAME, this.nickname);
        state.putString(STATE_INSTALL_ID, this.installId);
        state.putParcelable(STATE_FINGERPRINT, this.fingerprint);

        // Kind is written only when it is set, which the containsKey check in the Parcel
        // constructor relies on.
        if (this.kind != null)
        {
            state.putString(STATE_KIND, this.kind.toString());
        }

        dest.writeBundle(state);
    }

    public enum Kind
    {
        ANDROID, CHROME;

        @Override
        public String toString()
        {
            // Each constant prints in lowercase, e.g. CHROME gives "chrome", which is the form
            // writeToParcel stores.
            return this.name().toLowerCase();
        }
    }

    /**
     * Hardware identifiers of a device, parsed from a JSON string and parceled as a Bundle.
     */
    public static class Fingerprint implements Parcelable
    {
        private static final String STATE_MAC_ADDRESS = "mac_address";
        private static final String STATE_ANDROID_ID = "android_id";

        public static final Creator CREATOR = new Creator()
        {
            @Override
            public Fingerprint createFromParcel(final Parcel source)
            {
                return new Fingerprint(source);
            }

            @Override
            public Fingerprint[] newArray(final int size)
            {
                return new Fingerprint[size];
            }
        };

        public final String macAddress;
        public final String androidId;

        private Fingerprint(final String macAddress, final String androidId)
        {
            this.macAddress = macAddress;
            this.androidId = androidId;
        }

        private Fingerprint(Parcel source)
        {
            // No class loader is needed here, because the bundle holds only strings.
            final Bundle state = source.readBundle();
            this.macAddress = state.getString(STATE_MAC_ADDRESS);
            this.androidId = state.getString(STATE_ANDROID_ID);
        }

        public static Fingerprint create(String string) throws Exception
        {
            if (!TextUtils.isEmpty(string))
            {
                final JSONObject fingerprint = new JSONObject(string);
                final String macAddress = fingerprint.isNull("mac_address") ? null : fingerprint.getString("mac_address");
                // Either key may be missing or JSON null, and both cases leave the field null.
                final String androidId = fingerprint.isNull("android_id") ? null : fingerprint.optString("android_id");
                return new Fingerprint(macAddress, androidId);
            }
            else
            {
                return null;
            }
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            final Bundle state = new Bundle();
            state.putString(STATE_ANDROID_ID, this.androidId);
            state.putString(STATE_MAC_ADDRESS, this.macAddress);
            dest.writeBundle(state);
        }
    }
}
