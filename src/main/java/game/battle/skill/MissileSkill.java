/*
 * Runs a three-phase missile strike. start spawns a missile sprite at the spawn point. After a 0.2
 * s pause the missile flies up until it is 400 above the screen; it is then flipped and moved over
 * a target x, and after 0.5 s it falls to the target y. On impact it spawns a ground-hit sprite
 * and sends damage and a knock-back to each entity in targets inside a 200 by 240 box around the
 * impact; the first card slot is checked the same way. The missile entity is held in a field so
 * that start and reset can remove it.
 */
package game.battle.skill;

import app.assets.EntityFactory;
import app.assets.GameConfig2;
import app.assets.GameState;
import app.battle.MessageEvent;
import app.components.ArmorComponent;
import app.components.OffsetComponent;
import app.game.system.DepthSortSystem;
import app.game.system.EventDispatchSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import app.util.RandomUtil;
import ecs.Entity;
import ecs.Stage2;
import ecs.utils.EntityArray;
import di.ServiceLocator;
import app.assets.SoundPlayer2;
import com.badlogic.gdx.math.Rectangle;
import com.kusoman.game.core.Components;
import com.kusoman.game.core.ScreenSize;
import game.skill.GameUtil;
import game.state.MoveState;

public class MissileSkill extends StepAction {
	
	public static final int typeId = IdGenerator.generate();
	
	/**
	 * Read both when the missile turns and at impact; each entry's offset component is read
	 * without a null check.
	 */
	public EntityArray<Entity> targets;

	public long damage;
	public float spawnX;
	public float spawnY;
	
	private Rectangle hitArea = new Rectangle(0, 0, 200, 240);
	private Entity missile;
	private float phaseTimer;
	private int phase;
	private float targetX;
	private float targetY;

	public MissileSkill() {
		this.actionId = typeId;
	}

	@Override
	protected void start(Stage2 stage, DepthSortSystem system, Entity entity, float delta) {
		phaseTimer = 0;
		phase = 1;
		
		// Removes any missile left from an earlier run before a new one is created.
		releaseMissile();
		missile = EntityFactory.createSprite(stage, spawnX, spawnY, "pink_big_fly", 157, 255, 18);
		SoundPlayer2 player2 = ServiceLocator.instance().getInstance(SoundPlayer2.class);
		player2.playSfx("launch_missile_stanley2.mp3");
	}

	@Override
	public void tick(Stage2 stage, DepthSortSystem system, Entity entity, float delta) {
		phaseTimer += delta;
		switch (phase) {
		case 1:
			if(phaseTimer > .2f) {
				phaseTimer = 0;
				phase = 2;
			}
			break;
		case 2:
			OffsetComponent offset = Components.offsetMapper.get(missile);
			offset.offsetY += 1000 * delta;
			if(offset.offsetY > ScreenSize.height + 400) {
				phaseTimer = 0;
				phase = 3;
				Components.renderConfigMapper.get(missile).flipX = true;
				
				Entity target = GameUtil.pickRandom(targets);
				// With no live target, aims at the first card slot if it exists, otherwise at a
				// random x between homeX + 100 and fieldMaxX and a y from 50 to 269.
				if(target == null || target.id == -1) {
					Entity slot1 = GameState.cardSlot1;
					if(slot1 != null && slot1.id != -1) {
						OffsetComponent targetOffset = Components.offsetMapper.get(GameState.cardSlot1);
						targetX = targetOffset.offsetX;
						targetY = targetOffset.offsetY;
					}
					else {
						targetX = RandomUtil.randomFloatRange(GameConfig2.homeX + 100f, GameConfig2.fieldMaxX);
						targetY = RandomUtil.randomIntRange(50, 269);
					}
				}
				else {
					OffsetComponent targetOffset = Components.offsetMapper.get(target);
					targetX = targetOffset.offsetX;
					targetY = targetOffset.offsetY;
				}
				// Only x is moved; y stays high so that phase 3 can drop the missile down to
				// targetY.
				offset.offsetX = targetX;
			}
			break;
		case 3:
			// Phase 3 waits 0.5 s before the fall begins, then descends 1500 units per second.
			if(phaseTimer > .5f) {
				OffsetComponent sp = Components.offsetMapper.get(missile);
				sp.offsetY -= 1500 * delta;
				if(sp.offsetY < targetY) {
					// Removes the owning entity; the missile sprite stays referenced until
					// releaseMissile runs on reset or the next start.
					entity.remove();
					float x = sp.offsetX;
					float y = sp.offsetY;
					Entity groundHit = EntityFactory.createFadingSprite(stage, x, y, "sprite_hit_ground", 128, 44, 34, 0.3f, 0.1f, null);
					
					MoveState moveState = stage.createComponent(MoveState.class);
					moveState.phase = 6;
					moveState.distance = 6;
					groundHit.add(moveState);
					
					ArmorComponent armorComponent = stage.createComponent(ArmorComponent.class);
					armorComponent.armor = 0.6f;
					groundHit.add(armorComponent);
					
					// The box is centred on the impact point, so a target counts as hit within 100
					// units horizontally and 120 vertically.
					hitArea.setCenter(x, y);
					
					EntityArray<Entity> targetLayer = targets;
					EventDispatchSystem eventDispatch = stage.getSystem(EventDispatchSystem.class);
					
					for(int i = 0, size = targetLayer.size(); i < size; ++i) {
						Entity target = targetLayer.get(i);
						OffsetComponent targetOffset = Components.offsetMapper.get(target);
						if(hitArea.contains(targetOffset.offsetX, targetOffset.offsetY)) {
							MessageEvent event = MessageEvent.create(4);
							event.set(entity, target, damage, 2);
							eventDispatch.send(event);
							
							GameUtil.knockBack(stage, target, -400, 0.2f);
						}
					}
					
					// The card slot takes the same damage but gets no knock-back.
					if(GameState.cardSlot1 != null && GameState.cardSlot1.id != -1) {
						OffsetComponent targetOffset = Components.offsetMapper.get(GameState.cardSlot1);
						if(hitArea.contains(targetOffset.offsetX, targetOffset.offsetY)) {
							MessageEvent event = MessageEvent.create(4);
							event.set(entity, GameState.cardSlot1, damage, 2);
							eventDispatch.send(event);
						}
					}
				}
			}
			break;
		}
	}

	@Override
	public void reset() {
		super.reset();
		releaseMissile();
	}
	
	private void releaseMissile() {
		if(missile != null) {
			missile.remove();
			missile = null;
		}
	}
}
