/*
 * Runs a timed rain of sprites that also hits entities with a wave-flash effect. Each tick posts
 * event 1027 on the EventBus at its start and again at its end. Every 0.8 seconds, until one
 * second before duration, it spawns eight sprites and applies a wave flash built from speed to
 * every target and to the card in slot 1. Sprites fade during the last second, and the host entity
 * is removed after duration. reset removes every sprite spawned so far.
 */
package app.battle2;

import app.assets.EntityFactory;
import app.assets.GameState;
import app.components.FloatTriple;
import app.components.RenderConfigComponent;
import game.skill.effect.EffectFactory;
import app.game.system.DepthSortSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import game.skill.GameUtil;
import ecs.Entity;
import ecs.Stage2;
import ecs.utils.EntityArray;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.kusoman.game.core.ScreenSize;
import com.kusoman.game.core.mappers.RenderConfigMapper;
import di.EventBus;
import di.ServiceLocator;

public class FxRain extends StepAction {
	/**
	 * Generated once when the class loads, so all instances share this action id.
	 */
	public static final int typeId = IdGenerator.generate();
	
	public EntityArray<Entity> targets;
	public float duration;
	public float speed;
	
	private Array<Entity> drops;
	private float elapsed;
	private float spawnTimer;	
	
	public FxRain() {
		drops = new Array<>();
		actionId = typeId;
	}
	
	/**
	 * Each batch puts one sprite of each of two kinds into four horizontal bands with random alpha
	 * 0.2-0.7 and a pooled FloatTriple each; no tint colour is set, so sprites keep the tint they
	 * were created with.
	 */
	private void spawnDrops(Stage2 stage) {
		{
			float[] posX = new float[]{
				MathUtils.random(100, 300),
				MathUtils.random(400, 600),
				MathUtils.random(700, 900),
				MathUtils.random(1000, 1200)
			};
			for(int i = 0; i < posX.length; i++) {
				Entity e = EntityFactory.createSprite(stage, posX[i], 
					MathUtils.random(750, ScreenSize.height + 150), 
					"drop_green", 
					35, 253, 66);
				
				RenderConfigComponent sp = RenderConfigMapper.get(e);				
				sp.tintA = MathUtils.random(0.2f, 0.7f);
				
				FloatTriple trip = stage.obtain(FloatTriple.class);
				
				trip.y = -MathUtils.random(400, 600);

				e.add(trip);
				
				drops.add(e);
			}
		}
		{
			float[] posX = new float[]{
				MathUtils.random(100, 300),
				MathUtils.random(400, 600),
				MathUtils.random(700, 900),
				MathUtils.random(1000, 1200)
			};
			for(int i = 0; i < posX.length; i++) {
				Entity e = EntityFactory.createSprite(stage, posX[i], 
					MathUtils.random(550, ScreenSize.height), 
					"fx_block_pt_green", 
					48, 48, 34);
				
				RenderConfigComponent sp = RenderConfigMapper.get(e);
				sp.tintA = MathUtils.random(0.2f, 0.7f);
				
				FloatTriple trip = stage.obtain(FloatTriple.class);
				
				trip.y = -MathUtils.random(150, 300);
				// Only the second kind gets a z value, from -600 to 600.
				trip.z = MathUtils.random(-600, 600);

				e.add(trip);
				
				drops.add(e);
			}			
		}
	}
	
	@Override
	protected void start(Stage2 s, DepthSortSystem depthSortSystem, Entity entity, float delta) {
		this.elapsed = 0;
		this.spawnTimer = 0;
	}

	@Override
	public void tick(Stage2 s, DepthSortSystem depthSortSystem, Entity entity, float delta) {
		this.elapsed += delta;
		this.spawnTimer += delta;
		
		ServiceLocator.getDefault().getInstance(EventBus.class).post(1027, null);
		// New batch every 0.8s until one second before the end, each also applying the effect
		if(spawnTimer >= 0.8f && (elapsed + 1 < duration)) {
			// Keeping the overshoot holds the 0.8s cadence, though one tick spawns at most one
			// batch even after a long delta.
			spawnTimer -= 0.8f;
			spawnDrops(s);
			int sz = targets.size();
			for(int i = 0; i < sz; i++) {				
				Entity e = targets.get(i);
				// A new effect is created for each entity, so no effect instance is shared between
				// targets.
				GameUtil.applyEffect(s, e, EffectFactory.createWaveFlash(speed));
			}
			
			Entity e = GameState.cardSlot1;
			// Slot 1 is hit as well, but only while it holds an entity whose id is not -1.
			if(e != null && e.id != -1) {
				GameUtil.applyEffect(s, e, EffectFactory.createWaveFlash(speed));
			}
		}
		
		// Fade out the drops during the last second
		if(elapsed + 1 > duration) {
			for(int i = 0; i < drops.size; i++) {
				Entity e = drops.get(i);
				if(e == null || e.id == -1) continue;
				
				RenderConfigComponent sp = RenderConfigMapper.get(e);
				if(sp != null) {
					// Alpha falls by 0.7 per second, so the highest starting alpha of 0.7 is gone
					// within the last second; drops without a render config are skipped.
					sp.tintA = Math.max(0, sp.tintA - 0.7f * delta);	
				}
			}
		}
		
		ServiceLocator.getDefault().getInstance(EventBus.class).post(1027, null);
		if(elapsed > duration) {
			entity.remove();	
		}
	}
	
	@Override
	public void reset() {
		super.reset();
		clearDrops();
	}
	
	private void clearDrops() {
		// Empties the list after removal so a reused action starts with no sprites.
		for(int i = 0; i < drops.size; i++) {
			drops.get(i).remove();
		}
		drops.clear();
	}
}
