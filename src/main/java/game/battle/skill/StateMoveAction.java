/*
 * Moves an entity right to swordmanLimitX and back to middleX, then completes, with a state field
 * stepping through the phases. start records the starting x and plays the move animation on two
 * tracks. It also marks three node types for removal, clears invincible, re-enables movement on
 * the SwordmanAi found under MarchSystem.typeId, and calls setFreezeTiming on any FreezeSkill.
 * tick handles the current phase and resets elapsed whenever the phase changes.
 */
package game.battle.skill;

import app.assets.GameBindings;
import app.assets.GameConfig2;
import app.components.NodeStack;
import app.components.OffsetComponent;
import app.game.system.DepthSortSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import ecs.Entity;
import ecs.Stage2;
import com.kusoman.game.core.Components;
import game.skill.GameUtil;
import game.skill.effect.FreezeSkill;
import game.state.HeroState;
import game.state.RenderState;

/**
 * Scripted move: slides right to swordmanLimitX over 1.5s, pauses 0.1s, slides back to middleX over 1.5s, then
 * waits 0.5s before completing. The state field drives the phases.
 */
public class StateMoveAction extends StepAction {
	public static final int TYPE = IdGenerator.generate();
	private float elapsed;

	// 0:init; 1:moving to the right; 2:staying; 3: moving back; 4:finish
	private int state;
	/**
	 * The x where the current slide began; start sets it for the outward slide, and phase 2 sets
	 * it again for the return.
	 */
	private float startX;

	public StateMoveAction() {
		actionId = TYPE;
	}

	@Override
	protected void start(Stage2 stage, DepthSortSystem depthSystem, Entity entity, float delta) {
		elapsed = 0;
		OffsetComponent position = Components.rMapper.get(entity);
		startX = position.offsetX;
		state = 1;
		float distance = GameConfig2.swordmanLimitX - startX;
		RenderState shipDef = GameBindings.shipDefs.get(entity);
		// The last argument is distance over 200, at least 1. A distance of 600 gives 3, while 100
		// or a negative distance gives 1.
		shipDef.playAnimation(0, "move", true, Math.max(1, distance / 200));
		shipDef.playAnimation(1, "move", false);
		shipDef.flipX = false;

		NodeStack nodeStack = Components.uMapper.get(entity);
		nodeStack.markForRemoval(SwingSystem.typeId);
		nodeStack.markForRemoval(WaterSurface.typeId);
		nodeStack.markForRemoval(WindSwordSkill.ID);
		HeroState fxDef = GameBindings.fxDefs.get(entity);
		fxDef.invincible = false;

		SwordmanAi ai = (SwordmanAi) GameUtil.findBehaviourByType(entity, MarchSystem.typeId);
		if (ai != null) {
			ai.setMovementDisabled(false);
		}
		FreezeSkill freezeSkill = (FreezeSkill) GameUtil.findSkillByType(entity, FreezeSkill.freezeTypeId);
		if (freezeSkill != null) {
			freezeSkill.setFreezeTiming();
		}
	}

	@Override
	public void tick(Stage2 stage, DepthSortSystem depthSystem, Entity entity, float delta) {
		elapsed += delta;
		float duration = 1.5f;

		OffsetComponent position = Components.rMapper.get(entity);
		
		switch (state) {
		case 1: {
			// Movement is linear in time; at elapsed 0.75, x is halfway between startX and
			// swordmanLimitX.
			float moveProgress = elapsed / duration;
			
			if (moveProgress < 1) {
				position.offsetX = startX + (GameConfig2.swordmanLimitX - startX) * moveProgress;
				
			} else {
				// Setting x to the limit exactly means the return slide below starts from
				// swordmanLimitX, whatever the last delta was.
				position.offsetX = GameConfig2.swordmanLimitX;
				state = 2;
				elapsed = 0;
				
				RenderState renderDef = GameBindings.shipDefs.get(entity);
				renderDef.playAnimation(0, "idle", true);
			}
		}
			break;
		case 2:
			if (elapsed < 0.1f) {
				return;
			}		
			state = 3;
			elapsed = 0;
			// Re-reads x, which is swordmanLimitX after phase 1, as the starting point of the
			// return slide.
			startX = Components.rMapper.get(entity).offsetX;

			GameBindings.shipDefs.get(entity).playAnimation(0, "idle", true);
			break;
		case 3:
			float progress = elapsed / duration;
			if (progress < 1) {
				position.offsetX = startX + (GameConfig2.middleX - startX) * progress;
			} else {
				position.offsetX = GameConfig2.middleX;
				state = 4;
				elapsed = 0;
			}
			break;
		case 4:
			if (elapsed >= 0.5f) {
				HeroState fxDef = GameBindings.fxDefs.get(entity);
				// setScale(0) runs just before complete, on the first tick at or past 0.5 seconds
				// in this phase.
				fxDef.setScale(0.00f);
				complete(stage, depthSystem, entity, delta);
			}
			break;
		}
	}
}
