/*
 * Flies the owner along a fixed path in three timed phases, after which the owner is removed. It
 * curves up from below the screen over 2 seconds, cruises for 14 seconds to x 1150 while bobbing,
 * then curves down off the right side over 3 seconds. Both curves are built once in the
 * constructor and sampled into tmpPoint. elapsedTime restarts at 0 for each phase.
 */
package game.battle.skill;

import app.components.OffsetComponent;
import app.data.table.BuffTable;
import app.game.system.DepthSortSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import ecs.Entity;
import ecs.Stage2;
import com.badlogic.gdx.math.Bezier;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.kusoman.game.core.Components;
import com.kusoman.game.core.ScreenSize;

public class CurvedFlight 
extends StepAction {
    public static final int typeId = IdGenerator.generate();

    /**
     * 100 below the bottom edge; both curves start or end here, so the flight begins and ends out
     * of view.
     */
    public static final float groundY = ScreenSize.height + 100;

    private float startX, startY;

    Vector2 tmpPoint = new Vector2();

    Bezier<Vector2> upCurve = new Bezier<>();
    Bezier<Vector2> downCurve = new Bezier<>();

    private int phase;

    public BuffTable.Buff attacker;

    private float elapsedTime;

    public CurvedFlight() {
        super();
        actionId = typeId;

        // Both curves are quadratic. The up curve ends at (100, 450) and the down curve starts at
        // (1150, 450), the same height at which the cruise ends.
        upCurve.set(new Vector2[] { new Vector2(0, groundY), new Vector2(50, 600), new Vector2(100, 450) });
        downCurve.set(new Vector2[] { new Vector2(1150, 450), new Vector2(1150, 600), new Vector2(ScreenSize.width + 280, groundY) });
    }

    @Override
    protected void start(Stage2 stage, DepthSortSystem system, Entity owner, float dt) {
        elapsedTime = 0;
        phase = 1;
    }

    @Override
    public void tick(Stage2 stage, DepthSortSystem system, Entity owner, float dt) {
        elapsedTime += dt;

        OffsetComponent position = Components.EntityPositions.get(owner);

        switch (phase) {
            case 1: // flying up
            {
                float t = Math.min(elapsedTime / 2, 1f);
                upCurve.valueAt(tmpPoint, t);
                position.offsetX = tmpPoint.x;
                position.offsetY = tmpPoint.y;

                if (t >= 1) {
                    phase = 2;
                    elapsedTime = 0;

                    // With t clamped to 1 this is the up curve's last control point, (100, 450).
                    startX = position.offsetX;
                    startY = position.offsetY;
                }
            }
            break;

            case 2: // cruising
            {
                float t = Math.min(elapsedTime / 14f, 1);

                // y = startY + A*sin(wt)
                float x = startX + (1150 - startX) * t;
                // Four full sine cycles of height 60 over the cruise. At t = 1/16 the offset is
                // +60, and at t = 1 it is 0 again, so y is back at startY when the down curve
                // begins.
                float y = startY + MathUtils.sin(MathUtils.PI2 * t * 4) * 60;

                position.offsetX = x;
                position.offsetY = y;          

                if (t >= 1) {
                    elapsedTime = 0;
                    phase = 3;
                }           
            }
            break;

            case 3: // flying down
            {
                float t = Math.min(elapsedTime / 3f, 1f);
                downCurve.valueAt(tmpPoint, t);
                position.offsetX = tmpPoint.x;
                position.offsetY = tmpPoint.y;

                if (t >= 1) {
                    owner.remove();
                }
            }
            break;
        }
    }

}
