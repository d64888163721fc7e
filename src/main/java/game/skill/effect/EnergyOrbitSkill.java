/*
 * An orbiting effect that never finishes by itself. On every orbit update it adds
 * currentParami1()/100 to the card's HeroState tempShield when the card has one, and to its
 * card-def energy otherwise.
 */
package game.skill.effect;

import app.assets.GameBindings;
import app.scene.action.IdGenerator;
import ecs.Entity;
import ecs.Stage2;
import game.state.HeroState;

public class EnergyOrbitSkill extends OrbitSkill {
    public static final int SKILL_ID = IdGenerator.generate();

    public EnergyOrbitSkill() {
        this.actionId = SKILL_ID;
    }

    @Override
    public boolean isFinished(Stage2 gameStage, Entity card, float elapsed) {
        HeroState dest = GameBindings.fxDefs.find(card);
        if (dest != null) {
            dest.tempShield += (this.effectDef.currentParami1() / 100f);
        } else {
            GameBindings.cardDefs.get(card).energy += (this.effectDef.currentParami1() / 100f);
        }

        return false;
    }
}
