/*
 * Runs a translucent clone of a hero for a set duration: start hides the entity, spawns a clone
 * effect and sound, and caches its position and animation components. After a 0.4 s delay, each
 * tick picks the nearest entity in the target row and walks toward it along x. Whenever
 * attackInterval has passed and that target is within reach, it attacks, may spawn drops and
 * dispatches a damage message. The alpha flickers near the end, and once duration passes the
 * entity's c() is called.
 */
package game.battle.skill;

import app.assets.EntityFactory;
import app.assets.GameBindings;
import app.assets.GameConfig2;
import app.assets.PlayerProfile;
import app.assets.SoundPlayer2;
import app.artifact.BattleState;
import app.battle.MessageEvent;
import app.components.OffsetComponent;
import app.game.state.GameSession;
import app.game.system.DepthSortSystem;
import app.game.system.EventDispatchSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import app.util.RandomUtil;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.kusoman.game.core.Components;
import game.skill.GameUtil;
import game.state.RenderState;

public class CloneHeroAction extends StepAction {

    public static final int TYPE_ID = IdGenerator.generate();

    public CloneHeroAction() {
        actionId = TYPE_ID;
    }

    public float moveSpeed;
    public long damage;
    public float attackInterval;
    public int targetGroup;
    public float duration;

    private OffsetComponent position;
    private RenderState anim;
    private ecs.Entity target;

    private float attackTimer;
    private float elapsed;
    private boolean finished;
    /**
     * Read once at construction; the Math.min in moveTowardTarget caps x at this value but never
     * limits movement to the left.
     */
    private float limitX = GameConfig2.frontLineX;

    private Array<String> attackAnims = new Array<String>() {
        {
            add("attack1");
            add("attack2");
            add("attack_cri");
        }
    };

    /**
     * Chooses by edge gap rather than centre distance: origin x 100 and a target at 300 of width
     * 80 give 200 - 49 - 40 = 111. An empty row leaves target null, and a gap of 999999 or more is
     * never chosen.
     */
    private void findNearestTarget(ecs.Entity self) {
        ecs.utils.EntityArray<ecs.Entity> row = GameUtil.getRowTargets(targetGroup);

        OffsetComponent origin = Components.rMapper.get(self);

        ecs.Entity nearestEnemy = null;
        float nearestDistance = 999999;

        for (int i = 0, s = row.size(); i < s; i++) {
            ecs.Entity m = row.get(i);

            OffsetComponent target = Components.rMapper.get(m);
            RenderState anim = GameBindings.AnimationMapper.get(m);
            // Edge gap: centre distance less 49 less half the target's width.
            float ex = Math.abs(target.offsetX - origin.offsetX) - 49 - anim.width /2;
            if (ex < nearestDistance){
                nearestEnemy = m;
                nearestDistance = ex;
            }
        }

        target = nearestEnemy;
    }

    private void moveTowardTarget(ecs.Stage2 stage, ecs.Entity self) {

        float currentX = position.offsetX;
        if (target != null && target.a != -1){
            OffsetComponent transPos = Components.rMapper.get(target);
            RenderState targetRender = GameBindings.AnimationMapper.get(target);

            // right is true when the target lies at a smaller x, and flipX then mirrors the clone
            // to face it.
            boolean right = transPos.offsetX < position.offsetX;
            anim.flipX = right;

            float d = Math.abs(position.offsetX - transPos.offsetX);
            // Movement stops once the centres are closer than the two half widths added together.
            float range = targetRender.width / 2 + anim.width / 2;

            if (right) {
                if (d >= range) {
                    position.offsetX = Math.min(limitX, position.offsetX - Math.max(0, moveSpeed) * stage.d_2);
                }
            }
            else {
                if (d >= range) {
                    position.offsetX = Math.min(limitX, position.offsetX + Math.max(0, moveSpeed) * stage.d_2);
                }
            }
        }
        else {
            // With no live target the clone walks right up to limitX; a negative moveSpeed counts
            // as zero.
            position.offsetX = Math.min(limitX, position.offsetX + Math.max(0, moveSpeed) * stage.d_2);
            anim.flipX = false;
        }

        com.esotericsoftware.spine.AnimationState.TrackEntry moveTrack = anim.getTrack(0);
        // Comparing x before and after the step chooses move or idle; the Spine track entry's
        // toString gives its animation name, so a running loop is not restarted every frame.
        if (currentX != position.offsetX) {
            if (moveTrack == null || !moveTrack.toString().equals("move"))
                anim.playAnimation(0, "move", true);
        }
        else {
            if (moveTrack == null || !moveTrack.toString().equals("idle"))
                anim.playAnimation(0, "idle", true);
        }
    }

    private boolean hasTargetInRange() {
        if (target != null && target.a != -1){
            OffsetComponent transPos = Components.rMapper.get(target);
            RenderState targetRender = GameBindings.AnimationMapper.get(target);

            // Centre distance 150 with widths 100 and 80 gives 150 - 50 - 40 = 60, which is out of
            // reach, while 149 gives 59, which is in reach.
            float d = Math.abs(position.offsetX - transPos.offsetX)
                    - (anim.width / 2)
                    - (targetRender.width / 2);
            return d < 60;
        }
        return false;
    }

    @Override
    protected void start(ecs.Stage2 stage, DepthSortSystem system, ecs.Entity entity, float deltaTime) {
        finished = false;
        elapsed = 0;
        attackTimer = 0;

        position = Components.rMapper.get(entity);
        anim = GameBindings.AnimationMapper.get(entity);
        anim.animation.getColor().a = 0;

        EntityFactory.createSpriteEntity(stage, position.offsetX + 10, position.offsetY, "fx_clone");
        SoundPlayer2 soundManager = di.ServiceLocator.a().getInstance(SoundPlayer2.class);
        soundManager.playSfx("sfx_clone_hero.mp3");
        GameUtil.clearTint(anim.animation);
    }

    @Override
    public void tick(ecs.Stage2 stage, DepthSortSystem system, ecs.Entity entity, float deltaTime) {
        // Both timers grow during the 0.4 s delay, so an attackInterval below 0.4 lets the first
        // attack fire on the first active frame in reach.
        elapsed += deltaTime;
        attackTimer += deltaTime;

        if (elapsed < 0.4f) return;

        anim.animation.getColor().a = 0.6f;

        if (finished) {
            com.esotericsoftware.spine.AnimationState.TrackEntry idleTrack = anim.getTrack(0);
            if (idleTrack == null || !idleTrack.toString().equals("idle"))
                anim.playAnimation(0, "idle", true);
            return;
        }

        findNearestTarget(entity);

        moveTowardTarget(stage, entity);

        // attackTimer is only zeroed when an attack fires, so after a long spell with nothing in
        // reach the next frame in reach attacks at once.
        if (attackTimer > attackInterval) {
            if (hasTargetInRange()) {
                attackTimer = 0;

                anim.playAnimation(1, attackAnims.get(RandomUtil.randomInt(attackAnims.size - 1)), false);
                anim.getTrack(1).setTimeScale(3.0f);

                BattleState battleState = di.ServiceLocator.a().getInstance(BattleState.class);
                if (di.ServiceLocator.a().getInstance(GameSession.class).boostC > 0) {
                    float coinChance = battleState.dropRate;
                    if (coinChance > 0 && RandomUtil.randomBooleanChance(coinChance)) {
                        PlayerProfile profile = di.ServiceLocator.a().getInstance(PlayerProfile.class);
                        EntityFactory.createDropItem(stage, position.offsetX, position.offsetY, profile.items.getById(1011), true);
                        di.ServiceLocator.a().getInstance(SoundPlayer2.class).playSfx("sfx_beat_coin.mp3");
                    }
                }

                float bonusChance = battleState.levelConfig.boostC;
                if (bonusChance > 0 && RandomUtil.randomBooleanChance(bonusChance)) {
                    // Long division truncates, so damage 7 gives a bonus value of 3.
                    GameUtil.createBonusDrop(stage, position.offsetX, position.offsetY, damage / 2L);
                }

                final MessageEvent msg = MessageEvent.create(4);
                // The random factor is applied before dividing by 10 in long arithmetic, so damage
                // 105 with a roll of 9 gives 945 / 10 = 94.
                msg.set(entity, target, damage * RandomUtil.randomIntRange(8, 12) / 10, 5);
                stage.e(EventDispatchSystem.class).dispatch(msg);

            }
        }

        // flicker out during the last three seconds
        if (elapsed + 3 > duration) {
            // The sine is zero at each whole and half second left, so alpha is back at 0.6 with
            // 3.0, 2.5 or 2.0 s left and reaches 0 with 2.75 or 2.25 s left; it overrides the 0.6
            // set above.
            float k = Math.abs(MathUtils.sin((duration - elapsed) * MathUtils.PI2));
            anim.animation.getColor().a = 0.6f * Math.max(0, 1 - k);
        }

        if (elapsed > duration) {
            entity.c();
        }
    }
}
