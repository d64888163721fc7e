/*
 * Runs each hero's per-step combat logic, and before that recomputes three layer lookups from the
 * selected card. b first runs applyLayerMasks, which writes GameState.cardSlot8, 9 and 10 from the
 * top, middle and bottom layers, and only then calls super.b(). i advances one hero's shield,
 * target and two skill timers. It fires skills through SkillEffects2.applySkill, using entries
 * from the PlayerProfile attack skill table.
 */
package app.battle2;

import app.assets.GameBindings;
import app.assets.GameState;
import app.assets.PlayerProfile;
import app.data.table.AttackSkillTable;
import ecs.Family;
import ecs.Entity;
import ecs.systems.IteratingSystem;
import di.ServiceLocator;
import game.skill.GameUtil;
import game.skill.SkillEffects2;
import game.state.HeroState;
import game.state.RenderState;

public class ActorStateSystem extends IteratingSystem {
	public ActorStateSystem() {
		super(Family.f(HeroState.class));

	}

	@Override
	protected void b() {
		// Runs ahead of super.b(), so the three card slots are already set when the base pass
		// proceeds.
		applyLayerMasks();
		super.b();
	}

	private void applyLayerMasks() {
		// groups 1-3 pass the selected card to a single layer only; any other group passes it to all three
		final Entity cardSlot2 = GameState.cardSlot2;
		// With no selected card, or when its a field is -1, all three lookups get null. Example: a
		// card whose hero group is 2 is passed only to the middle layer.
		if (cardSlot2 != null && cardSlot2.a!=-1) {
			switch (GameBindings.mHeroes.a(cardSlot2).group) {
				case 1:
					GameState.cardSlot8 = GameUtil.findInLayer(GameBindings.topLayer, cardSlot2);
					GameState.cardSlot9 = GameUtil.findInLayer(GameBindings.middleLayer, null);
					GameState.cardSlot10 = GameUtil.findInLayer(GameBindings.bottomLayer, null);
					break;
				case 2:
					GameState.cardSlot8 = GameUtil.findInLayer(GameBindings.topLayer, null);
					GameState.cardSlot9 = GameUtil.findInLayer(GameBindings.middleLayer, cardSlot2);
					GameState.cardSlot10 = GameUtil.findInLayer(GameBindings.bottomLayer, null);
					break;
				case 3:
					GameState.cardSlot8 = GameUtil.findInLayer(GameBindings.topLayer, null);
					GameState.cardSlot9 = GameUtil.findInLayer(GameBindings.middleLayer, null);
					GameState.cardSlot10 = GameUtil.findInLayer(GameBindings.bottomLayer, cardSlot2);
					break;
				default:
					GameState.cardSlot8 = GameUtil.findInLayer(GameBindings.topLayer, cardSlot2);
					GameState.cardSlot9 = GameUtil.findInLayer(GameBindings.middleLayer, cardSlot2);
					GameState.cardSlot10 = GameUtil.findInLayer(GameBindings.bottomLayer, cardSlot2);

			}

		} else {
			GameState.cardSlot8 = GameUtil.findInLayer(GameBindings.topLayer, null);
			GameState.cardSlot9 = GameUtil.findInLayer(GameBindings.middleLayer, null);
			GameState.cardSlot10 = GameUtil.findInLayer(GameBindings.bottomLayer, null);
		}
	}

	@Override
	protected void i(Entity entityId) {
		HeroState hero = GameBindings.mHeroes.a(entityId);
		// Invincible heroes skip everything below, so their timers, shield, targeting and skills
		// all freeze.
		if (hero.invincible) return;
		// bonusDefense acts as the skill timer here and grows by world.delta plus tempSpeed. With
		// delta 0.5 and tempSpeed 0.5 it reaches a timer of 2 after two calls.
		hero.bonusDefense += world.delta;
		hero.bonusDefense += hero.tempSpeed;
		hero.guardRatio -= world.delta;
		if (hero.shieldRatio > 0f) {
			hero.shieldRatio -= world.delta;
			// The countdown is clamped, and the skeleton's alpha restored to 1, only when it drops
			// below zero. A value landing on exactly 0 leaves the alpha as it was.
			if (hero.shieldRatio < 0f) {
				hero.shieldRatio = 0;
				RenderState animatedActor = GameBindings.AnimationMapper.a(entityId);
				animatedActor.animation.getColor().a = 1f;
			}
		}
		// Any stateType other than 1 to 4 keeps the previous target.
		switch (hero.stateType) {
			case 1:
				hero.target = GameUtil.getBossTarget(hero.group);
				break;
			case 2:
				hero.target = GameUtil.getTargetInGroup(entityId, hero.group);
				break;
			case 3:
				hero.target = GameUtil.getRandomTarget(entityId);
				break;
			case 4:
				hero.target = GameUtil.getNearestTarget(entityId);
				break;
		}
		if (hero.bonusDefense >= hero.timer) {
			if (hero.scale > 0) {
				hero.scale -= world.delta;

			} else {
				int selectedSkill = hero.nextSkill();
				AttackSkillTable.AttackSkillInfo defenseSkillInfo = ServiceLocator.a().getInstance(PlayerProfile.class).attackSkills.getInfo(selectedSkill);
				// If the skill id has no table entry, bonusDefense is not reset, so the next call
				// asks nextSkill again.
				if (defenseSkillInfo != null) {
					hero.bonusDefense = 0f;
					SkillEffects2.applySkill(world, entityId, defenseSkillInfo);

				}
			}
		}
		// A nonzero shotCount also serves as a second skill id, fired each time lastDamage exceeds
		// maxShots. lastDamage resets even when no table entry is found.
		if (hero.shotCount != 0) {
			hero.lastDamage += world.delta;
			if (hero.lastDamage > hero.maxShots) {
				hero.lastDamage = 0;
				AttackSkillTable.AttackSkillInfo defenseSkillInfo = ServiceLocator.a().getInstance(PlayerProfile.class).attackSkills.getInfo(hero.shotCount);
				if (defenseSkillInfo != null) {
					hero.selectedSkill = hero.shotCount;
					SkillEffects2.applySkill(world, entityId, defenseSkillInfo);
				}
			}
		}

	}

}
