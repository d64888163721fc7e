/*
 * An orbiting effect that uses the OrbitSkill motion unchanged and never finishes on its own,
 * since isFinished always returns false.
 */
package game.skill.effect;

import app.scene.action.IdGenerator;
import ecs.Entity;
import ecs.Stage2;

public class StaticOrbitSkill extends OrbitSkill {
    public static final int SKILL_ID = IdGenerator.generate();

    public StaticOrbitSkill() {
        this.actionId = SKILL_ID;
    }

    @Override
    public boolean isFinished(Stage2 gameStage, Entity card, float elapsed) {
        return false;
    }
}
