/*
 * A timed buff with a "buff_revive" badge. onFinish zeroes elapsed and attaches the badge sprite
 * to the target. evaluate adds the bonuses on every call until elapsed passes duration. act
 * detaches and destroys the badge, so it relies on onFinish having run first. interact zeroes
 * elapsed, which extends the buff when it is reapplied.
 */
package game.skill.effect;

import app.assets.EntityFactory;
import app.assets.GameBindings;
import app.scene.action.Action2;
import app.scene.action.IdGenerator;
import ecs.Entity;
import ecs.Stage2;
import com.kusoman.game.core.Components;
import game.state.HeroState;

public class ReviveBuffEffect extends Action2 {
    public static final int typeId = IdGenerator.generate();

    private Entity buffEntity;
    public float attackBonus;
    public float defenseBonus;
    public float speedBonus;

    public ReviveBuffEffect() {
        this.actionId = typeId;
    }

    @Override
    public void act(Stage2 stage, Entity target, float delta) {
        Components.dMapper.get(target)
            .removeChild(buffEntity);
        buffEntity.destroy();
    }

    @Override
    public void onFinish(Stage2 stage, Entity target, float delta) {
        this.resetState();
        elapsed = 0;
        buffEntity = EntityFactory.createSprite(stage, -1000, -1000, "buff_revive", 32, 32, 34);
        Components.dMapper.get(target).addChild(buffEntity);
    }

    @Override
    public boolean evaluate(Stage2 stage, Entity target, float delta) {
        elapsed += delta;
        HeroState heroState = GameBindings.fxDefs.get(target);
        // The field names do not match their targets. defenseBonus raises tempDamage and
        // attackBonus raises tempRange. Both are added once per call.
        heroState.tempDamage += defenseBonus;
        heroState.tempRange += attackBonus;
        // Only speed is scaled by delta, making speedBonus a per-second rate.
        heroState.tempSpeed += speedBonus * delta;

        return elapsed > duration;
    }

    @Override
    public void reset() {
        super.reset();
        this.resetState();
    }

    @Override
    public void interact(Stage2 stage, Entity target, Action2 other) {
        elapsed = 0;
    }

    private void resetState() {
    }
}
