/*
 * Makes an entity invincible and plays a puff effect when started. After lifetime seconds it
 * clears the invincibility, spawns a follow-up particle built by ActionPools at the entity's
 * position, and completes. The invincible flag set in start is cleared only in that final tick, so
 * the entity stays invincible until the action runs to the end.
 */
package game.battle.skill;

import app.assets.GameBindings;
import game.state.RenderState;
import app.components.OffsetComponent;
import game.state.HeroState;
import ecs.Entity;
import ecs.Stage2;
import app.game.system.DepthSortSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import app.util.UiUtils;
import com.kusoman.game.core.Components;
import game.skill.GameUtil;

public class PuffAction extends StepAction {
    public static final int TYPE = IdGenerator.generate();

    /**
     * Passed unchanged to createSnakeBombSkill, together with spread.
     */
    public long particleId;

    public float lifetime;

    public float spread;

    private float elapsed;

    public PuffAction() {
        actionId = TYPE;
    }

    @Override
    protected void start(Stage2 stage, DepthSortSystem sys,
                         Entity entity, float deltaTime) {
        elapsed = 0f;
        HeroState stats = GameBindings.StatsMapper.get(entity);
        stats.invincible = true;
        GameUtil.spawnEffect(entity, "puff",
                             false, false, 1f);
    }

    @Override
    public void tick(Stage2 stage, DepthSortSystem sys, Entity entity, float deltaTime) {
        elapsed += deltaTime;
        // The comparison is strict. With lifetime 1 and ticks of 0.5, elapsed reaches 1.0 without
        // firing, and the spawn happens on the third tick at 1.5.
        if (elapsed > lifetime) {
            HeroState stats = GameBindings.StatsMapper.get(entity);
            stats.invincible = false;
            OffsetComponent vec = Components.EntityPositions.positionOf(entity);
            // The animation height puts the spawn point at the entity's vertical middle rather
            // than at its base offset.
            RenderState animation =
                GameBindings.AnimationMapper.get(entity);
            // Spawn the follow-up at half the entity's height.
            UiUtils.addParticle(stage,
                                ActionPools.createSnakeBombSkill
                                (particleId,
                                 vec.offsetX,
                                 vec.offsetY + animation.height / 2f,
                                 spread));
            complete(stage, sys, entity, deltaTime);
        }
    }
}
