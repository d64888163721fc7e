/*
 * Action that keeps scrolling the main screen: each tick advances a position by scrollSpeed times
 * frame time and scrolls to it. Once activate is called, a timed schedule changes scrollSpeed,
 * with slow growth at first, a fast ramp at 15 s and a slowdown at 46 s. After 5 s of active time,
 * the animation speed of every defender and of the acting entity follows scrollSpeed.
 */
package game.battle.skill2;

import app.assets.GameBindings;
import app.assets.GameScreen;
import app.game.system.DepthSortSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import com.badlogic.gdx.math.MathUtils;
import ecs.Entity;
import ecs.Stage2;
import ecs.utils.EntityArray;
import game.skill.GameUtil;
import game.state.RenderState;

public class ScrollSkill extends StepAction {
    public static final int skillType = IdGenerator.generate();
    float elapsed;
    /**
     * Acceleration added to scrollSpeed, in units per second squared, while phaseTimer is
     * positive.
     */
    float speed;
    /**
     * Seconds left in the current acceleration phase.
     */
    float phaseTimer;
    boolean active;
    float position = 100000000;
    float scrollSpeed = 120f;

    public ScrollSkill() {
        actionId = skillType;
    }

    @Override
    protected void start(Stage2 stage2, DepthSortSystem depthSortSystem, Entity entity, float deltaTime) {
        position = -10000000;
        scrollSpeed = 120f;
        elapsed = 0;
        speed = 5;
        phaseTimer = 10;
        RenderState skeleton = GameBindings.shipDefs.get(entity);
        GameUtil.initHeroAnimation(skeleton.animation);
    }

    @Override
    public void tick(Stage2 stage2, DepthSortSystem depthSortSystem, Entity entity, float deltaTime) {
        GameScreen screen = di.ServiceLocator.injector().getInstance(GameScreen.class);
        if (active) {
            // speed up once 15s have passed, slow down again at 46s
            if (elapsed < 15 && elapsed + deltaTime >= 15.0f) {
                speed = 200f;
                phaseTimer = 2.0f;
            }
            if (elapsed < 46 && elapsed + deltaTime >= 46.0f) {
                speed = -50;
                phaseTimer = 8.0f;
            }
            elapsed += deltaTime;
            // Example: after start and activate, 10 s at 5 lifts scrollSpeed from 120 to about
            // 170; the 2 s phase at 200 adds about 400; the 8 s phase at -50 takes about 400 away.
            if (speed != 0.0f && phaseTimer > 0.0f) {
                phaseTimer -= deltaTime;
                scrollSpeed += speed * deltaTime;
            }
        }

        if (elapsed > 5f) {
            // animation time scale follows the scroll speed
            EntityArray<Entity> layer = GameBindings.defenderLayer;
            // Example: scrollSpeed 120 gives a negative ratio clamped to 0, so scale 1; 570 gives
            // (570-150)/180 ≈ 2.33, so scale ≈ 3.33; the scale never exceeds 6.
            float scale = MathUtils.clamp((scrollSpeed - 150) / 180.f, 0, 5) + 1;
            for (int i = 0, s = layer.size(); i < s; i++) {
                Entity actor = layer.get(i);
                RenderState gmc = GameBindings.shipDefs.get(actor);
                gmc.getTrack(0).setTimeScale(scale);

            }
            RenderState gmc = GameBindings.shipDefs.get(entity);
            gmc.getTrack(0).setTimeScale(scale);
        }

        // Position moves even before activate, at the 120 set by start.
        position += scrollSpeed * deltaTime;
        screen.owner.getMainScreen().scrollTo(position, 1f);
    }

    public void activate() {
        elapsed = 0;
        active = true;
        scrollSpeed = 120f;
    }
}
