/*
 * Base for effects that circle a card. onFinish spawns the sprite named by effectDef at the card
 * with a random start phase. Each evaluate advances the phase, moves and scales the sprite,
 * toggles NoOpState on it by phase, and then asks the subclass's isFinished whether to stop.
 * effectDef must be set before onFinish.
 */
package game.skill.effect;

import app.assets.EntityFactory;
import app.assets.GameBindings;
import app.components.OffsetComponent;
import app.components.RenderConfigComponent;
import app.data.table.LevelUpTable;
import app.scene.action.Action2;
import app.util.RandomUtil;
import ecs.Entity;
import ecs.Stage2;
import com.badlogic.gdx.math.MathUtils;
import com.kusoman.game.core.mappers.OffsetMapper;
import com.kusoman.game.core.mappers.RenderConfigMapper;
import game.state.NoOpState;

public abstract class OrbitSkill extends Action2 {
    private Entity effect;
    /**
     * Time into the current revolution, kept apart from the inherited elapsed; it is set back to 0
     * once it reaches period.
     */
    private float elapsed4;
    protected float radius = 60;
    private int orbitMode = 1;
    protected float period = 2;

    public LevelUpTable.LevelUpEntry effectDef;

    public void setOrbitMode(int mode) {
        this.orbitMode = mode;
    }

    @Override
    public void act(Stage2 gameStage, Entity card, float dt) {
    }

    @Override
    public void onFinish(Stage2 gameStage, Entity card, float elapsed) {
        releaseEffect();
        elapsed4 = RandomUtil.randomFloatUpTo(period);
        OffsetComponent rc = OffsetMapper.get(card);
        effect = EntityFactory.createEffectEntity(gameStage, rc.offsetX, rc.offsetY, effectDef.spriteName, 58, 58, 34);
    }

    @Override
    public boolean evaluate(Stage2 gameStage, Entity card, float elapsed2) {
        elapsed4 += elapsed2;
        // rate runs from 2*PI down to 0 over one period. For example, with period 2 and elapsed4
        // 0.25, dt is 0.125 and rate is 1.75*PI.
        float dt = elapsed4 / period;
        float rate = (1 - dt) * MathUtils.PI2; // 角度
        if (dt >= 1) elapsed4 = 0;
        if (effect != null && effect.id != -1) {
            // NoOpState is added only while abilityDefs.has(effect) is false and removed only
            // while it is true. The entity is refreshed only on those changes.
            if (rate < MathUtils.PI / 2 || rate > MathUtils.PI * 1.5f) {
                if (!GameBindings.abilityDefs.has(effect)) {
                    effect.add(gameStage.createComponent(NoOpState.class));
                    effect.refresh();
                }
            } else {
                if (GameBindings.abilityDefs.has(effect)) {
                    effect.remove(NoOpState.class);
                    effect.refresh();
                }
            }
            OffsetComponent rc = OffsetMapper.get(card);
            OffsetComponent rc2 = OffsetMapper.get(effect);
            RenderConfigComponent sc2 = RenderConfigMapper.get(effect);

            // Continuing the example, sin(1.75*PI) is about -0.707, so radius3 is about -42.4 and
            // the scale is about 0.717. The scale is 1 when the sprite passes the card and 0.6 at
            // either end of the swing.
            float radius3 = radius * MathUtils.sin(rate);
            float t = 1 - (Math.abs(radius3) / radius) * 0.4f;
            if (sc2 != null) {
                sc2.scaleY = t;
                sc2.scaleX = t;
            }
            if (rc2 != null) {
                // Mode 1 moves only along x, mode 2 moves y together with x, and any other mode
                // moves y against x. Every mode adds 20 to x.
                switch (orbitMode) {
                    case 1: {
                        rc2.offsetX = rc.offsetX + radius3 + 20;
                        rc2.offsetY = rc.offsetY;
                        break;
                    }
                    case 2: {
                        rc2.offsetX = rc.offsetX + radius3 + 20;
                        rc2.offsetY = rc.offsetY + radius3;
                        break;
                    }
                    default: {
                        rc2.offsetX = rc.offsetX + radius3 + 20;
                        rc2.offsetY = rc.offsetY - radius3;
                        break;
                    }
                }
            }
        }
        return isFinished(gameStage, card, elapsed2);
    }

    @Override
    public void interact(Stage2 gameStage, Entity card, Action2 action) {

    }

    @Override
    public void reset() {
        super.reset();
        releaseEffect();
    }

    private void releaseEffect() {
        if (effect != null) {
            effect.destroy();
            effect = null;
        }
    }

    abstract public boolean isFinished(Stage2 gameStage, Entity card, float elapsed);
}
