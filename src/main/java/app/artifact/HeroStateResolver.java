/*
 * Collects the hero's passive skills and turns them into flat stat bonuses plus three weighted
 * pools: energy effects, land effects and bullet ids. loadPassives and recalculate set gameContext
 * and levelData, reset all state, apply every unlocked skill through applyEffect and add the pool
 * filler entries. applyBullets reads both of those fields, so one of the two must run before it or
 * before applyEquipment. applyDerived then rolls the filled pools into energyBonus, bulletId and
 * statusAdded.
 */
package app.artifact;

import app.assets.GameBindings;
import app.assets.GameState;
import app.assets.PlayerProfile;
import app.data.table.BadgeTable;
import app.data.table.PetTable;
import app.data.table.PetTable2;
import app.data.table.ShopTable;
import app.util.WeightedItemPool;
import di.ServiceLocator;
import game.state.HeroState;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntIntMap;

public class HeroStateResolver {
    public float dmgAdded;
    public float criDmgAdded;
    public float criChanceAdded;
    public float hpAdded;
    public float hpRatioAdded;
    public int statusAdded;
    public int bulletId;
    public int energyBonus;
    public int landBonus;
    /**
     * Running total of the land-effect weights from type 2 skills; the filler entry gets the rest
     * of 100.
     */
    private int landPercent;
    /**
     * Running total of the energy-effect chances, used the same way for the energy filler entry.
     */
    private int energyPercent;
    private PlayerProfile gameContext;
    IntArray unlockedIds = new IntArray();
    /**
     * Maps every skill id in the level table to the level that lists it, whether or not it is
     * unlocked; if a skill appears twice, the later row wins.
     */
    IntIntMap idToValue = new IntIntMap();
    private PetTable.PetLevel levelData;
    private WeightedItemPool landStats = new WeightedItemPool();
    private WeightedItemPool heroStats = new WeightedItemPool();
    private WeightedItemPool energyStats = new WeightedItemPool();

    private void resetStats() {
        energyStats.clear();
        unlockedIds.clear();
        idToValue.clear();
        criChanceAdded = criDmgAdded = dmgAdded = hpAdded = 0;
        energyPercent = landPercent = statusAdded = 0;
        hpRatioAdded = 0;
        landBonus = 0;
        heroStats.clear();
        landStats.clear();
    }

    public int getValueOf(int id) {
        // Returns 0 for a skill id that no level lists.
        return idToValue.get(id, 0);
    }


    public boolean hasId(int id) {
        return unlockedIds.contains(id);
    }

    public void applyEquipment() {
        int heroId1 = 0;
        HeroState st11;
        PetTable2.PetLevel pi;
        // Each slot yields a pet id only if the card exists, has an id other than -1, has a
        // HeroState and that state has stats; otherwise the hero id stays 0, which applyBullets
        // skips.
        if (GameState.cardSlot11 != null && GameState.cardSlot11.id != -1
                && (st11 = GameBindings.heroStates.get(GameState.cardSlot11)) != null
                && (pi = st11.stats) != null)
            heroId1 = pi.petId;

        int heroId2 = 0;
        HeroState st12;
        if (GameState.cardSlot12 != null && GameState.cardSlot12.id != -1
                && (st12 = GameBindings.heroStates.get(GameState.cardSlot12)) != null
                && (pi = st12.stats) != null)
            heroId2 = pi.petId;

        int heroId3 = 0;
        HeroState st13;
        if (GameState.cardSlot13 != null && GameState.cardSlot13.id != -1
                && (st13 = GameBindings.heroStates.get(GameState.cardSlot13)) != null
                && (pi = st13.stats) != null)
            heroId3 = pi.petId;

        BattleState battle = ServiceLocator.get().getInstance(BattleState.class);
        applyBullets(heroId1, heroId2, heroId3, battle.assistantPetId);
    }



    public void loadPassives() {
        gameContext = ServiceLocator.get().getInstance(PlayerProfile.class);
        resetStats();
        PlayerData pd = gameContext.playerData;
        int level;
        // On foreign land the swordsman level decides which skills unlock, otherwise the hero
        // level does.
        if (pd.foreignLand) {
            level = pd.swordsman.getLevel();
        } else {
            level = pd.getHeroLevel();
        }
        Array<PetTable.PetLevel> data = gameContext.heroes.getLevels();
        levelData = gameContext.heroes.getLevel(level);
        for (int i = 0, n = data.size; i < n; i++) {
            PetTable.PetLevel pl = data.get(i);
            // Only skills at or below the current level unlock, and each is stored once even if
            // several levels list it.
            if (pl.level <= level && pl.skill != 0) {
                if (!unlockedIds.contains(pl.skill)) {
                    unlockedIds.add(pl.skill);
                }
            }
            if (pl.skill != 0) {
                idToValue.put(pl.skill, pl.level);
            }
        }
        for (int i = 0, n = unlockedIds.size; i < n; i++) {
            applyEffect(gameContext.heroSkills.getById(unlockedIds.get(i)));
        }
        // Filler entries take whatever weight the skills left over; for example land effects
        // totalling 15 leave id 1 with weight 85.
        landStats.addItem(1, 100 - landPercent);
        energyStats.addItem(0, 100 - energyPercent);
        // Rebuilds the bullet pool, so this must come after levelData is set above.
        applyUpgrades();

    }


    public void applyDerived() {
        // Requires the pools to be filled first by loadPassives or recalculate.
        energyBonus = energyStats.roll();
        // up to 4 attempts to roll a bullet
        for (int i = 0; i < 4; i++) {
            try {
                // If all four attempts throw, bulletId keeps whatever value it held before.
                bulletId = heroStats.roll();

            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }
            break;
        }
        statusAdded = landStats.roll();

    }


    @Override
    public String toString() {
        return "HeroStateResolver [dmgAdded=" + dmgAdded + ", criDmgAdded=" + criDmgAdded + ", criChanceAdded="
                + criChanceAdded + ", hpAdded=" + hpAdded + ", bulletId=" + bulletId + "]";
    }


    public void recalculate() {
        // Rebuilds everything as if the hero were level 180, whatever the player's real level is.
        gameContext = ServiceLocator.get().getInstance(PlayerProfile.class);
        heroStats.clear();
        resetStats();

        Array<PetTable.PetLevel> data = gameContext.heroes.getLevels();
        levelData = gameContext.heroes.getLevel(180);
        for (int i = 0, n = data.size; i < n; i++) {
            PetTable.PetLevel pl = data.get(i);
            if (pl.level <= 180 && pl.skill != 0) {
                if (!unlockedIds.contains(pl.skill)) unlockedIds.add(pl.skill);
            }
            if (pl.skill != 0)
                idToValue.put(pl.skill, pl.level);
        }
        for (int i = 0, n = unlockedIds.size; i < n; i++) {
            applyEffect(gameContext.heroSkills.getById(unlockedIds.get(i)));
        }
        int rolledChance = 0;
        // Pets 1, 3 and 2 each add their own bullet at their own chance, and levelData's bullet
        // gets the rest of 100.
        PetTable2.PetInfo pi = gameContext.pets.getPet(1);
        heroStats.addItem(pi.heroBullet, pi.bulletChance);
        rolledChance += pi.bulletChance;
        PetTable2.PetInfo pi2 = gameContext.pets.getPet(3);
        heroStats.addItem(pi2.heroBullet, pi2.bulletChance);
        rolledChance += pi2.bulletChance;
        PetTable2.PetInfo pi3 = gameContext.pets.getPet(2);
        heroStats.addItem(pi3.heroBullet, pi3.bulletChance);
        rolledChance += pi3.bulletChance;
        heroStats.addItem(levelData.bullet, 100 - rolledChance);
        landStats.addItem(1, 100 - landPercent);
        energyStats.addItem(0, 100 - energyPercent);
        // Called after the filler entry, so it acts on the pool that already holds id 0.
        energyStats.setWeight(10, 15);
    }

    public void applyUpgrades() {
        BattleState battle = ServiceLocator.get().getInstance(BattleState.class);
        if (battle.isMultiplayer()) {
            // empty slots fall back to the player's own lineup
            int heroId1 = battle.slot1Id == 0 ? gameContext.playerData.top : battle.slot1Id;
            int heroId2 = battle.slot2Id == 0 ? gameContext.playerData.middle : battle.slot2Id;
            int heroId3 = battle.slot3Id == 0 ? gameContext.playerData.bottom : battle.slot3Id;
            applyBullets(heroId1, heroId2, heroId3, battle.assistantPetId);
        } else {
            applyBullets(battle.slot1Id, battle.slot2Id, battle.slot3Id, battle.assistantPetId);
        }
    }

    /**
     * Builds the bullet pool from up to three lineup heroes and one bonus hero, then gives the
     * default bullet whatever chance is left of 100. For example, hero1 with chance 10 that is
     * also the bonus hero counts 20, and hero2 with chance 15 brings the total to 35. The default
     * bullet then gets 65.
     */
    public void applyBullets(int heroId1, int heroId2, int heroId3, int bonusHero) {
        int rolledChance = 0;
        PetTable2.PetInfo pi;
        PetTable2.PetInfo selBonus = gameContext.pets.getPet(bonusHero);
        // A bonus hero that is missing, or not owned outside foreign land, is dropped; set to 0 it
        // matches no lineup pet, so nothing is doubled.
        if (selBonus == null || (!gameContext.playerData.foreignLand && !selBonus.isOwned())) {
            bonusHero = 0;
        }


        heroStats.clear();
        if (heroId1 != 0) {
            pi = gameContext.pets.getPet(heroId1);
            if (pi.heroBullet > 0) {

                int addChance = pi.bulletChance + ((pi.petId == bonusHero) ? pi.bulletChance : 0);

                // A bullet id already in the pool is not added again, yet its chance still counts
                // toward rolledChance and shrinks the default share.
                if (heroStats.getRangeLength(pi.heroBullet) == 0)
                    heroStats.addItem(pi.heroBullet, addChance);

                rolledChance += addChance;
            }
        }
        if (heroId2 != 0) {
            pi = gameContext.pets.getPet(heroId2);
            if (pi.heroBullet > 0) {
                int addChance = pi.bulletChance + ((pi.petId == bonusHero) ? pi.bulletChance : 0);
                if (heroStats.getRangeLength(pi.heroBullet) == 0)
                    heroStats.addItem(pi.heroBullet, addChance);
                rolledChance += addChance;
            }
        }
        if (heroId3 != 0) {
            pi = gameContext.pets.getPet(heroId3);
            if (pi.heroBullet > 0) {
                int addChance = pi.bulletChance + ((pi.petId == bonusHero) ? pi.bulletChance : 0);
                if (heroStats.getRangeLength(pi.heroBullet) == 0)
                    heroStats.addItem(pi.heroBullet, addChance);
                rolledChance += addChance;
            }
        }
        // A bonus hero outside the lineup adds its bullet once at its base chance, not doubled.
        if (bonusHero != 0 && bonusHero != heroId1 && bonusHero != heroId2 && bonusHero != heroId3) {
            PetTable2.PetInfo pi3 = gameContext.pets.getPet(bonusHero);
            if (pi3 != null && pi3.heroBullet > 0) {
                heroStats.addItem(pi3.heroBullet, pi3.bulletChance);

                rolledChance += pi3.bulletChance;
            }
        }


        BattleState battle = ServiceLocator.get().getInstance(BattleState.class);
        // A non-zero battle mode selects a shop item whose bullet replaces the level's default
        // bullet as the filler.
        if (battle.mode != 0) {
            ShopTable.ShopItem shopItem = gameContext.dresses.getItem(battle.mode);
            heroStats.addItem(shopItem.bulletId, 100 - rolledChance);
        } else {
            heroStats.addItem(levelData.bullet, 100 - rolledChance);
        }
    }


    private void applyEffect(BadgeTable.Badge passive) {
        // Percent parameters are divided by 100, so param1 250 adds 2.5 to the matching field.
        switch (passive.type) {
            case 1:
                dmgAdded += passive.param1 / 100f;
                break;
            case 2:
                // For example rate1 0.15 adds 15 to landPercent and puts param1 into the land pool
                // with weight 15.
                landPercent += passive.rate1 * 100;
                landStats.addItem(passive.param1, (int) (passive.rate1 * 100));
                break;
            case 4:
                hpAdded += passive.param1 / 100f;
                break;
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 12:
            case 13:
            case 14:
            case 15:
            case 17:
            case 18:
            case 19:
            case 20:
                // energy effects share one weighted pool
                energyPercent += passive.chance;
                energyStats.addItem(passive.id, passive.chance);
                break;
            case 10:
                criDmgAdded += passive.param1 / 100f;
                break;
            case 11:
                criChanceAdded += passive.param1 / 100f;
                break;
            case 16:
                hpRatioAdded += passive.param1 / 100f;
                break;
            default:
                break;
        }
    }


}
