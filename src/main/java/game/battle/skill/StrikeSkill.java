/*
 * Moves the entity from the start point to the target point over duration seconds with pow2In
 * easing, so it speeds up into the landing. On the first tick whose progress reaches 1, it checks
 * a 300 by 400 box centred on the landing point. Each target whose centre lies inside is knocked
 * back and sent a damage event. It then spawns two strike effects there and calls c() on the
 * entity. The caller supplies the coordinates, duration, damage and targets.
 */
package game.battle.skill;

import app.assets.EntityFactory;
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
import com.badlogic.gdx.math.Rectangle;
import com.kusoman.game.core.Components;
import game.skill.GameUtil;

public class StrikeSkill extends StepAction {
    public static final int STRIKE_ID = IdGenerator.generate();

    public float duration;
    public float startX, startY, targetX, targetY;
    public long damage;
    public EntityArray<Entity> targets;

    private float elapsed;
    private Rectangle hitBox;

    public StrikeSkill() {
        hitBox = new Rectangle();
        actionId = STRIKE_ID;
    }

    @Override
    protected void start(Stage2 stage, DepthSortSystem sortSystem, Entity entity, float delta) {
        elapsed = 0;
        // The box size is fixed here; only its centre is placed at landing.
        hitBox.setSize(300, 400);
    }

    @Override
    public void tick(Stage2 stage, DepthSortSystem sortSystem, Entity entity, float delta) {
        elapsed += delta;
        float progress = elapsed/duration;
        // Halfway through the time covers only a quarter of the path, since pow2In at 0.5 gives
        // 0.25.
        float t  = Interpolation.pow2In.apply(progress);
        OffsetComponent offset = Components.rMapper.a(entity);
        offset.offsetX = startX + (targetX - startX ) * t;
        offset.offsetY = startY + (targetY - startY ) * t;
        boolean finished = progress >= 1.0f;
        if (finished) {
            hitBox.setCenter(offset.offsetX, offset.offsetY);

            int n = targets.size();
            EventDispatchSystem dispatch = stage.e(EventDispatchSystem.class);

            for (int i=0;i<n;i++) {
                Entity target = targets.get(i);
                OffsetComponent targetOffset = Components.rMapper.a(target);

                if (hitBox.contains(targetOffset.offsetX, targetOffset.offsetY)) {
                    // Every target in the box is pushed by -400 over 0.3 seconds, not only the
                    // first.
                    GameUtil.knockBack(stage, target, -400, 0.3f);
                    MessageEvent event = MessageEvent.create(4);
                    event.set(entity, target, damage, 2);
                    dispatch.post(event);
                }
            }
            float x = offset.offsetX;
            float y = offset.offsetY;

            EntityFactory.createEffectByName(stage, x, y, "fx_strike1");
            EntityFactory.createEffectByName(stage, x, y, "fx_strike2");


            entity.c();
        }
    }
}
