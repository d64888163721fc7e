package game.battle.skill;

import app.assets.GameBindings;
import app.components.OffsetComponent;
import app.game.system.DepthSortSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import app.util.UiUtils;
import com.kusoman.game.core.Components;
import ecs.Entity;
import ecs.Stage2;

/**
 * The skeleton mage of attack skill 61 (tagged "tg_slow", so only one exists at a time): it casts a
 * slow field over the defenders in front of it for {@code duration} seconds (the skill's
 * paramFloat1) and leaves when the field ends. The field is the game's SlowZone with the size and
 * sprite of the badge slowdown field (SpellEffects.slowdownField, 295 x 289, "magic_slowdown");
 * it drains the defenders' attack charge by DRAIN_RATE per second while they stand in it.
 */
public class SlowCaster extends StepAction {
    public static final int typeId = IdGenerator.generate();
    static final float DRAIN_RATE = 0.5f;

    public float duration;

    private float elapsed;

    public SlowCaster() {
        actionId = typeId;
    }

    @Override
    protected void start(Stage2 stage, DepthSortSystem system, Entity entity, float delta) {
        elapsed = 0;
        OffsetComponent position = Components.EntityPositions.get(entity);
        // The attack animation plays once and is not restarted while the field lasts.
        GameBindings.AnimationMapper.get(entity).playAnimation(0, "attack", false);
        // The field is spawned once, at the caster's position when the cast starts. Moving the
        // caster later does not move the field.
        Entity field = UiUtils.spawn(stage, ActionPools.createSlowZone("magic_slowdown", duration, 0f, DRAIN_RATE,
                position.offsetX, position.offsetY, 295, 289, GameBindings.defenderLayer));
        GameBindings.layerSet.add(field, "gp_spell");
    }

    @Override
    public void tick(Stage2 stage, DepthSortSystem system, Entity entity, float delta) {
        elapsed += delta;
        // A duration of 0 or less removes the caster on its first tick.
        if (elapsed >= duration) {
            entity.destroy();
        }
    }
}
