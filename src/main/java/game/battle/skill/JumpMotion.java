/*
 * Moves the entity vertically from its current height to the lane chosen by targetIndex, 66 above
 * that lane's Y. It is marked as jumping until it lands, then records the new lane and completes.
 * setTarget can change the lane mid-jump by ending the jump, so the next tick snaps to the new
 * lane.
 */
package game.battle.skill;

import app.assets.GameBindings;
import app.components.OffsetComponent;
import app.game.system.DepthSortSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import ecs.Entity;
import ecs.Stage2;
import com.badlogic.gdx.math.Interpolation;
import com.kusoman.game.core.Components;
import game.state.ActorFlags;
import game.skill.GameUtil;

public class JumpMotion extends StepAction {
    public static final int typeId = IdGenerator.generate();

    public int targetIndex;      // 目标索引
    public float duration;       // 跳跃时长

    private float elapsed;
    private float startY,targetY;
    public JumpMotion() { actionId = typeId; }

    // 核心逻辑：中途变向
    public void setTarget(int newIndex) {
        if (targetIndex == newIndex) return;
        // 直接结束当前跳跃，下一帧吸附到新的 Lane，也就是瞬移
        elapsed = duration;
        this.targetIndex = newIndex;
        this.targetY = GameUtil.laneY(targetIndex) + 66.0f;
    }

    @Override
    protected void start(Stage2 world, DepthSortSystem depthSort, Entity e, float dt) {
        elapsed = 0;
        var dc = Components.rMapper.get(e);
        startY = dc.offsetY; // 记录当前位置，因为此时y是原来的，所以当前高y是上次跳的结果
        targetY = GameUtil.laneY(targetIndex)+66.0f;
        //启动动画
        GameUtil.playAnimation(e,"jump",false,true, 1.5f);
        ActorFlags flags = GameBindings.cardDefs.get(e);
        flags.jumping=true;
    }

    @Override
    public void tick(Stage2 world, DepthSortSystem depthSort, Entity e, float dt) {
        elapsed += dt;
        float progress = elapsed / duration;

        // pow3Out moves fast early and slows toward the end. At progress 0.5 it gives 1-(0.5)^3 =
        // 0.875 of the height change.
        float posOffset = Interpolation.pow3Out.apply(progress);

        OffsetComponent dc = Components.rMapper.get(e);

        // Y轴计算：如果正在飞，更新坐标；如果到了，吸附到新的 Lane
        if (progress < 1.0f) {
            dc.offsetY = startY + (targetY - startY) * posOffset;
        } else {
            dc.offsetY = targetY;
            // 跳跃完成，更新逻辑数据
            ActorFlags flags = GameBindings.cardDefs.get(e);
            // lane changes only on landing, so during a jump it still holds the old lane.
            flags.lane = targetIndex;
            flags.jumping = false;

            complete(world, depthSort, e,dt);
        }

    }
}
