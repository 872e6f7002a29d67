package com.mellavel.mvp.reader.ui.component.training.concentration.newConcentration;

import android.content.Context;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.mellavel.mvp.reader.ui.component.App;

/**
 * The concentration game run by ConcentrationLauncher. It holds the context and the batch its
 * screens use, and starts on MainMenuScreen.
 */
public class ConcentrationGame extends Game {

	Context context;

	SpriteBatch batch;

	public ConcentrationGame() {
		App.Companion.getComponent().inject(this);
	}

	@Override
	public void create() {
		batch = new SpriteBatch();
		setScreen(new MainMenuScreen(this));
	}
}
