/*
 * Collects the swordsman's run modifiers from the current PlayerProfile into public fields and
 * weighted skill pools that other code reads after load(). load() clears everything and picks the
 * level row for the swordsman's current level. It then fills the primary and secondary pools from
 * active skill slots, adds passive bonuses from level rows up to the current one, and applies
 * equipped extended skills through processEvents, so later steps add onto earlier sums. Once every
 * field is set, it posts message 72 on the GameScreen event bus. Until load() has run, levelInfo
 * is null and getReward and computeStars cannot be used.
 */
package app.game.state;

import app.assets.GameScreen;
import app.assets.PlayerProfile;
import app.battle.MessageEvent;
import app.data.table.MonsterTable2;
import app.data.table.SkillSlotConfigs;
import app.data.table.SkillTreeConfigs;
import app.data.table.TowerConfigs;
import app.util.SecureInt;
import app.util.WeightedItemPool;
import di.ServiceLocator;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.IntSet;

import java.util.Iterator;
import java.util.Map;

public class GameSession {

    TowerConfigs.TowerLevel levelInfo;
    /**
     * Passive sums built in load(): each is a table value divided by 100, so 15 in the table
     * becomes 0.15.
     */
    public float totalBonus, speedBonus, defenseBonus, dashBonus, luckBonus;
    public int extraTime, maxPrimary, maxSecondary;
    public float anchorX, anchorY, targetX, targetY;
    public float boostA, boostB, boostC, critChance, critDamage, timeScale;
    /**
     * Bit set built by addFlag from equipped extended skills. The bits used are 1, 2, 4, 32, 64
     * and 128, and hasFlag tests them.
     */
    public int flags;
    /**
     * Share of max HP the swordsman heals per second, through the regeneration orb
     * EntityFactory.createSwordman gives him when this is above 0. No passive, extended skill or
     * table of this tree raises it yet, so load() leaves it at 0.
     */
    public float regen;

    /**
     * Weighted pools of skill ids built in load(). Each also gets a filler id carrying the weight
     * the slots leave over from 100.
     */
    private WeightedItemPool primaryPool = new WeightedItemPool();
    private WeightedItemPool secondaryPool = new WeightedItemPool();
    /**
     * Category 3 slots are kept whole here rather than drawn from a pool.
     */
    private Array<SkillSlotConfigs.SkillSlot> entries = new Array();
    /**
     * Ids of passive skills granted by level rows at or below the current level.
     */
    private IntSet trackedIds = new IntSet();
    /**
     * Maps each skill id to the level of the row that lists it.
     */
    private IntIntMap valueMap = new IntIntMap();
    /**
     * Starts at 2 and changes only through setSpeedScale; resetStats leaves it alone, so it
     * survives load().
     */
    private float speedScale = 2;
    PlayerProfile game = ServiceLocator.instance().getInstance(PlayerProfile.class);

    /**
     * Applies each equipped extended skill, using its stored value as the index into that node's
     * per-level parameter arrays; a stored 2 reads paramf1[2]. Type 1 and type 2 nodes also raise
     * maxPrimary or maxSecondary to the highest node index seen.
     */
    private void processEvents(PlayerProfile profile) {
        Iterator<IntMap.Entry<SecureInt>> iterator = profile.playerData.swordsman.equippedSkills.entries().iterator();
        while (iterator.hasNext()) {
            IntMap.Entry<SecureInt> entry = iterator.next();
            int skillId = entry.key;
            int levelIndex = entry.value.getValue();
            SkillTreeConfigs.SkillTreeNode item = profile.swordmanExtendSkills.getById(skillId);
            int type = item.type;
            if (type == 1) {
                maxPrimary = Math.max(maxPrimary, item.index);
            } else if (type == 2) {
                maxSecondary = Math.max(maxSecondary, item.index);
            }

            // Ids 1 to 5 and 12 only set flag bits. Ids 7, 13, 14 and 15 add onto totals, and 6, 8
            // and 11 assign values. Ids without a case change nothing past the max tracking above.
            switch (skillId) {
                case 1:
                    addFlag(4);
                    break;
                case 2:
                    addFlag(2);
                    break;
                case 3:
                    addFlag(1);
                    break;
                case 4:
                    System.out.println("addTrackTarget....");
                    addFlag(32);
                    break;
                case 5:
                    addFlag(64);
                    break;
                case 6:
                    anchorX = item.paramf1[levelIndex];
                    anchorY = item.paramf2[levelIndex];
                    break;
                case 7:
                    dashBonus += item.paramf1[levelIndex];
                    break;
                case 8:
                    targetX = item.paramf1[levelIndex];
                    targetY = item.paramf2[levelIndex];
                    break;
                case 11:
                    extraTime = item.parami1[levelIndex];
                    break;
                case 12:
                    addFlag(128);
                    break;
                case 13:
                    boostB += item.paramf1[levelIndex];
                    break;
                case 14:
                    boostA += item.paramf1[levelIndex];
                    break;
                case 15:
                    boostC += item.paramf1[levelIndex];
                    break;
            }

        }
    }

    /**
     * OR-ing means setting a bit that is already set changes nothing.
     */
    private void addFlag(int flag) {
        flags |= flag;
    }

    /**
     * Must run first in load() because most stats accumulate with +=. Without it, a second load()
     * would count every bonus twice.
     */
    private void resetStats() {
        totalBonus = 0;
        speedBonus = 0;
        defenseBonus = 0;
        dashBonus = 0;
        luckBonus = 0;
        flags = 0;
        anchorY = 0;
        anchorX = 0;
        targetX = 0;
        targetY = 0;
        extraTime = 0;
        boostA = 0;
        boostC = 0;
        critChance = 0;
        critDamage = 0;
        boostB = 0;
        timeScale = 0;
        regen = 0;
        maxPrimary = 0;
        maxSecondary = 0;
        primaryPool.clear();
        secondaryPool.clear();
        entries.clear();
        trackedIds.clear();
        valueMap.clear();
    }

    public void load() {
        resetStats();
        // The profile loaded now (a restart registers a new one).
        game = ServiceLocator.instance().getInstance(PlayerProfile.class);
        // Row of the swordsman's level table for his current level; getReward and computeStars
        // read it.
        this.levelInfo = game.getSwordman().getByLevel(game.playerData.swordsman.getLevel());

        //ADD SKILL PRIMARY/SECONDARY LISTS
        int pRate = 0;
        int sRate = 0;
        // Each active slot contributes the skill id at its stored index. Category 1 goes to the
        // primary pool, category 3 to entries, and any other category to the secondary pool.
        for (Map.Entry<Integer, SecureInt> entry : game.playerData.swordsman.actSkills.entrySet()) {
            SkillSlotConfigs.SkillSlot slot = game.getSwordmanSkills().getById(entry.getKey());
            int id = slot.skillIds[entry.getValue().getValue()];

            if (slot.category == 1) {
                primaryPool.addItem(id, slot.chance);
                pRate += slot.chance;
            } else if (slot.category == 3) {
                entries.add(slot);
            } else {
                secondaryPool.addItem(id, slot.chance);
                sRate += slot.chance;
            }
        }
        // The filler ids 1 and 2000 take whatever weight the slots leave. Primary slots with
        // chances 20 and 30 give pRate 50, so id 1 gets weight 50.
        primaryPool.addItem(1, 100 - pRate);
        secondaryPool.addItem(2000, 100 - sRate);

        //ADD NEW PASSIVE SKILLS AND BONUS VALUE MAPS
        Array<TowerConfigs.TowerLevel> levels = game.getSwordman().getLevels();
        int current = game.playerData.swordsman.getLevel();
        for (int i = 0; i < levels.size; i++) {
            TowerConfigs.TowerLevel level = levels.get(i);

            // Only rows at or below the current level with a nonzero skill id grant their passive.
            // At level 12, rows for levels 5 and 10 count and a row for 15 does not.
            if (level.level <= current && level.skillId != 0) {
                MonsterTable2.MonsterEntry entry = game.passiveSkills.findById(level.skillId);
                totalBonus += entry.dmg / 100.0f;
                speedBonus += entry.criDmg / 100.0f;
                defenseBonus += entry.criChance / 100.0f;
                dashBonus += entry.agility / 100.0f;
                luckBonus += entry.hp / 100.0f;
                trackedIds.add(level.skillId);
            }
            // Runs for every row, granted or not, so getMappedValue can report the level that
            // lists a skill. An id listed on several rows keeps the last row's level.
            valueMap.put(level.skillId, level.level);
        }

        // Runs after the passive loop, so skill 7 adds onto the dashBonus the passives already
        // summed.
        processEvents(game);
        if (game.playerData.swordsman.bigSword) {
            // Fixed values that replace, rather than add to, the zeroes left by resetStats.
            critChance = 0.15f;
            critDamage = 0.1f;
        }
        timeScale = game.playerData.swordsman.getSkillBonusTotal();
        // Posted last, so listeners see the finished values.
        ServiceLocator.instance().getInstance(GameScreen.class).eventBus.post(MessageEvent.create(72));
    }

    public boolean isTracked(int id) {
        return trackedIds.contains(id);
    }

    public WeightedItemPool getPrimaryPool() {
        return primaryPool;
    }

    public TowerConfigs.TowerLevel getLevelInfo() {
        return levelInfo;
    }

    public long getReward() {
        // Level damage is scaled by the passive total and truncated. Damage 200 with totalBonus
        // 0.25 gives 250.
        return (long) (levelInfo.damage * (1.0f + totalBonus));
    }

    public Array<SkillSlotConfigs.SkillSlot> getEntries() {
        return entries;
    }

    public float getSpeedScale() {
        return speedScale;
    }

    public int getMappedValue(int id) {
        // Returns 0 for ids that no level row lists.
        return valueMap.get(id, 0);
    }

    public void setSpeedScale(float scale) {
        speedScale = scale;
    }

    public int computeStars() {
        int level = levelInfo.level;
        // every full block of 100 levels is weighted less than the one before
        int[] arr = {4, 3, 2, 1};
        int total = 0;
        int tier = 0;
        // Level 250 gives 400 for the first block and 300 for the second; the remaining 50 at
        // weight 2 add 100, for 800. Level 100 stays in the first block and gives 400.
        while (level > 100) {
            total += arr[tier] * 100;
            tier = Math.min(tier + 1, arr.length - 1);
            level -= 100;
        }
        return total + level * arr[tier];
    }

    public boolean hasFlag(int flag) {
        // True if any bit of the argument is set, so passing 3 asks for bit 1 or bit 2.
        return (flag & flags) != 0;
    }
}
