/*
 * Draws particle effects for the entities that ParticleUpdateSystem tracks, sharing its entity
 * array instead of using a family of its own. Each effect file is loaded once into effectCache.
 * placeEffect then gives an entity either a pooled instance, when looping, or its own copy, placed
 * at the entity's current offset. onCameraChanged creates the batch and caches and places effects
 * for entities already present, so it must run before begin. Entities that arrive later get their
 * effect during a draw pass and are drawn from the next pass.
 */
package app.game.system;

import app.components.EffectComponent;
import app.components.OffsetComponent;
import ecs.Entity;
import ecs.systems.EntitySystem;
import ecs.utils.EntityArray;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.ObjectMap;
import com.kusoman.game.core.CameraProvider;
import com.kusoman.game.core.Components;
import com.kusoman.game.core.ViewHandler;

public class ParticleRenderSystem extends EntitySystem implements ViewHandler {
	EntityArray<Entity> entities;
	Camera camera;
	SpriteBatch batch;
	ObjectMap<String, ParticleEffect> effectCache;
	ObjectMap<ParticleEffect, ParticleEffectPool> poolCache;	
		
	private void placeEffect(EffectComponent oc, OffsetComponent r) {
		ParticleEffect effect = effectCache.get(oc.effectName);
		if(effect == null) {
			effect = new ParticleEffect();
			// effectName is the effect file and effectPath the image directory; both resolve as
			// internal files.
			effect.load(Gdx.files.internal(oc.effectName), Gdx.files.internal(oc.effectPath));
			effectCache.put(oc.effectName, effect);
		}		
		
		// Looping effects take a pooled copy so instances do not share emitter state; other
		// effects take their own copy of the cached instance.
		if(oc.looping) {
			ParticleEffectPool pool = poolCache.get(effect);
			if(pool == null) {
				// There is one pool per cached template, with maxEmitters as its initial capacity
				// and maxParticles as its maximum size.
				pool = new ParticleEffectPool(effect, oc.maxEmitters, oc.maxParticles);
				poolCache.put(effect, pool);
			}
			oc.effect = pool.obtain();
		} else {
			oc.effect = new ParticleEffect(effect);
		}		
		// This system sets the position only at placement, so later offset changes here do not
		// move the effect.
		oc.effect.setPosition(r.offsetX, r.offsetY);
					
	}
	@Override
	protected void begin() {
		batch.begin();
		batch.setProjectionMatrix(camera.combined);
	}
	
	@Override
	protected boolean hasEntities() {
		return this.entities.size() > 0;
	}
	
	@Override
	protected void end() {
		batch.end();
	}
	
	@Override
	protected void processEntities() {
		
		for(int i=0, s=entities.size();i<s;i++) {
			Entity e = entities.get(i);
			EffectComponent oc = Components.effectMapper.get(e);
			ParticleEffect effect = oc.effect;
			if(effect != null) {
				effect.draw(batch);
			} else {
				placeEffect(oc, Components.offsetMapper.get(e));
			}
		}
	}
	
	@Override
	public void onCameraChanged(CameraProvider provider) {
		camera = provider.getCamera();
		batch = new SpriteBatch();	
		
		ParticleUpdateSystem sc = world.getSystem(ParticleUpdateSystem.class);
		entities = sc.getEntities();
		
		effectCache = new ObjectMap<>();
		poolCache = new ObjectMap<>();

		for(int i=0,s=entities.size();i<s;i++) {
			Entity e = entities.get(i);
			EffectComponent oc = Components.effectMapper.get(e);
			OffsetComponent r = Components.offsetMapper.get(e);
			placeEffect(oc, r);
		}	
	}
}
