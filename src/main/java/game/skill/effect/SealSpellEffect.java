/*
 * Attached effect that shows a seal sprite following the host and, on each update, raises the host
 * HeroState's tempRange by hpPerSecond and its tempSpeed by manaPerSecond scaled by delta.
 * onFinish lets the base class create the sprite and then caches the host's HeroState in target.
 * onUpdate2 applies the gains and finishes once elapsed passes duration. interact does nothing, so
 * hits do not restart the timer.
 */
package game.skill.effect;

import app.assets.EntityFactory;
import app.assets.GameBindings;
import app.components.AnimationConfig;
import app.components.RenderConfigComponent;
import app.scene.action.Action2;
import app.scene.action.IdGenerator;
import ecs.Entity;
import ecs.Stage2;
import com.kusoman.game.core.Components;
import game.state.HeroState;
import game.state.NoOpState;

/**
 * 封印，持续增加目标的临时属性。
 */
public class SealSpellEffect extends AttachedSpellEffect {
	/**
	 * 封印条buff。
	 */
	public static final int effectType = IdGenerator.generate();

	public int tier;
	public float hpPerSecond;
	public float manaPerSecond;
	HeroState target;

	public SealSpellEffect(){
		super.actionId = effectType;
	}

	@Override
	public Entity createSprite(Stage2 stage, Entity entity) {
		// Tier 3 and above selects sprite_seal_b2 and scales it by 1.2; lower tiers get
		// sprite_seal_b3 at the default scale.
		Entity sprite = EntityFactory.createSizedSprite(stage, -10000, -10000, tier >= 3? "sprite_seal_b2": "sprite_seal_b3", -1, -1, 34);
		sprite.add(stage.getComponent(NoOpState.class));
		AnimationConfig anim = stage.getComponent(AnimationConfig.class);
		anim.stackCount = 4;
		anim.scale = 2;
		anim.paused = false;
		anim.maxSpeed = 100000;
		sprite.add(anim);

		if(tier >= 3){
			RenderConfigComponent render = Components.spriteMapper.get(sprite);
			render.scaleY = 1.2f;
			render.scaleX = 1.2f;
		}
		return sprite;
	}

	@Override
	public void onFinish(Stage2 stage, Entity entity, float delta) {
		super.onFinish(stage, entity, delta);
		// Looked up once per start rather than on every update; if it is null, onUpdate2 skips
		// both gains.
		target = GameBindings.fxDefs.get(entity);
		elapsed = 0;
    }

	@Override
	public boolean onUpdate2(Stage2 stage, Entity entity, float delta) {
		elapsed += delta;
		if(target!=null){
			// tempRange grows by hpPerSecond on each call, while tempSpeed is scaled by delta:
			// manaPerSecond 2 over a 0.25 s frame adds 0.5.
			target.tempRange += hpPerSecond;
			target.tempSpeed += manaPerSecond * delta;
		}
		// Strict comparison: with duration 4, the call where elapsed is exactly 4 keeps the seal
		// running.
		if(elapsed > duration) {
			return true;
		}
		return false;
	}

	@Override
	public void interact(Stage2 stage, Entity entity, Action2 skillHit) {}
}
