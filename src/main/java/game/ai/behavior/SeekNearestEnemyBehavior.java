/*
 * Twice a second, finds the nearest entity with status 64 by horizontal distance alone. It
 * searches GameUtil's targets for our group's row first and alienLayer only if the row gives
 * nothing. When that entity is in another group, a rush or jump attack is pushed onto this unit's
 * NodeStack.
 */
package game.ai.behavior;

import ecs.Entity;
import ecs.Stage2;
import ecs.utils.EntityArray;
import app.components.NodeStack;
import app.components.OffsetComponent;
import game.battle.skill.ActionPools;
import game.battle.skill.JumpAttack;
import game.battle.skill.RushAttackSkill;
import game.battle.skill.SwordmanAi;
import game.state.HeroState;
import game.state.RenderState;
import game.skill.GameUtil;
import app.assets.GameBindings;
import app.assets.GameConfig2;

import com.badlogic.gdx.math.MathUtils;
import com.kusoman.game.core.Components;

/** 距离优先
 * 距离远的时候,跳到接近对方的位置 */
public class SeekNearestEnemyBehavior extends TimedBehavior {
    HeroState unitData;
    OffsetComponent position;
    RenderState size;

    public SeekNearestEnemyBehavior() {
        // 每秒执行2次
        super(0.5f);
    }

    @Override
    public void attach(Entity entity) {
        super.attach(entity);
        unitData = GameBindings.fxDefs.get(entity);
        position = Components.rMapper.get(entity);
        size = GameBindings.shipDefs.get(entity);

    }

    @Override
    public boolean fire(Stage2 stage, float dt) {
        // 同行的对象
        EntityArray<Entity> sameRows = GameUtil.getRowTargets(unitData.group);
        Entity nearestEntity = null;
        // Candidates at 1000000 or farther are never picked, and ties keep the first entity seen.
        float currentDistance = 1000000;

        // A null row list goes straight to the alienLayer search.
        if (sameRows != null) {
            int rSize = sameRows.size();
            for (int i = 0; i < rSize; i++) {
                Entity has = sameRows.get(i);
                if (GameBindings.fxDefs.get(has).hasStatus(64)) {
                    float x2 = Components.rMapper.get(has).offsetX;
                    float dst = Math.abs(x2 - position.offsetX);
                    if (dst < currentDistance) {
                        nearestEntity = has;
                        currentDistance = dst;
                    }
                }
            }
        }
        // 同行没有目标时再找其他的
        if (nearestEntity == null) {
            // Skipped whenever the row gave any candidate, even one of our own group; in that case
            // fire returns false below.
            EntityArray<Entity> eldersRow = GameBindings.alienLayer;
            int eSize = eldersRow.size();
            for (int i = 0; i < eSize; i++) {
                Entity has = eldersRow.get(i);
                if (GameBindings.fxDefs.get(has).hasStatus(64)) {
                    float x2 = Components.rMapper.get(has).offsetX;
                    float dst = Math.abs(x2 - position.offsetX);
                    if (dst < currentDistance) {
                        // Prints once for each closer candidate, so a single tick can print
                        // several lines.
                        System.out.println("fightElder dst=" + dst);
                        nearestEntity = has;
                        currentDistance = dst;
                    }
                }
            }
        }
        if (nearestEntity != null) {
            HeroState eD = GameBindings.fxDefs.get(nearestEntity);
            int hisGrouId = eD.group;
            // Any group other than ours qualifies, group 0 included.
            if (hisGrouId != unitData.group) {
                // 只攻击不同派别的玩家
                NodeStack unit = Components.uMapper.get(this.target);
                OffsetComponent heroPositon = Components.rMapper.get(nearestEntity);
                SwordmanAi ai = (SwordmanAi) unit.find(SwordmanAi.TYPE_ID);
                // A rush needs a horizontal gap over 300, SwordmanAi flag 2108 already set and no
                // rush stacked; the flag is never set here.
                if (Math.abs(heroPositon.offsetX - position.offsetX) > 300f && ai.hasFlag(2108) && //
                !unit.containsId(RushAttackSkill.typeId)) {
                    // Delay 50 gives 15: the point is enemy x minus 15 from the left or plus 7.5
                    // from the right, clamped to heroX+120..maxX; y is the enemy's row plus half
                    // our height.
                    float col = (eD.delay * 0.3f) * (position.offsetX < heroPositon.offsetX ? -1 : 0.5f);
                    unit.push(ActionPools.createRushAttackSkill(MathUtils.clamp(heroPositon.offsetX + col, GameConfig2.heroX + 120, GameConfig2.maxX), //
                            GameUtil.rowY(eD.group) + size.height / 2, 0.2f, (long) (unitData.rollAttack() * 1f), eD.group, 3));
                } else if (!unit.containsId(JumpAttack.jumpAttackStateId)) {
                    unit.push(ActionPools.createJumpAttack(0.3f, eD.group));
                }
                // True once a foe is found, whether or not an action was pushed.
                return true;
            }
        }
        return false;
    }

    @Override
    public void dispose() {

    }

}
