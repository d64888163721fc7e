/*
 * Level-up flourish: onFinish spawns a gem sprite at the owner, fully transparent at first, and
 * plays a sound. evaluate then keeps the gem at a fixed offset of (+10, -5) from the owner and
 * drives its alpha, fading in over the first 0.2 seconds and out over the last 0.4. The action
 * completes once elapsed exceeds duration, and reset removes the gem.
 */
package game.skill.effect;

import app.assets.EntityFactory;
import app.assets.SoundPlayer2;
import app.components.OffsetComponent;
import app.components.RenderConfigComponent;
import app.scene.action.Action2;
import app.scene.action.IdGenerator;
import ecs.Entity;
import ecs.Stage2;
import di.ServiceLocator;
import com.badlogic.gdx.math.Interpolation;
import com.kusoman.game.core.Components;

public class GemLevelUp extends Action2 {

    public static final int ACTION_ID = IdGenerator.generate();
    private Entity gemEntity;

    public GemLevelUp() {
        this.actionId = ACTION_ID;
    }

    @Override
    public void interact(Stage2 stage, Entity entity, Action2 other) {
        // An interaction restarts the timer and replays the sound but keeps the existing gem.
        this.elapsed = 0;
        ServiceLocator.getInjector().getInstance(SoundPlayer2.class).playSfx("magic-cure1.mp3");
    }

    @Override
    public void onFinish(Stage2 stage, Entity entity, float dt) {
        elapsed = 0.0f;
        OffsetComponent rc = Components.rMapper.get(entity);
        gemEntity = EntityFactory.createSizedSpriteEntity(stage,
                rc.offsetX, rc.offsetY, "fx_gem_levelup", 184, 177, 34);
        Components.sMapper.get(gemEntity).tintA = 0.0f;
        ServiceLocator.getInjector().getInstance(SoundPlayer2.class).playSfx("magic-cure1.mp3");
    }

    @Override
    public boolean evaluate(Stage2 stage, Entity entity, float dt) {
        elapsed += dt;
        OffsetComponent rc = Components.rMapper.get(entity);
        if (gemEntity != null && gemEntity.id != -1) {
            RenderConfigComponent sc = Components.sMapper.get(gemEntity);
            // Fade-in example: at elapsed 0.1 the input is 0.5, and pow2Out gives 1 - 0.25 = 0.75.
            if (elapsed < 0.2f) {
                sc.tintA = Interpolation.pow2Out.apply(elapsed / 0.2f);
            } else {
                sc.tintA = 1.0f;
            }
            OffsetComponent gemRc = Components.rMapper.get(gemEntity);
            gemRc.offsetX = rc.offsetX + 10.0f;
            gemRc.offsetY = rc.offsetY - 5.0f;
            // The fade-out runs after the fade-in and overrides it, so when duration is under 0.6
            // the two windows overlap and the fade-out wins. With duration 1.0, at elapsed 0.8 the
            // input is 0.5 and alpha is 0.75. The max with 0 keeps the input from going negative
            // once elapsed passes duration.
            if (elapsed + 0.4f > duration) {
                sc.tintA = Interpolation.pow2Out.apply(Math.max((duration - elapsed) / 0.4f, 0.0f));
            }
        }
        return elapsed > duration;
    }

    @Override
    public void reset() {
        super.reset();
        releaseGem();
    }

    private void releaseGem() {
        if (gemEntity != null) {
            gemEntity.remove();
            gemEntity = null;
        }
    }

    @Override
    public void act(Stage2 stage, Entity entity, float dt) {
    }
}
