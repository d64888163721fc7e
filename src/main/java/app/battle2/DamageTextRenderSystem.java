/*
 * Draws every label entity's text at its OffsetComponent position with one SpriteBatch. Entities
 * are sorted by font, and labels whose outlineWidth is not -1 fade out by the progress the fade
 * system stores in offsetY.
 */
package app.battle2;

import app.components.LabelComponent;
import app.components.OffsetComponent;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Interpolation;

import com.kusoman.game.core.CameraProvider;
import com.kusoman.game.core.Components;
import com.kusoman.game.core.ViewHandler;

import java.util.Comparator;

public class DamageTextRenderSystem extends ecs.systems.IteratingSystem implements ViewHandler {
	Camera camera;
	SpriteBatch batch;
	
	/**
	 * Orders entities by font hashCode so that labels sharing a font sit next to each other; equal
	 * hashes compare as 0.
	 */
	Comparator<ecs.Entity> depthComparator = new Comparator<ecs.Entity>(){
		@Override
		public int compare(ecs.Entity o1, ecs.Entity o2) {
			LabelComponent lc1 = Components.labelMapper.a(o1);
			LabelComponent lc2 = Components.labelMapper.a(o2);
			int fc1 = lc1.font.hashCode();
			int fc2 = lc2.font.hashCode();
			
			if(fc1>fc2) return 1;
			if(fc1<fc2) return -1;
			return 0;
		}
	};

	public DamageTextRenderSystem() {
		super(ecs.Family.e(LabelComponent.class,OffsetComponent.class));
	}

	@Override
	public void onCameraChanged(CameraProvider provider) {
		this.camera = provider.getCamera();
		// A new batch is built on each camera change, and b() and i() need this call to have run
		// first.
		batch = new SpriteBatch(); 
	}
	
	@Override
	protected void b() {
		batch.begin();
		batch.setProjectionMatrix(camera.combined);
	}
	
	@Override
	protected void d() {
		batch.end();
	}
	
	@Override
	protected void g(ecs.Entity entity) {
		super.g(entity);
		this.e().a(depthComparator);
	}

	@Override
	protected void i(ecs.Entity entity) {		
		OffsetComponent position = Components.offsetMapper.a(entity);
		LabelComponent text = Components.labelMapper.a(entity);
		int x = (int) position.offsetX;
		int y = (int) position.offsetY;
		// Labels with outlineWidth -1 take alpha tint.a*scale. Others use
		// pow5Out(1-offsetY)*scale, so offsetY 0 gives the full scale and offsetY 1 gives 0.
		if(text.outlineWidth==-1){
			if(text.font!=null&&text.text!=null){
				text.font.setColor(text.tint.r, text.tint.g, text.tint.b, text.tint.a*text.scale);
				text.font.draw(batch, text.text, x, y);
				// The font's colour is reset to opaque white so the tint does not carry into other
				// draws with the same font.
				text.font.setColor(1f, 1f, 1f, 1);
			}
		}else{
			if(text.font!=null&&text.text!=null){
				text.font.setColor(text.tint.r, text.tint.g, text.tint.b, Interpolation.pow5Out.apply(1-text.offsetY)*text.scale);
				text.font.draw(batch, text.text, x, y);
				text.font.setColor(1f, 1f, 1f, 1);
			}
		}
	}

}
