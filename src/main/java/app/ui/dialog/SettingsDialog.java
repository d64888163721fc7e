/*
 * Builds a settings dialog on BaseConfirmDialog with music and sound sliders and on/off toggles,
 * hide-damage and skill-effect checkboxes, and buttons for language, purchase restore, rating,
 * security code, agreements and sharing, several of them shown only under GameConfig flags. The
 * constructor lays everything out once through buildUi. After that, one shared ClickListener,
 * clickHandler, routes every click by comparing the event's listener actor with the stored fields.
 * Slider changes go straight to SoundPlayer2, and toggles write to SoundPlayer2, GamePrefs or
 * PlayerProfile. About once per second of frame time, act calls refreshValues, which copies that
 * state back into the widgets, so changes made elsewhere show up here.
 */
package app.ui.dialog;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import app.assets.FontAssets;
import app.assets.GameConfig;
import app.assets.GameConfig2;
import app.assets.GameState;
import app.assets.GamePrefs;
import app.assets.PlayerProfile;
import app.assets.PopupManager;
import app.assets.SoundPlayer2;
import app.util.UiUtils;
import di.EventBus;
import di.ServiceLocator;
import game.skill.ActorUnregistrar;
import game.skill.GameUtil;
import ui.touch.TouchButton;
import ui.touch.TouchLabel;
import ui.touch.TouchTextButton;

public class SettingsDialog extends BaseConfirmDialog {
	/**
	 * Provides the skin, the app and every dialog this one opens; clickHandler and hide reach all
	 * of them through it.
	 */
	private PopupManager game;
	private Image doubleRewardIcon;
	private Image dailyRewardIcon;
	/**
	 * Checked state means enabled: clickHandler reads it into SoundPlayer2, and refreshValues
	 * overwrites it from SoundPlayer2.
	 */
	private TouchButton soundToggle;
	private TouchButton musicToggle;
	private TouchButton hideDamageToggle;
	private TouchButton skillEffectToggle;
	
	private Slider musicSlider;
	private Slider soundSlider;
	private Label musicValueLabel;
	private Label soundValueLabel;
	private Label hideDamageLabel;
	private Label qqGroupLabel;
	private Label creditsButton;
	private Label skillEffectLabel;
	/**
	 * Seconds of frame time since the last refreshValues; act resets it to 0 once it passes 1.
	 */
	float refreshTimer;

	private TouchTextButton languageButton;

	private TouchTextButton rateButton;
	private TouchTextButton inviteButton;
	private TouchTextButton securityCodeButton;
	/**
	 * Stays null when GameConfig.testMode is set, because it is only created in the other case.
	 */
	private TouchTextButton restorePurchaseButton;
	private TouchTextButton userAgreementButton;
	private TouchTextButton privacyPolicyButton;

	/**
	 * The skin comes from the manager before anything else. clickHandler is a field initializer,
	 * so it is already assigned when buildUi attaches it to the widgets.
	 */
	public SettingsDialog(PopupManager game) {
		super(game.getSkin());
		this.game = game;
		buildUi();
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		// Example: deltas of 0.6 then 0.5 sum to 1.1, so a refresh runs and the timer restarts at
		// 0; the extra 0.1 is dropped rather than carried over.
		refreshTimer += delta;
		if(refreshTimer > 1) {
			refreshTimer = 0;
			refreshValues();
		}
	}

	@Override
	public void hide() {
		super.hide();
		// Brings the screen up to date with what was changed here, after the base hide has run.
		game.getApp().refresh();
	}

	/**
	 * Lays out rows top to bottom in one Table: spacer, language, restore purchase, music, sound,
	 * optional performance note, the two checkboxes, security code and rate, agreement and
	 * privacy, optional invite, then group label or spacer. Each button style gets its own
	 * Drawable from newDrawable rather than sharing the skin's instance.
	 */
	private void buildUi() {
		FontAssets fonts = ServiceLocator.getInjector().getInstance(FontAssets.class);
		Skin assetSkin = fonts.getSkin();
		Table content = new Table();
		content.defaults().space(5f).expandX().fillX();

		TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();
		Drawable buttonUp = assetSkin.newDrawable("btn_lv_up");
		UiUtils.prepare(buttonUp);
		buttonStyle.up = buttonUp;
		buttonStyle.font = fonts.getMainFont();

		TextButton.TextButtonStyle buttonStyle2 = new TextButton.TextButtonStyle();
		Drawable buttonUp2 = assetSkin.newDrawable("btn_bg_red");
		UiUtils.prepare(buttonUp2);
		buttonStyle2.up = buttonUp2;
		buttonStyle2.font = fonts.getMainFont();

		TextButton.TextButtonStyle buttonStyle3 = new TextButton.TextButtonStyle();
		Drawable buttonUp3 = assetSkin.newDrawable("btn_bg_green");
		UiUtils.prepare(buttonUp3);
		buttonStyle3.up = buttonUp3;
		buttonStyle3.font = fonts.getMainFont();
		// Empty 20-pixel spacer row above the first button.
		content.add().height(20);
		content.row();
		// rateButton is assigned further down, but this anonymous class reads the field when a key
		// is pressed, so by then it already points at the button.
		languageButton = new TouchTextButton(GameUtil.getText("text_switch_language"),buttonStyle) {
			@Override
			public boolean onTouch(InputEvent event, int keycode) {
				// 20: down
				if(keycode == 20) {
					ActorUnregistrar.focus(rateButton); return true;
				}
				return super.onTouch(event, keycode);
			}
		};
		content.add(languageButton).padBottom(15f).height(50);

		content.row();
		languageButton.addListener(clickHandler);
		languageButton.setVisible(GameConfig.adsEnabled);

		if(!GameConfig.testMode) {
			restorePurchaseButton = new TouchTextButton(GameUtil.getText("text_restore_purchase"),buttonStyle3);
			content.add(restorePurchaseButton).height(50);
			content.row();
			restorePurchaseButton.addListener(clickHandler);
		}

		Table sliderContainer = new Table();
		Slider.SliderStyle sliderStyle = new Slider.SliderStyle();
		sliderStyle.background = assetSkin.getDrawable("bar_brown");
		sliderStyle.knob = assetSkin.getDrawable("cursor_pb");
		sliderStyle.knobAfter = assetSkin.getDrawable("bar_gray");
		// getDrawable returns the skin's cached drawables, so zeroing these side widths also
		// affects other users of the same drawables.
		sliderStyle.background.setLeftWidth(0);
		sliderStyle.background.setRightWidth(0);
		sliderStyle.knobAfter.setLeftWidth(0);
		sliderStyle.knobAfter.setRightWidth(0);

		// Range is 0 to 100 in steps of 1. Stored volumes are fractions from 0 to 1, so they are
		// multiplied by 100 here and divided by 100 in the listeners. For example, a stored 0.35
		// shows as 35.
		musicSlider = new Slider(0,100,1,false, sliderStyle);
		soundSlider = new Slider(0,100,1,false, sliderStyle);
		// These values are set before the ChangeListeners are attached. A listener firing now
		// would reach the value labels, which are not created until the rows below.
		soundSlider.setValue(GamePrefs.getSoundVolume() * 100);
		musicSlider.setValue(GamePrefs.getMusicVolume() * 100);
		// Also fires on programmatic changes from the arrow keys and from refreshValues. A value
		// of 42 shows the label "42" and sets the effects volume to 0.42.
		soundSlider.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				float volume = soundSlider.getValue();
				soundValueLabel.setText(String.valueOf((int)soundSlider.getValue()));
				ServiceLocator.getInjector().getInstance(SoundPlayer2.class).setSfxVolume(volume/100f);
			}
		});

		musicSlider.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				float volume = musicSlider.getValue();
				musicValueLabel.setText(String.valueOf((int)musicSlider.getValue()));
				ServiceLocator.getInjector().getInstance(SoundPlayer2.class).setMusicVolume(volume/100f);
			}
		});

		// The up drawable shows music off and the checked one shows music on. Left and right keys
		// move the slider by 1, which fires its ChangeListener; Slider clamps the value to 0..100.
		musicToggle = new TouchButton(assetSkin.getDrawable("icon_music_off"), null,  assetSkin.getDrawable("icon_music_on")) {
			@Override
			public boolean onTouch(InputEvent event, int keycode) {
				// 21: left, 22: right
				switch (keycode) {
				case 21:
					musicSlider.setValue(musicSlider.getValue() - 1);
					return true;
				case 22:
					musicSlider.setValue(musicSlider.getValue() + 1);
					return true;
				default:
					return super.onTouch(event, keycode);
				}
			}
		};
		sliderContainer.add(musicToggle);
		sliderContainer.add(musicSlider).expandX().fillX().center();
		sliderContainer.add(musicValueLabel = new Label("", fonts.getLabelStyle())).padLeft(10);
		musicValueLabel.setFontScale(0.8f);
		musicValueLabel.setColor(Color.valueOf("907012"));
		content.add(sliderContainer).expandX().fillX().padTop(10);

		content.row();
		sliderContainer = new Table();
		// Works the same way as the music row, but drives the sound slider.
		sliderContainer.add(soundToggle = new TouchButton(assetSkin.getDrawable("icon_sound_off"), null,  assetSkin.getDrawable("icon_sound_on")) {
			@Override
			public boolean onTouch(InputEvent event, int keycode) {
				// 21: left, 22: right
				switch (keycode) {
				case 21:
					soundSlider.setValue(soundSlider.getValue() - 1);
					return true;
				case 22:
					soundSlider.setValue(soundSlider.getValue() + 1);
					return true;
				default:
					return super.onTouch(event, keycode);
				}
			}
		});
		sliderContainer.add(soundSlider).expandX().fillX().center();
		sliderContainer.add(soundValueLabel = new Label("", fonts.getLabelStyle())).padLeft(10);
		soundValueLabel.setFontScale(0.8f);
		soundValueLabel.setColor(Color.valueOf("907012"));
		content.add(sliderContainer).expandX().fillX().padTop(10);

		content.row();
		// The note row is added only in lowPerformance mode.
		if (GameConfig.lowPerformance) {
			Label lb = new Label("(部分机型开启音效可能影响性能，请关闭音效)", fonts.getLabelStyle());
			lb.setColor(Color.valueOf("7f671e"));
			lb.setAlignment(Align.center);
			lb.setFontScale(0.7f);
			content.add(lb).expandX().fillX();
			content.row();
		}

		Table hideDamagePanel = new Table();
		hideDamagePanel.defaults().space(8f);
		// The checkbox row: its style gets a checked drawable just below, so the checked state is
		// visible.
		hideDamagePanel.add(hideDamageToggle = new TouchButton(assetSkin.getDrawable("checkbox2_uncheck"))).pad(5, 10, 5, 10);
		hideDamageToggle.getStyle().checked = assetSkin.getDrawable("checkbox2_checked");
		hideDamagePanel.add(hideDamageLabel = new Label(GameUtil.getText("tip_hide_damage_label"), fonts.getLabelStyle())).expandX().left();
		hideDamageLabel.setFontScale(0.8f);
	 	hideDamageLabel.setColor(Color.valueOf("733c08"));
	 	hideDamagePanel.row();
	 	hideDamagePanel.add(skillEffectToggle = new TouchButton(assetSkin.getDrawable("checkbox2_uncheck"))).pad(0, 10, 0, 10);
		hideDamagePanel.add(skillEffectLabel = new Label(GameUtil.getText("tip_disable_skill_effect"), fonts.getLabelStyle())).expandX().left();
		skillEffectToggle.getStyle().checked = assetSkin.getDrawable("checkbox2_checked");
	 	skillEffectLabel.setFontScale(0.8f);
	 	skillEffectLabel.setColor(Color.valueOf("733c08"));
		content.add(hideDamagePanel).expandX().fillX().padTop(5);
		content.row();
	 	// The labels get clickHandler as well, so a tap on the text flips the matching checkbox
	 	// through the label branches there.
	 	hideDamageToggle.addListener(clickHandler);
	 	skillEffectToggle.addListener(clickHandler);
	 	hideDamageLabel.addListener(clickHandler);
	 	skillEffectLabel.addListener(clickHandler);
		TextButton.TextButtonStyle buttonStyle4 = new TextButton.TextButtonStyle();
		Drawable buttonUp4 = assetSkin.newDrawable("btn_bg_purple");
		UiUtils.prepare(buttonUp4);
		buttonStyle4.up = buttonUp4;
		buttonStyle4.font = fonts.getMainFont();

		Table buttonPanel = new Table();

		buttonPanel.defaults().space(5f);

		buttonPanel.add(securityCodeButton = new TouchTextButton(GameUtil.getText("text_security_code"),buttonStyle4)).expand().fill().width(220).padRight(5);
		// In lowPerformance mode this button shows the gamepad tip, and clickHandler gives it a
		// different action as well.
		buttonPanel.add(rateButton = new TouchTextButton(GameUtil.getText(GameConfig.lowPerformance ? "tip_gamepad_op" : "text_rateme"),buttonStyle)).expand().fill().width(220).padLeft(5);
		content.add(buttonPanel).padBottom(5).height(50).padTop(20).expandX().fillX();
		rateButton.addListener(clickHandler);
		securityCodeButton.addListener(clickHandler);
		content.row();

		// Hidden unless chat is enabled, but it is still created, so the focus jump from
		// languageButton and refreshTexts never see null.
		if (GameConfig.chatEnabled) rateButton.setVisible(true);
		else rateButton.setVisible(false);
		{
			TextButton.TextButtonStyle buttonStyle5 = new TextButton.TextButtonStyle();
			Drawable buttonUp5 = assetSkin.newDrawable("btn_bg_purple");
			UiUtils.prepare(buttonUp5);
			buttonStyle5.up = buttonUp5;
			buttonStyle5.font = fonts.getMainFont();
			TextButton.TextButtonStyle buttonStyle6 = new TextButton.TextButtonStyle();
			Drawable buttonUp6 = assetSkin.newDrawable("btn_lv_up");
			UiUtils.prepare(buttonUp6);
			buttonStyle6.up = buttonUp6;
			buttonStyle6.font = fonts.getMainFont();
			Table privacyPanel = new Table();
			privacyPanel.add(userAgreementButton = new TouchTextButton("用户协议", buttonStyle5)).expand().fill().width(220).padRight(5);
			userAgreementButton.addListener(clickHandler);
			privacyPanel.add(privacyPolicyButton = new TouchTextButton("隐私政策", buttonStyle6)).expand().fill().width(220).padLeft(5);
			privacyPolicyButton.addListener(clickHandler);
			content.add(privacyPanel).padBottom(5).height(50).padTop(20).expandX().fillX();
			content.row();
		}

		// The invite button exists only under showFps; otherwise it stays null, which refreshTexts
		// checks for. Its text depends on todayShareReward, on language id 2 and on
		// lowPerformance.
		if(GameConfig.showFps) {
			if (GameState.world.todayShareReward) {
				if (GameUtil.getLanguageId() == 2) {
					content.add(inviteButton = new TouchTextButton(GameConfig.lowPerformance ? "手机版" : "面对面分享给好友", buttonStyle3)).height(50).padTop(10);
				} else {
					content.add(inviteButton = new TouchTextButton(GameConfig.lowPerformance ? "手机版" : GameUtil.getText("text_invite_friends"), buttonStyle3)).height(50).padTop(10);
				}
			} else {
				content.add(inviteButton = new TouchTextButton(GameUtil.getText("text_invite_friends"), buttonStyle3)).height(50).padTop(10);
			}
			inviteButton.addListener(clickHandler);
			content.row();
			// The icon is added as a child of the button at (20, 6), on top of its text area;
			// logEnabled picks which icon.
			if (!GameConfig.lowPerformance) {
				Image icon = new Image(assetSkin.getDrawable(GameConfig.logEnabled ? "ic_facebook" : "ic_weixin"));
				icon.pack();
				icon.setPosition(20, 6);
				inviteButton.addActor(icon);
			}
		}

		// In offline mode a spacer takes this row instead and qqGroupLabel stays null.
		if(!GameConfig.offlineMode) {
			String groupLabel = GameUtil.getText("text_qqqun");
			// If the localized text mentions QQ, the runtime group text from the server config (GameState.world) replaces
			// it. Otherwise the localized text is shown as is.
			String displayText = groupLabel.contains("QQ") ? GameState.world.qq :  groupLabel;
			content.add(qqGroupLabel = new Label(displayText, fonts.getLabelStyle())).left().padLeft(10).padTop(15);
			qqGroupLabel.setFontScale(0.8f);
			qqGroupLabel.setColor(Color.valueOf("7f671e"));
			content.row();
		}else {
			content.add().padTop(5).height(20);
			content.row();
		}

		// Added with addActor at the fixed position (300, 6) rather than in a cell, so it sits
		// over the table outside the row layout.
		creditsButton = new TouchLabel(GameUtil.getText("text_credits"), fonts.getLabelStyle());
		creditsButton.setFontScale(0.8f);
		creditsButton.setColor(Color.valueOf("7f671e"));
		creditsButton.pack();
		creditsButton.setPosition(300, 6);
		creditsButton.addListener(clickHandler);
		content.addActor(creditsButton);
		
		// An expanding empty cell takes up the remaining height below the rows.
		content.add().expand();
		PlayerProfile prof = ServiceLocator.getInjector().getInstance(PlayerProfile.class);
		if(!prof.playerData.rated5) {
			boolean showInviteAd = GameConfig.chatEnabled;
		}

		// The two toggles get clickHandler only here, after both rows exist.
		musicToggle.addListener(clickHandler);
		soundToggle.addListener(clickHandler);

		setContent(content, 80, 40, 0, 40);
		resetButtons();
		setMinSize(500, 350);
		setMessage(GameUtil.getText("text_settings"));
	}

	/**
	 * Every clickable widget shares this listener. The click sound plays first, then the first
	 * branch whose field is identical to getListenerActor runs. getListenerActor is the actor the
	 * listener was added to, not the child that was touched.
	 */
	ClickListener clickHandler = new ClickListener() {
		@Override
		public void clicked(InputEvent event, float x, float y) {
			Actor source = event.getListenerActor();
			ServiceLocator.getInjector().getInstance(SoundPlayer2.class).playClick();
			if(source == languageButton) {
				game.showLanguageDialog();
			}else if (source == musicToggle) {
				SoundPlayer2 soundControl = ServiceLocator.getInjector().getInstance(SoundPlayer2.class);
				// The toggle's checked state goes to the player and to preferences. Playback
				// resumes only if the player reports music enabled afterwards.
				soundControl.setMusicEnabled(musicToggle.isChecked());
				GamePrefs.setMusicOn(musicToggle.isChecked());
				if (soundControl.isMusicEnabled()) {
					soundControl.resumeMusic();
				}
			}else if( source == soundToggle) {
				SoundPlayer2 soundControl = ServiceLocator.getInjector().getInstance(SoundPlayer2.class);
				// Same pattern for effects; queued sounds are flushed only when effects end up
				// enabled.
				soundControl.setSfxEnabled(soundToggle.isChecked());
				GamePrefs.setSoundEffectOn(soundToggle.isChecked());
				if(soundControl.isSfxEnabled()) {
					soundControl.flushSounds();
				}
			}else if(source == rateButton) {
				// In lowPerformance mode the button carries the gamepad tip, so it shows an
				// overlay flash instead of rating.
				if (GameConfig.lowPerformance) {
					game.getApp().getOverlay().showFlash();
				}else {
					PlayerProfile profile = ServiceLocator.getInjector().getInstance(PlayerProfile.class);
					// On a non-iOS device with a channel not in the whitelist, an unrated player
					// gets the reward dialog and a rated player goes straight to the store.
					// Otherwise the store opens and the reward is granted right here.
					if((Gdx.app.getType() != Application.ApplicationType.iOS && !GameConfig2.whitelistChannels.contains(GameConfig.channelId))) {
						if(!profile.playerData.rated5) {
							game.showRateRewardDialog();
						}else {
							game.getApp().getPlatform().rate();
						}
					}else {
						game.getApp().getPlatform().rate();
						if(!profile.playerData.rated5) {
							// rated5 is set before the grants, so this block runs at most once per
							// profile: a second click finds rated5 true and only opens the store.
							profile.playerData.rated5 = true;
							profile.playerData.addDiamondSrc(20, 2);
							profile.playerData.addItem(5002, 5);
							ServiceLocator.getInjector().getInstance(SoundPlayer2.class).playSfx("sfx_diamond.mp3");
							ServiceLocator.getInjector().getInstance(EventBus.class).post(1016, null);
							ServiceLocator.getInjector().getInstance(EventBus.class).post(1007, null);
						}
					}
				}
			}else if(source == inviteButton) {
				// If today's share reward is still available the invite dialog opens; otherwise
				// the platform share runs directly.
				if(GameState.world.todayShareReward) {
					game.showInviteDialog();
				}else {
					game.getApp().getPlatform().share();
				}
			}else if(source == hideDamageToggle) {
				ServiceLocator.getInjector().getInstance(PlayerProfile.class).playerData.hideDmgLabel	= hideDamageToggle.isChecked();
			}else if(source == hideDamageLabel) {
				// A tap on the label toggles the checkbox from code, then saves the resulting
				// state, so both ways of clicking store the same flag.
				hideDamageToggle.toggle();
				ServiceLocator.getInjector().getInstance(PlayerProfile.class).playerData.hideDmgLabel	= hideDamageToggle.isChecked();
			}else if(source == restorePurchaseButton && restorePurchaseButton != null) {
				// Any exception from the purchase manager is printed and swallowed, and the dialog
				// stays open.
				try {
					game.getApp().getPlatform().getPurchaseManager().purchaseRestore();
				}catch(Exception ex) {ex.printStackTrace();}
			}else if(source == creditsButton) {
				game.getApp().getOverlay().showShade();
			}else if(source==securityCodeButton) {
				PlayerProfile profile = ServiceLocator.getInjector().getInstance(PlayerProfile.class);
				// The security code comes with the hero name, so its dialog opens once the hero has
				// one. Without one (a new device), the name and code bring a saved hero back.
				if(!profile.playerData.isHeroNameEmpty()) {
					// Without a hero name the login panel opens; see the comment above.
					game.showSecurityCodeDialog2();
				} else {
					game.showSafeCodeLoginPanel();
				}
			}else if(source == skillEffectToggle) {
				ServiceLocator.getInjector().getInstance(PlayerProfile.class).playerData.setSkEffect(skillEffectToggle.isChecked());
			}else if(source == skillEffectLabel) {
				// Same label-to-checkbox handling as the hide-damage row, stored with setSkEffect.
				skillEffectToggle.toggle();
				ServiceLocator.getInjector().getInstance(PlayerProfile.class).playerData.setSkEffect(skillEffectToggle.isChecked());
			}else if(source == userAgreementButton) {
				// In gmMode the platform opens the page; otherwise libGDX's Gdx.net.openURI does.
				if (GameConfig.gmMode) {
					game.getApp().getPlatform().openUrl("http://www.studio.example/yhxy.html");
				}else {
					Gdx.net.openURI("http://www.studio.example/yhxy.html");
				}
			}else if(source == privacyPolicyButton) {
				if (GameConfig.gmMode) {
					game.getApp().getPlatform().openUrl("http://www.studio.example/yszc.html");
				}else {
					Gdx.net.openURI("http://www.studio.example/yszc.html");
				}
			}
		}
	};

	/**
	 * Re-reads the localized strings for key-based texts. inviteButton and qqGroupLabel are
	 * null-checked because they exist only under showFps and outside offline mode.
	 */
	public void refreshTexts() {
		setMessage(GameUtil.getText("text_settings"));
		languageButton.setText(GameUtil.getText("text_switch_language"));
		hideDamageLabel.setText(GameUtil.getText("tip_hide_damage_label"));
		rateButton.setText(GameUtil.getText("text_rateme"));
		if(inviteButton != null) {
			inviteButton.setText(GameUtil.getText("text_invite_friends"));
		}
		if(qqGroupLabel != null) {
			qqGroupLabel.setText(GameUtil.getText("text_qqqun"));
		}
	}

	/**
	 * Copies the current volumes and enabled flags from SoundPlayer2, and the checkbox flags from
	 * PlayerProfile, into the widgets. The int cast truncates the labels; for example, a volume of
	 * 0.4 gives "40" and a slider value of 40.
	 */
	public void refreshValues() {
		PlayerProfile prof = ServiceLocator.getInjector().getInstance(PlayerProfile.class);
		SoundPlayer2 sln = ServiceLocator.getInjector().getInstance(SoundPlayer2.class);
		soundValueLabel.setText(String.valueOf((int)(sln.getSfxVolume()*100)));
		musicValueLabel.setText(String.valueOf((int)(sln.getMusicVolume()*100)));
		// If this changes a slider's value, its ChangeListener fires and writes that volume back
		// to SoundPlayer2.
		soundSlider.setValue(sln.getSfxVolume()*100);
		musicSlider.setValue(sln.getMusicVolume()*100);
		// setChecked raises a change event, not a click, so clickHandler does not run and
		// preferences are not rewritten here.
		musicToggle.setChecked(sln.isMusicEnabled());
		soundToggle.setChecked(sln.isSfxEnabled());

		// Once the flag is true the icon is removed and the field set to null, so later refreshes
		// skip it.
		if(prof.playerData.rated5 && doubleRewardIcon != null) {
			doubleRewardIcon.remove();
			doubleRewardIcon = null;
		}

		if(prof.playerData.invited && dailyRewardIcon != null) {
			dailyRewardIcon.remove();
			dailyRewardIcon = null;
		}

		// Keeps the checkboxes in step with playerData even when other code changes those flags.
		hideDamageToggle.setChecked(prof.playerData.hideDmgLabel);
		skillEffectToggle.setChecked(prof.playerData.isSkEffect());
	}
}
