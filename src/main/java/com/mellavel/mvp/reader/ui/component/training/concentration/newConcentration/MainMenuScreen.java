/*
 * Shows a welcome line and a hint centred on a white screen, and starts a new GameScreen on touch.
 * The constructor lays out both texts once from the game's context. render draws them every frame
 * through the game's shared batch. On a touch, render hands the game a new GameScreen and releases
 * its own font.
 */
package com.mellavel.mvp.reader.ui.component.training.concentration.newConcentration;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.mellavel.mvp.reader.R;
import com.mellavel.mvp.reader.util.libGDX.FontUtils;

public class MainMenuScreen implements Screen {

	private final String TAG = getClass().getSimpleName();

	private OrthographicCamera camera;
	private final ConcentrationGame game;
	private BitmapFont font;
	private GlyphLayout welcomeGlyph, hintGlyph;

	/**
	 * game.context must already be set, because both strings are read here.
	 */
	MainMenuScreen(ConcentrationGame game) {
		this.game = game;
		camera = new OrthographicCamera();
		camera.setToOrtho(false, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

		font = FontUtils.generateFont("fonts/Roboto-Regular.ttf", 16, Color.LIGHT_GRAY);
		welcomeGlyph = new GlyphLayout();
		hintGlyph = new GlyphLayout();

		welcomeGlyph.setText(font, game.context.getString(R.string.welcome_to_concentration));
		hintGlyph.setText(font, game.context.getString(R.string.tap_anywhere));
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(1, 1, 1, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		camera.update();
		// The camera matches the screen size, so text positions are in screen pixels.
		game.batch.setProjectionMatrix(camera.combined);
		game.batch.begin();
		// Each line is centred horizontally; the welcome line sits 50 px above the middle and the
		// hint 50 px below it.
		font.draw(game.batch, welcomeGlyph, Gdx.graphics.getWidth() / 2 - welcomeGlyph.width / 2,
				Gdx.graphics.getHeight() / 2 + 50);
		font.draw(game.batch, hintGlyph, Gdx.graphics.getWidth() / 2 - hintGlyph.width / 2,
				Gdx.graphics.getHeight() / 2 - 50);
		game.batch.end();

		if (Gdx.input.isTouched()) {
			// The new GameScreen reads its ball count from Prefs, so it continues from the last
			// saved count. The switch happens before dispose, which releases the font.
			game.setScreen(new GameScreen(game));
			dispose();
		}
	}

	@Override
	public void show() {

	}

	@Override
	public void hide() {

	}

	@Override
	public void pause() {

	}

	@Override
	public void resume() {

	}

	/**
	 * Only the font belongs to this screen; the batch belongs to the game and keeps being used.
	 */
	@Override
	public void dispose() {
		font.dispose();
	}

	@Override
	public void resize(int width, int height) {

	}
}
