/*
 * Drops remainingSpawns stones, one per spawnInterval. Each appears at spawnOffsetX plus a random
 * amount up to spreadX, at spawnY. Each has a random size between half and full 112×142 and an
 * initial downward velocity of 600 to 1000. Every tick adds 1000 per second of downward speed to
 * each live stone. A stone at or below groundY is destroyed with an explosion sprite, a hit effect
 * against stoneGroup and a sound. Once spawning ends, the host entity lingers 2 seconds, then
 * destroys itself.
 */
package game.battle.skill;

import app.assets.EntityFactory;
import app.assets.SoundPlayer2;
import app.components.FloatTriple;
import app.components.OffsetComponent;
import app.game.system.DepthSortSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import app.util.RandomUtil;
import ecs.Entity;
import ecs.Stage2;
import com.kusoman.game.core.Components;
import ecs.utils.EntityArray;
import game.skill.GameUtil;

import di.ServiceLocator;
import com.badlogic.gdx.utils.Array;

public class StoneRainSpawner extends StepAction {
    public static final int typeId = IdGenerator.generate();

    public int remainingSpawns;
    public float spawnInterval;
    public float spawnOffsetX;
    public float spreadX;
    public float spawnY;
    public float groundY;
    public long sfxTime;
    public EntityArray<Entity> stoneGroup;

    /**
     * Stones in flight, owned by this action and destroyed on landing, on start or on reset.
     */
    private Array<Entity> stones = new Array<Entity>();

    private float elapsed;

    public StoneRainSpawner() {
        actionId = typeId;
    }

    @Override
    protected void start(Stage2 state, DepthSortSystem sortSystem, Entity entity,float delta) {
        elapsed = 0;

        clearStones();
    }

    @Override
    public void tick(Stage2 state, DepthSortSystem sortSystem, Entity entity,float delta) {
        for (int i = 0; i < stones.size; i++) {
            Entity stone = stones.get(i);
            FloatTriple movement = Components.VelocityMapper.get(stone);
            // Only velocity is changed here; the landing test reads whatever position the stone
            // has reached.
            movement.y -= 1000 * delta;

            OffsetComponent position = Components.EntityPositions.get(stone);
            if (position.offsetY <= groundY) {
                stone.destroy();
                stones.removeValue(stone, true);
                i--;

                // The explosion sits where the stone was found, which can be slightly below
                // groundY.
                EntityFactory.createSpriteEntity(state, position.offsetX, position.offsetY, "fx_explode1");

                GameUtil.spawnHitEffect(state, position.offsetX, position.offsetY, 100, sfxTime, stoneGroup, 1);
                ServiceLocator.instance().getInstance(SoundPlayer2.class).playSfx("sfx_explode_short.mp3");
            }
        }

        if (remainingSpawns > 0) {
            elapsed += delta;

            // At most one stone per tick, with the overshoot kept for the next spawn.
            if (elapsed >= spawnInterval) {
                elapsed -= spawnInterval;

                remainingSpawns--;
                float startX = spawnOffsetX + RandomUtil.randomFloatUpTo(spreadX);
                float startY = spawnY;

                float scale = RandomUtil.randomFloatRange(0.5f, 1f);
                // The size is scaled and truncated: a scale of 0.5 gives 56×71.
                Entity stone = EntityFactory.createSizedSprite(state, startX, startY, "sprite_stone", (int)(112 * scale), (int)(142 * scale), 34);
                FloatTriple movement = state.obtain(FloatTriple.class);
                // A negative y velocity points downward.
                movement.y = -RandomUtil.randomIntRange(600, 1000);
                stone.add(movement);
                stones.add(stone);
            }
        }
        else {
            // elapsed is reused as the linger timer after the last spawn.
            elapsed += delta;
            if (elapsed > 2) {
                entity.destroy();
            }
        }
    }

    @Override
    public void reset() {
        super.reset();

        clearStones();
    }

    /**
     * Called from start and reset so no stone outlives a restart or reuse.
     */
    private void clearStones() {
        for (int i = 0; i < stones.size; i++) {
            stones.get(i).destroy();
        }

        stones.clear();
    }
}
