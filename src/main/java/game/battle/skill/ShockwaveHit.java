/*
 * Moves the owner horizontally at speed, as a wave that hits each entity in targets once as it
 * passes them. It also checks GameState.cardSlot1 separately. An optional pauseTimer keeps the
 * wave hidden and still before it starts. After that, elapsed counts up to maxTime, when the owner
 * is removed. hitList records who has been hit in this run and is cleared in start and reset.
 */
package game.battle.skill;

import app.assets.EntityFactory;
import app.assets.GameBindings;
import app.assets.GameState;
import app.battle.MessageEvent;
import app.components.OffsetComponent;
import app.components.RenderConfigComponent;
import app.game.system.DepthSortSystem;
import app.game.system.EventDispatchSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import app.util.RandomUtil;
import ecs.Entity;
import ecs.Stage2;
import ecs.utils.EntityArray;
import com.badlogic.gdx.utils.Array;
import com.kusoman.game.core.Components;
import com.kusoman.game.core.ScreenSize;
import game.skill.GameUtil;

public class ShockwaveHit extends StepAction {
    public static final int typeId = IdGenerator.generate();

    /**
     * Signed units per second: negative moves left, positive moves right. It must be nonzero,
     * since maxTime divides by it.
     */
    public float speed;
    public long damage;

    /**
     * Seconds to wait hidden before moving. It is counted down in place, so a reused action needs
     * it set again.
     */
    public float pauseTimer;

    private float maxTime;
    private float elapsed;

    public EntityArray<Entity> targets;

    private Array<Entity> hitList = new Array<Entity>();

    public ShockwaveHit() {
        super();
        actionId = typeId;
    }

    @Override
    protected void start(Stage2 stage, DepthSortSystem system, Entity owner, float dt) {
        elapsed = 0;
        // Time to cover 1.2 screen widths at the given speed; for a width of 1280 at speed 800
        // that is 1.92 seconds.
        maxTime = Math.abs(ScreenSize.width * 1.2f / speed);
        clearHits();

        if (pauseTimer > 0) {
            RenderConfigComponent renderer = Components.SpriteLookup.get(owner);
            // Hidden only when there is a pause; tick shows it again when the pause ends.
            renderer.tintA = 0f;
        }
    }

    @Override
    public void tick(Stage2 stage, DepthSortSystem system, Entity owner, float dt) {
        if (pauseTimer > 0) {
            pauseTimer -= dt;

            if (pauseTimer <= 0) {
                RenderConfigComponent renderer = Components.SpriteLookup.get(owner);
                renderer.tintA = 1f;
            }

            // While paused, elapsed and position stay unchanged, so the pause does not eat into
            // maxTime.
            return;
        }

        elapsed += dt;

        EntityArray<Entity> layer = targets;

        OffsetComponent position = Components.EntityPositions.get(owner);

        float dx = speed * dt;
        position.offsetX += dx;

        EventDispatchSystem dispatcher = stage.getSystem(EventDispatchSystem.class);

        // The size is read on each turn: a hit that fells its target takes it off the layer at once
        // (BattleScene.onHit); one moved into its place is hit on the next tick.
        for (int i = 0; i < layer.size(); i++) {
            Entity defender = layer.get(i);
            OffsetComponent def_position = Components.EntityPositions.get(defender);

            // A defender counts as passed once the wave's x is beyond it in the direction of
            // travel.
            boolean passed = (speed < 0 && def_position.offsetX > position.offsetX) || (speed > 0 && def_position.offsetX < position.offsetX);

            if (passed && !hitList.contains(defender, true)) {
                // The hit sound plays only when the targets are the alien layer.
                if (layer == GameBindings.alienLayer) {
                    GameUtil.playHitSound(damage);
                }

                MessageEvent event = MessageEvent.create(4);
                event.set(owner, defender, damage, 1);
                dispatcher.dispatch(event);

                hitList.add(defender);

                EntityFactory.createSpriteEntity(stage, def_position.offsetX, def_position.offsetY, "hit2");

                // Each hit defender except cardSlot2 is knocked back between 100 and 150 units in
                // the direction of travel.
                if ((defender != GameState.cardSlot2)) {
                    float rnd = RandomUtil.randomIntRange(100, 150);
                    rnd *= Math.signum(speed);
                    GameUtil.applyKnockback(stage, defender, rnd, 0.3f);
                }
            } 
        }

        if ((GameState.cardSlot1 != null) && (GameState.cardSlot1.id != -1)) {
            Entity defender = GameState.cardSlot1;
            OffsetComponent def_position = Components.EntityPositions.get(defender);

            // Tested only for cardSlot1 lying at a greater x than the wave, whatever the sign of
            // speed.
            boolean passed = (def_position.offsetX > position.offsetX);

            if (passed && !hitList.contains(defender, true)) {
                MessageEvent event = MessageEvent.create(4);
                event.set(owner, defender, damage, 1);
                dispatcher.dispatch(event);
                GameUtil.playImpact();

                hitList.add(defender);

                EntityFactory.createSpriteEntity(stage, def_position.offsetX, def_position.offsetY, "hit2");
            } 
        }

        if (elapsed > maxTime) {
            owner.remove();
        }
    }

    @Override
    public void reset() {
        super.reset();
        
        clearHits();
    }

    private void clearHits() {
        hitList.clear();
    }

}
