/*
 * Moves an entity along a quadratic Bezier arc while spinning its root bone, and removes the
 * entity when the time runs out. start builds the curve from three points: the entity's current
 * offset, a control point high on the screen, and an end point below the screen's bottom. Each
 * tick advances elapsed time, eases the progress with pow2Out, samples the curve into the offset
 * component and adds to the rotation. duration must be set before the first tick, since tick
 * divides by it.
 */
package game.battle.skill;

import app.components.OffsetComponent;
import app.game.system.DepthSortSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import ecs.Entity;
import ecs.Stage2;
import com.badlogic.gdx.math.Bezier;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.kusoman.game.core.Components;
import com.kusoman.game.core.ScreenSize;
import game.state.HeroState;
import game.state.RenderState;
import app.assets.GameBindings;

public class BezierFlyAction extends StepAction {
	public static final int TYPE = IdGenerator.generate();
	public float duration;

	private float elapsed;
	private Bezier<Vector2> bezier;
	/**
	 * Reused as the output of valueAt on every tick, so sampling the curve creates no new vector
	 * per frame.
	 */
	private Vector2 tempVec2;
	private float rotation;

	public BezierFlyAction() {
		tempVec2 = new Vector2();
		bezier = new Bezier<Vector2>();
		actionId = TYPE;
	}

	@Override
	protected void start(Stage2 stage, DepthSortSystem depthSystem, Entity entity, float delta) {
		elapsed = 0;
		rotation = 0;

		HeroState fxDef = GameBindings.fxDefs.get(entity);
		OffsetComponent position = Components.rMapper.get(entity);

		// A new vector holds a copy of the starting offset, so the curve stays fixed while tick
		// overwrites the offset component.
		Vector2 startPoint = new Vector2(position.offsetX, position.offsetY);
		Vector2 controlPoint;
		Vector2 endPoint;
		// The sign of the x offsets picks the arc direction: the curve goes +x when isPet() is
		// false and -x when it is true.
		if (!fxDef.isPet()) {
			controlPoint = new Vector2(position.offsetX + 300, ScreenSize.height * 0.9f);
			endPoint = new Vector2(position.offsetX + 800, ScreenSize.height * -0.3f);
		} else {
			controlPoint = new Vector2(position.offsetX - 300, ScreenSize.height * 0.9f);
			endPoint = new Vector2(position.offsetX - 800, ScreenSize.height * -0.3f);
		}
		bezier.set(startPoint, controlPoint, endPoint);
	}

	@Override
	public void tick(Stage2 stage, DepthSortSystem depthSystem, Entity entity, float delta) {
		elapsed += delta;
		// Rotation grows by 720 degrees per second; a delta of 0.5 adds 360, one full turn.
		rotation += 720 * delta;

		float progress = elapsed / duration;
		// pow2Out moves fast at first and slows near the end; at progress 0.5 it gives 0.75 of the
		// way along the curve.
		float eased = Interpolation.pow2Out.apply(progress);

		OffsetComponent position = Components.rMapper.get(entity);
		bezier.valueAt(tempVec2, eased);
		position.offsetX = tempVec2.x;
		position.offsetY = tempVec2.y;

		RenderState shipDef = GameBindings.shipDefs.get(entity);
		shipDef.animation.getRootBone().setRotation(rotation);
		
		if (progress >= 1) {
			entity.remove();
		}
	}
}
