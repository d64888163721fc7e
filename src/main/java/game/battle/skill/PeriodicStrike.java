/*
 * Keeps a half-transparent owner in one line of the field for duration seconds, striking the
 * nearest defender in that line every interval seconds. A strike needs that defender within 40
 * units edge to edge. It then plays the animation named in sound and damages that defender. With
 * wideArea, it instead spawns an area effect and damages every defender in the line within range.
 * In the last 2 seconds the owner flickers out; when duration passes it is removed and its slot in
 * GameState.slotUnlocked is cleared. On reset, the last position of a still-live owner is posted
 * to the game screen's event bus.
 */
package game.battle.skill;

import app.assets.EntityFactory;
import app.assets.GameBindings;
import app.assets.GameScreen;
import app.assets.GameState;
import app.battle.MessageEvent;
import app.components.OffsetComponent;
import app.game.system.DepthSortSystem;
import app.game.system.EventDispatchSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import ecs.Entity;
import ecs.Stage2;
import ecs.utils.EntityArray;
import com.badlogic.gdx.math.MathUtils;
import com.kusoman.game.core.Components;
import di.ServiceLocator;
import game.skill.GameUtil;
import game.state.MoveState;
import game.state.NoOpState;
import game.state.RenderState;

public class PeriodicStrike extends StepAction {
    public static final int typeId = IdGenerator.generate();

    /**
     * Seconds between strikes. tickTimer is zeroed rather than reduced when a strike is checked,
     * so a frame's leftover time is dropped.
     */
    public float interval;
    public long damage;
    public float duration;
    /**
     * Line index, used both to pick targets and to index GameState.slotUnlocked.
     */
    public int areaIndex;
    public boolean wideArea; // Attack all targets within this area
    /**
     * Animation name played on each strike; when it is null, no strike is ever checked.
     */
    public String sound;
    /**
     * Edge-to-edge reach for wide-area hits.
     */
    public int range;
    public float timerScale; 

    private float elapsed;
    private float tickTimer;

    /**
     * Kept so that reset, which receives no owner, can still report the owner's position.
     */
    private Entity owner;

    public PeriodicStrike() {
        super();
        actionId = typeId;
    }

    @Override
    protected void start(Stage2 stage, DepthSortSystem system, Entity owner, float dt) {
        this.owner = owner;
        elapsed = 0;
        tickTimer = 0;

        RenderState render = GameBindings.shipDefs.get(owner);
        render.animation.getColor().a = 0.5f;
    }

    @Override
    public void tick(Stage2 stage, DepthSortSystem system, Entity owner, float dt) {
        OffsetComponent position = Components.EntityPositions.get(owner);

        elapsed += dt;
        tickTimer += dt;

        // The comparison is strict, so a strike needs more than interval seconds since the last
        // check.
        if (tickTimer > interval && sound != null) {
            tickTimer = 0;

            EntityArray<Entity> targets = GameUtil.getDenfederTargetsByLine(this.areaIndex);
            Entity target = GameUtil.findNearest(targets, position.offsetX, position.offsetY);

            if (target != null && target.id != -1) {
                OffsetComponent ownerOffset = Components.EntityPositions.get(owner);
                OffsetComponent targetOffset = Components.EntityPositions.get(target);

                RenderState ownerBody = GameBindings.shipDefs.get(owner);
                RenderState targetBody = GameBindings.shipDefs.get(target);

                // Centre distance minus both half widths. For an owner at 300 with width 80 and a
                // target at 400 with width 60, it is 100 - 40 - 30 = 30. Overlapping bodies give a
                // negative gap, which also passes.
                float distance_x = Math.abs(ownerOffset.offsetX - targetOffset.offsetX) - (ownerBody.width / 2f) - (targetBody.width / 2f);
                // The nearest target must be within 40 of the owner, edge to edge, with half of
                // each render.width taken off, before anything fires.
                boolean withinRange = distance_x < 40;

                if (withinRange) {
                    GameUtil.playAnimation(owner, sound, false, false, 3);

                    if (wideArea) {
                        // Effect placed 70 units along x and 50 units back along y from the
                        // owner's position.
                        Entity effect = EntityFactory.createFadingSprite(stage, 70 + ownerOffset.offsetX, ownerOffset.offsetY - 50,
                            "park_area", 150, 63, 34, 0.2f, 0.2f, null);

                        effect.add(stage.createComponent(NoOpState.class));

                        MoveState moveState = stage.createComponent(MoveState.class);
                        moveState.phase = 6;
                        moveState.distance = 3;
                        effect.add(moveState);

                        GameBindings.layerSet.setLayer(effect, "gp_spell");

                        int count = targets.size();

                        for (int i = 0; i < count; i++) {
                            Entity t = targets.get(i);

                            ownerOffset = Components.EntityPositions.get(owner);
                            targetOffset = Components.EntityPositions.get(t);

                            ownerBody = GameBindings.shipDefs.get(owner);
                            targetBody = GameBindings.shipDefs.get(t);

                            distance_x = Math.abs(ownerOffset.offsetX - targetOffset.offsetX) - (ownerBody.width / 2f) - (targetBody.width / 2f);
                            // The same edge gap as above, tested against range instead of 40.
                            withinRange = distance_x < range;

                            if (withinRange) {
                                GameUtil.playHitSound(damage);

                                MessageEvent event = MessageEvent.create(4);
                                event.set(owner, t, damage, 2);
                                stage.getSystem(EventDispatchSystem.class).dispatch(event);
                            }
                        }
                    } else {
                        MessageEvent event = MessageEvent.create(4);
                        event.set(owner, target, damage, 2);
                        stage.getSystem(EventDispatchSystem.class).dispatch(event);
                    }
                }
            }
        }

        // The fade starts 2 seconds before duration.
        if ((elapsed + 2) > duration) {
            // The absolute sine of the time left repeats every 0.5 seconds. With 0.5 left alpha is
            // 0.5; with 0.25 left it is 0, so the owner pulses twice a second.
            float wave = Math.abs(MathUtils.sin((duration - elapsed) * MathUtils.PI2));

            RenderState render = GameBindings.shipDefs.get(owner);
            render.animation.getColor().a = Math.max(0, 1f - wave) * 0.5f;
        }

        if (elapsed > duration) {
            owner.remove();
            // Clears this line's slot flag after removal.
            GameState.slotUnlocked[areaIndex] = false;
        }
    }

    @Override
    public void reset() {
        super.reset();

        // Only a live owner with a position is reported; its x and y go in arg1 and arg2 of event
        // type 60.
        if (owner != null && owner.id != -1) {
            OffsetComponent offset = Components.EntityPositions.find(owner);

            if (offset != null) {
                GameScreen controller = ServiceLocator.get().getInstance(GameScreen.class);
                MessageEvent event = MessageEvent.create(60);
                event.arg1 = (long) offset.offsetX;
                event.arg2 = (int) offset.offsetY;
                controller.eventBus.post(event);
            }
        }
    }
}
