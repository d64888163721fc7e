package game.action;

import app.components.HealthComponent;
import app.game.system.DepthSortSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import com.kusoman.game.core.Components;
import ecs.Entity;
import ecs.Stage2;

/**
 * A group member lends hit points to the caster: the caster's health and its maximum rise by
 * {@code amount} for {@code duration} seconds; at the end the lent points are taken back from
 * what is left, never below one. {@code kind} is the kind of the lending member.
 */
public class BuffAction extends StepAction {
    public static final int TYPE_ID = IdGenerator.generate();

    public int kind;
    public long amount;
    public float duration;
    private float elapsed;

    public BuffAction() {
        actionId = TYPE_ID;
    }

    @Override
    protected void start(Stage2 stage, DepthSortSystem system, Entity e, float delta) {
        elapsed = 0;
        HealthComponent health = Components.healthMapper.getSafe(e);
        // Without health the buff changes nothing, but it still ends after its duration.
        if (health != null) {
            health.maxHp += amount;
            health.currentHp += amount;
        }
    }

    @Override
    public void tick(Stage2 stage, DepthSortSystem system, Entity e, float delta) {
        elapsed += delta;
        // A duration of 0 or less ends the buff on its first tick.
        if (elapsed >= duration) {
            HealthComponent health = Components.healthMapper.getSafe(e);
            if (health != null) {
                health.maxHp -= amount;
                // Example: amount 50 and maxHp 150 drop to 100; 120 hp becomes 70, 30 hp becomes
                // 1, and 0 hp stays 0, so a dead unit is not revived.
                health.currentHp = Math.max(Math.min(1, health.currentHp), Math.min(health.currentHp - amount, health.maxHp));
            }
            complete(stage, system, e, delta);
        }
    }

    @Override
    public void reset() {
        super.reset();
        // Cleared so that a pooled instance starts with no leftover buff.
        kind = 0;
        amount = 0;
        duration = 0;
        elapsed = 0;
    }
}
