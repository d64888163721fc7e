package game.battle.skill;

import app.assets.GameBindings;
import app.components.OffsetComponent;
import app.game.system.DepthSortSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import com.kusoman.game.core.Components;
import ecs.Entity;
import ecs.Stage2;
import game.state.HeroState;

/**
 * A flying monster rises (or sinks) to its flight height {@code height} at its own speed
 * (HeroState.delay, as MarchSystem walks) playing its move animation, then completes so the march
 * below it on the NodeStack carries it in at that height.
 */
public class HoverBehavior extends StepAction {
    public static final int typeId = IdGenerator.generate();

    public float height;

    public HoverBehavior() {
        actionId = typeId;
    }

    @Override
    protected void start(Stage2 stage, DepthSortSystem system, Entity entity, float delta) {
        HeroState hero = GameBindings.StatsMapper.get(entity);
        // The move animation loops, and this action does not stop it when it completes.
        GameBindings.AnimationMapper.get(entity).playAnimation(0, hero.moveAnimation, true);
    }

    @Override
    public void tick(Stage2 stage, DepthSortSystem system, Entity entity, float delta) {
        HeroState hero = GameBindings.StatsMapper.get(entity);
        OffsetComponent position = Components.EntityPositions.get(entity);
        // Speed is delay plus tempRange, clamped at 0 so a negative sum holds still. For example,
        // 100 per second over a 0.016 s frame gives a step of 1.6.
        float step = Math.max(0, hero.delay + hero.tempRange) * delta;
        float gap = height - position.offsetY;
        // The unit snaps to height once it is within one step. It never overshoots, and it
        // completes whether it is rising or sinking.
        if (Math.abs(gap) <= step) {
            position.offsetY = height;
            complete(stage, system, entity, delta);
        } else {
            position.offsetY += Math.signum(gap) * step;
        }
    }
}
