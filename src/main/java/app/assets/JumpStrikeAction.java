/*
 * Moves an entity in a leaping strike from (startX, startY) to (targetX, targetY), then hits
 * nearby aliens and fades the entity out. The caller sets the public fields before the action
 * starts. start plays the jump animation at alpha 0.6, places the entity and enters phase 1. tick
 * runs phase 1, an eased move ending in the hit and an effect sprite, then phase 2, a 0.5 second
 * fade.
 */
package app.assets;

import app.battle.MessageEvent;
import app.components.OffsetComponent;
import app.game.system.DepthSortSystem;
import app.game.system.EventDispatchSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import di.ServiceLocator;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.kusoman.game.core.Components;
import game.state.RenderState;

public class JumpStrikeAction extends StepAction {
    /**
     * One id assigned when the class loads and set as actionId on every instance.
     */
    public static final int STATE_ID = IdGenerator.generate();

    private float elapsed;

    /**
     * Cached in start and written each tick, so tick depends on start having run first.
     */
    private OffsetComponent position;

    public float startX, startY, targetX, targetY, range, duration;
    public long hitId;

    private int phase;

    public JumpStrikeAction() {
        super();
        this.actionId = STATE_ID;
    }

    @Override
    protected void start(ecs.Stage2 engine, DepthSortSystem depthSortSystem, ecs.Entity entityId, float delta) {
        RenderState renderComponent = GameBindings.shipDefs.a(entityId);
        renderComponent.playAnimation(0, "attack_jump2", false, 1.0f);
        renderComponent.animation.getColor().a=0.6f;
        this.elapsed = 0.0f;
        position = Components.EntityPositions.a(entityId);
        position.offsetX = startX;
        position.offsetY = startY;
        this.phase = 1;

        ServiceLocator.get().getInstance(SoundPlayer2.class).playSfx("sfx_swordman_strike.mp3");
    }

    @Override
    public void tick(ecs.Stage2 engine2,  DepthSortSystem depthSortSystem, ecs.Entity entityId, float delta) {
        this.elapsed += delta;
        // Progress is elapsed time over duration; for example, 0.3 s into a 0.6 s jump gives 0.5.
        float progress = elapsed / duration;
        switch (phase) {
            case 1 -> {
                if (progress < 1.0f) {
                    // pow2In squares progress, so at 0.5 the entity has covered 25% of the way,
                    // starting slow and speeding up.
                    progress = Interpolation.pow2In.apply(progress);
                    position.offsetX = startX + (targetX - startX) * progress;
                    position.offsetY = startY + (targetY - startY) * progress;
                } else {
                    position.offsetX = targetX;
                    position.offsetY = targetY;
                    // Resetting elapsed and replacing duration with the fade length means duration
                    // must be set again before the action is reused.
                    elapsed = 0;
                    duration = 0.5f;
                    this.phase = 2;

                    ecs.utils.EntityArray<ecs.Entity> alienArray = GameBindings.alienLayer;
                    EventDispatchSystem messagingSystem = engine2.e(EventDispatchSystem.class);

                    // Squared distances avoid a square root. Range 100 gives 10000, and an alien
                    // 60 and 80 away on the two axes sits at exactly 10000, which the strict test
                    // does not hit.
                    float radius = range * range;

                    for (int i = 0, n = alienArray.size(); i < n; ++i) {
                        ecs.Entity alienEntity = alienArray.get(i);
                        OffsetComponent alienPosition = Components.EntityPositions.a(alienEntity);
                        float distance = Vector2.dst2(alienPosition.offsetX, alienPosition.offsetY, targetX, targetY);
                        if (distance < radius) {
                            MessageEvent message = MessageEvent.create(4);
                            message.set(entityId, alienEntity, hitId, 1);
                            messagingSystem.dispatch(message);
                        }
                    }

                    // The effect sits 49 left of the target when the jump went left, otherwise 98
                    // to the right.
                    EntityFactory.createFadingSprite(engine2, targetX + (targetX < startX ? -49 : 98), targetY - 20, "fx_black_blue", 309, 168, 34, 0.1f, 0.25f, null);
                }
            }
            case 2 -> {
                if (progress >= 1.0f) {
                    entityId.c();
                } else {
                    RenderState renderComponent = GameBindings.shipDefs.a(entityId);
                    // Alpha falls linearly from 0.6, so progress 0.5 gives 0.3.
                    renderComponent.animation.getColor().a=0.6f * (1.0f - progress);
                }
            }
        }
    }

}
