/*
 * Builds a MainComponent from a required MainModule and fills the dependencies of the screens it
 * knows. The Builder checks that a module was set, and the component keeps that module. On each
 * inject call it hands the module's context to the two game classes, or a freshly built
 * FmPresenter to the file manager activity. The two fragment inject methods assign nothing.
 */
package com.mellavel.mvp.reader.di;

import dagger.internal.Preconditions;

import com.mellavel.mvp.reader.ui.component.course.MainCourseFragment;
import com.mellavel.mvp.reader.ui.component.reading.ReadingFragment;
import com.mellavel.mvp.reader.ui.component.reading.fm.FileManagerActivity;
import com.mellavel.mvp.reader.ui.component.reading.fm.FileManagerActivity_MembersInjector;
import com.mellavel.mvp.reader.ui.component.reading.fm.contract.FmPresenter;
import com.mellavel.mvp.reader.ui.component.training.concentration.newConcentration.ConcentrationGame;
import com.mellavel.mvp.reader.ui.component.training.concentration.newConcentration.ConcentrationGame_MembersInjector;
import com.mellavel.mvp.reader.ui.component.training.concentration.newConcentration.GameScreen;
import com.mellavel.mvp.reader.ui.component.training.concentration.newConcentration.GameScreen_MembersInjector;
import com.mellavel.mvp.reader.usecase.FileUseCase;

public final class DaggerMainComponent implements MainComponent {
  /**
   * Set once in initialize from the builder; it is never null, because build rejects a missing
   * module.
   */
  private MainModule mainModule;

  private DaggerMainComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    this.mainModule = builder.mainModule;
  }

  @Override
  public void inject(GameScreen gameScreen) {
    injectGameScreen(gameScreen);
  }

  @Override
  public void inject(ConcentrationGame concentrationGame) {
    injectConcentrationGame(concentrationGame);
  }

  /**
   * Nothing is assigned here, so a ReadingFragment passed in is left as it was.
   */
  @Override
  public void inject(ReadingFragment readingFragment) {
  }

  @Override
  public void inject(FileManagerActivity fileManagerActivity) {
    injectFileManagerActivity(fileManagerActivity);
  }

  /**
   * Likewise leaves a MainCourseFragment as it was.
   */
  @Override
  public void inject(MainCourseFragment mainCourseFragment) {
  }

  /**
   * Reads the context from the module on every call; checkNotNull throws a NullPointerException
   * with this message if the module returns null.
   */
  private GameScreen injectGameScreen(GameScreen instance) {
    GameScreen_MembersInjector.injectContext(instance, Preconditions.checkNotNull(mainModule.provideContext(), "Cannot return null from a non-@Nullable @Provides method"));
    return instance;
  }

  private ConcentrationGame injectConcentrationGame(ConcentrationGame instance) {
    ConcentrationGame_MembersInjector.injectContext(instance, Preconditions.checkNotNull(mainModule.provideContext(), "Cannot return null from a non-@Nullable @Provides method"));
    return instance;
  }

  /**
   * Each call builds a new FmPresenter over a new FileUseCase, so no presenter is shared between
   * activity instances.
   */
  private FileManagerActivity injectFileManagerActivity(FileManagerActivity instance) {
    FileManagerActivity_MembersInjector.injectMPresenter(instance, new FmPresenter(new FileUseCase()));
    return instance;
  }

  public static final class Builder {
    private MainModule mainModule;

    private Builder() {
    }

    /**
     * Throws IllegalStateException naming MainModule when mainModule was never called on this
     * builder.
     */
    public MainComponent build() {
      if (mainModule == null) {
        throw new IllegalStateException(MainModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerMainComponent(this);
    }

    /**
     * Rejects a null module at once rather than at build time, and returns the builder so calls
     * can be chained.
     */
    public Builder mainModule(MainModule mainModule) {
      this.mainModule = Preconditions.checkNotNull(mainModule);
      return this;
    }
  }
}
