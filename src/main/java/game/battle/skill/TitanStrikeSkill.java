/*
 * Plays the skill animation and sound, then after 0.5 s picks targets from the three defender
 * lines in random order. It takes up to two per line: one at or left of the caster's start x and
 * one at or right of it. It then launches a flying swordsman effect from the caster toward each
 * target and completes. hitsLeft caps the total across all lines. Both pick helpers reuse the
 * candidates array as scratch space, so their results must be used before the next call.
 */
package game.battle.skill;

import app.assets.EntityFactory;
import app.assets.SoundPlayer2;
import app.components.OffsetComponent;
import app.game.system.DepthSortSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import ecs.Entity;
import ecs.Stage2;
import ecs.utils.EntityArray;
import di.ServiceLocator;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.Pools;
import com.kusoman.game.core.Components;
import game.skill.GameUtil;

/**
 * 泰坦之击
 */
public class TitanStrikeSkill extends StepAction {
	public static final int typeId = IdGenerator.generate();
	
	public float effectScale;
	public long hitDelay;
	public int hitsLeft;
	
	private float timer;
	private float originX;
	private float originY;
	
	private Array<Entity> spawned = new Array<>();
	private Array<Entity> candidates = new Array<>();
	
	public TitanStrikeSkill() {
		this.actionId = typeId;
	}
	
	/**
	 * Returns a random entity in the row whose x is at or below threshold, or null when none
	 * qualifies, since Array.random returns null on an empty array.
	 */
	private Entity pickRandomBelow(EntityArray<Entity> row, float threshold) {
		candidates.clear();
		for (int i = 0, size = row.size(); i < size; ++i) {
			Entity e = row.get(i);
			OffsetComponent offset = Components.offsetMapper.get(e);
			if(offset.offsetX <= threshold) {
				candidates.add(e);
			}
		}
		return candidates.random();
	}
	
	/**
	 * Mirrors pickRandomBelow; an entity exactly at threshold qualifies for both, so it can be
	 * picked twice.
	 */
	private Entity pickRandomAbove(EntityArray<Entity> row, float threshold) {
		candidates.clear();
		for (int i = 0, size = row.size(); i < size; ++i) {
			Entity e = row.get(i);
			OffsetComponent offset = Components.offsetMapper.get(e);
			if(offset.offsetX >= threshold) {
				candidates.add(e);
			}
		}
		return candidates.random();
	}

	@Override
	protected void start(Stage2 stage, DepthSortSystem system, Entity entity, float delta) {
		releaseSpawned();
		timer = 0;
		OffsetComponent offset = Components.offsetMapper.get(entity);
		// The origin is fixed at start, so later movement of the caster does not change where
		// effects start or how targets are split.
		originX = offset.offsetX;
		originY = offset.offsetY;
		GameUtil.playAnimation(entity, "skill", false, true, 1f);
		
		SoundPlayer2 player2 = ServiceLocator.instance().getInstance(SoundPlayer2.class);
		player2.playSfx("sfx_swordman_titans.mp3");
	}
	
	@Override
	public void tick(Stage2 stage, DepthSortSystem system, Entity entity, float delta) {
		timer += delta;
		if(timer > 0.5f) {
			IntArray lines = Pools.obtain(IntArray.class);
			lines.clear();
			lines.addAll(new int[] { 1, 3, 2 });
			lines.shuffle();
			Array<Entity> targets = new Array<>();
			
			int count = 0;
			for (int i = 0, size = lines.size; i < size; ++i) {
				EntityArray<Entity> targetList = GameUtil.getDenfederTargetsByLine(lines.get(i));
				if(targetList == null)
					continue;
				Entity target1 = pickRandomBelow(targetList, originX);
				if(target1 != null) {
					// hitsLeft is decremented before the check: with hitsLeft 3, the third pick
					// leaves 0 and is still added, and the fourth drops it to -1 and ends the
					// loop. The field is changed in place.
					hitsLeft--;
					if(hitsLeft < 0) break;
					targets.add(target1);
				}
				Entity target2 = pickRandomAbove(targetList, originX);
				if(target2 != null) {
					hitsLeft--;
					if(hitsLeft < 0) break;
					targets.add(target2);
				}
			}
			Pools.free(lines);
			
			for (int i = count; i < targets.size; ++i) {
				Entity agent = targets.get(i);
				OffsetComponent targetOffset = Components.offsetMapper.get(agent);
				EntityFactory.createFlyingSwordman(stage, originX, originY, targetOffset.offsetX, targetOffset.offsetY, effectScale, hitDelay);
			}
			
			// Completes in the same tick as the launch, so targets are chosen only once per run.
			this.complete(stage, system, entity, delta);
		}
	}
	
	@Override
	public void reset() {
		super.reset();
		releaseSpawned();
	}
	
	private void releaseSpawned() {
		if(spawned != null) {
			for(int i = 0; i < spawned.size; ++i) {
				Entity spell = spawned.get(i);
				spell.remove();
			}
			spawned.clear();
		}
	}
}
