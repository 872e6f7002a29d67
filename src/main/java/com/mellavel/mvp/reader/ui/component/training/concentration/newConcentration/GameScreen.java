/*
 * Runs a session of the concentration game. Balls move in a walled physics world, get hidden, then
 * stop, and the player taps the balls flagged green. Each round, playing schedules hiding after 5
 * s and a pause after 10 s. While the screen is paused, taps go to checkOnClick, which scores
 * them. Once half the balls have been tapped, checkOnClick reveals the balls and starts the next
 * round on the timer after 2.5 s, adding or removing two balls after streaks of good or bad
 * rounds. When the loading bar reaches 1.6, the score is stored, the menu screen returns and the
 * result activity opens.
 */
package com.mellavel.mvp.reader.ui.component.training.concentration.newConcentration;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Timer;
import com.mellavel.mvp.reader.R;
import com.mellavel.mvp.reader.repositories.entities.ConcentrationTable;
import com.mellavel.mvp.reader.ui.component.App;
import com.mellavel.mvp.reader.ui.component.training.concentration.ConcentrationResultActivity;
import com.mellavel.mvp.reader.ui.component.training.concentration.newConcentration.listeners.GameCollision;
import com.mellavel.mvp.reader.ui.component.training.concentration.newConcentration.model.Ball;
import com.mellavel.mvp.reader.ui.component.training.concentration.newConcentration.model.Ground;
import com.mellavel.mvp.reader.ui.component.training.concentration.newConcentration.model.LoadingBarWithBorders;
import com.mellavel.mvp.reader.util.DimensionUtils;
import com.mellavel.mvp.reader.util.Prefs;
import com.mellavel.mvp.reader.util.libGDX.FontUtils;

import app.database.local.util.AppDatabase;

public class GameScreen implements Screen {

	private final String TAG = getClass().getSimpleName();

	/**
	 * The physics step is fixed at one sixtieth of a second every frame, whatever the frame delta
	 * is.
	 */
	private static final float TIMESTEP = 1/60f;
	private static final int VELOCITY_ITERATIONS = 5;
	private static final int POSITION_ITERATIONS = 3;

	Context context;

	private World world;
	private OrthographicCamera orthographicCamera;
	private Box2DDebugRenderer debugRenderer;
	private final ConcentrationGame game;

	private Stage stage;

	private Timer timer;

	private BitmapFont font;
	private GlyphLayout scoresLayout;
	private LoadingBarWithBorders loadingBarWithBorders;

	/**
	 * Total score; wrong taps never drive it below zero.
	 */
	private int scores;
	/**
	 * Net taps this round: plus one for each green ball, minus one for each other ball.
	 */
	private int countRightClick;
	/**
	 * Taps on balls this round; taps are accepted only while this is below half the ball count.
	 */
	private int countClicksForCycle = 0;
	/**
	 * Streak across rounds: it goes up on an all-green round and down on any other finished round.
	 * At 3 the field grows, at -2 it shrinks.
	 */
	private int countRight;
	/**
	 * Number of balls on the field; it starts from the count saved in Prefs and changes by two at
	 * a time.
	 */
	private int countBalls;

	private Sound sound;

	/**
	 * True while the world is frozen and taps count; pause sets it, and resume and each new round
	 * clear it.
	 */
	private boolean isPause = false;

	/**
	 * Main-thread handlers for the hide, stop and reveal steps; they are paused and resumed
	 * together with the screen.
	 */
	private MyHandler hideHandler, stopHandler, secondHideHandler;

	private AppDatabase database;
	private ConcentrationTable concentrationTable;

	GameScreen(ConcentrationGame game) {
		// Must come first, because the context it sets is used just below for Prefs and the
		// database.
		App.Companion.getComponent().inject(this);
		this.game = game;
		timer = new Timer();
		stage = new Stage();
		debugRenderer = new Box2DDebugRenderer();
		orthographicCamera = new OrthographicCamera();
		countBalls = Prefs.Companion.getInstance(context).getVisibleBalls();
		database = ((App)context.getApplicationContext()).getDbInstance();
		concentrationTable = new ConcentrationTable();

		hideHandler = new MyHandler(Looper.getMainLooper());
		stopHandler = new MyHandler(Looper.getMainLooper());
		secondHideHandler = new MyHandler(Looper.getMainLooper());
	}

	@Override
	public void show() {
		sound = Gdx.audio.newSound(Gdx.files.internal("sounds/udar.mp3"));

		// Zero gravity, so balls move only from their own velocity and from collisions.
		world = new World(new Vector2(0,0f), true);
		world.setContactListener(new GameCollision(sound));

		orthographicCamera.setToOrtho(false, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

		loadingBarWithBorders = new LoadingBarWithBorders(Gdx.graphics.getWidth(), 20);
		loadingBarWithBorders.setPosition(0f, Gdx.graphics.getHeight(), 10);
		stage.addActor(loadingBarWithBorders);

		font = FontUtils.generateFont("fonts/Roboto-Regular.ttf", 18, Color.LIGHT_GRAY);
		scoresLayout = new GlyphLayout();

		initInputProcessor();
		// playing runs before spawnBalls, so on the first round its resetWrong finds no balls yet;
		// the hide task runs only after 5 s.
		playing();
		spawnBalls(countBalls);
		createGrounds();
	}

	private void initInputProcessor(){
		Gdx.input.setInputProcessor(new InputAdapter() {
			@Override
			public boolean touchUp(int screenX, int screenY, int pointer, int button) {
				// Taps count only while paused, which is after TaskStop, and only until half the
				// balls have been tapped; with 6 balls that is 3 taps.
				if(countClicksForCycle < countBalls / 2 && isPause) {
					checkOnClick();
				}
				return super.touchUp(screenX, screenY, pointer, button);
			}
		});
	}

	private void playing() {
		// The session ends when the bar value equals 1.6f. Round tasks add 0.1f to the bar only
		// after calling this method, so the check sees the value left by the previous round.
		if(loadingBarWithBorders.getValue() == 1.6f) {
			concentrationTable.setScores(scores);
			concentrationTable.setDateTime(System.currentTimeMillis());
			database.insert(concentrationTable);
			database.close();
			game.setScreen(new MainMenuScreen(game));
			// Disposed on the next frame, once the timer task that ended the session is done
			// with the world.
			Gdx.app.postRunnable(this::dispose);
			context.startActivity(new Intent(context, ConcentrationResultActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			return;
		} else {
			// Starting a round clears the per-round counts and unfreezes the world; the balls hide
			// after 5 s, and TaskStop freezes the world after 10 s.
			countRightClick = 0;
			countClicksForCycle = 0;
			isPause = false;
			resetWrong();
			hideHandler.postDelayed(new TaskHide(true), 5000);
			stopHandler.postDelayed(new TaskStop(), 10000);
		}
	}

	private void resetWrong() {
		for (int i = 0; i < stage.getActors().size; i++) {
			if (stage.getActors().get(i) instanceof Ball) {
				Ball ball = (Ball) stage.getActors().get(i);
				ball.setWrong(false);
			}
		}
	}

	private void checkOnClick() {
		// Touch coordinates have y pointing down; unproject turns them into the camera's y-up
		// coordinates, which is how the balls are tested.
		Vector3 touch = new Vector3(Gdx.input.getX(), Gdx.input.getY(), 0);
		orthographicCamera.unproject(touch);

		for (int i = 0; i < stage.getActors().size; i++) {
			Actor actor = stage.getActors().get(i);
			if(stage.getActors().get(i) instanceof Ball) {
				Ball ball = (Ball) actor;
				if(ball.isPointOnBall(touch.x, touch.y)) {
					// If balls overlap, one tap counts once for each ball under the point.
					countClicksForCycle++;
					if (ball.isGreen()) {
						Gdx.input.vibrate(50);
						countRightClick++;
						scores++;
						ball.setIsHidden(false);
					} else {
						// The score stops at zero, but countRightClick still drops. Two right taps
						// and one wrong tap give countRightClick 1, not 3, so the round is not
						// good.
						if (scores > 0) {
							scores--;
						}
						countRightClick--;
						Gdx.input.vibrate(new long[]{0, 100, 50, 100}, -1);
						ball.setWrong(true);
					}
				}
			}
		}

		// A round is good only if every tap hit green: with 6 balls that means 3 taps and
		// countRightClick at 3.
		if(countClicksForCycle == countBalls / 2 && countRightClick == countBalls / 2) {
			countRight++;
		} else if(countClicksForCycle == countBalls / 2) {
			countRight--;
		}

		if(countClicksForCycle == countBalls / 2) {
			// All balls are shown again 0.5 s after the last tap of the round.
			secondHideHandler.postDelayed(new TaskHide(false), 500);
			// After a net streak of three good rounds, the streak resets and the next round starts
			// with two more balls.
			if(countRight == 3) {
				countRight = 0;
				timer.scheduleTask(new Timer.Task() {
					@Override
					public void run() {
						// playing runs before the bar increment, so its end check uses the bar
						// value from before this round.
						playing();
						loadingBarWithBorders.setValue(loadingBarWithBorders.getValue() + 0.1f);
						countBalls = countBalls + 2;
						// The two new balls get one of each flag value, since spawnBalls
						// alternates on i % 2.
						spawnBalls(2);
					}
				}, 2.5f);
				timer.start();
			} else if (countRight == -2 && countBalls > 2) {
				countRight = 0;
				timer.scheduleTask(new Timer.Task() {
					@Override
					public void run() {
						playing();
						loadingBarWithBorders.setValue(loadingBarWithBorders.getValue() + 0.1f);
						Ball.removeBallsFromStageAndWorld(stage, world);
						countBalls = countBalls - 2;
					}
				}, 2.5f);
				timer.start();
			} else {
				// Otherwise only the round and the bar advance, and the streak is kept.
				timer.scheduleTask(new Timer.Task() {
					@Override
					public void run() {
						playing();
						loadingBarWithBorders.setValue(loadingBarWithBorders.getValue() + 0.1f);
					}
				}, 2.5f);
				timer.start();
			}
		}
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(1, 1, 1, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		// Physics stops while paused, so the balls stay in place during tapping.
		if (!isPause) {
			world.step(TIMESTEP, VELOCITY_ITERATIONS, POSITION_ITERATIONS);
		}

		game.batch.begin();
		// The score is laid out again every frame and drawn at the top centre, 40 dp below the top
		// edge.
		scoresLayout.setText(font, String.format(context.getString(R.string.scores_s), String.valueOf(scores)));
		font.draw(game.batch, scoresLayout, Gdx.graphics.getWidth() / 2 - scoresLayout.width / 2, Gdx.graphics.getHeight() - DimensionUtils.Companion.convertDpToPixel(40, context));
		game.batch.end();

		stage.draw();
		stage.act();
	}

	private void createGrounds() {
		stage.addActor(new Ground(world, Ground.BOTTOM_SIDE));
		stage.addActor(new Ground(world, Ground.LEFT_SIDE));
		stage.addActor(new Ground(world, Ground.RIGHT_SIDE));
		stage.addActor(new Ground(world, Ground.TOP_SIDE));
	}

	private void spawnBalls(int ballCount) {
		for(int i = 0; i < ballCount; i++) {
			// i % 2 == 0 alternates the flag, so an even count gives equal numbers of each kind of
			// ball.
			Ball ball = new Ball(world, i % 2 == 0);
			ball.setName("Ball");
			stage.addActor(ball);
		}
	}

	@Override
	public void hide() {

	}

	@Override
	public void pause() {
		secondHideHandler.pause();
		hideHandler.pause();
		stopHandler.pause();
		isPause = true;
		// The count is saved here, both at each round's stop and on app pause, so the next
		// GameScreen starts with the same number of balls.
		Prefs.Companion.getInstance(context).setVisibleBalls(countBalls);
	}

	@Override
	public void resume() {
		secondHideHandler.resume();
		hideHandler.resume();
		stopHandler.resume();
		isPause = false;
	}

	@Override
	public void resize(int width, int height) {

	}

	@Override
	public void dispose() {
		// The timer stops first, so no queued round task fires while resources are released.
		timer.stop();
		for (int i = 0; i < stage.getActors().size; i++) {
			if (stage.getActors().get(i) instanceof Ball) {
				((Ball) stage.getActors().get(i)).dispose();
			}
		}
		sound.dispose();
		// game.batch belongs to the game and goes on drawing the menu; the stage's own batch goes.
		stage.dispose();
		font.dispose();
		debugRenderer.dispose();
		// The world is released last, after the balls that were built with it.
		world.dispose();
	}

	/**
	 * Sets the hidden flag on every ball: true hides them at the start of a round, false reveals
	 * them after the last tap.
	 */
	private class TaskHide implements Runnable {
		private boolean hide;

		TaskHide(boolean hide) {
			this.hide = hide;
		}

		@Override
		public void run() {
			for (int i = 0; i < stage.getActors().size; i++) {
				Actor actor = stage.getActors().get(i);
				if (actor instanceof Ball) {
					((Ball)actor).setIsHidden(hide);
				}
			}
		}
	}

	/**
	 * Ends the moving phase by pausing the screen, which freezes the world and opens tapping.
	 */
	private class TaskStop implements Runnable {
		@Override
		public void run() {
			pause();
		}
	}
}
