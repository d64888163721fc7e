package game.battle.skill;

import app.assets.GameBindings;
import app.assets.GameConfig2;
import app.components.OffsetComponent;
import app.game.system.DepthSortSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import com.kusoman.game.core.mappers.NodeStackMapper;
import com.kusoman.game.core.mappers.OffsetMapper;
import ecs.Entity;
import ecs.Stage2;
import game.skill.GameUtil;
import game.skill.effect.FreezeSkill;

/**
 * Moves the entity right to swordmanLimitX, pauses, moves it back to middleX, waits, then
 * completes. State 1 is the forward leg, 2 the pause, 3 the return leg, 4 the final wait.
 */
public class ShiftAction extends StepAction {

    public static final int TYPE_ID = IdGenerator.generate();

    private int state;
    private float stateTime;
    private float startX;

    public ShiftAction() {
        actionId = TYPE_ID;
    }

    @Override
    protected void start(Stage2 stage, DepthSortSystem sortSystem, Entity entity, float dt) {
        stateTime = 0;
        startX = OffsetMapper.get(entity).offsetX;
        state = 1;
        float distance = GameConfig2.swordmanLimitX - startX;
        // Walk animation speed scales with distance, floored at 1: 600 units gives speed 3, under
        // 200 gives 1. A target to the left makes distance negative, so speed is 1.
        GameBindings.AnimationMapper.get(entity).playAnimation(0, "move", true, Math.max(1, distance / 200));
        NodeStackMapper.get(entity).markForRemoval(SwingSystem.typeId);
        NodeStackMapper.get(entity).markForRemoval(WaterSurface.typeId);
        // Clears invincibility and unblocks marching so the entity can be hit and move again
        // during the shift.
        GameBindings.StatsMapper.get(entity).invincible = false;
        MarchSystem marchSystem = (MarchSystem) GameUtil.findByTypeId(entity, MarchSystem.typeId);
        if (marchSystem != null) marchSystem.setBlocked(false);

        FreezeSkill freezeSkill = (FreezeSkill) GameUtil.findBySkillType(entity, FreezeSkill.freezeTypeId);
        if (freezeSkill != null) {
            freezeSkill.setFreezeTiming();
        }
    }

    @Override
    public void tick(Stage2 stage, DepthSortSystem sortSystem, Entity entity, float dt) {
        stateTime += dt;
        switch (state) {
            case 1: // move to the forward target
                // Each leg takes a fixed 1.5 seconds whatever the distance, so on-screen speed
                // varies with distance.
                float ratio = stateTime / 1.5f;
                OffsetComponent r = OffsetMapper.get(entity);
                if (ratio < 1) {
                    r.offsetX = startX + (GameConfig2.swordmanLimitX - startX) * ratio;
                } else {
                    // Snaps to the exact target so the right leg starts from swordmanLimitX, not from
                    // an overshoot.
                    r.offsetX = GameConfig2.swordmanLimitX;
                    state = 2;
                    stateTime = 0;
                    GameBindings.AnimationMapper.get(entity).playAnimation(0, "idle", true);
                }
                break;
            case 2: // short pause
                if (stateTime < 0.1f) break;
                stateTime = 0;
                state = 3;
                GameBindings.AnimationMapper.get(entity).playAnimation(0, "idle", true);
                // Captures the start point again so the right leg interpolates from where the left
                // leg ended.
                startX = OffsetMapper.get(entity).offsetX;
                break;
            case 3: // move back to middleX
                ratio = stateTime / 1.5f;
                r = OffsetMapper.get(entity);
                if (ratio < 1) {
                    r.offsetX = startX + (GameConfig2.middleX - startX) * ratio;
                } else {
                    r.offsetX = GameConfig2.middleX;
                    state = 4;
                    stateTime = 0;
                }
                break;
            case 4:
                if (stateTime < 0.5f) break;
                complete(stage, sortSystem, entity, dt);
                break;
        }
    }

}
