/*
 * Step action that fires once every interval seconds until duration elapses. With one target it
 * launches a homing missile at it; with several it drops a blast on a picked target and damages
 * every target within range of that point. start() clears the caster's task component, flips its
 * render and loops the skill animation. tick() advances two timers, fires on the shot timer and at
 * the end restores the looping move animation before completing. While the battle state is paused
 * no shot fires, but the shot timer still consumes its interval.
 */
package game.battle.skill;

import app.assets.EntityFactory;
import app.assets.GameBindings;
import app.assets.GameState;
import app.assets.SoundPlayer2;
import app.battle.MessageEvent;
import app.components.NodeStack;
import app.components.OffsetComponent;
import app.components.Wander;
import app.game.system.DepthSortSystem;
import app.game.system.EventDispatchSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import app.util.RandomUtil;
import ecs.Entity;
import ecs.Stage2;
import ecs.utils.EntityArray;
import di.ServiceLocator;
import com.badlogic.gdx.math.Vector2;
import com.kusoman.game.core.Components;
import game.skill.GameUtil;
import game.state.RenderState;

/**
 * Fires a homing missile at a single target, or strikes the area around a
 * picked target when there are several.
 */
public class GoddessMissileSkill extends StepAction {
	public static final int ID = IdGenerator.generate();
	public long damage;
	public float duration;
	private float shotTimer;
	private float elapsed;
	public float interval;
	public EntityArray<Entity> targets;
	public float range;

	public GoddessMissileSkill() {
		actionId = GoddessMissileSkill.ID;
	}

	@Override
	protected void start(Stage2 stage, DepthSortSystem sortSystem, Entity entity, float delta) {
		elapsed = 0;
		shotTimer = 0;
		// Drops whatever tasks the caster had queued before the skill begins.
		Components.taskMapper.get(entity).clear();

		RenderState render = GameBindings.shipDefs.get(entity);
		render.flipX = true;
		render.playAnimation(0, "skill", true);
	}

	@Override
	public void tick(Stage2 stage, DepthSortSystem sortSystem, Entity entity, float delta) {
		elapsed += delta;
		shotTimer += delta;

		if (shotTimer >= interval) {
			// Subtracting instead of zeroing keeps the leftover time. With a 0.5 interval and the
			// timer at 0.6, 0.1 carries toward the next shot. At most one shot fires per tick.
			shotTimer -= interval;

			if (!ServiceLocator.instance().getInstance(app.artifact.BattleState.class).paused) {
				ApproachBehavior ab = (ApproachBehavior) GameUtil.getComponent(entity, ApproachBehavior.stateId);
				if (ab != null) {
					// Credits the approach behaviour with one interval per shot, whether or not
					// anything is hit.
					ab.accumulate(interval);
				}

				if (targets.size() == 1) {
					Entity t = targets.get(0);
					// A target whose index is -1 is skipped, so that shot launches nothing.
					if (t.index != -1) {
						OffsetComponent cp = Components.offsetMapper.get(entity);
						Entity missile = EntityFactory.createEffectEntity(stage, cp.offsetX, cp.offsetY, "goddess_atk_blue", 109, 131, 34);
						// Add trail behavior.
						Wander wa = stage.createComponent(Wander.class);
						wa.target = t;
						missile.add(wa);

						// Add movement action.
						NodeStack ns = stage.createComponent(NodeStack.class);
						// The random values in 0.8–1.4 and -200..200 make each missile's arc
						// differ. The missile carries twice the skill damage.
						ns.push(ActionPools.createArcMotion(RandomUtil.randomFloatRange(0.8f, 1.4f), RandomUtil.randomIntRange(-200, 200),
								RandomUtil.randomIntRange(-200, 200), 0, 6, damage * 2, null));
						missile.add(ns);

						SoundPlayer2 soundPlayer = ServiceLocator.instance().getInstance(SoundPlayer2.class);
						soundPlayer.playSfx("launch_missile_stanley2.mp3");
					}
				} else {
					// With zero targets this branch runs too, and a null pick means no blast.
					Entity t1 = GameUtil.pickTarget(targets);
					if (t1 != null) {
						OffsetComponent cp2 = Components.offsetMapper.get(t1);
						float x = cp2.offsetX, y = cp2.offsetY;
						Entity explosion = EntityFactory.createEffectByName(stage, x, y, "fx_greenlight", 2);
						GameBindings.layerSet.add(explosion, "gp_spell");
						SoundPlayer2 soundPlayer = ServiceLocator.instance().getInstance(SoundPlayer2.class);
						soundPlayer.playSfx("sfx_goddess_chant_bomb.mp3");

						// Comparing squared distances avoids a square root. With range 100, a
						// target 99 units away (9801 < 10000) is hit and one at exactly 100 is
						// not.
						final float radiusSquare = range * range;
						final EventDispatchSystem influence = stage.getSystem(EventDispatchSystem.class);
						for (int i = 0, n = targets.size(); i < n; i++) {
							final Entity et = targets.get(i);
							OffsetComponent cp = Components.offsetMapper.get(et);
							// The picked target sits at distance 0, so it is always among those
							// hit when range is positive.
							if (Vector2.dst2(x, y, cp.offsetX, cp.offsetY) < radiusSquare) {
								GameUtil.recordHit(damage);
								MessageEvent msg = MessageEvent.create(4);
								msg.set(entity, et, damage, 2);
								influence.dispatch(msg);
							}
						}
					}
				}
			}
		}

		// Checked after the shot so the final interval's shot can still fire on the finishing
		// tick.
		if (elapsed > duration) {
			GameBindings.shipDefs.get(entity).playAnimation(0, "move", true);
			this.complete(stage, sortSystem, entity, delta);
		}
	}
}
