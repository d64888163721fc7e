/*
 * Flies a projectile horizontally by speed times delta each tick and tests a width by height box
 * centred on it, first against defenders, then against the card in slot one. The first defender
 * whose centre point falls inside the box is knocked back by knockback and sent a damage event,
 * and the search stops there. The card is tested only when no defender was hit. The entity's c()
 * is called on any hit and whenever its x drops below 0.
 */
package game.battle.skill;

import app.assets.GameBindings;
import app.assets.GameState;
import app.battle.MessageEvent;
import app.components.OffsetComponent;
import app.game.system.DepthSortSystem;
import app.game.system.EventDispatchSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import ecs.Entity;
import ecs.Stage2;
import ecs.utils.EntityArray;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Pools;
import com.kusoman.game.core.Components;
import game.skill.GameUtil;

public class ProjectileSkill extends StepAction {
    public static final int PROJECTILE_ID = IdGenerator.generate();

    public float speed;

    public float height;

    public float width;

    public long damage;

    public float knockback;

    public ProjectileSkill() {
        actionId = PROJECTILE_ID;
    }

    @Override
    protected void start(Stage2 stage, DepthSortSystem sortSystem, Entity entity, float delta) {
    }

    @Override
    public void tick(Stage2 stage, DepthSortSystem sortSystem, Entity entity, float delta) {
        OffsetComponent offset = Components.rMapper.a(entity);
        // A pooled Rectangle is borrowed each tick and freed at the end, so it must not be kept
        // beyond this call.
        Rectangle hitBox = Pools.obtain(Rectangle.class);
        // A negative speed moves the projectile left.
        offset.offsetX += speed * delta;
        hitBox.setSize(width, height);
        hitBox.setCenter(offset.offsetX, offset.offsetY);
        boolean hit = false;


        EntityArray<Entity> targets = GameBindings.defenderLayer;
        for (int i=0, n=targets.size();i<n;i++) {
            Entity target = targets.get(i);
            OffsetComponent targetOffset = Components.rMapper.a(target);

            // Only each target's centre point is tested, so a target whose edge touches the box
            // but whose centre lies outside is missed.
            if (hitBox.contains(targetOffset.offsetX, targetOffset.offsetY)) {
                entity.c();
                // knock the target back
                GameUtil.knockBack(stage, target, knockback, 0.05f);
                EventDispatchSystem dispatch = stage.e(EventDispatchSystem.class);
                MessageEvent event = MessageEvent.create(4);
                event.set(entity, target, damage, 1);
                dispatch.post(event);
                hit = true;
                break;
            }
        }
        if (!hit) {
            Entity card1 = GameState.cardSlot1;
            // The slot must be filled and its a field not -1 before its position is read.
            if (card1 != null && card1.a != -1){
                OffsetComponent targetOffset = Components.rMapper.a(GameState.cardSlot1);
                if (hitBox.contains(targetOffset.offsetX, targetOffset.offsetY)) {
                    entity.c();
                    EventDispatchSystem dispatch = stage.e(EventDispatchSystem.class);
                    MessageEvent event = MessageEvent.create(4);
                    event.set(entity, GameState.cardSlot1, damage, 1);
                    dispatch.post(event);
                    GameUtil.onCardHit();
                }
            }
        }
        // Passing x 0 on the left is the only range check here.
        if (offset.offsetX < 0) {
            entity.c();
        }
        Pools.free(hitBox);


    }
}
