/*
 * Hands out battle actions, skills and behaviours from shared libGDX object pools. Each factory
 * takes one instance through obtain, writes its arguments into that instance's public fields and
 * returns it. obtain looks up the single pool libGDX keeps for each class, takes a free instance
 * or builds a new one, and gives the instance a reference to that pool. No factory attaches,
 * starts or schedules the action; that is left to the caller. Each assignment, not the parameter
 * name, decides which field an argument reaches, and many factories route an argument into a
 * differently named field. A pooled instance may have been used before, so any field a factory
 * leaves unset keeps whatever value the instance already holds.
 */
package game.battle.skill;

import game.action.BuffAction;
import game.action.StunAction;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import app.battle.TimedMusicSystem;
import app.assets.ArrowShooter;
import game.battle.skill.BezierFlyAction;
import app.assets.GameConfig2;
import app.assets.LightningSkill;
import app.assets.SkillAction;
import app.scene.action.TimeoutAction;
import app.assets.JumpStrikeAction;
import app.data.table.BossFormationTable;
import app.data.table.BuffTable;
import app.data.table.BulletTable;
import app.data.table.LevelUpTable;
import app.data.table.PetTable2;
import app.data.table.SpriteTable;
import app.data.table.TowerConfigs;
import app.ui.widgets.FireRainSkill;
import app.battle2.DropRain;
import app.battle2.FxRain;
import ecs.Entity;
import ecs.utils.EntityArray;
import game.battle.skill.ColorFlash;
import app.scene.action.DelayAction2;

/**
 * 从对象池获取各类动作实例并填充参数的工厂方法。
 */
public class ActionPools {

    /**
     * Every factory below goes through this method. The class must be buildable by libGDX's
     * reflection pool, which needs a no-argument constructor. Pools.get applies the size limit
     * only when it first creates the pool for a class; later calls return that same pool whatever
     * limit they pass.
     */
    public static <T extends app.scene.action.StepAction> T obtain(Class<T> clazz) {
        // 每种类型的池最多保留 10000 个空闲实例
        Pool<T> pool = Pools.get(clazz, 10000);
        // The pool hands back a freed instance when it has one and creates a new one otherwise, so
        // the returned object may be one that was used before.
        T a = pool.obtain();
        // Records the source pool on the action so the instance keeps a reference to the pool it
        // came from.
        a.setPool(pool);
        return a;
    }

    /**
     * The seek event code is stored as eventType, the only field set here.
     */
    public static SeekSystem createSeekSystem(int seekEvent) {
        SeekSystem v = obtain(SeekSystem.class);
        v.eventType = seekEvent;
        return v;
    }

    /**
     * The period argument is written to the speed field, so the cannon reads the caller's period
     * wherever it uses speed.
     */
    public static BulletStormCannon createBulletStormCannon(float period) {
        BulletStormCannon v = obtain(BulletStormCannon.class);
        v.speed = period;
        return v;
    }

    /**
     * Nothing is assigned, so the action starts with whatever field values the pooled instance
     * already has.
     */
    public static StateMoveAction createStateMoveAction() {
        return obtain(StateMoveAction.class);
    }

    /**
     * The attackTime argument becomes attackCooldown.
     */
    public static ChaseAndStrike createChaseAndStrike(float attackTime) {
        ChaseAndStrike v = obtain(ChaseAndStrike.class);
        v.attackCooldown = attackTime;
        return v;
    }

    /**
     * The flash length is stored as duration.
     */
    public static ColorFlash createColorFlash(float time) {
        ColorFlash v = obtain(ColorFlash.class);
        v.duration = time;
        return v;
    }

    /**
     * The trigger argument becomes triggerTime.
     */
    public static TargetHitTrigger createTargetHitTrigger(float trigger) {
        TargetHitTrigger v = obtain(TargetHitTrigger.class);
        v.triggerTime = trigger;
        return v;
    }

    /**
     * The speed argument is stored as xShift, the only value this factory sets.
     */
    public static ShiftAllAction createShiftAllAction(float speed) {
        ShiftAllAction v = obtain(ShiftAllAction.class);
        v.xShift = speed;
        return v;
    }

    /**
     * The dps argument is stored in the rate field.
     */
    public static OverTimeAllSkill createOverTimeAllSkill(float dps) {
        OverTimeAllSkill v = obtain(OverTimeAllSkill.class);
        v.rate = dps;
        return v;
    }

    public static BonusAllSkill createBonusAllSkill(float bonus) {
        BonusAllSkill v = obtain(BonusAllSkill.class);
        v.bonus = bonus;
        return v;
    }

    /**
     * Sets only regenRate, leaving all other fields as the pooled instance holds them.
     */
    public static ResourceRegen createResourceRegen(float regenRate) {
        ResourceRegen v = obtain(ResourceRegen.class);
        v.regenRate = regenRate;
        return v;
    }

    /**
     * The ratio argument is stored in the bonus field.
     */
    public static StatBoostSkill createStatBoostSkill(float ratio) {
        StatBoostSkill v = obtain(StatBoostSkill.class);
        v.bonus = ratio;
        return v;
    }

    /**
     * The minDistance argument becomes minX, so it is read as an x value by the march system.
     */
    public static MarchSystem createMarchSystem(float minDistance) {
        MarchSystem v = obtain(MarchSystem.class);
        v.minX = minDistance;
        return v;
    }

    /**
     * The depth argument is written to originX.
     */
    public static DigAction createDigAction(float depth) {
        DigAction v = obtain(DigAction.class);
        v.originX = depth;
        return v;
    }

    /**
     * Sets only maxTime on a SkillAction taken from its pool.
     */
    public static SkillAction createSkillAction(float maxTime) {
        SkillAction v = obtain(SkillAction.class);
        v.maxTime = maxTime;
        return v;
    }

    /**
     * The speed argument is stored as duration, so a larger value gives a longer flight, not a
     * faster one.
     */
    public static BezierFlyAction createBezierFlyAction(float speed) {
        BezierFlyAction v = obtain(BezierFlyAction.class);
        v.duration = speed;
        return v;
    }

    /**
     * As with the fly action, the speed argument becomes duration.
     */
    public static FadeOutSystem createFadeOutSystem(float speed) {
        FadeOutSystem v = obtain(FadeOutSystem.class);
        v.duration = speed;
        return v;
    }

    /**
     * Only limit is set; this factory builds a TimeoutAction from another package through the same
     * shared pool.
     */
    public static TimeoutAction createTimeoutAction(float limit) {
        TimeoutAction ta = obtain(TimeoutAction.class);
        ta.limit = limit;
        return ta;
    }

    /**
     * Three arguments go to three fields: duration, speed, and the long effectLt as effectId.
     */
    public static CasterBuffSkill createCasterBuffSkill(float duration, float speed, long effectLt) {
        CasterBuffSkill v = obtain(CasterBuffSkill.class);
        v.duration = duration;
        v.effectId = effectLt;
        v.speed = speed;
        return v;
    }

    /**
     * The jumpEvent, param and percent arguments become targetEvent, eventParam and eventScale,
     * which sit alongside the tween timing set first.
     */
    public static TweenPositionAction createTweenPositionAction(float duration, int jumpEvent, long param, float percent, Interpolation interpolation) {
        TweenPositionAction v = obtain(TweenPositionAction.class);
        v.duration = duration;
        v.interpolation = interpolation;

        v.targetEvent = jumpEvent;
        v.eventParam = param;
        v.eventScale = percent;
        return v;
    }
    /**
     * The originX argument is stored as targetX, so the leap's destination is whatever the caller
     * passes in that slot.
     */
    public static ArcLeap createArcLeap(long damage, float duration, float arcHeight, float originX) {
        ArcLeap as = obtain(ArcLeap.class);

        as.damage = damage;
        as.duration = duration;
        as.arcHeight = arcHeight;
        as.targetX = originX;

        return as;
    }

    /**
     * The long damage argument goes into hitDelay, nHitCnt becomes hitsLeft and scale becomes
     * effectScale.
     */
    public static TitanStrikeSkill createTitanStrikeSkill(float scale, long damage, int nHitCnt) {
        TitanStrikeSkill v = obtain(TitanStrikeSkill.class);
        v.hitDelay = damage;
        v.hitsLeft = nHitCnt;
        v.effectScale = scale;
        return v;
    }

    /**
     * The eid argument is stored as eventId.
     */
    public static SeekTargetAction createSeekTargetAction(int eid) {
        SeekTargetAction v = obtain(SeekTargetAction.class);
        v.eventId = eid;
        return v;
    }

    /**
     * The long color argument becomes seed, left becomes spacing and width becomes interval; baseX
     * and limitX keep their names.
     */
    public static FireSpawner createFireSpawner(float baseX, float limitX, float left, long color, float width) {
        FireSpawner v = obtain(FireSpawner.class);
        v.seed = color;
        v.limitX = limitX;
        v.spacing = left;
        v.interval = width;
        v.baseX = baseX;
        return v;
    }

    public static ShiftAction createShiftAction() {
        return obtain(ShiftAction.class);
    }

    /**
     * The value argument becomes effectId and the entity is stored in target7 by reference, so the
     * action follows that same Entity object.
     */
    public static HomingAction createHomingAction(float duration, int value, Entity r) {
        HomingAction v = obtain(HomingAction.class);
        v.duration = duration;
        v.target7 = r;
        v.effectId = value;
        return v;
    }

    /**
     * The wave argument is the delay, cyclon becomes intensity and name the sound to play.
     */
    public static DelayedSound createDelayedSound(float wave, String name, float cyclon) {
        DelayedSound v = obtain(DelayedSound.class);
        v.delay = wave;
        v.intensity = cyclon;
        v.soundName = name;
        return v;
    }

    /**
     * The fraction argument is stored as ownerId. The target list is kept by reference, so later
     * changes the caller makes to it are seen by the strike.
     */
    public static MissileStrike createMissileStrike(float x, float y, EntityArray<Entity> xlist, long fraction) {
        MissileStrike a = obtain(MissileStrike.class);
        a.spawnX = x;
        a.spawnY = y;
        a.hitTargets = xlist;
        a.ownerId = fraction;
        return a;
    }

    /**
     * nGravity becomes delay, nSkillIndex2 becomes effectType, deActive becomes value and key is
     * stored in the Object field data.
     */
    public static DelayedEvent createDelayedEvent(float nGravity, int nSkillIndex2, long deActive, Object key) {
        DelayedEvent a = obtain(DelayedEvent.class);
        a.delay = nGravity;
        a.effectType = nSkillIndex2;
        a.data = key;
        a.value = deActive;
        return a;
    }

    /**
     * The startX and endX arguments become pullX and pushX, width becomes pullSpeed and groupType
     * becomes targetGroup; x and y keep their names.
     */
    public static ShieldSealSkill createShieldSealSkill(float duration, float y, float startX, float endX, float x, float width, int groupType) {
        ShieldSealSkill a = obtain(ShieldSealSkill.class);
        a.duration = duration;
        a.targetGroup = groupType;

        a.x = x;
        a.y = y;
        a.pullX = startX;
        a.pushX = endX;
        a.pullSpeed = width;

        return a;
    }

    /**
     * random becomes variantIndex, fixedCast becomes delay and progressLeft becomes range; the
     * strings fill the cast queue.
     */
    public static CastQueueAction createCastQueueAction(int random, float fixedCast, float progressLeft, String ... strings) {
        CastQueueAction a = obtain(CastQueueAction.class);
        a.delay = fixedCast;
        a.range = progressLeft;
        a.variantIndex = random;

        // The queue belongs to a pooled instance and may still hold names from an earlier use, so
        // it is emptied before new names go in.
        a.queue.clear();
        // A null or empty varargs array leaves the queue empty; otherwise the names are added in
        // the order given.
        if (strings != null && strings.length > 0) {
            a.queue.addAll(strings);
        }
        return a;
    }

    /**
     * The long left2 argument becomes delay, next to duration and interval.
     */
    public static FireSpawnSkill createFireSpawnSkill(float duration, float interval, long left2) {
        FireSpawnSkill as = obtain(FireSpawnSkill.class);
        as.delay = left2;
        as.duration = duration;
        as.interval = interval;
        return as;
    }

    /**
     * Only damage is set on the dive strike.
     */
    public static DiveStrike createDiveStrike(long nHitDamage) {
        DiveStrike a = obtain(DiveStrike.class);
        a.damage = nHitDamage;
        return a;
    }

    /**
     * The targets list is stored by reference, so the missile skill and the caller share one
     * EntityArray.
     */
    public static MissileSkill createMissileSkill(float x, float y, long damage, EntityArray<Entity> xlist) {
        MissileSkill a = obtain(MissileSkill.class);
        a.spawnX = x;
        a.spawnY = y;
        a.damage = damage;
        a.targets = xlist;
        return a;
    }

    /**
     * Each argument goes to the field of the same name.
     */
    public static ProjectileSkill createProjectileSkill(long damage, float speed, float width, float height, float knockback) {
        ProjectileSkill a = obtain(ProjectileSkill.class);
        a.damage = damage;
        a.speed = speed;
        a.width = width;
        a.height = height;
        a.knockback = knockback;
        return a;
    }

    /**
     * No field is assigned, so the flight uses whatever values the pooled instance holds.
     */
    public static BezierFlight createBezierFlight() {
        return obtain(BezierFlight.class);
    }

    /**
     * The speed argument becomes duration and x becomes targetX.
     */
    public static SlideBehavior createSlideBehavior(float x, float speed) {
        SlideBehavior a = obtain(SlideBehavior.class);
        a.duration = speed;
        a.targetX = x;
        return a;
    }

    /**
     * nBat is the count, nCycle becomes spread, nLife becomes window and the long craftValue
     * becomes seed.
     */
    public static BatSwarmBehavior createBatSwarmBehavior(int nBat, float nCycle, float nLife, long craftValue) {
        BatSwarmBehavior a = obtain(BatSwarmBehavior.class);
        a.count = nBat;
        a.seed = craftValue;
        a.window = nLife;
        a.spread = nCycle;
        return a;
    }

    /**
     * The time argument becomes interval and nHitCont2nd becomes maxHits.
     */
    public static MeleeStrike createMeleeStrike(float time, long damage, int nHitCont2nd) {
        MeleeStrike a = obtain(MeleeStrike.class);
        a.interval = time;
        a.damage = damage;
        a.maxHits = nHitCont2nd;
        return a;
    }

    /**
     * Each argument goes to the field of the same name.
     */
    public static SwordWhirl createSwordWhirl(float duration, float interval, float radius, long damage) {
        SwordWhirl a = obtain(SwordWhirl.class);
        a.damage = damage;
        a.interval = interval;
        a.duration = duration;
        a.radius = radius;
        return a;
    }

    /**
     * The x and y arguments become originX and originY, radius becomes effectScale, hitSeed
     * becomes effectId and hitCount becomes effectCount.
     */
    public static SmokeEffectBehavior createSmokeEffectBehavior(float x, float y, float radius, long hitSeed, int hitCount) {
        SmokeEffectBehavior a = obtain(SmokeEffectBehavior.class);

        a.originX = x;
        a.originY = y;
        a.effectScale = radius;
        a.effectId = hitSeed;
        a.effectCount = hitCount;

        return a;
    }

    /**
     * Start and end points, duration, easing and targetGroup keep their meaning; swingRange
     * becomes hitRadius and mHitDamage becomes hitDamage.
     */
    public static SweepHitSkill createSweepHitSkill(float startX, float startY, float endX, float endY, float duration
            , float swingRange, float rotationSpeed, int groupType, long mHitDamage, Interpolation interpolation) {

        SweepHitSkill a = obtain(SweepHitSkill.class);

        a.hitDamage = mHitDamage;

        a.duration = duration;
        a.interpolation = interpolation;

        a.hitRadius = swingRange;
        a.rotationSpeed = rotationSpeed;

        a.startX = startX;
        a.endX = endX;
        a.startY = startY;
        a.endY = endY;

        a.targetGroup = groupType;

        return a;
    }

    /**
     * nThrustSpeed is stored as knockbackForce and nRadius as blastRadius.
     */
    public static SomersaultSlam createSomersaultSlam(long nDamage, float nRadius, float nThrustSpeed) {
        SomersaultSlam a = obtain(SomersaultSlam.class);
        a.damage = nDamage;
        a.knockbackForce = nThrustSpeed;
        a.blastRadius = nRadius;

        return a;
    }

    /**
     * Every argument is copied to its matching field, and tickInterval is derived from hitCount.
     */
    public static WindSwordSkill createWindSwordSkill(float duration, float hitInterval, float range, long damage, int targets, int hitCount) {
        WindSwordSkill a = obtain(WindSwordSkill.class);
        a.duration = duration;
        a.hitInterval = hitInterval;
        a.damage = damage;
        a.range = range;
        a.targets = targets;
        a.hitCount = hitCount;
        // Three or more hits give a 0.3 tick; fewer give 100. For example, hitCount 3 gives 0.3
        // and hitCount 2 gives 100.
        a.tickInterval = hitCount >= 3 ? .3f : 100;

        return a;
    }

    /**
     * totalBounces becomes bouncesLeft, effectScale becomes bounceBonus and the int velocity is
     * stored in lastTarget.
     */
    public static ChainBounceSkill createChainBounceSkill(long baseValue, float effectScale, float speed, int totalBounces, int velocity) {
        ChainBounceSkill a = obtain(ChainBounceSkill.class);

        a.speed = speed;
        a.baseValue = baseValue;
        a.bouncesLeft = totalBounces;

        a.lastTarget = velocity;
        a.bounceBonus = effectScale;

        return a;
    }

    /**
     * landTime becomes jumpDuration and wave becomes targetType.
     */
    public static JumpAttack createJumpAttack(float landTime, int wave) {
        JumpAttack a = obtain(JumpAttack.class);
        a.jumpDuration = landTime;
        a.targetType = wave;
        return a;
    }

    /**
     * The long skillFrom argument becomes damage, beside pullSpeed and team.
     */
    public static ExplodeSkill createExplodeSkill(float pullSpeed, long skillFrom, int team) {
        ExplodeSkill a = obtain(ExplodeSkill.class);
        a.pullSpeed = pullSpeed;
        a.damage = skillFrom;
        a.team = team;
        return a;
    }

    /**
     * The flag is stored unchanged, so passing true sets facingLeft to true.
     */
    public static PauseFlipBehavior createPauseFlipBehavior(boolean right) {
        PauseFlipBehavior behavior = obtain(PauseFlipBehavior.class);
        behavior.facingLeft = right;
        return behavior;
    }

    /**
     * Sets only the stun length on the pooled StunAction.
     */
    public static StunAction stunAction(float duration) {
        StunAction stun = obtain(StunAction.class);
        stun.duration = duration;
        return stun;
    }

    /** ratio is the lending time in seconds. */
    public static BuffAction buffAction(int kind, long amount, long ratio) {
        // kind and amount keep their names and ratio is stored as duration.
        BuffAction buff = obtain(BuffAction.class);
        buff.kind = kind;
        buff.amount = amount;
        buff.duration = ratio;
        return buff;
    }

    /**
     * The target list is kept by reference; widthScale and damage are copied directly.
     */
    public static ClawAttack createClawAttack(long damage, EntityArray<Entity> targets, float widthScale) {
        ClawAttack claw = obtain(ClawAttack.class);
        claw.damage = damage;
        claw.targets = targets;
        claw.widthScale = widthScale;
        return claw;
    }

    /**
     * Stores which target index to jump toward and the time for the jump.
     */
    public static JumpMotion createJumpMotion(int targetIndex, float time) {
        JumpMotion jm = obtain(JumpMotion.class);
        jm.targetIndex = targetIndex;
        jm.duration = time;
        return jm;
    }

    /**
     * The right flag is stored as flipDirection.
     */
    public static BounceFadeAction createBounceFadeAction(boolean right) {
        BounceFadeAction bo = obtain(BounceFadeAction.class);
        bo.flipDirection = right;
        return bo;
    }

    /**
     * starGain becomes damageScale and particles becomes speed. The mob array is stored by
     * reference.
     */
    public static LightningStrikeAction2 createLightningStrikeAction2(float spawnX, float spawnY, float starGain, float cooldown, float particles, EntityArray<Entity> entityMobArray) {
        LightningStrikeAction2 a = obtain(LightningStrikeAction2.class);
        a.damageScale = starGain;
        a.spawnX = spawnX;
        a.spawnY = spawnY;
        a.cooldown = cooldown;
        a.speed = particles;
        a.targets = entityMobArray;
        return a;
    }

    /**
     * No field is assigned; the pooled instance's existing values are used.
     */
    public static SwingFadeSkill createSwingFadeSkill() {
        return obtain(SwingFadeSkill.class);
    }

    /**
     * The long id is stored as ownerId; the other arguments go to fields of the same name.
     */
    public static ArcMotion createArcMotion(float duration, float arcOffsetX, float arcOffsetY, float rotationOffset, int hitType, long id, Interpolation easing) {

        ArcMotion arcMotion = obtain(ArcMotion.class);
        arcMotion.arcOffsetX = arcOffsetX;
        arcMotion.arcOffsetY = arcOffsetY;
        arcMotion.ownerId = id;
        arcMotion.duration = duration;
        arcMotion.rotationOffset = rotationOffset;
        arcMotion.easing = easing;
        arcMotion.hitType = hitType;
        return arcMotion;
    }

    /**
     * The speed argument becomes duration, distance keeps its name and lastAttack becomes delay.
     */
    public static SlideSkill createSlideSkill(float distance, float speed, float lastAttack, Interpolation interpolation) {
        SlideSkill skill = obtain(SlideSkill.class);
        skill.duration = speed;
        skill.distance = distance;
        skill.delay = lastAttack;
        skill.interpolation = interpolation;
        return skill;
    }

    /**
     * speed becomes duration, left and top the start point, cx and cy the end point and right the
     * radius. The long duration argument is stored as ownerId and the int endX as targetType.
     */
    public static BladeSwing createBladeSwing(float speed, float left, float top, float cx, float cy, float right, long duration, int endX) {
        BladeSwing v = obtain(BladeSwing.class);
        v.duration = speed;
        v.startX = left;
        v.startY = top;
        v.endX = cx;
        v.endY = cy;
        v.ownerId = duration;
        v.targetType = endX;
        v.radius = right;
        return v;
    }

    /**
     * Each argument goes to the field of the same name.
     */
    public static SwingSystem createSwingSystem(float swingAngle, float duration, Interpolation easing) {
        SwingSystem system = obtain(SwingSystem.class);
        system.swingAngle = swingAngle;
        system.duration = duration;
        system.easing = easing;
        return system;
    }

    /**
     * The boolean skillId is stored as fromRight and the sprite info as config.
     */
    public static Bouncer createBouncer(SpriteTable.SpriteInfo spriteInfo, boolean skillId) {
        Bouncer bs = obtain(Bouncer.class);
        bs.fromRight = skillId;
        bs.config = spriteInfo;
        return bs;
    }

    /**
     * Only the reward sprite comes from the caller; duration is always 0.8.
     */
    public static RewardAction createRewardAction(SpriteTable.SpriteInfo shineReward) {
        RewardAction r = obtain(RewardAction.class);
        r.reward = shineReward;
        r.duration = .8f;
        return r;
    }

    /**
     * y becomes targetX, barrageWidth becomes targetY, the trapped list becomes targets and
     * skillLevel becomes skillId.
     */
    public static BarrageCharge createBarrageCharge(float y, float barrageWidth, EntityArray<Entity> trapped, long damage, int skillLevel) {
        BarrageCharge a = obtain(BarrageCharge.class);
        a.damage = damage;
        a.targetX = y;
        a.targetY = barrageWidth;
        a.targets = trapped;
        a.skillId = skillLevel;
        return a;
    }

    /**
     * baseRange is stored as lifetime, extraRange as slowAmount, the long period as slowDuration
     * and groupID as level.
     */
    public static TimedAura createTimedAura(float baseRange, float extraRange, long period, EntityArray<Entity> displayXL, int tickCount, int groupID) {
        TimedAura a = obtain(TimedAura.class);
        a.lifetime = baseRange;
        a.slowAmount = extraRange;
        a.slowDuration = period;
        a.targets = displayXL;
        a.tickCount = tickCount;
        a.level = groupID;
        return a;
    }

    /**
     * The duration argument is stored as speed; damage, lane, knockback and pendingBounce keep
     * their names.
     */
    public static BouncingBlade createBouncingBlade(float duration, long damage, int lane, int knockback, boolean startPendingBounce) {
        BouncingBlade a = obtain(BouncingBlade.class);
        a.damage = damage;
        a.speed = duration;
        a.lane = lane;
        a.knockback = knockback;
        a.pendingBounce = startPendingBounce;
        return a;
    }

    /**
     * subBoxSize becomes centerY, shieldGain becomes width, wastedRatio becomes height and
     * burndownRatio becomes shieldGain.
     */
    public static ShieldSeal createShieldSeal(float centerX, float subBoxSize, float lifetime, float shieldGain, float wastedRatio, float burndownRatio, EntityArray<Entity> ringList) {
        ShieldSeal a = obtain(ShieldSeal.class);
        a.centerX = centerX;
        a.centerY = subBoxSize;
        a.lifetime = lifetime;
        a.width = shieldGain;
        a.height = wastedRatio;
        a.shieldGain = burndownRatio;
        a.targets = ringList;

        return a;
    }

    /**
     * exploFreq becomes duration, fromX2ToX1 dropSpeed, craftValue dropInterval, cyclon
     * rangeScale, sum dropCount, eventTargetBoss hitsMainTarget and wielon2 maxDrops.
     */
    public static RainSkill createRainSkill(float exploFreq, long missileDmg, float fromX2ToX1, float craftValue, float cyclon, EntityArray<Entity> xlist, int sum, boolean eventTargetBoss, int wielon2) {
        RainSkill a = obtain(RainSkill.class);
        a.dropSpeed = fromX2ToX1;
        a.damage = missileDmg;
        a.duration = exploFreq;
        a.dropInterval = craftValue;
        a.targets = xlist;
        a.dropCount = sum;
        a.hitsMainTarget = eventTargetBoss;
        a.maxDrops = wielon2;
        a.rangeScale = cyclon;
        return a;
    }

    /**
     * The long value becomes damage; the rectangle goes through area.set instead of replacing the
     * action's area reference.
     */
    public static PeriodicHitSkill createPeriodicHitSkill(float duration, float interval, float radius, long value, Rectangle absoluteTouchRect, EntityArray<Entity> lightenArray) {
        PeriodicHitSkill skill = obtain(PeriodicHitSkill.class);
        skill.damage = value;
        skill.duration = duration;
        skill.interval = interval;
        skill.radius = radius;
        skill.area.set(absoluteTouchRect);
        skill.targets = lightenArray;
        return skill;
    }

    /**
     * value, targets and amount go to fields of the same name; the list is shared by reference.
     */
    public static TargetGroupAction createTargetGroupAction(long value, EntityArray<Entity> targets, float amount) {
        TargetGroupAction a = obtain(TargetGroupAction.class);
        a.value = value;
        a.targets = targets;
        a.amount = amount;
        return a;
    }

    /**
     * hitPlayer decides whether the wall also counts the player side; the other arguments keep
     * their names.
     */
    public static FireWall createFireWall(float startX, float endX, float lifetime, long damage, EntityArray<Entity> targets, boolean hitPlayer) {
        FireWall fw = obtain(FireWall.class);
        fw.startX = startX;
        fw.endX = endX;
        fw.lifetime = lifetime;
        fw.damage = damage;
        fw.targets = targets;
        fw.hitPlayer = hitPlayer;
        return fw;
    }

    /**
     * All six arguments map to fields of the same name.
     */
    public static AreaStrike createAreaStrike(float x, float y, float radius, long value, EntityArray<Entity> targets, boolean active) {
        AreaStrike a = obtain(AreaStrike.class);
        a.x = x;
        a.y = y;
        a.radius = radius;
        a.value = value;
        a.targets = targets;
        a.active = active;
        return a;
    }

    /**
     * interval, count, duration, startTime and value keep their names.
     */
    public static RepeatAction createRepeatAction(float interval, int count, long startTime, long value, float duration) {
        RepeatAction a = obtain(RepeatAction.class);
        a.interval = interval;
        a.count = count;
        a.duration = duration;
        a.startTime = startTime;
        a.value = value;
        return a;
    }

    /**
     * heroTarget becomes spellTarget, skillAttr becomes skillData and precast becomes castDelay.
     */
    public static SkillCastAction createSkillCastAction(Entity heroTarget, LevelUpTable.LevelUpEntry skillAttr, float precast) {
        SkillCastAction a = obtain(SkillCastAction.class);

        a.spellTarget = heroTarget;
        a.skillData = skillAttr;
        a.castDelay = precast;
        return a;
    }

    /**
     * castTime2 is stored as pullAmount; cycleTime, duration and targets keep their names.
     */
    public static DropRain createDropRain(float cycleTime, float duration, float castTime2, EntityArray<Entity> xlist) {
        DropRain dr = obtain(DropRain.class);
        dr.cycleTime = cycleTime;
        dr.targets = xlist;
        dr.pullAmount = castTime2;
        dr.duration = duration;
        return dr;
    }

    /**
     * The long tPos becomes offset and the pet level data becomes spec.
     */
    public static SmokeAction createSmokeAction(PetTable2.PetLevel spec, long tPos, long damage) {
        SmokeAction action = obtain(SmokeAction.class);

        action.spec = spec;
        action.offset = tPos;
        action.damage = damage;

        return action;
    }

    /**
     * damage is a float here; every argument goes to the field of the same name.
     */
    public static ChargeSkill createChargeSkill(float delay, float x, float y, float radius, float damage, float force, long effectId, EntityArray<Entity> targets) {
        ChargeSkill skill = obtain(ChargeSkill.class);
        skill.delay = delay;
        skill.x = x;
        skill.y = y;
        skill.radius = radius;
        skill.damage = damage;
        skill.force = force;
        skill.effectId = effectId;
        skill.targets = targets;
        return skill;
    }

    /**
     * Every argument lands in the field of the same name; only the order of assignment differs
     * from the signature.
     */
    public static ParticleBurstEffect createParticleBurstEffect(float originX, float originY, float baseEndY, float spread, float interval, int remaining, long startTime, int burstType, String spriteName, int layer, String impactSprite, String impactSound) {
        ParticleBurstEffect effect = obtain(ParticleBurstEffect.class);
        effect.remaining = remaining;
        effect.startTime = startTime;
        effect.interval = interval;
        effect.spread = spread;
        effect.burstType = burstType;
        effect.baseEndY = baseEndY;
        effect.originX = originX;
        effect.originY = originY;

        effect.layer = layer;
        effect.spriteName = spriteName;
        effect.impactSprite = impactSprite;
        effect.impactSound = impactSound;
        return effect;
    }

    /**
     * The trapped list is stored as stoneGroup; the other arguments go to fields of the same name.
     */
    public static StoneRainSpawner createStoneRainSpawner(float spawnOffsetX, float spawnY, float groundY, float spreadX
            , float spawnInterval, int remainingSpawns, long sfxTime, EntityArray<Entity> trapped) {
        StoneRainSpawner o = obtain(StoneRainSpawner.class);

        o.remainingSpawns = remainingSpawns;
        o.sfxTime = sfxTime;
        o.spawnInterval = spawnInterval;
        o.spreadX = spreadX;
        o.stoneGroup = trapped;
        o.groundY = groundY;
        o.spawnOffsetX = spawnOffsetX;
        o.spawnY = spawnY;
        return o;
    }

    /**
     * Each argument goes to the field of the same name.
     */
    public static MagicOrbAction createMagicOrbAction(float castDuration, float startX, float startY, long launchDelay, float timeScale
            , boolean useAutoTarget, float pulseInterval, EntityArray<Entity> objects) {
        MagicOrbAction obj = obtain(MagicOrbAction.class);
        obj.castDuration = castDuration;
        obj.startX = startX;
        obj.startY = startY;
        obj.pulseInterval = pulseInterval;

        obj.timeScale = timeScale;
        obj.launchDelay = launchDelay;
        obj.targets = objects;
        obj.useAutoTarget = useAutoTarget;

        return obj;
    }

    /**
     * The enemy list is stored as targets; the penalties and multiplier are copied directly.
     */
    public static DemonBuffAction createDemonBuffAction(float duration, float centerX, float centerY, float tickInterval, float armorPenalty
            , float speedPenalty, float damageMultiplier, EntityArray<Entity> enemyList) {
        DemonBuffAction action = obtain(DemonBuffAction.class);

        action.duration = duration;
        action.centerX = centerX;
        action.centerY = centerY;

        action.tickInterval = tickInterval;
        action.armorPenalty = armorPenalty;
        action.speedPenalty = speedPenalty;
        action.damageMultiplier = damageMultiplier;
        action.targets = enemyList;
        return action;
    }

    /**
     * The long cannonballDmg is stored as shotId.
     */
    public static CannonSkill createCannonSkill(long cannonballDmg, float shotInterval, float duration) {
        CannonSkill skill = obtain(CannonSkill.class);
        skill.shotId = cannonballDmg;
        skill.shotInterval = shotInterval;
        skill.duration = duration;
        return skill;
    }

    /**
     * fraction becomes ownerId; the list is shared with the caller.
     */
    public static SwordRain createSwordRain(float x, float y, EntityArray<Entity> xlist, long fraction) {
        SwordRain as = obtain(SwordRain.class);
        as.spawnX = x;
        as.spawnY = y;
        as.targets = xlist;
        as.ownerId = fraction;
        return as;
    }

    /**
     * nWidthRatio becomes radius, nVar becomes duration, the long lastTime becomes ownerId,
     * effectPath and sound become effectName and soundName, and spacing becomes mode.
     */
    public static AreaSkill createAreaSkill(float x, float y, float x2, float y2, float nWidthRatio, float nVar, long lastTime, String effectPath, String sound, EntityArray<Entity> targets, int spacing) {
        AreaSkill as = obtain(AreaSkill.class);
        as.startX = x;
        as.startY = y;
        as.endX = x2;
        as.endY = y2;
        as.radius = nWidthRatio;
        as.duration = nVar;
        as.ownerId = lastTime;
        as.effectName = effectPath;
        as.soundName = sound;
        as.targets = targets;
        as.mode = spacing;
        return as;
    }

    /**
     * Only the spawn point is set.
     */
    public static VineSummon createVineSummon(float spawnX2, float spawnY2) {
        VineSummon summon = obtain(VineSummon.class);
        summon.spawnX = spawnX2;
        summon.spawnY = spawnY2;
        return summon;
    }

    /**
     * Each argument goes to the field of the same name.
     */
    public static PunchShieldAction createPunchShieldAction(long damage, float range, float knockback, int targetGroup) {
        PunchShieldAction as = obtain(PunchShieldAction.class);
        as.damage = damage;
        as.range = range;
        as.knockback = knockback;
        as.targetGroup = targetGroup;
        return as;
    }

    /**
     * Callers pass the lunge time first, then the start and end points, the source id, the hit
     * radius, the target group and the damage.
     */
    public static ThrustAttackAction createThrustAttackAction(float duration, float startX, float startY, float endX, float endY, long sourceId, float hitRadius, int targetGroup, float damage) {
        // Every argument goes to the field of the same name; damage is a float here, unlike the
        // long damage most factories take.
        ThrustAttackAction ts = obtain(ThrustAttackAction.class);
        ts.sourceId = sourceId;
        ts.duration = duration;
        ts.targetGroup = targetGroup;
        ts.hitRadius = hitRadius;

        ts.startX = startX;
        ts.startY = startY;
        ts.endX = endX;
        ts.endY = endY;
        ts.damage = damage;
        return ts;
    }

    /**
     * hitMultiplier is stored as damageScale; the other arguments keep their names.
     */
    public static LightningStrikeAction createLightningStrikeAction(float duration, float interval, float hitMultiplier, long sourceId, int targetGroup) {
        LightningStrikeAction a = obtain(LightningStrikeAction.class);

        a.sourceId = sourceId;
        a.duration = duration;
        a.targetGroup = targetGroup;

        a.interval = interval;
        a.damageScale = hitMultiplier;

        return a;
    }

    /**
     * The long seed, lifetime and interval go to fields of the same name.
     */
    public static FireballSpellBehavior createFireballSpellBehavior(float lifetime, float interval, long seed) {
        FireballSpellBehavior a = obtain(FireballSpellBehavior.class);
        a.seed = seed;
        a.lifetime = lifetime;
        a.interval = interval;
        return a;
    }

    /**
     * damage and healAmount are floats; x, y and scale are not stored but used to build the area.
     */
    public static PurpleSmokeSkill createPurpleSmokeSkill(float duration, float damage, float healAmount, float x, float y, float scale, int count) {
        PurpleSmokeSkill a = obtain(PurpleSmokeSkill.class);
        a.duration = duration;
        a.healAmount = healAmount;
        a.damage = damage;
        a.count = count;

        // 以 (x, y) 为中心的区域：宽度随 scale 增大，高度固定为 360
        float width = (scale + 1.0f) * 400.0f;
        // Example: scale 0.5 gives width 600, so the area spans x-300 to x+300 and y-180 to y+180.
        // A scale of -1 gives zero width.
        a.area.set(x - width / 2.0f, y - 180.0f, width, 360.0f);
        return a;
    }

    /**
     * Stores the buff entry as bubble and nothing else.
     */
    public static MagicBoxBehavior createMagicBoxBehavior(BuffTable.Buff bubble) {
        MagicBoxBehavior a = obtain(MagicBoxBehavior.class);
        a.bubble = bubble;
        return a;
    }

    /**
     * damage is an int here; requireTarget is stored beside targetIndex and targetX.
     */
    public static DashSkill createDashSkill(float targetX, int damage, int targetIndex, boolean requireTarget) {
        DashSkill obj = obtain(DashSkill.class);
        obj.targetIndex = targetIndex;
        obj.targetX = targetX;
        obj.damage = damage;
        obj.requireTarget = requireTarget;
        return obj;
    }

    /**
     * The Music object is stored by reference next to its lifetime.
     */
    public static TimedMusicSystem createTimedMusicSystem(float lifetime, Music music) {
        TimedMusicSystem tm = obtain(TimedMusicSystem.class);
        tm.lifetime = lifetime;
        tm.music = music;
        return tm;
    }

    /**
     * Each argument goes to the field of the same name; explodeOnMiss is kept as given.
     */
    public static ProximityExplosion createProximityExplosion(long damage, EntityArray<Entity> xlist, int team, boolean explodeOnMiss) {
        ProximityExplosion a = obtain(ProximityExplosion.class);
        a.damage = damage;
        a.targets = xlist;
        a.team = team;
        a.explodeOnMiss = explodeOnMiss;
        return a;
    }

    /**
     * Each argument goes to the field of the same name, with the list shared by reference.
     */
    public static IceWave createIceWave(long damage, float hitRange, float duration, float startX, float endX, EntityArray<Entity> xlist) {
        IceWave wave = obtain(IceWave.class);
        wave.damage = damage;
        wave.hitRange = hitRange;
        wave.duration = duration;
        wave.startX = startX;
        wave.endX = endX;
        wave.targets = xlist;
        return wave;
    }

    /**
     * diffuse is stored as range and missileDmg as damage.
     */
    public static GoddessMissileSkill createGoddessMissileSkill(float duration, float interval, float diffuse, long missileDmg, EntityArray<Entity> xlist) {
        GoddessMissileSkill gs = obtain(GoddessMissileSkill.class);
        gs.duration = duration;
        gs.interval = interval;
        gs.range = diffuse;
        gs.damage = missileDmg;
        gs.targets = xlist;
        return gs;
    }

    /**
     * cycleTime is stored as speed.
     */
    public static FxRain createFxRain(float cycleTime, float duration, EntityArray<Entity> xlist) {
        FxRain dr = obtain(FxRain.class);
        dr.duration = duration;
        dr.speed = cycleTime;
        dr.targets = xlist;
        return dr;
    }

    /**
     * The float angleOffset and long effectId are stored in fields of the same names.
     */
    public static ArcFlightSystem createArcFlightSystem(float startX, float startY, float angleOffset, long effectId, float duration) {
        ArcFlightSystem as = obtain(ArcFlightSystem.class);
        as.startX = startX;
        as.startY = startY;
        as.duration = duration;
        as.effectId = effectId;
        as.angleOffset = angleOffset;
        return as;
    }

    /**
     * The int nMaxHits is stored as spellId and the long continuousHit as damage.
     */
    public static TimedBeam createTimedBeam(float duration, float tickInterval, long continuousHit, int nMaxHits, int slot, boolean chained, EntityArray<Entity> nearbyTargets) {
        TimedBeam beam = obtain(TimedBeam.class);
        beam.spellId = nMaxHits;
        beam.damage = continuousHit;
        beam.duration = duration;
        beam.tickInterval = tickInterval;
        beam.slot = slot;
        beam.nearbyTargets = nearbyTargets;
        beam.chained = chained;
        return beam;
    }

    /**
     * Despite the method name, this builds a JumpStrikeAction; each argument goes to the field of
     * the same name.
     */
    public static JumpStrikeAction createTargetedStrike(float startX, float startY, float targetX, float targetY, float duration, float range, long hitId) {
        JumpStrikeAction sk = obtain(JumpStrikeAction.class);
        sk.startX = startX;
        sk.startY = startY;
        sk.targetX = targetX;
        sk.targetY = targetY;
        sk.duration = duration;
        sk.range = range;
        sk.hitId = hitId;
        return sk;
    }

    /**
     * startTime is a long; all three arguments keep their names.
     */
    public static RushJumpSkill createRushJumpSkill(float startX, long startTime, boolean fastMode) {
        RushJumpSkill rs = obtain(RushJumpSkill.class);
        rs.startX = startX;
        rs.fastMode = fastMode;
        rs.startTime = startTime;
        return rs;
    }

    /**
     * Only the delay and the target point are set.
     */
    public static DelayedReposition createDelayedReposition(float delay, float targetX, float targetY) {
        DelayedReposition action = obtain(DelayedReposition.class);
        action.delay = delay;
        action.targetX = targetX;
        action.targetY = targetY;
        return action;
    }

    /**
     * sourceId, speed and waypointCount keep their names.
     */
    public static MultiCutAction createMultiCutAction(long sourceId, float speed, int waypointCount) {
        MultiCutAction mc = obtain(MultiCutAction.class);
        mc.sourceId = sourceId;
        mc.speed = speed;
        mc.waypointCount = waypointCount;
        return mc;
    }

    /**
     * limitX always comes from GameConfig2.swordmanLimitX, not from the caller, so every swordsman made
     * here shares the same limit.
     */
    public static SwordmanAi createSwordmanAi(TowerConfigs.TowerLevel moveController) {
        SwordmanAi ai = obtain(SwordmanAi.class);
        ai.moveController = moveController;
        ai.limitX = GameConfig2.swordmanLimitX;
        return ai;
    }

    /**
     * Callers pass the landing point first, then the rush time, the damage, the group the rusher
     * joins (targetSlot) and the skill level.
     */
    public static RushAttackSkill createRushAttackSkill(float endX, float endY, float duration, long damage, int targetSlot, int level) {
        RushAttackSkill rs = obtain(RushAttackSkill.class);
        rs.damage = damage;
        rs.duration = duration;
        rs.endX = endX;
        rs.endY = endY;
        rs.level = level;
        rs.targetSlot = targetSlot;
        return rs;
    }

    /**
     * The speed argument is stored as moveSpeed.
     */
    public static CloneHeroAction createCloneHeroAction(float speed, long damage, float attackInterval, float duration, int targetGroup) {
        CloneHeroAction a = obtain(CloneHeroAction.class);

        a.attackInterval = attackInterval;
        a.damage = damage;
        a.duration = duration;
        a.targetGroup = targetGroup;

        a.moveSpeed = speed;

        return a;
    }

    /**
     * nGap becomes tickInterval.
     */
    public static SnakeBombSkill createSnakeBombSkill(long damage, float startX, float startY, float nGap) {
        SnakeBombSkill bs = obtain(SnakeBombSkill.class);
        bs.damage = damage;
        bs.startX = startX;
        bs.startY = startY;
        bs.tickInterval = nGap;
        return bs;
    }

    /**
     * range is stored as spread and lifeTime as lifetime.
     */
    public static PuffAction createPuffAction(float lifeTime, long particleId, float range) {
        PuffAction pa = obtain(PuffAction.class);

        pa.lifetime = lifeTime;
        pa.particleId = particleId;
        pa.spread = range;
        return pa;
    }

    /**
     * The caster entity is stored as targetOrb.
     */
    public static OrbRecycle createOrbRecycle(Entity skillCaster, int orbType, float startX, float startY, float duration) {
        OrbRecycle action = obtain(OrbRecycle.class);

        action.orbType = orbType;
        action.startX = startX;
        action.startY = startY;
        action.targetOrb = skillCaster;
        action.duration = duration;

        return action;
    }

    /**
     * duration is an int here and is assigned as given.
     */
    public static WaterSurface createWaterSurface(int duration, long damage) {
        WaterSurface a = obtain(WaterSurface.class);
        a.duration = duration;
        a.damage = damage;
        return a;
    }

    /**
     * x becomes targetX and the long perfectDodge becomes damage.
     */
    public static StrikeSkill createStrikeSkill(float startX, float startY, float x, float targetY, float duration, long perfectDodge, EntityArray<Entity> array) {
        StrikeSkill skill = obtain(StrikeSkill.class);
        skill.startX = startX;
        skill.startY = startY;
        skill.targetX = x;
        skill.targetY = targetY;
        skill.duration = duration;
        skill.damage = perfectDodge;
        skill.targets = array;
        return skill;
    }

    /**
     * ordinal is stored as skillId; power is kept as a long.
     */
    public static CloneAttack createCloneAttack(float duration, float delay, int ordinal, int level, long power) {
        CloneAttack a = obtain(CloneAttack.class);

        a.duration = duration;
        a.delay = delay;

        a.skillId = ordinal;
        a.level = level;

        a.power = power;

        return a;
    }

    /**
     * Each argument goes to the field of the same name.
     */
    public static ArrowShooter createArrowShooter(float startX, float startY, float targetX, float targetY, long damage, int maxHits) {
        ArrowShooter a = obtain(ArrowShooter.class);

        a.startX = startX;
        a.startY = startY;
        a.targetX = targetX;
        a.targetY = targetY;
        a.damage = damage;
        a.maxHits = maxHits;

        return a;
    }

    /**
     * gravity is stored as speed and initialVelocity as pauseTimer.
     */
    public static ShockwaveHit createShockwaveHit(float gravity, float initialVelocity, long damage, EntityArray<Entity> trapList) {
        ShockwaveHit sh = obtain(ShockwaveHit.class);
        sh.damage = damage;
        sh.speed = gravity;
        sh.pauseTimer = initialVelocity;
        sh.targets = trapList;
        return sh;
    }

    /**
     * seed becomes hitSeed, maxBrightness becomes gravity, gravity2 becomes groundLevel, isEnemy
     * becomes autoDetonate, and name and sound become hitEffect and hitSound.
     */
    public static ExplodeBehavior createExplodeBehavior(float speed, float angle, long seed, float maxBrightness, float gravity2, EntityArray<Entity> targets, boolean isEnemy, String name, String sound) {
        ExplodeBehavior eb = obtain(ExplodeBehavior.class);
        eb.speed = speed;

        eb.angle = angle;
        eb.hitSeed = seed;
        eb.gravity = maxBrightness;

        eb.groundLevel = gravity2;
        eb.targets = targets;
        eb.autoDetonate = isEnemy;

        eb.hitEffect = name;
        eb.hitSound = sound;
        return eb;
    }

    /**
     * The entity argument is stored as target2, next to the owning level-up entry.
     */
    public static OrbRecycleAction createOrbRecycleAction(float duration, LevelUpTable.LevelUpEntry owner, Entity target, boolean returning) {
        OrbRecycleAction action = obtain(OrbRecycleAction.class);

        action.duration = duration;
        action.owner = owner;
        action.target2 = target;
        action.returning = returning;

        return action;
    }

    /**
     * The level-up entry is stored as item.
     */
    public static RecycleOrbSkill createRecycleOrbSkill(LevelUpTable.LevelUpEntry levelUpEntry, float startX, float startY, float duration) {
        RecycleOrbSkill rs = obtain(RecycleOrbSkill.class);
        rs.duration = duration;
        rs.item = levelUpEntry;
        rs.startX = startX;
        rs.startY = startY;

        return rs;
    }

    /**
     * Each argument goes to the field of the same name.
     */
    public static WaveProjectileSkill createWaveProjectileSkill(LevelUpTable.LevelUpEntry stats, int variant, float startX, float baseY, float speedX) {
        WaveProjectileSkill ws = obtain(WaveProjectileSkill.class);
        ws.stats = stats;
        ws.startX = startX;
        ws.baseY = baseY;
        ws.speedX = speedX;
        ws.variant = variant;
        return ws;
    }

    /**
     * Each argument goes to the field of the same name.
     */
    public static Hazard createHazard(BulletTable.BulletInfo config, long damage, int lane, boolean highPriority) {
        Hazard val = obtain(Hazard.class);
        val.config = config;
        val.damage = damage;
        val.lane = lane;
        val.highPriority = highPriority;
        return val;
    }

    /**
     * pcx is stored as minX.
     */
    public static ChargeAttack createChargeAttack(float pcx) {
        ChargeAttack ca = obtain(ChargeAttack.class);
        ca.minX = pcx;
        return ca;
    }

    /**
     * damage becomes power, spellData becomes data, hit becomes upgraded and index2 becomes index.
     */
    public static SpellEffect createSpellEffect(BulletTable.BulletInfo spellData, long damage, EntityArray<Entity> xlist, int team, boolean hit, int index2) {
        SpellEffect effect = obtain(SpellEffect.class);
        effect.power = damage;
        effect.data = spellData;
        effect.targets = xlist;
        effect.team = team;
        effect.upgraded = hit;
        effect.index = index2;
        return effect;
    }

    public static CloneHeroSkill createCloneHeroSkill(BossFormationTable.BossFormationInfo skillData) {
        CloneHeroSkill skill = obtain(CloneHeroSkill.class);
        skill.skillData = skillData;
        return skill;
    }

    /**
     * speed becomes prepareDuration and index2 becomes spellId.
     */
    public static PrepareCastAction createPrepareCastAction(float speed, int index2) {
        PrepareCastAction pc = obtain(PrepareCastAction.class);
        pc.prepareDuration = speed;
        pc.spellId = index2;
        return pc;
    }

    /**
     * nDuration is stored as jumpDuration.
     */
    public static JumpSystem createJumpSystem(int lane, float nDuration) {
        JumpSystem js = obtain(JumpSystem.class);
        js.lane = lane;
        js.jumpDuration = nDuration;
        return js;
    }

    /**
     * duration becomes originX, x2 endX, y2 y, speed2 duration, fraction damage, team flameCount
     * and spacing variant; only speed and targets keep their names.
     */
    public static FireWall2 createFireWall2(float duration, float x2, float y2, float speed2, long fraction, float speed, EntityArray<Entity> xlist, int team, int spacing) {
        FireWall2 f = obtain(FireWall2.class);
        f.originX = duration;
        f.endX = x2;
        f.y = y2;
        f.damage = fraction;
        f.duration = speed2;
        f.targets = xlist;
        f.flameCount = team;
        f.speed = speed;
        f.variant = spacing;
        return f;
    }

    /**
     * interval is stored as damageInterval; damage is a float here.
     */
    public static FireRainSkill createFireRainSkill(float x, float y, float duration, float interval, float damage, EntityArray<Entity> targets) {
        FireRainSkill fs = obtain(FireRainSkill.class);
        fs.spawnX = x;
        fs.spawnY = y;
        fs.damage = damage;
        fs.duration = duration;
        fs.damageInterval = interval;
        fs.targets = targets;
        return fs;
    }

    /**
     * mHitAmount becomes damage and spellSource becomes level.
     */
    public static LightningSkill createLightningSkill(float range, float period, float offsetY, long mHitAmount
            , EntityArray<Entity> targets, int spellSource, int spellSourceType) {
        LightningSkill ls = obtain(LightningSkill.class);
        ls.range = range;
        ls.period = period;
        ls.damage = mHitAmount;
        ls.offsetY = offsetY;
        ls.targets = targets;
        ls.level = spellSource;
        return ls;
    }

    /**
     * nBerserkEnd becomes remaining, fraction damage, effectPath label, nDuration interval,
     * speedDraw radius and eventTargetBoss hitsOwner; the rectangle goes through area.set.
     */
    public static PulseAreaAction createPulseAreaAction(int nBerserkEnd, long fraction, String effectPath, String soundPath, float nDuration, float speedDraw, EntityArray<Entity> xlist, boolean eventTargetBoss, Rectangle area) {
        PulseAreaAction pa = obtain(PulseAreaAction.class);
        pa.damage = fraction;
        pa.hitsOwner = eventTargetBoss;

        pa.label = effectPath;
        pa.soundName = soundPath;

        pa.remaining = nBerserkEnd;
        pa.interval = nDuration;
        pa.radius = speedDraw;
        pa.targets = xlist;
        pa.area.set(area);
        return pa;
    }

    /**
     * centerY becomes endY, the long arrayMagicCircle becomes damage and selectEffectPath becomes
     * soundName.
     */
    public static MoveToTarget createMoveToTarget(float startX, float startY, float endX, float centerY, long arrayMagicCircle, float radius, float duration, String effectPath, String selectEffectPath, EntityArray<Entity> xlist) {
        MoveToTarget mt = obtain(MoveToTarget.class);
        mt.startX = startX;
        mt.startY = startY;
        mt.endX = endX;
        mt.endY = centerY;
        mt.radius = radius;

        mt.duration = duration;
        mt.damage = arrayMagicCircle;

        mt.effectName = effectPath;
        mt.soundName = selectEffectPath;
        mt.targets = xlist;
        return mt;
    }

    /**
     * suffix becomes spriteName, nSecond duration, nRate slowAmount, animation drainRate, and the
     * int width and height are assigned to width and height.
     */
    public static SlowZone createSlowZone(String suffix, float nSecond, float nRate, float animation, float centerX, float centerY, int nWidth, int nHeight, EntityArray<Entity> xlist) {
        SlowZone s = obtain(SlowZone.class);
        s.duration = nSecond;
        s.slowAmount = nRate;
        s.drainRate = animation;

        s.originX = centerX;
        s.originY = centerY;
        s.width = nWidth;
        s.height = nHeight;

        s.targets = xlist;
        s.spriteName = suffix;
        return s;
    }

    /**
     * duration becomes fadeInTime, delay becomes holdTime and alphaValue becomes fadeOutTime.
     */
    public static FadeSequence createFadeSequence(float duration, float delay, float alphaValue, Interpolation interpolation) {
        FadeSequence fs = obtain(FadeSequence.class);
        fs.fadeInTime = duration;
        fs.fadeOutTime = alphaValue;
        fs.holdTime = delay;

        fs.interpolation = interpolation;
        return fs;
    }

    /**
     * fraction becomes damage, libraryName sound, pointArray interval, animation timerScale,
     * nOTHOC duration and eliminate wideArea; the int range keeps its name.
     */
    public static PeriodicStrike createPeriodicStrike(long fraction, String libraryName, float pointArray, float animation, int range, float nOTHOC, boolean eliminate, int areaIndex) {
        PeriodicStrike as = obtain(PeriodicStrike.class);
        as.interval = pointArray;
        as.damage = fraction;
        as.areaIndex = areaIndex;
        as.timerScale = animation;
        as.sound = libraryName;

        as.duration = nOTHOC;
        as.wideArea = eliminate;
        as.range = range;
        return as;
    }

    /**
     * Shortcut that passes removeOnEnd as true to the full overload.
     */
    public static TimedFade createTimedFade(float fadeDuration, float delay, Interpolation interpolation) {
        return createTimedFade(true, fadeDuration, delay, interpolation);
    }

    public static TimedFade createTimedFade(boolean removeOnEnd, float fadeDuration, float delay, Interpolation interpolation) {
        TimedFade tf = obtain(TimedFade.class);

        tf.removeOnEnd = removeOnEnd;
        tf.fadeDuration = fadeDuration;
        tf.delay = delay;

        tf.interpolation = interpolation;
        return tf;
    }

    /**
     * The Runnable is stored as callback, next to the duration.
     */
    public static DelayAction2 createDelayAction2(float duration, Runnable callback) {
        DelayAction2 pa = obtain(DelayAction2.class);
        pa.duration = duration;
        pa.callback = callback;
        return pa;
    }

    /**
     * nFiredVariant becomes effectName, nGap becomes intensity and the Runnable becomes onFinish.
     */
    public static DelayedCallbackAction createDelayedCallbackAction(float duration, String nFiredVariant, float nGap, Runnable callback) {
        DelayedCallbackAction da = obtain(DelayedCallbackAction.class);

        da.effectName = nFiredVariant;
        da.duration = duration;
        da.onFinish = callback;
        da.intensity = nGap;
        return da;
    }

    /**
     * The entity is stored as target3 and x and y as offsetX and offsetY.
     */
    public static FollowTargetEffect createFollowTargetEffect(Entity heroTarget, float x, float y) {
        FollowTargetEffect fe = obtain(FollowTargetEffect.class);
        fe.offsetX = x;
        fe.offsetY = y;
        fe.target3 = heroTarget;
        return fe;
    }

    /** A monster that closes in by blinking one second's walk ({@code speed}) at a time. */
    public static TeleportBehavior teleport(float speed) {
        TeleportBehavior teleport = obtain(TeleportBehavior.class);
        teleport.speed = speed;
        return teleport;
    }

    /** A summoner calling {@code count} monsters of table id {@code monsterId} onto {@code line}. */
    public static SummonBehavior summon(float count, int monsterId, int line) {
        SummonBehavior summon = obtain(SummonBehavior.class);
        summon.count = count;
        summon.monsterId = monsterId;
        summon.line = line;
        return summon;
    }

    /** A flying monster rising to its flight height before it marches in. */
    public static HoverBehavior hover(float height) {
        HoverBehavior hover = obtain(HoverBehavior.class);
        hover.height = height;
        return hover;
    }

    /** The skeleton mage's slow field, lasting {@code duration} seconds. */
    public static SlowCaster slowZone(float duration) {
        SlowCaster caster = obtain(SlowCaster.class);
        caster.duration = duration;
        return caster;
    }

    /**
     * A thunder orb circling (startX, startY); {@code range} is 800 x (1 + thunder bonus), so the
     * orb lasts one second plus the bonus. The sprite and type are already on the entity.
     */
    public static ThunderEffect thunderOrbit(SpriteTable.SpriteInfo sprite, int type, float startX, float startY, float range) {
        ThunderEffect orb = obtain(ThunderEffect.class);
        // The orbit flag set to true is what tells this instance apart from a strike, which comes
        // from the same pool.
        orb.orbit = true;
        orb.centerX = startX;
        orb.centerY = startY;
        // Example: range 800 gives a lifetime of 1 second and range 1040 gives 1.3 seconds.
        orb.lifetime = range / 800f;
        return orb;
    }

    /** A thunder strike flashing at (x, y) and fading over {@code factor} = 1 - thunder bonus seconds. */
    public static ThunderEffect thunderStrike(SpriteTable.SpriteInfo sprite, float x, float y, float factor) {
        ThunderEffect strike = obtain(ThunderEffect.class);
        // Uses the same ThunderEffect class as the orbit with orbit set to false; the factor is
        // used directly as lifetime.
        strike.orbit = false;
        strike.centerX = x;
        strike.centerY = y;
        strike.lifetime = factor;
        return strike;
    }

    /**
     * Stores the target scale, duration and easing on a pooled ScaleToAction.
     */
    public static ScaleToAction scaleTo(float scale, float duration, Interpolation interpolation) {
        ScaleToAction action = obtain(ScaleToAction.class);
        action.targetScale = scale;
        action.duration = duration;
        action.interpolation = interpolation;
        return action;
    }
}
