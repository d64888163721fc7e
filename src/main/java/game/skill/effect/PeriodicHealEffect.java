/*
 * A heal over time. Every param2 seconds it restores param1 percent of max HP, spawns a
 * "fx_orb_cure" follow effect and, unless effects are disabled, floats a green "+N" label above
 * the target. tickTimer accumulates delta between ticks. onFinish zeroes it so each application
 * starts a fresh interval. isFinished always returns false, so the effect never ends itself.
 */
package game.skill.effect;

import app.assets.EntityFactory;
import app.assets.GameConfig2;
import app.assets.FontAssets;
import app.assets.GameState;
import app.components.FloatTriple;
import app.components.HealthComponent;
import app.components.OffsetComponent;
import di.ServiceLocator;
import app.scene.action.IdGenerator;
import ecs.Entity;
import ecs.Stage2;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.kusoman.game.core.Components;
import game.skill.GameUtil;

public class PeriodicHealEffect extends OrbitSkill {
    public static final int typeId = IdGenerator.generate();

    private float tickTimer;

    public PeriodicHealEffect() {
        this.actionId = typeId;
    }

    @Override
    public void onFinish(Stage2 stage, Entity target, float delta) {
        tickTimer = 0;
        super.onFinish(stage, target, delta);
    }

    @Override
    public boolean isFinished(Stage2 stage, Entity target, float delta) {
        tickTimer += delta;

        // The check is strict and the interval is subtracted rather than zeroed, so any leftover
        // carries over. For example, param2 3 and a timer of 3.2 leave 0.2. At most one tick fires
        // per call, even when delta spans several intervals.
        if (tickTimer > effectDef.currentParami2()) {
            tickTimer -= effectDef.currentParami2();
            HealthComponent healthComponent = Components.nMapper.find(target);
            if (healthComponent != null) {
                // For example, maxHp 1000 and param1 5 heal 50.
                float hp = healthComponent.maxHp * effectDef.currentParami1() / 100f;
                OffsetComponent offsetComponent = Components.rMapper.get(target);

                healthComponent.heal(hp);
                GameUtil.spawnEffect(stage, target,
                    EffectFactory.createTimedFollow("fx_orb_cure",
                        117, 258, 0, 20, 0.84f, 0.3f));

                if (!GameState.effectsDisabled) {
                    BitmapFont sysFont = ServiceLocator.get().getInstance(FontAssets.class).getSysFont();
                    // The label shows the heal truncated to a whole number, in the short format
                    // from GameUtil.
                    String hpDisplay = "+" + GameUtil.formatNumberShort((long) hp);
                    GlyphLayout glyphLayout = GameConfig2.glyphLayout;
                    glyphLayout.setText(sysFont, hpDisplay);

                    // The label's x is centred on the target by subtracting half the text width,
                    // and capped at 1150. Its y sits 20 units above the target plus the text
                    // height.
                    Entity entity = EntityFactory.createLabel(stage, sysFont,
                        Math.min(1150f,
                            offsetComponent.offsetX - glyphLayout.width / 2f),
                        offsetComponent.offsetY + 20 + glyphLayout.height, hpDisplay,
                        Color.GREEN, 2f);
                    FloatTriple floatTriple = stage.obtain(FloatTriple.class);
                    floatTriple.y = 50;
                    entity.add(floatTriple);
                    // The entity is activated only after its FloatTriple has been added.
                    entity.activate();
                }
            }
        }

        return false;
    }
}
