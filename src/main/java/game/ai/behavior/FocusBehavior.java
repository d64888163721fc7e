/*
 * Every 0.3 seconds attacks the entity held in GameState.cardSlot15, if it is valid and in another
 * group. It pushes a rush skill when the enemy is far away, and otherwise a jump attack, onto this
 * unit's NodeStack.
 */
package game.ai.behavior;

import ecs.Entity;
import ecs.Stage2;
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
import app.assets.GameState;

import com.badlogic.gdx.math.MathUtils;
import com.kusoman.game.core.Components;

public class FocusBehavior extends TimedBehavior {

    /**
     * Own position, cached by attach; the horizontal gap to the focus target is measured from it.
     */
    OffsetComponent position;
    RenderState size;
    HeroState unitData;

    public FocusBehavior() {
        super(0.3f);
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
        Entity nextTarget = GameState.cardSlot15;
        if (nextTarget != null && nextTarget.id != -1) {
            HeroState hisUnitData = GameBindings.fxDefs.get(nextTarget);
            // Any group other than ours qualifies, including group 0.
            if (hisUnitData.group != unitData.group) {
                NodeStack unit = Components.uMapper.get(this.target);
                OffsetComponent heroPositon = Components.rMapper.get(nextTarget);
                SwordmanAi ai = (SwordmanAi) unit.find(SwordmanAi.TYPE_ID);
                // A rush needs a horizontal gap over 300, SwordmanAi flag 2108 already set and no
                // rush on the stack; this behaviour never sets that flag itself.
                if (Math.abs(heroPositon.offsetX - position.offsetX) > 300f && ai.hasFlag(2108) && //
                !unit.containsId(RushAttackSkill.typeId)) {
                    // Delay 100 gives 30: the rush point is enemy x minus 30 when we are to the
                    // left, plus 15 when to the right, then clamped to heroX+120..maxX.
                    float col = (hisUnitData.delay * 0.3f) * (position.offsetX < heroPositon.offsetX ? -1 : 0.5f);
                    unit.push(ActionPools.createRushAttackSkill(MathUtils.clamp(heroPositon.offsetX + col, GameConfig2.heroX + 120, GameConfig2.maxX), //
                            GameUtil.rowY(hisUnitData.group) + size.height / 2, 0.2f, (long) (unitData.rollAttack() * 1f), hisUnitData.group, 3));
                } else if (!unit.containsId(JumpAttack.jumpAttackStateId)) {
                    unit.push(ActionPools.createJumpAttack(0.3f, hisUnitData.group));
                }
                // True whenever a foe is held, even if no new action was pushed.
                return true;
            }
        }
        return false;
    }
}
