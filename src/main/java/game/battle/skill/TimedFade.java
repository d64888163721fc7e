/*
 * Fades an entity's alpha from its value at start down toward zero over fadeDuration, after an
 * optional delay. At the end it removes the entity or completes the action, depending on
 * removeOnEnd.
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

public class TimedFade extends StepAction {
	public static final int timedFadeStateId = IdGenerator.generate();
	public TimedFade(){
		actionId = timedFadeStateId;
	}
	public float fadeDuration;
	public boolean removeOnEnd;
	/**
	 * tick counts this down in place, and start does not restore it.
	 */
	public float delay;
	private float elapsed;
	private float startAlpha;
	public Interpolation interpolation;
	@Override
	protected void start(Stage2 taskManager, DepthSortSystem renderingSystem, Entity entity, float delta) {
		elapsed = 0;
		// Scaling from startAlpha avoids a jump to full opacity. For example, startAlpha 0.8
		// halfway through with no interpolation gives 0.4.
		startAlpha = Components.renderConfigMapper.get(entity).tintA;
	}
	@Override
	public void tick(Stage2 taskManager, DepthSortSystem renderingSystem, Entity target, float delta) {
		if (delay>0) {
			delay-=delta;
			return;
		}
		elapsed +=delta;
		
		float c = elapsed/fadeDuration;
		
		float amount = interpolation==null?c:interpolation.apply(c);
		if (c<1) { 
			RenderConfigComponent config =Components.renderConfigMapper.get(target);
			config.tintA =startAlpha*(1.0f-amount);
		}else{
			// The end branch runs on the first tick where c reaches 1; removeOnEnd chooses removal
			// over complete.
			if (removeOnEnd) {
				target.remove();
			}else{
				complete(taskManager, renderingSystem, target, delta);
			}

		}
		
	}

}
