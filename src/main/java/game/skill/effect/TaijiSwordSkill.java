/*
 * An attached sword sprite for AttachedSpellEffect that never finishes by itself. createSprite
 * builds a "sword_taiji2" effect entity at (-1000, -1000) and gives it an AnimationConfig and a
 * NoOpState. onUpdate2 always returns false, and interact ignores repeated applications.
 */
package game.skill.effect;

import app.assets.EntityFactory;
import app.components.AnimationConfig;
import app.scene.action.Action2;
import app.scene.action.IdGenerator;
import ecs.Entity;
import ecs.Stage2;
import game.state.NoOpState;

public class TaijiSwordSkill extends AttachedSpellEffect {
    public static final int SKILL_ID = IdGenerator.generate();

    public TaijiSwordSkill() {
        this.actionId = SKILL_ID;
    }

    @Override
    public Entity createSprite(Stage2 gameStage, Entity parent) {
        Entity effect = EntityFactory.createEffectEntity(gameStage, -1000, -1000, "sword_taiji2", 100, 33, 34);

        // These animation settings are the same for every instance; no field on the class changes
        // them.
        AnimationConfig config = gameStage.createComponent(AnimationConfig.class);
        config.stackCount = 4;
        config.scale = 2f;
        config.paused = false;
        config.maxSpeed = 100000;
        effect.add(config);

        NoOpState noOpState = gameStage.createComponent(NoOpState.class);
        effect.add(noOpState);

        return effect;
    }

    @Override
    public boolean onUpdate2(Stage2 gameStage, Entity card, float dt) {
        return false;
    }

    @Override
    public void interact(Stage2 gameStage, Entity card, Action2 action) {

    }
}
