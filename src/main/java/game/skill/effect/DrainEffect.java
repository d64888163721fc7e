/*
 * Drains the target's damage bonus and shrinks its skeleton while the effect runs. onFinish sets
 * the root bone scale to 0.7 and, for entities matching itemDefs, adds a TimingState component.
 * act puts the scale back to 1. evaluate lowers tempDamage and returns true once elapsed passes
 * duration. interact zeroes elapsed, so applying the effect again restarts the countdown.
 */
package game.skill.effect;

import app.assets.GameBindings;
import app.scene.action.Action2;
import app.scene.action.IdGenerator;
import ecs.Entity;
import ecs.Stage2;
import game.state.HeroState;
import game.state.TimingState;

/**
 * Shrinks the target's skeleton and drains its damage (tempDamage) each frame for duration seconds.
 */
public class DrainEffect extends Action2 {
    public static final int typeId = IdGenerator.generate();

    public float drainRatio;

    public DrainEffect() {
        this.actionId = typeId;
    }

    @Override
    public void act(Stage2 stage, Entity target, float delta) {
        GameBindings.shipDefs.get(target)
            .animation.getRootBone().setScale(1f);
    }

    @Override
    public void onFinish(Stage2 stage, Entity target, float delta) {
        if (GameBindings.itemDefs.matches(target)) {
            target.add(TimingState.class);
            // The entity is refreshed straight after the component is added, so the change is
            // applied to it.
            target.refresh();
        }

        GameBindings.shipDefs.get(target)
            .animation.getRootBone().setScale(0.7f);
    }

    @Override
    public boolean evaluate(Stage2 stage, Entity target, float delta) {
        elapsed += delta;
        HeroState heroState = GameBindings.fxDefs.get(target);
        // The drain is applied once per call and ignores delta, so frame rate sets the total
        // drained.
        heroState.tempDamage -= heroState.damage.getValue() * drainRatio;

        return elapsed > duration;
    }

    @Override
    public void interact(Stage2 stage, Entity target, Action2 other) {
        elapsed = 0;
    }
}
