/*
 * Drives one unit's attack on a one-second timer. Once the session flag and range checks pass, it
 * scores every entity in the top, middle and bottom layers and keeps the closest. If that entity
 * is in another nonzero group, a rush or jump attack is pushed onto the unit's own NodeStack.
 * attach has to run first, because it caches the HeroState, RenderState and GameSession that fire
 * reads.
 */
package game.ai.behavior;

import ecs.Entity;
import ecs.Stage2;
import ecs.utils.EntityArray;
import app.components.NodeStack;
import app.components.OffsetComponent;
import app.util.RandomUtil;
import game.battle.skill.ActionPools;
import game.battle.skill.JumpAttack;
import game.battle.skill.RushAttackSkill;
import game.battle.skill.SwordmanAi;
import game.state.HeroState;
import game.state.RenderState;
import game.skill.GameUtil;
import game.skill.SkillEffects3;
import app.game.state.GameSession;
import app.assets.GameBindings;
import app.assets.GameConfig2;
import di.ServiceLocator;

import com.badlogic.gdx.math.MathUtils;
import com.kusoman.game.core.Components;

/**
 * 速攻系技能
 * 1.0s攻击最近的目标
 * */
public class AssaultBehavior extends TimedBehavior {
    /**
     * Own HeroState from fxDefs; its group picks which layer counts as our row and which targets
     * are foes.
     */
    HeroState unitData;
    RenderState size;
    GameSession abilities;

    public AssaultBehavior() {
        super(1f);
    }

    @Override
    public void attach(Entity entity) {
        super.attach(entity);
        unitData = GameBindings.fxDefs.get(entity);
        size = GameBindings.shipDefs.get(entity);
        abilities = ServiceLocator.get().getInstance(GameSession.class);
    }

    @Override
    public boolean fire(Stage2 stage, float dt) {
        // Session flag 4 gates the whole behaviour; without it each tick does nothing and reports
        // false.
        if (!abilities.hasFlag(4)) {
            return false;
        }
        if (SkillEffects3.isInRange(this.target)) {
            return false;
        }
        // Can return an entity of our own group, or null when every layer is empty; the checks
        // below filter out both.
        Entity nextTarget = findNearestTarget();
        if (nextTarget == null || nextTarget.id == -1) {
            return false;
        }
        HeroState hisUnitData = GameBindings.fxDefs.get(nextTarget);
        int hisGrouId = hisUnitData.group;
        if (hisGrouId == 0 || hisGrouId == unitData.group) {
            // 只攻击不同派别的对象
            return false;
        }
        // This NodeStack and the position read below belong to this unit, since target is the
        // attached entity, not the chosen enemy.
        NodeStack unit = Components.uMapper.get(target);
        SwordmanAi ai = (SwordmanAi) unit.find(SwordmanAi.TYPE_ID);
        // A rush needs session flag 1 plus either SwordmanAi flag 2108, which is set after the
        // first rush, or a coin flip. Otherwise, or when a rush is already stacked, a jump attack
        // is pushed unless one is queued.
        if (abilities.hasFlag(1)
            && (ai.hasFlag(2108) || RandomUtil.randomBoolean())) {
            OffsetComponent heroPositon = Components.rMapper.get(target);
            OffsetComponent enemyPosition = Components.rMapper.get(nextTarget);
            if (!unit.containsId(RushAttackSkill.typeId)) {
                // Delay 100 gives 20, so the rush point is enemy x minus 20 when we are to the
                // left and plus 10 when to the right, then clamped to heroX+120..maxX.
                float col = (hisUnitData.delay * 0.2f) * (heroPositon.offsetX < enemyPosition.offsetX ? -1 : 0.5f);
                unit.push(ActionPools.createRushAttackSkill(MathUtils.clamp(enemyPosition.offsetX + col, GameConfig2.heroX + 120, GameConfig2.maxX), //
                        GameUtil.rowY(hisUnitData.group) + size.height / 2, 0.2f, (long) (unitData.rollAttack() * 1f), hisUnitData.group, 3));
                ai.setFlag(2108);
            } else if (!unit.containsId(JumpAttack.jumpAttackStateId)) {
                unit.push(ActionPools.createJumpAttack(0.3f, hisUnitData.group));
            }
        } else if (!unit.containsId(JumpAttack.jumpAttackStateId)) {
            unit.push(ActionPools.createJumpAttack(0.3f, hisUnitData.group));
        }
        // True once a foe is chosen, even if both actions were already stacked and nothing new was
        // pushed.
        return true;
    }

    @Override
    public void dispose() {
        super.dispose();
        this.target = null;
        unitData = null;
        size = null;
    }

    /**
     * 寻找攻击目标,按距离加权,不同行的距离加大
     * */
    private Entity findNearestTarget() {
        // Score is |dx| + |dy|×10, with the vertical term dropped on the layer numbered like our
        // group (top 1, middle 2, bottom 3): 50 across and 20 down in another row scores 250. Only
        // the top layer skips dead entities; ties keep the earlier hit.
        Entity tt = null;
        float grades = 999999;
        OffsetComponent heroPositon = Components.rMapper.get(this.target);
        EntityArray<Entity> top = GameBindings.topLayer;
        for (int i = 0, s = top.size(); i < s; i++) {
            final Entity has = top.get(i);
            if (Components.nMapper.get(has).isAlive()) {
                OffsetComponent has2position = Components.rMapper.get(has);
                float distance = Math.abs(has2position.offsetX - heroPositon.offsetX) + Math.abs(has2position.offsetY - heroPositon.offsetY) * (unitData.group == 1 ? 0 : 10);
                if (distance < grades) {
                    tt = has;
                    grades = distance;
                }
            }
        }
        EntityArray<Entity> middle = GameBindings.middleLayer;
        for (int i = 0, s = middle.size(); i < s; i++) {
            Entity has = middle.get(i);
            OffsetComponent has2position = Components.rMapper.get(has);
            float distance = Math.abs(has2position.offsetX - heroPositon.offsetX) + Math.abs(has2position.offsetY - heroPositon.offsetY) * (unitData.group == 2 ? 0 : 10);
            if (distance < grades) {
                tt = has;
                grades = distance;
            }
        }
        EntityArray<Entity> bottom = GameBindings.bottomLayer;
        for (int i = 0, s = bottom.size(); i < s; i++) {
            Entity has = bottom.get(i);
            OffsetComponent has2position = Components.rMapper.get(has);
            float distance = Math.abs(has2position.offsetX - heroPositon.offsetX) + Math.abs(has2position.offsetY - heroPositon.offsetY) * (unitData.group == 3 ? 0 : 10);
            if (distance < grades) {
                tt = has;
                grades = distance;
            }
        }
        return tt;
    }
}
