/*
 * Combines two bonus sources into public fields. The first is star rules, read from the
 * battle-buff region table against the player's home and foreign land energy. The second is pet
 * 9's bullet chance, used as a monster-damage reduction. refreshAll applies only the star rules,
 * recalculate applies both, and recalculateAlt applies only the pet part with a different presence
 * test. resetFields clears every field except monsterDmgDecrease, which only resetMonsterDecrease
 * clears, so refreshAll keeps the last pet-derived value.
 */
package app.artifact;

import app.assets.PlayerProfile;
import app.data.table.PetTable2;
import app.data.table.RegionTable;
import di.ServiceLocator;
import game.skill.GameUtil;

import com.badlogic.gdx.utils.IntMap;

public class BonusResolver {
    public float monsterDmgDecrease;
    public float heroDmgBonus;
    public float heroDmgBonusPerSec;
    public float heroAttackBonus;
    public float farmBonus;
    public float monsterHpDecrease;
    public float moneyBonus;
    public boolean skipFight;

    /**
     * Set at construction and refetched by every reset, so each public method works on the profile
     * currently registered in the ServiceLocator.
     */
    PlayerProfile profile;

    public BonusResolver() {
        profile = ServiceLocator.get().getInstance(PlayerProfile.class);
    }

    private void resetFields() {
        // The profile loaded now (a restart registers a new one).
        profile = ServiceLocator.get().getInstance(PlayerProfile.class);
        heroDmgBonus = 0;
        heroDmgBonusPerSec = 0;
        heroAttackBonus = 0;
        farmBonus = 0;
        monsterHpDecrease = 0;
        moneyBonus = 0;
        skipFight = false;
    }

    /**
     * For each region entry whose land-level requirements are met, picks a star index and stores
     * it in that shared entry's unused field. When both energy ratios reach the entry's
     * thresholds, it assigns that star's parameter to the field chosen by the entry id. These are
     * assignments, so a later entry with the same id overwrites an earlier one.
     */
    private void applyStarRules() {
        IntMap<RegionTable.RegionInfo> battleBuffs = profile.battleBuffs.getInfos();
        int myhome = profile.playerData.landEnergy.land1.getValue();
        int myhomeNormalEnergy = profile.playerData.landEnergy.energy1.getValue();
        int myhomeNormalMax = profile.landEnergies.first.capacity[myhome].getValue();
        // Energy as a fraction of capacity at the current home land level: 30 of 120 gives 0.25.
        float myhomeNormalRatio = (float) myhomeNormalEnergy / myhomeNormalMax;
        int foreign = profile.playerData.landEnergy.land2.getValue();
        int foreignNormalEnergy = profile.playerData.landEnergy.energy2.getValue();
        int foreignNormalMax = profile.landEnergies.second.capacity[foreign].getValue();
        float foreignNormalRatio = (float) foreignNormalEnergy / foreignNormalMax;

        // calculate energy condition
        for (RegionTable.RegionInfo info : battleBuffs.values()) {
            if (info.foreignLevel > foreign) {
                continue;
            }
            if (info.normalLevel > myhome) {
                continue;
            }

            // select star level
            int starLevel = (myhomeNormalMax + foreignNormalMax) / 2 - Math.abs(myhomeNormalMax - foreignNormalMax) / 4;
            boolean hit = false;
            info.unused = 0;
            info.unused = 0; // reset star level

            // The star index is the position of the first unlock point above starLevel. With
            // points {50, 80, 120} and starLevel 70 the index is 1; if no point is higher, the
            // last index is used.
            for (int i = 0; i < info.unlockPoints.length; ++i) {
                if (starLevel < info.unlockPoints[i]) {
                    info.unused = i;
                    hit = true;
                    break;
                }
            }
            if (!hit) {
                info.unused = info.unlockPoints.length - 1;
            }

            // skip if normal/foreign land not reached
            if (info.normalLand > myhomeNormalRatio || info.foreignLand > foreignNormalRatio) {
                continue;
            }
            // add the attribute
            switch (info.id) {
                // Both values come from the same star index: a float parameter for the damage
                // bonus and an int parameter for the per-second bonus.
                case 1:
                    heroDmgBonus = info.paramFloat1[info.unused];
                    heroDmgBonusPerSec = info.param1[info.unused];
                    break;
                case 2:
                    heroAttackBonus = info.paramFloat1[info.unused];
                    break;
                case 3:
                    farmBonus = info.paramFloat1[info.unused];
                    break;
                case 4:
                    monsterHpDecrease = info.paramFloat1[info.unused];
                    break;
                case 5:
                    moneyBonus = info.paramFloat1[info.unused];
                    break;
                case 6:
                    // Ignores the star index; meeting the thresholds alone sets the flag.
                    skipFight = true;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * If pet 9 sits in a battle slot (non-zero slot index), the reduction becomes its bullet
     * chance as a fraction plus the epic extract bonus, plus 0.05 if it is also the badged
     * assistant. A chance of 10 and an extract of 0.02 give 0.12, or 0.17 with the badge. Outside
     * the slots, only the badged-assistant case adds the bullet chance to the value left by the
     * reset.
     */
    private void applyArtifactBonus() {
        BattleState battleState = ServiceLocator.get().getInstance(BattleState.class);
        PetTable2.PetInfo pet9 = profile.pets.getPet(9);
        if (battleState.getSlotIndex(9) != 0) {
            EpicArtifactStateResolver ea = ServiceLocator.get().getInstance(EpicArtifactStateResolver.class);
            monsterDmgDecrease = pet9.bulletChance / 100.0f + ea.barlongExtractAdded;
            if (battleState.assistantPetId == 9 && profile.playerData.hasBadge(9)) {
                monsterDmgDecrease += 0.05f;
            }
        } else {
            if (battleState.assistantPetId == 9 && profile.playerData.hasBadge(9)) {
                monsterDmgDecrease += pet9.bulletChance / 100.0f;
            }
        }
    }

    /**
     * Same rules as applyArtifactBonus, but the pet counts as present when GameUtil.findPet
     * returns non-null instead of by its battle slot index.
     */
    private void applyArtifactBonusAlt() {
        BattleState battleState = ServiceLocator.get().getInstance(BattleState.class);
        PetTable2.PetInfo pet9 = profile.pets.getPet(9);
        if (GameUtil.findPet(pet9) != null) {
            EpicArtifactStateResolver ea = ServiceLocator.get().getInstance(EpicArtifactStateResolver.class);
            monsterDmgDecrease = pet9.bulletChance / 100.0f + ea.barlongExtractAdded;
            if (battleState.assistantPetId == 9 && profile.playerData.hasBadge(9)) {
                monsterDmgDecrease += 0.05f;
            }
        } else {
            if (battleState.assistantPetId == 9 && profile.playerData.hasBadge(9)) {
                monsterDmgDecrease += pet9.bulletChance / 100.0f;
            }
        }
    }

    public void refreshAll() {
        resetFields();
        applyStarRules();
    }

    public void resetMonsterDecrease() {
        monsterDmgDecrease = 0;
        resetFields();
    }

    /**
     * The pet step assigns monsterDmgDecrease and the star rules never touch it, so neither step
     * overwrites the other's result.
     */
    public void recalculate() {
        resetMonsterDecrease();
        applyArtifactBonus();
        applyStarRules();
    }

    public void recalculateAlt() {
        resetMonsterDecrease();
        applyArtifactBonusAlt();
    }
}
