/*
 * Plays the animation names in queue one at a time on a hero while its current target stays within
 * range on the x axis. Each next name waits until more than delay seconds have passed since the
 * previous one started. The action completes as soon as there is no target, the target is out of
 * range, or the queue is empty. Names are removed as they play, so the queue must be refilled
 * before the action is reused.
 */
package game.battle.skill;

import app.components.OffsetComponent;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import app.game.system.DepthSortSystem;
import app.assets.GameBindings;
import com.badlogic.gdx.utils.Array;
import com.kusoman.game.core.mappers.OffsetMapper;
import ecs.Entity;
import ecs.Stage2;
import game.skill.GameUtil;
import game.state.HeroState;

public class CastQueueAction extends StepAction {

    public static final int TYPE_ID = IdGenerator.generate();

    public float delay;
    public float range;
    public Array<String> queue = new Array<>();
    public int variantIndex;

    private float timer;

    public CastQueueAction() {
        actionId = TYPE_ID;
    }

    private boolean isNearTarget(Entity entity) {
        HeroState state = GameBindings.StatsMapper.get(entity);
        if (state.target == null) return false;
        OffsetComponent or = OffsetMapper.get(entity);
        OffsetComponent dr = OffsetMapper.get(state.target);
        // Only horizontal distance counts, and a gap equal to range still counts as near. Example:
        // x 100 against 180 with range 80 is near.
        return !(Math.abs(or.offsetX - dr.offsetX) > range);
    }

    private boolean playNextQueued(Entity entity) {
        // Cleared on every attempt, so delay is measured from the start of the latest animation.
        timer = 0;
        if (queue.size > 0) {
            HeroState state = GameBindings.StatsMapper.get(entity);
            // Set before each animation so the hero's selected skill matches the variant being
            // played.
            state.selectedSkill = variantIndex;
            String anim = queue.removeIndex(0);
            GameUtil.startAnimation(entity, anim, false, true, 1);
            return true;
        }
        return false;
    }

    @Override
    protected void start(Stage2 stage, DepthSortSystem sortSystem, Entity entity, float dt) {
        timer = 0;
        HeroState stats = GameBindings.StatsMapper.get(entity);
        stats.attackRange = range;
        // Because of short-circuiting, an out-of-range target leaves the queue untouched and
        // completes at once.
        if (!isNearTarget(entity) || !playNextQueued(entity)) {
            complete(stage, sortSystem, entity, dt);
        }
    }

    @Override
    public void tick(Stage2 stage, DepthSortSystem sortSystem, Entity entity, float dt) {
        timer += dt;
        // The test is strict: with delay 0.5, the next name plays on the first tick where timer
        // exceeds 0.5.
        if (timer > delay) {
            if (isNearTarget(entity)) {
                if (!playNextQueued(entity)) {
                    complete(stage, sortSystem, entity, dt);
                }
            } else {
                complete(stage, sortSystem, entity, dt);
            }
        }
    }

}
