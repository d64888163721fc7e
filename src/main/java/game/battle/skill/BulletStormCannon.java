/*
 * Runs a cannon skill as a small state machine. start enters phase 3 to play "call" and block the
 * entity's MarchSystem action. After 0.9 s, phase 3 pushes every defender back and switches to
 * phase 1, which moves the cannon right until restX. Phase 2 then holds the cannon there and fires
 * a bullet storm every 1.2 s. Phase 2 has no exit of its own, so only activate() moves the cannon
 * to phase 4, which ends the skill. Every tick forces invincibility on, and only phase 4 turns it
 * off.
 */
package game.battle.skill;

import app.assets.EntityFactory;
import app.assets.GameBindings;
import app.assets.GameConfig2;
import app.components.EffectList;
import app.components.OffsetComponent;
import app.game.system.DepthSortSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import ecs.Entity;
import ecs.Stage2;
import ecs.utils.EntityArray;
import com.badlogic.gdx.graphics.Color;
import com.kusoman.game.core.Components;
import game.skill.GameUtil;
import game.skill.effect.FreezeSkill;
import game.state.HeroState;
import game.state.RenderState;

public class BulletStormCannon extends StepAction {

    private int phase; // 1=move in, 2=fire, 3=call, 4=finish

    public final static int typeId = IdGenerator.generate();
    /**
     * Units per second added to offsetX in phase 1. The cannon reaches restX only if speed is
     * positive and the cannon starts left of restX.
     */
    public float speed;
    static final float restX = GameConfig2.spawnX - 150f; // horizontal position where the cannon stops to fire

    public BulletStormCannon() {
        actionId = typeId;
    }

    private float timer;
    /**
     * Counts time toward the next shot. It is reduced by 1.2 rather than zeroed, so leftover time
     * carries over; for example, 1.25 s leaves 0.05 s toward the next shot.
     */
    private float fireTimer;

    /**
     * Only external code can end the firing phase through this method, because no case in tick
     * sets phase 4.
     */
    public void activate() {
        phase = 4;
    }

    @Override
    public void tick(Stage2 stage, DepthSortSystem world, Entity me, float dt) {
        HeroState stats = GameBindings.StatsMapper.get(me);
        stats.invincible = true; // cannon does not take hits while active
        // Before start, phase is 0, which matches no case, so tick only sets invincibility.
        switch (phase) {
            case 1:
                OffsetComponent offset = Components.EntityPositions.get(me);
                offset.offsetX += speed * dt; // move toward rest position
                offset.offsetY = 200;
                // On reaching the rest x, the cannon snaps exactly to restX, faces the other way,
                // and loops the idle animation.
                if (offset.offsetX >= restX) {
                    offset.offsetX = restX;
                    phase = 2;
                    GameBindings.AnimationMapper.get(me).flipX = true;
                    GameUtil.playAnimation(me, "idle", 0, true);
                }
                break;
            case 2:
                timer += dt;
                fireTimer += dt;
                OffsetComponent off = Components.EntityPositions.get(me);
                // The cannon is pinned to (restX, 200) on every firing tick, so other movement
                // cannot drift it.
                off.offsetX = restX;
                off.offsetY = 200;
                if (fireTimer > 1.2f) {
                    fireTimer -= 1.2f; // fire once every 1.2s
                    HeroState s = GameBindings.StatsMapper.get(me);
                    EffectList effects = Components.eMapper.get(me);
                    if (effects != null) {
                        // If the entity carries a FreezeSkill effect, its timing is refreshed just
                        // before each shot.
                        FreezeSkill freeze = (FreezeSkill) effects.getEffect(FreezeSkill.freezeTypeId);
                        if (freeze != null) freeze.setFreezeTiming();
                    }
                    // Each shot starts 60 units left of the cannon at the same height, and its
                    // damage comes from a fresh rollAttack cast to long.
                    EntityFactory.createBulletStorm(stage, 0.3f, off.offsetX - 60,
                        off.offsetY,
                        (long) s.rollAttack(), -1000, Color.WHITE, GameBindings.defenderLayer);
                    di.ServiceLocator.getInjector().getInstance(app.assets.SoundPlayer2.class).playSfx("launch_bullet_storm.mp3");
                    GameUtil.playAnimation(me, "cannon", false, false, 2);
                }
                break;
            case 3:
                timer += dt;
                if (timer > 0.9f) {
                    // push the defenders back and start moving in
                    RenderState joinAnim = GameBindings.AnimationMapper.get(me);
                    phase = 1;
                    joinAnim.flipX = false;
                    // Both timers are cleared here, so the first shot in phase 2 comes a full 1.2
                    // s after the cannon reaches restX.
                    timer = 0;
                    fireTimer= 0;
                    EntityArray<Entity> enemies = GameBindings.defenderLayer;
                    int n = enemies.size();
                    for (int i = 0; i < n; i++) {
                        // Every defender is pushed 350 units in the negative x direction over 0.3
                        // s.
                        GameUtil.applyPush(stage, enemies.get(i), -350, 0.3f);
                    }
                }
                break;
            case 4:
                GameBindings.StatsMapper.get(me).invincible = false;
                GameBindings.AnimationMapper.get(me).flipX = true;
                complete(stage, world, me, dt);
                break;
        }
    }

    @Override
    protected void start(Stage2 stage, DepthSortSystem world, Entity me, float dt) {
        timer = 0;
        phase = 3;
        GameUtil.playAnimation(me, "call", false, false, 1);
        MarchSystem march = (MarchSystem) Components.ActionLookup.get(me).find(MarchSystem.typeId);
        if (march != null) {
            // If the entity has a MarchSystem action, it is blocked for the rest of this skill.
            march.setBlocked(true);
        }
    }
}
