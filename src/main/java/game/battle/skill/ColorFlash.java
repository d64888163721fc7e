/*
 * Tints the entity's animation black when the action starts. Once more than duration seconds pass,
 * it sets the tint back to white and completes. Entities without a RenderState or animation skip
 * the tinting but still complete on time.
 */
package game.battle.skill;

import app.assets.GameBindings;
import app.game.system.DepthSortSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import ecs.Entity;
import ecs.Stage2;
import com.badlogic.gdx.graphics.Color;
import game.state.RenderState;

public class ColorFlash extends StepAction {

    public final static int typeId = IdGenerator.generate();
    public float duration;

    public ColorFlash() {
        actionId = typeId;
    }

    private float timer;

    /**
     * Restarts the countdown without re-applying the black tint, which extends a flash that is
     * already running.
     */
    public void resetTimer() {
        timer = 0f;
    }

    @Override
    public void tick(Stage2 stage, DepthSortSystem world, Entity me, float dt) {
        timer += dt;
        // The comparison is strict, so a duration of 0 ends on the first tick with a positive dt.
        if (timer > duration) {
            RenderState anim = GameBindings.AnimationMapper.find(me);
            if (anim != null && anim.animation != null) {
                anim.animation.getColor().set(Color.WHITE);
            }
            complete(stage, world, me, dt);
        }
    }

    @Override
    protected void start(Stage2 stage, DepthSortSystem world, Entity me, float dt) {
        RenderState anim = GameBindings.AnimationMapper.find(me);
        if (anim != null && anim.animation != null) {
            anim.animation.getColor().set(Color.BLACK);
        }
        timer = 0;
    }
}
