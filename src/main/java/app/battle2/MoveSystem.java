package app.battle2;

import app.assets.GameBindings;
import app.components.OffsetComponent;
import b.a.Aspect;
import b.a.Entity;
import b.a.n.IteratingSystem;
import game.state.RenderState;

public class MoveSystem extends IteratingSystem {


	public MoveSystem() {
		super(Aspect.e(OffsetComponent.class, RenderState.class));

	}

	@Override
	protected void i(Entity entityId) {
		RenderState animation = GameBindings.AnimationMapper.a(entityId);
		// Updates are skipped when there is no skeleton, when looping, or when finished. Otherwise
		// the state advances by delta and is then applied to the skeleton.
		if (animation.animation == null) return;
		if (animation.looping) return;
		if (animation.finished) return;
		animation.animationState.b(
				world.delta
		);

		animation.animationState.a(
				animation.animation);
	}

}
