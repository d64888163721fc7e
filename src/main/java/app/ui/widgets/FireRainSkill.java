/*
 * Runs a timed fire-rain area effect. start places an effect entity at the spawn point and sets up
 * a 400 by 300 hit box above it. Each tick then scales the effect's height in and out, and every
 * damageInterval seconds it sends a damage message for each target whose offset lies inside the
 * box. Once timer passes duration, the effect and the owning entity are destroyed. reset also
 * destroys the effect, so a reused action never keeps an old one.
 */
package app.ui.widgets;

import app.assets.EntityFactory;
import app.assets.GameBindings;
import app.assets.SoundPlayer2;
import app.battle.MessageEvent;
import app.components.OffsetComponent;
import app.game.system.DepthSortSystem;
import app.game.system.EventDispatchSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import ecs.Entity;
import ecs.Stage2;
import ecs.utils.EntityArray;
import com.kusoman.game.core.mappers.OffsetMapper;
import com.kusoman.game.core.mappers.RenderConfigMapper;
import di.ServiceLocator;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;

public class FireRainSkill extends StepAction {
    public static final int ACTION_ID = IdGenerator.generate();
    public float duration;
    public float damageInterval;
    public float damage;
    public float spawnX, spawnY;
    public EntityArray<Entity> targets;

    private float timer;
    private float hitTimer;
    private Entity effectEntity;
    private Rectangle hitArea = new Rectangle();

    public FireRainSkill() {
        actionId = ACTION_ID;
    }

    private void releaseEffect() {
        if(effectEntity != null) {
            effectEntity.destroy();
            effectEntity = null;
        }
    }

    @Override
    public void tick(Stage2 stage, DepthSortSystem depthSortSystem, Entity owner, float dt) {
        timer += dt;
        hitTimer += dt;

        // fade in during the first half second
        if(timer < 0.5f) {
            RenderConfigMapper.get(effectEntity).scaleY = timer / 0.5f;
        }

        // Subtracting the interval keeps the leftover time, so pulses stay on schedule. Still, at
        // most one pulse fires per tick, even when dt covers several intervals.
        if(hitTimer > damageInterval) {
            hitTimer -= damageInterval;

            EventDispatchSystem eventDispatchSystem = stage.getSystem(EventDispatchSystem.class);

            int numTargets = targets.size();
            for(int i = 0; i < numTargets; i++) {
                Entity target = targets.get(i);
                OffsetComponent offsetComponent = OffsetMapper.of(target);
                if(hitArea.contains(offsetComponent.offsetX, offsetComponent.offsetY)) {
                    MessageEvent ev = MessageEvent.create(4);
                    // The cast drops any fraction of damage, so 12.9 is sent as 12.
                    ev.set(owner, target, (long) damage, 2);
                    eventDispatchSystem.send(ev);
                }
            }
        }

        // fade out during the last half second
        if(timer + 0.5f > duration) {
            // Example with duration 3: at timer 2.75 the ratio is 0.5 and pow2Out gives 0.75. Past
            // duration the ratio goes negative and Math.max clamps the scale to 0. This step runs
            // after the fade-in, so it wins when duration is under one second.
            RenderConfigMapper.get(effectEntity).scaleY = Math.max(0f, Interpolation.pow2Out.apply((duration - timer) / 0.5f));
        }

        if(timer > duration) {
            releaseEffect();
            owner.destroy();
        }
    }

    @Override
    public void reset() {
        super.reset();
        releaseEffect();
    }

    @Override
    protected void start(Stage2 stage, DepthSortSystem depthSortSystem, Entity owner, float dt) {
        hitTimer = timer = 0;
        hitArea.setSize(400f, 300f);
        // The box spans from spawnX minus 200 to spawnX plus 200, and from spawnY to spawnY plus
        // 300.
        hitArea.setCenter(spawnX, spawnY + 150f);

        releaseEffect();
        effectEntity = EntityFactory.createEffectEntity(stage, spawnX, spawnY, "fire_rain", -1, -1, 18);
        RenderConfigMapper.get(effectEntity).scaleY = 0f;
        GameBindings.layerSet.setLayer(effectEntity, "gp_spell");
        ServiceLocator.current().getInstance(SoundPlayer2.class).playSfx("sfx_lavabeast_a1.mp3");
    }
}
