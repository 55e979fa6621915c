/*
 * Advances a Box2D world in fixed time slices taken from an accumulator of frame time. After each
 * slice it damps near-still bodies, deactivates strays and decides whether the whole world has
 * come to rest. Callers read isStoped() to learn when everything has settled, and use
 * getStepCount() and resetStepCount() to measure how many slices a motion took. Body user data,
 * when present, must be a MainScene.OBJTAG, since it is cast without a type check.
 */
package isy.hina.battle.mld;

import miroTo.BaseScene;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.World;

import java.util.Iterator;

import org.andengine.extension.physics.box2d.PhysicsWorld;

/**
 * Fixed-step Box2D world that also zeroes nearly still bodies, deactivates bodies that leave the
 * play area and counts steps. isStoped() reports whether the last update that ran a step found
 * every body still.
 */
public class CustomFixedStepPhysicsWorld extends PhysicsWorld {

    // ===========================================================
    // Constants
    // ===========================================================

    public static final int STEPSPERSECOND_DEFAULT = 60;

    // ===========================================================
    // Fields
    // ===========================================================

    private final int mMaximumStepsPerUpdate;
    /**
     * Seconds per step: 60 steps per second gives about 0.0167 s.
     */
    private final float mTimeStep;

    /**
     * Leftover frame time not yet used up by a step, carried into the next update.
     */
    private float mSecondsElapsedAccumulator;

    private int stepcount = 0;
    /**
     * Starts true so a world that has never stepped reads as at rest.
     */
    private boolean stoped = true;


    private BaseScene mybs;

    // ===========================================================
    // Constructors
    // ===========================================================

    public CustomFixedStepPhysicsWorld(final int pStepsPerSecond, final int pMaximumStepsPerUpdate, final Vector2 pGravity, final boolean pAllowSleep, final int pVelocityIterations, final int pPositionIterations) {
        super(pGravity, pAllowSleep, pVelocityIterations, pPositionIterations);
        this.mTimeStep = 1.0f / pStepsPerSecond;
        this.mMaximumStepsPerUpdate = pMaximumStepsPerUpdate;
    }

	public CustomFixedStepPhysicsWorld(final int pStepsPerSecond, final int pMaximumStepsPerUpdate, final Vector2 pGravity, final boolean pAllowSleep, BaseScene pbs) {
        super(pGravity, pAllowSleep);
        this.mTimeStep = 1.0f / pStepsPerSecond;
        this.mMaximumStepsPerUpdate = pMaximumStepsPerUpdate;
        this.mybs = pbs;
	}
	
	public boolean isStoped(){
		return stoped;
	}

	public CustomFixedStepPhysicsWorld(final int pStepsPerSecond, final Vector2 pGravity, final boolean pAllowSleep, BaseScene pbs) {
        // Allowing Integer.MAX_VALUE steps means the loop is bounded only by the accumulated time.
        this(pStepsPerSecond, Integer.MAX_VALUE, pGravity, pAllowSleep, pbs);
    }

    public CustomFixedStepPhysicsWorld(final int pStepsPerSecond, final Vector2 pGravity, final boolean pAllowSleep, final int pVelocityIterations, final int pPositionIterations) {
        this(pStepsPerSecond, Integer.MAX_VALUE, pGravity, pAllowSleep, pVelocityIterations, pPositionIterations);
    }

    @Override
    public void onUpdate(final float pSecondsElapsed) {
        // Runnables queued on the world run before stepping, so changes they make apply to this
        // update's steps.
        this.mRunnableHandler.onUpdate(pSecondsElapsed);

        this.mSecondsElapsedAccumulator += pSecondsElapsed;

        final int velocityIterations = this.mVelocityIterations;
        final int positionIterations = this.mPositionIterations;
        final World world = this.mWorld;
        final float stepLength = this.mTimeStep;
        int stepsAllowed = this.mMaximumStepsPerUpdate;

        // An update too short for a step keeps the last step's finding.
        if(this.mSecondsElapsedAccumulator >= stepLength) stoped = true;

        // Example at 60 steps per second with nothing carried over: a 0.04 s frame runs two steps
        // and keeps about 0.0067 s. If every body is still after the first step, the loop breaks
        // and about 0.0233 s stays for the next update.
        while (this.mSecondsElapsedAccumulator >= stepLength && stepsAllowed > 0) {
        	
            world.step(stepLength, velocityIterations, positionIterations);
            this.mSecondsElapsedAccumulator -= stepLength;
            stepsAllowed--;
            // count executed steps
            stepcount++;
            // stop bodies that are almost at rest
            Iterator<Body> it = getBodies();
            while(it.hasNext()) {
            	Body body = it.next();
            	// Any velocity component within ±0.05 in Box2D units counts as at rest and is
            	// forced to exactly zero, which lets the exact-zero test further down report the
            	// world as stopped.
            	float cvel = 0.05f;
            	if(body.getLinearVelocity().x <= cvel && body.getLinearVelocity().x >= -cvel && body.getLinearVelocity().y <= cvel && body.getLinearVelocity().y >= -cvel){
            		if(body.getUserData() != null) {
            			MainScene.OBJTAG objTag = (MainScene.OBJTAG)body.getUserData();
            			// thrown objects still in the air keep moving
            			if(objTag != null && objTag.threw && objTag.onAir){
            			} else {
            				body.setLinearVelocity(0f, 0f);
            				body.setAngularVelocity(0f);
            			}
            		} else {
            			body.setLinearVelocity(0f, 0f);
            			body.setAngularVelocity(0f);
            		}
            	}
            	// if out of the scene -> deactivate
            	if(body.getPosition().y*32f > 780f || body.getPosition().x*32f < -300f || body.getPosition().x*32f > 1100f) {
            		if(body.getUserData() != null) {
            			MainScene.OBJTAG objTag = (MainScene.OBJTAG)body.getUserData();
            			if(objTag.type!=MainScene.OBJTYPE.HINA){
    						body.setActive(false);
    						body.setLinearVelocity(0f, 0f);
            			}
                	} else {
        				body.setActive(false);
        				body.setLinearVelocity(0f, 0f);
                	}
            	}
            	// Any body still moving after damping, including a thrown one in the air, marks
            	// this step as not stopped.
            	if(Math.abs(body.getLinearVelocity().x) == 0 && Math.abs(body.getLinearVelocity().y) == 0) {
            	} else {
            		stoped = false;
            	}
            }
            // Once a whole step finds everything still, the rest of the accumulated time is left
            // for later, and the connector update below is skipped for this frame.
            if(stoped)break;
            
            // Syncs the connected entities to their bodies; it runs once per completed step that
            // is not still, and gets the whole frame time each time.
            this.mPhysicsConnectorManager.onUpdate(pSecondsElapsed);
        }
    }

    /**
     * The steps run since the last resetStepCount().
     */
    public int getStepCount() {
        return stepcount;
    }
    /**
     * Call this before a motion whose length in steps you want to measure.
     */
    public void resetStepCount() {
    	stepcount = 0;
    }
}
