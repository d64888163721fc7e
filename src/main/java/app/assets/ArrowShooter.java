/*
 * A step action that glides its entity from (startX, startY) to (targetX, targetY) in 0.5 s,
 * turned to face the way it travels, and then fires arrows from the target point every 0.3 s. Each
 * arrow aims at a random defender or at cardSlot1, flies at 1000 units per second, and carries a
 * delayed event 41 holding the damage, timed to reach the spot where the target stood. After
 * maxHits - 1 arrows the entity destroys itself. start must run before tick, because tick does
 * nothing while phase is still 0.
 */
package app.assets;

import app.components.OffsetComponent;
import app.game.system.DepthSortSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import app.util.RandomUtil;
import ecs.Entity;
import ecs.Stage2;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.kusoman.game.core.Components;
import app.components.FloatTriple;
import app.components.NodeStack;
import game.battle.skill.ActionPools;
import game.skill.GameUtil;

public class ArrowShooter extends StepAction {
    public static final int baseSkillId = IdGenerator.generate();

    public float startX, startY, targetX, targetY;
    public long damage;
    public int maxHits;

    private float elapsed;
    private float shotTimer;
    /**
     * Counts 0.3 s intervals in phase 2, not landed hits; it reaches maxHits on the interval that
     * ends the action.
     */
    private int phase; // 0=init, 1=moving to target, 2=shooting arrows
    private int hitCount;
    public ArrowShooter() {
        actionId=baseSkillId;
    }

    private void fireArrow(Stage2 world, float x, float y) {
        // Half the time pick a random candidate from defenderLayer, otherwise cardSlot1
        Entity target;
        // The coin is only flipped when the layer is non-empty, so an empty defender layer always
        // falls back to cardSlot1.
        if (GameBindings.defenderLayer.size() > 0 && RandomUtil.randomBoolean()) {
            target = GameUtil.pickRandomCandidate(GameBindings.defenderLayer);
        } else {
            target = GameState.cardSlot1;
        }

        // With no live target no arrow is made, but the interval still counts toward maxHits.
        if (target == null || target.id == -1) return;
        OffsetComponent pos = Components.EntityPositions.get(target);

        Entity arrow = EntityFactory.createSprite(world, x, y, "arrow_fire", 126, 45, 34);

        // Direction in degrees from the firing point to the target, counterclockwise from +x in
        // 0..360; a target straight above gives 90.
        float angle = new Vector2(pos.offsetX, pos.offsetY).sub(x, y).nor().angle();

        FloatTriple movement = world.get(FloatTriple.class);
        // Velocity at 1000 units per second along that angle; 90° gives (0, 1000).
        movement.x = MathUtils.cosDeg(angle) * 1000f;
        movement.y = MathUtils.sinDeg(angle) * 1000f;
        arrow.add(movement);

        // The sprite is turned half a turn from its flight angle, so a flight angle of 0
        // (rightward) gives a rotation of 180.
        Components.sMapper.get(arrow).rotation = angle + 180f;

        float dist = Vector2.dst(x, y, pos.offsetX, pos.offsetY);
        // Travel time at 1000 units per second: a target 450 away gives a delay of 0.45 s, so the
        // event fires about when the arrow arrives.
        float delay = dist / 1000f;

        NodeStack actions = world.get(NodeStack.class);
        actions.push(ActionPools.createDelayedEvent(delay, 41, damage, null));
        arrow.add(actions);

        GameBindings.layerSet.add(arrow, "gp_bullet");
    }

    @Override
    protected void start(Stage2 world, DepthSortSystem render, Entity entity, float dt) {
        elapsed = 0f;
        phase = 1;
        hitCount = 0;

        // If the start and target points are equal, the normalised vector stays zero and the
        // rotation becomes 0.
        Vector2 diff = new Vector2(targetX, targetY);
        diff.sub(startX, startY);
        float angle = diff.nor().angle();
        Components.sMapper.get(entity).rotation = angle;
    }

    @Override
    public void tick(Stage2 world, DepthSortSystem render, Entity entity, float dt) {
        elapsed += dt;

        switch (phase) {
            case 1:
                // Lerp to target (0.5 seconds)
                float t = elapsed / 0.5f;
                float alpha = Interpolation.pow2Out.apply(t);

                OffsetComponent pos = Components.EntityPositions.get(entity);
                if (t < 1.0f) {
                    pos.offsetX = startX + (targetX - startX) * alpha;
                    pos.offsetY = startY + (targetY - startY) * alpha;
                } else {
                    pos.offsetX = targetX;
                    pos.offsetY = targetY;
                    phase = 2;
                    shotTimer = 0f;
                    hitCount = 0;
                }
                break;

            case 2:
                // Fire arrows periodically
                shotTimer += dt;
                // Subtracting the period rather than zeroing keeps the leftover time, so the
                // cadence does not drift; at most one shot is handled per tick.
                if (shotTimer > 0.3f) {
                    hitCount++;
                    shotTimer -= 0.3f;

                    if (hitCount < maxHits) {
                        // Arrows leave from the target point, where the entity now rests.
                        fireArrow(world, targetX, targetY);
                    } else {
                        entity.destroy();
                    }
                }
                break;
        }
    }
}
