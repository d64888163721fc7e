/*
 * Moves the entity from a start point to an end point over duration, optionally eased, while
 * spinning it. Each entity of the target group that comes within hitRadius of it is damaged once
 * per run. hitTargets records who has been hit and is cleared in start, which must run before the
 * first tick. When the time is up, the entity is removed.
 */
package game.battle.skill;

import app.components.OffsetComponent;
import app.components.RenderConfigComponent;
import app.game.system.DepthSortSystem;
import app.game.system.EventDispatchSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import ecs.Entity;
import ecs.Stage2;
import ecs.utils.EntityArray;
import app.battle.MessageEvent;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.kusoman.game.core.Components;
import game.skill.GameUtil;

public class SweepHitSkill extends StepAction {
	
	public static final int typeId = IdGenerator.generate();
	
	public float duration;
	public long hitDamage;
	public float startX;
	public float startY;
	public float endX;
	public float endY;
	public float hitRadius;
	public float rotationSpeed;
	public Interpolation interpolation;
	public int targetGroup;
	
	private Array<Entity> hitTargets = new Array<>();
	
	private float elapsed;
	
	
	public SweepHitSkill() {
		this.actionId = typeId;
	}
	
	@Override
	protected void start(Stage2 stage, DepthSortSystem system, Entity entity, float delta) {
		elapsed = 0;
		
		hitTargets.clear();
	}
	
	@Override
	public void tick(Stage2 stage, DepthSortSystem system, Entity entity, float delta) {
		elapsed += delta;
		
		// With duration 0, d is infinite on the first tick, and the entity is removed without
		// moving.
		float d = elapsed / duration;
		if(d < 1) {
			if(interpolation != null) {
				d = interpolation.apply(d);
			}
			
			OffsetComponent offset = Components.offsetMapper.get(entity);
			RenderConfigComponent rotator = Components.renderConfigMapper.get(entity);
			offset.offsetX = startX + (endX - startX) * d;
			offset.offsetY = startY + (endY - startY) * d;
			rotator.rotation += rotationSpeed * delta;
			
			EntityArray<Entity> targetLayer = GameUtil.getTargetListByType(targetGroup);
			// Without a target list the hit check is skipped for this tick, but the move and spin
			// above still apply.
			if(targetLayer == null) return;
			
			// Compares squared distances to avoid a square root: radius 50 hits within 2500
			// squared units.
			float radius = hitRadius * hitRadius;
			EventDispatchSystem eventDispatch = stage.getSystem(EventDispatchSystem.class);
			for(int i = 0, size = targetLayer.size(); i < size; ++i) {
				Entity target = targetLayer.get(i);
				
				OffsetComponent target_offset = Components.offsetMapper.get(target);
				if(Vector2.dst2(target_offset.offsetX, target_offset.offsetY, offset.offsetX, offset.offsetY) < radius) {
					// Uses an identity comparison; a target already hit is skipped even if it
					// stays in range.
					if(!hitTargets.contains(target, true)) {
						hitTargets.add(target);
						
						MessageEvent event = MessageEvent.create(4);
						event.set(entity, target, hitDamage, 1);
						eventDispatch.send(event);
					}
				}
			}
		}
		else {
			entity.remove();
		}
	}
}
