/*
 * Steps each entity's particle effect by frame delta and removes the entity once the effect
 * reports complete. Entities whose effect has not been placed yet are skipped until it has been.
 */
package app.game.system;

import app.components.EffectComponent;
import app.components.OffsetComponent;
import ecs.Family;
import ecs.Entity;
import ecs.systems.EntitySystem;
import com.kusoman.game.core.Components;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;

public class ParticleUpdateSystem extends EntitySystem {
	
	public ParticleUpdateSystem() {	
		super(Family.all(EffectComponent.class, OffsetComponent.class));
	}
	
	@Override
	protected void init() {
		super.init();		
	}
	
	@Override
	protected void process(Entity e) {		
		EffectComponent oc = Components.effectMapper.get(e);
		ParticleEffect effect = oc.effect;		
		if(effect != null) {
			effect.update(world.delta);
			if(oc.effect.isComplete()) {
				e.remove();			
			}
		}
	}
}
