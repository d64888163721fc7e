package game.skill.effect;

import app.assets.EntityFactory;
import app.assets.GameBindings;
import app.scene.action.Action2;
import app.scene.action.IdGenerator;
import ecs.Entity;
import ecs.Stage2;
import com.kusoman.game.core.Components;
import game.state.HeroState;

/**
 * Timed drain of the damage bonus (tempDamage) with a configurable icon; act removes and destroys the icon.
 */
public class DamageOverTimeEffect extends Action2 {
    public static final int typeId = IdGenerator.generate();

    private Entity buffEntity;
    public float drainRatio;
    public String buffSprite;

    public DamageOverTimeEffect() {
        this.actionId = typeId;
    }

    @Override
    public void act(Stage2 stage, Entity target, float delta) {
        Components.dMapper.get(target)
            .removeChild(buffEntity);
        // Needs onFinish to have run; a null buffEntity would fail.
        buffEntity.destroy();
    }

    @Override
    public void onFinish(Stage2 stage, Entity target, float delta) {
        elapsed = 0;
        // Spawned off-screen; the target's child list positions it.
        buffEntity = EntityFactory.createSprite(stage, -1000, -1000, buffSprite, 32, 32, 34);
        Components.dMapper.get(target)
            .addChild(buffEntity);
    }

    @Override
    public boolean evaluate(Stage2 stage, Entity target, float delta) {
        elapsed += delta;
        HeroState heroState = GameBindings.fxDefs.get(target);
        // Per-frame drain of the base damage (cooldown) times drainRatio, independent of delta, e.g. 500 at 0.01
        // takes 5 each frame.
        heroState.tempDamage -= heroState.damage.getValue() * drainRatio;

        return elapsed > duration;
    }

    @Override
    public void reset() {
        super.reset();
        this.resetState();
    }

    @Override
    public void interact(Stage2 stage, Entity target, Action2 other) {
        // Reapplying restarts the duration and keeps the existing icon.
        elapsed = 0;
    }

    private void resetState() {

    }
}
