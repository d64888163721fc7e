/*
 * A timed rage buff that attaches an "fx_rage" effect as a child of the card. Each evaluate adds
 * hpBonus to tempDamage, speedBonus to tempRange and rageRate times the frame time to tempSpeed of
 * the card's HeroState, until the timer passes duration. act detaches and destroys the effect.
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

public class RageBuffSkill extends Action2 {
    public float speedBonus;
    public float hpBonus;
    public float rageRate;
    private Entity effect;
    public static final int SKILL_ID = IdGenerator.generate();

    public RageBuffSkill() {
        this.actionId = SKILL_ID;
    }

    private void releaseEffect() {
    }

    @Override
    public void act(Stage2 gameStage, Entity card, float elapsed) {
        ChildrenMapper.get(card).removeChild(effect);
        effect.destroy();
    }

    @Override
    public void onFinish(Stage2 gameStage, Entity card, float elapsed) {
        releaseEffect();
        this.elapsed = 0;
        effect = EntityFactory.createEffectEntity(gameStage, -1000, -1000, "fx_rage", 32, 32, 34);
        ChildrenMapper.get(card).addChild(effect);
    }


    @Override
    public boolean evaluate(Stage2 gameStage, Entity card, float elapsed) {
        this.elapsed += elapsed;
        HeroState state = GameBindings.fxDefs.get(card);
        state.tempDamage += this.hpBonus;
        state.tempRange += this.speedBonus;
        // Only this bonus is scaled by frame time: with rageRate 2, a 0.5 s frame adds 1. The
        // other two bonuses are added in full on every call.
        state.tempSpeed += (this.rageRate * elapsed);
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
