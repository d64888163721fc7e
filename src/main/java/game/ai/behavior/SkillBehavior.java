/*
 * Chooses the unit's next skill on a 0.5-second timer. Every second fire adds one to a per-slot
 * counter, and a slot is ready when its counter reaches its threshold. A shuffled ready slot that
 * passes skillValue is written to HeroState.pendingSkill, and markUsed resets its counter and
 * draws a new threshold. The same cadence drives retreat, which counts delay down and then adds a
 * TaijiSword effect.
 */
package game.ai.behavior;

import ecs.Entity;
import ecs.Stage2;
import app.components.OffsetComponent;
import app.util.RandomUtil;
import app.data.table.AttackSkillTable.AttackSkillInfo;
import app.data.table.SkillSlotConfigs.SkillSlot;
import game.state.HeroState;
import game.state.RenderState;
import game.skill.effect.EffectFactory;
import game.skill.effect.TaijiSwordSkill;
import game.skill.GameUtil;
import app.artifact.BattleState;
import app.assets.GameBindings;
import app.assets.PlayerProfile;
import di.ServiceLocator;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.kusoman.game.core.Components;

/**
 * 使用技能
 */
public class SkillBehavior extends TimedBehavior {
    int delay;
    HeroState unitData;
    RenderState size;
    OffsetComponent position;
    BattleState skills;
    /**
     * Per skill type, the number of counting rounds since that slot was last used.
     */
    IntIntMap useCounts = new IntIntMap();
    /**
     * Per skill type, the rounds needed before the slot is ready again; with no entry, the slot's
     * cd is used.
     */
    IntIntMap nextReady = new IntIntMap();

    /**
     * Spare map swapped with useCounts on each rebuild, so no new map is allocated.
     */
    IntIntMap scratch = new IntIntMap();
    /**
     * Ready slots from the latest pickSkill pass, kept until the next pass clears them; isReady
     * answers from this list.
     */
    Array<SkillSlot> ready = new Array<>();
    int tick;
    PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);

    public SkillBehavior() {
        super(0.5f);
    }

    // 每两次调用累加一次各技能的计数
    private void rebuildCounts(Stage2 stage) {
        tick++;
        if (tick >= 2) {
            tick = 0;
            Array<SkillSlot> array = skills.levelConfig.getEntries();
            scratch.clear();
            for (int i = 0; i < array.size; i++) {
                SkillSlot slot = array.get(i);
                // Only types in the current level config are copied, so counts for slots no longer
                // listed drop out after the swap.
                scratch.put(slot.type, useCounts.get(slot.type, 0) + 1);
            }
            IntIntMap temp = useCounts;
            useCounts = scratch;
            scratch = temp;
            retreat(stage);
        }
    }

    private void pickSkill() {
        // 已经准备了下一次发动
        if (unitData.pendingSkill != 0)
            return;
        Array<SkillSlot> array = skills.levelConfig.getEntries();
        // Cleared only when no skill is pending; the early return above leaves the previous list
        // in place for isReady.
        ready.clear();
        // With cd 3 and a drawn offset of 1, a slot needs 4 rounds, about 4 seconds at one round
        // per two 0.5-second fires.
        for (int i = 0; i < array.size; i++) {
            SkillSlot slot = array.get(i);
            // 调用次数够了
            if (useCounts.get(slot.type, 0) >= nextReady.get(slot.type, slot.cd)) {
                ready.add(slot);
            }
        }
        int count = ready.size;
        if (count > 0) {
            // 洗牌
            for (int i = count - 1; i >= 0; i--) {
                // Swaps each position with one drawn by RandomUtil.randomInt(i), which randomises
                // which eligible slot is tried first.
                int r = RandomUtil.randomInt(i);
                SkillSlot temp = ready.get(i);
                ready.set(i, ready.get(r));
                ready.set(r, temp);
            }
            // 使用找到的第一个有效可用技能
            for (int i = 0; i < ready.size; i++) {
                SkillSlot s = ready.get(i);
                // >0表示合格
                int skill = skillValue(s);
                if (skill > 0) {
                    unitData.pendingSkill = skill;
                    // Only the first slot with a positive value is consumed; the others keep their
                    // counts and stay eligible for the next pass.
                    markUsed(s);
                    break;
                }
            }
        }
    }

    @Override
    public void attach(Entity entity) {
        super.attach(entity);
        tick = 0;
        unitData = GameBindings.fxDefs.get(entity);
        position = Components.rMapper.get(entity);
        size = GameBindings.shipDefs.get(entity);

        skills = ServiceLocator.get().getInstance(BattleState.class);
        // Pooled: the profile loaded now (a restart registers a new one).
        profile = ServiceLocator.get().getInstance(PlayerProfile.class);

        randomizeDelay();
    }

    public void randomizeDelay() {
        // Delay is 20 plus RandomUtil.randomInt(10) retreat rounds, and one round passes per two
        // fires of this timer.
        this.delay = RandomUtil.randomInt(10) + 20;
    }

    @Override
    public void dispose() {
        super.dispose();
        this.unitData = null;
        position = null;
        size = null;
    }

    private void retreat(Stage2 stage) {
        // While count2 is 0 the countdown pauses and no effect is added.
        if (skills.count2 == 0) {
            return;
        }
        if (delay > 0) {
            delay--;
        } else if (!GameUtil.hasPlayerEffect(target, TaijiSwordSkill.SKILL_ID)) {
            // Placed 0.4 of our height below the anchor; the check above stops a second TaijiSword
            // effect being added while one exists.
            GameUtil.addEffect(stage, target, EffectFactory.createTaijiSword(0f, -size.height * 0.4f));
        }
    }

    public void markUsed(SkillSlot slot) {
        this.useCounts.put(slot.type, 0);
        // The next threshold is cd plus an offset drawn from cdOffset, and counting restarts from
        // 0.
        this.nextReady.put(slot.type, slot.cd + RandomUtil.randomInt(slot.cdOffset));
    }

    @Override
    public boolean fire(Stage2 stage, float dt) {
        rebuildCounts(stage);
        pickSkill();

        return false;
    }

    public boolean isReady(int type) {
        for (int i = 0; i < ready.size; i++) {
            if (ready.get(i).type == type)
                return true;
        }
        return false;
    }

    public int getDelay() {
        return delay;
    }

    private int skillValue(SkillSlot s) {
        int skill = 0;
        // Type 5 qualifies only when our target is valid and shares our group or has group 0. Type
        // 2 adds a range check, and any other type is always eligible.
        switch (s.type) {
            case 5:
                Entity t = unitData.target;
                if (t == null || t.id == -1) {
                    break;
                }
                int hisGroup = GameBindings.fxDefs.get(t).group;
                if (hisGroup == unitData.group || hisGroup == 0) {
                    skill = s.getCurrentSkillId();
                }
                break;
            case 2:
                t = unitData.target;
                if (t == null || t.id == -1) {
                    break;
                }
                OffsetComponent targetPosition = Components.rMapper.get(t);
                hisGroup = GameBindings.fxDefs.get(t).group;
                if (hisGroup == unitData.group || hisGroup == 0) {
                    RenderState ts = GameBindings.shipDefs.get(t);
                    skill = s.getCurrentSkillId();
                    // 判断技能距离
                    AttackSkillInfo info = profile.attackSkills.getInfo(skill);
                    // Edge-to-edge gap: centre distance minus half of each width, e.g. 200 - 40/2
                    // - 30/2 = 165.
                    float distance = Math.abs(targetPosition.offsetX - position.offsetX) - ts.width / 2 - size.width / 2;
                    // param1 is the upper and param2 the lower bound of the gap; outside that band
                    // the slot is skipped for this pass.
                    if (distance <= info.param1 && distance >= info.param2) {
                        skill = info.id;
                    } else {
                        skill = 0;
                    }
                }
                break;
            default:
                skill = s.getCurrentSkillId();
        }
        return skill;
    }

    /**手动使用一个技能 */
    public void useSkill(int skill) {
        // Only resets the slot's counter and threshold; pendingSkill is not set, and an unknown id
        // is ignored.
        SkillSlot s = profile.getSwordmanSkills().getById(skill);
        if (s != null) {
            this.markUsed(s);
        }
    }
}
