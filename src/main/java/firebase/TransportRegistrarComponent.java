/*
 * Factory whose create passes the container to TransportRegistrar's static method and returns its
 * result unchanged.
 */
package firebase;

import components.ComponentContainer;
import components.ComponentFactory;

import com.google.firebase.datatransport.TransportRegistrar;

public final class TransportRegistrarComponent implements ComponentFactory {

    @Override
	public final Object create(final ComponentContainer container) {
		return TransportRegistrar.a(container);
	}

}
