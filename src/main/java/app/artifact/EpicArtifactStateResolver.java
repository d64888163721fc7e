/*
 * Turns the player's artifact levels into flat bonus fields. resolve zeroes every field, then
 * derives the attack interval and hero damage from the wand mods up to the level of artifact 1,
 * and writes that interval into the shared BattleState. It then applies the contract table (level
 * of artifact 3), the skill-card table (4) and the soul table (5). While foreignLand is set, each
 * of these is applied only if the swordsman level reaches the count GameConfig2.levelCountMap
 * holds for that id. Last, the status entries of artifacts 7, 8 and 11 are applied, so each
 * resolve fully replaces the previous results.
 */
package app.artifact;

import com.badlogic.gdx.utils.Array;
import app.assets.GameConfig2;
import app.assets.PlayerProfile;
import app.data.table.ArtifactSkillTable;
import app.data.table.ArtifactTable2;
import app.data.table.ModTable;
import app.data.table.PetSkillTable;
import app.data.table.SkillLevelTable;
import di.ServiceLocator;

/**
 * 解析神器的当前状态（等级）
 *
 */
public class EpicArtifactStateResolver {
    ////////////////////////////////////////////////////////////////////////
    public float wandBps;                   // 魔法法杖，攻速
    /**
     * The sum of dmgAdded over every wand mod at or below the wand level.
     */
    public float heroDmgPercent;

    ////////////////////////////////////////////////////////////////////////    
    // 各个神器加成后的详细参数

    public float billyDurationAdded;        // 比利
    public float billyBurningPercentAdded;
    public float watsonDurationAdded;       // 华生
    public float watsonSpeedAdded;
    public float thunderDurationAdded;      // 雷霆

    public float rockExplodeDmgAdded;  // 石之灵卡

    public float linseyCureAdded;           // 玲希
    public int fenlyCriDmgAdded;           // 菲恩
    public float iceResistAdded;            // 冰雪
    /**
     * Taken from the rate of contract pet 8.
     */
    public float iceShieldHpAdded;
    public float barlongExtractAdded;
    public float tigrexDmgAdded;
    public int goldenCoin1Added;
    public int goldenCoin2Added;
    public int shieldRecoverAdded;

    public int skillSlowSpeedAdded;         // 减速灵卡
    public float skillSlowDurationAdded;
    public int skillCureAdded;              // 治愈灵卡
    public int skillShieldDurationAdded;    // 护盾灵卡
    /**
     * Together with the shield duration and HP, taken from skill-card type 7.
     */
    public float skillShieldResistAdded;          
    public float skillShieldHpAdded;
    public int skillReduceDmgDurationAdded; // 减伤灵卡
    public float skillReduceDmgAdded;
    public float skillCloneChanceAdded;     // 影分身灵卡
    public float skillCloneDmgAdded;
    public float goldenBubbleDurationAdded; // 金泡泡灵卡
    public float goldenBubbleResistAdded;
    public float damageDeepAdded;           // 创伤深红灵卡
    /**
     * The rate of skill-card type 14, while damageDeepAdded comes from its param1.
     */
    public float damageDeepBonus;
    public int chainLightingUnitAdded;      // 连锁闪电灵卡
    public float chainLightningDmgAdded;
    public float fireworldDmgAdded;         // 火焰世界灵卡
    public float fireworldChanceAdded;
    public float iceCircleDmgAdded;         // 冰环灵卡
    public float iceCircleChanceAdded;
    public float extraChanceAdded;          // 魔法强化灵卡
    /**
     * Comes from param1 of type 20, scaled by 1/100, and not from a rate.
     */
    public float extraChanceBonus;
    /**
     * Only ever 0 or 1. The dragon count and the three hero revive values below are maxima over
     * all unlocked soul rows.
     */
    public int heroReviveCount;             // 复活灵卡
    public int dragonReviveCount;
    public float heroReviveDmgAddPercent;
    public float heroReviveBuffDuration;
    public float heroReviveBuffValue;
    /**
     * Both come from artifact 8's status arrays, at the entry for its level.
     */
    public float reviveBonusA;
    public float reviveBonusB;
    /**
     * The type and value come from artifact 7's status arrays.
     */
    public int dragonReviveType;
    public float dragonReviveValue;
    /**
     * Comes from artifact 11's status array.
     */
    public float passiveFloorAdded;


    /**
     * 重置各参数到0初始状态
     */
    private void resetFields() {
        // Every field returns to zero, so lowering a level and resolving again cannot leave an old
        // bonus behind.
        wandBps = 0.0f;
        heroDmgPercent = 0.0f;

        // 神灵加成到0
        billyDurationAdded = 0.0f;
        billyBurningPercentAdded = 0.0f;
        watsonDurationAdded = 0.0f;
        watsonSpeedAdded = 0.0f;
        thunderDurationAdded = 0.0f;
        rockExplodeDmgAdded = 0.0f;
        linseyCureAdded = 0.0f;
        fenlyCriDmgAdded = 0;
        iceResistAdded = 0.0f;
        iceShieldHpAdded = 0.0f;
        barlongExtractAdded = 0.0f;
        tigrexDmgAdded = 0.0f;
        goldenCoin1Added = 0;
        goldenCoin2Added = 0;
        shieldRecoverAdded = 0;

        // 灵卡加成到0
        skillSlowSpeedAdded = 0;
        skillSlowDurationAdded = 0.0f;
        skillCureAdded = 0;
        skillShieldDurationAdded = 0;
        skillShieldResistAdded = 0.0f;
        skillShieldHpAdded = 0.0f;
        skillReduceDmgDurationAdded = 0;
        skillReduceDmgAdded = 0.0f;
        skillCloneChanceAdded = 0.0f;
        skillCloneDmgAdded = 0.0f;
        goldenBubbleDurationAdded = 0.0f;
        goldenBubbleResistAdded = 0.0f;
        damageDeepAdded = 0.0f;
        damageDeepBonus = 0.0f;
        chainLightingUnitAdded = 0;
        chainLightningDmgAdded = 0.0f;
        fireworldDmgAdded = 0.0f;
        fireworldChanceAdded = 0.0f;
        iceCircleDmgAdded = 0.0f;
        iceCircleChanceAdded = 0.0f;
        extraChanceAdded = 0.0f;
        extraChanceBonus = 0.0f;
        heroReviveCount = 0;
        dragonReviveCount = 0;
        heroReviveDmgAddPercent = 0.0f;
        heroReviveBuffDuration = 0.0f;
        heroReviveBuffValue = 0.0f;
        reviveBonusA = 0.0f;
        reviveBonusB = 0.0f;
        dragonReviveType = 0;
        dragonReviveValue = 0.0f;

        // 其他神器加成到0
        passiveFloorAdded = 0.0f;
    }

    /**
     * 计算神器
     */
    public void resolve() {
        // Must run first: the loops below only assign on matching rows, and the Math.max steps in
        // the revive pass assume a starting value of zero.
        resetFields();

        PlayerProfile profile = ServiceLocator.getContainer().getInstance(PlayerProfile.class);

        PlayerData data = profile.playerData;

        final boolean foreignLand = data.foreignLand;
        final int swordsmanLevel = data.swordsman.getLevel();

        // 神器本身
        int word = data.getEpicArtifactLevel(1);
        Array<ModTable.Mod> mods = profile.artifactWands.getMods();
        for (int i = 0, s = mods.size; i < s; ++i) {
            ModTable.Mod mod = mods.get(i);
            if (mod.level > word) continue;

            // Interval = 1 / (bps / divisor). Example: bps 4 outside foreignLand gives 1/4 = 0.25;
            // inside foreignLand gives 1/(4/2) = 0.5.
            float bps = 1.0f / (mod.bps / (foreignLand ? 2 : 1));
            // Zero means unset, so the first qualifying mod is taken and afterwards the smallest
            // interval is kept. Mods giving 0.5 and then 0.25 leave 0.25.
            if (wandBps == 0.0f || wandBps > bps) {
                wandBps = bps;
            }

            heroDmgPercent += mod.dmgAdded;
        }

        // Written even when no mod qualified, in which case the interval is 0.
        ServiceLocator.getContainer().getInstance(BattleState.class).interval = wandBps;

        // Outside foreignLand this always applies. Inside, the swordsman level must reach the
        // count stored for key 3, and a missing key counts as 0 and so always passes.
        if (!foreignLand || swordsmanLevel >= GameConfig2.levelCountMap.get(3, 0)) {
            // 天使契约
            applyPassiveEffects(profile, data.getEpicArtifactLevel(3));
        }
        if (!foreignLand || swordsmanLevel >= GameConfig2.levelCountMap.get(4, 0)) {
            // 灵卡
            applySkillEffects(profile, data.getEpicArtifactLevel(4));
        }
        if (!foreignLand || swordsmanLevel >= GameConfig2.levelCountMap.get(5, 0)) {
            // 神器灵魂
            applyReviveEffects(profile, data.getEpicArtifactLevel(5));
        }
        // 神器
        applyStatusEffects(profile);
    }

    /**
     * 计算神器
     * @param profile
     */
    private void applyStatusEffects(PlayerProfile profile) {
        ArtifactTable2 epicArtifacts = profile.epicArtifacts;
        PlayerData data = profile.playerData;
        final int swordsmanLevel = data.swordsman.getLevel();
        for (ArtifactTable2.ArtifactInfo info : epicArtifacts.getArtifacts().values()) {
            // Artifacts at level 0 or below contribute nothing.
            final int level = info.levelCounter.getValue();
            if (level <= 0) {
                continue;
            }
            // The levelCountMap key here is the artifact's own id.
            if (!data.foreignLand || (level > 0 && swordsmanLevel >= GameConfig2.levelCountMap.get(info.artifactId, 0))) {
                applyStatusEntry(info, level);
            }
        }
    }

    /**
     * 应用到具体的神器
     * @param info
     * @param level
     */
    private void applyStatusEntry(ArtifactTable2.ArtifactInfo info, int level) {
        // Turns the level into a 0-based index: level 1 reads entry 0, so each param array needs
        // at least level entries.
        int l = level - 1;
        // Only ids 7, 8 and 11 set fields; any other id leaves the fields unchanged.
        switch (info.artifactId) {
        case 7:
            dragonReviveType = info.paramInts1[l];
            dragonReviveValue = info.paramFloats1[l];
            break;
        case 8:
            reviveBonusA = info.paramFloats1[l];
            reviveBonusB = info.paramFloats2[l];
            break;
        case 11:
            passiveFloorAdded = info.paramFloats1[l];
            break;
        default:
        }
    }

    /**
     * 应用到神器灵卡
     * @param profile
     * @param l
     */
    private void applySkillEffects(PlayerProfile profile, final int l) {
        // Rows above level l are skipped. When several unlocked rows map to one type, the last one
        // in table order wins, because each case assigns.
        Array<ArtifactSkillTable.ArtifactSkill> skills = profile.artifactHeroSkills.getSkills();
        for (int i = 0, s = skills.size; i < s; ++i) {
            ArtifactSkillTable.ArtifactSkill skill = skills.get(i);
            if (skill.level > l) continue;

            // The type comes from the hero skill looked up by skillId, not from the artifact skill
            // row.
            switch (profile.heroSkills.getById(skill.skillId).type) {
            case 7: // 护盾
                skillShieldDurationAdded   = skill.param1;
                skillShieldResistAdded      = skill.rate;
                // param2 is scaled by 1/100, so 25 becomes 0.25, while rate is used as stored.
                skillShieldHpAdded          = skill.param2 / 100.0f;
                break;
            case 6: // 减速
                skillSlowDurationAdded = skill.rate;
                skillSlowSpeedAdded     = skill.param1;
                break;
            case 5: // 治愈
                skillCureAdded = skill.param1;
                break;
            case 8:
                skillReduceDmgDurationAdded = skill.param1;
                skillReduceDmgAdded         = skill.rate;
                break;
            case 9:
                // The chance is param1/100, and the damage is rate, unscaled.
                skillCloneChanceAdded   = skill.param1 / 100.0f;
                skillCloneDmgAdded      = skill.rate;
                break;
            case 12:
                goldenBubbleDurationAdded   = skill.param1;
                goldenBubbleResistAdded     = skill.param2 / 100.0f;
                break;
            case 14:
                damageDeepAdded = skill.param1 / 100.0f;
                damageDeepBonus = skill.rate;
                break;
            case 13: // 连锁闪电
                chainLightingUnitAdded      = skill.param1;
                chainLightningDmgAdded      = skill.param2 / 100.0f;
                break;
            case 15:
                // Type 15 sets only the damage and type 17 only the chance, so both rows must be
                // unlocked for both fields to be set.
                fireworldDmgAdded = skill.param1 / 100.0f;
                break;
            case 17:
                fireworldChanceAdded = skill.param1 / 100.0f;
                break;
            case 18:
                iceCircleDmgAdded = skill.rate;
                iceCircleChanceAdded = skill.param1 / 100.0f;
                break;
            case 19:
                // Type 19 sets only extraChanceAdded; extraChanceBonus is set by type 20.
                extraChanceAdded = skill.param1 / 100.0f;
                final float bonus = skill.rate;
                break;
            case 20:
                extraChanceBonus = skill.param1 / 100.0f;
                break;
            default:
            }
        }
    }

    /**
     * 应用到神器灵魂
     * @param profile
     * @param l
     */
    private void applyReviveEffects(PlayerProfile profile, final int l) {
        // Soul rows above level l are skipped.
        final Array<SkillLevelTable.SkillLevel> levels = profile.artifactSouls.getLevels();
        for (int i = 0, s = levels.size; i < s; ++i) {
            SkillLevelTable.SkillLevel lv = levels.get(i);
            if (lv.level > l) continue;

            // Type 1 turns on a single hero revive and keeps the largest dragon count seen.
            if (lv.type == 1) {
                heroReviveCount = 1;
                dragonReviveCount = Math.max(dragonReviveCount, lv.param1);
            } else if (lv.type == 2) {
                // Each maximum is taken separately, so the values may come from different rows.
                // Rows (param1 20, rate1 3) and (param1 10, rate1 5) give 0.2 and 5.
                heroReviveDmgAddPercent = Math.max(heroReviveDmgAddPercent, lv.param1 / 100.0f);
                heroReviveBuffDuration = Math.max(heroReviveBuffDuration, lv.rate1);
                heroReviveBuffValue = Math.max(heroReviveBuffValue, lv.rate2);
            }
        }
    }

    /**
     * 应用到天使契约
     * @param profile
     * @param l
     */
    private void applyPassiveEffects(PlayerProfile profile, final int l) {
        // Contract rows at or below level l are applied by petId. The last unlocked row for a pet
        // wins, and ids outside 1 to 11 are ignored.
        final Array<PetSkillTable.PetLevelInfo> levels = profile.artifactContracts.getLevels();
        for (int i = 0, s = levels.size; i < s; ++i) {
            PetSkillTable.PetLevelInfo lv = levels.get(i);
            if (lv.level > l) continue;

            switch (lv.petId) {
            case 1:
                billyDurationAdded           = lv.param1;
                billyBurningPercentAdded     = lv.rate;
                break;
            case 2:
                thunderDurationAdded = lv.rate;
                break;
            case 3:
                watsonDurationAdded  = lv.param1;
                watsonSpeedAdded     = lv.rate;
                break;
            case 4:
                tigrexDmgAdded = lv.rate;
                break;
            case 5:
                linseyCureAdded = lv.rate;
                break;
            case 6:
                rockExplodeDmgAdded = lv.rate;
                break;
            case 7:
                fenlyCriDmgAdded = lv.param1;
                break;
            case 8:
                // The resist is param1 scaled by 1/100, while the shield HP is rate as stored.
                iceResistAdded  = lv.param1 / 100.0f;
                iceShieldHpAdded = lv.rate;
                break;
            case 9:
                barlongExtractAdded = lv.param1 / 100.0f;
                break;
            case 10:
                // Contract pet 10 is the only case that reads param2.
                goldenCoin1Added = lv.param1;
                goldenCoin2Added = lv.param2;
                break;
            case 11:
                shieldRecoverAdded = lv.param1;
                break;
            }
        }
    }

    @Override
    public String toString() {
        return "EpicArtifactStateResolver ["
                + "wandBps=" + wandBps
                + ", heroDmgPercent=" + heroDmgPercent
                + ", billyDurationAdded=" + billyDurationAdded
                + ", billyBurningPercentAdded=" + billyBurningPercentAdded
                + ", watsonDurationAdded=" + watsonDurationAdded
                + ", watsonSpeedAdded=" + watsonSpeedAdded
                + ", thunderDurationAdded=" + thunderDurationAdded
                + ", rockExplodeDmgAdded=" + rockExplodeDmgAdded
                + ", linseyCureAdded=" + linseyCureAdded
                + ", fenlyCriDmgAdded=" + fenlyCriDmgAdded
                + ", iceResistAdded=" + iceResistAdded
                + ", iceShieldHpAdded=" + iceShieldHpAdded
                + ", barlongExtractAdded=" + barlongExtractAdded
                + ", tigrexDmgAdded=" + tigrexDmgAdded
                + ", goldenCoin1Added=" + goldenCoin1Added
                + ", goldenCoin2Added=" + goldenCoin2Added
                + ", skillSlowSpeedAdded=" + skillSlowSpeedAdded
                + ", skillSlowDurationAdded=" + skillSlowDurationAdded
                + ", skillCureAdded=" + skillCureAdded
                + ", skillShieldDurationAdded=" + skillShieldDurationAdded
                + ", skillShieldResistAdded=" + skillShieldResistAdded
                + ", skillShieldHpAdded=" + skillShieldHpAdded
                + ", skillReduceDmgDurationAdeed=" + skillReduceDmgDurationAdded
                + ", skillReduceDmgAdded=" + skillReduceDmgAdded
                + ", skillCloneChanceAdded=" + skillCloneChanceAdded
                + ", skillCloneDmgAdded=" + skillCloneDmgAdded
                + ", goldenBubbleDurationAdded=" + goldenBubbleDurationAdded
                + ", goldenBubbleResistAdded=" + goldenBubbleResistAdded
                + ", damageDeepAdded=" + damageDeepAdded
                + ", chainLightingUnitAdded=" + chainLightingUnitAdded
                + ", chainLightningDmgAdded=" + chainLightningDmgAdded
                + ", fireworldDmgAdded=" + fireworldDmgAdded
                + ", heroReviveCount=" + heroReviveCount
                + ", dragonReviveCount=" + dragonReviveCount
                + ", heroReviveDmgAddPercent=" + heroReviveDmgAddPercent
                + ", heroReviveBuffDuration=" + heroReviveBuffDuration
                + "]";
    }
}
