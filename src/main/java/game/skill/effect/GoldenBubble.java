/*
 * Protective bubble on AttachedSpellEffect: createSprite plays a sound and creates a gold sprite
 * at the owner with alpha 0.8. onUpdate2 only counts elapsed until it exceeds duration. Callers
 * can use pulseBubble to add a swingOut MoveState to that sprite and start it.
 */
package game.skill.effect;

import app.assets.EntityFactory;
import app.assets.SoundPlayer2;
import app.components.OffsetComponent;
import app.scene.action.Action2;
import app.scene.action.IdGenerator;
import ecs.Entity;
import ecs.Stage2;
import di.ServiceLocator;
import com.badlogic.gdx.math.Interpolation;
import com.kusoman.game.core.Components;
import game.state.MoveState;

public class GoldenBubble extends AttachedSpellEffect {

    public static final int ACTION_ID = IdGenerator.generate();
    public float bubbleScale;
    private float lastPulseTime;

    public GoldenBubble() {
        this.actionId = ACTION_ID;
    }

    @Override
    public Entity createSprite(Stage2 stage, Entity entity) {
        ServiceLocator.getInjector().getInstance(SoundPlayer2.class).playSfx("sfx_golden_bubble.mp3");
        OffsetComponent rc = Components.rMapper.get(entity);
        int w = 150, h = 200;
        Entity bubble = EntityFactory.createSizedSpriteEntity(stage,
                rc.offsetX, rc.offsetY, "protective_gold", w, h, 34);
        Components.sMapper.get(bubble).tintA = 0.8f;
        return bubble;
    }

    @Override
    public boolean onUpdate2(Stage2 stage, Entity entity, float dt) {
        elapsed += dt;
        return elapsed > duration;
    }

    public void pulseBubble(Stage2 stage) {
        // Nothing happens if the sprite is absent or already removed (id -1).
        if (sprite == null || sprite.id == -1) return;
        // Pulses are rate-limited to one per 0.3 seconds of elapsed time: after a pulse at 1.0,
        // the next is blocked until elapsed exceeds 1.3.
        if (Math.abs(elapsed - lastPulseTime) > 0.3f) {
            lastPulseTime = elapsed;
            MoveState ms = stage.create(MoveState.class);
            ms.velocityY = 0.8f;
            ms.phase = 4;
            ms.interpolation = Interpolation.swingOut;
            sprite.add(ms);
            sprite.start();
        }
    }

    @Override
    public void interact(Stage2 stage, Entity entity, Action2 other) {
        this.elapsed = 0;
        // Clearing lastPulseTime together with elapsed makes the 0.3 second spacing count from the
        // restart.
        this.lastPulseTime = 0;
    }
}
