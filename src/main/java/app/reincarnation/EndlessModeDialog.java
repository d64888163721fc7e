/*
 * Builds and drives the endless-mode entry dialog. It holds a level slider bounded by
 * getUnlimitWave(), a strip of three chapter images around the chosen level's chapter, tip texts,
 * wave, rank and remaining-time labels, and a start button. Slider changes from dragging, the step
 * buttons or held left/right keys update the value label and redraw the strip only when the
 * chapter changes. Start checks endless time and forge slots, may fetch network time, then asks
 * the server to begin, with StartListener handling the answer. refresh() brings the slider range
 * and labels in line with the profile.
 */
package app.reincarnation;

import app.artifact.ActionParams;
import app.artifact.BattleState;
import app.assets.DateCallback;
import app.assets.FontAssets;
import app.assets.PlayerProfile;
import app.assets.PopupManager;
import app.assets.SoundPlayer2;
import app.data.table.SpawnRule;
import app.data.table.StoreConfigs;
import app.ui.dialog.BaseConfirmDialog;
import app.util.UiUtils;
import ui.touch.PressableButton;
import ui.touch.TouchTextButton;
import di.ServiceLocator;
import game.skill.ChallengeConfigs;
import game.skill.GameUtil;
import game.skill.ServerClient;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.Scaling;

import java.util.Calendar;

public class EndlessModeDialog extends BaseConfirmDialog {
	private Label tip4Label;
	private Label rankLabel;
	private Label waveLabel;
	private Label timeLabel;
	private Label sliderValueLabel;
	private TouchTextButton startButton;
	private Image avatarImage;
	private Image prevChapterImage;
	private Image currentChapterImage;
	private Image nextChapterImage;
	private ScrollPane chapterScroll;
	/**
	 * Starts at -1, which no chapter from chapterForLevel's fallback (always 1 or more) equals, so
	 * the first slider update draws the strip.
	 */
	private int currentChapter = -1;
	private Label tip1Label;
	private Label tip2Label;
	private Label tip3Label;
	private Slider levelSlider;
	private PressableButton decreaseButton;
	private PressableButton increaseButton;
	PopupManager game;
	/**
	 * Eight drawable names, indexed by chapter minus one; showChapterImages wraps around both ends
	 * of this array.
	 */
	static String[] chapterIcons = {"chapter_forest", "chapter_pyramid", "chapter_lava", "chapter_snow",
		"chapter_sky", "chapter_castle", "chapter_sea", "chapter_magic"};
	/**
	 * Maps chapters 1 to 8 to themselves and 99 to 8; showChapterImages uses 1 for any other key,
	 * so 0 or 9 both show chapter_forest.
	 */
	static IntIntMap levelChapterMap = new IntIntMap() {
		{
			put(1, 1);
			put(2, 2);
			put(3, 3);
			put(4, 4);
			put(5, 5);
			put(6, 6);
			put(7, 7);
			put(8, 8);
			put(99, 8);
		}
	};

	public EndlessModeDialog(PopupManager game) {
		super(game.getSkin());
		this.game = game;
		buildLayout();
	}

	/**
	 * Refuses a level above getUnlimitWave(), then sends an action holding the chosen level and
	 * the current wave to the server; StartListener continues once the server answers.
	 */
	private void startEndlessChallenge() {
		if (!GameUtil.checkCurrencyConsistent()) {
			return;
		}
		final PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
		int level = (int)levelSlider.getValue();
		if (level > profile.playerData.getUnlimitWave()) {
			return;
		}
		ServerClient server = ServiceLocator.get().getInstance(ServerClient.class);
		ActionParams params = new ActionParams(2);
		params.paramInt1 = level;
		params.paramInt2 = profile.playerData.getUnlimitWave();
		server.connectServer(params, true, new StartListener(this, level, profile));
	}

	/**
	 * Redraws only when the slider enters a different chapter; under the fallback, moving from
	 * level 12 to 15 stays in chapter 2 and changes nothing.
	 */
	private void onLevelSliderChanged() {
		int chapter = chapterForLevel((int) levelSlider.getValue());
		if (currentChapter != chapter) {
			showChapterImages(chapter);
		}
	}

	private void buildLayout() {
		FontAssets fontAssets = ServiceLocator.get().getInstance(FontAssets.class);
		PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
		Table layoutTable = new Table();
		layoutTable.defaults().space(3);

		Table tmp = new Table();
		Slider.SliderStyle sliderStyle = new Slider.SliderStyle();
		sliderStyle.background = skin.getDrawable("bar_brown");
		sliderStyle.knob = skin.getDrawable("cursor_pb");
		sliderStyle.knobAfter = skin.getDrawable("bar_gray");
		sliderStyle.background.setLeftWidth(0);
		sliderStyle.background.setRightWidth(0);
		sliderStyle.knobAfter.setLeftWidth(0);
		sliderStyle.knobAfter.setRightWidth(0);
		// The range is 1 to getUnlimitWave(), at least 1 so a wave of 0 still gives a valid 1-to-1
		// slider; the slider starts at the top.
		float value = Math.max(1, profile.playerData.getUnlimitWave());
		levelSlider = new Slider(1, value, 1, false, sliderStyle);
		// Set before the listener is attached, so this first value fires no handler while
		// sliderValueLabel is still null; the label stays empty until a later change or refresh().
		levelSlider.setValue(value);
		levelSlider.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				float value = levelSlider.getValue();
				sliderValueLabel.setText(String.valueOf((int)value));
				onLevelSliderChanged();
			}
		});
		sliderValueLabel = new Label("", fontAssets.getLabelStyle());
		sliderValueLabel.setFontScale(0.8f);
		sliderValueLabel.setAlignment(Align.left);
		tmp.add(sliderValueLabel).center().colspan(3).bottom().padBottom(-8);

		tmp.row();
		tmp.add(decreaseButton = new PressableButton(skin.getDrawable("ic_reduce"))).size(30).padLeft(20);
		tmp.add(levelSlider).expandX().fillX().pad(0, 6, 0, 6).height(20);
		tmp.add(increaseButton = new PressableButton(skin.getDrawable("ic_increase"))).size(30).padRight(20);

		// The step buttons and the start button share clickListener, which branches on the
		// listener actor.
		decreaseButton.addListener(clickListener);
		increaseButton.addListener(clickListener);

		layoutTable.add(tmp).expand().fill().height(30).padBottom(5).padTop(5);
		layoutTable.row();

		Table tmpTable1 = new Table();
		tmpTable1.add(prevChapterImage = new Image(skin.getDrawable("chapter_forest"), Scaling.fit)).size(400, 200).center();
		tmpTable1.add(currentChapterImage = new Image(skin.getDrawable("chapter_lava"), Scaling.fit)).size(480, 240).pad(0, 30, 0, 30);
		tmpTable1.add(nextChapterImage = new Image(skin.getDrawable("chapter_magic"), Scaling.fit)).size(400, 200).center();
		// User scrolling is off on both axes; layout() sets the offset so the larger middle image
		// is in view with parts of its neighbours at the sides.
		chapterScroll = new ScrollPane(tmpTable1);
		chapterScroll.setScrollingDisabled(true, true);
		layoutTable.add(chapterScroll).size(800, 240).padBottom(5);
		
		layoutTable.row();

		Color dockedTabColor = Color.valueOf("c2c9cf");
		layoutTable.add(tip1Label = new Label(GameUtil.getText("tip_unlimit1"), fontAssets.getLabelStyle())).left().padLeft(20).padTop(10).width(800);
		tip1Label.setFontScale(0.7f);
		tip1Label.setColor(dockedTabColor);
		tip1Label.setWrap(true);
		layoutTable.row();	
		layoutTable.add(tip2Label = new Label(GameUtil.getText("tip_unlimit2"), fontAssets.getLabelStyle())).left().padLeft(20).width(800);
		tip2Label.setFontScale(0.7f);
		tip2Label.setColor(dockedTabColor);
		tip2Label.setWrap(true);
		layoutTable.row();	
		layoutTable.add(tip3Label = new Label(GameUtil.getText("tip_unlimit3"), fontAssets.getLabelStyle())).left().padLeft(20).width(800);
		tip3Label.setFontScale(0.7f);
		tip3Label.setColor(dockedTabColor);
		tip3Label.setWrap(true);
		layoutTable.row();	
		layoutTable.add(tip4Label = new Label(GameUtil.getText("tip_unlimit4"), fontAssets.getLabelStyle())).left().padLeft(20).padBottom(10).width(800);
		tip4Label.setFontScale(0.7f);
		tip4Label.setColor(dockedTabColor);
		tip4Label.setWrap(true);
		layoutTable.row();

		TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();
		Drawable btnUpDrawable = skin.newDrawable("btn_lv_up");
		UiUtils.scaleDrawable(btnUpDrawable);
		buttonStyle.up = btnUpDrawable;
		Drawable btnDisabledDrawable = skin.newDrawable("btn_bg_gray");
		UiUtils.scaleDrawable(btnDisabledDrawable);
		buttonStyle.disabled = btnDisabledDrawable;
		buttonStyle.font = fontAssets.getMainFont();
		// ArrowKeyButton also moves the slider while a d-pad key is held.
		layoutTable.add(startButton = new ArrowKeyButton(GameUtil.getText("text_start_fight"), buttonStyle)).center().pad(14, 0, 10, 0).size(260, 50);
		startButton.addListener(clickListener);

		avatarImage = new Image(skin.getDrawable("endless_avatar"));
		avatarImage.pack();
		avatarImage.setTouchable(Touchable.disabled);
		addActor(avatarImage);

		Color labelColor = Color.valueOf("fed559");
		waveLabel = new Label("", fontAssets.getLabelStyle());
		waveLabel.setColor(labelColor);
		waveLabel.pack();
		addActor(waveLabel);
		
		rankLabel = new Label(GameUtil.getText("tip_current_endless_rank"), fontAssets.getLabelStyle());
		rankLabel.setFontScale(0.8f);
		rankLabel.setColor(labelColor);
		rankLabel.setSize(190, 30);
		rankLabel.setAlignment(Align.right);
		addActor(rankLabel);

		setContent(layoutTable, 150, 5, 0, 5);
		resetButtons();
		setMinSize(800, 530);
		
		timeLabel = new Label("", fontAssets.getLabelStyle());
		timeLabel.setFontScale(0.8f);
		timeLabel.setSize(140, 40);
		timeLabel.setAlignment(Align.right);
		addActor(timeLabel);
	}

	@Override
	protected void init() {
		closeDrawableName = "ic_close_white";
		super.init();
		// Wraps the skin's nine-patch in a new NinePatchDrawable, so the scaling applies to this
		// dialog's own instance and not the skin's.
		backgroundDrawable = new NinePatchDrawable((NinePatchDrawable)skin.getDrawable("endless_dialog_bg"));
		UiUtils.scaleDrawable(backgroundDrawable);
		setBackground(backgroundDrawable);
	}

	@Override
	public void layout() {
		super.layout();
		float w = getWidth();
		float h = getHeight();
		// Reapplied on every layout. The strip is 1340 units wide (400 + 30 + 480 + 30 + 400), so
		// offset 260 in the 800-unit viewport shows the whole middle image and the edges of both
		// neighbours.
		chapterScroll.setScrollX(260);
		if (closeButton != null) {
			closeButton.setPosition(w - 90, h - 158);
		}
		waveLabel.setPosition(30, h - 128);
		rankLabel.setPosition(w - rankLabel.getWidth() - 85, h - 126);
		timeLabel.setPosition(getWidth() - timeLabel.getWidth() - 25, 15);
		// The avatar is centred horizontally, with its top flush with the dialog's top edge.
		avatarImage.setPosition((w - avatarImage.getWidth()) / 2, h - avatarImage.getHeight());
	}

	@Override
	public Dialog show(Stage stage) {
		super.show(stage);
		// Centres vertically again after the base show(), then lifts the dialog 40 units, since y
		// grows upward in scene2d.
		setY(Math.round((stage.getHeight() - getHeight()) / 2) + 40);
		return this;
	}

	private void showChapterImages(int level) {
		currentChapter = level;
		// The parameter holds a chapter number. Neighbours wrap: chapter 1 gives index 0, prev (8
		// + 0 - 1) % 8 = 7 (chapter_magic) and next 1 (chapter_pyramid).
		int chapterIndex = levelChapterMap.get(level, 1) - 1;
		int prev = (chapterIcons.length + chapterIndex - 1) % chapterIcons.length;
		int next = (chapterIcons.length + chapterIndex + 1) % chapterIcons.length;
		prevChapterImage.setDrawable(skin.getDrawable(chapterIcons[prev]));
		currentChapterImage.setDrawable(skin.getDrawable(chapterIcons[chapterIndex]));
		nextChapterImage.setDrawable(skin.getDrawable(chapterIcons[next]));
	}

	private int chapterForLevel(int level) {
		// A loaded challenge config decides the chapter through its sceneId.
		SpawnRule config = ServiceLocator.get().getInstance(ChallengeConfigs.class).getConfig(level);
		if (config != null) {
			return config.sceneId;
		}
		// No loaded config for this level: derive the chapter from the level ranges
		int chapter;
		// Bands cycle through chapters in blocks of 10 levels: 6 chapters up to 180, 7 up to 390,
		// 8 after that. Level 75 gives (74 % 60) / 10 + 1 = 2, and level 200 gives (19 % 70) / 10
		// + 1 = 2.
		if (level <= 180) {
			chapter = ((level - 1) % 60) / 10;
		} else if (level <= 390) {
			chapter = ((level - 181) % 70) / 10;
		} else if (level <= 950) {
			chapter = ((level - 391) % 80) / 10;
		} else if (level <= 1000) {
			chapter = ((level - 951) % 80) / 10;
		} else {
			chapter = ((level - 1001) % 80) / 10;
		}
		chapter++;
		return chapter;
	}

	private void startWithTimeCheck() {
		// When network time is required, the challenge starts only once a time arrives, and that
		// time is then stored in BattleState; a null calendar shows a toast and nothing starts.
		if (GameUtil.isNetworkTimeRequired()) {
			GameUtil.requestNetworkTime(new DateCallback() {
				@Override
				public void onCalendarChanged(final Calendar calendar) {
					if (calendar == null) {
						GameUtil.showToast(GameUtil.getText("tip_cannot_get_internet_time"));
					}
					else {
						BattleState battleState = ServiceLocator.get().getInstance(BattleState.class);
						startEndlessChallenge();
						battleState.lastSyncTime = calendar.getTimeInMillis();
					}
				}
			}, true);
		}
		else {
			startEndlessChallenge();
		}
	}

	public void refresh() {
		PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
		// Resets the range to 1 through max(1, getUnlimitWave()); libGDX clamps the current value
		// into the new range, and the label and chapter strip are then updated directly.
		float value = Math.max(1, profile.playerData.getUnlimitWave());
		levelSlider.setRange(1, value);
		sliderValueLabel.setText(String.valueOf((int)levelSlider.getValue()));
		onLevelSliderChanged();
		// The remaining time is split into minutes and seconds, so 125 becomes "02:05"; minutes
		// above 99 print in full.
		int remainTime = profile.playerData.getEndlessModelTime();
		int remainTimeMinute = remainTime / 60;
		int remainTimeSecond = remainTime % 60;
		timeLabel.setText(GameUtil.formatText("tip_time_left", String.format("%02d:%02d", remainTimeMinute, remainTimeSecond)));
		waveLabel.setText(GameUtil.formatText("tip_current_endless_wave", profile.playerData.getUnlimitWave()));
	}

	/**
	 * Instance field initializers run before the constructor body, so this listener already exists
	 * when buildLayout() attaches it.
	 */
	ClickListener clickListener = new ClickListener() {
		@Override
		public void clicked(InputEvent event, float x, float y) {
			Actor actor = event.getListenerActor();
			ServiceLocator.get().getInstance(SoundPlayer2.class).playClick();
			if (actor == startButton) {
				final PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
				// Without endless time, the ticket popup opens and no run starts.
				if (!profile.playerData.hasEndlessTime()) {
					game.showEndlessTicket((StoreConfigs.StoreItem) null);
					return;
				}
				// Empty forge slots need confirmation. Accepting fills them from the bag before the time
				// check and start.
				if (profile.playerData.gemModel.isForgingEmpty()) {
					game.showAlert(GameUtil.getText("tip_forge_slot_empty"), new Runnable() {
						@Override
						public void run() {
							profile.playerData.gemModel.fillForging();
							startWithTimeCheck();
						}
					});
					return;
				}
				startWithTimeCheck();
			} else if (actor == decreaseButton) {
				// Slider.setValue clamps to the range and fires a ChangeEvent, so the step buttons
				// stop at the ends and still update the label and chapter strip.
				levelSlider.setValue(levelSlider.getValue() - 1);
			} else if (actor == increaseButton) {
				levelSlider.setValue(levelSlider.getValue() + 1);
			}
		}
	};

	/**
	 * A start button that also steps the slider from the keyboard.
	 */
	private class ArrowKeyButton extends TouchTextButton {
		public ArrowKeyButton(String text, TextButton.TextButtonStyle style) {
			super(text, style);
		}

		@Override
		public void act(float delta) {
			super.act(delta);
			// Checked on every act() call, so a held key moves one level per frame until the end
			// of the range.
			if (Gdx.input.isKeyPressed(Input.Keys.DPAD_LEFT)) {
				levelSlider.setValue(levelSlider.getValue() - 1);
			} else if (Gdx.input.isKeyPressed(Input.Keys.DPAD_RIGHT)) {
				levelSlider.setValue(levelSlider.getValue() + 1);
			}
		}
	}
}
