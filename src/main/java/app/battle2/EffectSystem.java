/*
 * Selects entities that have a render config, an offset and NoOpState, and passes each one, with
 * b_4, to the SpriteAnimations service's applySprite.
 */
package app.battle2;

import app.assets.SpriteAnimations;
import app.components.OffsetComponent;
import app.components.RenderConfigComponent;
import app.game.system.RenderSystem;
import di.ServiceLocator;
import game.state.NoOpState;

public class EffectSystem extends RenderSystem {
	public EffectSystem() {
		super(ecs.Family.e(RenderConfigComponent.class, OffsetComponent.class, NoOpState.class));
	}

	@Override
	protected void process(ecs.Entity entity) {
		ServiceLocator.get().getInstance(SpriteAnimations.class).applySprite(this.b_4, entity);
	}
}
