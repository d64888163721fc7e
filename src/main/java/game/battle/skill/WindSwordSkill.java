/*
 * Step action for a spinning sword attack. start() caches the caster's render state, position and
 * hero state, plays attack_wind on track 1, passes 20 to the hero state's setScale and applies a
 * blade storm buff. Each tick it walks the caster toward its target, plays a whirl sound every
 * half second and launches a half-circle slash toward a random side every tickInterval. While time
 * remains it also flips the sprite every 0.1 seconds and, every hitInterval, damages each entity
 * of the selected list within range on x. After duration it completes; onComplete turns off the
 * blade storm, and reset() passes 0 to setScale.
 */
package game.battle.skill;

import app.assets.EntityFactory;
import app.assets.GameBindings;
import app.assets.GameConfig2;
import app.assets.SoundPlayer2;
import app.battle.MessageEvent;
import app.components.NodeStack;
import app.components.OffsetComponent;
import app.game.system.DepthSortSystem;
import app.game.system.EventDispatchSystem;
import app.scene.action.Action2;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import app.util.RandomUtil;
import ecs.Entity;
import ecs.Stage2;
import ecs.utils.EntityArray;
import di.ServiceLocator;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.kusoman.game.core.Components;
import game.skill.GameUtil;
import game.skill.effect.BladeStormEffect;
import game.skill.effect.EffectFactory;
import game.state.HeroState;
import game.state.RenderState;

/**
 * Spinning sword attack that follows the target and hits everything in range.
 */
public class WindSwordSkill extends StepAction {
	public static final int ID = IdGenerator.generate();
	public long damage;
	public float hitInterval;

	public float duration;
	/**
	 * Interval between half circle spawns.
	 */
	public float tickInterval = 0.2f;
	private float elapsed;
	private float hitTimer, spinTimer, windTimer, waveTimer;
	/**
	 * Cached in start() and read by followTarget and tick, so tick depends on start having run.
	 */
	private RenderState casterAnim;
	private HeroState targetHandler;
	private OffsetComponent casterPos;
	public float range;
	public int targets, hitCount;

	public WindSwordSkill() {
		actionId = WindSwordSkill.ID;
	}

	/**
	 * Moves the caster on x only, by max(0, delay + tempRange) times stage.deltaTime, capped at
	 * swordmanLimitX. It moves only while the horizontal gap is at least half of both widths
	 * combined; with widths 100 and 80 it stops inside 90 units. With no target, or one whose
	 * index is -1, it keeps walking right.
	 */
	private void followTarget(Stage2 stage, Entity entity) {
		final HeroState r3 = targetHandler;
		final Entity t = r3.target;
		if (t != null && t.index != -1) {
			final OffsetComponent ct = Components.offsetMapper.get(t);
			final RenderState ctA = GameBindings.shipDefs.get(t);
			final boolean tIsLeft = ct.offsetX < casterPos.offsetX;
			final float dist = Math.abs(casterPos.offsetX - ct.offsetX);

			// Approach target either to the left or right.
			if (tIsLeft) {
				if (dist >= ctA.width / 2f + casterAnim.width / 2f) {
					casterPos.offsetX = Math.min(GameConfig2.swordmanLimitX, casterPos.offsetX - Math.max(0, r3.delay + r3.tempRange) * stage.deltaTime);
				}
			} else {
				if (dist >= ctA.width / 2f + casterAnim.width / 2f) {
					casterPos.offsetX = Math.min(GameConfig2.swordmanLimitX, casterPos.offsetX + Math.max(0, r3.delay + r3.tempRange) * stage.deltaTime);
				}
			}
		} else {
			casterPos.offsetX = Math.min(GameConfig2.swordmanLimitX, casterPos.offsetX + Math.max(0, r3.delay + r3.tempRange) * stage.deltaTime);
		}
	}

	@Override
	public void onComplete(Stage2 stage, DepthSortSystem sortSystem, Entity entity, float delta) {
		super.onComplete(stage, sortSystem, entity, delta);
		// Turns off the blade storm buff from start(), if it is still found on the caster.
		final Action2 wr = (BladeStormEffect) GameUtil.findAction(entity, BladeStormEffect.effectType);
		if (wr != null) {
			wr.setActive(false);
		}
	}

	@Override
	protected void start(Stage2 stage, DepthSortSystem sortSystem, Entity entity, float delta) {
		elapsed = 0;
		hitTimer = 0;
		spinTimer = 0;
		waveTimer = 0;
		// Starting at 0.5 makes the first whirl sound play on the first tick.
		windTimer = 0.5f;
		casterAnim = GameBindings.shipDefs.get(entity);
		casterPos = Components.offsetMapper.get(entity);

		GameUtil.playAnimation(entity, "attack_wind", true, false, 1);
		// Track 1 is set to end 0.1 seconds after the skill's duration.
		casterAnim.getTrack(1).setTrackEnd(this.duration + 0.1f);

		targetHandler = GameBindings.fxDefs.get(entity);
		targetHandler.setScale(20f);

		GameUtil.applyBuff(stage, entity, EffectFactory.createBladeStorm(330, 158, Color.WHITE));
	}

	@Override
	public void tick(Stage2 stage, DepthSortSystem sortSystem, Entity entity, float delta) {
		elapsed += delta;
		hitTimer += delta;
		spinTimer += delta;
		windTimer += delta;
		waveTimer += delta;

		// Approach target either from the left or right.
		followTarget(stage, entity);

		// No whirl sound starts in the last half second.
		if (windTimer >= 0.5f && this.duration - elapsed > 0.5f) {
			windTimer -= 0.5f;
			SoundPlayer2 soundPlayer = ServiceLocator.instance().getInstance(SoundPlayer2.class);
			soundPlayer.playSfx("sfx_sword_whirl_wind.mp3");
		}

		if (waveTimer > tickInterval) {
			waveTimer -= tickInterval;

			// Spawn slash in random direction.
			OffsetComponent cp = Components.offsetMapper.get(entity);
			float x = cp.offsetX, y = cp.offsetY;
			// Each slash sweeps 1200 units left or right of the caster. Its damage is a third of
			// the skill's, truncated, so 100 gives 33.
			float dx = x + (RandomUtil.randomBoolean() ? -1200 : 1200);
			Entity slash = EntityFactory.createEffectEntity(stage, x, y, "half_circle_blue", -1, -1, 34);
			NodeStack ns = stage.createComponent(NodeStack.class);
			ns.push(ActionPools.createSweepHitSkill(x, y, dx, y, 1.5f, 100f, 1440f, 2, damage / 3, Interpolation.pow2Out));
			slash.add(ns);
		}

		// Once elapsed reaches duration, the tick completes instead of spinning or hitting. A
		// slash may still have spawned earlier in that same tick.
		if (elapsed < this.duration) {
			if (spinTimer > 0.1f) {
				spinTimer -= 0.1f;
				casterAnim.flipX = !casterAnim.flipX;
			}

			if (hitTimer >= hitInterval) {
				// Keeps the remainder, so hits stay on a fixed cadence with at most one round per
				// tick.
				hitTimer -= hitInterval;

				// Hit every target within range.
				EntityArray<Entity> ents = GameUtil.getTargetListByType(targets);
				if (ents != null) {
					OffsetComponent cp = Components.offsetMapper.get(entity);

					final EventDispatchSystem influence = stage.getSystem(EventDispatchSystem.class);
					final OffsetComponent pMan = cp;

					for (int i = 0, n = ents.size(); i < n; i++) {
						final Entity e5 = ents.get(i);
						OffsetComponent cp2 = Components.offsetMapper.get(e5);
						// Only horizontal distance counts. With range 150, an entity 149 units
						// away on x is hit whatever its y.
						if (Math.abs(cp2.offsetX - pMan.offsetX) < range) {
							MessageEvent msg = MessageEvent.create(4);
							msg.set(entity, e5, this.damage, 2);
							influence.dispatch(msg);
						}
					}
				}
			}
		} else {
			this.complete(stage, sortSystem, entity, delta);
		}
	}

	@Override
	public void reset() {
		super.reset();
		// targetHandler is null until start() has run, and in that case the scale reset is
		// skipped.
		final HeroState r3 = targetHandler;
		if (r3 != null) {
			r3.setScale(0);
		}
	}
}
