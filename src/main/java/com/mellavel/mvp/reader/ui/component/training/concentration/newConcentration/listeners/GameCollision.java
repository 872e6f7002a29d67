package com.mellavel.mvp.reader.ui.component.training.concentration.newConcentration.listeners;

import com.badlogic.gdx.b.b_2;
import com.badlogic.gdx.math.d_2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.e_2;
import com.badlogic.gdx.physics.box2d.j;
import com.mellavel.mvp.reader.ui.component.training.concentration.newConcentration.model.Ball;
import com.mellavel.mvp.reader.ui.component.training.concentration.newConcentration.model.Ground;

public class GameCollision implements e_2 {

    private b_2 sound;

    public GameCollision(b_2 sound) {
        this.sound = sound;
    }

    @Override
    public void beginContact(Contact contact) {
        Body bodyA = contact.a().b();
        Body bodyB = contact.b().b();

        // Runs for every contact pair, before the body types are checked.
        sound.a(0.5f);

        // Only Ground-then-Ball and Ball-Ball pairs are handled; a pair reported as Ball first and
        // Ground second matches neither branch and changes nothing.
        if(bodyA.e() instanceof Ground && bodyB.e() instanceof Ball){
            bodyB.a(bodyB.b().d * 30, bodyB.b().e * 30);
        }else if(bodyA.e() instanceof Ball && bodyB.e() instanceof Ball){
            bodyA.a(bodyA.b().d * d_2.a(50, 100), bodyA.b().e * d_2.a(50, 100));
            bodyB.a(bodyB.b().d * d_2.a(50, 100), bodyB.b().e * d_2.a(50, 100));
        }
    }

    @Override
    public void endContact(Contact contact) {
        //NOP
    }

    @Override
    public void preSolve(Contact contact, j oldManifold) {
        //NOP
    }

    @Override
    public void postSolve(Contact contact, com.badlogic.gdx.physics.box2d.d_2 impulse) {
        //NOP
    }
}
