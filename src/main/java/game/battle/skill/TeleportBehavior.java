package game.battle.skill;

import app.assets.GameBindings;
import app.components.OffsetComponent;
import app.game.system.DepthSortSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import com.kusoman.game.core.Components;
import ecs.Entity;
import ecs.Stage2;
import game.skill.SkillEffects3;
import game.state.HeroState;

/**
 * A monster that cannot walk (EntityFactory clears canMove for it) closes in by blinking: once a
 * second, while it has a target out of its attack range, it vanishes and reappears one second's
 * walk ({@code speed}) further left, never past its target. It holds its place once in range; the
 * attacks come from ActorStateSystem.
 */
public class TeleportBehavior extends StepAction {
    public static final int typeId = IdGenerator.generate();
    static final float INTERVAL = 1f;

    public float speed;

    private float timer;

    public TeleportBehavior() {
        actionId = typeId;
    }

    @Override
    protected void start(Stage2 stage, DepthSortSystem system, Entity entity, float delta) {
        timer = 0;
        GameBindings.AnimationMapper.get(entity).playAnimation(0, "idle", true);
    }

    @Override
    public void tick(Stage2 stage, DepthSortSystem system, Entity entity, float delta) {
        timer += delta;
        if (timer < INTERVAL) return;
        // Subtracting keeps the one-second rhythm. The timer keeps running while the monster is in
        // range.
        timer -= INTERVAL;
        HeroState hero = GameBindings.StatsMapper.get(entity);
        Entity target = hero.target;
        // This is checked only when a blink is due, and the second is used up even when no blink
        // happens.
        if (target == null || target.id == -1 || SkillEffects3.isInRange(entity)) return;
        OffsetComponent position = Components.EntityPositions.get(entity);
        OffsetComponent targetPosition = Components.EntityPositions.get(target);
        // The blink is clamped at the target's x. For example, from 500 with speed 120 and the
        // target at 420, it lands at 420, not 380.
        position.offsetX = Math.max(targetPosition.offsetX, position.offsetX - speed * INTERVAL);
        GameBindings.AnimationMapper.get(entity).playAnimation(0, "idle", true);
    }
}
