/*
 * Drives a clone entity that fades in, fires bullets at a fixed interval, then fades out and
 * removes itself. start hides the owner and spawns a clone effect. tick then moves through a 0.4
 * second wait, a firing phase and a fade-out phase. timer counts the whole run and decides the
 * phase changes, while delayTimer only paces the shots.
 */
package game.battle.skill;

import app.assets.EntityFactory;
import app.assets.GameBindings;
import app.assets.PlayerProfile;
import app.assets.SoundPlayer2;
import app.components.OffsetComponent;
import app.data.table.BulletTable;
import app.game.system.DepthSortSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import ecs.Entity;
import ecs.Stage2;
import com.kusoman.game.core.Components;
import di.ServiceLocator;
import game.state.RenderState;
import game.skill.GameUtil;

public class CloneAttack extends StepAction {
    public static final int typeId = IdGenerator.generate();

    float timer;
    int phase;

    /**
     * Seconds between shots; with 0, a bullet fires on every tick of phase 2.
     */
    public float delay;
    float delayTimer;

    /**
     * Total lifetime in seconds, measured by timer from start; the last 0.5 seconds are the
     * fade-out.
     */
    public float duration;

    /**
     * Power, level and skillId are passed to bullet creation; skillId also selects the bullet
     * info.
     */
    public long power;
    public int level;
    public int skillId;

    public CloneAttack() {
        super();

        this.actionId = typeId;
    }

    @Override
    protected void start(Stage2 stage, DepthSortSystem system, Entity owner, float dt) {
        timer = 0;
        delayTimer = 0;

        RenderState render = GameBindings.shipDefs.get(owner);
        render.animation.getColor().a = 0;

        phase = 1;

        OffsetComponent position = Components.EntityPositions.get(owner);
        EntityFactory.createSpriteEntity(stage, position.offsetX + 10, position.offsetY, "fx_clone");
    }

    @Override
    public void tick(Stage2 stage, DepthSortSystem system, Entity owner, float dt) {
        timer += dt;
        delayTimer += dt;

        switch (phase) {
            case 1:
            {
                if (timer < 0.4f) {
                    // Leaves the switch until 0.4 seconds have passed.
                    break;
                }

                RenderState render = GameBindings.shipDefs.get(owner);
                render.animation.getColor().a = 0.5f;

                phase = 2;
                // Priming delayTimer to delay makes the first shot fire on the next tick.
                delayTimer = delay;
            }
            break;

            case 2:
            {
                if (delayTimer >= delay) {
                    // Subtracting instead of zeroing keeps the leftover time, so the shot spacing
                    // does not drift with frame length.
                    delayTimer -= delay;
                    
                    OffsetComponent position = Components.EntityPositions.get(owner);
                    RenderState render = GameBindings.shipDefs.get(owner);

                    GameUtil.playAnimation(owner, "attack_cri", false, false, 2);

                    // Spawns half of render.width plus 10 to the left of the owner.
                    float x = position.offsetX - (render.width / 2f) - 10;
                    float y = position.offsetY;

                    PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
                    BulletTable.BulletInfo info = profile.bullets.getInfo(skillId);

                    EntityFactory.createBulletEntity(stage, x, y, info, power, level, false);
                    
                    if (info.launchSfx != null) {
                        ServiceLocator.get().getInstance(SoundPlayer2.class).playSfx(info.launchSfx);
                    }
                }

                // For example, with duration 5, phase 3 starts once timer passes 4.5.
                if (timer > (duration - 0.5f)) {
                    phase = 3;
                }
            }
            break;

            case 3:
            {
                RenderState render = GameBindings.shipDefs.get(owner);
                // Alpha falls with the time left: at timer 4.7 of 5 it is 0.3, and it reaches 0 as
                // the clone is removed.
                render.animation.getColor().a = Math.max(0, duration - timer);

                if (timer >= duration) {
                    owner.remove();
                }
            }
            break;
        }
    }
}
