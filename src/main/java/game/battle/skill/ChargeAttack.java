/*
 * Moves an entity left each tick at a speed taken from its HeroState, until it overlaps a
 * same-group defender or reaches minX, then completes. start plays the rush animation and sound
 * and sets scale 100. Reaching minX sets the scale back to 0, while a blocked charge instead sets
 * selectedSkill to 49 and plays jack-up.
 */
package game.battle.skill;

import app.assets.GameBindings;
import app.assets.SoundPlayer2;
import game.state.HeroState;
import app.components.OffsetComponent;
import game.state.RenderState;
import app.game.system.DepthSortSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import app.util.UiUtils;
import ecs.Entity;
import ecs.Stage2;
import ecs.utils.EntityArray;
import com.kusoman.game.core.Components;
import di.ServiceLocator;
import game.skill.GameUtil;

public class ChargeAttack extends StepAction {
	public static final int chargeStateId = IdGenerator.generate();
	public ChargeAttack() {actionId =chargeStateId;}
	/**
	 * Leftmost x the charge may reach; the position is clamped to it.
	 */
	public float minX;
	private HeroState motion;
	private RenderState ownerSprite;

	@Override
	protected void start(Stage2 taskManager, DepthSortSystem drawOrderSystem,Entity entity, float delta) {
		motion = GameBindings.fxDefs.get(entity);
		ownerSprite = GameBindings.shipDefs.get(entity);
		ownerSprite.playAnimation(0, "rush", true);
		motion.setScale(100);
		ServiceLocator.injector().getInstance(SoundPlayer2.class).playSfx("sfx_rage_xo1.mp3");
		
	}
	
	@Override
	public void tick(Stage2 taskManager, DepthSortSystem drawOrderSystem, Entity entity, float delta) {
		OffsetComponent position =Components.offsetMapper.get(entity);
		HeroState motion2 = GameBindings.fxDefs.get(entity);
		EntityArray<Entity> characters =GameBindings.defenderLayer;
		// The overlap test uses this entity's width for both spans, so a defender's own width only
		// shifts that defender's left edge.
		float o1 =position.offsetX-ownerSprite.width/2;
		float o1n = o1+ ownerSprite.width;
		boolean z=true;
		Entity entity2;
		for (int i=0,s=characters.size();i<s;i++) {
			entity2 = characters.get(i);
			HeroState m =GameBindings.fxDefs.get(entity2);
			OffsetComponent pos =Components.offsetMapper.get(entity2);
			// Only defenders in the same group can block, and the first overlap ends the scan.
			if (m.group == motion2.group) {
				RenderState a = GameBindings.shipDefs.get(entity2);
				float n = pos.offsetX-a.width /2;
				if (UiUtils.overlaps(o1, o1n, n, n+ ownerSprite.width)) {
					z=false;
					break;
				}
			}
		}
		if (z) {
			// Speed is delay × 1.1 + tempRange per second, floored at 0. For example, delay 100
			// and tempRange 10 give 120, which moves the entity 60 left when deltaTime is 0.5.
			float moveSpeed = (motion2.delay*1.1f+motion2.tempRange);
			if (moveSpeed<0) moveSpeed =0;
			// The step uses the stage's deltaTime, not the delta parameter.
			position.offsetX = Math.max(minX, position.offsetX-moveSpeed*taskManager.deltaTime);
		}else{
			complete(taskManager, drawOrderSystem, entity, delta);
			motion2.selectedSkill = 49;
			GameUtil.playAnimationOnce(entity, "jack-up", false,true,1);
		}
		// Requiring z keeps a blocked charge from being completed a second time on the same tick.
		if (position.offsetX <=minX && z) {
			position.offsetX=minX;
			motion2.setScale(0);
			complete(taskManager, drawOrderSystem, entity, delta);
		}
	}

	
	
	
}
