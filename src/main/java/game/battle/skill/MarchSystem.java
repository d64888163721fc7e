/*
 * Walks a hero entity horizontally each tick, with the direction chosen by heroState.animationId.
 * Ids 1 and 3 walk right toward their group's fallback target. Ids 2, 4 and 7 to 13 walk left
 * toward heroState.target. Any other id stands still. A walker stops while it touches its target,
 * and a left walker also stops behind an overlapping swordman in its own group. Both directions
 * are bounded by minX. An entity that began the tick at minX with no target switches to a looping
 * idle; one that moved plays its moveAnimation on track 0. setBlocked freezes all of this until
 * reset.
 */
package game.battle.skill;

import com.esotericsoftware.spine.AnimationState;

import app.game.system.DepthSortSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import app.util.UiUtils;
import ecs.Entity;
import ecs.Stage2;
import app.assets.GameBindings;
import com.kusoman.game.core.Components;
import game.skill.GameUtil;
import game.state.HeroState;

public class MarchSystem extends StepAction {
    public static final int typeId = IdGenerator.generate();

    /**
     * Set through setBlocked; while true, tick leaves position and animation untouched.
     */
    private boolean blocked;
    /**
     * Bound for both directions: a floor for left walkers and, through Math.min, a ceiling for
     * right walkers.
     */
    public float minX;

    public MarchSystem() {
        actionId = typeId;
    }

    @Override
    protected void start(Stage2 state, DepthSortSystem sortSystem, Entity entity,float delta) {

    }

    private void walkLeft(Stage2 state, HeroState heroState, Entity entity, Entity target) {
        var position = Components.EntityPositions.get(entity);

        // Speed is delay plus tempRange, floored at 0 so a negative sum never walks backward. It
        // is scaled by state.delta: delay 60, tempRange −20 and delta 0.5 give a step of 20.
        float delay = Math.max(0, heroState.delay + heroState.tempRange);
        if (target == null || target.id == -1) {
            // With no live target, the walker keeps going until it reaches minX.
            position.offsetX = Math.max(minX, position.offsetX - delay * state.delta);
            return;
        }

        var targetPosition = Components.EntityPositions.get(target);
        var targetRender = GameBindings.AnimationMapper.get(target);
        var selfRender = GameBindings.AnimationMapper.get(entity);
        // Contact test on horizontal centres: with widths 80 and 60, the walker stops once it is
        // closer than 70 to the target.
        if (Math.abs(position.offsetX - targetPosition.offsetX) < targetRender.width / 2 + selfRender.width / 2) {
            return;
        }

        // stay behind an overlapping swordman of the same lane
        boolean notBlocked = true;
        // The swordman is found by name in the atlas and only counts if it exists, is alive, is
        // not the target itself and shares the walker's group.
        var swordman = GameBindings.atlas.find("tg_swordman");
        if (swordman != null && swordman.id != -1 && swordman!=target && GameBindings.StatsMapper.get(swordman).group==heroState.group) {
            var swordmanRender = GameBindings.AnimationMapper.get(swordman);
            var swordmanPosition = Components.EntityPositions.get(swordman);

            // Compares the extents [x − width/2, x + width/2] of both entities. The walker only
            // waits if it is to the right of the swordman, that is, behind it on a leftward walk.
            if (UiUtils.overlaps(swordmanPosition.offsetX - swordmanRender.width / 2,
                    swordmanPosition.offsetX - swordmanRender.width / 2 + swordmanRender.width,
                    position.offsetX - selfRender.width / 2,
                    position.offsetX - selfRender.width / 2 + selfRender.width
                    ) && position.offsetX>swordmanPosition.offsetX) {
                notBlocked = false;
            }
        }

        if (notBlocked) {
            position.offsetX = Math.max(minX, position.offsetX - delay * state.delta);
        }
    }

    private void walkRight(Stage2 state, HeroState heroState, Entity entity, Entity target) {
        var position = Components.EntityPositions.get(entity);
        if (target == null || target.id == -1) {
            // Same speed formula as walkLeft, but moving right and capped at minX.
            position.offsetX = Math.min(minX, position.offsetX + Math.max(0, heroState.delay + heroState.tempRange) * state.delta);
            return;
        }

        var targetPosition = Components.EntityPositions.get(target);
        var targetRender = GameBindings.AnimationMapper.get(target);
        var selfRender = GameBindings.AnimationMapper.get(entity);
        if (Math.abs(position.offsetX - targetPosition.offsetX) < targetRender.width / 2 + selfRender.width / 2) {
            return;
        }

        // Reached only when not in contact with the target; there is no swordman check in this
        // direction.
        position.offsetX = Math.min(minX, position.offsetX + Math.max(0, heroState.delay + heroState.tempRange) * state.delta);
    }

    @Override
    public void tick(Stage2 state, DepthSortSystem sortSystem, Entity entity,float delta) {
        var heroState = GameBindings.StatsMapper.get(entity);
        if (blocked) {
            return;
        }

        var position = Components.EntityPositions.get(entity);
        float oldX = position.offsetX;

        boolean moving = false;
        switch (heroState.animationId) {
            case 1:
            case 3:
                walkRight(state, heroState, entity, GameUtil.getFallbackTarget(heroState.group));
                // oldX is the position before this tick's walk. The idle switch only happens when
                // the tick began at the bound and the hero has no target.
                if (oldX == minX) {
                    if (heroState.target == null) {
                        var render = GameBindings.AnimationMapper.get(entity);

                        AnimationState.TrackEntry track = render.getTrack(0);
                        // Idle is only started when it is not already playing on track 0, so the
                        // loop is not restarted every tick.
                        if (track == null || !"idle".equals(track.getAnimation().getName())) {
                            render.playAnimation(0, "idle", true);
                        }
                    }
                } else if (oldX != position.offsetX) {
                    moving = true;
                }
                break;

            case 2:
            case 4:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                // Left walkers use heroState.target, while right walkers use the group's fallback
                // target.
                walkLeft(state, heroState, entity, heroState.target);
                if (oldX == minX) {
                    if (heroState.target == null) {
                        var render = GameBindings.AnimationMapper.get(entity);

                        AnimationState.TrackEntry track = render.getTrack(0);
                        if (track == null || !"idle".equals(track.getAnimation().getName())) {
                            render.playAnimation(0, "idle", true);
                        }
                    }
                } else if (oldX != position.offsetX) {
                    moving = true;
                }
                break;
        }


        // Same guard as for idle: the move animation is only started when track 0 is not already
        // playing it.
        if (moving) {
            var render = GameBindings.AnimationMapper.get(entity);
            AnimationState.TrackEntry track = render.getTrack(0);
            if (track == null || !heroState.moveAnimation.equals(track.getAnimation().getName())) {
                render.playAnimation(0, heroState.moveAnimation, true);
            }
        }
    }

    @Override
    public void reset() {
        // Clears the blocked flag together with the base state, so a reused instance starts free
        // to walk.
        super.reset();

        blocked = false;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }
}
