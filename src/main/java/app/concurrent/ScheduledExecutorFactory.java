/*
 * Component factory that hands the given container to ExecutorsRegistrar.e and returns that call's
 * result unchanged as the component.
 */
package app.concurrent;

import app.components.ComponentContainer;
import app.components.ComponentFactory;

import com.google.firebase.concurrent.ExecutorsRegistrar;

public final class ScheduledExecutorFactory implements ComponentFactory {
  @Override
  public final Object create(ComponentContainer container) {
    return ExecutorsRegistrar.e(container);
  }
}
