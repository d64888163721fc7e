/*
 * Button that shrinks to 90 percent around its center while pressed and returns to full size on
 * release; each constructor attaches the same click listener.
 */
package app.ui;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public class ScaleButton extends Button {
	public ScaleButton(Drawable drawable){
		super(drawable);
		addListener(new ClickListener() {

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// The origin is set on every press, so it follows the button's current size.
				ScaleButton.this.setOrigin(ScaleButton.this.getWidth()/2, ScaleButton.this.getHeight()/2);
				// A group's scale is only drawn with transform on; it is switched off again on
				// release.
				ScaleButton.this.setTransform(true);
				ScaleButton.this.setScale(.9f);
				// Calling super keeps ClickListener's pressed and click tracking working.
				return super.touchDown(event, x, y, pointer, button);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// touchUp reaches this listener after its touchDown accepted the press, even if
				// the pointer has left the button, so the scale is always restored.
				ScaleButton.this.setScale(1f);
				ScaleButton.this.setTransform(false);
				super.touchUp(event, x, y, pointer, button);
			}
		});
	}
	
	public ScaleButton(Drawable up, Drawable down, Drawable checked) {
		super(up, down, checked);
		addListener(new ClickListener() {

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				ScaleButton.this.setOrigin(ScaleButton.this.getWidth()/2, ScaleButton.this.getHeight()/2);
				ScaleButton.this.setTransform(true);
				ScaleButton.this.setScale(.9f);
				return super.touchDown(event, x, y, pointer, button);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				ScaleButton.this.setScale(1f);
				ScaleButton.this.setTransform(false);
				super.touchUp(event, x, y, pointer, button);
			}
		});
	}
}
