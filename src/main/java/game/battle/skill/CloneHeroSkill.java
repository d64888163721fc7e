/*
 * Drives a clone hero entity. start hides its sprite, spawns a clone effect, plays a sound and
 * caches the battle state and the entity's components. tick waits through a 0.2 second warm-up,
 * then shows the sprite, runs the attached behaviors and fires performClone whenever the cooldown
 * passes interval. Each cast tries to jump to the lane of target5, casts a spell picked from
 * skillData, plays an attack animation and spawns bullets in one, two or three lanes. skillData
 * must be set before start, which reads its bullet id, and target5 is set through setOwner.
 */
package game.battle.skill;

import app.artifact.BattleState;
import app.assets.EntityFactory;
import app.assets.GameState;
import app.assets.PlayerProfile;
import app.assets.SoundPlayer2;
import app.assets.GameConfig2;
import app.components.NodeStack;
import app.components.OffsetComponent;
import app.data.table.BossFormationTable.BossFormationInfo;
import app.data.table.BulletTable.BulletInfo;
import app.game.system.DepthSortSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import app.util.RandomUtil;
import ecs.Entity;
import ecs.Stage2;
import app.assets.GameBindings;
import com.kusoman.game.core.Components;
import game.ai.behavior.AutoAimBehavior;
import game.ai.behavior.Behavior;
import game.ai.behavior.SeekBehavior;
import game.skill.GameUtil;
import game.skill.SpellEffects;
import game.state.HeroState;
import game.state.RenderState;

import di.ServiceLocator;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;

public class CloneHeroSkill extends StepAction {
    public static final int typeId = IdGenerator.generate();

    public BossFormationInfo skillData;

    /**
     * Fetched in start; its finished flag stops all progress in tick.
     */
    private BattleState gameState;


    public BulletInfo cloneEffect;
    public Entity target5;


    /**
     * Seconds between clone casts once the warm-up is over.
     */
    public float interval=0.15f;

    /**
     * cooldownTimer counts only time after the warm-up, while tickTimer counts all unpaused time
     * since start.
     */
    private float cooldownTimer;
    private float tickTimer;

    private Entity owner;
    private HeroState heroState;
    private OffsetComponent position;
    private RenderState animation;
    private NodeStack actionQueue;
    /**
     * Wall-clock time of the last queued lane jump. It starts at 0, so the first jump is never
     * held back.
     */
    private long lastCastMillis;

    /**
     * Run in list order each tick until one reports it handled the tick.
     */
    Array<Behavior> behaviors=new Array<>();

    public CloneHeroSkill(){
        actionId=typeId;
        behaviors.add(new AutoAimBehavior());
        behaviors.add(new SeekBehavior(10));
    }

    private void applyBehaviors(Stage2 state, DepthSortSystem sortSystem, Entity entity,float delta) {
        // the first behavior that reports it handled the tick stops the rest
        for (var i=0;i<behaviors.size;i++) {
            if (behaviors.get(i).update(state, delta)) {
                break;
            }
        }
    }

    /**
     * Stores the entity whose lane the clone follows and which receives the cast spells. It does
     * not change owner, which start sets to the clone itself.
     */
    public void setOwner(Entity owner) {
        target5=owner;
    }

    /**
     * Pushes onto the clone's NodeStack, which is only fetched in start, so this must not be
     * called before start.
     */
    public void addAction(StepAction action) {
        actionQueue.push(action);
    }

    @Override
    protected void start(Stage2 state, DepthSortSystem sortSystem, Entity entity,float delta) {
        gameState=ServiceLocator.instance().getInstance(BattleState.class);
        heroState=GameBindings.StatsMapper.get(entity);
        position= Components.EntityPositions.get(entity);

        animation=GameBindings.AnimationMapper.get(entity);

        actionQueue=Components.ComponentLookup.get(entity);

        owner =entity;

        // Hides the clone until the 0.2s warm-up in tick has passed.
        animation.animation.getColor().a = 0;
        EntityFactory.createEffectByName(state, position.offsetX,position.offsetY+50,"fx_clone",3);

        ServiceLocator.instance().getInstance(SoundPlayer2.class).playSfx("sfx_clone_hero.mp3");
        // Starting at the interval means the first tick after the warm-up exceeds it, so the first
        // clone fires as soon as the warm-up ends.
        cooldownTimer=interval;
        tickTimer=0;
        // Bullet info is looked up in the player profile by skillData.heroBullet and is replaced
        // on every start.
        cloneEffect=ServiceLocator.instance().getInstance(PlayerProfile.class).bullets.getInfo(skillData.heroBullet);


        // Behaviors are attached to the clone before the first tick updates them.
        for (var i=0;i<behaviors.size;i++) {
            behaviors.get(i).attach(entity);;
        }

    }

    @Override
    public void tick(Stage2 state, DepthSortSystem sortSystem, Entity entity,float delta) {
        // While the clone is invincible or the battle is finished, both timers freeze and nothing
        // is cast.
        if (heroState.invincible || gameState.finished) {
            return;
        }
        tickTimer += delta;

        // Warm-up of 0.2 seconds during which the clone stays invisible and idle.
        if (tickTimer < 2 * 0.1f) {
            return;
        }
        cooldownTimer += delta;
        animation.animation.getColor().a = 1;

        applyBehaviors(state, sortSystem, entity,delta);

        // Subtracting interval keeps the overshoot: at 0.17 with interval 0.15 the next count
        // starts from 0.02. At most one clone fires per tick, even after a long delta.
        if (cooldownTimer > interval ) {
            cooldownTimer -= interval;

            performClone(state);
        }

    }

    private void performClone(Stage2 state) {
        if (target5 == null || target5.id == -1) {
            return;
        }

        // When target5 is the entity held in GameState.cardSlot1, its lane comes from its team
        // component; otherwise it comes from its stats group.
        var targetLane = GameState.cardSlot1 == target5 ? GameBindings.TeamMapper.get(target5).lane : GameBindings.StatsMapper.get(target5).group;
        // The result is ignored: the cast goes ahead in the current lane even when the jump is
        // refused or still running.
        tryMoveToLane(targetLane);

        var skillType = skillData.heroSkillPool.pick();
        SpellEffects.castSpell(state, owner, target5, heroState, skillType, skillData);

        // Picks a random attack animation from the config list and plays it once on track 1.
        animation.playAnimation(1, GameConfig2.attackAnimNames.get(RandomUtil.randomInt(GameConfig2.attackAnimNames.size - 1)), false, 2);

        var count = skillData.bulletCountPool.pick();
        // A single attack roll is shared by every bullet of this cast.
        long damage = (long) heroState.rollAttack();
        // A count of 3 fires into lanes 1 to 3. A count of 2 fires into the clone's own group and
        // into the lane from getRefreshCost. A count of 1 fires into its own group only. Any other
        // count fires nothing. Bullets start 80 units left of the clone and 30 above the slot's Y.
        switch (count) {
            case 3:
                EntityFactory.createBulletEntity(state, position.offsetX + -80, GameUtil.getSlotY(1) + 30, cloneEffect, damage, 1, false);
                EntityFactory.createBulletEntity(state, position.offsetX + -80, GameUtil.getSlotY(2) + 30, cloneEffect, damage, 2, false);
                EntityFactory.createBulletEntity(state, position.offsetX + -80, GameUtil.getSlotY(3) + 30, cloneEffect, damage, 3, false);
                break;
            case 2:
                var slot=GameUtil.getRefreshCost(heroState.group);
                EntityFactory.createBulletEntity(state, position.offsetX + -80, GameUtil.getSlotY(heroState.group) + 30, cloneEffect, damage, heroState.group, false);
                EntityFactory.createBulletEntity(state, position.offsetX + -80, GameUtil.getSlotY(slot) + 30, cloneEffect, damage, slot, false);
                break;
            case 1:
                EntityFactory.createBulletEntity(state, position.offsetX + -80, GameUtil.getSlotY(heroState.group) + 30, cloneEffect, damage, heroState.group, false);
                break;
        }
    }


    /**
     * Returns false without acting if the clone is already in that group or if less than 3000
     * wall-clock milliseconds have passed since the last jump. Otherwise it queues a 0.3 second
     * jump and records the time.
     */
    public boolean tryMoveToLane(int group) {
        if (group == heroState.group) {
            return false;
        }
        long now = TimeUtils.millis();
        if (now - lastCastMillis < 3000) {
            return false;
        }

        var moveAction = ActionPools.createJumpSystem(group, 0.3f);
        addAction(moveAction);
        lastCastMillis = now;
        return true;
    }
}
