/*
 * Draws an icon, centered and padded, over a frame background. setDrawable swaps or hides the
 * icon, and while the highlighted flag is set, the whole frame draws through Shaders.grayShader.
 */
package app.ui.widgets;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;
import app.util.UiUtils;
import app.graphics.Shaders;

public class IconFrame extends Table {
	Image icon;

	boolean highlighted;

	/**
	 * 不会自动设置尺寸。
	 */
	public IconFrame(Drawable frameBackground, Drawable icon, float padding) {
		setBackground(frameBackground);
		add(this.icon = new Image(icon, Scaling.fit)).expand().center().pad(padding);
		UiUtils.prepareTable(this);
	}
	
	public void setHighlighted(boolean b) {
		this.highlighted = b;
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (highlighted) {
			// The shader applies only to this actor's drawing; resetting it to null restores the
			// batch's default shader for the actors drawn afterwards.
			batch.setShader(Shaders.grayShader);
			super.draw(batch, parentAlpha);
			batch.setShader(null);
		} else {
			super.draw(batch, parentAlpha);
		}
	}

	public void setDrawable(Drawable d) {
		// A null drawable hides the icon and leaves its previous drawable in place, so a later
		// non-null call shows the icon again.
		if (d == null) {
			icon.setVisible(false);
		} else {
			icon.setVisible(true);
			icon.setDrawable(d);
		}
	}
}
