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
		flashOverTime.elapsed += world.delta;
		// 12.566371 is 4π, so the pulse repeats every 0.25 s; for example, at elapsed 0.125 it is
		// |cos(π/2)| = 0.
		float flashPulse = Math.abs(MathUtils.cos(flashOverTime.elapsed * 12.566371f));
		// Alpha rises to 1 + decay. In the final second before amplitude, it falls linearly toward
		// 1.
		float alpha = 1 + Math.min(flashOverTime.decay, flashOverTime.elapsed * 2f);
		if (flashOverTime.elapsed + 1 >= flashOverTime.amplitude) {
			alpha = 1 + (flashOverTime.amplitude - flashOverTime.elapsed) * flashOverTime.decay;
		}
		HeroState observe = GameBindings.mHeroes.b(entityId);
		if (observe != null) {
			observe.tempAttack += observe.cooldown.a() * flashOverTime.offsetX;
			observe.tempSpeed += world.delta * flashOverTime.offsetY;
			observe.tempRange += flashOverTime.count;
		}
		RenderState animatedActor = GameBindings.AnimationMapper.b(entityId);
		if (animatedActor != null && animatedActor.animation != null) {
			Skeleton sp = animatedActor.animation;
			// Alpha is only raised during the ramp, so a higher alpha set elsewhere is not
			// lowered; in the final second it is always written.
			if (sp.getRootBone().getScaleX() < alpha ||
					flashOverTime.elapsed + 1 >= flashOverTime.amplitude) {
				sp.getRootBone().setScale(alpha);
			}

			Color cl;
			(cl = sp.getColor()).r = 1;
			cl.b = cl.g = flashPulse;
		}
		// When the effect expires, the tint and alpha are restored before the component is
		// removed. b() presumably applies the change.
		if (flashOverTime.elapsed > flashOverTime.amplitude) {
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
