/*
 * Moves an entity vertically to the slot of a given lane over jumpDuration and plays a jump
 * animation at the start. On landing it writes the lane into the entity's stats group and
 * completes the action.
 */
package game.battle.skill;

import app.components.OffsetComponent;
import app.game.system.DepthSortSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import ecs.Entity;
import ecs.Stage2;
import app.assets.GameBindings;
import com.kusoman.game.core.Components;
import game.skill.GameUtil;
import game.state.HeroState;

import com.badlogic.gdx.math.Interpolation;

public class JumpSystem extends StepAction {

    public static final int typeId = IdGenerator.generate();

    public int lane;
    public float jumpDuration;

    private float startY;
    private float targetY;
    private float elapsed;

    public JumpSystem() {
        actionId = typeId;
    }

    @Override
    protected void start(Stage2 state, DepthSortSystem sortSystem, Entity entity,float delta) {
        elapsed = 0;

        startY = Components.EntityPositions.get(entity).offsetY;
        // The landing point sits 66 units above the lane's slot Y.
        targetY = GameUtil.getSlotY(lane) + 66;

        GameUtil.playAnimation(entity, "jump", false, true, 1.5f);
    }

    @Override
    public void tick(Stage2 state, DepthSortSystem sortSystem, Entity entity,float delta) {
        elapsed += delta;
        float ratio = elapsed / jumpDuration;
        // pow3Out decelerates: at half the duration the entity has covered 0.875 of the distance.
        float scale = Interpolation.pow3Out.apply(ratio);

        OffsetComponent position = Components.EntityPositions.get(entity);

        if (ratio < 1) {
            position.offsetY = startY + (targetY - startY) * scale;
        }
        else {
            // Snaps to the exact target, because the final ratio is usually past 1.
            position.offsetY = targetY;

            HeroState heroState = GameBindings.StatsMapper.get(entity);
            // The group changes only on landing, so code reading it mid-jump still sees the old
            // lane.
            heroState.group = lane;

            complete(state, sortSystem, entity,delta);
        }
    }
}
