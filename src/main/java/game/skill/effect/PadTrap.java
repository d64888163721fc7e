/*
 * Pad effect on AttachedSpellEffect whose sprite is a translucent pad scaled to the owner's
 * height. onUpdate2 counts elapsed; when it reaches duration and the pad was never triggered, it
 * spawns collect and burst effects on a living owner. triggerPad pushes elapsed forward by a full
 * duration and returns true only on its first call. interact adds another pad's accumulated value
 * to this one and restarts the timer, and reset clears the triggered flag.
 */
package game.skill.effect;

import app.assets.EntityFactory;
import app.assets.GameBindings;
import app.components.HealthComponent;
import app.scene.action.Action2;
import app.scene.action.IdGenerator;
import ecs.Entity;
import ecs.Stage2;
import com.badlogic.gdx.math.MathUtils;
import com.kusoman.game.core.Components;
import game.state.NoOpState;
import game.state.RenderState;
import game.skill.GameUtil;

public class PadTrap extends AttachedSpellEffect {

    public static final int ACTION_ID = IdGenerator.generate();
    public long accumulated;
    private boolean triggered;

    public PadTrap() {
        this.actionId = ACTION_ID;
    }

    @Override
    public Entity createSprite(Stage2 stage, Entity entity) {
        RenderState craftState = GameBindings.shipDefs.get(entity);
        // The scale is height / 150 clamped to [1, 2]: a height of 225 gives 1.5 and a 195 by 225
        // sprite, while heights under 150 keep 130 by 150.
        float scale = MathUtils.clamp(craftState.height / 150.0f, 1.0f, 2.0f);
        int w = (int) (130.0f * scale);
        int h = (int) (150.0f * scale);
        Entity padEntity = EntityFactory.createSizedSpriteEntity(stage,
                -1000.0f, -1000.0f, "pad_blue", w, h, 34);
        padEntity.add(stage.create(NoOpState.class));
        Components.sMapper.get(padEntity).tintA = 0.6f;
        return padEntity;
    }

    public boolean triggerPad() {
        // The jump happens on every call, so any triggerPad makes the next onUpdate2 finish. Only
        // the first call sets triggered, which suppresses the expiry effects.
        this.elapsed += this.duration;
        if (this.triggered) {
            return false;
        }
        this.triggered = true;
        return true;
    }

    @Override
    public boolean onUpdate2(Stage2 stage, Entity entity, float dt) {
        elapsed += dt;
        if (elapsed >= duration) {
            if (!triggered) {
                HealthComponent hc = Components.nMapper.get(entity);
                if (hc.isAlive()) {
                    GameUtil.spawnCollectEffect(stage, entity);
                    RenderState ss = GameBindings.shipDefs.get(entity);
                    GameUtil.spawnBurst(stage, entity, 1.0f, 0.0f, ss.height / 2.0f);
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public void reset() {
        super.reset();
        triggered = false;
    }

    @Override
    public void interact(Stage2 stage, Entity entity, Action2 other) {
        // The cast requires the other action to be a PadTrap; any other type throws
        // ClassCastException.
        PadTrap other2 = (PadTrap) other;
        this.accumulated += other2.accumulated;
        this.elapsed = 0;
    }
}
