/*
 * Fades an entity's tint alpha in over fadeInTime, holds it for holdTime, fades it out over
 * fadeOutTime and then removes the entity rather than completing the action. The optional
 * interpolation shapes both fades, and start resets the phase to 1 before the first tick.
 */
package game.battle.skill;

import app.components.RenderConfigComponent;
import app.game.system.DepthSortSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import ecs.Entity;
import ecs.Stage2;
import com.badlogic.gdx.math.Interpolation;
import com.kusoman.game.core.Components;

public class FadeSequence extends StepAction{
	public static final int fadeSequenceStateId = IdGenerator.generate();
	public FadeSequence() {
		actionId = fadeSequenceStateId;
	}
	public float fadeInTime;
	public float holdTime;
	public float fadeOutTime;
	private float elapsed;
	private int phase;
	public Interpolation interpolation;
	@Override
	protected void start(Stage2 taskManager, DepthSortSystem renderingSystem, Entity entity, float delta) {
		elapsed = 0f;
		phase = 1;
	}
	@Override
	public void tick(Stage2 taskManager, DepthSortSystem renderingSystem, Entity target, float delta) {
		elapsed += delta;
		RenderConfigComponent config = Components.renderConfigMapper.get(target);
		float c;
		switch(phase) {
		case 1:
			c = elapsed/fadeInTime;
			config.tintA = (interpolation==null?c:interpolation.apply(c));
			// Zeroing elapsed at each phase change drops whatever time ran past the end of the
			// phase.
			if (c >= 1) {
				elapsed = 0;
				phase = 2;
			}			
			break;
		case 2:
			c = elapsed/holdTime;
			if (c >= 1) {
				elapsed = 0;
				phase = 3;
			}			
			break;
		case 3:
			// The fade-out is timed by fadeOutTime.
			c = elapsed/fadeOutTime;
			// Alpha runs from 1 down to 0, whatever value the fade-in last left.
			config.tintA = 1.0f-(interpolation==null?c:interpolation.apply(c));
			if (c >= 1) {
				target.remove();
			}			
			break;
		}
		
	}

}
