/*
 * Performs a three-wave claw attack in front of the attacker. start picks the skill animation,
 * adds status 1, and sets an initial attack area. tick then moves through phases 1, 2, 3 and 5
 * after 0.4, 0.6, 0.6 and 0.4 s. Waves one and two each re-centre the shared area on the attacker
 * and call spawnClaws with a normal sweep; wave three uses a wider, heavy sweep. spawnClaws draws
 * a grid of claw sprites and damages each target whose position falls inside the area. targets,
 * damage and widthScale must be set before start.
 */
package game.battle.skill;

import app.assets.EntityFactory;
import app.assets.GameBindings;
import app.battle.MessageEvent;
import app.components.AnimationComponent;
import app.components.OffsetComponent;
import app.components.RenderConfigComponent;
import app.game.system.DepthSortSystem;
import app.game.system.EventDispatchSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import ecs.Entity;
import ecs.Stage2;
import ecs.utils.EntityArray;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.kusoman.game.core.Components;
import game.skill.GameUtil;
import game.state.HeroState;

public class ClawAttack extends StepAction {

    private int phase; // 1-3 = claw waves, 5 = wait before finishing

    public final static int typeId = IdGenerator.generate();
    /**
     * The entities the claws can hit. Each wave tests every entry against the current area.
     */
    public EntityArray<Entity> targets;
    public long damage;
    /**
     * Multiplies the area's width: 400 for the first two waves and 600 for the last.
     */
    public float widthScale;

    public ClawAttack() {
        actionId = typeId;
    }

    /**
     * Shared by start, tick and spawnClaws. spawnClaws reads it both to place the claws and to
     * test hits, so the area must be updated before each call.
     */
    private Rectangle area = new Rectangle();
    private float phaseTimer;

    // Spawns a grid of claw sprites over the attack area and damages every target inside it.
    // heavy uses yellow claws, doubles the damage and pushes the targets.
    private void spawnClaws(Stage2 stage, Entity attacker, boolean isSecond, float width, boolean heavy) {
        // width / 90 columns, 5 rows per column
        int cols = (int)(width / 90);
        // Column count truncates toward zero. A width of 400 gives 4 columns, or 20 claws, and a
        // width of 600 gives 6 columns, or 30 claws.
        for (int i = 0; i < cols; i++) {
            for (int j = 0; j < 5; j++) {
                // Claws start 20 units right of the area's left edge and rise from its bottom edge
                // in steps of 90.
                Entity claw = EntityFactory.createFadingSprite(stage, area.x + i * 90 + 20, area.y + j * 90,
                    heavy ? "claw_yellow" : "claw_blue", 180, 180, 34, 0.1f, 0.2f, null);
                AnimationComponent anim = stage.createComponent(AnimationComponent.class);
                anim.stateTime = MathUtils.random(); // randomize animation phase so claws don't animate in sync
                claw.addComponent(anim);
                RenderConfigComponent rend = Components.SpriteLookup.get(claw);
                // Every call in this file passes false, so claws play once rather than looping.
                rend.loop = isSecond;
                GameBindings.layerSet.add(claw, "gp_spell");
            }
        }
        EventDispatchSystem msgBus = stage.getSystem(EventDispatchSystem.class);
        HeroState srcState = GameBindings.StatsMapper.get(attacker);
        // For example, with damage 100, a normal wave deals 100 to each target hit and the heavy
        // wave deals 200.
        long sweepDamage = heavy ? damage * 2 : damage;
        int caught = targets.size();
        for (int i = 0; i < caught; i++) {
            Entity target = targets.get(i);
            OffsetComponent pos = Components.EntityPositions.get(target);
            // Only the target's anchor point is tested, so a target whose sprite overlaps the area
            // but whose point lies outside is not hit.
            if (area.contains(pos.offsetX, pos.offsetY)) {
                MessageEvent msg = MessageEvent.create(4);
                // The damage event is queued with no source entity and type 2, and it is
                // dispatched later by the event bus.
                msg.set(null, target, sweepDamage, 2);
                msgBus.queueEvent(msg);
                GameUtil.applyHitBonus(srcState.group, sweepDamage);
                if (heavy) {
                    // Half the target's height is passed into the first push call.
                    float invRange = GameBindings.AnimationMapper.get(target).height / 2;
                    GameUtil.applyPush(stage, target, 1.5f, 0, invRange);
                    GameUtil.applyPush(stage, target, 400, 0.3f);
                }
            }
        }
    }

    @Override
    protected void start(Stage2 stage, DepthSortSystem world, Entity me, float dt) {
        HeroState stats = GameBindings.StatsMapper.get(me);
        // Entities that have skill id 13 play "skill3" instead of "skill".
        if (stats.hasSkillId(13)) {
            GameUtil.playAnimation(me, "skill3", false, false, 1);
        } else {
            GameUtil.playAnimation(me, "skill", false, false, 1);
        }
        phaseTimer = 0;
        phase = 1;
        stats.addStatus(1);
        OffsetComponent position = Components.EntityPositions.get(me);
        area.setSize(widthScale * 400f, 400f); // initial area: 400×400
        // Centring at x plus half the width puts the area's left edge on the attacker. For
        // example, x=100 with width 400 gives a centre of 300 and a span of 100 to 500, while the
        // height spans 120 below to 280 above offsetY.
        area.setCenter(position.offsetX + area.width / 2, position.offsetY + 80);
    }

    @Override
    public void tick(Stage2 stage, DepthSortSystem world, Entity me, float dt) {
        phaseTimer += dt;
        HeroState stats = GameBindings.StatsMapper.get(me);
        // Invincibility is reapplied on every tick and cleared only when phase 5 finishes.
        stats.invincible = true;
        switch (phase) {
            case 1:
                if (phaseTimer > 0.4f) {
                    // The timer is zeroed rather than reduced, so each delay is counted from the
                    // frame the previous wave fired.
                    phaseTimer = 0;
                    OffsetComponent position = Components.EntityPositions.get(me);
                    area.setSize(widthScale * 400f, 500f); // first wave area
                    area.setCenter(position.offsetX + area.width / 2, position.offsetY + 80);
                    spawnClaws(stage, me, false, area.width, false);
                    phase = 2;
                    di.ServiceLocator.getInjector().getInstance(app.assets.SoundPlayer2.class).playSfx("sfx_claw.mp3");
                }
                break;
            case 2:
                if (phaseTimer > 0.6f) {
                    phaseTimer = 0;
                    OffsetComponent position = Components.EntityPositions.get(me);
                    area.setSize(widthScale * 400f, 500f);
                    area.setCenter(position.offsetX + area.width / 2, position.offsetY + 80);
                    spawnClaws(stage, me, false, area.width, false);
                    phase = 3;
                    di.ServiceLocator.getInjector().getInstance(app.assets.SoundPlayer2.class).playSfx("sfx_claw.mp3");
                }
                break;
            case 3:
                if (phaseTimer > 0.6f) {
                    phaseTimer = 0;
                    OffsetComponent position = Components.EntityPositions.get(me);
                    // The last wave is 1.5 times wider than the first two and is the only heavy
                    // one.
                    area.setSize(widthScale * 600f, 500f); // last wave is wider and heavy
                    area.setCenter(position.offsetX + area.width / 2, position.offsetY + 80);
                    spawnClaws(stage, me, false, area.width, true);
                    phase = 5;
                    // After the final wave, event 1021 is posted with 0.5f.
                    di.ServiceLocator.getInjector().getInstance(di.EventBus.class).post(1021, 0.5f);
                    di.ServiceLocator.getInjector().getInstance(app.assets.SoundPlayer2.class).playSfx("sfx_claw_end.mp3");
                }
                break;
            case 5:
                // After another 0.4 s, status 1 and invincibility are removed and the action
                // completes.
                if (phaseTimer > 0.4f) {
                    stats.removeStatus(1);
                    stats.invincible = false;
                    complete(stage, world, me, dt);
                }
                break;
        }
    }
}
