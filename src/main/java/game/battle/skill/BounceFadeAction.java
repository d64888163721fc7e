/*
 * Throws the entity up and sideways with a random speed, pulls it down with gravity, and keeps its
 * horizontal offset between 20 and 1150. Once it drops below the floor at 70 it stays there,
 * shrinks vertically over half a second and is then destroyed. Tick changes only the velocity and
 * the offsets it clamps.
 */
package game.battle.skill;

import app.components.FloatTriple;
import app.components.OffsetComponent;
import app.game.system.DepthSortSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import app.util.RandomUtil;
import com.badlogic.gdx.math.Interpolation;
import com.kusoman.game.core.mappers.OffsetMapper;
import com.kusoman.game.core.mappers.RenderConfigMapper;
import com.kusoman.game.core.mapper.VelocityMapper;
import ecs.Entity;
import ecs.Stage2;

public class BounceFadeAction extends StepAction {

    public static final int TYPE_ID = IdGenerator.generate();
    public boolean flipDirection;

    private float fadeTimer;

    public BounceFadeAction() {
        actionId = TYPE_ID;
    }

    @Override
    protected void start(Stage2 stage, DepthSortSystem sortSystem, Entity entity, float dt) {
        FloatTriple f = VelocityMapper.get(entity);
        // Upward speed is drawn from 300..500 and sideways speed from 120..180, with the sideways
        // speed negated when flipDirection is set, so the entity travels left.
        f.y = RandomUtil.randomIntRange(300, 500);
        f.x = RandomUtil.randomIntRange(120, 180) * (flipDirection ? -1 : 1);
        // Reset here so that a reused action starts its fade from zero.
        fadeTimer = 0;
    }

    @Override
    public void tick(Stage2 stage, DepthSortSystem sortSystem, Entity entity, float dt) {
        OffsetComponent position = OffsetMapper.get(entity);
        FloatTriple velocity = VelocityMapper.get(entity);
        velocity.y += -1500 * dt;
        if (position.offsetX < 20) {
            position.offsetX = 20;
        }
        if (position.offsetX > 1150) {
            position.offsetX = 1150;
        }

        // This runs on every tick the entity is on or below the floor, so velocity is zeroed again
        // each time and the entity stays put while it fades.
        if (position.offsetY < 50 + 20) {
            position.offsetY = 50 + 20;
            velocity.x = 0;
            velocity.y = 0;
            fadeTimer += dt;
            // Example: after 0.25 s the ratio is 0.5, pow3Out gives 0.875, and scaleY becomes
            // 0.125.
            float ratio = fadeTimer / 0.5f;
            if (ratio < 1) {
                RenderConfigMapper.get(entity).scaleY = 1 - Interpolation.pow3Out.apply(ratio);
            } else {
                entity.destroy();
            }
        }
    }

}
