package com.mellavel.mvp.reader.ui.component.training.concentration.newConcentration.model;

import com.badlogic.gdx.e.a.b_2;
import com.badlogic.gdx.graphics.m;
import com.badlogic.gdx.math.d_2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.a_2;
import com.badlogic.gdx.physics.box2d.g_2;

public class Ball extends b_2 {

    /**
     * The same value sets the circle, the fixture field d and the drawn size: 50 gives a 100 by
     * 100 sprite shifted by 50 on both axes.
     */
    private static float BALL_RADIUS = 50.0f;

    private m defCircleTexture;
    private m greenCircleTexture;
    private m wrongCircleTexture;
    private g_2 fixtureDef;
    private Body body;
    private boolean isHidden;
    private boolean isGreen;
    private boolean isWrong;

    public Ball(World world, boolean isGreen) {
        this.isGreen = isGreen;
        // Each Ball loads its own three textures, so every new Ball creates three more texture
        // objects.
        defCircleTexture = new m("sprites/gray_circle.png");
        greenCircleTexture = new m("sprites/green_circle.png");
        wrongCircleTexture = new m("sprites/red_circle.png");

        a_2 bodyDef = new a_2();
        bodyDef.a = a_2.a_3.DynamicBody;
        bodyDef.i = true;
        bodyDef.b.d = d_2.a(BALL_RADIUS + 100, com.badlogic.gdx.g_2.b.b() - BALL_RADIUS - 10);
        bodyDef.b.e = d_2.a(BALL_RADIUS + 100, com.badlogic.gdx.g_2.b.c() - 100 - com.badlogic.gdx.g_2.b.c()/3);
        bodyDef.c = d_2.a(0, 6);
        bodyDef.d.b(2000, 2000);

        CircleShape circle = new CircleShape();
        circle.a(BALL_RADIUS);

        fixtureDef = new g_2();
        fixtureDef.a = circle;
        fixtureDef.d = BALL_RADIUS;
        fixtureDef.b = 0;
        fixtureDef.e = false;
        fixtureDef.c = 0.6f;

        body = world.a(bodyDef);
        body.a(this);
        body.a(0);
        body.a(fixtureDef);
        circle.a();
    }

    public boolean isPointOnBall(float x, float y){
        for(Fixture fixture : body.c()){
            if(fixture.a(x, y)){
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

    public static void removeBallsFromStageAndWorld(com.badlogic.gdx.e.a.g_2 stage, World world){
        int removed = 0;
        int childCount = stage.e().b;
        // Walks backwards so a removal does not shift the children still to be visited. It stops
        // at index 1, so child 0 is never examined, and at most two Balls are removed per call.
        for(int i = childCount - 1; i > 0; i--){
                b_2 actor = (b_2) stage.e().a(i);
                if(actor instanceof Ball){
                    Ball ball = (Ball) actor;
                    stage.e().c(ball, true);
                    world.a(ball.body);
                    // After this the Ball has no body, so draw or isPointOnBall on a removed Ball
                    // would throw.
                    ball.body.a((Object) null);
                    ball.body = null;
                    removed++;
                    if(removed == 2){
                        break;
                    }
                }
        }
    }

    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.a_2 batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // A wrong ball is red even when hidden. A green ball is green only while not hidden. Every
        // other case is gray, for example green and hidden but not wrong.
        if((isGreen || isWrong) && (!isHidden || isWrong)){
            if(!isWrong){
                batch.a(greenCircleTexture, body.a().d- BALL_RADIUS, body.a().e - BALL_RADIUS, BALL_RADIUS * 2, BALL_RADIUS * 2);
            }else{
                batch.a(wrongCircleTexture, body.a().d - BALL_RADIUS, body.a().e - BALL_RADIUS, BALL_RADIUS * 2, BALL_RADIUS * 2);
            }
            return;
        }

        batch.a(defCircleTexture, body.a().d - BALL_RADIUS, body.a().e - BALL_RADIUS, BALL_RADIUS * 2, BALL_RADIUS * 2);
    }
}
