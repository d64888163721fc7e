package app.ui.dialog;

import app.assets.FontAssets;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import di.ServiceLocator;

/**
 * Drawable and region lookups on the game's shared skin.
 */
public final class Assets {

	private Assets() {
	}

	private static Skin skin() {
		// Fetched on each call, not kept, so it follows the skin FontAssets holds at that time.
		return ServiceLocator.get().getInstance(FontAssets.class).getSkin();
	}

	/** The skin's shared drawable; callers that change it change it for everyone. */
	public static Drawable getDrawable(String name) {
		return skin().getDrawable(name);
	}

	/** A new copy of the named drawable, safe for the caller to change. */
	public static Drawable newDrawable(String name) {
		return skin().newDrawable(name);
	}

	public static TextureRegion getRegion(String name) {
		// Skin throws, rather than returning null, for a name it does not have.
		return skin().getRegion(name);
	}
}
