/*
 * Box2D contact listener: when two bodies start touching, it plays the shared sound at half
 * volume, then speeds up balls based on each body's user data. Ball and Ground store themselves as
 * user data, and the instanceof checks rely on that to tell the bodies apart. Only beginContact
 * does any work.
 */
package com.mellavel.mvp.reader.ui.component.training.concentration.newConcentration.listeners;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.mellavel.mvp.reader.ui.component.training.concentration.newConcentration.model.Ball;
import com.mellavel.mvp.reader.ui.component.training.concentration.newConcentration.model.Ground;

public class GameCollision implements ContactListener {

    private Sound sound;

    public GameCollision(Sound sound) {
        this.sound = sound;
    }

    @Override
    public void beginContact(Contact contact) {
        Body bodyA = contact.getFixtureA().getBody();
        Body bodyB = contact.getFixtureB().getBody();

        sound.play(0.5f);

        if(bodyA.getUserData() instanceof Ground && bodyB.getUserData() instanceof Ball){
            // Only the order Ground as A and Ball as B matches here, and both axes are scaled by
            // 30: a ball moving at (2, -3) leaves at (60, -90).
            bodyB.setLinearVelocity(bodyB.getLinearVelocity().x * 30, bodyB.getLinearVelocity().y * 30);
        }else if(bodyA.getUserData() instanceof Ball && bodyB.getUserData() instanceof Ball){
            // Each axis gets its own random integer factor from 50 to 100 inclusive, so direction
            // changes along with speed: a velocity of (1, 1) could become (50, 100).
            bodyA.setLinearVelocity(bodyA.getLinearVelocity().x * MathUtils.random(50, 100), bodyA.getLinearVelocity().y * MathUtils.random(50, 100));
            bodyB.setLinearVelocity(bodyB.getLinearVelocity().x * MathUtils.random(50, 100), bodyB.getLinearVelocity().y * MathUtils.random(50, 100));
        }
    }

    @Override
    public void endContact(Contact contact) {
        //NOP
    }

    @Override
    public void preSolve(Contact contact, Manifold oldManifold) {
        //NOP
    }

    @Override
    public void postSolve(Contact contact, ContactImpulse impulse) {
        //NOP
    }
}
