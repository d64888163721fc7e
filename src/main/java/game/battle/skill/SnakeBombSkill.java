/*
 * Launches a separate bomb sprite that rises 250 units over 1.5 seconds while pulsing. It then
 * hovers and spins, throwing a lobbed projectile every tickInterval seconds at the card in slot
 * one or a random defender. After two seconds of hovering, the bomb fades out over 0.2 seconds,
 * and c() is called on the owning entity once it is fully transparent. The bomb entity is held in
 * a field; start() and reset() both release any previous one through clearBomb(), and start() must
 * run before tick().
 */
package game.battle.skill;

import app.assets.EntityFactory;
import app.assets.GameBindings;
import app.assets.GameConfig2;
import app.assets.GameState;
import app.assets.PlayerProfile;
import app.components.AnimationComponent;
import app.components.OffsetComponent;
import app.components.RenderConfigComponent;
import app.data.table.BulletTable;
import app.game.system.DepthSortSystem;
import di.ServiceLocator;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import app.util.RandomUtil;
import ecs.Entity;
import ecs.Stage2;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.IntArray;
import com.kusoman.game.core.Components;
import game.skill.GameUtil;

public class SnakeBombSkill extends StepAction {
    public static final int SNAKE_BOMB_ID = IdGenerator.generate();

    public float startX;
    public float startY;

    /**
     * Seconds between throws while hovering; 0.2 gives five per second.
     */
    public float tickInterval = 0.2f;

    public long damage;

    private float timer;
    private float tickTimer;

    private int stage;
    /**
     * Sprite created by start(); tick() reads its render and offset components, so it must be
     * non-null by then.
     */
    private Entity bomb;

    public SnakeBombSkill() {
        actionId = SNAKE_BOMB_ID;
    }

    private void spawnBlast(Stage2 stage, float x, float y) {
        PlayerProfile profile = ServiceLocator.getInjector().getInstance(PlayerProfile.class);
        Entity target;

        if (GameBindings.defenderLayer.size() > 0) {
            // either the card or a random defender
            boolean playerCard = RandomUtil.randomBoolean();
            // A coin flip picks between the card slot and a random defender; with no defenders the
            // card slot is used, and it may be null.
            target = playerCard ? GameState.cardSlot1 : GameUtil.randomEntity(GameBindings.defenderLayer);
        } else {
            target = GameState.cardSlot1;
        }

        // A null target, meaning an empty card slot here, skips the throw.
        if (target != null) {
            BulletTable bullets = profile.bullets;
            IntArray ids = GameConfig2.passiveIds;

            // The projectile's look comes from the bullet entry of a randomly chosen passive id,
            // drawn at 1.5 times its listed size.
            BulletTable.BulletInfo info = bullets.getInfo(ids.get(RandomUtil.randomInt(ids.size - 1)));
            EntityFactory.createLobbedSprite(stage, x, y, info.spriteName , (int) (info.width * 1.5f), (int) (info.height * 1.5f), RandomUtil.randomFloatRange(0.5f, 1.0f) + 0.7f, -180, damage, target);
        }
    }
    @Override
    protected void start(Stage2 stage, DepthSortSystem sortSystem, Entity entity, float delta) {
        timer = 0;
        clearBomb();
        bomb = EntityFactory.createSprite(stage, startX, startY, "snake_bomb", 130, 130, 34);
        AnimationComponent animation = stage.a(AnimationComponent.class);
        animation.playing = true;
        animation.stateTime = 0;
        bomb.a(animation);
        this.stage = 1;
    }

    @Override
    public void tick(Stage2 stage, DepthSortSystem sortSystem, Entity entity, float delta) {
        timer += delta;

        RenderConfigComponent render = Components.sMapper.a(bomb);
        OffsetComponent offset = Components.rMapper.a(bomb);

        // A scale pulse with a 0.4 second period between 0.9 and 1.1; it runs before the phase
        // switch, so it also applies while hovering.
        float x = MathUtils.sin(timer * MathUtils.PI / 0.2f) * 0.1f + 1.0f;
        render.scaleX = render.scaleY = x;
        switch (this.stage) {
            case 1:
                float t = timer / 1.5f;

                offset.offsetY = startY + t * 250;
                // On arrival the height snaps to exactly 250 above the start, and both timers
                // restart so hover timing begins here.
                if (t >= 1.0f) {
                    timer = 0;
                    tickTimer = 0;
                    this.stage = 2;

                    offset.offsetY = startY + 250;

                    render.scaleY = 1.0f;
                    render.scaleX = 1.0f;
                    Components.tMapper.a(bomb).playing = false;
                }
                break;
            case 2:
                tickTimer += delta;
                render.rotation = render.rotation + delta * 180;

                if (tickTimer >= tickInterval) {
                    // Subtracting keeps the overshoot, so throws stay on a tickInterval grid.
                    tickTimer -= tickInterval;
                    spawnBlast(stage, offset.offsetX, offset.offsetY);
                }
                if (timer > 2) {
                    // Alpha falls linearly from 1 at two seconds to 0 at 2.2 seconds; e.g. at 2.1
                    // seconds it is 0.5.
                    render.tintA = Math.max(0, 1.0f - (timer - 2) / 0.2f);
                    if (render.tintA == 0) {
                        entity.c();
                    }
                }
                break;
        }
    }

    @Override
    public void reset() {
        super.reset();
        // Releases the bomb so that a reused instance does not carry a sprite over.
        clearBomb();
    }

    private void clearBomb() {
        if (bomb != null) {
            bomb.c();
            bomb = null;
        }
    }
}
