/*
 * Static Box2D edge for one side of the play area; it stores itself as the body's user data so the
 * contact listener can recognise it. The constructor builds a two-point chain along the chosen
 * side, using the screen width and a height of four fifths of the screen. draw paints a texture
 * only for the top edge.
 */
package com.mellavel.mvp.reader.ui.component.training.concentration.newConcentration.model;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.ChainShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class Ground extends Actor {

    public static final int TOP_SIDE = 0;
    public static final int BOTTOM_SIDE = 1;
    public static final int RIGHT_SIDE = 2;
    public static final int LEFT_SIDE = 3;
    /**
     * Thickness in pixels of the drawn top bar; the physics chain itself has no thickness.
     */
    private static final float GROUND_WIDTH = 10;

    private Texture horizontalTexture;
    private Body body;
    private int side;
    private float groundHeight;

    public Ground(World world, int side) {
        this.side = side;
        // Example: with getHeight() at 1000 the chain height is 1000 - 200 = 800.
        groundHeight = Gdx.graphics.getHeight() - Gdx.graphics.getHeight() / 5;
        horizontalTexture = new Texture("sprites/top.png");

        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.StaticBody;

        ChainShape chainShape = new ChainShape();
        // Bottom and top span x from 0 to getWidth(); left and right span y from 0 to groundHeight. Any
        // other side value leaves the chain without vertices.
        if(side == BOTTOM_SIDE){
            chainShape.createChain(new Vector2[]{
                    new Vector2(0, 0),
                    new Vector2(Gdx.graphics.getWidth(), 0)
            });
        }else if(side == LEFT_SIDE){
            chainShape.createChain(new Vector2[]{
                    new Vector2(0, 0),
                    new Vector2(0, groundHeight)
            });
        }else if(side == RIGHT_SIDE){
            chainShape.createChain(new Vector2[]{
                    new Vector2(Gdx.graphics.getWidth(), 0),
                    new Vector2(Gdx.graphics.getWidth(), groundHeight)
            });
        }else if(side == TOP_SIDE){
            chainShape.createChain(new Vector2[]{
                    new Vector2(0, groundHeight),
                    new Vector2(Gdx.graphics.getWidth(), groundHeight)
            });
        }

        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = chainShape;
        fixtureDef.friction = 0;
        // Box2D mixes restitution by taking the larger of the two values, so this 1 overrides the
        // ball's 0.6. With zero friction as well, balls bounce off these edges without losing
        // speed.
        fixtureDef.restitution = 1;

        body = world.createBody(bodyDef);
        body.setUserData(this);
        body.setGravityScale(0);
        body.createFixture(fixtureDef);

        // The fixture keeps its own copy of the chain, so the shape can be freed after
        // createFixture.
        chainShape.dispose();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        if(side == TOP_SIDE){
            // The body is created without a position, so x is 0 and the bar spans the full screen
            // width starting at the chain's y.
            batch.draw(horizontalTexture, body.getPosition().x, groundHeight, Gdx.graphics.getWidth(), GROUND_WIDTH);
        }
    }
}
