/*
 * Repeats a random blast inside area every interval seconds until duration runs out. Each blast
 * spawns a hit effect on the gp_spell layer, plays a sound and posts a damage event for each
 * entity in targets whose offset lies within radius of the blast point. Callers set targets,
 * radius, damage, duration and interval, since the constructor only creates an empty area.
 */
package game.battle.skill;

import app.assets.EntityFactory;
import app.assets.GameBindings;
import app.assets.SoundPlayer2;
import app.battle.MessageEvent;
import app.components.OffsetComponent;
import app.game.system.DepthSortSystem;
import app.game.system.EventDispatchSystem;
import di.ServiceLocator;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import ecs.Entity;
import ecs.Stage2;
import ecs.utils.EntityArray;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.kusoman.game.core.Components;
import game.skill.GameUtil;

public class PeriodicHitSkill extends StepAction {
    public static final int PERIODIC_ID = IdGenerator.generate();

    public float duration;
    public float interval;

    public EntityArray<Entity> targets;
    public Rectangle area;
    public float radius;
    public long damage;

    private float elapsed;
    private float intervalTimer;

    public PeriodicHitSkill() {
        actionId = PERIODIC_ID;
        area = new Rectangle();
    }

    @Override
    protected void start(Stage2 stage, DepthSortSystem sortSystem, Entity entity, float delta) {
        elapsed = 0;
        intervalTimer = 0;
    }

    @Override
    public void tick(Stage2 stage, DepthSortSystem sortSystem, Entity entity, float delta) {
        elapsed += delta;
        intervalTimer += delta;
        // Expiry is checked first, so no blast fires on the tick that passes duration.
        if (elapsed > duration) {
            entity.c();
        }
        else if (intervalTimer > interval) {
            // Subtracting keeps the overshoot, so blasts stay on the interval grid; at most one
            // blast fires per tick even if delta spans several intervals.
            intervalTimer -= interval;

            Vector2 offset = GameUtil.randomPointIn(area);
            Entity explosion = EntityFactory.createFadingSprite(stage, offset.x, offset.y, "fx_hit_yellow", 184, 170, 34, 0.15f, 0.3f, null);
            GameBindings.layerSet.a(explosion, "gp_spell");

            SoundPlayer2 sfx = ServiceLocator.getInjector().getInstance(SoundPlayer2.class);
            sfx.playSfx("sfx_silver_explode.mp3");

            // Squared distances avoid a square root. The test is strict: with radius 100, a target
            // 60 across and 80 up has dst2 10000 and is missed.
            float r2 = radius * radius;
            int n = targets.size();
            OffsetComponent targetOffset;

            EventDispatchSystem dispatch = stage.e(EventDispatchSystem.class);

            for (int i=0;i<n;i++) {
                Entity target = targets.get(i);
                targetOffset = Components.rMapper.a(target);
                if (Vector2.dst2(targetOffset.offsetX, targetOffset.offsetY, offset.x, offset.y) < r2) {
                    MessageEvent event = MessageEvent.create(4);
                    event.set(entity, target, damage, 1);
                    dispatch.post(event);
                }
            }
        }

    }
}
