/*
 * Scores the bonus per call and always returns false, so the effect never ends itself. Targets
 * without a HeroState take the card branch, which raises bonusHp by the same percent of base HP
 * instead of damage.
 */
package game.skill.effect;

import app.assets.GameBindings;
import app.data.table.MonsterTable;
import app.data.table.PetTable2;
import app.data.table.UnitTable;
import app.scene.action.IdGenerator;
import ecs.Stage2;
import ecs.Entity;
import game.state.ActorFlags;
import game.state.HeroState;

/**
 * Damage bonus (tempDamage) by percent of the base damage; the first non-null source wins: pet stats, then
 * monster, then unit.
 */
public class PercentHealEffect extends OrbitSkill {
    public static final int typeId = IdGenerator.generate();

    public PercentHealEffect() {
        this.actionId = typeId;
    }

    @Override
    public boolean isFinished(Stage2 stage, Entity target, float delta) {
        HeroState heroState = GameBindings.fxDefs.find(target);
        if (heroState != null) {
            PetTable2.PetLevel petLevel = heroState.stats;
            if (petLevel != null) {
                // For example, baseDamage 200 with param1 15 adds 30 to tempDamage.
                heroState.tempDamage += petLevel.baseDamage * effectDef.currentParami1() / 100f;
            } else {
                MonsterTable.MonsterSpawnInfo monsterInfo = heroState.monsterStats;
                if (monsterInfo != null) {
                    heroState.tempDamage += monsterInfo.dmgValue * effectDef.currentParami1() / 100f;
                } else {
                    // Unit stats are used only when both pet and monster stats are null. If the
                    // unit stats are also null, nothing is added.
                    UnitTable.UnitInfo unitInfo = heroState.companionStats;
                    if (unitInfo != null) {
                        heroState.tempDamage += unitInfo.dmg * effectDef.currentParami1() / 100f;
                    }
                }
            }
        } else {
            ActorFlags actorFlags = GameBindings.cardDefs.get(target);
            // For example, base hp 1000 with param1 20 adds 200 to bonusHp.
            actorFlags.bonusHp += actorFlags.base.hp * effectDef.currentParami1() / 100f;
        }
        return false;
    }
}
