/*
 * Supplies, through the Provider interface, whatever ExecutorsRegistrar.b returns, typed as a
 * plain Object.
 */
package app.concurrent;

import app.inject.Provider;

import com.google.firebase.concurrent.ExecutorsRegistrar;

public final class UiExecutorProvider implements Provider {
  @Override
  public final Object get() {
    return ExecutorsRegistrar.b();
  }
}
