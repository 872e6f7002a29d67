/*
 * Builds a new FmPresenter on each get and takes its FileUseCase from the given provider; create
 * wraps a provider in this factory.
 */
package com.mellavel.mvp.reader.ui.component.reading.fm.contract;

import dagger.internal.Factory;

import javax.inject.Provider;

import com.mellavel.mvp.reader.usecase.FileUseCase;

public final class FmPresenter_Factory implements Factory<FmPresenter> {
  private final Provider<FileUseCase> fileUsecaseProvider;

  public FmPresenter_Factory(Provider<FileUseCase> fileUsecaseProvider) {
    this.fileUsecaseProvider = fileUsecaseProvider;
  }

  @Override
  public FmPresenter get() {  
    return new FmPresenter(fileUsecaseProvider.get());
  }

  public static Factory<FmPresenter> create(Provider<FileUseCase> fileUsecaseProvider) {    return new FmPresenter_Factory(fileUsecaseProvider);
  }
}
