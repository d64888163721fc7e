/*
 * Runs a timed rain of red-tinted sprites as a step action. Each tick advances three timers and
 * spawns a batch of eight sprites every 0.8 seconds. Every cycleTime seconds it sets each target's
 * fx scale to pullAmount and refreshes its health bar. In the last second it fades every spawned
 * sprite, and once duration has passed it removes the host entity. Spawned sprites gather in drops
 * across batches until reset removes them.
 */
package app.battle2;

import app.assets.EntityFactory;
import app.components.FloatTriple;
import app.components.RenderConfigComponent;
import app.game.system.DepthSortSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import game.skill.GameUtil;
import ecs.Entity;
import ecs.Stage2;
import ecs.utils.EntityArray;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.kusoman.game.core.ScreenSize;
import app.assets.GameBindings;
import com.kusoman.game.core.mappers.RenderConfigMapper;

public class DropRain extends StepAction {
	/**
	 * Generated once when the class loads, so every instance shares this action id through the
	 * constructor.
	 */
	public static final int typeId = IdGenerator.generate();
	
	public EntityArray<Entity> targets;
	public float duration;
	public float pullAmount;
	public float cycleTime;
	
	private Array<Entity> drops;
	private float elapsed;
	private float spawnTimer;
	private float cycleTimer;
	
	public DropRain() {
		drops = new Array<>();
		actionId = typeId;
	}
	
	/**
	 * Each batch puts one sprite of each of two kinds into four horizontal bands (100-300,
	 * 400-600, 700-900, 1000-1200). Each sprite gets random alpha 0.2-0.7 and its own pooled
	 * FloatTriple. The first kind starts higher (750 up to height+150) than the second (550 up to
	 * height).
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
				sp.setTint(Color.RED);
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
				sp.setTint(Color.RED);
				sp.tintA = MathUtils.random(0.2f, 0.7f);
				
				FloatTriple trip = stage.obtain(FloatTriple.class);
				
				trip.y = -MathUtils.random(150, 300);
				// Only the second kind gets a z value, spread over -600 to 600.
				trip.z = MathUtils.random(-600, 600);

				e.add(trip);
				
				drops.add(e);
			}			
		}
	}
	
	@Override
	protected void start(Stage2 s, DepthSortSystem depthSortSystem, Entity entity, float delta) {
		this.elapsed = 0;
		this.cycleTimer = 0;
		this.spawnTimer = 0;
	}

	@Override
	public void tick(Stage2 s, DepthSortSystem depthSortSystem, Entity entity, float delta) {
		this.elapsed += delta;
		this.cycleTimer += delta;
		this.spawnTimer += delta;

		// New batch every 0.8s until one second before the end
		if(spawnTimer >= 0.8f && (elapsed + 1 < duration)) {
			// Subtracting keeps the overshoot so the cadence does not drift; with duration 5,
			// batches land near 0.8, 1.6, 2.4 and 3.2s, 32 sprites in all.
			spawnTimer -= 0.8f;
			spawnDrops(s);
		}
	
		if(cycleTimer > cycleTime) {
			// Unlike spawnTimer, any overshoot past cycleTime is discarded here.
			cycleTimer = 0;
			int sz = targets.size();
			for(int i = 0; i < sz; i++) {
				Entity e = targets.get(i);
				
				GameBindings.fxDefs.get(e).setScale(pullAmount);
				
				GameUtil.refreshHealthBar(e);
			}
		}
		
		// Fade out the drops during the last second
		if(elapsed + 1 > duration) {
			for(int i = 0; i < drops.size; i++) {
				Entity e = drops.get(i);
				if(e == null || e.id == -1) continue;
				
				RenderConfigComponent sp = RenderConfigMapper.get(e);
				// Alpha drops by 0.7 per second, so even the highest starting alpha of 0.7 reaches
				// zero within the final second.
				sp.tintA = Math.max(0, sp.tintA - 0.7f * delta);			
			}
		}
		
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
		// Removes every sprite spawned so far and empties the list, so a reused action starts with
		// none.
		for(int i = 0; i < drops.size; i++) {
			drops.get(i).remove();
		}
		drops.clear();
	}
}
