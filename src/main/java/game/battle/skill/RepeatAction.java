/*
 * Posts damage events aimed at its own entity at a fixed interval after a wait, until the hit
 * count or the duration runs out; start zeroes the counters so the action can run again.
 */
package game.battle.skill;

import app.battle.MessageEvent;
import app.game.system.DepthSortSystem;
import app.game.system.EventDispatchSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import ecs.Entity;
import ecs.Stage2;

/**
 * Damage over time on its own unit: after startTime milliseconds it takes value damage every
 * interval seconds, count times, and stops early once duration seconds have passed.
 */
public class RepeatAction extends StepAction {
    public static final int typeId = IdGenerator.generate();

    public float interval;
    public int count;
    public long startTime;
    public long value;
    public float duration;
    private float elapsed;
    private float sinceHit;
    private int hits;

    public RepeatAction() {
        actionId = typeId;
    }

    @Override
    protected void start(Stage2 stage, DepthSortSystem system, Entity e, float delta) {
        elapsed = 0;
        sinceHit = 0;
        hits = 0;
    }

    @Override
    public void tick(Stage2 stage, DepthSortSystem system, Entity e, float delta) {
        elapsed += delta;
        // startTime is in milliseconds while delta is in seconds, so startTime 500 waits 0.5 s.
        float wait = startTime / 1000f;
        if (elapsed < wait) {
            return;
        }
        sinceHit += delta;
        if (sinceHit >= interval && hits < count) {
            // Subtracting instead of zeroing keeps the leftover time: a 0.3 s gap against a 0.25 s
            // interval carries 0.05 s into the next wait. At most one hit fires per tick.
            sinceHit -= interval;
            hits++;
            MessageEvent hit = MessageEvent.create(4);
            hit.set(e, e, value, 1);
            stage.getSystem(EventDispatchSystem.class).post(hit);
        }
        // Duration counts from the end of the wait; with count 0 the action ends on the first tick
        // after the wait, with no hit.
        if (hits >= count || elapsed - wait >= duration) {
            complete(stage, system, e, delta);
        }
    }
}
