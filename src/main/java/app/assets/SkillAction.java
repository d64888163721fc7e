/*
 * Timed step action that keeps an entity on the fight-line layer, flipped horizontally. About once
 * a second it plays a "skill" effect and processes GameBindings.holeLayer, as long as that layer
 * is not empty. It removes the entity once its total elapsed time passes maxTime. start resets
 * both timers, and tick then adds the frame time to them.
 */
package app.assets;

import ecs.Entity;
import ecs.Stage2;

import app.game.system.DepthSortSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import app.util.UiUtils;
import game.skill.GameUtil;
import game.state.RenderState;

public class SkillAction extends StepAction {
    /**
     * One id for this action type, shared by every instance and set as actionId in the
     * constructor.
     */
    public static final int skillType = IdGenerator.generate();

    private float elapsed;
    private float tickTimer;
    /**
     * Must be set by the caller; left at 0, the entity is removed on the first tick with positive
     * time.
     */
    public float maxTime;

    public SkillAction() {
        actionId = skillType;
    }

    @Override
    protected void start(Stage2 stage, DepthSortSystem system, Entity entity, float linearTime) {
        RenderState state = GameBindings.shipDefs.get(entity);
        elapsed = 0f;
        tickTimer = 0f;
        state.flipX = true;
        state.layer = RenderState.RenderLayer.FIGHTLINE_TOP_MONSTER;
    }

    @Override
    public void tick(Stage2 stage, DepthSortSystem system, Entity entity, float linearTime) {
        elapsed += linearTime;
        tickTimer += linearTime;
        // 每秒触发一次
        if (tickTimer > 1f) {
            // Resetting to 0 drops the overshoot: a timer at 1.02 loses 0.02 s, so ticks drift
            // slightly later than once a second.
            tickTimer = 0;
            if (GameBindings.holeLayer.size() > 0) {
                GameUtil.playEffect(entity, "skill", false, false, 2.0f);
                UiUtils.process(GameBindings.holeLayer);
            }
        }
        if (elapsed > maxTime) {
            entity.remove();
        }
    }
}
