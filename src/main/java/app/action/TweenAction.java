package app.action;

import aurelienribon.tweenengine.Timeline;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;

/**
 * Runs a started tween-engine timeline as a scene2d action, so it advances with the actor it is
 * added to. Timeline durations are in milliseconds. The action ends when the timeline has finished.
 */
public class TweenAction extends Action {

	private Timeline timeline;

	/** Takes over the timeline: it goes back to the tween engine's pool when this action is freed. */
	public static TweenAction create(Timeline timeline) {
		TweenAction action = Pools.obtain(TweenAction.class);
		action.timeline = timeline;
		return action;
	}

	@Override
	public boolean act(float delta) {
		// After reset the timeline is gone; the action then reports itself finished so the actor
		// drops it.
		if (timeline == null) return true;
		Pool pool = getPool();
		// Keeps this action from being freed while the timeline's callbacks run.
		setPool(null);
		try {
			// Scene2d passes delta in seconds and the timeline counts milliseconds, so a 0.016 s
			// frame advances it by 16 ms.
			timeline.update(delta * 1000);
			return timeline.isFinished();
		} finally {
			setPool(pool);
		}
	}

	@Override
	public void reset() {
		super.reset();
		if (timeline != null) {
			// The timeline is freed only here, so a caller must not free or reuse it after handing
			// it to create().
			timeline.free();
			timeline = null;
		}
	}
}
