/*
 * Turns rows from the game's data tables into localized description strings for the UI. Most
 * static methods switch on a type, id or level field of one row to pick a text key, then fill its
 * placeholders through NetUtil.formatText, or use NetUtil.getText when the key takes no values.
 * Several methods read shared state from the ServiceLocator default instance: the PlayerProfile
 * for cross-table lookups and pet output, and the GameSession for the current reward base. Those
 * services must be registered before any call. Unmatched codes usually give an empty string, but
 * getBossRageSkillDesc and getOrbDesc can return null.
 */
package game.skill;

import app.assets.PlayerProfile;
import app.data.table.ArtifactSkillTable;
import app.data.table.ArtifactTable2;
import app.data.table.AttackSkillTable;
import app.data.table.BadgeTable;
import app.data.table.BuffTable;
import app.data.table.BulletTable;
import app.data.table.EventTable;
import app.data.table.HeroSkills;
import app.data.table.LevelUpTable;
import app.data.table.PetSkillTable;
import app.data.table.PetTable2;
import app.data.table.RegionTable;
import app.data.table.ShopTable;
import app.data.table.SkillLevelTable;
import app.data.table.SkillSlotConfigs;
import app.data.table.SkillTable;
import app.data.table.SkillTreeConfigs;
import app.data.table.TeamTable;
import app.game.state.GameSession;
import di.ServiceLocator;

import com.badlogic.gdx.math.MathUtils;

/**
 * Holds only static methods and no fields, so it is called without an instance and keeps no state
 * between calls.
 */
public class DescriptionFormatter {

    /**
     * Builds the text for an ad reward from the buff type. Types 3 to 9 are handled and any other
     * type gives an empty string.
     */
    public static String getAdRewardDesc(BuffTable.Buff buffInfo) {
        // The iapBonus flag picks which money rate the money case applies. It is read on every
        // call, even for types that never use it.
        boolean isVip=ServiceLocator.getDefault().getInstance(PlayerProfile.class).playerData.iapBonus;
        switch (buffInfo.type) {
            case 3:
                // The money case draws a random amount between param1 and param2 and multiplies it
                // by the VIP or normal rate, so the figure can change between calls. For example,
                // a draw of 150 at a rate of 2 shows 300 before formatNumberShort shortens it. The
                // first two arguments still show the unscaled bounds.
                return NetUtil.formatText("adreward_money_desc",buffInfo.param1,buffInfo.param2,NetUtil.formatNumberShort(MathUtils.random(buffInfo.param1,buffInfo.param2)
                        *(isVip?NetUtil.getMoneyRateVip():NetUtil.getMoneyRate())));
            case 4:
                return NetUtil.formatText("adreward_diamond_desc",buffInfo.param1);
            case 5:
                // Rates become whole percentages by multiplying by 100 and truncating, so rate1 of
                // 0.255 shows 25, not 26. This key takes param2 before param1.
                return NetUtil.formatText("adreward_buff_rage_desc",(int)(buffInfo.rate1*100),(int)(buffInfo.rate2*100),buffInfo.param2,buffInfo.param1);
            case 6:
                return NetUtil.formatText("adreward_buff_cure_desc",buffInfo.param1,buffInfo.param2);
            case 7:
                return NetUtil.formatText("adreward_buff_hero_dmg_desc",buffInfo.param1,buffInfo.param2);
            case 8:
                return NetUtil.formatText("adreward_buff_hero_hp_desc",buffInfo.param1,buffInfo.param2);
            case 9:
                return NetUtil.formatText("adreward_buff_energy_desc",buffInfo.param1);
            default:
                return "";
        }
    }

    /**
     * Describes an orb's unlock condition from unlockType. Every case except the chapter one
     * passes unlockParam straight into its key, and unknown types give an empty string.
     */
    public static String getOrbUnlockDesc(LevelUpTable.LevelUpEntry orb) {
        switch (orb.unlockType) {
            case 1:
                return NetUtil.formatText("orb_unlock_type_reincarnation",orb.unlockParam);
            case 2:
                return NetUtil.formatText("orb_unlock_type_hero_level",orb.unlockParam);
            case 3:
                // For the chapter condition, unlockParam is used as a chapter id. The matching
                // chapter row is found in the profile and its name key is localized before
                // insertion.
                PlayerProfile playerProfile=ServiceLocator.getDefault().getInstance(PlayerProfile.class);
                return NetUtil.formatText("orb_unlock_type_elder_chapter",NetUtil.getText(playerProfile.chapters.findById(orb.unlockParam).name));

            case 4:
                return NetUtil.formatText("orb_unlock_type_pet_badge",orb.unlockParam);

            case 5:
                return NetUtil.formatText("orb_unlock_type_pet_count",orb.unlockParam);
            default:
                return "";
        }
    }

    /**
     * Gives the next-level text for a skill tree node. position indexes the per-level arrays, so
     * it must be within their length or an ArrayIndexOutOfBoundsException is thrown. Types 1, 3,
     * 4, 5, 12 and 13, which getSwordmanExtendDesc handles, give an empty string here.
     */
    public static String getSwordmanExtendNextDesc(SkillTreeConfigs.SkillTreeNode node, int position) {
        switch (node.type) {
            case 6:
                // (int) truncates toward zero, while later cases use Math.round. A paramf1 of
                // 0.129 gives 12 here but 13 under Math.round.
                return NetUtil.formatText("swordman_extend_skill_refract_dmg_next",
                        (int) (node.paramf1[position] * 100),
                        (int) (node.paramf2[position] * 100));
            case 7:
                return NetUtil.formatText("swordman_extend_skill_agile_next",
                        Math.round(node.paramf1[position] * 100));
            case 8:
                return NetUtil.formatText("swordman_extend_skill_attack_stun_next",
                        (int) (node.paramf1[position] * 100),
                        node.paramf2[position]);
            case 9:
                return NetUtil.formatText("swordman_extend_skill_rescue_next",
                        (int) (node.paramf1[position] * 100),
                        node.paramf2[position]);
            case 10:
                // Type 10 puts the integer parameter before the percentage, the reverse of the
                // float-first cases above it.
                return NetUtil.formatText("swordman_extend_skill_soul_attack_next",
                        node.parami1[position],
                        (int) (node.paramf1[position] * 100));
            case 11:
                return NetUtil.formatText("swordman_extend_skill_move_fast_next",node.parami1[position]);
            case 14:
                return NetUtil.formatText("swordman_extend_skill_backstab_next",Math.round(node.paramf1[position] * 100));
            case 15:
                return NetUtil.formatText("Swordman_extend_skill_coin_wealth_next",Math.round(node.paramf1[position] * 100));
            default:
                return "";
        }
    }

    /**
     * Fills the artifact row's own description key with its param1, param2 and rate values, in the
     * layout that its hero skill type calls for. Types not listed fall through to an empty string.
     */
    public static String getArtifactSkillDesc(ArtifactSkillTable.ArtifactSkill info) {
        PlayerProfile playerProfile = ServiceLocator.getDefault().getInstance(PlayerProfile.class);
        // The branch is chosen by the type of the hero skill found for skillId, not by a
        // field of the artifact skill itself. The format key comes from the row's own skillDesc,
        // so its placeholders must match the argument order used by each case.
        switch(playerProfile.heroSkills.getById(info.skillId).type){
            // rate is passed raw for types 6 and 14 and as a truncated percentage for types 7, 8,
            // 9, 18 and 19. For example, 0.25 becomes 25.
            case 5:
                return NetUtil.formatText(info.skillDesc,info.param1);
            case 6:
                return NetUtil.formatText(info.skillDesc,info.param1, info.rate);
            case 7:
                // Type 7 is the only case that passes three values, with the percentage between
                // param1 and param2.
                return NetUtil.formatText(info.skillDesc, info.param1,(int) (info.rate * 100), info.param2);
            case 8:
                return NetUtil.formatText(info.skillDesc,(int) (info.rate * 100), info.param1);
            case 9:
                return NetUtil.formatText(info.skillDesc,(int) (info.rate * 100));
            case 12:
                // Types 12 and 13 format identically, each passing param1 cast to int and then
                // param2.
                return NetUtil.formatText(info.skillDesc,(int)(info.param1), info.param2);
            case 13:
                return NetUtil.formatText(info.skillDesc,(int)(info.param1), info.param2);
            case 14:
                return NetUtil.formatText(info.skillDesc,info.param1, info.rate);
            case 15:
                return NetUtil.formatText(info.skillDesc,info.param1);
            // Types 17 and 20 share one branch, and so do types 18 and 19 below.
            case 17:
            case 20:
                return NetUtil.formatText(info.skillDesc,info.param1);
            case 18:
            case 19:
                return NetUtil.formatText(info.skillDesc,info.param1,(int)(info.rate * 100));
        }
        return "";
    }


    /**
     * Every branch puts the localized hero name first, then values from currentParamf1/2 and
     * currentParami1/2. The text therefore follows the skill's present level rather than a fixed
     * row value. Cases are not in numeric order, and type 15 needs only the name.
     */
    public static String getOrbSkillDesc(SkillTable.SkillEntry orbSkill) {
        // The name is fetched before the switch, so the key is read even for types that end in an
        // empty string.
        String userName=NetUtil.getText("text_hero_name");
        switch (orbSkill.type) {
            case 2:
                return NetUtil.formatText("orb_skill_addcridmg_desc", userName, (int)(orbSkill.currentParamf1()*100), (int)(orbSkill.currentParamf2()*100));

            case 4:
                return NetUtil.formatText("orb_skill_addhp_desc", userName,(int)(orbSkill.currentParamf1()*100));

            case 1:
                return NetUtil.formatText("orb_skill_addcd_desc", userName, (int)(orbSkill.currentParamf1()*100));

            case 3:
                return NetUtil.formatText("orb_skill_adddmg_desc", userName, (int)(orbSkill.currentParamf1()*100));

            case 7:
                return NetUtil.formatText("orb_skill_curve_blade_desc", userName, (int)(orbSkill.currentParamf1()*100));

            case 20:
                return NetUtil.formatText("orb_skill_wealth_desc", userName, (int)(orbSkill.currentParamf1()*100));

            case 5:
                return NetUtil.formatText("orb_skill_bingo_desc", userName, (int)(orbSkill.currentParamf1()*100));

            case 11:
                return NetUtil.formatText("orb_skill_luckmiss_desc", userName, (int)(orbSkill.currentParamf1()*100), orbSkill.currentParami1());

            case 19:
                // Types 19 and 13 pass currentParamf1 unscaled, while most other types show it as
                // a truncated percentage, so 0.25 becomes 25.
                return NetUtil.formatText("orb_skill_twine_desc", userName, orbSkill.currentParamf1());

            case 15:
                return NetUtil.formatText("orb_skill_pull_desc", userName);

            case 6:
                return NetUtil.formatText("orb_skill_bozang_desc", userName, orbSkill.currentParami1());

            case 10:
                return NetUtil.formatText("orb_skill_linkdmg_desc", userName, orbSkill.currentParami1(), (int)(orbSkill.currentParamf1()*100), orbSkill.currentParami2());

            case 18:
                return NetUtil.formatText("orb_skill_titans_desc", userName, (int)(orbSkill.currentParamf1()*100), orbSkill.currentParami1());

            case 17:
                return NetUtil.formatText("orb_skill_strikeback_desc", userName, (int)(orbSkill.currentParamf1()*100));

            case 16:
                return NetUtil.formatText("orb_skill_shield_desc", userName, orbSkill.currentParami1(), (int)(orbSkill.currentParamf1()*100), orbSkill.currentParami2());

            case 8:
                return NetUtil.formatText("orb_skill_goldenattack_desc", userName, (int)(orbSkill.currentParamf1()*100));

            case 13:
                return NetUtil.formatText("orb_skill_multiattack_desc", userName, orbSkill.currentParamf1());
            case 14:
                return NetUtil.formatText("orb_skill_ningjing_desc", userName, (int)(orbSkill.currentParamf1()*100), orbSkill.currentParami1());
            case 9:
                return NetUtil.formatText("orb_skill_immunedmg_desc", userName, orbSkill.currentParami1());
            case 12:

                // Type 12 is the only case that passes one float raw and a second float as a
                // percentage in the same text.
                return NetUtil.formatText("orb_skill_magic_orb_desc", userName, orbSkill.currentParami1(), orbSkill.currentParamf1(), (int)(orbSkill.currentParamf2()*100));
        }
        return "";
    }


    /**
     * Picks the key by petId rather than by a type field. The key suffix does not follow the id
     * (pet 2 uses desc3, pet 4 uses desc9), so the mapping has to be read from the switch. An
     * unknown id leaves desc empty.
     */
    public static String getEpicContractDesc(PetSkillTable.PetLevelInfo info) {
        String desc = "";
        switch (info.petId) {
            case 1:
                desc = NetUtil.formatText("epic_contract_desc1",
                        info.param1,
                        (int) (info.rate * 100));
                break;
            // Pet 2 shows rate unscaled, while the other rate-based pets show it as a truncated
            // percentage.
            case 2:
                desc = NetUtil.formatText("epic_contract_desc3",
                        info.rate);
                break;
            case 3:
                desc = NetUtil.formatText("epic_contract_desc2",
                        (int) (info.rate * 100), info.param1);
                break;
            case 4:
                desc = NetUtil.formatText("epic_contract_desc9",
                        (int) (info.rate * 100));
                break;
            case 5:
                desc = NetUtil.formatText("epic_contract_desc5",
                        (int) (info.rate * 100));
                break;
            case 6:
                desc = NetUtil.formatText("epic_contract_desc4",
                        (int) (info.rate * 100));
                break;
            case 7:
                desc = NetUtil.formatText("epic_contract_desc6",
                        info.param1);
                break;
            case 8:
                desc = NetUtil.formatText("epic_contract_desc7",
                        info.param1, (int) (info.rate * 100));
                break;
            case 9:
                desc = NetUtil.formatText("epic_contract_desc8",
                        info.param1);
                break;
            case 10:
                desc = NetUtil.formatText("epic_contract_desc10",
                        info.param1, info.param2);
                break;
            case 11:
                // Pet 11's text has no placeholders, so getText is used and no value from info is
                // read.
                desc = NetUtil.getText("epic_contract_desc11");
                break;
            case 12:
                desc = NetUtil.formatText("epic_contract_desc12",
                        (int) (info.rate * 100));
                break;
        }
        return desc;
    }


    /**
     * 时装效果描述
     */
    public static String getDressAttrDesc(ShopTable.ShopItem info) {
        // attrValue is shown as a rounded percentage: 0.125 becomes 13 through Math.round. Type 1
        // takes no value, and any other attrType leaves the string empty.
        String desc = "";
        switch (info.attrType) {
            case 1:// 普通
                desc = NetUtil.getText("dress_attr_type_desc_man");
                break;
            case 2:// 唐僧
                desc = NetUtil.formatText("dress_attr_type_desc_tangseng",
                        Math.round(info.attrValue * 100));
                break;
            case 3:// 巫师
                desc = NetUtil.formatText("dress_attr_type_desc_magician",
                        Math.round(info.attrValue * 100));
                break;
            case 4:// 国王
                desc = NetUtil.formatText("dress_attr_type_desc_king",
                        Math.round(info.attrValue * 100));
                break;
            case 5:// 射击
                desc = NetUtil.formatText("dress_attr_type_desc_shoot",
                        Math.round(info.attrValue * 100));
                break;
            case 6:// 圣诞
                desc = NetUtil.formatText("dress_attr_type_desc_santa",
                        Math.round(info.attrValue * 100));
                break;
        }
        return desc;
    }


    /**
     * Maps starLevel 1 to 5 onto category names in rising order. Levels outside that range,
     * including 0, give an empty string.
     */
    public static String getCategoryName(PetTable2.PetInfo info) {
        switch (info.starLevel) {
            case 1:
                return NetUtil.getText("text_category_normal");
            case 2:
                return NetUtil.getText("text_category_good");
            case 3:
                return NetUtil.getText("text_category_great");
            case 4:
                return NetUtil.getText("text_category_epic");
            case 5:
                return NetUtil.getText("text_category_legend");
            default:
                return "";
        }
    }

    /**
     * The key comes from the level row itself. damage is cast to int before formatting, so a
     * fractional value such as 12.9 shows as 12.
     */
    public static String getHeroSkillLevelDesc(HeroSkills.HeroSkillLevel heroSkillLevel) {
        return NetUtil.formatText(heroSkillLevel.skillDesc,(int) heroSkillLevel.damage);
    }

    /**
     * Chooses the key by orb id and fills it with the current attach values. Ids 2, 3 and 5 put
     * the percentage first, while ids 1, 4 and 6 put the integer first. Other ids give an empty
     * string.
     */
    public static String getOrbAttachDesc(LevelUpTable.LevelUpEntry orb) {
        switch(orb.id){
            case 1:
                return NetUtil.formatText("orb_wood_attach_desc",orb.currentAttachParam(),(int) (orb.currentAttachParamf()*100));
            case 2:
                return NetUtil.formatText("orb_water_attach_desc", (int)(orb.currentAttachParamf()*100),orb.currentAttachParam());
            case 3:
                // The fire text receives a fixed 8 as its second value rather than a value from
                // the orb row. Changing that number means editing this call.
                return NetUtil.formatText("orb_fire_attach_desc", (int)(orb.currentAttachParamf()*100), 8);
            case 4:
                return NetUtil.formatText("orb_earth_attach_desc", orb.currentAttachParam(), (int)(orb.currentAttachParamf()*100));
            case 5:
                return NetUtil.formatText("orb_thunder_attach_desc", (int)(orb.currentAttachParamf()*100),orb.currentAttachParam());
            case 6:
                return NetUtil.formatText("orb_golden_attach_desc", orb.currentAttachParam(),(int) (orb.currentAttachParamf()*100));
        }
        return "";
    }

    /**
     * Any grade other than 0 or 1, including negatives, falls through to the master name. Unlike
     * the other lookups here, there is no empty-string fallback.
     */
    public static String getGradeName(int grade) {
        switch (grade){
            case 0:
                return NetUtil.getText("text_grade_base");
            case 1:
                return NetUtil.getText("text_grade_advance");
            default:
                return NetUtil.getText("text_grade_master");
        }
    }

    /**
     * Indexes the region row's per-level arrays with the row's unused field, so that field must be
     * a valid index into paramFloat1 and param1. Id 6 takes no values, and any other unlisted id
     * gives an empty string.
     */
    public static String getBattleBuffDesc(RegionTable.RegionInfo buffInfo) {
        switch (buffInfo.id) {
            case 1:
                // Math.round turns the fraction into a whole percentage, so 0.25 shows as 25.
                return NetUtil.formatText("battle_buff_shield_desc", Math.round(buffInfo.paramFloat1[buffInfo.unused] * 100), buffInfo.param1[buffInfo.unused]);
            case 2:
                return NetUtil.formatText("battle_buff_dmg_desc", Math.round(buffInfo.paramFloat1[buffInfo.unused] * 100));
            case 6:
                return NetUtil.getText("battle_buff_goddess_desc");
            case 3:
                return NetUtil.formatText("battle_buff_bomb_rate_desc", Math.round(buffInfo.paramFloat1[buffInfo.unused] * 100));
            case 4:
                return NetUtil.formatText("battle_buff_two_punch_power_desc", Math.round(buffInfo.paramFloat1[buffInfo.unused] * 100));
            case 5:
                return NetUtil.formatText("battle_buff_swordman_power_desc", Math.round(buffInfo.paramFloat1[buffInfo.unused] * 100));
            default:
                return "";

        }
    }

    /**
     * Unlike most methods here, this returns null rather than an empty string for a null row or an
     * unlisted type. Callers must check the result before using it.
     */
    public static String getBossRageSkillDesc(AttackSkillTable.AttackSkillInfo attackSkillInfo) {

        if(attackSkillInfo==null){
            return null;
        }
        switch (attackSkillInfo.type) {
            case 40:
                return NetUtil.formatText("boss_rage_skill_shield", (int) (attackSkillInfo.paramFloat2 * 100), attackSkillInfo.param1);
            case 41:
                return NetUtil.formatText("boss_rage_skill_summon", attackSkillInfo.param1);
            case 43:
                return NetUtil.getText("boss_rage_skill_cure");
            case 42:
                // Types 42 and 701 share the buff key but fill it differently. Type 42 passes a
                // percentage, param1 and a raw float, while 701 passes damage, a percentage and
                // param2.
                return NetUtil.formatText("boss_rage_skill_buff_desc", (int) (attackSkillInfo.paramFloat1 * 100), attackSkillInfo.param1, attackSkillInfo.paramFloat2);
            case 702:
                // Type 702 reuses the summon key of type 41 but takes its value from param2
                // instead of param1.
                return NetUtil.formatText("boss_rage_skill_summon", attackSkillInfo.param2);
            case 701:
                return NetUtil.formatText("boss_rage_skill_buff_desc", attackSkillInfo.damage, (int) (attackSkillInfo.paramFloat1*100), attackSkillInfo.param2);
            case 806:
                return NetUtil.formatText("boss_rage_skill_become_giant", attackSkillInfo.param1);
            case 807:
                return NetUtil.getText("boss_rage_skill_clear_shield");
            case 805:
                return NetUtil.getText("boss_rage_skill_clear_spell");
            case 808:
                return NetUtil.formatText("monster_rage_skill_cure", (int) (attackSkillInfo.paramFloat1 * 100));
            case 809:
                return NetUtil.formatText("monster_rage_skill_addcd", (int) (attackSkillInfo.paramFloat1 * 100), attackSkillInfo.param1);
            case 810:
                // Type 810 truncates paramFloat1 to int without scaling, unlike the percentage
                // cases above it.
                return NetUtil.formatText("monster_rage_skill_add_speed", (int) attackSkillInfo.paramFloat1, attackSkillInfo.param1);

        }
        return null;
    }

    /**
     * level is 1-based, so level 1 reads index 0. A level above parami1s.length returns null. A
     * level of 0 or below is not checked here, and the array access then throws.
     */
    public static String getOrbDesc(LevelUpTable.LevelUpEntry orb, int level) {
        if (level > orb.parami1s.length) {
            return null;
        }
        int index=level-1;
        switch (orb.id) {
            case 1:
                return NetUtil.formatText("orb_wood_desc", orb.parami2s[index], orb.parami1s[index]);

            case 2:
                return NetUtil.formatText("orb_water_desc", orb.parami1s[index]);


            case 3:
                return NetUtil.formatText("orb_fire_desc", orb.parami1s[index]);

            case 4:
                return NetUtil.formatText("orb_earth_desc", orb.parami1s[index]);

            case 5:
                // The thunder value is divided by 10f, so a stored 15 appears as 1.5.
                return NetUtil.formatText("orb_thunder_desc", orb.parami1s[index] / 10f, orb.parami2s[index]);

            case 6:
                return NetUtil.formatText("orb_golden_desc", orb.parami1s[index]);

        }
        return "";
    }

    /**
     * Current-level counterpart of getSwordmanExtendNextDesc, where position again selects the
     * level's entry in the node arrays. Types 1, 3, 4, 5 and 12 have fixed texts and read no
     * arrays, and type 7 uses the shield key here.
     */
    public static String getSwordmanExtendDesc(SkillTreeConfigs.SkillTreeNode node,int position) {
        switch (node.type) {
            case 1:
                return NetUtil.getText("swordman_extend_skill_switch_lane_desc");
            case 3:
                return NetUtil.getText("swordman_extend_skill_spurt_lane_desc");
            case 4:
                return NetUtil.getText("swordman_extend_skill_track_target_desc");
            case 5:
                return NetUtil.getText("swordman_extend_skill_elder_hate_desc");
            case 6:
                return NetUtil.formatText("swordman_extend_skill_refract_dmg_desc", (int) (node.paramf1[position] * 100),
                        (int) (node.paramf2[position] * 100));
            case 7:
                return NetUtil.formatText("swordman_extend_skill_shield_desc", Math.round(node.paramf1[position] * 100));
            case 8:
                return NetUtil.formatText("swordman_extend_skill_attack_stun_desc", (int) (node.paramf1[position] * 100),
                        node.paramf2[position]);
            case 9:
                return NetUtil.formatText("swordman_extend_skill_rescue_desc", (int) (node.paramf1[position] * 100), node.paramf2[position]);
            case 10:
                return NetUtil.formatText("swordman_extend_skill_soul_attack_desc", node.parami1[position],
                        (int) (node.paramf1[position] * 100));
            case 11:
                return NetUtil.formatText("swordman_extend_skill_move_fast_desc", node.parami1[position]);
            case 12:
                return NetUtil.getText("swordman_extend_skill_attack_back_desc");
            case 13:
                // Type 13 adds 1 to the stored float before formatting, so a stored 2 is shown as
                // 3.
                return NetUtil.formatText("swordman_extend_skill_same_lane_desc", node.paramf1[position] + 1);
            case 14:
                return NetUtil.formatText("swordman_extend_skill_backstab_desc", Math.round(node.paramf1[position] * 100));
            case 15:
                return NetUtil.formatText("swordman_extend_skill_coin_wealth_desc",Math.round(node.paramf1[position] * 100));
            default:
                return "";
        }
    }

    /**
     * Looks up the attack skill for the slot's skill id at position and returns an empty string if
     * the table has no entry. The branch is then chosen by the slot's type, not by the skill row.
     */
    public static String getSwordmanSkillDesc(SkillSlotConfigs.SkillSlot skillSlot,int position) {
        PlayerProfile playerProfile = ServiceLocator.getDefault().getInstance(PlayerProfile.class);
        int skillId=skillSlot.skillIds[position];
        AttackSkillTable.AttackSkillInfo info = playerProfile.attackSkills.getInfo(skillId);
        if(info==null){
            return "";
        }
        // The damage text treats info.damage as a percentage of the session reward. A reward of
        // 5000 with damage 250 gives 12500 before formatNumberShort. It is computed before the
        // switch, even for types that do not show it.
        String damageStr= NetUtil.formatNumberShort((ServiceLocator.getDefault().getInstance(GameSession.class).getReward()*info.damage)/100L);
        switch (skillSlot.type) {
            case 1:
                return NetUtil.formatText("swordman_skill_jump_hit_desc", info.param1, damageStr);
            case 2:
                return NetUtil.formatText("swordman_skill_spurt_attack_desc", damageStr);
            case 3:
                return NetUtil.formatText("swordman_skill_sweep_attack_desc", info.paramFloat2, damageStr, info.paramFloat1);
            case 4:
                return NetUtil.formatText("swordman_skill_strike_hit_desc", info.param1, damageStr);
            case 5:
                return NetUtil.formatText("swordman_skill_summon_blade_desc", damageStr, info.param1);
            case 6:
                // The clone type shows info.damage itself rather than the scaled damageStr.
                return NetUtil.formatText("swordman_skill_clone_desc", info.damage, info.paramFloat2, info.paramFloat1);
            case 7:
                return NetUtil.formatText("swordman_skill_dunt_attack_desc", info.param1, damageStr, info.paramFloat1);
            case 8:
                // These floats are multiplied by 100 but not cast, so they reach the formatter as
                // float percentages instead of the int values used in most other methods.
                return NetUtil.formatText("swordman_skill_summon_titans_desc", info.paramFloat1 * 100, info.paramFloat2 * 100,info.param1);
            case 9:
                return NetUtil.formatText("swordman_skill_fireblade_attack_desc", damageStr,info.paramFloat1, info.paramFloat2 * 100);
            case 10:
                return NetUtil.formatText("swordman_skill_bless_desc", info.paramFloat1 * 100, info.param2,info.param1);
            case 11:
                return NetUtil.formatText("swordman_skill_break_armor_desc", damageStr);
        }
        return "";
    }


    /**
     * Uses the same skill lookup and reward scaling as getSwordmanSkillDesc. Here position indexes
     * teamInfo.skillIds, and the branch follows the team's type code.
     */
    public static String getTwoPunchSkillDesc(TeamTable.TeamInfo teamInfo,int position) {
        PlayerProfile playerProfile = ServiceLocator.getDefault().getInstance(PlayerProfile.class);
        int skillId=teamInfo.skillIds[position];
        AttackSkillTable.AttackSkillInfo info = playerProfile.attackSkills.getInfo(skillId);
        if(info==null){
            return "";
        }
        String damageStr= NetUtil.formatNumberShort((ServiceLocator.getDefault().getInstance(GameSession.class).getReward()*info.damage)/100L);
        switch (teamInfo.type) {
            case 3001:
                // The second value is the ratio of the two floats truncated to int, so 3.0 over
                // 0.5 gives 6.
                return NetUtil.formatText("two_punch_skill_lightning_desc", damageStr,(int)(info.paramFloat1/info.paramFloat2));
            case 3002:
                return NetUtil.formatText("two_punch_skill_shield_desc", info.param2, info.paramFloat1*100,info.paramFloat2*100, info.param1);
            case 3003:
                return NetUtil.formatText("two_punch_skill_storm_desc", damageStr);
            case 3004:
                return NetUtil.formatText("two_punch_skill_multi_cut_desc", damageStr, info.param1);
        }
        return "";
    }

    /**
     * A null event gives empty text. Types 1, 2 and 5 pass param1 to the profile's boss, chapter
     * or pet lookup and show the localized name, while types 3 and 4 show param1 as a plain
     * number.
     */
    public static String getTriggerDesc(EventTable.EventInfo eventInfo) {
        if(eventInfo==null){
            return "";
        }
        PlayerProfile playerProfile=ServiceLocator.getDefault().getInstance(PlayerProfile.class);
        switch (eventInfo.type) {
            case 1:
                return NetUtil.formatText("trigger_type_kill_boss_desc", NetUtil.getText(playerProfile.bosses.findUnit(eventInfo.param1,1).name));
            case 2:
                return NetUtil.formatText("trigger_type_pass_chapter", NetUtil.getChapterName( playerProfile.chapters.findById(eventInfo.param1)));
            case 3:
                return NetUtil.formatText("trigger_type_pass_endless_wave", eventInfo.param1);
            case 4:
                return NetUtil.formatText("trigger_type_hero_level", eventInfo.param1);
            case 5:
                return NetUtil.formatText("trigger_type_owns_dragon", NetUtil.getText(playerProfile.pets.getPet(eventInfo.param1).name));
        }
        return "";
    }

    /**
     * Builds a pet talent text from the attack skill row. When isAdvance is true it adds bonuses
     * from the level row and uses the _advance key. levelInfo is only read under isAdvance, so it
     * is untouched otherwise. Most types read the output of one fixed pet id from the profile.
     */
    public static String getTalentSkillDesc(AttackSkillTable.AttackSkillInfo entry, app.ui.dialog.PetSkillTable.SkillEntry levelInfo, boolean isAdvance) {
        switch (entry.type) {
            case 101: {
                PlayerProfile playerProfile = ServiceLocator.getDefault().getInstance(PlayerProfile.class);
                long ad=playerProfile.pets.getPet(1).getDamageOutput();
                // The first value is a fixed 0.5f. The damage figure is the pet's output scaled by
                // paramFloat2, so 1000 times 1.5 gives 1500.
                return NetUtil.formatText("skill_talent_fire_desc"+(isAdvance?"_advance":""),0.5f,NetUtil.formatNumberShort((long)(ad*entry.paramFloat2)),(int)(entry.paramFloat1));
            }
            case 102: {
                PlayerProfile playerProfile = ServiceLocator.getDefault().getInstance(PlayerProfile.class);
                long ad=playerProfile.pets.getPet(3).getDamageOutput();
                long a=(long) (ad*entry.damage/100); // 基数
                return NetUtil.formatText("skill_talent_water_desc"+(isAdvance?"_advance":""),entry.paramFloat1,NetUtil.formatNumberShort(a),entry.param2,entry.param1);
            }
            case 103: {
                PlayerProfile playerProfile = ServiceLocator.getDefault().getInstance(PlayerProfile.class);
                long ad=playerProfile.pets.getPet(2).getDamageOutput();
                long a=(long) (ad*entry.damage/100); // 基数
                return NetUtil.formatText("skill_talent_thunder_desc"+(isAdvance?"_advance":""),entry.paramFloat2,NetUtil.formatNumberShort(a),(int)(entry.paramFloat1));
            }
            case 104:{
                // Advance adds levelInfo.param2 to the rate before the percent conversion and
                // levelInfo.param1 to param1. For example, paramFloat1 of 0.2 with a 0.1 bonus
                // shows 30.
                return NetUtil.formatText("skill_talent_tigrex_desc"+(isAdvance?"_advance":""),entry.param2,(int)((entry.paramFloat1 +(isAdvance?levelInfo.param2:0))*100),
                        (int)(entry.paramFloat2*100), entry.param1+ (isAdvance?levelInfo.param1:0));
            }
            case 105: {
                PlayerProfile playerProfile = ServiceLocator.getDefault().getInstance(PlayerProfile.class);
                long hp=playerProfile.pets.getPet(5).getHealthOutput();
                // The float cast happens before the division, so a param1 of 20 yields 0.2 rather
                // than integer 0. With damage 50, the rate becomes 0.5 × 1.2 = 0.6, and 10000
                // health becomes 6000.
                float extendRate=0;
                if(isAdvance){
                    extendRate= (float) levelInfo.param1 /100;
                }
                float rate=(float) (entry.damage/100f)*(1+extendRate);
                long a=(long) (hp*rate); // 基数
                return NetUtil.formatText("skill_talent_linsey_desc"+(isAdvance?"_advance":""),NetUtil.formatNumberShort(a));
            }
            case 106: {
                PlayerProfile playerProfile = ServiceLocator.getDefault().getInstance(PlayerProfile.class);
                long ad=playerProfile.pets.getPet(6).getDamageOutput();

                float extendRate=0;
                if(isAdvance){
                    extendRate= (float) levelInfo.param1 /100;
                }
                // Unlike type 105, the advance bonus scales the output before the damage
                // percentage is applied, and the intermediate value is truncated to long.
                ad=(long) (ad*(1+extendRate));

                long a=(long) (ad*entry.damage/100); // 基数

                return NetUtil.formatText("skill_talent_rock_desc"+(isAdvance?"_advance":""),NetUtil.formatNumberShort((long)(a)),entry.paramFloat1);
            }
            case 107:{
                return NetUtil.formatText("skill_talent_fenly_desc"+(isAdvance?"_advance":""),entry.param1+(isAdvance?levelInfo.param1:0),(int)(entry.paramFloat1*100), (int)((entry.paramFloat2+(isAdvance?levelInfo.param2:0))*100));
            }
            case 108: {
                PlayerProfile playerProfile = ServiceLocator.getDefault().getInstance(PlayerProfile.class);
                long ad=playerProfile.pets.getPet(8).getDamageOutput();
                return NetUtil.formatText("skill_talent_ice_desc"+(isAdvance?"_advance":""),entry.param1,NetUtil.formatNumberShort(ad*entry.damage/100));
            }
            case 109: {
                PlayerProfile playerProfile = ServiceLocator.getDefault().getInstance(PlayerProfile.class);
                long ad=playerProfile.pets.getPet(9).getDamageOutput();
                return NetUtil.formatText("skill_talent_barlong_desc"+(isAdvance?"_advance":""),entry.param1+(isAdvance?levelInfo.param1:0),NetUtil.formatNumberShort((ad*entry.damage/100)));
            }

            case 110: {
                // Type 110 adds levelInfo.param2, not param1, when advanced.
                return NetUtil.formatText("skill_talent_golden_desc"+(isAdvance?"_advance":""),entry.param1+(isAdvance?levelInfo.param2:0));
            }

            case 111: {
                PlayerProfile playerProfile = ServiceLocator.getDefault().getInstance(PlayerProfile.class);
                long ad=playerProfile.pets.getPet(11).getDamageOutput();
                // Advance raises the damage percentage itself by levelInfo.param1, and the last
                // value is 100 normally and 200 when advanced.
                return NetUtil.formatText("skill_talent_park_desc"+(isAdvance?"_advance":""),1,NetUtil.formatNumberShort((ad*(entry.damage+(isAdvance?levelInfo.param1:0)))/100), 100+(isAdvance?100:0));
            }
            case 112: {
                // Types 112 and 113 ignore isAdvance and use the same key either way.
                return NetUtil.formatText("skill_talent_silver_desc",entry.paramFloat1);
            }

            case 113: {
                return NetUtil.getText("skill_talent_bone_desc");
            }
        }
        return "";
    }


    /**
     * A positive heroBullet is a bullet id, and that bullet's type picks the key. A value of -1
     * selects a fixed key without any lookup. Zero, other negatives and unlisted bullet types give
     * an empty string. bulletChance is the first value in every branch.
     */
    public static String getPetContractSkillDesc(PetTable2.PetInfo info) {
        PlayerProfile playerProfile = ServiceLocator.getDefault().getInstance(PlayerProfile.class);
       if(info.heroBullet> 0){
           BulletTable.BulletInfo bulletInfo=playerProfile.bullets.getInfo(info.heroBullet);
           switch (bulletInfo.type) {
               case 2:
                   return NetUtil.formatText("pet_rock_contract_skill_desc", info.bulletChance);
               case 3:
                   return NetUtil.formatText("pet_tigrex_contract_skill_desc", info.bulletChance);
               case 4:
                   return NetUtil.formatText("pet_linsey_contract_skill_desc", info.bulletChance);
               case 5:
                   // Bullet type 5 adds a fixed 0.3f, type 6 a fixed 5, and type 10 shows both
                   // param1 and param1 + 2, so those extra numbers are not stored in the rows.
                   return NetUtil.formatText("pet_billy_contract_skill_desc", info.bulletChance,0.3f, bulletInfo.param1);
               case 6:
                   return NetUtil.formatText("pet_watson_contract_skill_desc", info.bulletChance, bulletInfo.param1, 5);
               case 7:
                   return NetUtil.formatText("pet_fenly_contract_skill_desc", info.bulletChance, bulletInfo.param1);
               case 8:
                   return NetUtil.formatText("pet_ice_contract_skill_desc", info.bulletChance);
               case 9:
                   return NetUtil.formatText("pet_thunder_contract_skill_desc", info.bulletChance, bulletInfo.param1);
               case 10:
                   return NetUtil.formatText("pet_golden_contract_skill_desc", info.bulletChance, bulletInfo.param1, bulletInfo.param1 + 2);
               case 14:
                   return NetUtil.formatText("pet_park_contract_skill_desc", info.bulletChance);
               case 16:
                   return NetUtil.formatText("pet_silver_contract_skill_desc", info.bulletChance);
               case 17:
                   return NetUtil.formatText("pet_bone_contract_skill_desc", info.bulletChance);
           }
        }else if(info.heroBullet==-1){
           return NetUtil.formatText("pet_barlong_contract_skill_desc", info.bulletChance);
       }


        return "";
    }

    /**
     * Ids 1 to 5 map to fixed name keys. Any other id is looked up in the profile's epic artifact
     * table, and a missing row gives an empty string.
     */
    public static String getEpicArtifactName(int artifactId) {
        switch(artifactId){
            case 1:
                return NetUtil.getText("epic_artifact_wand_name");
            case 4:
                return NetUtil.getText("epic_artifact_skill_name");
            case 5:
                return NetUtil.getText("epic_artifact_soul_name");
            case 2:
                return NetUtil.getText("epic_artifact_hat_name");
            case 3:
                return NetUtil.getText("epic_artifact_contract_name");
            default:
                ArtifactTable2.ArtifactInfo info=ServiceLocator.getDefault().getInstance(PlayerProfile.class).epicArtifacts.getArtifact(artifactId);
                if(info!=null){
                    return NetUtil.getText(info.artName);
                }else{
                    return"";
                }
        }
    }

    /**
     * Only castType 1 to 3 have labels; every other value gives an empty string.
     */
    public static String getOrbCastTypeDesc(SkillTable.SkillEntry orbSkill) {
        switch (orbSkill.castType) {
            case 1:
                return NetUtil.getText("orb_skill_cast_passive");
            case 2:
                return NetUtil.getText("orb_skill_cast_aggressiveness");
            case 3:
                return NetUtil.getText("orb_skill_cast_defensiveness");
        }
        return "";
    }
    /**
     * Type 1 shows the row's key as plain text, and type 2 fills the same key with param1 and
     * rate1. Other types are empty.
     */
    public static String getSkillLevelDesc(SkillLevelTable.SkillLevel skillLevel) {
        switch (skillLevel.type) {
            case 1:
                return NetUtil.getText(skillLevel.skillDesc);
            case 2:
                return NetUtil.formatText(skillLevel.skillDesc,skillLevel.param1,skillLevel.rate1);
        }
        return "";
    }

    /**
     * Describes a badge by type. Most rates become truncated percentages, but type 6 uses rate1,
     * and types 14 and 19 use rate1, cast to int without scaling, while type 20 passes rate1 raw.
     */
    public static String getBadgeDesc(BadgeTable.Badge encarnation) {
        switch (encarnation.type) {
            case 1:
                return NetUtil.formatText("hero_skill_dmg_add", encarnation.param1);
            case 2:
                return NetUtil.formatText("hero_skill_attack_row",(int) (encarnation.rate1 * 100), encarnation.param1);
            case 3:
                // Type 3 chooses a bullet name for a param1 of 2, 5 or 6. Any other param1 breaks
                // out of the switch and yields an empty string.
                if(encarnation.param1==2){
                    return NetUtil.formatText("Hero_skill_change_bullet",(int) (encarnation.rate1 * 100),NetUtil.getText("text_bullet_exposion"));
                }else if(encarnation.param1==5){
                    return NetUtil.formatText("Hero_skill_change_bullet",(int) (encarnation.rate1 * 100),NetUtil.getText("text_bullet_piece"));
                }else if(encarnation.param1==6){
                    return NetUtil.formatText("Hero_skill_change_bullet",(int) (encarnation.rate1 * 100),NetUtil.getText("text_bullet_cure"));
                }
                break;
            case 4:
                return NetUtil.formatText("hero_skill_hp_add", encarnation.param1);
            case 5:
                return NetUtil.formatText("hero_skill_magic_cure",encarnation.param1);
            case 6:
                return NetUtil.formatText("hero_skill_magic_slowdown", (int) (encarnation.rate1), (int) (encarnation.rate2 * 100), encarnation.param1);
            case 7:
                return NetUtil.formatText("hero_skill_magic_shield",(int) (encarnation.rate2 * 100), encarnation.param1);
            case 8:
                return NetUtil.formatText("hero_skill_magic_reduce_dmg",(int) (encarnation.rate1 * 100), encarnation.param1);
            case 9:
                return NetUtil.getText("hero_skill_clone");
            case 10:
                return NetUtil.formatText("hero_skill_cri_dmg_add", encarnation.param1);
            case 11:
                return NetUtil.formatText("hero_skill_cri_chance_add", encarnation.param1);
            case 12:
                return NetUtil.formatText("hero_skill_protect_bubble", (int) (encarnation.rate1 * 100), encarnation.param1);
            case 13:
                // Type 13 passes a fixed 6, and type 18 passes a fixed 50, so those values do not
                // come from the badge row.
                return NetUtil.formatText("hero_skill_lightning_chain",encarnation.param1,6);
            case 14:
                return NetUtil.formatText("hero_skill_deep_damage", encarnation.param1, (int) (encarnation.rate1));
            case 15:
                return NetUtil.formatText("hero_skill_fire_world", encarnation.param1);
            case 16:
                return NetUtil.formatText("tip_skill_agile_add", encarnation.param1);
            case 17:
                // Types 17 to 20 start with the name from NetUtil.getUserName, not the
                // text_hero_name key that getOrbSkillDesc uses.
                return NetUtil.formatText("hero_skill_magic_storm", NetUtil.getUserName(), encarnation.param1);
            case 18:
                return NetUtil.formatText("hero_skill_dragon_buff", NetUtil.getUserName(), 50, (int) (encarnation.rate2 * 100),(int) (encarnation.rate1 * 100), encarnation.param1);
            case 19:
                return NetUtil.formatText("hero_skill_sword_soul", NetUtil.getUserName(), (int) (encarnation.rate1), encarnation.param1);
            case 20:
                return NetUtil.formatText("hero_skill_lightning_storm", NetUtil.getUserName(), encarnation.rate1, encarnation.param1);

        }
        return "";
    }
}
