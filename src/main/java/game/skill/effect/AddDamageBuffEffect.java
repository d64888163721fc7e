/*
 * Timed buff that, on each evaluate call, adds a percentage of a unit's base damage to its
 * temporary damage and raises its temporary speed by spPerSecond scaled by frame time. A 32x32
 * icon is attached to the entity as a child. onFinish resets the timer and creates the icon, act
 * detaches and destroys it, and interact restarts the timer.
 */
package game.skill.effect;

import app.assets.EntityFactory;
import app.assets.GameBindings;
import app.components.ChildrenComponent;
import app.data.table.MonsterTable.MonsterSpawnInfo;
import app.data.table.PetTable2.PetLevel;
import app.data.table.UnitTable.UnitInfo;
import app.scene.action.Action2;
import app.scene.action.IdGenerator;
import ecs.Entity;
import ecs.Stage2;
import com.kusoman.game.core.Components;
import game.state.ActorFlags;
import game.state.HeroState;

public class AddDamageBuffEffect extends Action2 {
	/**
	 * 提升伤害，通过设置临时攻击加成实现。
	 */
	public static final int effectType = IdGenerator.generate();

	/**
	 * Percent of base damage added on every evaluate call, not per second: with baseDamage 50 and
	 * damagePercent 20, each call adds 10 to tempDamage.
	 */
	public float damagePercent;
	public float spPerSecond;
	private Entity sprite;
	
	public AddDamageBuffEffect(){
		super.actionId = effectType;
	}

	@Override
	public void act(Stage2 stage, Entity entity, float delta) {
        // Needs the sprite assigned in onFinish; if onFinish has not run, sprite is null here.
        Components.childrenMapper.get(entity).removeChild(sprite);
        sprite.destroy();
	}

	@Override
	public void onFinish(Stage2 stage, Entity entity, float delta) {
		elapsed = 0;
		sprite = EntityFactory.createSizedSprite(stage, -1000, -1000, "buff_add_dmg", 32, 32, 34);

		ChildrenComponent children = Components.childrenMapper.get(entity);
		children.addChild(sprite);
	}

	@Override
	public boolean evaluate(Stage2 stage, Entity entity, float delta) {
		elapsed += delta;
		// The stat source is picked in order: stats, then monsterStats, then companionStats. If
		// all three are null, only the speed gain applies. Entities without a HeroState go to the
		// ActorFlags branch, which expects cardDefs to hold an entry.
		HeroState hero = GameBindings.fxDefs.get(entity);
		if(hero != null){
			PetLevel info = hero.stats;
			if(info != null){
				hero.tempDamage += (info.baseDamage * damagePercent / 100);	
			} else {
				MonsterSpawnInfo monster = hero.monsterStats;
				if(monster != null){
					hero.tempDamage += (monster.dmgValue * damagePercent / 100);	
				} else {
					UnitInfo unit = hero.companionStats;
					if(unit != null){
						hero.tempDamage += (unit.dmg * damagePercent / 100);	
					}					
				}
			}
			// Unlike the damage gain, speed is scaled by delta, so spPerSecond 3 over a 0.5 s
			// frame adds 1.5.
			hero.tempSpeed += spPerSecond * delta;
		} else {
			ActorFlags fight = GameBindings.cardDefs.get(entity);
			fight.accumulated += fight.base.damage * damagePercent/100;
		}
		// Strict comparison: with duration 2, the call where elapsed reaches exactly 2 still
		// reports not done.
		return elapsed > duration;
	}

	@Override
	public void interact(Stage2 stage, Entity entity, Action2 skillHit) {
		elapsed = 0;
	}
}
