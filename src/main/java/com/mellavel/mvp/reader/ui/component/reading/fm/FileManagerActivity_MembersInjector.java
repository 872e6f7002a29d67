/*
 * Sets the presenter field of a FileManagerActivity. injectMembers asks the stored provider for a
 * presenter on every call. The static injectMPresenter writes a given presenter straight into the
 * field, and the component calls it that way.
 */
package com.mellavel.mvp.reader.ui.component.reading.fm;

import dagger.MembersInjector;

import javax.inject.Provider;

import com.mellavel.mvp.reader.ui.component.reading.fm.contract.FmPresenter;

public final class FileManagerActivity_MembersInjector implements MembersInjector<FileManagerActivity> {
  private final Provider<FmPresenter> mPresenterProvider;

  public FileManagerActivity_MembersInjector(Provider<FmPresenter> mPresenterProvider) {
    this.mPresenterProvider = mPresenterProvider;
  }

  public static MembersInjector<FileManagerActivity> create(Provider<FmPresenter> mPresenterProvider) {    return new FileManagerActivity_MembersInjector(mPresenterProvider);
  }

  @Override
  public void injectMembers(FileManagerActivity instance) {  
    injectMPresenter(instance, mPresenterProvider.get());
  }

  /**
   * Writes the field directly, so the field must be visible within this package.
   */
  public static void injectMPresenter(FileManagerActivity instance, FmPresenter mPresenter) {
    instance.mPresenter = mPresenter;
  }
}
