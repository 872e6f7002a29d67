/*
 * Assigns an Android context to a GameScreen. injectMembers takes the context from the stored
 * provider, and the static injectContext sets a given context directly, which is the way the
 * component calls it.
 */
package com.mellavel.mvp.reader.ui.component.training.concentration.newConcentration;

import dagger.MembersInjector;

import javax.inject.Provider;

import android.content.Context;

public final class GameScreen_MembersInjector implements MembersInjector<GameScreen> {
  private final Provider<Context> contextProvider;

  public GameScreen_MembersInjector(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static MembersInjector<GameScreen> create(Provider<Context> contextProvider) {    return new GameScreen_MembersInjector(contextProvider);
  }

  @Override
  public void injectMembers(GameScreen instance) {  
    injectContext(instance, contextProvider.get());
  }

  public static void injectContext(GameScreen instance, Context context) {
    instance.context = context;
  }
}
