/*
 * Plays a pop, a hold and a fade on an entity while it drifts upward at 100 units per second. The
 * steps are a 0.2 second scale swing, a 0.5 second hold, then a 0.2 second fade, after which c()
 * is called on the entity.
 */
package game.battle.skill;

import app.components.RenderConfigComponent;
import app.game.system.DepthSortSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import ecs.Entity;
import ecs.Stage2;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.kusoman.game.core.Components;

/**
 * Simulates a full swing, does no harm.
 */
public class SwingFadeSkill extends StepAction {
    public static final int SWING_ID = IdGenerator.generate();
    private int stage;
    private float timer;

    public SwingFadeSkill() {
        actionId = SWING_ID;
    }

    @Override
    protected void start(Stage2 stage, DepthSortSystem sortSystem, Entity entity, float delta) {
        timer = 0;
        this.stage = 1;
    }

    @Override
    public void tick(Stage2 stage, DepthSortSystem sortSystem, Entity entity, float delta) {
        timer += delta;
        // The upward drift applies in every stage.
        Components.rMapper.a(entity).offsetY += delta * 100;
        float t;
        switch (this.stage) {
            case 1:
                t = timer/0.2f;
                float s = Interpolation.swingOut.apply(t);
                if (t < 1.0f) {
                    // Maps swingOut onto a bulge: scale is 1 at the start, 1.5 when the eased
                    // value is 0.5, and dips below 1 where swingOut overshoots past 1.
                    s = MathUtils.sin(s * MathUtils.PI) * 0.5f + 1.0f;
                    RenderConfigComponent render = Components.sMapper.a(entity);
                    render.scaleY = s;
                    render.scaleX = s;
                } else {
                    // The last scale written in stage 1 is kept and is not reset to 1.
                    timer = 0;
                    this.stage = 2;
                }
                break;
            case 2:
                t = timer/0.5f;
                if (!(t < 1.0f)) {
                    timer = 0;
                    this.stage = 3;
                }
                break;
            case 3:
                t = timer/0.2f;
                s = Interpolation.pow2Out.apply(t);
                if (t < 1.0f) {
                    // Alpha follows 1 minus pow2Out, so it drops fast at first; Math.max keeps it
                    // from going negative.
                    Components.sMapper.a(entity).tintA = Math.max(0, 1.0f - s);
                } else {
                    entity.c();
                }
                break;
        }
    }
}
