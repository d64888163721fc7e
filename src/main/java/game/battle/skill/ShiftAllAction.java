/*
 * Each tick adds xShift to the tempHeal of every entity in GameBindings.defenderLayer; start does
 * nothing, and tick never completes the action itself.
 */
package game.battle.skill;

import app.assets.GameBindings;
import app.game.system.DepthSortSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import game.state.HeroState;

public class ShiftAllAction extends StepAction {

    public static final int TYPE_ID = IdGenerator.generate();

    public ShiftAllAction() {
        actionId = TYPE_ID;
    }

    public float xShift;

    @Override
    protected void start(ecs.Stage2 stage, DepthSortSystem system, ecs.Entity entity, float deltaTime) {
    }

    @Override
    public void tick(ecs.Stage2 stage, DepthSortSystem system, ecs.Entity entity, float deltaTime) {
        ecs.utils.EntityArray<ecs.Entity> ownerList = GameBindings.defenderLayer;
        for (int i = 0; i < ownerList.size(); i++) {
            ecs.Entity targetEntity = ownerList.get(i);
            HeroState target = GameBindings.StatsMapper.get(targetEntity);
            // The sum grows on every frame the action runs, so the total added depends on how many
            // ticks occur.
            target.tempHeal += xShift;
        }
    }


}
