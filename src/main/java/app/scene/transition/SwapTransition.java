/*
 * A pooled crossfade between two scenes. create takes an instance from the pool and fills in the
 * scenes, their root groups, the duration and the easing. start builds two alpha timelines (type 4
 * in GroupAccessor) that fade the front group in and the back group out over the same duration.
 * Each timeline is attached to its group as an action. exit returns the instance to the pool, so
 * it must not be used afterwards.
 */
package app.scene.transition;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquation;

import app.action.TweenAction;
import app.tween.ActorAccessor;
import app.tween.GroupAccessor;
import scene.ActorLayer;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Pool;

public class SwapTransition extends BaseTransition {

	static {
		// The fades below tween groups, and a tween needs its target's accessor when it starts; other
		// actors tween through ActorAccessor.
		Tween.registerAccessor(Group.class, new GroupAccessor());
		Tween.registerAccessor(Actor.class, new ActorAccessor());
	}

	/**
	 * Makes a new instance when the pool is empty. A reused instance keeps its old fields until
	 * create overwrites all six.
	 */
	private static Pool<SwapTransition> pool = new Pool<SwapTransition>() {
		@Override
		protected SwapTransition newObject() {
			return new SwapTransition();
		}
	};
	
	public static SwapTransition create(ActorLayer front, ActorLayer back, int duration, TweenEquation easing) {
		SwapTransition trans = pool.obtain();
		trans.setFrontScene(front);
		trans.setFrontGroup(front.getRoot());
		trans.setBackScene(back);
		trans.setBackGroup(back.getRoot());
		trans.setDuration(duration);
		trans.setEasing(easing);
		return trans;
	}

	@Override
	public void exit() {
		super.exit();
		// Freed only after the positions are restored, so the restore uses this transition's
		// values before the object can be handed out again.
		pool.free(this);
	}

	@Override
	public void start() {
		super.start();
		
		// front: alpha from 0 to 1
		Timeline frontTl = Timeline.createSequence();
		frontTl.beginSequence();
		// A zero-length step first snaps alpha to 0, so the fade always starts from fully
		// transparent whatever the group's current alpha.
		Tween step = Tween.to(getFrontGroup(), 4, 0);
		step.target(0);
		step.ease(getEasing());
		frontTl.push(step);
		step = Tween.to(getFrontGroup(), 4, getDuration());
		step.target(1);
		step.ease(getEasing());
		frontTl.push(step);
		frontTl.end();
		frontTl.start();
		getFrontGroup().addAction(TweenAction.create(frontTl));
		
		// back: alpha from 1 to 0
		Timeline backTl = Timeline.createSequence();
		backTl.beginSequence();
		// Likewise snaps the back group to fully opaque before it fades out.
		Tween backStep = Tween.to(getBackGroup(), 4, 0);
		backStep.target(1);
		backStep.ease(getEasing());
		backTl.push(backStep);
		backStep = Tween.to(getBackGroup(), 4, getDuration());
		backStep.target(0);
		backStep.ease(getEasing());
		backTl.push(backStep);
		// COMPLETE (8) is handled by BaseTransition's callback
		backTl.setCallbackTriggers(TweenCallback.COMPLETE);
		// Only the back timeline reports completion. Both timelines are a zero-length step plus
		// one of getDuration, so its end also marks the end of the fade-in.
		backTl.setCallback(this);
		backTl.end();
		backTl.start();
		getBackGroup().addAction(TweenAction.create(backTl));
	}

}
