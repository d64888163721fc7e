/*
 * Moves an entity along an eased, arcing path from its starting point toward a target entity while
 * spinning its sprite. On arrival it removes itself and applies a countdown-badge effect to the
 * target. start records the entity's position once. Each tick then recomputes the position from
 * that fixed start and the target's current position, so the path bends to follow a moving target.
 * If the target is null or has id -1, the entity is removed and no effect is applied.
 */
package game.battle.skill;

import app.components.OffsetComponent;
import app.components.RenderConfigComponent;
import ecs.Entity;
import ecs.Stage2;
import app.game.system.DepthSortSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.kusoman.game.core.Components;
import game.skill.GameUtil;
import game.skill.effect.EffectFactory;

public class HomingAction extends StepAction {
    public static final int TYPE = IdGenerator.generate();

    public Entity target7;

    public float duration;

    public int effectId;

    /**
     * Seconds since start, divided by duration to get progress. With a duration of zero, the first
     * positive tick makes progress infinite, so the effect lands at once.
     */
    private float elapsed;

    private float startX;

    private float startY;

    public HomingAction() {
        actionId = TYPE;
    }

    @Override
    protected void start(Stage2 stage, DepthSortSystem sys,
                         Entity entity, float deltaTime) {
        OffsetComponent vec = Components.EntityPositions.positionOf(entity);
        elapsed = 0f;
        startX = vec.offsetX;
        startY = vec.offsetY;
    }

    @Override
    public void tick(Stage2 stage, DepthSortSystem sys, Entity entity, float deltaTime) {
        elapsed += deltaTime;
        if (target7 != null && target7.id != -1) {
            OffsetComponent vec = Components.EntityPositions.positionOf(target7);
            OffsetComponent self = Components.EntityPositions.positionOf(entity);
            RenderConfigComponent sprite = Components.SpriteLookup.spriteOf(entity);
            // Adds 720 to the rotation per second of frame time, whether or not the entity has
            // arrived yet.
            sprite.rotation += deltaTime * 720f;
            // Move toward that entity
            float targetX = vec.offsetX;
            float targetY = vec.offsetY;
            float alpha = (elapsed / duration);
            // pow2Out gives 1-(1-alpha)^2, so at alpha 0.5 the entity has covered 0.75 of the
            // distance.
            float alpha2 = Interpolation.pow2Out.apply(alpha);
            if (alpha < 1) {
                self.offsetX = startX + (targetX - startX) * alpha2;
                self.offsetY = startY + (targetY - startY) * alpha2;
                // The arc is added on top of the straight-line y. It is 0 at both ends and peaks
                // at 200 when eased progress is 0.5; at eased 0.75 it is about 141.
                self.offsetY += 200f * MathUtils.sin(MathUtils.PI * alpha2);
            }
            else {
                // Apply the effect.
                entity.remove();
                GameUtil.applyEffect(stage, target7,
                                     EffectFactory.createCountdownBadge(effectId));
            }
        }
        else {
            // Our target's gone? Die.
            entity.remove();
        }
    }
}
