/*
 * Scene2d actor tied to a Box2D circle body. The constructor places a gravity-free dynamic circle
 * at a random spot, and draw paints one of three textures at the body's current position each
 * frame. The green, hidden and wrong flags choose the texture, and isPointOnBall tests a touch
 * against the fixture. The static remover takes Balls off both the stage and the world and frees
 * their textures.
 */
package com.mellavel.mvp.reader.ui.component.training.concentration.newConcentration.model;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;

public class Ball extends Actor {

    /**
     * The same value sets the circle, the fixture density and the drawn size: 50 gives a 100 by
     * 100 sprite shifted by 50 on both axes.
     */
    private static float BALL_RADIUS = 50.0f;

    private Texture defCircleTexture;
    private Texture greenCircleTexture;
    private Texture wrongCircleTexture;
    private FixtureDef fixtureDef;
    private Body body;
    private boolean isHidden;
    private boolean isGreen;
    private boolean isWrong;

    public Ball(World world, boolean isGreen) {
        this.isGreen = isGreen;
        // Each Ball loads its own three textures, so every new Ball creates three more texture
        // objects; dispose() releases them.
        defCircleTexture = new Texture("sprites/gray_circle.png");
        greenCircleTexture = new Texture("sprites/green_circle.png");
        wrongCircleTexture = new Texture("sprites/red_circle.png");

        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.DynamicBody;
        bodyDef.awake = true;
        // x lies between 150 and width - 60. With a screen height of 1200, y lies between 150 and
        // 1200 - 100 - 400 = 700, which keeps the start position out of the top third.
        bodyDef.position.x = MathUtils.random(BALL_RADIUS + 100, Gdx.graphics.getWidth() - BALL_RADIUS - 10);
        bodyDef.position.y = MathUtils.random(BALL_RADIUS + 100, Gdx.graphics.getHeight() - 100 - Gdx.graphics.getHeight()/3);
        // With integer arguments the random call returns a whole number of radians from 0 to 6.
        bodyDef.angle = MathUtils.random(0, 6);
        bodyDef.linearVelocity.set(2000, 2000);

        CircleShape circle = new CircleShape();
        circle.setRadius(BALL_RADIUS);

        fixtureDef = new FixtureDef();
        fixtureDef.shape = circle;
        fixtureDef.density = BALL_RADIUS;
        fixtureDef.friction = 0;
        fixtureDef.isSensor = false;
        fixtureDef.restitution = 0.6f;

        body = world.createBody(bodyDef);
        body.setUserData(this);
        // A gravity scale of zero means the ball moves only by its starting velocity, collisions
        // and the boosts applied by the contact listener.
        body.setGravityScale(0);
        body.createFixture(fixtureDef);
        // The fixture holds its own copy of the shape, so the circle can be freed once
        // createFixture has run.
        circle.dispose();
    }

    /**
     * x and y must be in world coordinates, the same space the body was placed in. The result is
     * true as soon as any fixture contains the point.
     */
    public boolean isPointOnBall(float x, float y){
        for(Fixture fixture : body.getFixtureList()){
            if(fixture.testPoint(x, y)){
                return true;
            }
        }
        return false;
    }

    public boolean isGreen() {
        return isGreen;
    }

    public void setIsHidden(boolean isHidden) {
        this.isHidden = isHidden;
    }

    public boolean isHidden() {
        return isHidden;
    }

    public Body getBody() {
        return body;
    }

    public void setWrong(boolean isWrong) {
        this.isWrong = isWrong;
    }

    public void dispose() {
        defCircleTexture.dispose();
        greenCircleTexture.dispose();
        wrongCircleTexture.dispose();
    }

    public static void removeBallsFromStageAndWorld(Stage stage, World world){
        int removed = 0;
        int childCount = stage.getActors().size;
        // Walks backwards from the last actor down to index 1, so each removal leaves the indices
        // still to visit unchanged. It stops after the second Ball is removed.
        for(int i = childCount - 1; i > 0; i--){
                Actor actor = stage.getActors().get(i);
                if(actor instanceof Ball){
                    Ball ball = (Ball) actor;
                    stage.getActors().removeValue(ball, true);
                    world.destroyBody(ball.body);
                    ball.body.setUserData(null);
                    ball.body = null;
                    ball.dispose();
                    removed++;
                    if(removed == 2){
                        break;
                    }
                }
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // Wrong overrides everything and is drawn red even when hidden, while green shows only
        // when not hidden. Example: green, hidden and not wrong gives true && (false || false),
        // which is false, so the ball falls through to gray.
        if((isGreen || isWrong) && (!isHidden || isWrong)){
            if(!isWrong){
                batch.draw(greenCircleTexture, body.getPosition().x- BALL_RADIUS, body.getPosition().y - BALL_RADIUS, BALL_RADIUS * 2, BALL_RADIUS * 2);
            }else{
                batch.draw(wrongCircleTexture, body.getPosition().x - BALL_RADIUS, body.getPosition().y - BALL_RADIUS, BALL_RADIUS * 2, BALL_RADIUS * 2);
            }
            return;
        }

        batch.draw(defCircleTexture, body.getPosition().x - BALL_RADIUS, body.getPosition().y - BALL_RADIUS, BALL_RADIUS * 2, BALL_RADIUS * 2);
    }
}
