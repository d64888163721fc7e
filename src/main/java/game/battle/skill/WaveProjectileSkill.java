/*
 * Moves its entity right at speedX per second while bobbing 40 units around baseY. variant 1 to 3
 * selects card slot 11, 12 or 13 as the receiver. When the point 29 units ahead of the entity
 * passes that slot's x, the entity is removed and event 34 is dispatched with stats and the slot.
 */
package game.battle.skill;

import app.assets.GameState;
import app.battle.MessageEvent;
import app.components.OffsetComponent;
import app.data.table.LevelUpTable;
import app.game.system.DepthSortSystem;
import app.game.system.EventDispatchSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import com.badlogic.gdx.math.MathUtils;
import com.kusoman.game.core.Components;
import ecs.Entity;
import ecs.Stage2;

public class WaveProjectileSkill extends StepAction {
    public static final int ID = IdGenerator.generate();
    private float time;
    public float startX;
    public float speedX;
    public float baseY;
    public int variant;
    public LevelUpTable.LevelUpEntry stats;

    public WaveProjectileSkill() {
        this.actionId = ID;
    }

    @Override
    protected void start(Stage2 stage, DepthSortSystem renderSystem, Entity entity, float dt) {
        this.time = 0;
    }

    @Override
    public void tick(Stage2 stage, DepthSortSystem renderSystem, Entity entity, float dt) {
        time += dt;

        Entity target = null;
        // Any other variant leaves target null, so only the x > 1400 removal applies.
        switch (variant) {
            case 1: {
                target = GameState.cardSlot11;
                break;
            }
            case 2: {
                target = GameState.cardSlot12;
                break;
            }
            case 3: {
                target = GameState.cardSlot13;
                break;
            }
        }

        OffsetComponent position = Components.positionMapper.get(entity);
        position.offsetX += dt * speedX;
        // The argument time·2·2π gives two bobs per second; at t 0.125 the entity sits at
        // baseY+40.
        position.offsetY = baseY + MathUtils.sin(time * 2 * MathUtils.PI2) * 40f;
        float x = position.offsetX + 29;
        if (target != null) {
            OffsetComponent cm = Components.positionMapper.get(target);
            // The slot's x is re-read every tick, so the hit point follows the slot if it moves.
            if (x > cm.offsetX) {
                entity.remove();
                MessageEvent message = MessageEvent.create(34);
                message.obj1 = stats;
                message.obj2 = target;
                stage.getSystem(EventDispatchSystem.class).dispatch(message);
            }
        }

        // The projectile is also discarded once past x 1400, whether or not it reached its slot.
        if (position.offsetX > 1400) {
            entity.remove();
        }
    }
}
