/*
 * Fires a fixed number of pulses at random points inside area, one every interval seconds. Each
 * pulse can spawn a sprite label and play a sound, and it sends a damage message to each entity in
 * targets within radius of the point. When hitsOwner is set, the entity in card slot 1 can be hit
 * as well. After the last pulse, the entity removes itself on the following tick.
 */
package game.battle.skill;

import app.assets.EntityFactory;
import app.assets.GameBindings;
import app.assets.GameState;
import app.assets.SoundPlayer2;
import app.battle.MessageEvent;
import app.components.OffsetComponent;
import ecs.Entity;
import ecs.Stage2;
import ecs.utils.EntityArray;
import app.game.system.DepthSortSystem;
import app.game.system.EventDispatchSystem;
import di.ServiceLocator;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import app.util.RandomUtil;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.kusoman.game.core.Components;
import game.skill.GameUtil;

public class PulseAreaAction extends StepAction {
    public static final int TYPE = IdGenerator.generate();

    public float radius;

    /**
     * Pulses left. It is decremented once per pulse, and the action ends when it reaches zero or
     * below.
     */
    public int remaining;

    public float interval;

    /**
     * Bounds for the random pulse points. Each pulse draws a fresh point, so consecutive pulses
     * land at unrelated spots.
     */
    public Rectangle area = new Rectangle();

    public long damage;

    public String label;

    public boolean hitsOwner;

    public String soundName;

    // Which enemy list to damage.
    public EntityArray<Entity> targets;

    private float elapsed;

    public PulseAreaAction() {
        actionId = TYPE;
    }

    @Override
    protected void start(Stage2 stage, DepthSortSystem sys,
                         Entity entity, float deltaTime) {
        elapsed = 0;
    }

    @Override
    public void tick(Stage2 stage, DepthSortSystem sys, Entity entity, float deltaTime) {
        // If we've exhausted all pulses, die.
        if (remaining <= 0) {
            entity.remove();
            return;
        }
        // Accumulate time until it is time to change locations.
        elapsed += deltaTime;
        // Subtracting interval instead of resetting keeps the leftover time. With interval 0.5 and
        // ticks of 0.2, elapsed goes 0.2, 0.4, 0.6, fires, and carries 0.1 forward. At most one
        // pulse fires per tick, even when deltaTime spans several intervals.
        if (elapsed <= interval) return;
        elapsed -= interval;
        remaining--;
        // Pick a new location.
        Vector2 point = RandomUtil.randomPointInRect(area);
        if (label != null) {
            EntityFactory.createSpriteEntity(stage,
                                             point.x, point.y,
                                             label);
        }
        // Play sound.
        if (soundName != null) {
            ServiceLocator.get().getInstance(SoundPlayer2.class)
                .playSfx(soundName);
        }

        // Check intersections with the target list.
        float radius2 = radius * radius;
        EventDispatchSystem sink =
            stage.getSystem(EventDispatchSystem.class);
        EntityArray<Entity> arr = targets;
        for (int i = 0, n = arr.size(); i < n; i++) {
            Entity other = arr.get(i);
            OffsetComponent vec = Components.EntityPositions.positionOf(other);
            float distance2 = Vector2.dst2(point.x, point.y, vec.offsetX, vec.offsetY);
            if (distance2 < radius2) {
                // This is a reference comparison. The extra applyDamage call runs only when
                // targets is the alien layer list itself, and it is in addition to the message.
                if (arr == GameBindings.alienLayer) {
                    GameUtil.applyDamage(damage);
                }
                MessageEvent msg =
                    MessageEvent.create(4);
                msg.set(entity, other, damage, 2);
                sink.dispatch(msg);
            }
        }
        if (hitsOwner) {
            // The owner check repeats the same squared-radius test, but only when slot 1 holds a
            // live entity, meaning it is non-null with an id other than -1.
            Entity artifact = GameState.cardSlot1;
            if (artifact != null && artifact.id != -1) {
                OffsetComponent vec = Components.EntityPositions.positionOf(GameState.cardSlot1);
                float distance2 = Vector2.dst2(point.x, point.y, vec.offsetX, vec.offsetY);
                if (distance2 < radius2) {
                    MessageEvent msg =
                        MessageEvent.create(4);
                    msg.set(entity, GameState.cardSlot1,
                            damage, 2);
                    sink.dispatch(msg);
                }
            }
        }
    }
}
