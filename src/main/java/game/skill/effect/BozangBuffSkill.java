/*
 * A timed visual buff that changes no stats. onFinish attaches a "buff_bozang" effect entity as a
 * child of the card. evaluate runs the timer and pulses the effect's alpha near the end, and act
 * detaches and destroys the effect.
 */
package game.skill.effect;

import app.assets.EntityFactory;
import app.scene.action.Action2;
import app.scene.action.IdGenerator;
import ecs.Entity;
import ecs.Stage2;
import com.badlogic.gdx.math.MathUtils;
import com.kusoman.game.core.mappers.ChildrenMapper;
import com.kusoman.game.core.mappers.RenderConfigMapper;

public class BozangBuffSkill extends Action2 {
    public static final int SKILL_ID = IdGenerator.generate();
    private Entity effect;

    public BozangBuffSkill() {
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
        this.elapsed = 0;
        effect = EntityFactory.createEffectEntity(gameStage, -1000, -1000, "buff_bozang", 32, 32, 34);
        ChildrenMapper.get(card).addChild(effect);
    }

    @Override
    public boolean evaluate(Stage2 gameStage, Entity card, float elapsed) {
        this.elapsed += elapsed;
        // blink during the last 3 seconds
        if(this.elapsed + 3 > duration && effect != null && effect.id != -1){
            // Alpha is 0.2 + 0.8 times |sin(PI*(duration - elapsed - 3))|, giving one pulse per
            // second between 0.2 and 1.0. For example, with duration 10, elapsed 7.5 gives
            // |sin(-PI/2)| = 1 and alpha 1.0, while elapsed 8 gives sin(-PI) = 0 and alpha 0.2.
            float tt = MathUtils.sin(MathUtils.PI * (duration - this.elapsed - 3));
            tt = Math.abs(tt);
            RenderConfigMapper.get(effect).tintA = 0.2f + 0.8f * tt;
        }
        return this.elapsed >= duration;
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
