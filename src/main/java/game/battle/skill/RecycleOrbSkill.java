/*
 * Flies its entity from (startX, startY) toward GameState.cardSlot1 over duration seconds on an
 * eased arc. The target position is re-read every tick, so the orb follows a moving slot. On
 * arrival it removes itself, dispatches event 34 with item and the target, plays a sound and
 * attaches a sprite effect to the target. If slot 1 is missing or has id -1, the orb is simply
 * removed.
 */
package game.battle.skill;

import app.assets.GameState;
import app.assets.SoundPlayer2;
import app.battle.MessageEvent;
import app.components.OffsetComponent;
import app.data.table.LevelUpTable;
import app.game.system.DepthSortSystem;
import app.game.system.EventDispatchSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.kusoman.game.core.Components;
import ecs.Entity;
import ecs.Stage2;
import di.ServiceLocator;
import game.skill.GameUtil;
import game.skill.effect.EffectFactory;

public class RecycleOrbSkill extends StepAction {
    public static final int ID = IdGenerator.generate();
    private float elapsed;
    public float duration;
    public float startX;
    public float startY;
    public LevelUpTable.LevelUpEntry item;

    public RecycleOrbSkill() {
        this.actionId = ID;
    }

    @Override
    protected void start(Stage2 stage, DepthSortSystem renderSystem, Entity entity, float dt) {
        this.elapsed = 0.0f;
    }

    @Override
    public void tick(Stage2 stage, DepthSortSystem renderSystem, Entity entity, float dt) {
        elapsed += dt;
        final Entity target = GameState.cardSlot1;
        if (target != null && target.id != -1) {
            OffsetComponent tm = Components.positionMapper.get(target);
            OffsetComponent position = Components.positionMapper.get(entity);
            float targetX = tm.offsetX;
            float targetY = tm.offsetY;
            // A zero duration yields an infinite or NaN progress, and both fail the test below, so
            // the orb lands on its first tick.
            float progress = this.elapsed / this.duration;
            float easeProgress = Interpolation.pow2Out.apply(progress);
            if (progress < 1.0f) {
                position.offsetX = this.startX + (targetX - this.startX) * easeProgress;
                // The arc adds sin(eased·π)·200 to y, which is zero at both ends and 200 when
                // eased progress is 0.5.
                position.offsetY = this.startY + (targetY - this.startY) * easeProgress + MathUtils.sin(easeProgress * MathUtils.PI) * 200.0f;
            }
            else {
                // Arrival is handled on the first tick where progress reaches 1, and the entity is
                // removed before the event is dispatched.
                entity.remove();
                MessageEvent event = MessageEvent.create(34);
                event.obj1 = item;
                event.obj2 = target;
                stage.getSystem(EventDispatchSystem.class).dispatch(event);
                ServiceLocator.instance().getInstance(SoundPlayer2.class).playSfx("sfx_recycle_orb.mp3");
                GameUtil.attachEffect(stage, target, EffectFactory.createSpriteEffect(0.7f, "fx_recycle_orb", 151, 151, 0, 0, false));
            }
        }
        else {
            entity.remove();
        }
    }
}
