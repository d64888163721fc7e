/*
 * Creates a slowing zone sprite at (originX, originY) that fades in, affects the targets inside a
 * same-sized rectangle, and fades out. start replaces any previous zone sprite, hides the new one
 * at alpha 0, and records the area. Each tick raises the alpha over the first 0.5 s and alters the
 * stats of each target inside the area. It fades the sprite over the last second and destroys the
 * owning entity at duration. The zone sprite is destroyed only through releaseZone, which runs
 * from reset and at the next start.
 */
package game.battle.skill;

import app.assets.EntityFactory;
import app.assets.GameBindings;
import app.components.FloatTriple;
import app.components.OffsetComponent;
import app.components.RenderConfigComponent;
import app.game.system.DepthSortSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import ecs.Entity;
import ecs.Stage2;
import ecs.utils.EntityArray;
import com.badlogic.gdx.math.Rectangle;
import com.kusoman.game.core.Components;
import game.state.HeroState;
import game.state.NoOpState;

public class SlowZone extends StepAction {

    public final static int typeId = IdGenerator.generate();
    public EntityArray<Entity> targets;
    public float originX, originY;
    public int width, height;
    public float duration;
    public String spriteName;
    /**
     * This amount is applied once per tick, not scaled by dt, so the total added depends on the
     * frame count.
     */
    public float slowAmount; // added to each entity's tempRange
    public float drainRate;  // subtracted from each entity's tempSpeed per second

    private float elapsed;
    private Rectangle area;
    /**
     * This is the visible sprite entity, separate from the owner entity that runs this action.
     */
    private Entity zone;

    public SlowZone() {
        actionId = typeId;
        area = new Rectangle();
    }

    /**
     * The null check lets this run when no zone exists, and clearing the field prevents a second
     * destroy.
     */
    private void releaseZone() {
        if (zone != null) {
            zone.destroy();
            zone = null;
        }
    }

    @Override
    public void tick(Stage2 stage, DepthSortSystem world, Entity me, float dt) {
        elapsed += stage.delta;
        // If the zone sprite is missing or its id is -1, the owner is destroyed instead of
        // continuing.
        if (zone == null || zone.id == -1) {
            me.destroy();
            return;
        }
        RenderConfigComponent r = Components.SpriteLookup.get(zone);
        if (elapsed < 0.5f) {
            // fade in over the first 0.5s
            r.tintA = elapsed / 0.5f;
        } else {
            r.tintA = 1f;
        }

        int activeSlots = targets.size();
        for (int slot = 0; slot < activeSlots; slot++) {
            Entity enemy = targets.get(slot);
            OffsetComponent target = Components.EntityPositions.get(enemy);
            // Only the target's anchor point is tested against the rectangle.
            if (area.contains(target.offsetX, target.offsetY)) {
                HeroState state = GameBindings.StatsMapper.get(enemy);
                state.tempRange += slowAmount;
                state.tempSpeed -= drainRate * dt;
            }
        }

        // fade out over the last second
        if (elapsed + 1 > duration) {
            // Alpha equals the remaining time. For example, duration 5 and elapsed 4.5 give 0.5.
            // When duration is under 1, this overrides the fade-in: duration 0.8 and elapsed 0.2
            // give 0.6 rather than 0.4.
            r.tintA = Math.max(0, duration - elapsed);
        }

        if (elapsed >= duration) {
            me.destroy();
        }
    }

    @Override
    public void reset() {
        super.reset();
        // Releasing the zone here is the only path in this class that destroys the sprite after
        // the owner is destroyed.
        releaseZone();
    }

    @Override
    protected void start(Stage2 stage, DepthSortSystem world, Entity me, float dt) {
        elapsed = 0;
        releaseZone();
        zone = EntityFactory.createSprite(stage,
            originX, originY, spriteName, width, height, 34);
        // The zone sprite gets a NoOpState and a FloatTriple whose z is -360.
        zone.addComponent(stage.createComponent(NoOpState.class));
        FloatTriple mover = stage.createComponent(FloatTriple.class);
        mover.z = -360;
        zone.addComponent(mover);
        RenderConfigComponent r = Components.SpriteLookup.get(zone);
        r.tintA = 0;

        GameBindings.layerSet.add(zone, "gp_spell");
        area.setSize(width, height);
        // The hit rectangle matches the sprite's width and height and is centred on the origin.
        area.setCenter(originX, originY);
        di.ServiceLocator.getInjector().getInstance(app.assets.SoundPlayer2.class).playSfx("magic_slowdown.mp3");
    }
}
