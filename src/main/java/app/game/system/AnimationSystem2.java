/*
 * For entities with both a render config and an animation, moves the animation's state time
 * forward by delta times speed when the playing flag allows it. It then copies the current frame
 * into the render config's region. A null current frame leaves the region as it was.
 */
package app.game.system;

import app.components.AnimationComponent;
import app.components.RenderConfigComponent;
import ecs.Family;
import ecs.Entity;
import ecs.systems.EntitySystem;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.kusoman.game.core.Components;

public class AnimationSystem2 extends EntitySystem {
	public AnimationSystem2() {
		super(Family.all(RenderConfigComponent.class, AnimationComponent.class));
	}

	@Override
	protected void process(Entity e) {
		RenderConfigComponent sc = Components.renderConfigMapper.get(e);
		AnimationComponent ac = Components.animationMapper.get(e);
		try {
			if (ac.animation != null) {
				if (!ac.playing) {
					ac.stateTime += world.delta*ac.speed;
				}
				TextureRegion region = ac.getCurrentRegion();
				if (region != null) {
					sc.region.setRegion(region);
				}
			}
		} catch (Exception ignore) {
			// Prints enough state to identify the failing entity, then rethrows the error wrapped
			// so the failure still surfaces.
			System.out.println("name="+sc.name+" anim="+ac.animation+" sprite.region="+sc.region+" e="+e);
			throw new RuntimeException(ignore);
		}
	}
}
