/*
 * Builds a Google Static Maps image URL centred on a given location string. The defaults are
 * 640x640 at scale 2. fromView replaces them with an ImageView's measured size and screen density,
 * and toUrl assembles the query with a fixed zoom of 17 and a marker at the centre.
 */
package com.cyvirix.substruct.util;

import android.net.Uri;
import android.widget.ImageView;

public class StaticMapUtils {
	public static StaticMapUtils.StaticMapUrlBuilder createUrlBuilder(String center) {
		return new StaticMapUtils.StaticMapUrlBuilder(center);
	}

    public static class StaticMapUrlBuilder {
    	private final String center;
    	private int width;
    	private int height;
    	private int scale;

    	public StaticMapUrlBuilder(final String center) {
    		this.center = center;
    		this.width = 640;
    		this.height = 640;
    		this.scale = 2;
    	}

    	public final StaticMapUrlBuilder fromView(ImageView imageView) {
    		// The measured size is 0 before the view has been measured, giving size=0x0.
    		width = imageView.getMeasuredWidth();
    		height = imageView.getMeasuredHeight();
    		// The cast truncates density: 1.5 becomes 1 and 2.625 becomes 2.
    		scale = (int) imageView.getContext().getResources().getDisplayMetrics().density;
    		return this;
    	}

    	public final String toUrl() {
    		// appendQueryParameter encodes each value. The defaults give size=640x640&scale=2, and
    		// markers reuses center so the pin sits at the map's middle.
    		return Uri.parse("http://maps.googleapis.com/maps/api/staticmap").buildUpon()
    				.appendQueryParameter("size", width + "x" + height)
    				.appendQueryParameter("scale", Integer.toString(scale))
    				.appendQueryParameter("sensor", "false")
    				.appendQueryParameter("center", center)
    				.appendQueryParameter("zoom", Integer.toString(17))
    				.appendQueryParameter("markers", String.format("icon:%1$s|shadow:true|%2$s", "http://goo.gl/j0m90J", center))
    				.build().toString();
    	}
    }
}
