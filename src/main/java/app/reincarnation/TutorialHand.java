/*
 * Builds a tutorial overlay that dims the screen with a light shader lit around a hand image, plus
 * a hint label and pulsing rings at the target. moveHand slides the hand to a point and starts the
 * rings on arrival, while loopHand swipes it between two points forever. Both reset a 10-second
 * countdown, checked in act, that removes the overlay unless timeout is -1. Touches inside the hit
 * area pass through to the actors below, and all others stop at this group.
 */
package app.reincarnation;

import app.assets.FontAssets;
import app.graphics.Shaders;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Align;
import com.kusoman.game.core.ScreenSize;
import di.ServiceLocator;

public class TutorialHand extends Group {
	private Image highlightImage;
	private Image glowImage;

	/**
	 * Seconds since the last moveHand or loopHand; act compares it with timeout.
	 */
	public float elapsed;

	private Rectangle bounds = new Rectangle();

	/**
	 * These offsets are added to a target point to place the hand image, and act subtracts them
	 * again to find the light position.
	 */
	private float handOffsetX = -9, handOffsetY = -63;
	/**
	 * Opacity factor for the dark overlay, multiplied by the group's own alpha.
	 */
	private float glowAlpha = 0.5f;
	/**
	 * Seconds before the overlay removes itself; -1 turns the countdown off.
	 */
	private float timeout = 10;

	private Label hintLabel;

	private Sprite sprite;
	private SpriteBatch spriteBatch;
	private Image handImage;
	/**
	 * Uniform for the light shader: the first two values are the hand position as fractions of the
	 * overlay, updated in act; the third stays 0.2.
	 */
	float[] lightValues = new float[] {0.5f, 0.5f, 0.2f};

	public TutorialHand() {
		FontAssets fontAssets = ServiceLocator.get().getInstance(FontAssets.class);
		Skin skin = fontAssets.getSkin();

		sprite = new Sprite(fontAssets.getBlackTexture());
		sprite.setSize(ScreenSize.width, ScreenSize.height);
		spriteBatch = fontAssets.batch;

		Pixmap pixmap = new Pixmap(8, 8, Pixmap.Format.RGBA8888);
		pixmap.setColor(1, 0, 0, 0.5f);
		pixmap.fill();


		new Texture(pixmap);

		setSize(ScreenSize.width, ScreenSize.height);
		// The default hit area is the whole screen, so every touch passes through until setHitArea
		// narrows it.
		bounds.set(0, 0, ScreenSize.width, ScreenSize.height);

		handImage = new Image(skin.getDrawable("hand"));
		handImage.setTouchable(Touchable.disabled);
		handImage.setVisible(false);
		addActor(handImage);

		hintLabel = new Label("", fontAssets.getLabelStyle());
		hintLabel.setColor(Color.YELLOW);
		hintLabel.setWrap(true);
		hintLabel.setAlignment(Align.center);
		addActor(hintLabel);
	}

	@Override
	public void act(float delta) {
		if (timeout != -1) {
			elapsed += delta;
			if (elapsed > timeout) {
				hide();
			}
		}
		// For example, a width of 1280 and a hand x of 631 give (631 + 9) / 1280 = 0.5; y is
		// flipped so that it counts from the top.
		lightValues[0] = (handImage.getX() - handOffsetX)/getWidth();
		lightValues[1] = 1 - (handImage.getY() - handOffsetY)/getHeight();
		super.act(delta);
	}

	public void setHitArea(float x, float y, float width, float height) {
		bounds.set(x, y, width, height);
	}

	void hideGlow() {
		if (highlightImage != null) {
			highlightImage.setVisible(false);
			glowImage.setVisible(false);
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
	}

	@Override
	protected void drawChildren(Batch batch, float parentAlpha) {

		// Ending the stage batch flushes everything drawn so far, so the shaded overlay lands on
		// top of it. The batch is restarted afterwards so the hand, rings and hint draw above the
		// overlay.
		batch.end();

		// dark overlay lit around the hand position by the light shader
		spriteBatch.setShader(Shaders.lightShader);
		spriteBatch.begin();
		// Copying the stage projection lets the full-screen sprite use the same coordinates as the
		// stage.
		spriteBatch.setProjectionMatrix(batch.getProjectionMatrix());
		// The uniform is set after begin, because begin binds the shader program.
		Shaders.lightShader.setUniform3fv("u_light", lightValues, 0, 3);
		sprite.setAlpha(getColor().a * glowAlpha);
		sprite.draw(spriteBatch);
		spriteBatch.end();
		spriteBatch.setShader(null);

		batch.begin();

		super.drawChildren(batch, parentAlpha);
	}

	public void hide() {
		remove();
	}

	// touches inside the bounds pass through, all others are swallowed
	@Override
	public Actor hit(float x, float y, boolean touchable) {
		if (bounds.contains(x, y))
			return null;
		// Only the group itself is ever returned, so its children never receive touches and the
		// event stops here.
		return this;
	}

	public void setHint(String hint) {
		hintLabel.setText(hint);

		hintLabel.setSize(700, 100);
		hintLabel.setPosition((getWidth() - hintLabel.getWidth())/2, (getHeight() - hintLabel.getHeight())/2 + 100);
	}

	public void setTimeout(float timeout) {
		this.timeout = timeout;
	}

	/**
	 * Shows the hand, drops any glow, and moves the image so the offset spot lines up with (x, y).
	 * With a transition the move takes 0.6 s, otherwise it is instant, and the rings then appear
	 * centered on (x, y).
	 */
	public void moveHand(final float x, final float y, boolean transition) {
		elapsed = 0;
		timeout = 10;
		handImage.setVisible(true);
		handImage.clearActions();
		hideGlow();
		SequenceAction seq = Actions.sequence(
			Actions.moveTo(handOffsetX + x, handOffsetY + y, transition ? 0.6f : 0,  Interpolation.linear),
			Actions.run(new Runnable() {
				@Override
				public void run() {
					showGlow(x, y);
				}
			}));

		handImage.addAction(seq);
	}

	/**
	 * Jumps the hand to the first point, swipes it to the second and back over 0.8 s each, and
	 * repeats forever; no rings are shown in this mode.
	 */
	public void loopHand(float x1, float y1, float x2, float y2) {
		elapsed = 0;
		timeout = 10;
		handImage.setVisible(true);
		handImage.clearActions();
		hideGlow();
		SequenceAction seq = Actions.sequence(
			Actions.moveTo(handOffsetX + x1, handOffsetY + y1),
			Actions.moveTo(x2 + handOffsetX, y2 + handOffsetY, 0.8f, Interpolation.pow3Out),
			Actions.moveTo(x1 + handOffsetX, y1 + handOffsetY, 0.8f, Interpolation.pow3Out));
		handImage.addAction(Actions.forever(seq));
	}

	/**
	 * Both ring images are created once, on the first call, and share one texture; later calls
	 * only move them and make them visible again.
	 */
	private void showGlow(float x, float y) {
		if (highlightImage == null) {
			Texture texture = new Texture(Gdx.files.internal("textures/circle.png"));

			highlightImage = new Image(texture);
			highlightImage.setTouchable(Touchable.disabled);
			highlightImage.setVisible(false);
			highlightImage.pack();
			// Inserting before the hand keeps the ring drawn beneath it.
			addActorBefore(handImage, highlightImage);
			highlightImage.setOrigin(highlightImage.getWidth()/2, this.highlightImage.getHeight()/2);
			// Each cycle snaps the ring to full size and opacity, then grows it threefold while
			// fading out over 0.6 s.
			highlightImage.addAction(Actions.forever(Actions.sequence(
				Actions.scaleTo(1, 1),
				Actions.alpha(1),
				Actions.parallel(
					Actions.scaleTo(3, 3, 0.6f, Interpolation.linear),
					Actions.fadeOut(0.6f, Interpolation.linear)))));

			glowImage = new Image(texture);
			glowImage.setTouchable(Touchable.disabled);
			glowImage.setVisible(false);
			glowImage.pack();
			addActorBefore(handImage, glowImage);
			glowImage.setOrigin(glowImage.getWidth()/2, this.glowImage.getHeight()/2);
			// The second ring first fades in over 0.3 s, then repeats the same pulse.
			glowImage.addAction(Actions.sequence(Actions.fadeIn(0.3f),
				Actions.forever(Actions.sequence(
					Actions.scaleTo(1, 1),
					Actions.alpha(1),
					Actions.parallel(
						Actions.scaleTo(3, 3, 0.6f, Interpolation.linear),
						Actions.fadeOut(0.6f, Interpolation.linear))))));
		}

		// The ring is centered on (x, y) using its packed texture size.
		highlightImage.setPosition(x - highlightImage.getWidth()/2, y - highlightImage.getHeight()/2);
		glowImage.setPosition(highlightImage.getX(), highlightImage.getY());

		highlightImage.setVisible(true);
		glowImage.setVisible(true);
	}
}
