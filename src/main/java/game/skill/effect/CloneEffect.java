/*
 * Hides the hero and makes it invincible for duration while a clone effect plays at its position.
 * onFinish sets invincible, blocks the MarchSystem if there is one, zeroes the animation alpha,
 * spawns fx_clone on layer gp_spell and plays a sound. evaluate keeps alpha at 0 on each call and,
 * once elapsed passes duration, unblocks movement, clears invincible and restores alpha 1.
 */
package game.skill.effect;

import app.assets.EntityFactory;
import app.assets.GameBindings;
import app.assets.SoundPlayer2;
import app.components.OffsetComponent;
import app.scene.action.Action2;
import app.scene.action.IdGenerator;
import ecs.Entity;
import ecs.Stage2;
import com.kusoman.game.core.Components;
import di.ServiceLocator;
import game.battle.skill.MarchSystem;
import game.state.HeroState;
import game.state.RenderState;

public class CloneEffect extends Action2 {
	/**
	 * 克隆buff。
	 */
	public static final int effectType = IdGenerator.generate();

	public CloneEffect(){
		super.actionId = effectType;
	}

	@Override
	public void interact(Stage2 stage, Entity entity, Action2 skillHit) {
	}

	@Override
	public void act(Stage2 stage, Entity entity, float delta) {
	}

	@Override
	public void onFinish(Stage2 stage, Entity entity, float delta) {
		HeroState hero = GameBindings.fxDefs.get(entity);
		// shieldRatio receives the duration value itself; evaluate later resets invincible but
		// leaves shieldRatio as set here.
		hero.shieldRatio = duration;
		hero.invincible = true;

		// The MarchSystem is optional, hence the null check, but the systems component itself is
		// read without one.
		MarchSystem march = (MarchSystem) Components.systemsMapper.get(entity).find(MarchSystem.typeId);
		if(march != null) march.setBlocked(true);
		RenderState comp = GameBindings.shipDefs.get(entity);
		comp.animation.getColor().a = 0;
		elapsed = 0;
		OffsetComponent offset = Components.offsetMapper.get(entity);
		// Spawned at the host's offset moved by 20 in y. The clone entity is not kept in a field,
		// so this class never destroys it.
		Entity clone = EntityFactory.createEffectByName(stage, offset.offsetX, offset.offsetY + 20, "fx_clone", 1.5f);
		SoundPlayer2 sound = ServiceLocator.instance().getInstance(SoundPlayer2.class);
		sound.playSfx("sfx_clone_hero.mp3");
		GameBindings.layerSet.addToLayer(clone, "gp_spell");
	}

	@Override
	public boolean evaluate(Stage2 stage, Entity entity, float delta) {
		elapsed += delta;
		RenderState comp = GameBindings.shipDefs.get(entity);
		// Alpha is forced to 0 on every call, not only once in onFinish, until the timer runs out.
		comp.animation.getColor().a = 0;
		// Strict comparison: ends on the first call after elapsed exceeds duration.
		if(elapsed > duration) {
			MarchSystem march = (MarchSystem) Components.systemsMapper.get(entity).find(MarchSystem.typeId);
			if(march != null) march.setBlocked(false);
			HeroState hero = GameBindings.fxDefs.get(entity);
			hero.invincible = false;
			comp.animation.getColor().a = 1;
			return true;
		}
		return false;
	}
}
