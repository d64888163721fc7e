/*
 * Throws a spinning blade from a start point to an end point, then pulls it back toward the card
 * slot 1 entity and shrinks it out of view near the end. One elapsed clock drives both phases and
 * is reset at the turn, and state selects which lerp runs on each tick. Whatever the phase, a
 * square hit box follows the blade and is tested against the target list about every 0.03 seconds.
 * Each target inside it gets a message event, and a cut sound plays at most once per 0.1 seconds.
 */
package game.battle.skill;

import app.assets.GameState;
import app.assets.SoundPlayer2;
import app.battle.MessageEvent;
import app.components.OffsetComponent;
import app.components.RenderConfigComponent;
import app.game.system.DepthSortSystem;
import app.game.system.EventDispatchSystem;
import app.math.easing.Easing;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import ecs.Entity;
import ecs.Stage2;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.kusoman.game.core.Components;
import di.ServiceLocator;
import game.skill.GameUtil;

public class BladeSwing extends StepAction {
    public static final int actorType = IdGenerator.generate();
    public float startX, startY;
    public float endX, endY;
    public long ownerId;
    public int targetType;
    public float radius;
    public float duration;

    private float elapsed;
    private float sfxTimer; // timer for the hit check
    private float lastSfxTime; // sound cooldown check
    private int state; // 1: Move, 2: Return
    /**
     * A square of side radius, because setSize with one value sets width and height alike. Its
     * center is moved onto the blade before each check.
     */
    private Rectangle hitBox = new Rectangle();

    public BladeSwing() {
        actionId = actorType;
    }

    @Override
    protected void start(Stage2 world, DepthSortSystem depthSort, Entity e, float dt) {
        // The caller must set startX/Y before start. The turn overwrites them, so a reused
        // instance needs them set again.
        OffsetComponent oc = Components.rMapper.get(e);
        elapsed = 0;
        sfxTimer = 0;
        lastSfxTime = 0; // Reset cooldown

        // Init Position with values set by caller
        oc.offsetX = startX;
        oc.offsetY = startY;
        state = 1; // Start Moving

        hitBox.setSize(radius);
        hitBox.setCenter(startX, startY);
    }

    @Override
    public void tick(Stage2 world, DepthSortSystem depthSort, Entity e, float dt) {
        elapsed += dt;
        sfxTimer += dt;
        float progress = elapsed / duration;

        RenderConfigComponent sc = Components.sMapper.get(e);
        OffsetComponent oc = Components.rMapper.get(e);

        // Visual Rotation (Spin effect)
        sc.rotation += 1080.0f * dt; // ~3 spins per sec

        switch (state) {
            case 1: // Moving Phase
                if (progress < 1.0f) {
                    // Fade In (0.0 -> 1.0)
                    float alpha = Math.min(progress/0.2f,1f);
                    // The blade scales up from 0 to full size over the first 20% of the outward
                    // flight; at progress 0.1 the scale is 0.5.
                    sc.scaleX = sc.scaleY = alpha;

                    // Position Lerp
                    float x = Easing.easeInOutSine(progress);
                    oc.offsetX = startX + (endX - startX) * x;
                    oc.offsetY = startY + (endY - startY) * x;
                }
                else {
                    // Snap to end
                    oc.offsetX = endX;
                    oc.offsetY = endY;

                    // --- TRANSITION TO STEP 2 ---
                    // Update startX/Y to current endX (Rule: startXY = endXY)
                    this.startX = oc.offsetX;
                    this.startY = oc.offsetY;
                    this.elapsed = 0; // Reset clock
                    this.state = 2;
                }
                break;
            case 2: // Retreat Lerp Phase
                Entity resivoir = GameState.cardSlot1;
                // If the slot entity is gone, the blade is destroyed. The break only leaves the
                // switch, so the hit check below still runs on this tick.
                if(resivoir == null || resivoir.id == -1){
                    e.destroy();
                    break;
                }
                if(progress < 1) {
                    OffsetComponent losOC = Components.rMapper.get(GameState.cardSlot1);
                    // Scale stays at 1 until progress 0.8, then falls linearly to 0 at 1. For
                    // example, progress 0.9 gives 1-(0.1/0.2) = 0.5.
                    float alpha = MathUtils.clamp(1-(progress-0.8f)/0.2f, 0, 1);
                    sc.scaleX = sc.scaleY = alpha;
                    // pow2In starts slow and speeds up. The slot's position is read on every tick,
                    // so the blade follows the slot if it moves.
                    float x = Interpolation.pow2In.apply(progress);
                    oc.offsetX = startX + (losOC.offsetX - startX) * x;
                    oc.offsetY = startY + (losOC.offsetY - startY) * x;
                }
                else
                    e.destroy();
               break;
        }


        // --- HIT CHECK SYSTEM ---
        // Check every 0.03s
        if (sfxTimer >= 0.03f) {
            // Only one check runs per tick, even when dt spans several periods; the leftover time
            // carries over to the next tick.
            sfxTimer -= 0.03f; // Keep remainder to be accurate

            hitBox.setCenter(oc.offsetX, oc.offsetY);
            EventDispatchSystem events = world.getSystem(EventDispatchSystem.class);

            var targets = GameUtil.getTargetListByType(targetType);
            boolean sound = targetType == 2;
            boolean needSound = false;
            // A target inside the box is hit again on every check while it stays there, so a slow
            // pass can hit the same target several times.
            for(int i=0; i<targets.size(); i++) {
                Entity target = targets.get(i);
                var dc = Components.rMapper.get(target);
                if (hitBox.contains(dc.offsetX, dc.offsetY)) {
                    if(sound)
                       GameUtil.playHitSound(ownerId);
                    MessageEvent evt = MessageEvent.create(4);
                    evt.set(e, target, ownerId, 2);
                    events.post(evt);
                    needSound = true;
                }
            }
            // For target type 3 the card slot 1 entity is hit as well
            if(targetType == 3){
                Entity resivoir = GameState.cardSlot1;
                if(resivoir != null && resivoir.id != -1){
                    OffsetComponent losOC = Components.rMapper.get(resivoir);
                    if(hitBox.contains(losOC.offsetX, losOC.offsetY)){
                        MessageEvent evt = MessageEvent.create(4);
                        evt.set(e, resivoir, ownerId, 2);
                        events.post(evt);
                        needSound = true;
                    }
                }
            }






            if (needSound) {
                // Check Global Sound Cooldown (100ms)
                if (elapsed - lastSfxTime > 0.1f) {
                    lastSfxTime = elapsed;
                    ServiceLocator.current().getInstance(SoundPlayer2.class).playSfx("sfx_blade_cut.mp3");
                }
            }
        }
    }
}
