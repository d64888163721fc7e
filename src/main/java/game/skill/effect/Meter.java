package game.skill.effect;

import app.scene.action.Action2;
import app.scene.action.IdGenerator;
import ecs.Entity;
import ecs.Stage2;

/**
 * A timed gauge on a unit: value rises evenly to max over duration and the effect ends when it
 * is full. A second gauge of the same kind starts the fill over.
 */
public class Meter extends Action2 {
    public static final int effectType = IdGenerator.generate();

    public float value;
    public float max;
    private float startValue;

    public Meter() {
        actionId = effectType;
    }

    @Override
    public void onFinish(Stage2 stage, Entity entity, float delta) {
        elapsed = 0;
        startValue = value;
    }

    @Override
    public boolean evaluate(Stage2 stage, Entity entity, float delta) {
        elapsed += delta;
        // A duration of 0 or less fills at once. Example: start 0, max 10, duration 2 s gives
        // value 2.5 after 0.5 s.
        float t = duration <= 0 ? 1f : Math.min(1f, elapsed / duration);
        value = startValue + (max - startValue) * t;
        return t >= 1f;
    }

    @Override
    public void act(Stage2 stage, Entity entity, float delta) {
        value = max;
    }

    @Override
    public void interact(Stage2 stage, Entity entity, Action2 other) {
        elapsed = 0;
        // The restart fills from the current value, not from zero, so a half-full gauge rises on
        // from where it is.
        startValue = value;
    }
}
