/*
 * Spawns up to remaining sprite particles, one per interval. Each starts at originX plus a random
 * amount up to spread, at originY, and falls straight down to baseEndY plus a random amount up to
 * spread over 0.3 seconds. When a particle lands, its actor is destroyed and a hit effect is
 * spawned against the target list for burstType, with an optional impact sprite and sound. After
 * the last spawn the host entity lingers 2 seconds, then destroys itself. start and reset destroy
 * any particle actors still in flight.
 */
package game.battle.skill;

import app.assets.EntityFactory;
import app.assets.SoundPlayer2;
import app.components.OffsetComponent;
import app.game.system.DepthSortSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import app.util.RandomUtil;
import app.util.StringUtils;
import ecs.Entity;
import ecs.Stage2;
import com.kusoman.game.core.Components;
import game.skill.GameUtil;

import di.ServiceLocator;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.utils.Array;

public class ParticleBurstEffect extends StepAction {
    public static final int typeId = IdGenerator.generate();

    public String spriteName;
    public float originX;
    public float originY;
    public float spread;
    public float baseEndY;
    public int burstType;
    public int layer;
    /**
     * Counted down by one per spawn; spawning stops at 0.
     */
    public int remaining;
    public float interval;
    public String impactSprite;
    public String impactSound;
    /**
     * Passed unchanged to every hit effect this burst spawns.
     */
    public long startTime;

    /**
     * Particles in flight. Their actors belong to this action and are destroyed on landing, on
     * start or on reset.
     */
    private Array<Particle> particles = new Array<Particle>();

    private float spawnTimer;

    public ParticleBurstEffect() {
        actionId = typeId;
    }

    @Override
    protected void start(Stage2 state, DepthSortSystem sortSystem, Entity entity,float delta) {
        spawnTimer = 0;

        clearParticles();
    }

    @Override
    public void tick(Stage2 state, DepthSortSystem sortSystem, Entity entity,float delta) {
        for (int i = 0; i < particles.size; i++) {
            Particle particle = particles.get(i);

            particle.elapsed += delta;

            float ratio = particle.elapsed / particle.duration;

            if (ratio < 1) {
                // pow2In makes the fall accelerate: at half its time a particle has covered a
                // quarter of the drop.
                float scale = Interpolation.pow2In.apply(ratio);

                OffsetComponent position = Components.EntityPositions.get(particle.actor);

                position.offsetX = particle.startX + (particle.endX - particle.startX) * scale;
                position.offsetY = particle.startY + (particle.endY - particle.startY) * scale;
            }
            else {
                particle.actor.destroy();
                // removeValue by identity shifts later particles down one place, so i-- revisits
                // the same index.
                particles.removeValue(particle, true);
                i--;

                // The hit is placed at the planned landing point, not the position from the
                // previous tick.
                GameUtil.spawnHitEffect(state, particle.endX, particle.endY, 100, startTime, GameUtil.getTargetListByType(burstType), 1);
                if (!StringUtils.isBlank(impactSprite)) {
                    EntityFactory.createSpriteEntity(state, particle.endX, particle.endY, impactSprite);
                }

                if (!StringUtils.isBlank(impactSound)) {
                    ServiceLocator.instance().getInstance(SoundPlayer2.class).playSfx(impactSound);
                }
            }
        }

        if (remaining > 0) {
            spawnTimer += delta;
            // At most one particle spawns per tick, and the overshoot carries over: with interval
            // 0.1 and delta 0.25, one spawns and 0.15 remains, so the next tick spawns again.
            if (spawnTimer >= interval) {
                spawnTimer -= interval;
                remaining--;

                float startX = originX + RandomUtil.randomFloatUpTo(spread);
                float startY = originY;

                Particle particle = new Particle();
                particle.actor = EntityFactory.createSizedSprite(state, startX, startY, spriteName, -1, -1, layer);
                particle.startX = startX;
                particle.startY = startY;
                // endX equals startX, so every particle falls vertically.
                particle.endX = startX;
                particle.endY = baseEndY + RandomUtil.randomFloatUpTo(spread);
                particle.duration = 0.3f;

                particles.add(particle);
            }
        }
        else {
            // spawnTimer is reused as the linger timer, starting from whatever was left after the
            // last spawn.
            spawnTimer += delta;

            if (spawnTimer > 2) {
                entity.destroy();
            }
        }
    }

    @Override
    public void reset() {
        super.reset();

        clearParticles();
    }

    private void clearParticles() {
        for (int i = 0; i < particles.size; i++) {
            particles.get(i).actor.destroy();
        }

        particles.clear();
    }

    /**
     * Flight data for one particle; duration is always set to 0.3 at spawn.
     */
    private class Particle {
        Entity actor;
        float startX;
        float startY;
        float endX;
        float endY;

        float elapsed;
        float duration;
    }
}
