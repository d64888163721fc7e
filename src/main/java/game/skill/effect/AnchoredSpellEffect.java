/*
 * Attached effect that follows the caller-supplied sprite2, which must be set before onFinish
 * because createSprite only returns it. onUpdate2 returns false, so evaluate never reports it
 * finished, and interact just restarts the timer.
 */
package game.skill.effect;

import app.scene.action.Action2;
import app.scene.action.IdGenerator;
import ecs.Entity;
import ecs.Stage2;

/**
 * 锚定特效，跟随的精灵由外部直接指定。
 */
public class AnchoredSpellEffect extends AttachedSpellEffect {
	/**
	 * 锚定特效buff。
	 */
	public static final int effectType = IdGenerator.generate();

	/**
	 * Becomes the base class's sprite, so releaseFx destroys it on reset or on the next onFinish.
	 */
	public Entity sprite2;

	public AnchoredSpellEffect(){
		super.actionId = effectType;
	}

	@Override
	public Entity createSprite(Stage2 stage, Entity entity) {
		return sprite2;
	}

	@Override
	public void interact(Stage2 stage, Entity entity, Action2 skillHit) {
        elapsed = 0;
    }

	@Override
	public boolean onUpdate2(Stage2 stage, Entity entity, float delta) {
        return false;
    }
}
