/*
 * Base for effects that keep one sprite entity placed at the host entity's offset plus
 * offsetX/offsetY. onFinish destroys any previous sprite, zeroes the timer and asks the subclass's
 * createSprite for a new one. Each onUpdate copies the host position onto that sprite. evaluate
 * hands the end decision to the subclass's onUpdate2, and reset releases the sprite and clears the
 * offsets.
 */
package game.skill.effect;

import app.components.OffsetComponent;
import app.scene.action.Action2;
import ecs.Entity;
import ecs.Stage2;
import com.kusoman.game.core.Components;

/**
 * 附着在实体上并跟随其位置的特效。
 */
public abstract class AttachedSpellEffect extends Action2 {
    /**
     * Added to the host's offset on every update: a host at (100, 200) with offsetY 40 puts the
     * sprite at (100, 240).
     */
    public float offsetX, offsetY;
	/**
	 * 需要跟随的精灵。
	 */
	protected Entity sprite;

	@Override
	public void act(Stage2 stage, Entity entity, float delta) {
	}

	@Override
	public void onFinish(Stage2 stage, Entity entity, float delta) {
		releaseFx();
		elapsed = 0;
		sprite = createSprite(stage, entity);
    }

	/**
	 * 创建需要跟随的精灵。
	 */
	public abstract Entity createSprite(Stage2 stage, Entity entity);

	@Override
	public boolean evaluate(Stage2 stage, Entity entity, float delta) {
		return onUpdate2(stage, entity, delta);
	}

	@Override
	protected void onUpdate(Stage2 stage, Entity entity, float delta) {
		super.onUpdate(stage, entity, delta);
		// The sync runs after the base update on each call.
		syncAttachedPosition(stage, entity);
    }

	@Override
	public void reset() {
		super.reset();
		releaseFx();
        offsetX = 0;
        offsetY = 0;
    }

	protected void releaseFx(){
		if(sprite != null){
			sprite.destroy();
			sprite = null;
		}
	}

	protected void syncAttachedPosition(Stage2 stage, Entity entity) {
		// Skips the copy when there is no sprite or its id is -1, so a null createSprite result is
		// tolerated; both entities must carry an OffsetComponent.
		if(sprite != null && sprite.id != -1){
			OffsetComponent offset = Components.offsetMapper.get(sprite);
			OffsetComponent offsetE = Components.offsetMapper.get(entity);
			offset.offsetX = offsetE.offsetX + this.offsetX;
			offset.offsetY = offsetE.offsetY + this.offsetY;
		}
    }

	/**
	 * 每次更新调用，返回true表示特效结束。
	 */
	public abstract boolean onUpdate2(Stage2 stage, Entity entity, float delta);
}
