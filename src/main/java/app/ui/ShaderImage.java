package app.ui;

import app.graphics.Shaders;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;

/**
 * Image that can be drawn with Shaders.grayShader instead of the batch's default shader.
 */
public class ShaderImage extends Image {
	private boolean shaderEnabled;

	public ShaderImage() {}
	
	public void setShaderEnabled(boolean shaderEnabled) {
		this.shaderEnabled = shaderEnabled;
	}

	public boolean isShaderEnabled() {
		return shaderEnabled;
	}
	
	@Override
	public void draw(Batch batch, float alpha) {
		if(shaderEnabled) {
			// Setting a shader on the batch flushes what is already queued, so only this image
			// uses the custom shader.
			batch.setShader(Shaders.grayShader); // switch to custom shader
			super.draw(batch, alpha);
			// null restores the batch's default shader for the actors drawn after this one.
			batch.setShader(null); // return to default shader after drawing
		}else {
			super.draw(batch, alpha);
		}
		
	}

	public ShaderImage(Drawable drawable, Scaling scaling) {
		super(drawable, scaling);
	}

	public ShaderImage(Drawable drawable) {
		super(drawable);
	}
	
}
