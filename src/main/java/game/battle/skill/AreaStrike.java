/*
 * Hits each target of a shared array lying inside a circle, posting one event per target, then
 * completes. start caches the squared radius, so radius must be set before the action starts; tick
 * waits until active is set, and reset clears targets and active so a pooled instance starts
 * disarmed.
 */
package game.battle.skill;

import app.battle.MessageEvent;
import app.components.OffsetComponent;
import app.game.system.DepthSortSystem;
import app.game.system.EventDispatchSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import com.kusoman.game.core.Components;
import ecs.Entity;
import ecs.Stage2;
import ecs.utils.EntityArray;

/**
 * One strike on an area: once active, every live target within radius of (x, y) takes value
 * damage, then the action ends. An inactive strike waits until its owner arms it.
 */
public class AreaStrike extends StepAction {
    public static final int typeId = IdGenerator.generate();

    public float x, y, radius;
    public long value;
    public EntityArray<Entity> targets;
    public boolean active;
    private float radiusSquared;

    public AreaStrike() {
        actionId = typeId;
    }

    @Override
    protected void start(Stage2 stage, DepthSortSystem system, Entity e, float delta) {
        // Squared distances avoid a square root: radius 50 caches 2500, so a target at dx 30, dy
        // 40 (900 + 1600) is hit, the edge included.
        radiusSquared = radius * radius;
    }

    @Override
    public void tick(Stage2 stage, DepthSortSystem system, Entity e, float delta) {
        if (!active) {
            return;
        }
        EventDispatchSystem events = stage.getSystem(EventDispatchSystem.class);
        // A null array, or a target without an offset component, is skipped; the strike still
        // completes on this first active tick, whether anything was in range or not.
        for (int i = 0; targets != null && i < targets.size(); i++) {
            Entity t = targets.get(i);
            OffsetComponent p = Components.offsetMapper.getSafe(t);
            if (p == null) {
                continue;
            }
            float dx = p.offsetX - x, dy = p.offsetY - y;
            if (dx * dx + dy * dy <= radiusSquared) {
                MessageEvent hit = MessageEvent.create(4);
                hit.set(e, t, value, 2);
                events.post(hit);
            }
        }
        complete(stage, system, e, delta);
    }

    @Override
    public void reset() {
        super.reset();
        targets = null;
        active = false;
    }
}
