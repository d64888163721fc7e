/*
 * Squashes a skeleton's root bone X scale along a sine arc while MoveState.phase is 4, then resets
 * it to 1.
 */
package app.battle2;

import app.assets.GameBindings;
import ecs.Family;
import ecs.Entity;
import ecs.systems.IteratingSystem;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import game.state.MoveState;
import game.state.RenderState;

public class ScaleEffectSystem extends IteratingSystem {
	public ScaleEffectSystem() {
		super(Family.e(MoveState.class, RenderState.class));

	}

	@Override
	protected void i(Entity entityId) {
		final MoveState state = GameBindings.edMapper.a(entityId);
		final RenderState animation = GameBindings.AnimationMapper.a(entityId);
		state.velocityX += world.delta;
		// velocityX builds up elapsed time and velocityY is the duration. For example, duration
		// 0.5 at elapsed 0.25 gives alpha 0.5, a linear value of 0.5, and scaleX 1 - totalTime,
		// the arc's lowest point.
		float alpha = Math.min(state.velocityX / state.velocityY, 1f);
		switch (state.phase) {
			case 4:
				if (alpha < 1) {
					Interpolation interpolation = state.interpolation;
					float value = interpolation != null ? interpolation.apply(alpha) : alpha;
					value = 1f - MathUtils.sin(value * MathUtils.PI) * state.totalTime;
					animation.animation.getRootBone().setScaleX(
							value

					);
				} else {
					animation.animation.getRootBone().setScaleX(1f);
					entityId.b(state);
					entityId.b();
				}
		}
	}
}
