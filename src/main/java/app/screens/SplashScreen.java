/*
 * Shows the start-up logo on a dark backdrop, with debug labels when saving is off or the server
 * URL contains test, plus an optional full-screen flash image on its own layer. show() starts the
 * intro music and a logo action sequence whose end updates FontAssets and sends event 1002. act()
 * also calls update() every frame, so loading advances while the splash is on screen. exit()
 * disposes the textures and music it owns and nulls them.
 */
package app.screens;

import app.assets.FontAssets;
import app.assets.GameConfig;
import app.assets.GamePrefs;
import app.util.UiUtils;
import di.EventBus;
import di.ServiceLocator;
import scene.ActorLayer;
import framework.ui.BaseScreen;
import game.main.GameApp;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Scaling;

import com.kusoman.game.core.ScreenSize;

public class SplashScreen extends ActorLayer {
	Texture logoTexture;
	Texture overlayTexture;
	Texture flashTexture;
	Image logoImage;
	FlashOverlay flashActor;
	Table rootTable;
	Music introMusic;
	BitmapFont font;
	FontAssets progress;

	/**
	 * buildLayout runs before progress is set and does not read it.
	 */
	public SplashScreen(GameApp game) {
		super();
		this.buildLayout();
		progress = ServiceLocator.get().getInstance(FontAssets.class);
	}

	/**
	 * The font is created lazily on first use, so it exists only if a debug label needed it.
	 */
	private BitmapFont getFont() {
		if (this.font == null) {
			this.font = UiUtils.createFont(Gdx.files.internal(FontAssets.fontPath), 20, null, new Color(0, 0, 0, .75f),
					1, 1);
		}
		return this.font;
	}

	private void buildLayout() {
		BaseScreen screen = new BaseScreen();
		this.rootTable = new Table() {
			@Override
			public void draw(Batch batch, float alpha) {
				super.draw(batch, alpha);
			}
		};
        // A 4x4 pixmap filled with one colour serves as a stretched solid background.
        Pixmap pixmap = new Pixmap(4, 4, Pixmap.Format.RGBA8888);
        pixmap.setColor(Color.valueOf("1f1e1e"));
        pixmap.fill();

        this.rootTable.setBackground(new TextureRegionDrawable(new TextureRegion(new Texture(pixmap))));
		this.logoTexture = new Texture(Gdx.files.internal("textures/logo.png"));
		this.logoTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		this.logoImage = new Image(new TextureRegionDrawable(new TextureRegion(logoTexture)));
		logoImage.pack();
		// The origin sits at the centre so any scale or rotation action pivots on the logo's
		// middle.
		logoImage.setOrigin(logoImage.getWidth() / 2, logoImage.getHeight() / 2);
		this.rootTable.add(logoImage).expand().center();
		if (!GameConfig.saveEnabled) {
			Label dataLabel = new Label("SaveData: false", new Label.LabelStyle(this.getFont(), Color.WHITE));
			dataLabel.pack();
			// Centred horizontally, 60 pixels below the top; with width 720 and a label 200 wide,
			// x is 260.
			dataLabel.setPosition((ScreenSize.width - dataLabel.getWidth()) / 2, ScreenSize.height - dataLabel.getHeight() - 60);
			this.rootTable.addActor(dataLabel);
		}
		if (GameConfig.serverUrl.contains("test")) {
			Label urlLabel = new Label("use test URL", new Label.LabelStyle(this.getFont(), Color.WHITE));
			urlLabel.pack();
			urlLabel.setPosition((ScreenSize.width - urlLabel.getWidth()) / 2, ScreenSize.height - urlLabel.getHeight() - 160);
			this.rootTable.addActor(urlLabel);
		}
		screen.addActor(this.rootTable);
		this.rootTable.setSize(ScreenSize.width, ScreenSize.height);
		screen.setSize(ScreenSize.width, ScreenSize.height);
		this.addLayer(screen);
		FileHandle flash = Gdx.files.internal("textures/flash.png");
		if (flash.exists()) {
			Pixmap flashPixmap = new Pixmap(flash);
			int wSize = flashPixmap.getWidth();
			int hSize = flashPixmap.getHeight();
			// The image is copied into the top-left of a texture whose sides are rounded up to
			// powers of two, e.g. 720x1280 into 1024x2048. The region then crops back to the
			// original size so the padding never shows.
			int wTexture = MathUtils.nextPowerOfTwo(flashPixmap.getWidth());
			int hTexture = MathUtils.nextPowerOfTwo(flashPixmap.getHeight());
			Pixmap flashPixmapDst = new Pixmap(wTexture, hTexture, flashPixmap.getFormat());
			flashPixmapDst.drawPixmap(flashPixmap, 0, 0, 0, 0, flashPixmap.getWidth(), flashPixmap.getHeight());
			flashPixmap.dispose();
			this.flashTexture = new Texture(flashPixmapDst);
			TextureRegion textureRegion = new TextureRegion(this.flashTexture, 0, 0, wSize, hSize);
			FlashOverlay ftImage = this.flashActor = new FlashOverlay(textureRegion);
			this.addLayer(ftImage);
		}
	}

	@Override
	public void show() {
		super.show();
		if (GamePrefs.isMusicOn()) {
			// lowPerformance selects the ogg file; otherwise the mp3 is used.
			this.introMusic = Gdx.audio
					.newMusic(Gdx.files.internal(GameConfig.lowPerformance ? "logo.ogg" : "logo.mp3"));
			this.introMusic.setVolume(GamePrefs.getMusicVolume());
			this.introMusic.play();
		}
		this.logoImage.clearActions();
		SequenceAction s;
		// On iOS the logo starts visible and waits 1 s, or 3 s with a flash overlay. Elsewhere it
		// is set transparent, fades in over 0.5 s and waits 2 s, or 6 s with a flash overlay.
		if (Gdx.app.getType() == Application.ApplicationType.iOS) {
			s = Actions.sequence(Actions.delay(flashActor == null ? 1 : 3), Actions.run(new Runnable() {
				@Override
				public void run() {
					// The run step adds a second sequence that fades the logo over 0.5 s and then
					// fires the callback, while the outer sequence's trailing fadeOut runs
					// alongside it.
					logoImage.addAction(Actions.sequence(Actions.fadeOut(.5f), Actions.run(new Runnable() {
						@Override
						public void run() {
							progress.update();
							ServiceLocator.get().getInstance(EventBus.class).send(1002, null);
						}
					})));
				}
			}), Actions.fadeOut(.5f));
		} else {
			float dfy = (flashActor == null ? 2 : 6);
			s = Actions.sequence(Actions.alpha(0), Actions.fadeIn(0.5f, Interpolation.pow4In), Actions.delay(dfy),
					Actions.run(new Runnable() {
						@Override
						public void run() {
							logoImage.addAction(Actions.sequence(Actions.fadeOut(.5f), Actions.run(new Runnable() {
								@Override
								public void run() {
									// Only this path calls init() when update() returns true; the
									// iOS path just calls update().
									if (progress.update()) {
										progress.init();
									}
									ServiceLocator.get().getInstance(EventBus.class).send(1002,
											null);
								}
							})));
						}
					}), Actions.fadeOut(.5f));
		}
		this.logoImage.addAction(s);
	}

	@Override
	public void act(float arg0) {
		// Loading is advanced before actions run, so a callback in this frame sees the latest
		// update.
		progress.update();
		super.act(arg0);
	}

	@Override
	public void exit() {
		// Each field is nulled after disposal so that a second exit() does not dispose it again.
		super.exit();
		if (this.logoTexture != null) {
			this.logoTexture.dispose();
			this.logoTexture = null;
		}
		if (this.introMusic != null) {
			this.introMusic.dispose();
			this.introMusic = null;
		}
		if (this.flashTexture != null) {
			this.flashTexture.dispose();
			this.flashTexture = null;
		}
		if (this.overlayTexture != null) {
			this.overlayTexture.dispose();
			this.overlayTexture = null;
		}
	}

	/**
	 * Covers the screen with the flash image at Scaling.fill and removes it after 7 s, clearing
	 * flashActor; show() reads that field only to pick its delay.
	 */
	class FlashOverlay extends BaseScreen {
		public FlashOverlay(TextureRegion texture) {
			super();
			this.setSize(ScreenSize.width, ScreenSize.height);
			final Image image = new Image(texture);
			image.setScaling(Scaling.fill);
			image.setSize(ScreenSize.width, ScreenSize.height);
			this.addActor(image);
			image.addAction(Actions.sequence(Actions.delay(7), Actions.run(new Runnable() {
				@Override
				public void run() {
					flashActor = null;
					image.remove();
				}
			})));
		}

	}
}
