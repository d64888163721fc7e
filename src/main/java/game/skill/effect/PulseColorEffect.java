/*
 * Pulses the host's animation. The root bone scale eases from 1 up to 2 during the first second,
 * holds at 2, and eases back toward 1 during the last second. Green and blue follow the absolute
 * value of cos(4πt), so the sprite turns fully red four times a second. Each evaluate call also
 * adds frameCount to the ActorFlags accumulated value. onFinish sets scale 2 and resets the timer,
 * and act restores scale 1 and white.
 */
package game.skill.effect;

import app.assets.GameBindings;
import app.scene.action.Action2;
import app.scene.action.IdGenerator;
import ecs.Entity;
import ecs.Stage2;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import game.state.ActorFlags;
import game.state.RenderState;

public class PulseColorEffect extends Action2 {
	/**
	 * 颜色变化的buff。
	 */
	public static final int effectType = IdGenerator.generate();
	public long frameCount;

	public PulseColorEffect(){
		super.actionId = effectType;
	}

	@Override
	public void act(Stage2 stage, Entity entity, float delta) {
		RenderState hero = GameBindings.shipDefs.get(entity);
		hero.animation.getRootBone().setScale(1);
		Color color = hero.animation.getColor();
		color.r = 1;
		color.g = color.b = 1;
	}

	@Override
	public void onFinish(Stage2 stage, Entity entity, float delta) {
		RenderState hero = GameBindings.shipDefs.get(entity);
		hero.animation.getRootBone().setScale(2);
		elapsed = 0;
	}
	
	@Override
	public boolean evaluate(Stage2 stage, Entity entity, float delta) {
		elapsed += delta;

		float scale = 1;
		float in = 1;
		// The first second uses pow2Out: at elapsed 0.5 it gives 0.75, so the scale is 1.75. When
		// duration is under 2, this branch takes priority over the ease-out.
		if(elapsed < in){
			float inElapsed = elapsed;
			float tar = 1 + Interpolation.pow2Out.apply(inElapsed/in);
			scale = tar;
		} else if(elapsed + in > duration){
			float leftElapsed = duration - elapsed;
			float tar = 1 + Interpolation.pow2In.apply(leftElapsed/in);
			scale = tar;
		} else{
			scale = 2;
		}

		RenderState hero = GameBindings.shipDefs.get(entity);
		hero.animation.getRootBone().setScale(scale);

		// cos(4πt) reaches zero at t = 0.125, 0.375 and so on, where green and blue drop to 0.
		float colorScalar = MathUtils.cos(elapsed * (float)Math.PI * 4);
		colorScalar = Math.abs(colorScalar);
		Color color = hero.animation.getColor();
		color.r = 1;
		color.g = color.b = colorScalar;

		ActorFlags hero2 = GameBindings.cardDefs.get(entity);
		// Added once per call, regardless of delta.
		hero2.accumulated += frameCount;
		return elapsed > duration;
	}

	@Override
	public void interact(Stage2 stage, Entity entity, Action2 skillHit) {
		elapsed = 0;
	}
}
