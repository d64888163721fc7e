/*
 * Each isFinished call adds two bonuses and returns false. For a hero, param1/1000 goes to
 * tempCrit and param2/100 to tempBonus. A target without a HeroState gets param1/1000 in
 * bonusAttack and param2/100 in bonusCrit, so param1 feeds crit for heroes but attack for cards.
 * For example, param1 50 adds 0.05.
 */
package game.skill.effect;

import app.assets.GameBindings;
import app.scene.action.IdGenerator;
import ecs.Entity;
import ecs.Stage2;
import game.state.ActorFlags;
import game.state.HeroState;

public class RegenBoostEffect extends OrbitSkill {
    public static final int typeId = IdGenerator.generate();

    public RegenBoostEffect() {
        this.actionId = typeId;
    }

    @Override
    public boolean isFinished(Stage2 stage, Entity target, float delta) {
        HeroState heroState = GameBindings.fxDefs.find(target);
        if (heroState != null) {
            heroState.tempCrit += effectDef.currentParami1() / 1000f;
            heroState.tempBonus += effectDef.currentParami2() / 100f;
        } else {
            ActorFlags actorFlags = GameBindings.cardDefs.get(target);
            actorFlags.bonusAttack += effectDef.currentParami1() / 1000f;
            actorFlags.bonusCrit += effectDef.currentParami2() / 100f;
        }

        return false;
    }
}
