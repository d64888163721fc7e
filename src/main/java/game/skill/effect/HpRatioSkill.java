/*
 * Shows a blink bar that follows the card and whose fill reflects battle progress. onFinish builds
 * an entity with its own OffsetComponent and a Blink component. onUpdate copies the card's
 * position onto that entity and sets the blink's elapsed from the BattleState progress counters.
 * evaluate always returns false, so the action never ends by itself, and reset destroys the
 * entity.
 */
package game.skill.effect;

import app.artifact.BattleState;
import app.artifact.ProgressCounter;
import app.assets.GameBindings;
import app.components.Blink;
import app.components.OffsetComponent;
import app.scene.action.Action2;
import app.scene.action.IdGenerator;
import ecs.Entity;
import ecs.Stage2;
import com.badlogic.gdx.utils.Array;
import com.kusoman.game.core.mappers.BlinkMapper;
import com.kusoman.game.core.mappers.OffsetMapper;
import di.ServiceLocator;

public class HpRatioSkill extends Action2 {
    private Entity effect;
    public float hpRatio;
    public static int SKILL_ID = IdGenerator.generate();

    public HpRatioSkill() {
        this.actionId = SKILL_ID;
    }

    private void releaseEffect() {
        if (effect != null) {
            effect.destroy();
            effect = null;
        }
    }

    @Override
    public void onFinish(Stage2 gameStage, Entity card, float elapsed) {
        releaseEffect();

        OffsetComponent rc = OffsetMapper.get(card);
        // hpRatio is zeroed here and afterwards mirrors blink.elapsed, which onUpdate keeps
        // between 0 and 100.
        this.hpRatio = 0;
        effect = gameStage.createEntity();
        OffsetComponent rc2 = gameStage.createComponent(OffsetComponent.class);
        rc2.offsetX = rc.offsetX;
        rc2.offsetY = rc.offsetY;
        effect.add(rc2);

        Blink blink = gameStage.createComponent(Blink.class);
        blink.phase = -1;
        blink.duration = 100;
        blink.interval = 80;
        // The bar sits half the card's RenderState height above it, read once at creation.
        blink.offsetY = GameBindings.shipDefs.get(card).height / 2;
        blink.count = 3;
        effect.add(blink);
        effect.commit();


    }

    @Override
    protected void onUpdate(Stage2 gameStage, Entity card, float elapsed) {
        OffsetComponent rc = OffsetMapper.get(card);
        // Skips all work once the entity is gone or has id -1, which leaves hpRatio at its last
        // value.
        if (effect != null && effect.id != -1) {
            OffsetComponent rc2 = OffsetMapper.get(effect);
            rc2.offsetX = rc.offsetX;
            rc2.offsetY = rc.offsetY;

            Blink blink = BlinkMapper.get(effect);
            BattleState battleState = ServiceLocator.instance().getInstance(BattleState.class);
            Array<ProgressCounter> list = battleState.progressList;
            // highest unfinished ratio among the counters with id 3000
            float progress = 0;
            boolean close = false;
            for (int i = 0; i < list.size; i++) {
                ProgressCounter p = list.get(i);
                if (p.id == 3000) {
                    float next = p.progress / p.target;
                    if (next >= 1) {
                        close = true;
                    } else {
                        if (next > progress) progress = next;
                    }

                }
            }
            // An unfinished counter wins over a finished one: a ratio of 0.3 alongside a finished
            // counter gives blink.elapsed 30. Only finished counters give 100, and no matching
            // counter gives 0.
            if (progress > 0) {
                blink.elapsed = 100 * progress;
            } else if (close) {
                blink.elapsed = 100;
            } else {
                blink.elapsed = 0;
            }
            this.hpRatio = blink.elapsed;


        }
    }

    @Override
    public void reset() {
        super.reset();
        releaseEffect();
    }

    @Override
    public void act(Stage2 gameStage, Entity card, float elapsed) {

    }

    @Override
    public void interact(Stage2 gameStage, Entity card, Action2 action) {

    }

    @Override
    public boolean evaluate(Stage2 gameStage, Entity card, float elapsed) {
        return false;
    }
}
