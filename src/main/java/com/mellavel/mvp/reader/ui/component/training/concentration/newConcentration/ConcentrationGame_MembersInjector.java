/*
 * Assigns an Android context to a ConcentrationGame. injectMembers fetches the context from the
 * stored provider on every call. The static injectContext sets a given context directly, and the
 * component calls it with the module's context.
 */
package com.mellavel.mvp.reader.ui.component.training.concentration.newConcentration;

import dagger.MembersInjector;

import javax.inject.Provider;

import android.content.Context;

public final class ConcentrationGame_MembersInjector implements MembersInjector<ConcentrationGame> {
  private final Provider<Context> contextProvider;

  public ConcentrationGame_MembersInjector(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static MembersInjector<ConcentrationGame> create(Provider<Context> contextProvider) {    return new ConcentrationGame_MembersInjector(contextProvider);
  }

  @Override
  public void injectMembers(ConcentrationGame instance) {  
    injectContext(instance, contextProvider.get());
  }

  public static void injectContext(ConcentrationGame instance, Context context) {
    instance.context = context;
  }
}
