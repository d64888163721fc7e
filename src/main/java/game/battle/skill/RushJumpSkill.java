/*
 * Runs a hero rush and jump attack as phases. start places the hero at x -120, plays attack_rush
 * at five times speed and begins phase 2, which accelerates the hero to the front line over 0.6 s.
 * While rushing, it pushes overlapping aliens ahead of the hero. On arrival it spawns a
 * critical-hit sprite driven by a thrust action and plays the jump animation and sound. Phase 3
 * ends the skill after 0.3 s. fastMode swaps the scale change for translucency and ends by
 * removing the entity instead of completing.
 */
package game.battle.skill;

import app.assets.EntityFactory;
import app.assets.GameBindings;
import app.assets.GameConfig2;
import app.assets.SoundPlayer2;
import app.components.OffsetComponent;
import app.components.NodeStack;
import app.game.system.DepthSortSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import com.badlogic.gdx.math.Interpolation;
import com.kusoman.game.core.Components;
import ecs.Entity;
import ecs.Stage2;
import ecs.utils.EntityArray;
import di.ServiceLocator;
import game.state.HeroState;
import game.state.RenderState;

public class RushJumpSkill extends StepAction {
    public static final int ID = IdGenerator.generate();
    /**
     * Front-line x that the rush heads for.
     */
    static final float defaultX = GameConfig2.frontLineX;
    private RenderState animator;
    private OffsetComponent position;
    private float targetX;
    private float duration;
    private float elapsed;
    public float startX;
    private int phase;
    /**
     * Passed unchanged to the thrust action built on arrival.
     */
    public long startTime;
    public boolean fastMode;

    public RushJumpSkill() {
        this.actionId = ID;
    }

    @Override
    protected void start(Stage2 stage, DepthSortSystem renderSystem, Entity entity, float dt) {
        this.elapsed = 0;
        this.phase = 2;
        this.duration = 0.6f;
        this.startX = -120;
        this.targetX = defaultX;
        this.animator = GameBindings.shipDefs.get(entity);
        this.position = Components.positionMapper.get(entity);
        this.position.offsetX = startX;
        this.animator.playAnimation(1, "attack_rush", false);
        // Only track 1, the rush animation, is sped up fivefold.
        this.animator.getTrack(1).setTimeScale(5);
        this.animator.flipX = false;
        // A normal run sets the hero's scale to 5 here and back to 0 when phase 3 ends; fast mode
        // instead draws the animation at alpha 0.6.
        if (!fastMode) {
            HeroState def = GameBindings.fxDefs.get(entity);
            def.setScale(5);
        }
        else {
            animator.animation.getColor().a = 0.6f;
        }
    }

    @Override
    public void tick(Stage2 stage, DepthSortSystem renderSystem, Entity entity, float dt) {
        this.elapsed += dt;
        switch (phase) {
            case 1: {
                // Eases out toward targetX, then snaps to it and hands over to phase 2 with the
                // start point moved to the old target.
                float progress = this.elapsed / this.duration;
                if (progress < 1.0f) {
                    float easeProgress = Interpolation.pow2Out.apply(progress);
                    this.position.offsetX = this.startX + (this.targetX - this.startX) * easeProgress;
                    return;
                }
                this.elapsed = 0.0f;
                this.position.offsetX = this.targetX;
                this.phase = 2;
                this.animator.flipX = false;
                this.startX = this.targetX;
                this.targetX = defaultX;
                return;
            }
            case 2: {
                float progress = this.elapsed / this.duration;
                if (progress < 1.0f) {
                    // pow2In starts slowly: halfway through the 0.6 s, the hero has covered only a
                    // quarter of the way.
                    float easeProgress = Interpolation.pow2In.apply(progress);
                    this.position.offsetX = this.startX + (this.targetX - this.startX) * easeProgress;
                }
                else {
                    this.elapsed = 0.0f;
                    this.position.offsetX = this.targetX;
                    this.phase = 3;
                    float baseX = this.position.offsetX;
                    float baseY = this.position.offsetY;
                    // The sprite starts at the hero's x and baseY+1000. The thrust action receives
                    // the points (x+150, baseY+1000) and (x+150, baseY-100), followed by startTime
                    // and fixed values.
                    float targetY = baseY + 1000;
                    float targetX = baseX + 150;
                    final Entity createEffect = EntityFactory.createSprite(stage, this.position.offsetX, targetY, "combine_critical_hit", 300, 403, 18);
                    NodeStack stack = stage.getComponent(NodeStack.class);
                    stack.push(ActionPools.createThrustAttackAction(0.4f, targetX, targetY, targetX, baseY - 100, startTime, 500, 2, 1.0f));
                    createEffect.attachStack(stack);
                    this.animator.playAnimation(0, "attack_jump2", false);
                    ServiceLocator.instance().getInstance(SoundPlayer2.class).playSfx("sfx_swordman_pre_jump.mp3");
                }

                // The shove runs on every phase 2 tick, including the arrival tick. For example, a
                // hero at 400 of width 100 has its edge at 450, so an alien of width 60 at 470
                // (left edge 440) is moved to 480.
                EntityArray<Entity> aliens = GameBindings.alienLayer;
                float shieldEdge = this.position.offsetX + this.animator.width / 2;
                for (int i = 0, n = aliens.size(); i < n; i++) {
                    Entity alien = aliens.get(i);
                    OffsetComponent alienPosition = Components.positionMapper.get(alien);
                    RenderState alienAnimator = GameBindings.shipDefs.get(alien);
                    if (alienPosition.offsetX - alienAnimator.width / 2 < shieldEdge) {
                        alienPosition.offsetX = shieldEdge + alienAnimator.width / 2;
                    }
                }
                return;
            }
            case 3: {
                // elapsed was zeroed on entering phase 3, so this waits 0.3 s after the jump
                // starts.
                if (this.elapsed > 0.3f) {
                    if (fastMode) {
                        entity.remove();
                    }
                    else {
                        HeroState def = GameBindings.fxDefs.get(entity);
                        def.setScale(0);
                        complete(stage, renderSystem, entity, dt);
                    }
                }
            }
        }
    }
}
