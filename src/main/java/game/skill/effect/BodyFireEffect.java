/*
 * Burning effect attached to its owner: it spins its sprite, fades it out over the last half
 * second, and ends once elapsed time passes duration. A repeated application only restarts the
 * clock and leaves duration unchanged.
 */
package game.skill.effect;

import app.assets.EntityFactory;
import app.components.RenderConfigComponent;
import app.scene.action.Action2;
import app.scene.action.IdGenerator;
import ecs.Entity;
import ecs.Stage2;
import com.badlogic.gdx.math.Interpolation;
import com.kusoman.game.core.Components;

public class BodyFireEffect extends AttachedSpellEffect {

	public final static int typeId = IdGenerator.generate();

	public BodyFireEffect() {
		this.actionId = typeId;
	}

	@Override
	public Entity createSprite(Stage2 engine, Entity owner) {
		return EntityFactory.createEffectSprite(engine, -1000, -1000, "fx_body_fire", 70, 68, 34);
	}

	@Override
	public boolean onUpdate2(Stage2 engine, Entity owner, float delta) {
		this.elapsed += delta;

		if (sprite != null && sprite.a!=-1) {
			RenderConfigComponent cfg = Components.renderConfigMapper.a(sprite);
			// Rotation grows by 240 per second of frame time, so the spin speed does not depend on
			// frame rate.
			cfg.rotation += delta * 240f;

			//FadeOut
			if(elapsed+0.5f>duration) {
				// Alpha falls from 1 to 0 over the final 0.5 s. With duration 3 and elapsed 2.75,
				// 0.25 / 0.5 = 0.5 and pow2Out gives 0.75. Math.max holds the input at 0 once
				// elapsed passes duration.
				cfg.tintA = Interpolation.pow2Out.apply(Math.max(0, duration-elapsed)/0.5f);
			}
		}
		
		return (this.elapsed > this.duration);
	}
	
	@Override
	public void interact(Stage2 engine, Entity owner, Action2 other) {
		this.elapsed = 0;
	}
}
