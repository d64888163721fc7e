/*
 * A timed speed buff that attaches an "fx_rage" effect as a child of the card. Each evaluate adds
 * speedRate times the frame time to the card's HeroState tempSpeed, and the buff ends once elapsed
 * reaches duration4. act detaches and destroys the effect.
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

public class RageSpeedBuffSkill extends Action2 {
    public float speedRate;
    private Entity effect;
    public static final int SKILL_ID = IdGenerator.generate();
    public float duration4;

    public RageSpeedBuffSkill() {
        this.actionId = SKILL_ID;
    }


    @Override
    public void act(Stage2 gameStage, Entity card, float elapsed) {
        ChildrenMapper.get(card).removeChild(effect);
        effect.destroy();
    }

    @Override
    public void onFinish(Stage2 gameStage, Entity card, float elapsed) {
        this.elapsed = 0;
        effect = EntityFactory.createEffectEntity(gameStage, -1000, -1000, "fx_rage", 32, 32, 34);
        ChildrenMapper.get(card).addChild(effect);
    }

    @Override
    public boolean evaluate(Stage2 gameStage, Entity card, float elapsed) {
        this.elapsed += elapsed;
        // find is used so that a card without a HeroState still runs the timer, only without the
        // bonus.
        HeroState state = GameBindings.fxDefs.find(card);

        if (state != null) {
            state.tempSpeed += (this.speedRate * elapsed);
        }


        return this.elapsed >= duration4;
    }

    /**
     * Restarts the timer only; speedRate and duration4 keep their current values.
     */
    @Override
    public void interact(Stage2 gameStage, Entity card, Action2 action) {
        this.elapsed = 0;
    }
}
