/*
 * Passive tied to GameState card slots that never completes on its own. When slot 1 holds a live
 * card and spawnRate is positive, onFinish attaches an ox sprite to that card, and each evaluate
 * adds baseRate times spawnRate to its bonusRate. evaluate then runs updateOxFollowers, which pins
 * the slot-16 card beside the slot-2 card. Every half second, updateOxFollowers also updates
 * BattleState's kills and oxSpawnCount. act removes the sprite, while reset additionally clears
 * the skill target and sets oxSpawnCount back to 1.
 */
package game.skill.effect;

import app.assets.EntityFactory;
import app.assets.GameBindings;
import app.assets.GameState;
import app.artifact.BattleState;
import app.components.ChildrenComponent;
import app.components.OffsetComponent;
import app.scene.action.Action2;
import app.scene.action.IdGenerator;
import app.util.RandomUtil;
import ecs.Entity;
import ecs.Stage2;
import di.ServiceLocator;
import com.kusoman.game.core.Components;
import game.skill.GameUtil;
import game.state.ActorFlags;
import game.state.RenderState;

public class OxSpawner extends Action2 {

    public static final int ACTION_ID = IdGenerator.generate();
    public float spawnRate;
    public int spawnCount;
    private float spawnTimer;
    private float offsetX;
    private float offsetY;
    private Entity oxBuffEntity;

    public OxSpawner() {
        this.actionId = ACTION_ID;
    }

    public void stopSpawning() {
        setActive(false);
    }

    private void stopOxSound() {
        GameUtil.clearSkillTarget();
    }

    @Override
    public void act(Stage2 stage, Entity entity, float dt) {
        if (oxBuffEntity != null) {
            ChildrenComponent cc = Components.dMapper.get(GameState.cardSlot1);
            cc.removeChild(oxBuffEntity);
            oxBuffEntity.remove();
            oxBuffEntity = null;
        }
    }

    @Override
    public void onFinish(Stage2 stage, Entity entity, float dt) {
        // The sprite is created only under the same slot-1 and spawnRate test that evaluate uses,
        // so otherwise oxBuffEntity stays null and act does nothing.
        if (GameState.cardSlot1 != null && GameState.cardSlot1.id != -1 && spawnRate > 0.0f) {
            ChildrenComponent cc = Components.dMapper.get(GameState.cardSlot1);
            oxBuffEntity = EntityFactory.createSizedSpriteEntity(stage,
                    -1000.0f, -1000.0f, "buff_ox", 32, 32, 34);
            cc.addChild(oxBuffEntity);
        }
        // Zeroed offsets put the follower directly on the slot-2 card until the first re-roll.
        offsetX = 0.0f;
        offsetY = 0.0f;
        spawnTimer = 0.0f;
    }

    @Override
    public boolean evaluate(Stage2 stage, Entity entity, float dt) {
        if (GameState.cardSlot1 != null && GameState.cardSlot1.id != -1 && spawnRate > 0.0f) {
            ActorFlags ec1 = GameBindings.cardDefs.get(GameState.cardSlot1);
            // This is added every tick and not scaled by dt: baseRate 2 with spawnRate 0.5 adds 1
            // per tick.
            ec1.bonusRate += ec1.baseRate * spawnRate;
        }
        updateOxFollowers(stage, entity, dt);
        return false;
    }

    @Override
    public void reset() {
        // Here the detach also requires slot 1 to still hold a live card.
        if (oxBuffEntity != null && GameState.cardSlot1 != null && GameState.cardSlot1.id != -1) {
            ChildrenComponent cc = Components.dMapper.get(GameState.cardSlot1);
            cc.removeChild(oxBuffEntity);
            oxBuffEntity.remove();
            oxBuffEntity = null;
        }
        stopOxSound();
        ServiceLocator.getInjector().getInstance(BattleState.class).oxSpawnCount = 1;
    }

    // Keeps the follower beside the second card and every half second re-rolls its offset
    private void updateOxFollowers(Stage2 stage, Entity entity, float dt) {
        // Without a live slot-2 card, the follower logic stops and the skill target is cleared on
        // every tick.
        if (GameState.cardSlot2 == null || GameState.cardSlot2.id == -1) {
            stopOxSound();
            return;
        }
        // The follower is re-pinned every tick, so it moves with the slot-2 card between re-rolls.
        if (GameState.cardSlot16 != null && GameState.cardSlot16.id != -1) {
            OffsetComponent ec16 = Components.rMapper.get(GameState.cardSlot16);
            OffsetComponent ec2 = Components.rMapper.get(GameState.cardSlot2);
            ec16.offsetX = ec2.offsetX + offsetX;
            ec16.offsetY = ec2.offsetY + offsetY;
        }
        spawnTimer += dt;
        // Setting the timer to 0 drops the overshoot, so each interval runs slightly past 0.5
        // seconds.
        if (spawnTimer > 0.5f) {
            spawnTimer = 0.0f;
            // When spawnCount is zero or less, the half-second tick only sets oxSpawnCount to 1.
            if (spawnCount > 0 && GameState.cardSlot2 != null && GameState.cardSlot2.id != -1) {
                BattleState bs = ServiceLocator.getInjector().getInstance(BattleState.class);
                // With no live slot-16 card, a weak effect is spawned at (-10000, -10000) and
                // kills is set to 2.
                if (GameState.cardSlot16 == null || GameState.cardSlot16.id == -1) {
                    GameUtil.spawnWeakEffect(stage, -10000.0f, -10000.0f);
                    bs.kills = 2;
                } else if (RandomUtil.randomBooleanChance(0.06f)) {
                    bs.kills = GameUtil.rollRandomOneToThree();
                    RenderState ss2 = GameBindings.shipDefs.get(GameState.cardSlot2);
                    float a2 = ss2.width;
                    offsetX = RandomUtil.randomFloatRange(-a2 * 0.4f, a2 * 0.4f);
                    switch (bs.kills) {
                        case 1 -> offsetY = ss2.height / 3.0f;
                        case 2 -> offsetY = 0.0f;
                        case 3 -> offsetY = -ss2.height / 3.0f;
                    }
                }
                // Every path through this block sets oxSpawnCount to spawnCount and returns,
                // skipping the fallback to 1 below.
                bs.oxSpawnCount = spawnCount;
                return;
            }
            ServiceLocator.getInjector().getInstance(BattleState.class).oxSpawnCount = 1;
        }
    }

    @Override
    public void interact(Stage2 stage, Entity entity, Action2 other) {
    }
}
