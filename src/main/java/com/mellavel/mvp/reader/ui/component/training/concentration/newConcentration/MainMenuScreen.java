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

/**
 * Start screen shown between sessions. A touch begins a new GameScreen.
 */
public class MainMenuScreen implements Screen {

	private final String TAG = getClass().getSimpleName();

	private OrthographicCamera camera;
	private final ConcentrationGame game;
	private BitmapFont font;
	private GlyphLayout welcomeGlyph, hintGlyph;

	MainMenuScreen(ConcentrationGame game) {
		this.game = game;
		camera = new OrthographicCamera();
		camera.a(false, Gdx.b.b(), Gdx.b.c());

		font = FontUtils.generateFont("fonts/Roboto-Regular.ttf", 16, Color.b);
		welcomeGlyph = new GlyphLayout();
		hintGlyph = new GlyphLayout();

		// The text is laid out only once, so game.context must already be set when this screen is
		// built.
		welcomeGlyph.a(font, game.context.getString(R.string.welcome_to_concentration));
		hintGlyph.a(font, game.context.getString(R.string.tap_anywhere));
	}

	@Override
	public void render(float delta) {
		Gdx.g.glClearColor(1, 1, 1, 1);
		Gdx.g.glClear(GL20.GL_COLOR_BUFFER_BIT);
		camera.a();
		game.batch.a(camera.f);
		game.batch.a();
		font.a(game.batch, welcomeGlyph, Gdx.b.b() / 2 - welcomeGlyph.b / 2,
				Gdx.b.c() / 2 + 50);
		font.a(game.batch, hintGlyph, Gdx.b.b() / 2 - hintGlyph.b / 2,
				Gdx.b.c() / 2 - 50);
		game.batch.b();

		if (Gdx.d.c()) {
			// The new GameScreen reads its ball count from Prefs, so it continues from the last
			// saved count. The switch happens before dispose, which does nothing here.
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

	@Override
	public void dispose() {

	}

	@Override
	public void resize(int width, int height) {

	}
}
