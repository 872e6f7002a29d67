/*
 * Declares the objects whose dependencies the component can fill: two fragments, the file manager
 * activity and the two concentration game classes. Each inject call takes an object that already
 * exists and assigns its fields.
 */
package com.mellavel.mvp.reader.di;

import com.mellavel.mvp.reader.ui.component.course.MainCourseFragment;
import com.mellavel.mvp.reader.ui.component.reading.ReadingFragment;
import com.mellavel.mvp.reader.ui.component.reading.fm.FileManagerActivity;
import com.mellavel.mvp.reader.ui.component.training.concentration.newConcentration.ConcentrationGame;
import com.mellavel.mvp.reader.ui.component.training.concentration.newConcentration.GameScreen;

public interface MainComponent {
	void inject(MainCourseFragment mainCourseFragment);
	void inject(ReadingFragment readingFragment);
	void inject(FileManagerActivity fileManagerActivity);
	void inject(GameScreen gameScreen);
	void inject(ConcentrationGame concentrationGame);
}
