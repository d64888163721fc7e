package b.game.client.app.effect;

import app.assets.GameBindings;
import app.scene.action.Action2;
import app.scene.action.IdGenerator;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import ecs.Entity;
import ecs.Stage2;
import game.state.RenderState;

/**
 * Aura of the awakened swordsman: while it lasts (as long as the swordsman) his skeleton pulses
 * between its own colour and gold once every two seconds; on removal the colour goes back to
 * white.
 */
public class AwakenEffect extends Action2 {
    /**
     * Generated once when the class loads and shared by every AwakenEffect, so any instance
     * matches this id.
     */
    public static final int effectType = IdGenerator.generate();

    static final Color GOLD = new Color(1f, 0.84f, 0.3f, 1f);

    public AwakenEffect() {
        actionId = effectType;
    }

    @Override
    public void onFinish(Stage2 stage, Entity entity, float delta) {
        // Resetting here makes a reused effect start its pulse from the middle again.
        elapsed = 0;
    }

    @Override
    public boolean evaluate(Stage2 stage, Entity entity, float delta) {
        elapsed += delta;
        RenderState render = GameBindings.shipDefs.getSafe(entity);
        if (render != null && render.animation != null) {
            // The sine has a 2 s period. At 0 s t = 0.5, at 0.5 s t = 1 (full gold), at 1.5 s t =
            // 0 (white).
            float t = 0.5f + 0.5f * MathUtils.sin(elapsed * MathUtils.PI);
            // Starts from white every frame, so the tint never builds up across frames.
            render.animation.getColor().set(Color.WHITE).lerp(GOLD, t);
        }
        // Never ends by itself; it lasts until something removes it.
        return false;
    }

    @Override
    public void act(Stage2 stage, Entity entity, float delta) {
        RenderState render = GameBindings.shipDefs.getSafe(entity);
        if (render != null && render.animation != null) {
            // Puts the skeleton back to plain white, whatever phase the pulse was in.
            render.animation.getColor().set(Color.WHITE);
        }
    }

    @Override
    public void interact(Stage2 stage, Entity entity, Action2 other) {
        // Any interaction restarts the pulse from t = 0.5.
        elapsed = 0;
    }
}
