/*
 * Runs the entity left to originX while it is invincible and carries status 1. It then plays a
 * fast dig animation for five seconds, fading in the box slot during the last second, and finally
 * clears both flags and completes. Phase 1 is the run and phase 2 the dig; timer counts only the
 * dig.
 */
package game.battle.skill;

import app.assets.GameBindings;
import app.components.OffsetComponent;
import app.game.system.DepthSortSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import ecs.Entity;
import ecs.Stage2;
import app.skeleton.AnimationData;
import com.kusoman.game.core.Components;
import game.skill.GameUtil;
import game.state.HeroState;

public class DigAction extends StepAction {
    public static final int typeId = IdGenerator.generate();

    public float originX;
    private int phase;
    private float timer;

    public DigAction() {
        actionId = typeId;
    }

    @Override
    protected void start(Stage2 world, DepthSortSystem depthSort, Entity e, float dt) {
        HeroState hs = GameBindings.fxDefs.get(e);
        timer = 0;
        phase = 1;
        hs.invincible = true;
        hs.addStatus(1);
    }

    @Override
    public void tick(Stage2 world, DepthSortSystem depthSort, Entity e, float dt) {
        HeroState hs = GameBindings.fxDefs.get(e);
        OffsetComponent oc = Components.rMapper.get(e);

        switch (phase) {
            case 1: // RUN
                // Speed is delay plus tempRange, floored at 0. At speed 0 the entity never moves,
                // so phase 2 is reached only if it already stands at originX.
                float rspeed = Math.max(0, hs.delay + hs.tempRange);
                // Math.max clamps to originX exactly, which keeps the equality test below
                // reliable. An entity that starts left of originX is snapped to it on the first
                // tick.
                oc.offsetX = Math.max(originX, oc.offsetX-rspeed*dt);
                if(oc.offsetX == originX){
                    timer=0;
                    phase=2;
                    // 进入地下
                    GameUtil.playAnimation(e, "dig", true, false,1);
                    AnimationData.TrackEntry track = GameBindings.shipDefs.get(e).getTrack(1);
                    if(track!=null)
                        track.setTimeScale(4);
                }
                break;

            case 2: // DIGGING
                timer+=dt;
                if(timer>4) {
                    // The box slot's alpha ramps from 0 to 1 during the last second of digging
                    // (timer 4 to 5).
                    float progress = Math.max(0, timer - 4);
                    GameBindings.shipDefs.get(e).animation.findSlot("box").getColor().a = progress;
                }
                if(timer > 5){
                    // The box alpha is set back to 0 before completing, so the box does not stay
                    // at its last ramp value.
                    GameBindings.shipDefs.get(e).animation.findSlot("box").getColor().a = 0f;
                    // invincible and status 1 are set in start and undone only here, when the dig
                    // ends.
                    hs.invincible=false;
                    hs.removeStatus(1);
                    complete(world, depthSort, e, dt);
                }
                break;
        }
    }
}
