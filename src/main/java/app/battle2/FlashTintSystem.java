/*
 * Plays timed tint flashes on Spine skeletons from an AnimationConfig and picks the shader by the
 * config's stackCount. Modes 1001 and 5 end themselves, while mode 6 only sets a shader.
 */
package app.battle2;

import app.assets.GameBindings;
import app.components.AnimationConfig;
import app.graphics.Shaders;
import ecs.Family;
import ecs.Entity;
import ecs.systems.IteratingSystem;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.kusoman.game.core.Components;
import game.state.RenderState;

public class FlashTintSystem extends IteratingSystem {
	public FlashTintSystem() {
		super(Family.e(AnimationConfig.class, RenderState.class));

	}

	@Override
	protected void i(Entity entityId) {
		AnimationConfig fs = Components.gMapper.a(entityId);
		RenderState anim = GameBindings.AnimationMapper.a(entityId);
		switch (fs.stackCount) {
			case 1001:
				// cooldown is the progress fraction time/maxSpeed, and the pulse runs 3/scale sine
				// periods over it. For example, scale 1 gives |sin| six peaks before progress
				// reaches 1.
				float cooldown = (fs.time) / fs.maxSpeed;
				float pulse = Math.abs(MathUtils.sin(MathUtils.PI2*cooldown*3f/fs.scale));
				anim.shader = Shaders.flashShader;
				// Starts from transparent white each time, because tintResult is one Color shared
				// across entities and calls.
				tintResult.set(1, 1, 1, 0);

				tintResult.lerp(fs.tint, pulse);
				anim.animation.setColor(tintResult);
				// At progress 1 or more, the shader and color are restored before the entity
				// calls, so the skeleton is left with no shader and white color.
				if (cooldown >= 1) {
					anim.shader = null;
					anim.animation.setColor(Color.WHITE);
					entityId.a(AnimationConfig.class);
					entityId.b();
				}
				break;
			case 6:
				anim.shader = Shaders.statusShader;
				break;
			case 5:
				float phase = (fs.time) / fs.maxSpeed;
				float strength = Math.abs(MathUtils.sin(MathUtils.PI2*phase*3f/fs.scale));
				anim.shader = Shaders.flashShader;
				tintResult.set(1, 1, 1, 0);

				tintResult.lerp(flashColor, strength);
				anim.animation.setColor(tintResult);
				if (phase >= 1) {
					anim.shader = null;
					anim.animation.setColor(Color.WHITE);
					entityId.a(AnimationConfig.class);
					entityId.b();
				}

				break;
		}


	}

	Color tintResult = new Color();
	/**
	 * The components above 1 are clamped by Color.lerp, so under Shaders.flashShader this flashes
	 * full yellow.
	 */
	Color flashColor = new Color(2F, 1.6862745F, 0, 1f);

}
