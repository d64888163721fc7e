/*
 * One-shot visual that spawns a sprite at the owner's position and keeps it at the owner plus an
 * offset. It fades the sprite's alpha in and then out over duration before ending.
 */
package game.skill.effect;

import app.assets.EntityFactory;
import app.components.OffsetComponent;
import app.components.RenderConfigComponent;
import app.scene.action.Action2;
import app.scene.action.IdGenerator;
import ecs.Entity;
import ecs.Stage2;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.kusoman.game.core.Components;
import game.state.NoOpState;

public class SpriteEffect extends Action2 {

	public final static int typeId = IdGenerator.generate();

	public String textureName;
	public int frameWidth;
	public int frameHeight; 
	public float offsetX; 
	public float offsetY;
	public boolean loop;
	
	private Entity entity;
	
	public SpriteEffect() {
		this.actionId = typeId;
	}
	
	@Override
	public void act(Stage2 engine, Entity owner, float delta) {

	}

	@Override
	public void onFinish(Stage2 engine, Entity owner, float delta) {
		// Sprite 추가
		this.elapsed = 0;
		OffsetComponent p = Components.offsetMapper.a(owner);
		entity = EntityFactory.createEffectSprite(engine, p.offsetX, p.offsetY, textureName, frameWidth, frameHeight, 34);
		// When loop is set, a NoOpState taken from the engine is added to the sprite entity.
		if(loop) {
			entity.a(engine.a(NoOpState.class));
		}
	}

	@Override
	public boolean evaluate(Stage2 engine, Entity owner, float delta) {
		elapsed += delta;

		float prog = (elapsed / duration);
		float val = Interpolation.pow2Out.apply(prog);
		
		// Progress is computed before this check, so a duration of 0 with a positive delta gives
		// infinity and ends on the first call.
		if (prog > 1.0f) {
			return true;
		} else {

			if (entity != null && entity.a!=-1) {
				OffsetComponent p =Components.offsetMapper.a(owner);
				OffsetComponent sms=Components.offsetMapper.a(entity);
				sms.offsetX = p.offsetX + offsetX;
				sms.offsetY = p.offsetY + offsetY;
				
				RenderConfigComponent sc = Components.renderConfigMapper.a(entity);
				// Alpha is sin(pi × pow2Out(prog)). It is 0 at the start and peaks at 1 near prog
				// 0.29, where the ease reaches 0.5. It is about 0.71 at prog 0.5 and returns to 0
				// at the end.
				sc.tintA = MathUtils.sin(val * (float) Math.PI);
			}

			return false;
		}
	}

	@Override
	public void reset() {
		super.reset();
		// Since act does nothing, reset is where the sprite gets disposed of.
		clearEffect();
	}

	@Override
	public void interact(Stage2 engine, Entity owner, Action2 other) {
	}
	
	private void clearEffect() {
		if (entity != null) {
			entity.c();
			entity = null;
		}
	}
}
