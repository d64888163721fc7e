/*
 * Puts a target into a rage state. onFinish attaches a "buff_ox" child sprite, shows the current
 * HP as a heal number, tints the skeleton red and picks one of two sounds by skeleton name.
 * evaluate pushes bonuses into the HeroState on every call and always returns false, so the effect
 * never ends itself. act removes and destroys the sprite, so it relies on onFinish having run
 * first.
 */
package game.skill.effect;

import app.assets.EntityFactory;
import app.assets.GameBindings;
import app.assets.SoundPlayer2;
import app.components.HealthComponent;
import di.ServiceLocator;
import app.scene.action.Action2;
import app.scene.action.IdGenerator;
import ecs.Entity;
import ecs.Stage2;
import com.badlogic.gdx.graphics.Color;
import com.kusoman.game.core.Components;
import game.skill.GameUtil;
import game.state.HeroState;
import game.state.RenderState;

public class OxRageEffect extends Action2 {
    public static final int typeId = IdGenerator.generate();

    private Entity buffEntity;
    /**
     * Scales the base damage that is added to tempDamage on each call. The other three bonus
     * fields feed tempRange, tempCrit and tempSpeed, which do not match their names.
     */
    public float hpRatio;
    public float manaBonus;
    public float speedBonus;
    public float energyRegen;

    public OxRageEffect() {
        this.actionId = typeId;
    }

    @Override
    public void act(Stage2 stage, Entity target, float delta) {
        Components.dMapper.get(target)
            .removeChild(buffEntity);
        buffEntity.destroy();
    }

    @Override
    public void onFinish(Stage2 stage, Entity target, float delta) {
        buffEntity = EntityFactory.createSprite(stage, -1000, -1000, "buff_ox", 32, 32, 34);
        Components.dMapper.get(target)
            .addChild(buffEntity);

        HealthComponent healthComponent = Components.nMapper.find(target);
        if (healthComponent != null) {
            // The current HP is truncated to a whole number for display. No HP is actually
            // restored.
            GameUtil.showHeal(stage, target, (long) healthComponent.currentHp);
        }

        RenderState renderState = GameBindings.shipDefs.get(target);
        renderState.animation.setColor(Color.RED);
        // Only the skeleton named "oxhead" gets the first sound. Every other skeleton gets the
        // second.
        if ("oxhead".equals(renderState.skeletonName)) {
            ServiceLocator.get()
                .getInstance(SoundPlayer2.class)
                .playSfx("sfx_rage_xo1.mp3");
        } else {
            ServiceLocator.get()
                .getInstance(SoundPlayer2.class)
                .playSfx("sfx_rage_xo2.mp3");
        }
    }

    @Override
    public boolean evaluate(Stage2 stage, Entity target, float delta) {
        HeroState heroState = GameBindings.fxDefs.get(target);
        // Only the speed bonus is scaled by delta, making it a per-second rate. The damage, crit
        // and range bonuses are added once per call.
        heroState.tempSpeed += energyRegen * delta;
        heroState.tempDamage += heroState.damage.getValue() * hpRatio;

        heroState.tempCrit += speedBonus;
        heroState.tempRange += manaBonus;

        return false;
    }

    @Override
    public void interact(Stage2 stage, Entity target, Action2 other) {

    }
}
