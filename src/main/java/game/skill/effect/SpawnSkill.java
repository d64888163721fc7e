/*
 * A configurable spawned sprite for AttachedSpellEffect. createSprite places the sprite named by
 * effectName at the entity's position plus the offset, using a fading sprite when spawnDelay is
 * positive. onUpdate2 ends the action once both the delay and the duration have passed. interact
 * takes over every setting from another SpawnSkill and then calls onFinish.
 */
package game.skill.effect;

import app.assets.EntityFactory;
import app.components.OffsetComponent;
import app.scene.action.Action2;
import app.scene.action.IdGenerator;
import ecs.Entity;
import ecs.Stage2;
import com.kusoman.game.core.mappers.OffsetMapper;
import game.state.NoOpState;

public class SpawnSkill extends AttachedSpellEffect {
    public static final int SKILL_ID = IdGenerator.generate();
    public String effectName;
    public int width;
    public int height;
    public boolean attachToSelf;
    public int layer;
    public float spawnDelay;

    public SpawnSkill() {
        this.actionId = SKILL_ID;
    }

    @Override
    public Entity createSprite(Stage2 stage, Entity entity) {
        OffsetComponent rc = OffsetMapper.get(entity);
        Entity effect;
        // A positive spawnDelay is passed to createFadingSprite together with duration; zero or a
        // negative delay uses a plain effect entity.
        if (spawnDelay > 0) {
            effect = EntityFactory.createFadingSprite(stage, offsetX + rc.offsetX, rc.offsetY + offsetY,
                    effectName, width, height, layer, spawnDelay, duration, null);
        } else {
            effect = EntityFactory.createEffectEntity(stage, rc.offsetX + offsetX, rc.offsetY + offsetY,
                    effectName, width, height, layer);
        }

        if (attachToSelf) {
            effect.add(stage.createComponent(NoOpState.class));
        }

        return effect;
    }

    @Override
    public boolean onUpdate2(Stage2 gameStage, Entity card, float dt) {
        this.elapsed += dt;
        // With duration 2 and spawnDelay 0.5, the action ends once elapsed reaches 2.5.
        return this.elapsed >= duration + spawnDelay;
    }

    @Override
    public void interact(Stage2 gameStage, Entity card, Action2 action) {
        // The cast throws unless the incoming action is a SpawnSkill.
        SpawnSkill copy = (SpawnSkill) action;

        this.effectName = copy.effectName;
        this.offsetX = copy.offsetX;
        this.offsetY = copy.offsetY;
        this.duration = copy.duration;
        this.spawnDelay = copy.spawnDelay;
        this.width = copy.width;
        this.height = copy.height;
        this.attachToSelf = copy.attachToSelf;
        this.layer = copy.layer;

        // 重置
        onFinish(gameStage, card, 0);
    }
}
