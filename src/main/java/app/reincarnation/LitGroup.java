/*
 * Darkens the screen with a full-screen black sprite drawn through the light shader, then draws
 * the children on top. setLightPosition turns a point in group coordinates into the normalized
 * values the shader reads from "u_light". The group's alpha scales the overlay.
 */
package app.reincarnation;

import di.ServiceLocator;
import app.assets.FontAssets;
import app.assets.OverlayManager;
import app.graphics.Shaders;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.kusoman.game.core.ScreenSize;

/**
 * Group that draws a shaded light overlay beneath its children.
 */
public class LitGroup extends Group {

    /**
     * The first two values are x and y as fractions of the group size, with y flipped; the third
     * is the radius exactly as passed in.
     */
    float[] lightParams={0.5f,0.5f,0.2f};
    private Sprite lightSprite;
    private SpriteBatch spriteBatch;

    public LitGroup(OverlayManager screen) {
        FontAssets assets=ServiceLocator.get().getInstance(FontAssets.class);
        assets.getSkin();
        lightSprite = new Sprite(assets.getBlackTexture());
        lightSprite.setSize(ScreenSize.width, ScreenSize.height);

        spriteBatch = assets.batch;
        setSize(ScreenSize.width, ScreenSize.height);
    }

    public void setLightPosition(float x, float y, float radius) {
        // For example, x=640 and y=180 on a 1280x720 group give 0.5 and 1-0.25=0.75; y equal to
        // the height gives 0.
        lightParams[0] = x /getWidth();
        lightParams[1] = 1-y / getHeight();
        lightParams[2] = radius;
    }


    @Override
    protected void drawChildren(Batch batch, float parentAlpha) {
        // The parent batch is ended before the shared spriteBatch begins, and it is begun again
        // before the children draw.
        batch.end();

        spriteBatch.setShader(Shaders.lightShader);
        spriteBatch.begin();
        Shaders.lightShader.setUniform3fv("u_light", lightParams, 0, 3);
        // Only the group's own alpha is applied here, not parentAlpha; at alpha 1 the overlay is
        // 60% opaque.
        lightSprite.setAlpha(0.6f * getColor().a);
        lightSprite.draw(spriteBatch);
        spriteBatch.end();
        // Clearing the shader restores the default one for other users of the shared batch.
        spriteBatch.setShader(null);

        batch.begin();
        super.drawChildren(batch, parentAlpha);
    }
}
