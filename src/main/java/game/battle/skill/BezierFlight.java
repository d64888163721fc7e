/*
 * Flies the entity along a quadratic Bezier curve for one second, from its current offset to a
 * fixed point at (centerX, 280). The curve passes near a control point at height 350, and progress
 * is eased with pow2Out. start must run first, because it resets the clock and builds the curve
 * from the entity's current offset. When progress reaches 1, tick completes the action and gives
 * the entity a "light_bg" glow decoration and a disabled hit box. It then commits the entity, and
 * in low-performance mode it queues a MessageTask that carries the entity.
 */
package game.battle.skill;

import app.assets.EntityFactory;
import app.assets.GameConfig;
import app.assets.PlayerProfile;
import app.components.BoundsComponent;
import app.components.KeyedComponentMap;
import app.components.OffsetComponent;
import app.components.RenderConfigComponent;
import app.core.looper.MessageTask;
import app.data.sprite.SpriteAtlas;
import app.game.system.DepthSortSystem;
import app.game.system.EventDispatchSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import ecs.Entity;
import ecs.Stage2;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.math.Bezier;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.kusoman.game.core.Components;
import com.kusoman.game.core.ScreenSize;

public class BezierFlight extends StepAction {

    public final static int typeId = IdGenerator.generate();
    private float elapsed;
    private Bezier<Vector2> curve;
    private Vector2 position;
    /**
     * Half the screen width, read once when the class loads; it is both the curve's end x and one
     * input to the control point's x.
     */
    static final float centerX = ScreenSize.width / 2;

    public BezierFlight() {
        actionId = typeId;
        // The position vector and the curve are created once per action and then overwritten on
        // each start and tick.
        position= new Vector2();
        curve = new Bezier<Vector2>();
    }

    @Override
    protected void start(Stage2 stage, DepthSortSystem world, Entity me, float dt) {
        elapsed = 0;
        OffsetComponent offset = Components.EntityPositions.get(me);
        // The control point sits halfway between the start x and centerX, at y 350. For example, a
        // start at x=100 with centerX=360 gives a control point of (230, 350).
        curve.set(
                new Vector2(offset.offsetX, offset.offsetY),
                new Vector2((centerX + offset.offsetX) / 2f, 350),
                new Vector2(centerX, 280));
    }

    @Override
    public void tick(Stage2 stage, DepthSortSystem world, Entity me, float dt) {
        elapsed += dt;
        float secondsPerMotion = 1;
        // Progress is clamped to 1 and then eased. At elapsed 0.5, progress is 0.5, and pow2Out
        // turns it into 1-(0.5-1)^2 = 0.75 along the curve.
        float invRange = Math.min(1, elapsed / secondsPerMotion);
        if (invRange < 1) {
            curve.valueAt(position, Interpolation.pow2Out.apply(invRange));
            OffsetComponent offset = Components.EntityPositions.get(me);
            offset.offsetX = position.x;
            offset.offsetY = position.y;
        } else {
            // arrived: attach the glow decorator and a hit box sized from the sprite
            RenderConfigComponent p = Components.SpriteLookup.get(me);
            PlayerProfile accountProfile = di.ServiceLocator.getInjector().getInstance(PlayerProfile.class);
            // The action completes on the arrival frame, and the same frame goes on to attach the
            // new components below.
            complete(stage, world, me, dt);
            KeyedComponentMap bullets = stage.createComponent(KeyedComponentMap.class);
            me.addComponent(bullets);
            SpriteAtlas.Sprite2 bullet_effect = accountProfile.decorators.findFrame("light_bg");
            // The decoration map is keyed by its sprite frame, and the glow is drawn 20 units
            // below the entity's anchor at 400×400.
            bullets.put(bullet_effect, EntityFactory.createDecoration(stage, bullet_effect, me, 0, -20, 400, 400));
            BoundsComponent hitbox = stage.createComponent(BoundsComponent.class);
            // The hit box takes the sprite's current width and height, and it starts disabled with
            // type 2.
            hitbox.width = p.width;
            hitbox.height = p.height;
            hitbox.disabled = true;
            hitbox.type = 2;
            me.addComponent(hitbox);
            // commit runs after both new components are added, so they are registered together.
            me.commit();
            if (GameConfig.lowPerformance) {
                MessageTask messageTask = Pools.obtain(MessageTask.class);
                messageTask.message = me;
                EventDispatchSystem system = stage.getSystem(EventDispatchSystem.class);
                system.queueEvent(messageTask);
            }
        }
    }
}
