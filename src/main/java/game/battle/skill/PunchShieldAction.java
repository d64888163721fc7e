/*
 * Shows a punch shield around the entity: start replaces any earlier shield with a transparent
 * sprite, plays a sound and posts event 1021 on the event bus. tick keeps the shield on the entity
 * and runs timed phases in the order 1, 3, 2. These are a 0.05 s fade-in, a 0.15 s hold that ends
 * by damaging and knocking back every target within range on x, and a 0.15 s fade-out, after which
 * the action completes.
 */
package game.battle.skill;

import app.assets.EntityFactory;
import app.assets.SoundPlayer2;
import app.battle.MessageEvent;
import app.components.OffsetComponent;
import app.components.RenderConfigComponent;
import app.game.system.DepthSortSystem;
import app.game.system.EventDispatchSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import com.badlogic.gdx.math.Interpolation;
import com.kusoman.game.core.Components;
import game.skill.GameUtil;

public class PunchShieldAction extends StepAction {

    public static final int TYPE_ID = IdGenerator.generate();

    public PunchShieldAction() {
        actionId = TYPE_ID;
    }

    public long damage;
    public float knockback;
    public float range;
    public int targetGroup;

    private ecs.Entity shield;

    private float elapsed;
    private float stepDuration;
    private int phase;

    private OffsetComponent origin;

    @Override
    protected void start(ecs.Stage2 stage, DepthSortSystem system, ecs.Entity entity, float deltaTime) {

        releaseShield();

        elapsed = 0;
        stepDuration = 0.05f;
        phase = 1;

        origin = Components.rMapper.get(entity);
        this.shield = EntityFactory.createSprite(stage, origin.offsetX, origin.offsetY, "punch_shield", 200, 166, 34);
        RenderConfigComponent render = Components.sMapper.get(shield);
        // Starts fully transparent so phase 1 can fade it in.
        render.tintA = 0;

        SoundPlayer2 s = di.ServiceLocator.a().getInstance(SoundPlayer2.class);
        s.playSfx("sfx_two_punch_shield.mp3");

        di.EventBus bus = di.ServiceLocator.a().getInstance(di.EventBus.class);
        bus.post(1021, 0.3f);

    }

    @Override
    public void tick(ecs.Stage2 stage, DepthSortSystem system, ecs.Entity entity, float deltaTime) {
        elapsed += deltaTime;

        // If the shield is gone or its a field is -1, the action completes at once, with no hit if
        // phase 3 had not yet ended.
        if (shield == null || shield.a == -1) {
            complete(stage, system, entity, deltaTime);
            return;
        }

        OffsetComponent pos = Components.rMapper.get(shield);
        RenderConfigComponent render = Components.sMapper.get(shield);
        // p is the current phase's progress; in phase 1, elapsed 0.03 gives p 0.6 and a pow2Out
        // alpha of 1 - 0.4² = 0.84.
        float p = elapsed / stepDuration;

        // Copying origin each frame makes the shield follow the entity as it moves.
        pos.offsetX = origin.offsetX;
        pos.offsetY = origin.offsetY;

        switch(phase) {
            case 1:
                if (p < 1.0f) {
                    render.tintA = Interpolation.pow2Out.apply(p);
                }
                else {
                    // The switching frame leaves tintA unchanged, so the hold keeps the last
                    // fade-in value.
                    elapsed = 0;
                    phase = 3;
                    stepDuration = 0.15f;
                }
                break;

            case 2:
                if (p < 1.0f) {
                    render.tintA = Interpolation.pow2Out.apply(1.0f - p);
                }
                else {
                    complete(stage, system, entity, deltaTime);
                }
                break;

            case 3:
                if (p >= 1.0f) {
                    phase = 2;
                    elapsed = 0;
                    stepDuration = 0.15f;

                    // The hit runs once, on the frame the hold ends; a null list skips it but
                    // still moves on to the fade-out.
                    ecs.utils.EntityArray<ecs.Entity> targets = GameUtil.getTargetListByType(targetGroup);

                    if (targets != null) {
                        EventDispatchSystem eventDispatcher = stage.e(EventDispatchSystem.class);

                        for (int i = 0, s = targets.size(); i < s; i++) {
                            ecs.Entity target = targets.get(i);
                            OffsetComponent targetPos = Components.rMapper.get(target);
                            // Only horizontal distance counts, measured from the shield, which
                            // sits at the entity's position.
                            float dist = Math.abs(targetPos.offsetX - pos.offsetX);

                            if (dist < range) {
                                final MessageEvent msg = MessageEvent.create(4);
                                msg.set(entity, target, damage, 1);
                                eventDispatcher.dispatch(msg);
                                GameUtil.applyKnockback(stage, target, knockback, 0.1f);

                            }
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void reset() {
        super.reset();
        releaseShield();
    }

    private void releaseShield() {
        if (shield != null) {
            shield.c();
            shield = null;
        }
    }
}
