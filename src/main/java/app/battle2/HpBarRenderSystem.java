/*
 * Draws health bars for entities with Blink and OffsetComponent: an 8-pixel-high background of
 * width interval, then a fill of width ratio()*interval in a drawable picked by count. The batch
 * and drawables come from onCameraChanged, which must run before any drawing. b() and d() open and
 * close the batch around the per-entity calls.
 */
package app.battle2;

import app.assets.FontAssets;
import app.components.Blink;
import app.components.OffsetComponent;
import di.ServiceLocator;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import com.kusoman.game.core.CameraProvider;
import com.kusoman.game.core.Components;
import com.kusoman.game.core.ViewHandler;

public class HpBarRenderSystem extends ecs.systems.IteratingSystem implements ViewHandler {
	Drawable monsterBgDrawable;
	Drawable monsterHpDrawable;
	Drawable eliteHpDrawable;
	Drawable swordmanHpDrawable;
	Drawable swordmanSpDrawable;
	Camera camera;
	SpriteBatch batch;

	public HpBarRenderSystem() {
		super(ecs.Family.e(Blink.class,OffsetComponent.class));
	}

	@Override
	public void onCameraChanged(CameraProvider provider) {
		this.camera = provider.getCamera();
		FontAssets fontAssets = ServiceLocator.get().getInstance(FontAssets.class);
		monsterBgDrawable = fontAssets.getSkin().getDrawable("monster_hpbg");
		monsterHpDrawable = fontAssets.getSkin().getDrawable("monster_hpfg");
		eliteHpDrawable = fontAssets.getSkin().getDrawable("monster_hpfg_elite");
		swordmanHpDrawable = fontAssets.getSkin().getDrawable("swordman_hpfg");
		swordmanSpDrawable = fontAssets.getSkin().getDrawable("swordman_spfg");
		batch = new SpriteBatch();
	}

	@Override
	protected void b() {
		super.b();
		batch.setProjectionMatrix(camera.combined);
		batch.begin();
	}
	
	/**
	 * Returns true only when e() holds at least one entity.
	 */
	@Override
	protected boolean c() {
		return e().size() > 0;
	}
	
	@Override
	protected void d() {
		batch.end();
	}
	OffsetComponent position;
	Blink health;
	@Override
	protected void i(ecs.Entity entity) {
		position = Components.offsetMapper.a(entity);
		health = Components.blinkMapper.a(entity);
		if(health==null) return;
		// A phase of -1 shows the bar with no time limit. A positive phase shows it and drops by
		// b_4.d_2 at the end of each call, and once phase reaches 0 or less the bar is hidden.
		if(health.phase!=-1&&health.phase<=0) return;
		// Centres the bar on the entity: with offsetX 100, interval 60 and health.offsetX 0, x is
		// 70.
		float x = position.offsetX-health.interval*0.5f+health.offsetX;
		float y = position.offsetY+health.offsetY;
		float ctr = health.ratio()*health.interval;
		monsterBgDrawable.draw(batch, x, y, health.interval, 8);
		if(health.active){
			// Fills of 3 pixels or less are not drawn, but the background still is.
			if(ctr>3){
				switch(health.count){
					case 4:
					case 0:
					default:
						// When active, the fill is anchored to the right edge, so with interval 60
						// and ctr 24 it starts at x+36.
						monsterHpDrawable.draw(batch, x+health.interval-ctr, y, ctr, 8);
						break;
					case 1:
						eliteHpDrawable.draw(batch, x+health.interval-ctr, y, ctr, 8);
						break;
					case 2:
						swordmanHpDrawable.draw(batch, x+health.interval-ctr, y, ctr, 8);
						break;
					case 3:
						swordmanSpDrawable.draw(batch, x+health.interval-ctr, y, ctr, 8);
						break;
				}
			}
		}else{
			if(ctr>3){
				switch(health.count){
					case 4:
					case 0:
					default:
						// Otherwise the fill grows from the left edge.
						monsterHpDrawable.draw(batch, x, y, ctr, 8);
						break;
					case 1:
						eliteHpDrawable.draw(batch, x, y, ctr, 8);
						break;
					case 2:
						swordmanHpDrawable.draw(batch, x, y, ctr, 8);
						break;
					case 3:
						swordmanSpDrawable.draw(batch, x, y, ctr, 8);
						break;
				}
			}
		}
		if(health.phase>0) health.phase-=b_4.d_2;
	}

}
