/*
 * A timed buff that attaches a "buff_add_speed" effect as a child of the card. It adds speedBonus
 * to the card's HeroState tempRange on every evaluate call and ends once elapsed reaches
 * duration3. act detaches and destroys the effect.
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

public class SpeedBuffSkill extends Action2 {
    public float speedBonus;
    private Entity effect;
    public static final int SKILL_ID = IdGenerator.generate();
    public float duration3;

    public SpeedBuffSkill() {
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
        effect = EntityFactory.createEffectEntity(gameStage, -1000, -1000, "buff_add_speed", 32, 32, 34);
        ChildrenMapper.get(card).addChild(effect);
    }

    @Override
    public boolean evaluate(Stage2 gameStage, Entity card, float elapsed) {
        this.elapsed += elapsed;
        // With no HeroState on the card, the timer still runs but no bonus is added. The bonus is
        // a fixed amount per call, not scaled by frame time.
        HeroState state = GameBindings.fxDefs.find(card);

        if (state != null) {
            state.tempRange += this.speedBonus;
        }


        return this.elapsed >= duration3;
    }

    @Override
    public void interact(Stage2 gameStage, Entity card, Action2 action) {
        this.elapsed = 0;
    }
}
