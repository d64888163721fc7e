/*
 * Attached effect that shows a blade_storm sprite of the configured width and height, tinted and
 * drawn at alpha 0.9, which follows the host through the base class. onUpdate2 returns false and
 * interact does nothing, so evaluate never reports it finished.
 */
package game.skill.effect;

import app.assets.EntityFactory;
import app.components.RenderConfigComponent;
import app.scene.action.Action2;
import app.scene.action.IdGenerator;
import ecs.Entity;
import ecs.Stage2;
import com.badlogic.gdx.graphics.Color;
import com.kusoman.game.core.Components;

public class BladeStormEffect extends AttachedSpellEffect {
	/**
	 * 剑刃风暴特效buff。
	 */
	public static final int effectType = IdGenerator.generate();

    /**
     * Set width, height and tint before onFinish, because createSprite reads them at that point.
     */
    public int width, height;
    public Color tint = new Color();

    public BladeStormEffect(){
		super.actionId = effectType;
	}

	@Override
	public Entity createSprite(Stage2 stage, Entity entity) {
		Entity sprite3 = EntityFactory.createSizedSprite(stage, -1000, -1000, "blade_storm", width, height, 34);
		RenderConfigComponent sprite = Components.spriteMapper.get(sprite3);
        sprite.setTint(tint);
        // Alpha is set to 0.9 after setTint, whatever alpha tint carries.
        sprite.tintA = 0.9f;
		return sprite3;
	}

	@Override
	public void interact(Stage2 stage, Entity entity, Action2 skillHit) {
    }

	@Override
	public boolean onUpdate2(Stage2 stage, Entity entity, float delta) {
        return false;
    }
}
