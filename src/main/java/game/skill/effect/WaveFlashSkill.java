/*
 * Shakes the card's animation with a wobble that keeps speeding up. evaluate drives the root
 * bone's x scale and x position from a clock that runs faster on every call. When that clock
 * passes duration, evaluate pushes a timeout action onto the card's NodeStack and returns true.
 * onFinish must run first to reset the clock, its speed and the amplitude.
 */
package game.skill.effect;

import app.assets.GameBindings;
import app.components.NodeStack;
import app.scene.action.Action2;
import app.scene.action.IdGenerator;
import ecs.Entity;
import ecs.Stage2;
import com.badlogic.gdx.math.MathUtils;
import com.kusoman.game.core.mappers.NodeStackMapper;
import game.battle.skill.ActionPools;
import game.state.RenderState;

public class WaveFlashSkill  extends Action2 {
    private float elapsed3;
    private float amplitude;
    public static final int SKILL_ID = IdGenerator.generate();

    public WaveFlashSkill() {
        this.actionId = SKILL_ID;
    }

    @Override
    public void act(Stage2 gameStage, Entity card, float elapsed) {

    }

    @Override
    public void onFinish(Stage2 gameStage, Entity card, float elapsed) {
        this.elapsed = 0;
        elapsed3 = 1;
        amplitude = 0.1f;
    }

    @Override
    public boolean evaluate(Stage2 gameStage, Entity card, float elapsed2) {
        // elapsed advances by dt times elapsed3, and elapsed3 itself grows by dt, so after t real
        // seconds the speed is 1 + t and elapsed is about t + t*t/2. For example, after 2 s,
        // elapsed is about 4 and amplitude is 0.4.
        this.elapsed += elapsed2 * elapsed3;
        elapsed3 += elapsed2;
        amplitude += elapsed2 * 0.15f;
        RenderState rc = GameBindings.shipDefs.get(card);
        if (rc != null && rc.animation != null) {
            float scaleX =  Math.abs(MathUtils.sin(MathUtils.PI2 * this.elapsed * 3)) * amplitude + 1f;
            float offsetX = MathUtils.sin(MathUtils.PI2 * this.elapsed *6) * 40;
            rc.animation.getRootBone().setScaleX(scaleX);
            rc.animation.getRootBone().setX(offsetX);
        }

        if (this.elapsed > duration) {
            NodeStack uc = NodeStackMapper.get(card);
            if (uc != null) {
                uc.push(ActionPools.createTimeoutAction(2));
            }
            return true;
        }
        return false;

    }

    @Override
    public void interact(Stage2 gameStage, Entity card, Action2 action) {

    }
}
