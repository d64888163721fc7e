/*
 * Each isFinished call adds param1/100 to a hero's tempDefense, or to the card's bonusDefense when
 * the target has no HeroState. For example, param1 25 adds 0.25. It always returns false, so the
 * effect never ends itself.
 */
package game.skill.effect;

import app.assets.GameBindings;
import app.scene.action.IdGenerator;
import ecs.Entity;
import ecs.Stage2;
import game.state.ActorFlags;
import game.state.HeroState;

public class ExtraStatEffect extends OrbitSkill {
    public static final int typeId = IdGenerator.generate();

    public ExtraStatEffect() {
        this.actionId = typeId;
    }

    @Override
    public boolean isFinished(Stage2 stage, Entity target, float delta) {
        HeroState heroState = GameBindings.fxDefs.find(target);
        if (heroState != null) {
            heroState.tempDefense += effectDef.currentParami1() / 100f;
        } else {
            ActorFlags actorFlags  = GameBindings.cardDefs.get(target);
            actorFlags.bonusDefense += effectDef.currentParami1() / 100f;
        }

        return false;
    }
}
