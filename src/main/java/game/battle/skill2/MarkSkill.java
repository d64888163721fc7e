/*
 * Scripted skill action that runs as a small state machine driven by tick. The actor slides right
 * until it reaches the middle of the screen, switches to its idle animation and places a mark
 * sprite beside the hero in cardSlot1. It then flips its facing three times and launches a fly
 * effect from the hero to itself. The fly effect's completion callback moves the machine into its
 * last state, which sets a player flag, unfreezes the battle and completes the action. The render
 * state cached by start and the mark sprite are kept across ticks.
 */
package game.battle.skill2;

import app.assets.EntityFactory;
import app.assets.GameBindings;
import app.assets.GameState;
import app.assets.PlayerProfile;
import app.components.OffsetComponent;
import app.game.system.DepthSortSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import com.badlogic.gdx.math.Vector2;
import com.kusoman.game.core.Components;
import com.kusoman.game.core.ScreenSize;
import di.ServiceLocator;
import ecs.Entity;
import ecs.Stage2;
import game.state.HeroState;
import game.state.RenderState;
import app.artifact.BattleState;
import app.assets.GameScreen;

public class MarkSkill extends StepAction {
    public static final int skillType = IdGenerator.generate();
    /**
     * Current phase: 1 sliding in, 2 flipping, 3 waiting for the fly effect callback, 4 finishing;
     * start sets it to 1.
     */
    private int state;
    /**
     * Counts the flips done in phase 2; the fly effect launches once it reaches 3.
     */
    private int hitCount;
    private float elapsed;
    /**
     * Time accumulated toward the next flip in phase 2.
     */
    private float tickTime;
    private Entity markEffect;
    /**
     * Render state of the acting entity, fetched in start; tick uses it from phase 1 on, so start
     * must run before tick.
     */
    private RenderState entity;

    public MarkSkill() {
        actionId = skillType;
    }

    /**
     * Deletes the mark sprite and clears the reference, so a second call, or a call with no
     * sprite, does nothing.
     */
    private void releaseMark() {
        if (markEffect != null) {
            markEffect.deleteFromWorld();
            markEffect = null;
        }
    }

    @Override
    public void tick(Stage2 stage2, DepthSortSystem depthSortSystem, Entity entity2, float deltaTime) {
        elapsed += deltaTime;
        switch (state) {
            case 1: {
                // moving in
                OffsetComponent pc = Components.offsetMapper.get(entity2);
                HeroState skill = GameBindings.fxDefs.get(entity2);
                // Horizontal speed is the hero state's delay value scaled by frame time, so it is
                // in units per second.
                pc.offsetX += skill.delay * deltaTime;
                if (pc.offsetX >= ScreenSize.width / 2) {
                    elapsed = 0;
                    state = 2;
                    tickTime = 0;
                    OffsetComponent cb = Components.offsetMapper.get(GameState.cardSlot1);
                    entity.playAnimation(0, "idle", true);
                    markEffect = EntityFactory.createSprite(stage2, cb.offsetX + 20, cb.offsetY + 50, "sprite_mark", 80, 79, 34);
                }
                break;
            }
            case 2: {
                // flip three times, then launch the effect
                tickTime += deltaTime;
                // Subtracting 0.4 instead of zeroing keeps the leftover time, so flips stay on a
                // 0.4 s beat; three flips take about 1.2 s.
                if (tickTime >= 0.4f) {
                    tickTime -= 0.4f;
                    entity.flipX = !entity.flipX;
                    hitCount++;
                }
                if (hitCount >= 3) {
                    elapsed = 0;
                    // Phase 3 has no work of its own; the machine stays there until the fly effect
                    // runs onFinish.
                    state = 3;
                    OffsetComponent cb = Components.offsetMapper.get(GameState.cardSlot1);
                    OffsetComponent pc = Components.offsetMapper.get(entity2);
                    GameScreen screen = ServiceLocator.injector().getInstance(GameScreen.class);
                    float fx = cb.offsetX + 20;
                    float fy = cb.offsetY + 53.2f;
                    float tx = pc.offsetX - 20;
                    float ty = pc.offsetY + entity.height * 0.4f;
                    Runnable onFinish = () -> {
                        elapsed = 0;
                        state = 4;
                    };
                    // The fly effect starts 20 right of and 53.2 above the hero origin and ends 20
                    // left of the actor at 40% of its height.
                    screen.owner.getOverlay().getFlyEffects().launch(3, 0, new Vector2(fx, fy), new Vector2(tx, ty), onFinish);
                }
            }
            break;
            case 3:
                break;
            case 4:
                ServiceLocator.injector().getInstance(PlayerProfile.class).playerData.setUfFlag(32);
                ServiceLocator.injector().getInstance(BattleState.class).frozen = false;
                complete(stage2, depthSortSystem, entity2, deltaTime);
                break;
        }
    }

    @Override
    public void reset() {
        super.reset();
        // Also removes the mark sprite created in phase 1, so a reset leaves no sprite in the
        // stage.
        releaseMark();
    }

    @Override
    protected void start(Stage2 stage2, DepthSortSystem depthSortSystem, Entity entity2, float deltaTime) {
        elapsed = 0;
        state = 1;
        entity = GameBindings.shipDefs.get(entity2);
        entity.playAnimation(0, "move", true);
    }
}
