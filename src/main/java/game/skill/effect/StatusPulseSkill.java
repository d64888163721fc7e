/*
 * A timed pulse that stretches the card's animation root bone along x. Each evaluate adds a damage
 * bonus proportional to base damage and a crit bonus, and when drainsMana is set it keeps status 1
 * on the card's HeroState. act removes that status and restores scaleX to 1.
 */
package game.skill.effect;

import app.assets.GameBindings;
import app.scene.action.Action2;
import app.scene.action.IdGenerator;
import ecs.Entity;
import ecs.Stage2;
import game.state.HeroState;
import game.state.RenderState;

public class StatusPulseSkill extends Action2 {
    public static final int SKILL_ID = IdGenerator.generate();

    public boolean drainsMana;
    public float hpPercent;
    public float energyGain;
    public float glowStrength;

    public StatusPulseSkill() {
        this.actionId = SKILL_ID;
    }

    @Override
    public void act(Stage2 gameStage, Entity card, float elapsed) {
        HeroState fx = GameBindings.fxDefs.get(card);
        if (drainsMana) {
            fx.removeStatus(1);
        }
        GameBindings.shipDefs.get(card).animation.getRootBone().setScaleX(1f);
    }

    @Override
    public void onFinish(Stage2 gameStage, Entity card, float elapsed) {
        this.elapsed = 0;
    }

    /**
     * Inside this method, elapsed is the inherited field, since the parameter is dt. For example,
     * glowStrength 0.2 at elapsed 0.25 gives scaleX 1.1. For a duration under 1 s, the ramp-up
     * branch is checked first and wins.
     */
    @Override
    public boolean evaluate(Stage2 gameStage, Entity card, float dt) {
        this.elapsed += dt;
        RenderState rc = GameBindings.shipDefs.get(card);
        // scale ramps up over the first 0.5s and back down over the last 0.5s
        if (elapsed < 0.5f) {
            rc.animation.getRootBone().setScaleX(1f + (elapsed / 0.5f) * glowStrength);
        } else if (elapsed > duration - 0.5f) {
            rc.animation.getRootBone().setScaleX(1f + ((duration - elapsed) / 0.5f) * glowStrength);
        } else {
            rc.animation.getRootBone().setScaleX(1f + glowStrength);
        }
        HeroState fx = GameBindings.fxDefs.get(card);

        if (drainsMana) {
            fx.addStatus(1);
        }

        fx.tempDamage += hpPercent * fx.damage.getValue();
        fx.tempCrit += energyGain;

        return elapsed > duration;
    }

    @Override
    public void interact(Stage2 gameStage, Entity card, Action2 action) {
        this.elapsed = 0;
    }
}
