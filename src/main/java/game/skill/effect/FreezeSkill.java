/*
 * Freeze effect built on AttachedSpellEffect, whose createSprite supplies an ice sprite sized
 * through GameUtil.computeSize from the owner's width and height. On each tick, onUpdate2 holds
 * the owner frozen by marking its RenderState finished, making the hero invincible and blocking
 * its MarchSystem. Once elapsed passes duration, it posts a MessageEvent carrying freezeDuration
 * (only if that is positive) and reports completion. act undoes the block, the finished flag and
 * the invincibility. If no MarchSystem is found, the update ends at once and the flags stay set
 * until act clears them.
 */
package game.skill.effect;

import app.assets.EntityFactory;
import app.assets.GameBindings;
import app.battle.MessageEvent;
import app.game.system.EventDispatchSystem;
import app.scene.action.Action2;
import app.scene.action.IdGenerator;
import ecs.Entity;
import ecs.Stage2;
import com.badlogic.gdx.math.Vector2;
import com.kusoman.game.core.Components;
import game.battle.skill.MarchSystem;
import game.skill.GameUtil;
import game.state.RenderState;

public class FreezeSkill extends AttachedSpellEffect {

    public static final int freezeTypeId = IdGenerator.generate();
    public long freezeDuration;

    public FreezeSkill() {
        this.actionId = freezeTypeId;
    }

    @Override
    public Entity createSprite(Stage2 stage, Entity entity) {
        RenderState ss = GameBindings.shipDefs.get(entity);
        Vector2 size = GameUtil.computeSize(ss.width, ss.height);
        return EntityFactory.createSizedSpriteEntity(stage, 0, 0,
                "freeze_ice3", (int) size.x, (int) size.y, 34);
    }

    /**
     * Starting elapsed above duration (0.2 against 0.1) makes the next onUpdate2 that finds a
     * MarchSystem finish on that first tick and post its event.
     */
    public void setFreezeTiming() {
        this.elapsed = 0.2f;
        this.duration = 0.1f;
    }

    @Override
    public boolean onUpdate2(Stage2 stage, Entity entity, float dt) {
        elapsed += dt;
        RenderState ss = GameBindings.shipDefs.get(entity);
        // These flags are set again on every tick rather than once, so anything clearing them
        // mid-freeze is overridden on the next update.
        ss.finished = true;
        GameBindings.fxDefs.get(entity).invincible = true;

        MarchSystem march = (MarchSystem) Components.uMapper.get(entity).find(MarchSystem.typeId);
        if (march != null) {
            march.setBlocked(true);
            if (elapsed > duration) {
                // A freezeDuration of zero or less skips the event but still ends the freeze.
                if (freezeDuration > 0) {
                    MessageEvent e = MessageEvent.create(4);
                    e.set(null, entity, freezeDuration, 2);
                    stage.getSystem(EventDispatchSystem.class).post(e);
                }
                return true;
            }
            return false;
        }
        // No march found — auto-mark finished
        return true;
    }

    @Override
    public void act(Stage2 stage, Entity entity, float dt) {
        super.act(stage, entity, dt);
        MarchSystem march = (MarchSystem) Components.uMapper.get(entity).find(MarchSystem.typeId);
        if (march != null) {
            march.setBlocked(false);
        }
        GameBindings.shipDefs.get(entity).finished = false;
        GameBindings.fxDefs.get(entity).invincible = false;
    }

    @Override
    public void interact(Stage2 stage, Entity entity, Action2 other) {
        // An interaction restarts the freeze count from zero.
        this.elapsed = 0;
    }
}
