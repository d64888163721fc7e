/*
 * Scripted summon sequence that tick runs as a timed state machine. After a one second wait it
 * spawns a Swordman skeleton decoration at the acting entity and slides it 250 units right while
 * it spins and grows. It then launches a fly effect from the hero in cardSlot1 to the decoration,
 * slides and shrinks it back and deletes it, and finally fades the acting entity out. Each phase
 * resets elapsed and sets duration, so t = elapsed / duration runs from 0 to 1. The last phase
 * deletes the acting entity, unfreezes the battle, resumes music, sets a flag, starts a mission
 * and posts event 1007.
 */
package game.battle.skill2;

import app.assets.EntityFactory;
import app.assets.GameBindings;
import app.assets.GameScreen;
import app.assets.GameState;
import app.assets.BitFlags;
import app.assets.HeroRepository;
import app.assets.PlayerProfile;
import app.assets.SoundPlayer2;
import app.artifact.BattleState;
import app.components.OffsetComponent;
import app.components.RenderConfigComponent;
import app.game.system.DepthSortSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import com.badlogic.gdx.math.Vector2;
import com.kusoman.game.core.Components;
import di.EventBus;
import di.ServiceLocator;
import ecs.Entity;
import ecs.Stage2;
import game.skill.GameUtil;
import game.state.RenderState;

public class SwordmanSkill extends StepAction {
    public static final int skillType = IdGenerator.generate();
    private float elapsed;
    /**
     * Phase: 1 wait, 2 slide out, 3 pause, 4 wait for the fly effect callback, 5 slide back, 6
     * fade, 0 finished; states 0 and 4 have no case, so in them tick only spins the entity.
     */
    private int state;
    /**
     * Summoned decoration; it exists from the end of phase 1 until the end of phase 5 or a reset.
     */
    private Entity target6;
    /**
     * Render config of the acting entity, cached by start; tick rotates and fades it.
     */
    private RenderConfigComponent transform;
    /**
     * Root bone rotation of the decoration in degrees during the two slides.
     */
    private float fadeAngle;
    /**
     * Length in seconds of the current phase; t reaches 1 when elapsed equals it.
     */
    private float duration = 1.0f;

    public SwordmanSkill() {
        actionId = skillType;
    }

    @Override
    protected void start(Stage2 stage2, DepthSortSystem depthSortSystem, Entity entity, float deltaTime) {
        state = 1;
        elapsed = 0;
        duration = 1.0f;
        transform = Components.renderConfigMapper.get(entity);
        // Removes any decoration left from an earlier run before the sequence starts again.
        releaseTarget();
    }

    @Override
    public void tick(Stage2 stage2, DepthSortSystem depthSortSystem, Entity entity, float deltaTime) {
        elapsed += deltaTime;
        // Spins the acting entity at 360 degrees per second in every state, including the waits.
        transform.rotation += -360 * deltaTime;
        float t = elapsed / duration;
        // 1: wait, 2: swordman slides in, 3: launch effect, 5: swordman slides back, 6: fade out
        switch (state) {
            case 1:
                if (t >= 1f) {
                    elapsed = 0;
                    state = 2;
                    duration = 1.5f;
                    fadeAngle = 0;
                    OffsetComponent pc = Components.offsetMapper.get(entity);
                    HeroRepository repo = ServiceLocator.injector().getInstance(HeroRepository.class);
                    target6 = EntityFactory.createSkeletonDecoration(stage2, pc.offsetX, pc.offsetY, "Swordman_mangod", "idle", 168, 140);
                    repo.setupSkeleton(stage2, target6);
                    GameUtil.initSummonAnimation(GameBindings.shipDefs.get(target6).animation);
                    RenderState gmc = GameBindings.shipDefs.get(target6);
                    // Starts at one tenth scale, so the slide in phase 2 grows it smoothly from
                    // there.
                    gmc.animation.getRootBone().setScale(0.1f);
                    gmc.flipX = true;
                }
                break;
            case 2: {
                OffsetComponent pc = Components.offsetMapper.get(entity);
                OffsetComponent rc = Components.offsetMapper.get(target6);
                RenderState gmc = GameBindings.shipDefs.get(target6);
                if (t >= 1f) {
                    // On completion the decoration is snapped to exactly 250 right, unrotated and
                    // at full scale, because the last frame's t rarely lands on 1 exactly.
                    rc.offsetX = pc.offsetX + 250;
                    rc.offsetY = pc.offsetY;
                    gmc.animation.getRootBone().setRotation(0.f);
                    gmc.animation.getRootBone().setScale(1f);
                    elapsed = 0f;
                    duration = 1;
                    state = 3;
                } else {
                    // Example at t = 0.5, 0.75 s in: rotation 900 degrees, offset 125 to the
                    // right, scale 0.55; over the whole phase it turns five full times.
                    fadeAngle = 1800 * t;
                    rc.offsetX = pc.offsetX + 250 * t;
                    rc.offsetY = pc.offsetY;
                    gmc.animation.getRootBone().setRotation(fadeAngle);
                    gmc.animation.getRootBone().setScale(t * 0.9f + 0.1f);
                }
                break;
            }
            case 3: {
                // The comparison is strict, so the pause lasts slightly more than one second.
                if (t > 1) {
                    elapsed = 0f;
                    // A huge duration keeps t near 0 while waiting, so no timed logic fires before
                    // the callback arrives.
                    duration = 100000;
                    state = 4;
                    OffsetComponent pc = Components.offsetMapper.get(GameState.cardSlot1);
                    OffsetComponent rc = Components.offsetMapper.get(target6);
                    RenderState gmc = GameBindings.shipDefs.get(target6);
                    GameScreen screen = ServiceLocator.injector().getInstance(GameScreen.class);
                    float fx = pc.offsetX + 20;
                    float fy = pc.offsetY + 53.2f;
                    float tx = rc.offsetX - 20;
                    float ty = rc.offsetY + gmc.height * 0.4f;
                    Runnable onFinish = () -> {
                        elapsed = 0;
                        state = 5;
                        duration = 1;
                        ServiceLocator.injector().getInstance(SoundPlayer2.class).playSfx("magic_slowdown.mp3");
                    };
                    // The onFinish callback is the only path from phase 4 to phase 5.
                    screen.owner.getOverlay().getFlyEffects().launch(2, 0, new Vector2(fx, fy), new Vector2(tx, ty), onFinish);

                }
                break;
            }
            case 5: {
                OffsetComponent pc = Components.offsetMapper.get(entity);
                OffsetComponent rc = Components.offsetMapper.get(target6);
                RenderState gmc = GameBindings.shipDefs.get(target6);
                if (t >= 1f) {
                    rc.offsetX = pc.offsetX;
                    rc.offsetY = pc.offsetY;
                    elapsed = 0;
                    duration = 1;
                    // The decoration is deleted as soon as it is back on the acting entity.
                    releaseTarget();
                    state = 6;
                } else {
                    // tp runs from 1 to 0, so phase 5 replays phase 2 in reverse over one second:
                    // offset 250 to 0, five turns back, scale 1.0 down to 0.1.
                    float tp = (1 - t);
                    fadeAngle = 1800 * tp;
                    rc.offsetX = pc.offsetX + 250 * tp;
                    rc.offsetY = pc.offsetY;
                    gmc.animation.getRootBone().setRotation(fadeAngle);
                    gmc.animation.getRootBone().setScale(tp * 0.9f + 0.1f);
                }
                break;
            }
            case 6: {
                if (t >= 1f) {
                    state = 0;
                    entity.deleteFromWorld();
                    ServiceLocator.injector().getInstance(BattleState.class).frozen = false;
                    ServiceLocator.injector().getInstance(SoundPlayer2.class).resumeMusic();
                    BitFlags.addFlag(16384);
                    ServiceLocator.injector().getInstance(PlayerProfile.class).playerData.startMission(24, 1, 0);
                    ServiceLocator.injector().getInstance(EventBus.class).post(1007, null);
                } else {
                    // Alpha falls linearly from 1 to 0 over the one second fade.
                    transform.tintA = 1 - t;
                }
                break;
            }
        }

    }

    @Override
    public void reset() {
        super.reset();
        // Also deletes the decoration, so an interrupted sequence leaves none in the stage.
        releaseTarget();
    }

    private void releaseTarget() {
        if (target6 != null) {
            target6.deleteFromWorld();
            target6 = null;
        }
    }
}
