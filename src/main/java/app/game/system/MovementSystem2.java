/*
 * Moves entities by their velocity each tick and treats z as angular speed. For example, an x
 * speed of 100 at a delta of 0.016 adds 1.6 to offsetX.
 */
package app.game.system;

import app.components.FloatTriple;
import app.components.OffsetComponent;
import app.components.RenderConfigComponent;
import ecs.Family;
import ecs.Entity;
import ecs.systems.EntitySystem;
import com.kusoman.game.core.Components;

//로컬 물리 시스템
public class MovementSystem2 extends EntitySystem {

	public MovementSystem2() {
		super(Family.all(OffsetComponent.class, FloatTriple.class));
	}

	@Override
	protected void process(Entity e) {
		float delta = world.delta;
		FloatTriple v = Components.floatTripleMapper.get(e);
		OffsetComponent r = Components.offsetMapper.get(e);
		r.offsetX += v.x * delta;
		r.offsetY += v.y * delta;
		
		// The render config is looked up only while spinning, so entities with no rotation need
		// not have one.
		if(v.z != 0) {
			RenderConfigComponent s = Components.renderConfigMapper.get(e);
			s.rotation += v.z * delta;
		}		
	}
}
