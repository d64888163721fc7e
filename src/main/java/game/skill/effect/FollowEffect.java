/*
 * Shows a sprite that follows the target, then fades it out. onFinish creates the sprite at the
 * target's offset plus offsetX/offsetY and tags it with NoOpState. Each evaluate counts remaining
 * down and moves the sprite with the target. Once remaining reaches zero, elapsed measures the
 * fade, and the sprite's scaleY shrinks from 1 to 0 over fadeDuration. Then the sprite is
 * destroyed and evaluate returns true. reset also destroys the sprite. act and interact do
 * nothing, so reapplying the effect does not extend it.
 */
package game.skill.effect;

import app.assets.EntityFactory;
import app.components.OffsetComponent;
import app.components.RenderConfigComponent;
import app.scene.action.Action2;
import app.scene.action.IdGenerator;
import ecs.Entity;
import ecs.Stage2;
import com.kusoman.game.core.Components;
import game.state.NoOpState;

public class FollowEffect extends Action2 {
    public static final int typeId = IdGenerator.generate();

    private Entity entity;
    public float fadeDuration;
    public String effectName;
    public float offsetX;
    public float offsetY;
    public int width;
    public int height;
    /**
     * Seconds of full display before the fade begins. onFinish does not reset it, so it must be
     * set before each use.
     */
    public float remaining;

    public FollowEffect() {
        this.actionId = typeId;
    }

    @Override
    public void onFinish(Stage2 stage, Entity target, float delta) {
        elapsed = 0;
        OffsetComponent targetOffset = Components.rMapper.get(target);
        entity = EntityFactory.createSprite(stage, targetOffset.offsetX + offsetX, targetOffset.offsetY + offsetY,
            effectName, width, height, 34);
        entity.add(stage.obtain(NoOpState.class));
    }

    @Override
    public boolean evaluate(Stage2 stage, Entity target, float delta) {
        remaining -= delta;

        OffsetComponent targetOffset = Components.rMapper.get(target);

        // keep the effect attached to the target
        if (entity != null && entity.id != -1) {
            OffsetComponent offset = Components.rMapper.get(entity);
            offset.offsetX = targetOffset.offsetX + offsetX;
            offset.offsetY = targetOffset.offsetY + offsetY;
        }

        if (remaining <= 0) {
            // elapsed only grows during the fade, so it holds fade time, not total lifetime.
            elapsed += delta;
            // For example, fadeDuration 0.5 and elapsed 0.2 give percent 0.4, so scaleY becomes
            // 0.6.
            float percent = elapsed / fadeDuration;
            if (percent < 1) {
                if (entity != null && entity.id != -1) {
                    RenderConfigComponent sprite = Components.sMapper.get(entity);
                    sprite.scaleY = 1 - percent;
                }
                // If the sprite is already gone, this still returns false until percent reaches 1.
                return false;
            }
            releaseEntity();
            return true;
        }

        return false;
    }

    @Override
    public void act(Stage2 stage, Entity target, float delta) {

    }

    @Override
    public void reset() {
        super.reset();
        releaseEntity();
    }

    @Override
    public void interact(Stage2 stage, Entity target, Action2 other) {

    }

    private void releaseEntity() {
        // Clearing the field after destroy lets reset run safely after the effect has finished.
        if (entity != null) {
            entity.destroy();
            entity = null;
        }
    }
}
