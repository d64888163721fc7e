/*
 * Shows the entry dialog for a timed challenge stage that has a normal and a golden variant,
 * chosen through setGolden. The start button asks the server client to connect; on success, the
 * server's time goes to challengeAt. That method starts a free run for a new day of the month, or
 * after noon following a morning run, and otherwise offers an immediate start for 100 diamonds.
 * startBattle then loads the chapter's music and wave data, either at once or through a deferred
 * event, and posts the start message. act updates the start button's countdown about once a
 * second.
 */
package app.ui.dialog;

import app.artifact.ActionParams;
import app.artifact.ActivityRecord;
import app.artifact.BattleState;
import app.artifact.TriggerTracker;
import app.asset.loader.StageLoader;
import app.assets.BitFlags;
import app.assets.FontAssets;
import app.assets.GameScreen;
import app.assets.PlayerProfile;
import app.assets.PopupManager;
import app.assets.SoundPlayer2;
import app.battle.MessageEvent;
import app.data.table.AvatarTable;
import app.data.table.ChapterTable;
import app.data.table.PetTable2;
import app.data.table.SkeletonConfigs;
import app.data.table.StoreConfigs;
import app.data.table.WaveTable;
import app.ui.AnimatedImage;
import app.ui.AnimationDrawable;
import app.ui.ShaderImage;
import app.ui.grid.GridGroup;
import app.ui.widgets.EffectActor;
import app.util.UiUtils;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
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
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import di.EventBus;
import di.ServiceLocator;
import game.skill.GameUtil;
import game.skill.ServerClient;
import ui.touch.TouchTextButton;

import java.util.Calendar;
import java.util.Locale;

public class VestigeDialog2 extends BaseConfirmDialog {
	/**
	 * Picks chapter 106 over 105 in startBattle, the golden avatar, and the 180 trigger over the
	 * 120 one in refreshSlots.
	 */
	boolean golden;
	/**
	 * readyDrawable and disabledDrawable are the two backgrounds that updateCountdown swaps into
	 * the start button's shared style.
	 */
	Drawable readyDrawable;
	Drawable disabledDrawable;
	GridGroup slotRow;
	TouchTextButton startButton;
	Label intro1Label;
	Label intro2Label;
	Label intro3Label;
	Image avatarImage;
	AnimatedImage eyeAnimation;
	/**
	 * Seconds accumulated in act since the last countdown update.
	 */
	float elapsed;
	PopupManager host;

	public VestigeDialog2(PopupManager host) {
		super(host.getSkin());
		this.host = host;

		buildLayout();
	}

	private void buildLayout() {
		FontAssets assets = ServiceLocator.get().getInstance(FontAssets.class);
		Table table = new Table();
		table.defaults().space(6f);
		table.add(new Image(skin.getDrawable("thumb_vestige"), Scaling.fit)).size(747f, 231f);
		table.row();
		Color color = Color.valueOf("292f34");
		table.add(intro1Label = new Label(GameUtil.getText("tip_vestige_intro1"), assets.getLabelStyle())).left();
		intro1Label.setFontScale(0.7f);
		intro1Label.setColor(color);
		table.row();
		table.add(intro2Label = new Label(GameUtil.getText("tip_vestige_intro2"), assets.getLabelStyle())).left();
		intro2Label.setFontScale(0.7f);
		intro2Label.setColor(color);
		table.row();
		table.add(intro3Label = new Label(GameUtil.getText("tip_vestige_intro3"), assets.getLabelStyle())).left();
		intro3Label.setFontScale(0.7f);
		intro3Label.setColor(color);
		table.row();

		Drawable drawable = skin.newDrawable("btn_lv_up");
		UiUtils.prepareDrawable(drawable);
		readyDrawable = drawable;
		drawable = skin.newDrawable("btn_bg_gray");
		UiUtils.prepareDrawable(drawable);
		disabledDrawable = drawable;

		TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
		style.up = readyDrawable;
		style.font = assets.getMainFont();
		startButton = new TouchTextButton(GameUtil.getText("text_start_fight"), style);
		startButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				final PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
				final ServerClient client = ServiceLocator.get().getInstance(ServerClient.class);
				ActionParams params = new ActionParams(4);
				params.paramInt1 = profile.playerData.getReincarnationCount();
				params.paramInt2 = profile.playerData.getHeroLevel();
				// The battle starts from the server's response: the time in the returned record,
				// not the device clock, is what challengeAt checks. A failed connection does
				// nothing here.
				client.connectServer(params, true, new ServerClient.ConnectCallback() {
					@Override
					public void onSuccess(ActivityRecord record) {
						challengeAt(record.time);
					}

					@Override
					public void onFailure(ActivityRecord record) {
					}
				});
			}
		});
		table.add(startButton).size(400f, 60f).padBottom(8f).padTop(20f);
		
		// The avatar and eye animation are added to the dialog itself rather than to the content
		// table, so layout has to position them by hand. The avatar ignores touches so clicks pass
		// through it.
		avatarImage = new Image(skin.getDrawable("vestige_avatar"));
		avatarImage.pack();
		avatarImage.setTouchable(Touchable.disabled);
		addActor(avatarImage);
		Animation<TextureRegion> animation = new Animation<>(.1f, assets.loadAtlas("pack/ui.atlas").findRegions("dragon_eye_fire"));
		animation.setPlayMode(Animation.PlayMode.LOOP);
		eyeAnimation = new AnimatedImage(new AnimationDrawable(animation));
		eyeAnimation.pack();
		addActor(eyeAnimation);
		
		// One-row grid holding a slot for each store item in category 3, with parami1 as the
		// creature id and id 12 skipped. Slot order follows the store list.
		slotRow = new GridGroup(1, 12);
		PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
		int size = profile.stores.getItems().size;
		for (int i = 0; i < size; ++i) {
			StoreConfigs.StoreItem item = profile.stores.getItems().get(i);
			if (item.category == 3) {
				int id = item.parami1;
				if (id == 12) {
					continue;
				}

				CreatureSlot slot = new CreatureSlot(id);
				slotRow.addActor(slot);
			}
		}
		// Sized and placed directly inside the table rather than through a cell, so the table's
		// layout does not move it.
		slotRow.setSize(750f, 100f);
		slotRow.setPosition(10f, 200f);
		table.addActor(slotRow);

		setContent(table, 155f, 10f, 0f, 10f);
		resetButtons();
		setMinSize(780f, 400f);
	}

	/**
	 * Both branches queue the chapter's wave data with the chapter id as the stage parameter, e.g.
	 * golden gives data/chapter_wave106.json. If the music is already loaded, finishLoading blocks
	 * until the waves are ready and the battle starts at once. Otherwise the music is queued too,
	 * and the same start steps go into a Runnable posted as event 1001.
	 */
	private void startBattle() {
		final FontAssets assets = ServiceLocator.get().getInstance(FontAssets.class);
		final ChapterTable.ChapterInfo chapter = ServiceLocator.get().getInstance(PlayerProfile.class).chapters.findById(golden ? 106 : 105);
		final String musicUrl = chapter.bgm;
		BitFlags.addFlag(1024);
		if (assets.isLoaded(musicUrl, Music.class)) {
			StageLoader.StageLoaderParameters parameters = new StageLoader.StageLoaderParameters();
			parameters.stageId = chapter.id;
			String url = String.format("data/chapter_wave%d.json", chapter.id);
			assets.load(url, WaveTable.class, parameters);
			assets.finishLoading();
			ServiceLocator.get().getInstance(SoundPlayer2.class).playMusic(assets.get(musicUrl, Music.class));
			MessageEvent msg = MessageEvent.create(3);
			msg.arg1 = chapter.id;
			msg.arg2 = 1;
			ServiceLocator.get().getInstance(GameScreen.class).eventBus.post(msg);
			ServiceLocator.get().getInstance(EventBus.class).post(1008, null);
			ServiceLocator.get().getInstance(SoundPlayer2.class).playClick();
		} else {
			assets.load(musicUrl, Music.class);
			StageLoader.StageLoaderParameters parameters = new StageLoader.StageLoaderParameters();
			parameters.stageId = chapter.id;
			String url = String.format("data/chapter_wave%d.json", chapter.id);
			assets.load(url, WaveTable.class, parameters);
			// start once the queued assets have been loaded
			ServiceLocator.get().getInstance(EventBus.class).post(1001, new Runnable() {
				@Override
				public void run() {
					ServiceLocator.get().getInstance(SoundPlayer2.class).playMusic(assets.get(musicUrl, Music.class));
					MessageEvent msg = MessageEvent.create(3);
					msg.arg1 = chapter.id;
					msg.arg2 = 1;
					ServiceLocator.get().getInstance(GameScreen.class).eventBus.post(msg);
					ServiceLocator.get().getInstance(EventBus.class).post(1008, null);
					ServiceLocator.get().getInstance(SoundPlayer2.class).playClick();
				}
			});
		}
		// Runs immediately in both branches, so in the deferred case the start time is marked
		// before the battle message is posted.
		GameUtil.markStartTime();
	}

	/**
	 * Resets elapsed to zero rather than subtracting one second, so consecutive updates land
	 * slightly more than a second apart.
	 */
	@Override
	public void act(float delta) {
		super.act(delta);

		elapsed += delta;
		if (elapsed > 1f) {
			elapsed = 0f;
			updateCountdown();
		}
	}

	/**
	 * Changes only the flag and the avatar; slot grays follow the new mode on the next
	 * refreshSlots call.
	 */
	public void setGolden(boolean value) {
		golden = value;
		avatarImage.setDrawable(skin.getDrawable(value ? "vestige_golden_avatar" : "vestige_avatar"));
	}

	/**
	 * Casts every child to CreatureSlot, which holds because buildLayout adds only those. A slot
	 * is grayed when its creature's trigger for the current mode is tracked as triggered. The
	 * countdown is refreshed afterwards.
	 */
	public void refreshSlots() {
		PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
		Array<Actor> actors = slotRow.getChildren();
		TriggerTracker tracker = ServiceLocator.get().getInstance(TriggerTracker.class);
		for (int i = 0, count = actors.size; i < count; ++i) {
			CreatureSlot slot = (CreatureSlot) actors.get(i);
			PetTable2.PetInfo pet = profile.pets.getPet(slot.slotIndex);
			slot.setGray(tracker.isTriggered(golden ? pet.levelTrigger180 : pet.levelTrigger120));
		}
		updateCountdown();
	}

	/**
	 * A zero time from the game screen is treated as no time available, and the button is disabled
	 * with a message. Otherwise readiness follows the same test as challengeAt: a different day of
	 * the month, or a morning record with the current time past noon.
	 */
	public void updateCountdown() {
		PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
		long nowMillis = ServiceLocator.get().getInstance(GameScreen.class).getTimeMillis();
		if (nowMillis == 0L) {
			startButton.getStyle().up = disabledDrawable;
			startButton.setText(GameUtil.getText("tip_cannot_get_vestige_time"));
			return;
		}
		
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		calendar.setTimeInMillis(nowMillis);
		int day = calendar.get(Calendar.DATE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);

		// Only the day of the month is compared, so the stored value is a number from 1 to 31, not
		// a full date.
		if (day != profile.playerData.vestigeDate) {
			startButton.getStyle().up = readyDrawable;
			startButton.setText(GameUtil.getText("text_start_fight"));
		} else {
			if (profile.playerData.vestigeHour < 12 && hour >= 12) {
				startButton.getStyle().up = readyDrawable;
				startButton.setText(GameUtil.getText("text_start_fight"));
			} else {
				startButton.getStyle().up = disabledDrawable;
				// time left until noon or midnight
				int hour2 = profile.playerData.vestigeHour < 12 ? (12 - hour - 1) : (24 - hour - 1);
				int minute2 = 59 - minute;
				int second2 = 59 - second;
				String text = String.format("%02d:%02d:%02d", hour2, minute2, second2);
				startButton.setText(GameUtil.formatText("tip_vestige_challenge_cd", text));
			}
		}
	}

	@Override
	protected void init() {
		closeDrawableName = "ic_close_white";
		super.init();
		// Wraps the skin's nine-patch in a new drawable, so prepareDrawable changes this instance
		// rather than the skin's.
		backgroundDrawable = new NinePatchDrawable((NinePatchDrawable) skin.getDrawable("vestige_dialog_bg"));
		UiUtils.prepareDrawable(backgroundDrawable);
		setBackground(backgroundDrawable);
	}

	@Override
	public void layout() {
		super.layout();
		float w = getWidth();
		float h = getHeight();
		if (closeButton != null) {
			closeButton.setPosition(w - 90f, h - 158f);
		}
		avatarImage.setPosition((w - avatarImage.getWidth()) / 2, h - avatarImage.getHeight());
		eyeAnimation.setPosition((w - eyeAnimation.getWidth()) / 2, avatarImage.getY() + 60f);
	}

	@Override
	public Dialog show(Stage stage) {
		super.show(stage);
		setY(Math.round((stage.getHeight() - getHeight()) / 2) + 40);
		return this;
	}

	/**
	 * Does nothing while a battle is active or when the currency check fails.
	 */
	protected void challengeAt(long nowMillis) {
		final PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
		BattleState state = ServiceLocator.get().getInstance(BattleState.class);
		if (state.active) {
			return;
		}

		if (!GameUtil.checkCurrencyConsistent()) {
			return;
		}

		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		calendar.setTimeInMillis(nowMillis);
		int day = calendar.get(Calendar.DATE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		// The first run of a new day, or the first after noon following a morning run, is free and
		// records both the day and the hour, which the countdown uses to decide on the noon reset.
		if (day != profile.playerData.vestigeDate || (profile.playerData.vestigeHour < 12 && hour >= 12)) {
			profile.playerData.vestigeDate = day;
			profile.playerData.vestigeDate = day;
			profile.playerData.vestigeHour = hour;
			hide();
			startBattle();
			ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
		} else {
			// The paid start does not update vestigeDate or vestigeHour, so the countdown keeps
			// running after a paid run. The battle starts only if spendDiamond returns true;
			// otherwise the shortage dialog opens.
			host.showSpendDiamondDialog(GameUtil.getText("tip_challenge_vestige_immediately"), 100, new Runnable() {
				@Override
				public void run() {
					if (profile.playerData.spendDiamond(100, 10)) {
						hide();
						startBattle();
						ServiceLocator.get().getInstance(EventBus.class).post(1016, null);
						ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
					} else {
						host.showDiamondShortage();
					}
				}
			});
		}
	}

	/**
	 * Fixed 75 by 100 cell showing a creature's badge icon above an idle spine animation. The
	 * animation is taken from the entry at 50 in the creature's levels list, flipped horizontally
	 * and scaled to fit 75 by 75.
	 */
	private class CreatureSlot extends WidgetGroup {
		int slotIndex;
		ShaderImage portrait;
		EffectActor spine;

		public CreatureSlot(int index) {
			slotIndex = index;
			PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
			FontAssets assets = ServiceLocator.get().getInstance(FontAssets.class);
			PetSkillTable.SkillEntry badgeData = profile.badges.getEntry(index);

			portrait = new ShaderImage(skin.getDrawable(badgeData.icon), Scaling.fit);
			portrait.setSize(40f, 40f);
			
			PetTable2.PetInfo pet = profile.pets.getPet(index);
			AvatarTable.AvatarInfo avatarInfo = profile.resources.getAvatar(pet.levels.get(50).resId);
			SkeletonConfigs.SkeletonConfig skeletonCfg = profile.skeletonRes.get(avatarInfo.skeleton);
			TextureAtlas atlas = assets.loadAtlas(skeletonCfg.skeletonAtlas);
			float scale = GameUtil.fitScale(75f, 75f, avatarInfo.width, avatarInfo.height);
			SkeletonJson loader = new SkeletonJson(atlas);
			loader.setScale(scale);
			SkeletonData skeletonData = loader.readSkeletonData(Gdx.files.internal(skeletonCfg.skeletonFile));
			AnimationStateData stateData = new AnimationStateData(skeletonData);
			stateData.setDefaultMix(.2f);
			AnimationState animationState = new AnimationState(stateData);
			animationState.setAnimation(0, "idle", true);
			// Half of the scaled height is used as the vertical offset, with 37 as the horizontal
			// offset, which centers the skeleton in the 75-wide cell.
			float offset = avatarInfo.height * scale;
			spine = new EffectActor(assets.batchPool, new Skeleton(skeletonData), animationState);
			spine.getModel().setFlip(true, false);
			spine.setOffset(37f, offset / 2);
			GameUtil.setSkeletonVisibility(spine.getModel(), true);
			addActor(spine);
			addActor(portrait);
		}

		/**
		 * Passing true disables the portrait's shader; passing false enables it.
		 */
		public void setGray(boolean value) {
			portrait.setShaderEnabled(!value);
		}

		@Override
		public void layout() {
			super.layout();
			float w = getWidth();
			float h = getHeight();
			// Puts the portrait at the top center and the spine at the cell's origin, so the icon
			// is drawn over the animation's upper part.
			portrait.setPosition((w - portrait.getWidth()) / 2, (h - portrait.getHeight()));
			spine.setPosition(0f, 0f);
		}

		@Override
		public float getPrefHeight() {
			return 100f;
		}

		@Override
		public float getPrefWidth() {
			return 75f;
		}
	}
}
