/*
 * A timed status buff whose visual is chosen by effectName. onFinish attaches that effect to the
 * card, and evaluate keeps status 1 set on the card's HeroState while the timer runs. evaluate
 * removes the status on the call that ends the timer, and act detaches and destroys the effect.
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

public class ConfigurableEffectSkill extends Action2 {
    public String effectName;
    private Entity effect;

    public static final int SKILL_ID = IdGenerator.generate();


    public ConfigurableEffectSkill() {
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
        effect = EntityFactory.createEffectEntity(gameStage, -1000, -1000, effectName, 32, 32, 34);
        ChildrenMapper.get(card).addChild(effect);
    }

    @Override
    public boolean evaluate(Stage2 gameStage, Entity card, float elapsed) {
        this.elapsed += elapsed;
        HeroState bd = GameBindings.fxDefs.get(card);
        bd.addStatus(1);
        if (this.elapsed > duration) {
            bd.removeStatus(1);
            return true;
        }
        return false;
    }


    @Override
    public void reset() {
        super.reset();
    }

    /**
     * The incoming action must be a ConfigurableEffectSkill or the cast throws. The timer restarts
     * and the longer duration wins, so 5 merged with 8 becomes 8, and 8 merged with 5 stays 8.
     */
    @Override
    public void interact(Stage2 gameStage, Entity card, Action2 action) {
        ConfigurableEffectSkill copy = (ConfigurableEffectSkill) action;
        this.elapsed = 0;
        this.duration = Math.max(duration, copy.duration);
    }
}
