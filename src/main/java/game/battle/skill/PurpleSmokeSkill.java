/*
 * Step action that fills a rectangular area with faint purple smoke effects. Every 0.3 seconds it
 * gives alien-layer entities inside the rectangle a damage-reduction buff and gives defender-layer
 * entities inside it a regen-type damage-bonus buff. During the last second the smoke fades from
 * alpha 0.4 to nothing, and once duration passes the owning entity is removed. The smoke entities
 * are tracked in smokes so that start() and reset() can remove the ones left from a previous run.
 */
package game.battle.skill;

import app.assets.EntityFactory;
import app.assets.GameBindings;
import app.components.AnimationComponent;
import app.components.OffsetComponent;
import app.components.RenderConfigComponent;
import app.game.system.DepthSortSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import ecs.Entity;
import ecs.Stage2;
import ecs.utils.EntityArray;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.kusoman.game.core.Components;
import com.kusoman.game.core.ScreenSize;
import game.skill.GameUtil;
import game.skill.effect.EffectFactory;

/**
 * Spawns purple smoke over an area; aliens inside get a damage reduction buff
 * and defenders inside a damage bonus buff.
 */
public class PurpleSmokeSkill extends StepAction {
	public static final int ID = IdGenerator.generate();
	public float duration;
	public Rectangle area = new Rectangle();

	/**
	 * Damage reduction for aliens.
	 */
	public float damage;

	/**
	 * Damage bonus for defenders.
	 */
	public float healAmount;

	public int count;

	private float elapsed;
	private float pulseTimer;
	private Array<Entity> smokes;

	public PurpleSmokeSkill() {
		actionId = PurpleSmokeSkill.ID;
		// Created once and reused. clearSmokes empties it on each start and reset.
		smokes = new Array<>();
	}

	@Override
	protected void start(Stage2 stage, DepthSortSystem sortSystem, Entity entity, float delta) {
		elapsed = 0;
		pulseTimer = 0;

		clearSmokes();
		// Spawn smoke all over the area.
		float lx = Math.max(50, area.x), rx = Math.min(ScreenSize.width - 50, area.width);
		// Six columns of four rows give 24 grid smokes. The outer loop adds one random smoke per
		// column, 30 in all.
		final int fc = 6, bc = 4;
		for (int i = 0; i < fc; i++) {
			for (int u = 0; u < bc; u++) {
				// Columns step by rx / 6 starting from lx plus 40. Rows step by a quarter of the
				// area height starting from area.y.
				final Entity e4 = EntityFactory.createEffectEntity(stage, 40 + (lx + ((rx / fc) * (float) i)), area.y + ((float) u * (area.height / (float) bc)),
						"purplesmoke", 170, 182, 18);

				// Random start.
				AnimationComponent ac = stage.createComponent(AnimationComponent.class);
				// A random state time in [0, 1) keeps the smoke animations out of step with each
				// other.
				ac.stateTime = MathUtils.random();
				e4.add(ac);

				RenderConfigComponent sc = Components.renderConfigMapper.get(e4);
				final float fm1 = 0.4f;
				sc.tintA = fm1;
				smokes.add(e4);
			}

			// Spawn one more at a random spot.
			Entity e4b = EntityFactory.createEffectEntity(stage, MathUtils.random(area.x + 40, area.x + area.width - 80),
					MathUtils.random(area.y + 20, area.y + area.height - 60), "purplesmoke", 170, 182, 18);
			AnimationComponent ac = stage.createComponent(AnimationComponent.class);
			ac.stateTime = MathUtils.random();
			e4b.add(ac);

			final RenderConfigComponent aa = Components.renderConfigMapper.get(e4b);
			aa.tintA = 0.4f;
			smokes.add(e4b);
		}
	}

	@Override
	public void tick(Stage2 stage, DepthSortSystem sortSystem, Entity entity, float delta) {
		elapsed += delta;
		pulseTimer += delta;

		if (pulseTimer > 0.3f) {
			// Resetting to 0 drops any overshoot, so buffs are reapplied at most once per 0.3
			// seconds.
			pulseTimer = 0;

			// Place buffs on units inside the area.
			EntityArray<Entity> arr = GameBindings.alienLayer;
			for (int i = 0, n = arr.size(); i < n; i++) {
				final Entity e9 = arr.get(i);
				final OffsetComponent eo = Components.offsetMapper.get(e9);
				// Only the entity's offset point is tested, so its size does not matter for being
				// inside the area.
				if (area.contains(eo.offsetX, eo.offsetY)) {
					GameUtil.applyBuff(stage, e9, EffectFactory.createNamed(damage, 0.4f, "buff_reduce_dmg"));
				}
			}

			EntityArray<Entity> defL = GameBindings.defenderLayer;
			for (int i = 0, n = defL.size(); i < n; i++) {
				final Entity e5 = defL.get(i);
				final OffsetComponent eo = Components.offsetMapper.get(e5);
				if (area.contains(eo.offsetX, eo.offsetY)) {
					GameUtil.applyBuff(stage, e5, EffectFactory.createRegen(healAmount, 0.4f, "buff_add_dmg"));
				}
			}
		}

		// Fading starts one second before the end. With duration 5 at elapsed 4.5, sAlpha = 0.5,
		// pow2Out gives 0.75, and alpha = 0.4 × 0.25 = 0.1. At elapsed 5, sAlpha is 1 and alpha is
		// 0.
		if (elapsed + 1 > duration) {
			float sAlpha = Math.max(0, 1 - (duration - elapsed));
			float fm1 = 0.4f * (1 - Interpolation.pow2Out.apply(sAlpha));
			for (int i = 0, n = smokes.size; i < n; i++) {
				final Entity e4 = smokes.get(i);
				RenderConfigComponent sc = Components.renderConfigMapper.get(e4);
				sc.tintA = fm1;
			}
		}

		if (elapsed > duration) {
			// The owning entity is removed rather than completed. The smokes are removed only
			// through clearSmokes, which start() and reset() call.
			entity.remove();
		}
	}

	@Override
	public void reset() {
		super.reset();
		clearSmokes();
	}

	private void clearSmokes() {
		// Removes every tracked smoke from the stage and then empties the list, so a later call
		// removes nothing twice.
		for (int i = 0, n = smokes.size; i < n; i++) {
			smokes.get(i).remove();
		}
		smokes.clear();
	}
}
