/*
 * Holds an entity in a skill cast for castDelay seconds, then switches it to the move animation
 * and completes. start passes castDelay to setScale, zeroes shotCount and lastDamage, and plays
 * the skill animation. If spellTarget still exists, start also places a sprite named by skillData
 * on that target, carrying an orb recycle action. Entities without equipped gear get a BuffList
 * component.
 */
package game.battle.skill;

import app.assets.GameBindings;
import app.assets.EntityFactory;
import app.components.NodeStack;
import app.components.OffsetComponent;
import app.data.table.LevelUpTable.LevelUpEntry;
import app.game.system.DepthSortSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import ecs.Entity;
import ecs.Stage2;
import com.kusoman.game.core.Components;
import game.skill.GameUtil;
import game.state.BuffList;
import game.state.HeroState;

public class SkillCastAction extends StepAction {
	public static final int TYPE = IdGenerator.generate();
	public float castDelay;
	public LevelUpEntry skillData;
	public Entity spellTarget;

	private float elapsed;

	public SkillCastAction() {
		actionId = TYPE;
	}

	@Override
	protected void start(Stage2 stage, DepthSortSystem depthSystem, Entity entity, float delta) {
		elapsed = 0;

		HeroState fxDef = GameBindings.fxDefs.get(entity);
		fxDef.setScale(castDelay);
		fxDef.shotCount = 0;
		fxDef.lastDamage = 0;
		
		GameUtil.playAnimation(entity, "skill", true, false, 1);

		// An id of -1 marks a target that is gone; in that case no spell sprite or orb action is
		// made.
		if (spellTarget != null && spellTarget.id != -1) {
			OffsetComponent position = Components.rMapper.get(spellTarget);
			Entity spell = EntityFactory.createSprite(stage, position.offsetX, position.offsetY, skillData.spriteName, 58, 58, 34);

			// The orb action is pushed onto a NodeStack taken from the stage, and that stack is
			// then added to the spell sprite, so the action runs on the spell and not on the
			// caster.
			NodeStack uiNodeStack = stage.getComponent(NodeStack.class);
			uiNodeStack.push(ActionPools.createOrbRecycleAction(1.5f, skillData, entity, false));

			spell.add(uiNodeStack);

			GameBindings.layerSet.addToLayer(spell, "gp_spell");
		}

		if (!GameBindings.gearDefs.isEquipped(entity)) {
			entity.add(stage.getComponent(BuffList.class));
			entity.refresh();
		}
	}

	@Override
	public void tick(Stage2 stage, DepthSortSystem depthSystem, Entity entity, float delta) {
		elapsed += delta;

		// The test is strictly greater, so with castDelay 0, completion comes on the first tick
		// with a positive delta.
		if (elapsed > castDelay) {
			GameUtil.playAnimation(entity, "move", false, false, 1);
			complete(stage, depthSystem, entity, delta);
		}

	}
}
