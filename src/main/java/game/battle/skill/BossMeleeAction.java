/*
 * Drives a melee boss unit through four states each frame. State 4 chases GameState.cardSlot1,
 * state 2 wanders inside a screen rectangle, state 5 walks to a random point on the ground line,
 * and state 1 idles there while its energy refills. setState runs the one-time setup for each
 * state: wander speed, bounds, render layer, looping animation and event 61. tick advances the
 * timers, moves the unit through moveTowardTarget and picks the next state. Energy in cooldown is
 * drained by tickCooldown and refilled while idle. start must run before tick or any setter, since
 * it fetches the position, animator and wander components they use.
 */
package game.battle.skill;

import app.artifact.BattleState;
import app.assets.GameBindings;
import app.assets.GameScreen;
import app.assets.GameState;
import app.battle.MessageEvent;
import app.components.FloatTriple;
import app.components.OffsetComponent;
import app.components.Wander;
import app.data.table.HeroSkills;
import app.game.system.DepthSortSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import app.util.RandomUtil;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.kusoman.game.core.Components;
import com.kusoman.game.core.ScreenSize;
import ecs.Entity;
import ecs.Stage2;
import di.ServiceLocator;
import game.skill.GameUtil;
import game.state.RenderState;
import game.state.RenderState.RenderLayer;

public class BossMeleeAction extends StepAction {
    public static final int ID = IdGenerator.generate();
    private RenderState animator;
    /** 当前状态ID */
    private int state;
    /** 攻击技能计时器 */
    private float attackTimer;
    /** 能量：空闲时恢复，耗尽后切换到状态5 */
    private float cooldown;
    /** 状态2下的累计时间：超过阈值后切换到状态4 */
    private float elapsed;
    /** 切换到状态4的阈值 */
    private float threshold;
    /** 暂停标记 */
    private boolean frozen;
    /**
     * X of the return point drawn when entering state 5; it is passed to body.moveTo together with
     * groundY.
     */
    private float targetX;
    /**
     * Seconds of attackTimer needed before the next attack; redrawn as cd plus or minus cdOffset
     * after each attack.
     */
    private float nextAttackTime;
    // 站位偏移
    private float offsetX = -20f;
    /**
     * These offsets are added to a followed entity's position in moveTowardTarget, so the boss
     * aims 20 units left of it and 96 units along y from it.
     */
    private float offsetY = 96f;
    /**
     * Idle snaps offsetY to this value, and the state 5 return point uses it as its y.
     */
    private float groundY = 337;
    private Rectangle bounds;
    private Wander body;
    private OffsetComponent position;

    /**
     * Table row supplying speed, energy, reviveEpc, attackConsume, cd and cdOffset; start reads
     * it, so it must be assigned first.
     */
    public HeroSkills.HeroSkillLevel stats;

    public BossMeleeAction() {
        this.actionId = ID;
        // Spans x 100 to width-100 and y 319 to height-50; for example, a 1280x720 screen gives x
        // 100..1180 and y 319..670.
        this.bounds = new Rectangle(100, 319, ScreenSize.width - 200, ScreenSize.height - 319 - 50);
    }

    public void setState(int state) {
        // Re-entering the current state returns early, so the setup below (moveTo, animation,
        // event) is not repeated.
        if (this.state == state) {
            return;
        }
        this.state = state;
        switch (state) {
            case 1: // 空闲
                // While moving is true, moveTowardTarget clears velocity and reports no arrival,
                // so the unit holds still; states 2 and 4 clear the flag to let movement run.
                body.moving = true;
                position.offsetY = groundY;
                animator.layer = RenderLayer.DEFAULT;
                animator.playAnimation(0, "idle", true);
                ServiceLocator.instance().getInstance(GameScreen.class).eventBus.post(MessageEvent.create(61));
                break;
            case 4: { // 跟随slot1
                this.elapsed = 0f;
                // A shorter threshold (10 to 20 s) applies after the first follow; the one set in
                // start is 20 to 80 s.
                threshold = RandomUtil.randomIntRange(10, 20);
                body.speed = stats.speed;
                body.moveTo(GameState.cardSlot1, MathUtils.random(1, 4));
                body.moving = false;
                animator.layer = RenderLayer.DECORATOR;
                animator.playAnimation(0, "move", true);
                ServiceLocator.instance().getInstance(GameScreen.class).eventBus.post(MessageEvent.create(61));
                break;
            }
            case 2: { // 区域内移动
                body.speed = stats.speed;
                body.setBounds(bounds);
                body.stop();
                body.moving = false;
                animator.layer = RenderLayer.DECORATOR;
                animator.playAnimation(0, "move", true);
                ServiceLocator.instance().getInstance(GameScreen.class).eventBus.post(MessageEvent.create(61));
                break;
            }
            case 5: { // 返回站位
                // The x is drawn across the full width of bounds; this state changes no layer or
                // animation and posts no event.
                this.targetX = RandomUtil.randomFloatRange(bounds.x, bounds.x + bounds.width);
                body.moveTo(targetX, groundY, RandomUtil.randomIntRange(1, 3));
                break;
            }
        }
    }

    public void resume() {
        this.frozen = false;
        this.body.speed = this.stats.speed;
    }

    public void tickCooldown() {
        // Each call spends attackConsume; with energy 10 and a cost of 3, the fourth call leaves
        // -2 and sends the unit back to the ground line.
        this.cooldown -= this.stats.attackConsume;
        if (this.cooldown <= 0) {
            setState(5);
        }
    }

    @Override
    public void tick(Stage2 stage, DepthSortSystem renderSystem, Entity entity, float dt) {
        switch (state) {
            case 4: {
                if (!frozen) {
                    // A frozen unit keeps moving but gains no attack time.
                    attackTimer += dt;
                }
                moveTowardTarget(stage, entity, dt);
                break;
            }
            case 1: {
                // Energy regains reviveEpc per second; from 0 with reviveEpc 2 and energy 10, it
                // refills after 5 s.
                cooldown += this.stats.reviveEpc * dt;
                if (cooldown >= this.stats.energy && !frozen) {
                    // elapsed grows only in state 2 and is reset only on entering state 4, so
                    // total wandering time builds up over several idle cycles until it passes
                    // threshold and the next cycle follows slot 1.
                    if (elapsed > threshold) {
                        setState(4);
                    }
                    else {
                        setState(2);
                    }
                    entity.finish();
                }
                break;
            }
            case 2: {
                if (!frozen) {
                    attackTimer += dt;
                }
                elapsed += dt;
                // On arrival, reroll picks a new wander point, using a random argument from 4 to
                // 7.
                if (moveTowardTarget(stage, entity, dt)) {
                    // 到达后重新选择目标点
                    body.reroll(RandomUtil.randomIntRange(4, 7));
                }
                break;
            }
            case 5: {
                FloatTriple velocity = Components.velocityMapper.get(entity);
                if (moveTowardTarget(stage, entity, dt)) {
                    // Velocity is cleared on arrival so the unit does not drift while idle.
                    velocity.clear();
                    setState(1);
                    entity.finish();
                }
                break;
            }
        }

        // position is the component fetched in start. Attacks need energy above zero and an alien
        // found at the unit's own position.
        if (attackTimer >= nextAttackTime && cooldown > 0f && GameUtil.findEntityAt(GameBindings.alienLayer, position.offsetX, position.offsetY) != null) {
            attackTimer = 0f;
            BattleState info = ServiceLocator.instance().getInstance(BattleState.class);
            // When the battle is finished, attackTimer is already reset but nextAttackTime keeps
            // its old value.
            if (info.finished) {
                return;
            }
            // For example, cd 2 and cdOffset 0.5 give a delay anywhere from 1.5 to 2.5 s.
            nextAttackTime = stats.cd + RandomUtil.randomFloatRange(-stats.cdOffset, stats.cdOffset);
            GameUtil.playAnimation(entity, "attack1", false, true, 1);
        }
    }

    /**
     * Skips the idle refill: it fills energy at once and picks state 2 or 4 by the same elapsed
     * test as tick. Unlike tick, it does not call entity.finish.
     */
    public void beginAttackChoice() {
        if (state != 1 || frozen) {
            return;
        }
        this.cooldown = stats.energy;
        if (this.elapsed > this.threshold) {
            setState(4);
        }
        else {
            setState(2);
        }
    }

    @Override
    protected void start(Stage2 stage, DepthSortSystem renderSystem, Entity entity, float dt) {
        attackTimer = 0f;
        // The state is assigned directly rather than through setState, so none of state 4's setup
        // runs here, and a later setState(4) returns early.
        this.state = 4;
        frozen = false;
        elapsed = 0;
        threshold = MathUtils.random(20, 80);
        cooldown = stats.energy;
        nextAttackTime = stats.cd + MathUtils.random(-stats.cdOffset, stats.cdOffset);
        position = Components.positionMapper.get(entity);
        animator = GameBindings.shipDefs.get(entity);
        body = Components.wanderMapper.get(entity);
    }

    public void freeze() {
        this.frozen = true;
        // A huge speed makes the maxStep cap in moveTowardTarget ineffective, leaving per-axis
        // speed bounded only by maxSpeedX/Y and by distance over the divisor; resume restores
        // stats.speed.
        this.body.speed = 100000;
    }

    /**
     * Sets velocity for one frame and returns true once the squared distance is below radius, so
     * radius is compared as an already squared value.
     */
    private boolean moveTowardTarget(Stage2 stage, Entity entity, float dt) {
        FloatTriple velocity = Components.velocityMapper.get(entity);
        Wander renderComp = Components.wanderMapper.get(entity);
        if (renderComp.moving) {
            velocity.clear();
            return false;
        }
        renderComp.travelled += dt;
        float targetX = renderComp.targetX;
        float targetY = renderComp.targetY;
        Entity target = renderComp.target;
        // A live followed entity overrides the stored target point; an id of -1 counts as gone.
        if (target != null && target.id != -1) {
            OffsetComponent targetM = Components.positionMapper.get(target);
            targetX = targetM.offsetX + offsetX;
            targetY = targetM.offsetY + offsetY;
        }
        OffsetComponent position = Components.positionMapper.get(entity);
        float x = position.offsetX;
        float y = position.offsetY;
        float distSq = Vector2.dst2(targetX, targetY, x, y);
        // The speed aims to cover the remaining distance in the remaining pause time, with
        // threshold as the floor of the divisor; for example, dx 300 with pauseTime 2 and
        // travelled 0.5 gives 200 per second before the caps apply.
        float travelDivisor = Math.max(renderComp.pauseTime - renderComp.travelled, renderComp.threshold);
        // originX acts as a one-frame speed boost, because it is zeroed before returning.
        float maxStep = Math.max(0f, renderComp.speed + renderComp.originX);
        float dxDiff = targetX - x;
        float desiredXSpeed = Math.signum(dxDiff) * Math.min(renderComp.maxSpeedX, Math.min(Math.abs(dxDiff) / travelDivisor, maxStep));
        float dyDiff = targetY - y;
        // Moving toward a smaller y allows 1.5 times maxStep.
        float desiredYSpeed = Math.signum(dyDiff) * Math.min(renderComp.maxSpeedY, Math.min(Math.abs(dyDiff) / travelDivisor, targetY < y ? maxStep * 1.5f : maxStep));
        velocity.x = desiredXSpeed;
        velocity.y = desiredYSpeed;

        if (frozen) {
            // 10000 is 100 squared, so a frozen unit within 100 units of slot 1 always faces
            // unflipped.
            if (renderComp.target == GameState.cardSlot1 && distSq < 10000f) {
                animator.flipX = false;
            }
            else if (desiredXSpeed > 10f) {
                animator.flipX = false;
            }
            else if (desiredXSpeed < -10f) {
                animator.flipX = true;
            }
            else {
                animator.flipX = false;
            }
        }
        else {
            // Horizontal speeds between -10 and 10 count as standing still and face unflipped.
            if (desiredXSpeed > 10f) {
                animator.flipX = false;
            }
            else if (desiredXSpeed < -10f) {
                animator.flipX = true;
            }
            else {
                animator.flipX = false;
            }
        }
        renderComp.originX = 0;
        return distSq < renderComp.radius;
    }

    /**
     * Only an idle unit can be shifted sideways.
     */
    public void shiftPosition(float xShift) {
        if (state == 1) {
            this.position.offsetX += xShift;
        }
    }
}
