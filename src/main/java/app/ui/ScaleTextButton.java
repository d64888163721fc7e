/*
 * Text button that shrinks to 90 percent about its center while pressed, unless it is disabled.
 */
package app.ui;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class ScaleTextButton extends TextButton {

	public ScaleTextButton(String text, TextButtonStyle style) {
		super(text, style);
		addListener(new ClickListener() {

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// A disabled button still passes the press on to ClickListener but skips the
				// shrink.
				if(isDisabled())return super.touchDown(event, x, y, pointer, button);;
				setTransform(true);
				ScaleTextButton.this.setOrigin(getWidth()/2, getHeight()/2);
				setScale(.9f);
				return super.touchDown(event, x, y, pointer, button);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// Scale and transform are reset on every release, whether or not the press shrank
				// the button.
				setScale(1f);
				setTransform(false);
				super.touchUp(event, x, y, pointer, button);
			}
			
		});
	}
	
}
