package game.skill.effect;

import app.assets.EntityFactory;
import app.assets.GameBindings;
import app.components.ChildrenComponent;
import app.scene.action.Action2;
import app.scene.action.IdGenerator;
import ecs.Entity;
import ecs.Stage2;
import com.kusoman.game.core.Components;
import game.state.HeroState;

/**
 * Shows a named sprite on the owner while the hero's shieldAmount stays positive, for up to duration
 * seconds.
 */
public class TextEffect extends Action2 {

    public static final int ACTION_ID = IdGenerator.generate();
    public String effectName;
    private Entity textEntity;

    public TextEffect() {
        this.actionId = ACTION_ID;
    }

    @Override
    public void act(Stage2 stage, Entity entity, float dt) {
        ChildrenComponent cc = Components.dMapper.get(entity);
        // Assumes onFinish created textEntity, because there is no null check.
        cc.removeChild(textEntity);
        textEntity.remove();
    }

    @Override
    public void onFinish(Stage2 stage, Entity entity, float dt) {
        elapsed = 0.0f;
        textEntity = EntityFactory.createSizedSpriteEntity(stage,
                -1000.0f, -1000.0f, effectName, 32, 32, 34);
        Components.dMapper.get(entity).addChild(textEntity);
    }

    @Override
    public boolean evaluate(Stage2 stage, Entity entity, float dt) {
        elapsed += dt;
        HeroState hero = GameBindings.fxDefs.get(entity);
        // A shieldAmount of zero or less ends the effect early.
        if (hero.shieldAmount <= 0) return true;
        if (elapsed > duration) {
            // Timing out also clears shieldAmount, so the shield ends with it.
            hero.shieldAmount = 0;
            return true;
        }
        return false;
    }

    @Override
    public void reset() {
        super.reset();
        clearTimer();
    }

    private void clearTimer() {}

    @Override
    public void interact(Stage2 stage, Entity entity, Action2 other) {
        this.elapsed = 0;
    }

    /**
     * Setting elapsed to duration makes the next frame finish, because elapsed then exceeds
     * duration.
     */
    public void resetTimer() {
        this.elapsed = duration;
    }
}
