package com.mellavel.mvp.reader.ui.component.training.concentration.newConcentration.model;

import com.badlogic.gdx.e.a.b_2;
import com.badlogic.gdx.g_2;
import com.badlogic.gdx.graphics.m;
import com.badlogic.gdx.math.i;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.ChainShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.a_2;

public class Ground extends b_2 {

    public static final int TOP_SIDE = 0;
    public static final int BOTTOM_SIDE = 1;
    public static final int RIGHT_SIDE = 2;
    public static final int LEFT_SIDE = 3;
    private static final float GROUND_WIDTH = 10;

    private m horizontalTexture;
    private Body body;
    private int side;
    private float groundHeight;

    public Ground(World world, int side) {
        this.side = side;
        // Example: with c() at 1000 the chain height is 1000 - 200 = 800.
        groundHeight = g_2.b.c() - g_2.b.c() / 5;
        horizontalTexture = new m("sprites/top.png");

        a_2 bodyDef = new a_2();
        bodyDef.a = a_2.a_3.StaticBody;

        ChainShape chainShape = new ChainShape();
        // Bottom and top span x from 0 to b(); left and right span y from 0 to groundHeight. Any
        // other side value leaves the chain without vertices.
        if(side == BOTTOM_SIDE){
            chainShape.a(new i[]{
                    new i(0, 0),
                    new i(g_2.b.b(), 0)
            });
        }else if(side == LEFT_SIDE){
            chainShape.a(new i[]{
                    new i(0, 0),
                    new i(0, groundHeight)
            });
        }else if(side == RIGHT_SIDE){
            chainShape.a(new i[]{
                    new i(g_2.b.b(), 0),
                    new i(g_2.b.b(), groundHeight)
            });
        }else if(side == TOP_SIDE){
            chainShape.a(new i[]{
                    new i(0, groundHeight),
                    new i(g_2.b.b(), groundHeight)
            });
        }

        com.badlogic.gdx.physics.box2d.g_2 fixtureDef = new com.badlogic.gdx.physics.box2d.g_2();
        fixtureDef.a = chainShape;
        fixtureDef.b = 0;
        fixtureDef.c = 1;

        body = world.a(bodyDef);
        body.a(this);
        body.a(0);
        body.a(fixtureDef);

        chainShape.a();
    }

    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.a_2 batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // Only the top side is drawn, as a strip 10 tall placed at groundHeight.
        if(side == TOP_SIDE){
            batch.a(horizontalTexture, body.a().d, groundHeight, g_2.b.b(), GROUND_WIDTH);
        }
    }
}
