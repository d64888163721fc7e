/*
 * Starts the named animation at the given intensity, waits duration seconds, then runs onFinish
 * once and completes. reset also runs a pending onFinish, so the callback fires at most once,
 * whether the action finishes or is cut short.
 */
package game.battle.skill;

import app.assets.GameBindings;
import app.game.system.DepthSortSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import ecs.Entity;
import ecs.Stage2;
import game.skill.GameUtil;

public class DelayedCallbackAction extends StepAction {
    public static final int TYPE_ID = IdGenerator.generate();
    public String effectName;
    public Runnable onFinish;
    public float duration;
    public float intensity;

    private float elapsed;

    public DelayedCallbackAction() {
        actionId = TYPE_ID;
    }

    @Override
    protected void start(Stage2 stage, DepthSortSystem sortSystem, Entity entity, float dt) {
        GameUtil.startAnimation(entity, effectName, false, true, intensity);
        // Entities without stats skip this call; with stats, setScale receives the same duration
        // the action waits for.
        if (GameBindings.StatsMapper.has(entity)) {
            GameBindings.StatsMapper.get(entity).setScale(duration);
        }
        elapsed = 0;
    }

    @Override
    public void tick(Stage2 stage, DepthSortSystem sortSystem, Entity entity, float dt) {
        elapsed += dt;
        if (elapsed >= duration) {
            if (onFinish != null) {
                onFinish.run();
                // Cleared so that a later reset does not run the callback a second time.
                onFinish = null;
            }
            complete(stage, sortSystem, entity, dt);
        }
    }

    @Override
    public void reset() {
        super.reset();
        if (onFinish != null) {
            onFinish.run();
            onFinish = null;
        }
    }

}
