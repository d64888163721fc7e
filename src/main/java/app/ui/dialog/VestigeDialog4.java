/*
 * Presents the entry screen for a boss fight: a banner, three hint lines, a row of animated mirror
 * heroes and a start button. Pressing start needs every item of type 6. If the player has them,
 * the server is asked to record the attempt, and on success tryStartFight checks the battle state
 * and currency, consumes the round items, hides the dialog and starts chapter 103. startBattle
 * plays the chapter's music, loading it first through an event-bus callback when needed, then
 * dispatches the battle-start message. layout and show place the close button, the avatar and the
 * dialog itself.
 */
package app.ui.dialog;

import app.artifact.ActionParams;
import app.artifact.ActivityRecord;
import app.artifact.BattleState;
import app.artifact.TriggerTracker;
import app.assets.FontAssets;
import app.assets.GameScreen;
import app.assets.PlayerProfile;
import app.assets.PopupManager;
import app.assets.SoundPlayer2;
import app.battle.MessageEvent;
import app.data.table.AvatarTable.AvatarInfo;
import app.data.table.BossFormationTable.BossFormationInfo;
import app.data.table.ChapterTable.ChapterInfo;
import app.data.table.SkeletonConfigs.SkeletonConfig;
import app.ui.grid.GridGroup;
import app.ui.widgets.EffectActor;
import app.util.UiUtils;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonData;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import di.EventBus;
import di.ServiceLocator;
import game.skill.GameUtil;
import game.skill.ServerClient;
import ui.touch.TouchTextButton;

public class VestigeDialog4 extends BaseConfirmDialog
{
	Label line1Label;
	Label line2Label;
	Label line3Label;
	TouchTextButton startButton;
	Image avatarImage;

	GridGroup heroList;

	Drawable upDrawable;

	PopupManager game;

	public VestigeDialog4(PopupManager game)
	{
		super(game.getSkin());
		this.game = game;
		build();
	}

	private void build()
	{
		FontAssets fontAssets =
			ServiceLocator.getContainer().getInstance(FontAssets.class);
		Table contentTable = new Table();
		// Default spacing of 6 for the cells added below.
		contentTable.defaults().space(6);

		contentTable
			.add(new Image(Assets.getDrawable("thumb_vestige"),
				Scaling.fit))
			.size(747, 231);
		contentTable.row();

		Color color = Color.valueOf("292f34");

		line1Label =
			new Label(GameUtil.getText("tip_vestige_hero1"),
				fontAssets.getLabelStyle());
		contentTable.add(line1Label).left();
		line1Label.setFontScale(0.8f);
		line1Label.setColor(color);
		contentTable.row();

		line2Label =
			new Label(GameUtil.getText("tip_vestige_hero2"),
				fontAssets.getLabelStyle());
		contentTable.add(line2Label).left();
		line2Label.setFontScale(0.8f);
		line2Label.setColor(color);
		contentTable.row();

		line3Label =
			new Label(GameUtil.getText("tip_vestige_hero3"),
				fontAssets.getLabelStyle());
		contentTable.add(line3Label).left();
		line3Label.setFontScale(0.8f);
		line3Label.setColor(color);
		contentTable.row();

		upDrawable = Assets.newDrawable("btn_lv_up");
		UiUtils.adjustDrawable(upDrawable);

		Drawable disableDrawabe = Assets.newDrawable("btn_bg_gray");
		UiUtils.adjustDrawable(disableDrawabe);

		TextButton.TextButtonStyle textButtonStyle =
			new TextButton.TextButtonStyle();
		textButtonStyle.up = upDrawable;
		textButtonStyle.font = fontAssets.getMainFont();

		startButton =
			new TouchTextButton(GameUtil.getText("text_start_fight"),
				textButtonStyle);
		startButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				PlayerProfile profile =
					ServiceLocator.getContainer().getInstance(
						PlayerProfile.class);
				// Without every item of type 6 only a toast appears and no request is sent.
				if (profile.playerData.hasAllItemsOfType(6))
				{
					ServerClient server =
						ServiceLocator.getContainer().getInstance(
							ServerClient.class);
					// The request carries the reincarnation count and hero level. The fight starts
					// only from the success callback, so a failed request leaves the dialog open.
					ActionParams params = new ActionParams(6);
					params.paramInt1 = profile.playerData.getReincarnationCount();
					params.paramInt2 = profile.playerData.getHeroLevel();
					server.connectServer(params, true,
						new ServerClient.ConnectCallback() {
							@Override
							public void onSuccess(ActivityRecord record)
							{
								tryStartFight();
							}

							@Override
							public void onFailure(ActivityRecord record)
							{
							}
						});
				}
				else
				{
					VestigeDialog4.this.game.getApp().getToast()
						.showMessage("boss item is not full");
				}
			}
		});

		contentTable.add(startButton).size(400, 60).padBottom(8).padTop(20);

		// Added to the dialog itself rather than the content table, so layout can pin it to the
		// top centre. Being untouchable, it never takes clicks meant for widgets beneath it.
		avatarImage =
			new Image(Assets.getDrawable("vestige_hero_avatar"));
		avatarImage.pack();
		avatarImage.setTouchable(Touchable.disabled);
		addActor(avatarImage);

		// Filled with one HeroWidget per mirror hero, in profile order; unlockHeroes casts every
		// child back to HeroWidget, so nothing else may be added here.
		heroList = new GridGroup(1, 10);

		PlayerProfile profile =
			ServiceLocator.getContainer().getInstance(PlayerProfile.class);
		Array<BossFormationInfo> heroes = profile.mirrorHeroes.getInfos();
		int count = heroes.size;
		for (int i = 0; i < count; i++)
		{
			BossFormationInfo hero = heroes.get(i);
			heroList.addActor(new HeroWidget(hero));
		}

		// Given an absolute size and position and added with addActor rather than as a cell, so it
		// takes no part in the table's row layout.
		heroList.setSize(750, 120);
		heroList.setPosition(10, 200);
		contentTable.addActor(heroList);

		setContent(contentTable, 155, 10, 0, 10);

		resetButtons();

		setMinSize(780, 400);
	}

	private void startBattle()
	{
		FontAssets assetsPool =
			ServiceLocator.getContainer().getInstance(FontAssets.class);

		PlayerProfile data =
			ServiceLocator.getContainer().getInstance(PlayerProfile.class);
		// Chapter 103 is looked up directly; whether its bgm is loaded decides which branch runs.
		ChapterInfo info = data.chapters.findById(103);
		String bgm = info.bgm;
		final FontAssets assets = assetsPool;
		// Loaded music means the battle starts at once: play the music, send message type 3 with
		// the chapter id and arg2 of 1 to the game screen's bus, then dispatch event 1008 and a
		// click.
		if (assets.isLoaded(bgm, Music.class))
		{
			ServiceLocator.getContainer().getInstance(SoundPlayer2.class)
				.playMusic(assets.get(bgm, Music.class));
			MessageEvent msg = MessageEvent.create(3);
			msg.arg1 = info.id;
			msg.arg2 = 1;
			ServiceLocator.getContainer().getInstance(GameScreen.class).eventBus
				.dispatch(msg);

			ServiceLocator.getContainer().getInstance(EventBus.class)
				.dispatchWithCallback(1008, null);
			ServiceLocator.getContainer().getInstance(SoundPlayer2.class)
				.playClick();
		}
		else
		{
			assets.load(bgm, Music.class);

			// Final copies for the Runnable. Both branches send the same start sequence, so a
			// change to one must be made in the other.
			final ChapterInfo finalInfo = info;
			final String finalBgm = bgm;
			// start the battle once the music has been loaded
			ServiceLocator.getContainer().getInstance(EventBus.class)
				.dispatchWithCallback(1001, new Runnable() {
					@Override
					public void run()
					{
						ServiceLocator.getContainer()
							.getInstance(SoundPlayer2.class)
							.playMusic(assets.get(finalBgm, Music.class));
						MessageEvent msg = MessageEvent.create(3);
						msg.arg1 = finalInfo.id;
						msg.arg2 = 1;
						ServiceLocator.getContainer()
							.getInstance(GameScreen.class).eventBus
							.dispatch(msg);
						ServiceLocator.getContainer().getInstance(EventBus.class)
							.dispatchWithCallback(1008, null);
						ServiceLocator.getContainer()
							.getInstance(SoundPlayer2.class).playClick();

					}
				});
		}

		// Runs at once in both branches, so on the loading path the start time is marked before
		// the music and battle begin.
		GameUtil.markStartTime();
	}

	/**
	 * 尝试开始战斗
	 */
	protected void tryStartFight()
	{
		BattleState state =
			ServiceLocator.getContainer().getInstance(BattleState.class);
		// An active battle or a failed currency check returns silently, with nothing consumed.
		if (state.active)
		{
			return;
		}

		if (!GameUtil.checkCurrencyConsistent())
		{
			return;
		}

		PlayerProfile profile =
			ServiceLocator.getContainer().getInstance(PlayerProfile.class);
		// A false result leaves the dialog open. On true the dialog hides before startBattle, and
		// event 1007 follows it.
		if (profile.playerData.consumeRoundItems())
		{
			// 退出界面，开始战斗
			hide();
			startBattle();
			ServiceLocator.getContainer().getInstance(EventBus.class)
				.dispatchWithCallback(1007, null);
		}
	}

	public void unlockHeroes()
	{
		TriggerTracker tracker =
			ServiceLocator.getContainer().getInstance(TriggerTracker.class);

		PlayerProfile profile =
			ServiceLocator.getContainer().getInstance(PlayerProfile.class);
		Array<Actor> children = heroList.getChildren();
		int count = children.size;
		for (int i = 0; i < count; i++)
		{
			// triggerType1 is called with each hero's boss id, in display order.
			HeroWidget hero = (HeroWidget)children.get(i);
			BossFormationInfo info = hero.hero;
			ServiceLocator.get().getInstance(TriggerTracker.class).triggerType1(info.bossId);
		}
	}

	@Override
	protected void init()
	{
		super.init();
		// The copy constructor gives this dialog its own drawable instance, so adjusting it here
		// does not alter the one returned by Assets.
		backgroundDrawable =
			new NinePatchDrawable((NinePatchDrawable)Assets
				.getDrawable("vestige_dialog_bg"));
		UiUtils.adjustDrawable(backgroundDrawable);
		setBackground(backgroundDrawable);
	}

	@Override
	public void layout()
	{
		super.layout();
		float width = getWidth();
		float height = getHeight();
		Actor button1 = closeButton;
		if (button1 != null)
		{
			// Fixed offset from the top-right corner: for a 780 by 400 dialog the button sits at
			// (690, 242).
			button1.setPosition(width - 90, height - 158);
		}

		// Centred horizontally with its top on the dialog's top; a 200-wide image in a 780-wide
		// dialog gets x = 290.
		avatarImage.setPosition((width - avatarImage.getWidth()) / 2,
			height - avatarImage.getHeight());
	}

	@Override
	public Dialog show(Stage stage)
	{
		super.show(stage);
		float mainHeight = stage.getHeight();
		float myHeight = getHeight();
		// Runs after super.show, so it replaces the base position: centred vertically, then raised
		// by 40. A 720-high stage and a 400-high dialog give y = 160, set to 200.
		float y = Math.round((mainHeight - myHeight) / 2);
		setY(y + 40);

		return this;
	}

	/**
	 * Shows one mirror hero as a horizontally flipped, looping idle skeleton in a fixed 75 by 100
	 * cell.
	 */
	private class HeroWidget extends WidgetGroup
	{
		BossFormationInfo hero;
		EffectActor heroActor;

		public HeroWidget(BossFormationInfo hero)
		{
			this.hero = hero;
			PlayerProfile profile =
				ServiceLocator.getContainer().getInstance(PlayerProfile.class);
			FontAssets fontAssets =
				ServiceLocator.getContainer().getInstance(FontAssets.class);

			// 加载模型
			AvatarInfo avatarInfo =
				profile.resources.getAvatar(hero.resId);
			SkeletonConfig config =
				profile.skeletonRes.get(avatarInfo.skeleton);
			TextureAtlas atlas = fontAssets.loadAtlas(config.skeletonAtlas);
			// The scale from computeScale (target 75 by 65 and the avatar size) is set on the
			// loader, so the skeleton data is read already scaled.
			float scale =
				GameUtil.computeScale(75f, 65f, avatarInfo.width,
					avatarInfo.height);
			SkeletonData atlasData;
			SkeletonJson loader = new SkeletonJson(atlas);
			loader.setScale(scale);
			// The skeleton JSON is parsed again for each widget constructed.
			atlasData = loader.readSkeletonData(Gdx.files.internal(config.skeletonFile));
			AnimationStateData data = new AnimationStateData(atlasData);
			// 0.2 seconds of crossfade between animations by default; track 0 then loops idle.
			data.setDefaultMix(0.2f);

			AnimationState animationData = new AnimationState(data);
			animationData.setAnimation(0, "idle", true);
			float height = scale * avatarInfo.height;

			heroActor =
				new EffectActor(fontAssets.batchPool, new Skeleton(atlasData),
					animationData);
			heroActor.getModel().setFlip(true, false);
			float avatarOffX = 37;
			// 37 puts the model near the middle of the 75-wide cell, and half the scaled height
			// lifts it so its centre sits near that height, e.g. scale 0.5 on a 130-high avatar
			// gives an offset of 32.5.
			float avatarOffY = height / 2;
			heroActor.setOffset(avatarOffX, avatarOffY);
			GameUtil.setupSkeleton(heroActor.getModel(), false, false);
			addActor(heroActor);
		}

		@Override
		public void layout()
		{
			super.layout();
			float width = getWidth();
			float height = getHeight();

			// The actor stays at the origin; its place in the cell comes from the offset set in
			// the constructor.
			heroActor.setPosition(0, 0);
		}

		@Override
		public float getPrefHeight()
		{
			// Fixed sizes, independent of the skeleton's scale.
			return 100;
		}

		@Override
		public float getPrefWidth()
		{
			return 75;
		}
	}
}
