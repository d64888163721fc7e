/*
 * Revives the host. onFinish refills health to max, plays a sound and shows a 130x226
 * fx_sou_revive sprite at the host's position. When duration2 is positive, it also attaches a
 * 70x70 buff_soul icon and raises the ActorFlags shieldTime to at least duration2. evaluate fades
 * the revive sprite out between 0.4 s and 0.7 s, and adds base damage times rate to accumulated on
 * each call during the first duration2 seconds. It ends after the longer of 0.7 s and duration2;
 * act removes the icon.
 */
package game.skill.effect;

import app.assets.EntityFactory;
import app.assets.GameBindings;
import app.assets.SoundPlayer2;
import app.components.ChildrenComponent;
import app.components.HealthComponent;
import app.components.OffsetComponent;
import app.components.RenderConfigComponent;
import app.scene.action.Action2;
import app.scene.action.IdGenerator;
import ecs.Entity;
import ecs.Stage2;
import com.kusoman.game.core.Components;
import di.ServiceLocator;
import game.state.ActorFlags;
import game.state.NoOpState;

public class ReviveEffect extends Action2 {
	/**
	 * 回复buff。
	 */
	public static final int effectType = IdGenerator.generate();

	/**
	 * Fraction of base damage added per evaluate call while elapsed is below duration2: base
	 * damage 30 with rate 0.05 adds 1.5 on each call.
	 */
	public float rate;
	/**
	 * Length in seconds of the phase after revival. At 0 or below there is no icon, no shield time
	 * and no damage gain, and the effect ends after 0.7 s.
	 */
	public float duration2;

	private Entity reviveSprite;

	private Entity buffSprite;
	/**
	 * Second timer, zeroed together with elapsed in onFinish, that drives only the revive sprite's
	 * fade.
	 */
	private float elapsed2;

	public ReviveEffect(){
		super.actionId = effectType;
	}

	private void releaseBuffSprite(){
		if(buffSprite != null){
			buffSprite.destroy();
			buffSprite = null;
		}
	}

	@Override
	public void act(Stage2 stage, Entity entity, float delta) {
		// The null check lets act run when duration2 was not positive and no icon exists.
		if(buffSprite != null) {
			Components.childrenMapper.get(entity).removeChild(buffSprite);
			buffSprite.destroy();
			buffSprite = null;
		}
	}

	@Override
	public void onFinish(Stage2 stage, Entity entity, float delta) {
		// Destroys both sprites from an earlier run before new ones are created.
		releaseReviveSprite();
		releaseBuffSprite();

		OffsetComponent offset = Components.offsetMapper.get(entity);

		elapsed = 0;
		elapsed2 = 0;

		reviveSprite = EntityFactory.createSizedSprite(stage, offset.offsetX, offset.offsetY, "fx_sou_revive", 130, 226, 34);
		reviveSprite.add(stage.getComponent(NoOpState.class));

		if(this.duration2 > 0) {
			ChildrenComponent children = Components.childrenMapper.get(entity);
			buffSprite = EntityFactory.createSizedSprite(stage, -1000, -1000, "buff_soul", 70, 70, 34);
			children.addChild(buffSprite);

			ActorFlags hero = GameBindings.cardDefs.find(entity);
			if(hero != null){
				// max keeps a longer shield already on the host: shieldTime 5 with duration2 3
				// stays 5.
				hero.shieldTime = Math.max(hero.shieldTime, this.duration2);
			}
		}
		HealthComponent health = Components.healthMapper.get(entity);
		health.currentHp = health.maxHp;
		ServiceLocator.instance().getInstance(SoundPlayer2.class).playSfx("sfx_revive_pet.mp3");
	}

	@Override
	public boolean evaluate(Stage2 stage, Entity entity, float delta) {
		elapsed += delta;
		elapsed2 += delta;
		if(reviveSprite != null && reviveSprite.id != -1 && elapsed2 > 0.4f){
			// The fade window is 0.3 s starting at 0.4 s. At elapsed2 0.55, delta2 is 0.5 and
			// tintA is 0.5; from 0.7 s on, the sprite is destroyed instead.
			float delta2 = (elapsed2 - 0.4f) / (0.3f);
			if(delta2 < 1){
				RenderConfigComponent sprite = Components.spriteMapper.get(reviveSprite);
				sprite.tintA = 1 - delta2;
			}else {
				releaseReviveSprite();
			}
		}
		if(duration2 > 0 && elapsed < duration2){
			ActorFlags hero = GameBindings.cardDefs.find(entity);
			if(hero != null) hero.accumulated += hero.base.damage * rate;
		}
		// With duration2 2, the effect ends on the first call after 2 s; with duration2 0, it ends
		// after 0.7 s, when the fade also ends.
		return elapsed > Math.max(0.7f, this.duration2);
	}

	private void releaseReviveSprite(){
		if(reviveSprite != null){
			reviveSprite.destroy();
			reviveSprite = null;
		}
	}

	@Override
	public void interact(Stage2 stage, Entity entity, Action2 skillHit) {
	}
}
