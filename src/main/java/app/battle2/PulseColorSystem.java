/*
 * Runs a timed pulse from TimingState: it grows the skeleton's root scale, flickers its green and
 * blue channels, and adds per-call boosts to a HeroState if one is present. Once time passes
 * interval, it restores scale 1 and white color.
 */
package app.battle2;

import app.assets.GameBindings;
import ecs.Family;
import ecs.Entity;
import ecs.systems.IteratingSystem;
import com.esotericsoftware.spine.Skeleton;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import game.state.HeroState;
import game.state.RenderState;
import game.state.TimingState;

public class PulseColorSystem extends IteratingSystem {
	public PulseColorSystem() {
		super(Family.f(TimingState.class));
	}

	@Override
	protected void i(Entity entityId) {
		TimingState flashOverTime = GameBindings.itemDefs.a(entityId);
		flashOverTime.time += world.delta;
		// The absolute value of cos(4π·time) repeats every 0.25 of time, so green and blue swing
		// between 0 and 1 while red stays 1.
		float flashPulse = Math.abs(MathUtils.cos(flashOverTime.time * 12.566371f));
		// Alpha rises to 1 + progress. In the final second before interval ends, it falls linearly toward
		// 1.
		float alpha = 1 + Math.min(flashOverTime.progress, flashOverTime.time * 2f);
		if (flashOverTime.time + 1 >= flashOverTime.interval) {
			alpha = 1 + (flashOverTime.interval - flashOverTime.time) * flashOverTime.progress;
		}
		HeroState observe = GameBindings.mHeroes.b(entityId);
		if (observe != null) {
			// These additions happen on every call, so the boosts build up for as long as the
			// TimingState lasts.
			observe.tempDamage += observe.damage.getValue() * flashOverTime.offsetX;
			observe.tempSpeed += world.delta * flashOverTime.offsetY;
			observe.tempRange += flashOverTime.count;
		}
		RenderState animatedActor = GameBindings.AnimationMapper.b(entityId);
		if (animatedActor != null && animatedActor.animation != null) {
			Skeleton sp = animatedActor.animation;
			// Scale only grows during the ramp: for example, progress 0.5 gives 1.5 once time
			// reaches 0.25. In the final second it may shrink.
			if (sp.getRootBone().getScaleX() < alpha ||
					flashOverTime.time + 1 >= flashOverTime.interval) {
				sp.getRootBone().setScale(alpha);
			}

			Color cl;
			(cl = sp.getColor()).r = 1;
			cl.b = cl.g = flashPulse;
		}
		if (flashOverTime.time > flashOverTime.interval) {
			if (animatedActor != null && animatedActor.animation != null) {
				Skeleton sp = animatedActor.animation;
				sp.getRootBone().setScale(1);
				sp.getColor().set(Color.WHITE);
			}
			entityId.a(TimingState.class);
			entityId.b();
		}
	}
}
