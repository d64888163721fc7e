/*
 * Low-health shield passive that never completes on its own. onFinish caches the owner's
 * RenderState and hides its star, and evaluate relies on that cache, so onFinish must run first.
 * On each tick, evaluate compares the health ratio with shieldThreshold. Below it, comboTimer
 * rises by shieldRegen per tick, capped at 0.95, and on entering that state the star is shown and
 * a golden sprite effect is applied. Rising back to or above the threshold hides the star.
 * shieldActive makes the show and the hide each happen once per crossing.
 */
package game.skill.effect;

import app.assets.GameBindings;
import app.components.HealthComponent;
import app.scene.action.Action2;
import app.scene.action.IdGenerator;
import ecs.Entity;
import ecs.Stage2;
import com.kusoman.game.core.Components;
import game.skill.GameUtil;
import game.state.HeroState;
import game.state.RenderState;

public class GoldenShield extends Action2 {

    public static final int ACTION_ID = IdGenerator.generate();
    public float shieldThreshold;
    public float shieldRegen;
    RenderState worldRef;
    private boolean shieldActive;

    public GoldenShield() {
        this.actionId = ACTION_ID;
    }

    @Override
    public void onFinish(Stage2 stage, Entity entity, float dt) {
        shieldActive = false;
        worldRef = GameBindings.shipDefs.get(entity);
        GameUtil.setStarVisibility(worldRef.animation, false);
    }

    @Override
    public boolean evaluate(Stage2 stage, Entity entity, float dt) {
        HealthComponent hc = Components.nMapper.get(entity);
        if (hc.getRatio() < shieldThreshold) {
            HeroState hero = GameBindings.fxDefs.get(entity);
            if (hero != null) {
                // Example: comboTimer 0.9 plus shieldRegen 0.1 clamps to 0.95.
                hero.comboTimer = Math.min(0.95f, hero.comboTimer + shieldRegen);
            }
            if (!shieldActive) {
                shieldActive = true;
                GameUtil.setStarVisibility(worldRef.animation, true);
                GameUtil.applyEffect(stage, entity, EffectFactory.createSpriteEffect(2.0f,
                        "shield_golden", 80, 99, 0.0f, 0.0f, false));
            }
        } else if (shieldActive) {
            shieldActive = false;
            GameUtil.setStarVisibility(worldRef.animation, false);
        }
        return false;
    }

    @Override
    public void act(Stage2 stage, Entity entity, float dt) {
    }

    @Override
    public void interact(Stage2 stage, Entity entity, Action2 other) {
    }
}
