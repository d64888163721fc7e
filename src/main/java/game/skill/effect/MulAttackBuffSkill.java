/*
 * A timed buff that shows a "buff_mulattack" effect as a child of the card. While it runs, it
 * holds the landBonus of the HeroStateResolver obtained from the ServiceLocator at a floor of 3.
 * act detaches and destroys the effect and sets landBonus to 0.
 */
package game.skill.effect;

import app.artifact.HeroStateResolver;
import app.assets.EntityFactory;
import app.scene.action.Action2;
import app.scene.action.IdGenerator;
import ecs.Entity;
import ecs.Stage2;
import com.kusoman.game.core.mappers.ChildrenMapper;
import di.ServiceLocator;

public class MulAttackBuffSkill extends Action2 {
    public static final int SKILL_ID = IdGenerator.generate();
    private Entity effect;

    public MulAttackBuffSkill() {
        this.actionId = SKILL_ID;
    }

    @Override
    public void act(Stage2 gameStage, Entity card, float elapsed) {
        ChildrenMapper.get(card).removeChild(effect);
        effect.destroy();
        HeroStateResolver resolver = ServiceLocator.instance().getInstance(HeroStateResolver.class);
        resolver.landBonus = 0;
    }

    @Override
    public void onFinish(Stage2 gameStage, Entity card, float elapsed) {
        this.elapsed = 0;
        effect = EntityFactory.createEffectEntity(gameStage, -1000, -1000, "buff_mulattack", 70, 70, 34);
        ChildrenMapper.get(card).addChild(effect);
    }

    @Override
    public boolean evaluate(Stage2 gameStage, Entity card, float elapsed) {
        this.elapsed += elapsed;
        HeroStateResolver resolver = ServiceLocator.instance().getInstance(HeroStateResolver.class);
        // Math.max keeps any larger value, so a landBonus of 5 stays 5 while 0 or 2 becomes 3. act
        // later sets it to 0 whatever its value is.
        resolver.landBonus = Math.max(3, resolver.landBonus);

        return this.elapsed > duration;
    }

    @Override
    public void reset() {
        super.reset();
    }

    @Override
    public void interact(Stage2 gameStage, Entity card, Action2 action) {
        this.elapsed = 0;
    }
}
