package game.state;

import app.data.table.PetTable;
import app.ecs.Poolable;

/**
 * Component of the player's card entity (the hero, GameState.cardSlot1): its lane, team, level
 * row and the battle bonuses that skills and buffs add to it. CooldownSystem lowers cooldown by
 * one every second; ResetSystem clears the per-frame bonuses every step (resetBonuses), while
 * reset clears everything when the component goes back to its pool.
 */
public class ActorFlags implements Poolable {
    /** the lane the card stands in; changed by lane jumps */
    public int lane;
    public int team;
    public int group;
    /** 1 ends the focus navigator's command mode */
    public int type;
    /** the hero group the card follows; bosses compare it with their own group */
    public int radius;
    /** the target kind orbs launched from the card aim at */
    public int targetType;
    public int targetId;
    /** seconds left, lowered by CooldownSystem */
    public int cooldown;

    public boolean jumping;
    /** while set, taps do not make the card act */
    public boolean inactive;
    public boolean blocked;

    /** energy as a fraction of maxEnergy */
    public float energy;
    /**
     * maxEnergy starts at 1, so energy 0.5 is half. reset restores 1, not 0.
     */
    public float maxEnergy = 1f;
    public float bonusHp;
    public float bonusAttack;
    public float bonusCrit;
    public float bonusDefense;
    /** the card's normal action rate; bonusRate is added on top of it */
    public float baseRate = 1f;
    public float bonusRate;
    public float accumulated;
    public float shieldTime;
    public float splashRatio;
    public float blockChance;
    public float animSpeed;
    public float critChance;
    public float critDamage;

    public long actionDelay;
    /** flat damage added to the hero's attack */
    public long bonusDamage;

    /** the hero level row (hero.json) the card was built from */
    public PetTable.PetLevel base;

    /**
     * Clears the bonuses that buffs add anew on every step.
     */
    public void resetBonuses() {
        // Lane, energy, cooldown, shield, crit and splash fields are left as they are. Only reset
        // clears those.
        bonusHp = 0;
        bonusAttack = 0;
        bonusCrit = 0;
        bonusDefense = 0;
        bonusRate = 0;
        accumulated = 0;
        bonusDamage = 0;
    }

    @Override
    public void reset() {
        // Every field has to be listed here, since a field left out keeps its value when the
        // pooled component is reused. baseRate and maxEnergy go back to 1.
        lane = 0;
        team = 0;
        group = 0;
        type = 0;
        radius = 0;
        targetType = 0;
        targetId = 0;
        cooldown = 0;
        jumping = false;
        inactive = false;
        blocked = false;
        energy = 0;
        maxEnergy = 1f;
        bonusHp = 0;
        bonusAttack = 0;
        bonusCrit = 0;
        bonusDefense = 0;
        baseRate = 1f;
        bonusRate = 0;
        accumulated = 0;
        shieldTime = 0;
        splashRatio = 0;
        blockChance = 0;
        animSpeed = 0;
        critChance = 0;
        critDamage = 0;
        actionDelay = 0;
        bonusDamage = 0;
        base = null;
    }
}
