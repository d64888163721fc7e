/*
 * Moves a spinning projectile entity toward a random enemy in one of three rows, deals damage on
 * contact and bounces to a different row until no bounces or targets remain. pickNextTarget
 * chooses each target. start resets the multiplier and aims the first leg through the Wander
 * component's moveTo. tick steers the projectile, detects contact, sends damage and re-aims it.
 * The damage multiplier grows by bounceBonus on every hit, so later bounces hit harder.
 */
package game.battle.skill;

import app.assets.GameBindings;
import app.assets.SoundPlayer2;
import app.battle.MessageEvent;
import app.components.OffsetComponent;
import app.components.RenderConfigComponent;
import app.components.Wander;
import app.game.system.DepthSortSystem;
import app.game.system.EventDispatchSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import ecs.Entity;
import ecs.Stage2;
import ecs.utils.EntityArray;
import di.ServiceLocator;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.Pools;
import com.kusoman.game.core.Components;
import game.skill.GameUtil;
import game.state.HeroState;

/**
 * 执行运动逻辑
 */
public class ChainBounceSkill extends StepAction {
	
	public static final int typeId = IdGenerator.generate();
	
	public long baseValue;
	public float speed;
	public int bouncesLeft;
	public float bounceBonus;
	public int lastTarget;
	private float multiplier = 1;
	
	public ChainBounceSkill() {
		this.actionId = typeId;
	}
	
	/**
	 * Shuffles the row numbers 1, 3 and 2 without lastTarget, then returns a random entity from
	 * the first non-empty row, or null if every row is empty. Excluding lastTarget makes each
	 * bounce switch rows; if lastTarget is none of these values, all three rows are tried.
	 */
	private Entity pickNextTarget(Stage2 stage, Entity entity) {
		IntArray lines = Pools.obtain(IntArray.class);
		lines.clear();
		lines.addAll(new int[] { 1, 3, 2 });
		lines.removeValue(lastTarget);
		lines.shuffle();
		
		Entity target = null;
		for (int i = 0, size = lines.size; i < size; ++i) {
			EntityArray<Entity> row = GameUtil.getRowTargets(lines.get(i));
			if(row.size() > 0) {
				target = GameUtil.pickRandom(row);
				break;
			}
		}
		return target;
	}

	@Override
	protected void start(Stage2 stage, DepthSortSystem system, Entity entity, float delta) {
		multiplier = 1;
		Entity target = pickNextTarget(stage, entity);
		// An id of -1 is treated like no target, and the projectile is removed at once.
		if (target == null || target.id == -1) {
			Components.wanderMapper.get(entity).moveTo(null);
			entity.remove();
		}
		else {
			Components.wanderMapper.get(entity).moveTo(target);
		}
	}

	@Override
	public void tick(Stage2 stage, DepthSortSystem system, Entity entity, float delta) {
		Wander moveState = Components.wanderMapper.get(entity);
		// The target may have been removed since the last tick; losing it ends the projectile.
		if (moveState.target == null || moveState.target.id == -1) {
			entity.remove();
		}	
		else {
			RenderConfigComponent rotator = Components.renderConfigMapper.get(entity);
			OffsetComponent srcPos = Components.offsetMapper.get(entity);
			OffsetComponent targetPos = Components.offsetMapper.get(moveState.target);
			if (targetPos == null) {
				entity.remove();
				return;
			}
			
			// 旋转动画
			rotator.rotation += 360 * 4 * delta;
			
			// Steps speed*delta along the normalized direction to the target; a pooled vector
			// avoids an allocation each tick and is freed right after use.
			Vector2 move = Pools.obtain(Vector2.class);
			move.set(targetPos.offsetX, targetPos.offsetY);
			move.sub(srcPos.offsetX, srcPos.offsetY);
			move.nor().scl(speed * delta);
			srcPos.offsetX += move.x;
			srcPos.offsetY += move.y;
			Pools.free(move);

			float dst = Vector2.dst2(srcPos.offsetX, srcPos.offsetY, targetPos.offsetX, targetPos.offsetY);
			// 600 is a squared distance, so contact means within about 24.5 units of the target.
			if (dst < 600) {
				bouncesLeft--;
				// The multiplier rises before damage is computed, so the first hit already
				// includes one bonus: baseValue 100 and bounceBonus 0.2 give 120, then 140.
				multiplier += bounceBonus;
				long damage = (long)Math.max(0, baseValue * multiplier);
				HeroState heroState = GameBindings.fxDefs.get(moveState.target);
				if (heroState != null) {
					lastTarget = heroState.group;
					if (damage != 0) {
						MessageEvent e = MessageEvent.create(4);
						e.set(entity, moveState.target, damage, 2);
						EventDispatchSystem eventDispatch = stage.getSystem(EventDispatchSystem.class);
						eventDispatch.send(e);
					}
					
					// Another leg starts only while bounces remain and the damage is non-zero;
					// each new leg plays the bounce sound.
					if (bouncesLeft != 0 && damage != 0) {
						Entity target = pickNextTarget(stage, entity);
						if (target == null) {
							entity.remove();
						}	
						else {
							Components.wanderMapper.get(entity).moveTo(target);
							SoundPlayer2 player2 = ServiceLocator.instance().getInstance(SoundPlayer2.class);
							player2.playSfx("sfx_gear_bounce.mp3");
						}
					}
					else {
						entity.remove();
					}
				}
			}
		}
	}
}
