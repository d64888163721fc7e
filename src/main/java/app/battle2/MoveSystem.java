/*
 * Advances the Spine animation state and poses the skeleton for entities that have an
 * OffsetComponent and a RenderState.
 */
package app.battle2;

import app.assets.GameBindings;
import app.components.OffsetComponent;
import ecs.Family;
import ecs.Entity;
import ecs.systems.IteratingSystem;
import game.state.RenderState;

public class MoveSystem extends IteratingSystem {


	public MoveSystem() {
		super(Family.e(OffsetComponent.class, RenderState.class));

	}

	@Override
	protected void i(Entity entityId) {
		RenderState animation = GameBindings.AnimationMapper.a(entityId);
		// Entities without a skeleton, or with looping or finished set, are left untouched: their
		// animation state neither advances nor is applied.
		if (animation.animation == null) return;
		if (animation.looping) return;
		if (animation.finished) return;
		animation.animationState.update(
				world.delta
		);

		animation.animationState.apply(
				animation.animation);
	}

}
