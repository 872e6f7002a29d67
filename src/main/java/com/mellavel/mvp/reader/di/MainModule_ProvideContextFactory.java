/*
 * Supplies the module's context as a Factory and checks on each get that the module did not return
 * null. The static proxy calls the same method without that check, so it can return null.
 */
package com.mellavel.mvp.reader.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import android.content.Context;

public final class MainModule_ProvideContextFactory implements Factory<Context> {
  private final MainModule module;

  public MainModule_ProvideContextFactory(MainModule module) {
    this.module = module;
  }

  @Override
  public Context get() {  
    return Preconditions.checkNotNull(
        module.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Context> create(MainModule module) {
    return new MainModule_ProvideContextFactory(module);
  }

  /** Proxies {@link MainModule#provideContext()}. */
  public static Context proxyProvideContext(MainModule instance) {
    return instance.provideContext();
  }
}
