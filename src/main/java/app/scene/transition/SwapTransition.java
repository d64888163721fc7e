package app.scene.transition;

import a.a.c_2;
import a.a.d;
import a.a.g;

import app.action.TweenAction;
import app.scene.ActorLayer;

import com.badlogic.gdx.utils.Pool;

/**
 * Two-scene transition that fades the front group in and the back group out over the same
 * duration. Instances are pooled, so obtain them through create.
 */
public class SwapTransition extends BaseTransition {

	private static Pool<SwapTransition> pool = new Pool<SwapTransition>() {
		@Override
		protected SwapTransition newObject() {
			return new SwapTransition();
		}
	};
	
	/**
	 * Reuses a pooled instance and overwrites every field it reads, so nothing from an earlier run
	 * carries over.
	 */
	public static SwapTransition create(ActorLayer front, ActorLayer back, int duration, g easing) {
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
		// Returns this instance to the pool after the base reset. Holding a reference past exit
		// can see it reused by a later create.
		pool.free(this);
	}

	@Override
	public void start() {
		super.start();
		
		// front: alpha from 0 to 1
		c_2 frontTl = c_2.o();
		frontTl.m();
		// A zero-duration step first snaps alpha to 0, so the fade-in always starts from
		// transparent whatever the group's current alpha is.
		d step = d.b(getFrontGroup(), 4, 0);
		step.c(0);
		step.a(getEasing());
		frontTl.a(step);
		step = d.b(getFrontGroup(), 4, getDuration());
		step.c(1);
		step.a(getEasing());
		frontTl.a(step);
		frontTl.n();
		frontTl.l();
		getFrontGroup().addAction(TweenAction.create(frontTl));
		
		// back: alpha from 1 to 0
		c_2 backTl = c_2.o();
		backTl.m();
		d backStep = d.b(getBackGroup(), 4, 0);
		backStep.c(1);
		backStep.a(getEasing());
		backTl.a(backStep);
		backStep = d.b(getBackGroup(), 4, getDuration());
		backStep.c(0);
		backStep.a(getEasing());
		backTl.a(backStep);
		// event 8 is handled by BaseTransition's callback
		backTl.d(8);
		backTl.a(this);
		backTl.n();
		backTl.l();
		getBackGroup().addAction(TweenAction.create(backTl));
	}

}
