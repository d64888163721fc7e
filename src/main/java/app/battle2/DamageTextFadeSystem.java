/*
 * Fades labels on a clock: adds b_4.d_2 to offsetX on each call, sets offsetY to
 * offsetX/outlineWidth, and calls entity.c() once that reaches 1; an outlineWidth of -1 opts out.
 */
package app.battle2;

import app.components.LabelComponent;
import app.components.OffsetComponent;

import com.kusoman.game.core.Components;

public class DamageTextFadeSystem extends ecs.systems.IteratingSystem {

	public DamageTextFadeSystem() {
		super(ecs.Family.e(LabelComponent.class,OffsetComponent.class));
	}

	@Override
	protected void i(ecs.Entity entity) {
		LabelComponent label = Components.labelMapper.a(entity);
		if(label.outlineWidth==-1) return;
		float interval = label.outlineWidth;
		label.offsetX+=b_4.d_2;		
		label.offsetY = label.offsetX/interval;
		if(label.offsetY>=1){
			entity.c();
		}
	}
}
