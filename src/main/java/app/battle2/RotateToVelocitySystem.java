/*
 * Points a sprite along its velocity: rotation is atan2(y, x) turned from radians into degrees,
 * plus the ValueState threshold as an offset. For example, velocity (0, 1) with threshold 10 gives
 * 100.
 */
package app.battle2;

import app.assets.GameBindings;
import app.components.FloatTriple;
import app.components.RenderConfigComponent;
import ecs.Family;
import ecs.Entity;
import ecs.systems.IteratingSystem;
import com.badlogic.gdx.math.MathUtils;
import com.kusoman.game.core.Components;
import game.state.ValueState;

public class RotateToVelocitySystem extends IteratingSystem {
	public RotateToVelocitySystem() {
		super(Family.d(ValueState.class, FloatTriple.class));

	}

	@Override
	protected void i(Entity entityId) {
		FloatTriple velocity = Components.xMapper.a(entityId);
		RenderConfigComponent spriteRotation = Components.sMapper.a(entityId);
		ValueState cspeed = GameBindings.unitDefs.a(entityId);
		spriteRotation.rotation = MathUtils.atan2(velocity.y, velocity.x) * 57.295776f + cspeed.threshold;
	}

}
