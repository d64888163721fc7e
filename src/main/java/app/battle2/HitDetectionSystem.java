/*
 * Hands each entity matched by a Family that requires RenderConfigComponent and OffsetComponent,
 * adjusted with NoOpState through b, to SpriteAnimations.applySprite along with the world. The
 * system holds no state of its own.
 */
package app.battle2;

import app.assets.SpriteAnimations;
import app.components.OffsetComponent;
import app.components.RenderConfigComponent;
import app.game.system.RenderSystem;
import ecs.Family;
import ecs.Entity;
import di.ServiceLocator;
import game.state.NoOpState;

public class HitDetectionSystem extends RenderSystem {
	public HitDetectionSystem() {
		super(createAspect());
	}

	private static Family createAspect() {
		Family aspect = Family.e(RenderConfigComponent.class, OffsetComponent.class);
		aspect.b(NoOpState.class);
		return aspect;
	}

	@Override
	protected void process(Entity entityId) {
		ServiceLocator.a().getInstance(SpriteAnimations.class)
				.applySprite(world, entityId);
	}
}
