/*
 * Plays a 73x136 fx_levelup sprite at the host's position and keeps it following the host until
 * duration passes. onFinish and interact each spawn the sprite and give it an ArmorComponent with
 * armor 2. interact first destroys any existing sprite, so a repeated hit replaces the sprite
 * without restarting the timer. evaluate copies the host offset onto the sprite and destroys it
 * when done, and reset also destroys it.
 */
package game.skill.effect;

import app.assets.EntityFactory;
import app.components.ArmorComponent;
import app.components.OffsetComponent;
import app.scene.action.Action2;
import app.scene.action.IdGenerator;
import ecs.Entity;
import ecs.Stage2;
import com.kusoman.game.core.Components;

public class LevelUpEffect extends Action2 {
	/**
	 * 升级特效。
	 */
	public static final int effectType = IdGenerator.generate();
	private Entity sprite;

	public LevelUpEffect(){
		super.actionId = effectType;
	}

	@Override
	public void interact(Stage2 stage, Entity entity, Action2 skillHit) {
		releaseFx();
		OffsetComponent offset = Components.offsetMapper.get(entity);
		sprite = EntityFactory.createSizedSprite(stage, offset.offsetX, offset.offsetY, "fx_levelup", 73, 136, 34);
		// The ArmorComponent is obtained from the stage and added to the effect sprite, not to the
		// host.
		ArmorComponent armor = stage.getComponent(ArmorComponent.class);
		armor.armor = 2;
		sprite.add(armor);
	}

	@Override
	public void act(Stage2 stage, Entity entity, float delta) {
	}

	@Override
	public void onFinish(Stage2 stage, Entity entity, float delta) {
		elapsed = 0;
		OffsetComponent offset = Components.offsetMapper.get(entity);
		sprite = EntityFactory.createSizedSprite(stage, offset.offsetX, offset.offsetY, "fx_levelup", 73, 136, 34);
		ArmorComponent armor = stage.getComponent(ArmorComponent.class);
		armor.armor = 2;
		sprite.add(armor);
	}

	@Override
	public boolean evaluate(Stage2 stage, Entity entity, float delta) {
        elapsed += delta;
		// Following is skipped when there is no sprite or its id is -1.
		if(sprite != null && sprite.id != -1){
			OffsetComponent offset = Components.offsetMapper.get(entity);
			OffsetComponent offsetS = Components.offsetMapper.get(sprite);
			offsetS.offsetX = offset.offsetX;
			offsetS.offsetY = offset.offsetY;
		}
		// Strict comparison; the sprite is destroyed on the same call that reports completion.
		if(elapsed > duration){
			releaseFx();
			return true;
		}
		return false;
    }

	@Override
	public void reset() {
		super.reset();
		releaseFx();
	}

	/**
	 * Destroys the sprite and nulls the field, so a second call (for example reset after evaluate
	 * has finished) does nothing.
	 */
	private void releaseFx(){
		if(sprite != null){
			sprite.destroy();
			sprite = null;
		}
    }
}
