package game.swordsman;

import app.artifact.PlayerState;
import app.assets.PlayerProfile;
import app.data.table.SkillSlotConfigs;
import app.util.SecureInt;
import app.util.WeightedItemPool;
import di.ServiceLocator;

import java.util.Map;

/**
 * The swordsman's own bonuses, read by HeroState when it rebuilds the weapon stats: the damage
 * bonus his prestiges give (PlayerState.getSkillBonusTotal) and the pool of the active skills he
 * has learned, weighted by their chance. refresh() recomputes them from the save.
 */
public class SwordsmanStats {
    public float critChance;
    public float critPower;
    public float damageBonus;
    public float defense;
    public int delayBonus;

    public void refresh() {
        PlayerState swordsman = ServiceLocator.get().getInstance(PlayerProfile.class).playerData.swordsman;
        // Only damageBonus is recomputed here; refresh() leaves critChance, critPower, defense and
        // delayBonus as they are.
        damageBonus = swordsman.getSkillBonusTotal();
    }

    /** The learned active skills at their levels, weighted by each skill slot's chance. */
    public WeightedItemPool skillPool() {
        PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
        SkillSlotConfigs slots = profile.getSwordmanSkills();
        WeightedItemPool pool = new WeightedItemPool();
        for (Map.Entry<Integer, SecureInt> learned : profile.playerData.swordsman.actSkills.entrySet()) {
            SkillSlotConfigs.SkillSlot slot = slots.getById(learned.getKey());
            int level = learned.getValue().getValue();
            // A learned skill joins the pool only if its slot exists, has a positive chance and
            // the saved level indexes skillIds. For example, level 2 with three ids adds
            // skillIds[2]. Any other entry is skipped, so the pool can be empty.
            if (slot != null && slot.chance > 0 && level >= 0 && level < slot.skillIds.length) {
                pool.addItem(slot.skillIds[level], slot.chance);
            }
        }
        return pool;
    }
}
