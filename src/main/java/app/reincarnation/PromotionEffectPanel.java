/*
 * Plays a full-screen promotion effect over a dimmed backdrop: the hero skeleton for the current
 * hero level looping its idle animation, two pulsing glow images, six staggered sparkles, and a
 * colour flash on top. On the play() timeline the glows fade in at 0.5 s and 0.7 s, the sparkles
 * start between 1.0 s and 2.0 s, and the flash reaches full strength at 3.1 s. At that point,
 * hidden behind the flash, the effects are reset, the endless progress is reset, the hero is
 * hidden and the board is refreshed. The flash then fades over 0.4 s, after which the toast is
 * hidden and the level restarts.
 */
package app.reincarnation;

import app.assets.FontAssets;
import app.assets.HeroRepository;
import app.assets.OverlayManager;
import app.assets.PlayerProfile;
import app.data.table.AvatarTable;
import app.data.table.PetTable;
import app.screens.HomeScreen;
import app.ui.widgets.EffectActor;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.AnimationStateData;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.utils.Array;
import com.kusoman.game.core.ScreenSize;
import di.ServiceLocator;

public class PromotionEffectPanel extends WidgetGroup
{
	Image glowA;
	Image glowB;
	EffectActor sparkAnim;
	Image flash;
	OverlayManager screen;

	/**
	 * Holds the six sparkle images so that play() and resetEffects() can walk them.
	 */
	Array<Image> sparkles = new Array<Image>();

	public PromotionEffectPanel(OverlayManager screen)
	{
		this.screen = screen;
		setSize(ScreenSize.width, ScreenSize.height);

		buildUi();
	}

	/**
	 * Stops and hides the glows and sparkles only; the flash and the hero skeleton are handled by
	 * play() and its callbacks.
	 */
	private void resetEffects()
	{
		glowA.clearActions();
		glowB.clearActions();
		glowA.getColor().a = 0;
		glowB.getColor().a = 0;

		for (int i = 0; i < sparkles.size; ++i)
		{
			Image image = sparkles.get(i);
			image.clearActions();
			image.getColor().a = 0;
		}
	}

	private void buildUi()
	{
		FontAssets fonts = ServiceLocator.get().getInstance(FontAssets.class);
		Skin skin = fonts.getSkin();

		Image image = new Image(fonts.getBlackTexture());
		image.getColor().a = 0.7f;
		image.setFillParent(true);
		addActor(image);

		// Created without a skeleton; play() supplies the model and the animation data each time
		// it runs.
		sparkAnim = new EffectActor(fonts.batchPool, null, new AnimationState());
		addActor(sparkAnim);

		glowA = new Image(skin.getDrawable("fx_promotion02"));
		glowA.pack();
		glowA.getColor().a = 0;
		glowA.setOrigin(glowA.getWidth() / 2, glowA.getHeight() / 2);
		glowB = new Image(skin.getDrawable("fx_promotion02"));
		glowB.pack();
		glowB.getColor().a = 0;
		glowB.setOrigin(glowB.getWidth() / 2, glowB.getHeight() / 2);
		// The second copy is turned 60 degrees so the two glows don't overlap exactly.
		glowB.setRotation(60);

		glowA.setPosition((getWidth() - glowA.getWidth()) / 2, (getHeight() - glowA.getHeight()) / 2);
		glowB.setPosition((getWidth() - glowB.getWidth()) / 2, (getHeight() - glowB.getHeight()) / 2);
		addActor(glowA);
		addActor(glowB);

		for (int i = 0; i < 6; ++i)
		{
			// Indices 0 to 2 use one sparkle drawable and indices 3 to 5 use the other.
			image = new Image(skin.getDrawable(i < 3 ? "fx_promotion04" : "fx_promotion03"));
			image.pack();
			image.setPosition((getWidth() - image.getWidth()) / 2, (getHeight() - image.getHeight()) / 2);
			image.setOrigin(image.getWidth() / 2, image.getHeight() / 2);
			image.getColor().a = 0;
			sparkles.add(image);
			addActor(image);
		}

		// A 4×4 pixmap filled with one colour is enough, because fillParent stretches the flash
		// over the whole panel.
		Pixmap white = new Pixmap(4, 4, Pixmap.Format.RGBA4444);
		white.setColor(Color.valueOf("fdcb69"));
		white.fill();

		flash = new Image(new Texture(white));
		flash.setFillParent(true);
		flash.getColor().a = 0;

		addActor(flash);
	}

	public void play()
	{
		PlayerProfile playerData = ServiceLocator.get().getInstance(PlayerProfile.class);
		// Lookup chain: hero level to level entry, level resource id to avatar, avatar skeleton
		// name to skeleton data.
		PetTable.PetLevel petInfo = playerData.heroes.getLevel(playerData.playerData.getHeroLevel());
		AvatarTable.AvatarInfo avatarInfo = playerData.resources.getAvatar(petInfo.resId);
		AnimationStateData skeletonData = ServiceLocator.get().getInstance(HeroRepository.class)
				.getSkeleton(avatarInfo.skeleton);
		sparkAnim.setModel(new Skeleton(skeletonData.getSkeletonData()));
		sparkAnim.getScene().setData(skeletonData);
		sparkAnim.getScene().setAnimation(0, "idle", true);
		// Half the avatar size as offset, with the position centring the avatar box, places the
		// skeleton in the middle of the screen.
		sparkAnim.setOffset(avatarInfo.width / 2f, avatarInfo.height / 2f);
		sparkAnim.setPosition((getWidth() - avatarInfo.width) / 2, (getHeight() - avatarInfo.height) / 2);
		sparkAnim.setVisible(true);
		flash.getColor().a = 0;

		glowA.clearActions();
		glowB.clearActions();
		// Each glow pulses between scale 1 and 1.2, taking 0.1 s per step for one glow and 0.08 s
		// for the other, so their pulses drift apart.
		glowA.addAction(Actions.sequence(Actions.alpha(0), Actions.delay(0.5f), Actions.fadeIn(0.2f),
				Actions.forever(Actions.sequence(Actions.scaleTo(1.2f, 1.2f, 0.1f, Interpolation.pow2Out),
						Actions.scaleTo(1, 1, 0.1f, Interpolation.pow2Out)))));
		glowB.addAction(Actions.sequence(Actions.alpha(0), Actions.delay(0.7f), Actions.fadeIn(0.2f),
				Actions.forever(Actions.sequence(Actions.scaleTo(1.2f, 1.2f, 0.08f, Interpolation.pow2Out),
						Actions.scaleTo(1, 1, 0.08f, Interpolation.pow2Out)))));

		for (int i = 0; i < sparkles.size; ++i)
		{
			Image image = sparkles.get(i);
			image.clearActions();
			image.getColor().a = 0;

			// Sparkle i waits 1.0 + 0.2·i seconds, snaps to scale 3 and a random angle, then over
			// about a second fades to a random alpha, shrinks to 1.4 and spins 180 to 360 degrees.
			// It then grows to a random scale between 3 and 4 over 0.5 s and fades out.
			float scale = MathUtils.random(3f, 4f);
			image.addAction(Actions.sequence(Actions.delay(1.0f + i * 0.2f), Actions.scaleTo(3, 3),
					Actions.rotateTo(MathUtils.random(360)),
					Actions.parallel(Actions.alpha(MathUtils.random(0.5f, 1), 0.2f),
							Actions.scaleTo(1.4f, 1.4f, 0.3f, Interpolation.pow2Out),
							Actions.rotateBy(MathUtils.random(180, 360), 1)), Actions.scaleTo(scale, scale, 0.5f),
					Actions.fadeOut(0.5f)));
		}
		flash.clearActions();
		// The first callback runs at 2.5 + 0.6 = 3.1 s. Its resetEffects() clears sparkle actions,
		// so sparkles still running, such as the last one, which would finish at 4.0 s, are cut
		// off behind the flash.
		flash.addAction(Actions.sequence(Actions.delay(2.5f), Actions.fadeIn(0.6f, Interpolation.pow2In),
				Actions.run(new Runnable()
				{
					@Override
					public void run()
					{
						resetEffects();
						ServiceLocator.get().getInstance(PlayerProfile.class).playerData.resetEndless();
						sparkAnim.setVisible(false);
						HomeScreen game = screen.getContext().getScreen();
						// getScreen() can return null here, so the board refresh is skipped in
						// that case.
						if (game != null)
							game.getBoard().refresh();
					}
				}), Actions.fadeOut(0.4f), Actions.run(new Runnable()
				{
					@Override
					public void run()
					{
						screen.hideToast();
						screen.getContext().getScreen().restartLevel();
					}
				})));
	}
}
