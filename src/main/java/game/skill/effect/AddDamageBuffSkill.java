/*
 * A timed buff that attaches an effect entity as a child of the card in onFinish. On each evaluate
 * call it adds hpBonus to the card's HeroState tempDamage and speedBonus to its tempRange, until
 * the accumulated time passes duration. act detaches and destroys that effect.
 */
package game.skill.effect;

import app.assets.EntityFactory;
import app.assets.GameBindings;
import app.scene.action.Action2;
import app.scene.action.IdGenerator;
import ecs.Entity;
import ecs.Stage2;
import com.kusoman.game.core.mappers.ChildrenMapper;
import game.state.HeroState;

public class AddDamageBuffSkill extends Action2 {
    public float speedBonus;
    public float hpBonus;
    private Entity effect;

    public static final int SKILL_ID = IdGenerator.generate();

    public AddDamageBuffSkill() {
        this.actionId = SKILL_ID;
    }

    private void releaseEffect() {

    }

    /**
     * Needs effect to have been set by onFinish first, because both the removal and the destroy
     * call use it.
     */
    @Override
    public void act(Stage2 gameStage, Entity card, float elapsed) {
        ChildrenMapper.get(card).removeChild(effect);
        effect.destroy();
    }

    @Override
    public void onFinish(Stage2 gameStage, Entity card, float elapsed) {
        releaseEffect();

        this.elapsed = 0;
        effect = EntityFactory.createEffectEntity(gameStage, -1000, -1000, "buff_add_dmg", 32, 32, 34);
        ChildrenMapper.get(card).addChild(effect);
    }


    /**
     * Bonuses are added in full once per call, not scaled by the frame time. The timer ends only
     * when it is strictly past duration, so with duration 5 an accumulated 5.0 still keeps running
     * for one more call.
     */
    @Override
    public boolean evaluate(Stage2 gameStage, Entity card, float elapsed) {
        this.elapsed += elapsed;
        HeroState state = GameBindings.fxDefs.get(card);
        state.tempDamage += this.hpBonus;
        state.tempRange += this.speedBonus;
        return this.elapsed > duration;
    }


    @Override
    public void reset() {
        super.reset();
        releaseEffect();
    }

    @Override
    public void interact(Stage2 gameStage, Entity card, Action2 action) {
        this.elapsed = 0;
    }
}
