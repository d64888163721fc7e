/*
 * Runs a rise-and-dive skill. Phase 1 lifts the entity from originY to hoverY over 2 s with pow2In
 * easing, and every 0.3 s it pushes all defenders and hits them for a third of damage. Phase 2
 * teleports the entity above the top-right corner and switches to the dive animation. Because
 * elapsed is still at least 2 from phase 1, this happens on the first phase-2 tick. Phase 3 dives
 * in a straight line to (centerX, originY) over 1 s. On landing, it pushes and fully damages every
 * defender, posts event 1021, clears invincibility and completes.
 */
package game.battle.skill;

import app.assets.EntityFactory;
import app.assets.GameBindings;
import app.assets.GameConfig2;
import app.battle.MessageEvent;
import app.components.OffsetComponent;
import app.game.system.DepthSortSystem;
import app.game.system.EventDispatchSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import ecs.Entity;
import ecs.Stage2;
import ecs.utils.EntityArray;
import com.badlogic.gdx.math.Interpolation;
import com.kusoman.game.core.Components;
import com.kusoman.game.core.ScreenSize;
import di.EventBus;
import di.ServiceLocator;
import game.skill.GameUtil;
import game.state.HeroState;

public class DiveStrike extends StepAction {

    public final static int typeId = IdGenerator.generate();
    public long damage;

    public DiveStrike() {
        actionId = typeId;
    }

    private float originY;
    private float elapsed;

    private int phase;
    private float phaseTimer;
    /**
     * The hover height is 250 above the screen's height.
     */
    static final float hoverY = ScreenSize.height + 250;
    /**
     * The dive starts 250 units past the right edge and 200 above the screen's height.
     */
    static final float startX = ScreenSize.width + 250;
    static final float startY = ScreenSize.height + 200;
    static final float centerX = ScreenSize.width / 2;

    @Override
    protected void start(Stage2 stage, DepthSortSystem world, Entity me, float dt) {
        OffsetComponent position = Components.EntityPositions.get(me);
        elapsed = 0;
        phaseTimer = 0;
        phase = 1;
        GameUtil.playAnimation(me, "fly", 0, true); // swapped to "move" on landing
        float startX = position.offsetX;
        // originY is both where the rise begins and the height the dive lands at.
        originY = position.offsetY;
    }

    @Override
    public void tick(Stage2 stage, DepthSortSystem world, Entity me, float dt) {
        float secondsPerMotion;
        float invRange;
        elapsed += dt;
        HeroState stats = GameBindings.StatsMapper.get(me);
        stats.invincible = true; // invincible while the skill runs
        switch (phase) {
            case 1:
                phaseTimer += dt;
                secondsPerMotion = 2; // rise to hover height over 2 s
                // This value is not clamped; the branch below switches phases once it reaches 1.
                invRange = elapsed / secondsPerMotion;
                OffsetComponent position = Components.EntityPositions.get(me);
                if (phaseTimer > 0.3f) { // hit all defenders every 0.3 s while rising
                    // Subtracting 0.3 keeps any leftover time, so the hits stay on a 0.3 s cadence
                    // even when frame times vary.
                    phaseTimer -= 0.3f;
                    Entity swordEntity = EntityFactory.createGrowingSprite(stage, position.offsetX, originY - 100, "sprite_gem_levelup", 143, 46, 5, 0.5f, null);
                    GameBindings.layerSet.add(swordEntity, "gp_spell");
                    EntityArray<Entity> entities = GameBindings.defenderLayer;
                    EventDispatchSystem msgBus = stage.getSystem(EventDispatchSystem.class);
                    int count = entities.size();
                    for (int i = 0; i < count; i++) {
                        Entity target = entities.get(i);
                        GameUtil.applyPush(stage, target, -50, 0.3f);
                        MessageEvent msg = MessageEvent.create(4);
                        // Integer division truncates the damage; for example, damage 100 deals 33
                        // per rising hit.
                        msg.set(me, target, damage / 3, 1);
                        msgBus.queueEvent(msg);
                    }
                }
                if (invRange < 1) {
                    // If originY were 100 and hoverY 970, then at elapsed 1 the progress of 0.5
                    // eases to 0.25, giving 100 + 0.25 × 870 = 317.5.
                    position.offsetY = originY + Interpolation.pow2In.apply(invRange) * (hoverY - originY);
                } else {
                    position.offsetY = hoverY;
                    phase = 2;
                }
                break;
            case 2:
                if (elapsed > 0.5f) {
                    phase = 3;
                    OffsetComponent position1 = Components.EntityPositions.get(me);
                    // The entity jumps straight to the dive start without any tween.
                    position1.offsetX = startX;
                    position1.offsetY = startY;
                    elapsed = 0;
                    GameUtil.playAnimation(me, "dive", 0, true);
                }
                break;
            case 3:
                secondsPerMotion = 1;
                invRange = elapsed / secondsPerMotion;
                OffsetComponent position2 = Components.EntityPositions.get(me);
                if (invRange < 1) {
                    // Both axes use the same eased factor, so the entity moves along the straight
                    // line from the start point to the landing point while accelerating.
                    position2.offsetX = startX + (centerX - startX) * Interpolation.pow2In.apply(invRange);
                    position2.offsetY = startY + (originY - startY) * Interpolation.pow2In.apply(invRange);
                } else {
                    position2.offsetX = centerX;
                    position2.offsetY = originY;
                    EntityArray<Entity> targets = GameBindings.defenderLayer;
                    EventDispatchSystem msgBus1 = stage.getSystem(EventDispatchSystem.class);
                    int count = targets.size();
                    for (int i = 0; i < count; i++) {
                        Entity target = targets.get(i);
                        OffsetComponent position3 = Components.EntityPositions.get(target);
                        // The first push uses half the target's height.
                        GameUtil.applyPush(stage, target, 2.5f, 0, GameBindings.AnimationMapper.get(target).height / 2);
                        // The second push moves each defender by its distance to
                        // GameConfig2.homeX.
                        GameUtil.applyPush(stage, target, GameConfig2.homeX - position3.offsetX, 0.2f);
                        MessageEvent msg = MessageEvent.create(4);
                        msg.set(me, target, damage, 1);
                        msgBus1.queueEvent(msg);
                    }
                    // The landing sprite is placed at the entity's x but at a fixed y of 50.
                    Entity entity = EntityFactory.createGrowingSprite(stage, position2.offsetX, 50, "sprite_gem_levelup", 143, 46, 8, 0.7f, null);
                    GameBindings.layerSet.add(entity, "gp_spell");
                    GameUtil.playAnimation(me, "move", 0, true);
                    ServiceLocator.getInjector().getInstance(EventBus.class).post(1021, null);
                    GameBindings.StatsMapper.get(me).invincible = false;
                    complete(stage, world, me, dt);
                }
                break;
        }
    }
}
