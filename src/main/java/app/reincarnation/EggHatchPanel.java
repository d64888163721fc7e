/*
 * Plays a full-screen egg-hatching sequence: the egg image and a crack animation laid over it rock
 * together for about three seconds, with a cracking sound roughly once a second, and then both are
 * hidden while a skeletal creature animation appears with an incubate sound. show() must run
 * before each showing, because it resets the timers, loads the egg drawable and builds the
 * creature skeleton from the avatar of the pet's first level. Most layers share one click
 * listener, which calls hide() once more than four seconds have passed or hatches are pending.
 * hide() fades the panel out, removes it and then either frames the player-info area or posts a
 * bus event.
 */
package app.reincarnation;

import app.assets.BitFlags;
import app.assets.FontAssets;
import app.assets.GameConfig;
import app.assets.HeroRepository;
import app.assets.OverlayManager;
import app.assets.PlayerProfile;
import app.assets.SoundPlayer2;
import app.assets.SpriteAnimations;
import app.data.table.AvatarTable;
import app.data.table.PetTable2;
import app.ui.AnimatedImage;
import app.ui.AnimationDrawable;
import app.ui.widgets.EffectActor;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.AnimationStateData;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Scaling;
import com.kusoman.game.core.ScreenSize;
import di.EventBus;
import di.ServiceLocator;
import ui.touch.TouchImage;
import ui.touch.TouchMarker;

public class EggHatchPanel extends WidgetGroup implements TouchMarker
{
	Image eggImage;
	Table crackTable;
	AnimatedImage crackImage;
	Image lightImage;
	EffectActor dragonAnim;

	OverlayManager screen;
	/**
	 * Seconds since show(); crossing 3 swaps the egg for the creature, and crossing 4 lets a tap
	 * close the panel.
	 */
	float elapsed;
	/**
	 * Grows at four units per second and is added inside the sine, which raises the wobble
	 * frequency to 3π + 4 radians per second.
	 */
	float phase;
	/**
	 * Counts up to the next cracking sound during the egg phase and is zeroed each time the sound
	 * plays.
	 */
	float crackTimer;
	PetTable2.PetInfo eggInfo;
	/**
	 * Set while the fade-out runs, so repeated taps start only one hide sequence.
	 */
	boolean hiding;

	public EggHatchPanel(OverlayManager screen)
	{
		this.screen = screen;
		setSize(ScreenSize.width, ScreenSize.height);

		buildLayout();
	}

	/**
	 * Stacks layers from bottom to top: dimming overlay, light burst, transparent touch target,
	 * egg, crack animation and creature. clickListener is a field initializer, so it has already
	 * run and is non-null when the constructor calls this method.
	 */
	private void buildLayout()
	{
		FontAssets fonts = ServiceLocator.get().getInstance(FontAssets.class);
		Skin skin = fonts.getSkin();
		SpriteAnimations sfx = ServiceLocator.get().getInstance(SpriteAnimations.class);
		PlayerProfile playerData = ServiceLocator.get().getInstance(PlayerProfile.class);

		float winWidth = getWidth();
		float winHeight = getHeight();

		Image overlay = new Image(fonts.getBlackTexture());
		overlay.getColor().a = 0.8f;
		overlay.setFillParent(true);
		overlay.addListener(clickListener);
		addActor(overlay);

		lightImage = new Image(fonts.loadTexture("textures/light_bg.png"));
		lightImage.pack();
		lightImage.setOrigin(lightImage.getWidth() / 2, lightImage.getHeight() / 2);
		lightImage.addListener(clickListener);
		lightImage.setPosition((winWidth - lightImage.getWidth()) / 2, (winHeight - lightImage.getHeight()) / 2);
		lightImage.addListener(clickListener);
		addActor(lightImage);

		TouchImage image = new TouchImage();
		image.setSize(lightImage.getWidth(), lightImage.getHeight());
		image.setPosition(lightImage.getX(), lightImage.getY());
		image.addListener(clickListener);
		addActor(image);

		eggImage = new Image(skin.getDrawable("egg_billy"), Scaling.fit);
		eggImage.setSize(256, 256);
		eggImage.addListener(clickListener);
		// A bottom-centre origin makes the rotation set in act() rock the egg on its base rather
		// than spin it about its middle.
		eggImage.setOrigin(eggImage.getWidth() / 2, 0);
		eggImage.setPosition((winWidth - eggImage.getWidth()) / 2, (winHeight - eggImage.getHeight()) / 2 + 20);
		addActor(eggImage);

		crackTable = new Table();
		crackTable.add(crackImage = new AnimatedImage(new AnimationDrawable(sfx.buildAnimation(playerData.spriteRes
				.findAnimation("egg_crack"))), Scaling.fit)).size(256);
		crackTable.setSize(256, 256);
		// A Table draws its children rotated only when transform is on; without it the crack
		// overlay would stay upright while the egg tilts.
		crackTable.setTransform(true);
		crackTable.setOrigin(crackTable.getWidth() / 2, 0);
		crackTable.addListener(clickListener);
		crackTable.setPosition(eggImage.getX(), eggImage.getY());
		addActor(crackTable);

		HeroRepository heroes = ServiceLocator.get().getInstance(HeroRepository.class);
		// This skeleton is only an initial model; show() replaces both the animation state and the
		// model with the pet's own.
		AnimationStateData skeletonData = heroes.getSkeleton("red_fire_dragon");

		dragonAnim = new EffectActor(fonts.batchPool, new Skeleton(skeletonData.getSkeletonData()), new AnimationState(
				skeletonData));
		dragonAnim.setVisible(false);
		dragonAnim.setSize(256, 256);
		dragonAnim.setPosition((winWidth - dragonAnim.getWidth()) / 2, (winHeight - dragonAnim.getHeight()) / 2 + 50);
		addActor(dragonAnim);
	}

	@Override
	public void act(float delta)
	{
		super.act(delta);
		elapsed += delta;
		phase += delta * 4;
		crackTimer += delta;

		// The angle stays within ±10 degrees. For example, at elapsed 0.5 and phase 2 the argument
		// is 1.5π + 2 ≈ 6.71 rad, the sine is about 0.42, and the angle is about 4.2 degrees.
		float angle = MathUtils.sin(elapsed * MathUtils.PI * 3 + phase) * 10;

		eggImage.setRotation(angle);
		crackTable.setRotation(angle);

		if (elapsed > 3)
		{
			// The visibility check makes the swap and the incubate sound happen once, on the first
			// frame after 3 seconds, and not on every later frame.
			if (!dragonAnim.isVisible())
			{
				dragonAnim.setVisible(true);
				eggImage.setVisible(false);
				crackTable.setVisible(false);
				ServiceLocator.get().getInstance(SoundPlayer2.class).playSfx("sfx_egg_incubate.mp3");
			}
		}
		else
		{
			// Before the swap the cracking sound repeats each time more than a second has built
			// up, so it plays about once per second.
			if (crackTimer > 1)
			{
				crackTimer = 0;
				ServiceLocator.get().getInstance(SoundPlayer2.class).playSfx("sfx_egg_cracking.mp3");
			}
		}
	}

	public void show(PetTable2.PetInfo eggInfo)
	{
		phase = 0;
		elapsed = 0;
		this.eggInfo = eggInfo;
		Skin skin = ServiceLocator.get().getInstance(FontAssets.class).getSkin();

		// hide() fades the panel's alpha to 0, so it is set back to 1 here or a reused panel would
		// stay invisible.
		getColor().a = 1;
		eggImage.setDrawable(skin.getDrawable(eggInfo.egg));
		eggImage.setRotation(0);
		eggImage.setVisible(true);

		crackTable.setRotation(0);
		crackTable.setVisible(true);
		// Restarts the crack animation from its first frame for this showing.
		crackImage.getDrawable().resetTime();

		// Clearing first keeps forever-rotations from earlier showings from stacking. The light
		// then grows from 0 to full size in 0.5 s with a swing overshoot and spins at -60 degrees
		// per second.
		lightImage.clearActions();
		lightImage.addAction(Actions.sequence(Actions.scaleTo(0, 0), Actions.scaleTo(1, 1, 0.5f, Interpolation.swing),
				Actions.forever(Actions.rotateBy(-60, 1))));

		PlayerProfile playerData = ServiceLocator.get().getInstance(PlayerProfile.class);
		// The skeleton comes from the avatar of the first level's resource id, so the pet must
		// have at least one level.
		AvatarTable.AvatarInfo avatarInfo = playerData.resources.getAvatar(eggInfo.levels.get(0).resId);

		AnimationStateData skeletonData = ServiceLocator.get().getInstance(HeroRepository.class)
				.getSkeleton(avatarInfo.skeleton);
		AnimationState animData = new AnimationState(skeletonData);
		animData.setAnimation(0, "move", true);
		Skeleton model = new Skeleton(skeletonData.getSkeletonData());
		// A root-bone scale of 2 draws the creature at double size.
		model.getRootBone().setScale(2);

		dragonAnim.setScene(animData);
		dragonAnim.setModel(model);
		// An offset of 128 is half the 256-pixel actor size, which centres the skeleton inside the
		// actor.
		dragonAnim.setOffset(128, 128);
		// Kept hidden until act() reveals it after 3 seconds.
		dragonAnim.setVisible(false);
		ServiceLocator.get().getInstance(SoundPlayer2.class).playSfx("sfx_egg_cracking.mp3");
	}

	ClickListener clickListener = new ClickListener()
	{
		@Override
		public void clicked(InputEvent event, float x, float y)
		{
			PlayerProfile playerData = ServiceLocator.get().getInstance(PlayerProfile.class);
			// Taps are ignored during the first 4 seconds unless hatches are pending, which lets a
			// waiting queue skip the animation.
			if (elapsed > 4 || playerData.playerData.getPendingHatches() > 0)
				hide();
		}
	};

	public void hide()
	{
		if (hiding)
			return;
		hiding = true;
		// Drops any actions still running on the panel so that only the fade-out remains.
		clearActions();
		addAction(Actions.sequence(Actions.fadeOut(0.5f, Interpolation.pow2In), Actions.run(new Runnable()
		{
			@Override
			public void run()
			{
				// Cleared before removal so the next hide() call on a reused panel is not blocked.
				hiding = false;
				remove();
				// Only when this flag is current and the pet id is 3 does the panel frame the
				// player-info bounds instead of posting the general event. If the bounds are null,
				// the current flag is cleared and flag 32 is added.
				if (BitFlags.isCurrent(2))
				{
					if (eggInfo.petId == 3)
					{
						Rectangle rc = screen.getContext().getScreen().board.getPlayerInfoBounds();
						if (rc != null)
						{
							screen.showFrame(rc, true);
							if (GameConfig.lowPerformance)
								ServiceLocator.get().getInstance(EventBus.class).post(1033,
										screen.getContext().getScreen().board.playerInfo);
						}
						else
						{
							BitFlags.clearCurrent();
							BitFlags.addFlag(32);
						}
						// Returning here skips the general post below for this case.
						return;
					}
				}
				ServiceLocator.get().getInstance(EventBus.class).post(1033, null);
			}
		})));
	}
}
