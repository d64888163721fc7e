/*
 * Shows a sprite that follows the target, then fades it out. onFinish creates the sprite at the
 * target's offset plus offsetX/offsetY. evaluate counts remaining down and moves the sprite with
 * the target. Once remaining reaches zero it shrinks scaleY over fadeDuration, destroys the sprite
 * and returns true. act and reset destroy the sprite. interact replaces it with a fresh one.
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

public class TimedFollowEffect extends Action2 {
    public static final int typeId = IdGenerator.generate();

    private Entity entity;
    public float fadeDuration;
    public String effectName;
    public float offsetX;
    public float offsetY;
    public int width;
    public int height;
    /**
     * Seconds before the fade starts. Neither onFinish nor interact resets it, so reapplying
     * restarts the sprite and fade time but not this countdown.
     */
    public float remaining;

    public TimedFollowEffect() {
        this.actionId = typeId;
    }

    @Override
    public void act(Stage2 stage, Entity target, float delta) {
        releaseEntity();
    }

    @Override
    public void onFinish(Stage2 stage, Entity target, float delta) {
        elapsed = 0;
        OffsetComponent targetOffset = Components.rMapper.get(target);
        entity = EntityFactory.createSprite(stage, targetOffset.offsetX + offsetX, targetOffset.offsetY + offsetY,
            effectName, width, height, 34);
    }

    @Override
    public boolean evaluate(Stage2 stage, Entity target, float delta) {
        remaining -= delta;

        // keep the effect attached to the target
        if (entity != null && entity.id != -1) {
            OffsetComponent targetOffset = Components.rMapper.get(target);
            OffsetComponent effectOffset = Components.rMapper.get(entity);
            effectOffset.offsetX = targetOffset.offsetX + offsetX;
            effectOffset.offsetY = targetOffset.offsetY + offsetY;
        }

        if (remaining <= 0) {
            elapsed += delta;
            // For example, fadeDuration 0.3 and elapsed 0.15 give percent 0.5, so scaleY becomes
            // 0.5.
            float percent = elapsed / fadeDuration;
            // If the sprite has already been destroyed, the effect finishes at once instead of
            // waiting out the fade.
            if (percent < 1 && entity != null && entity.id != -1) {
                RenderConfigComponent sprite = Components.sMapper.get(entity);
                sprite.scaleY = 1 - percent;
                return false;
            }
            releaseEntity();
            return true;
        }

        return false;
    }

    @Override
    public void reset() {
        super.reset();
        releaseEntity();
    }

    @Override
    public void interact(Stage2 stage, Entity target, Action2 other) {
        releaseEntity();
        // onFinish is called with delta 0. It zeroes elapsed and creates a new sprite at the
        // target's current position.
        onFinish(stage, target, 0);
    }

    private void releaseEntity() {
        // Nulling the field lets act, reset and interact each call this without a double destroy.
        if (entity != null) {
            entity.destroy();
            entity = null;
        }
    }
}
