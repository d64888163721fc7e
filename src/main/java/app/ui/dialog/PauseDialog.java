/*
 * Builds the in-battle pause menu: resume, restart and exit buttons, music and sound toggles with
 * 0 to 100 volume sliders, and an optional rate button, all in one column table. One shared click
 * listener picks its branch by the actor it is attached to. Restart and exit each go through a
 * confirmation alert and, when recharge is available, an internet time check before they post a
 * battle message event. buildLayout leaves the volume labels empty, so refreshState is what fills
 * them and syncs toggles, sliders and the restart button with current state. Closing through hide
 * always resumes the game screen.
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
import com.kusoman.game.core.RenderLoop;

import java.util.Calendar;

import app.artifact.BattleState;
import app.artifact.PlayerData;
import app.assets.FontAssets;
import app.assets.GameConfig;
import app.assets.GameConfig2;
import app.assets.GamePrefs;
import app.assets.GameState;
import app.assets.GameState;
import app.assets.GameScreen;
import app.assets.PaymentClient;
import app.assets.PlayerProfile;
import app.assets.PopupManager;
import app.assets.SoundPlayer2;
import app.assets.DateCallback;
import app.battle.MessageEvent;
import app.util.UiUtils;
import di.EventBus;
import di.ServiceLocator;
import game.skill.ActorUnregistrar;
import game.skill.GameUtil;
import ui.touch.TouchButton;
import ui.touch.TouchTextButton;

public class PauseDialog extends BaseConfirmDialog {
    
    /**
     * The checked state stands for sound effects being on: the listener writes it to the player
     * and prefs, and refreshState reads it back from the player.
     */
    private TouchButton soundToggle;
    
    /**
     * The checked state stands for music being on, handled the same way as soundToggle.
     */
    private TouchButton musicToggle;
    
    /**
     * Range 0 to 100 in steps of 1. The player and prefs hold volumes as 0 to 1, so values are
     * scaled by 100 in each direction.
     */
    private Slider musicSlider;
    
    private Slider soundSlider;
    
    /**
     * Empty after buildLayout; only the slider change listener and refreshState set its text.
     */
    private Label musicValueLabel;
    
    private Label soundValueLabel;
    
    private TouchTextButton resumeButton;
    
    /**
     * Enabled or disabled by refreshState according to the current level type.
     */
    private TouchTextButton restartButton;
    
    private TouchTextButton exitButton;
    
    private TouchTextButton rateButton;
    
    private TouchTextButton infoButton;
    
    /**
     * Removed and nulled in the rate branch of the listener; nulling makes a repeated press skip
     * the removal.
     */
    private Image rateImage;
    
    /**
     * Removed by refreshState once the player has rated.
     */
    private Image tipActor;
    
    private PopupManager host;
    
    /**
     * One listener serves every button and toggle. It plays the click sound first, for any actor,
     * then compares the listener actor by identity to choose a branch.
     */
    ClickListener buttonListener = new ClickListener() {
        
        @Override
        public void clicked(InputEvent event, float x, float y) {
            Actor actor = event.getListenerActor();
            ServiceLocator.getContainer().getInstance(SoundPlayer2.class).playClick();
            if (actor == resumeButton) {
                hide();
            } else if (actor == musicToggle) {
                SoundPlayer2 player = ServiceLocator.getContainer().getInstance(SoundPlayer2.class);
                player.setMusicEnabled(musicToggle.isChecked());
                GamePrefs.setMusicOn(musicToggle.isChecked());
                if (player.isMusicEnabled()) {
                    player.resumeMusic();
                }
            } else if (actor == soundToggle) {
                ServiceLocator.getContainer().getInstance(SoundPlayer2.class).setSfxEnabled(soundToggle.isChecked());
                GamePrefs.setSoundEffectOn(soundToggle.isChecked());
            } else if (actor == restartButton) {
            	// setDisabled does not stop listeners added with addListener. Without this check,
            	// a grayed restart button would still open the confirmation, though the click
            	// sound has already played.
            	if (restartButton.isDisabled()) {
            		return;
            	}
                // The Runnable runs only if the player confirms the alert.
                host.showAlert(GameUtil.getText("tip_restart_mission"), new Runnable() {
                    
                    @Override
                    public void run() {
                        // With recharge available, the restart waits for internet time.
                        // host.loginDialog is hidden inside the callback whatever the result.
                        if (GameUtil.isRechargeAvailable()) {
                            GameUtil.requestInternetTime(new DateCallback() {
                                
                                @Override
                                public void onCalendarChanged(Calendar cal) {
                                    host.loginDialog.hide();
                                    if (cal == null) {
                                        GameUtil.showTip(GameUtil.getText("tip_cannot_get_internet_time"));
                                    } else if (ServiceLocator.getContainer().getInstance(BattleState.class).isTimeOff(cal.getTimeInMillis())) {
                                        GameUtil.showTip(GameUtil.getText("tip_sync_time_error"));
                                    } else {
                                        MessageEvent msg = MessageEvent.create(19);
                                        ServiceLocator.getContainer().getInstance(GameScreen.class).eventBus.post(msg);
                                        // The sync time is recorded only on this path; the branch
                                        // without recharge posts the same event 19 but leaves
                                        // lastSyncTime untouched.
                                        ServiceLocator.getContainer().getInstance(BattleState.class).lastSyncTime = cal.getTimeInMillis();
                                    }
                                }
                            }, true);
                        } else {
                            host.loginDialog.hide();
    
                            MessageEvent msg = MessageEvent.create(19);
                            ServiceLocator.getContainer().getInstance(GameScreen.class).eventBus.post(msg);
                        }
                    }
                });
            } else if (actor == exitButton) {
                host.showAlert(GameUtil.getText("tip_exit_to_chapter_scene"), new Runnable() {
                    @Override
                    public void run() {
                        final BattleState s = ServiceLocator.getContainer().getInstance(BattleState.class);
                        final PlayerProfile src = ServiceLocator.getContainer().getInstance(PlayerProfile.class);
                        
                        if (GameUtil.isRechargeAvailable()) {
                            GameUtil.requestInternetTime(new DateCallback() {
                                
                                @Override
                                public void onCalendarChanged(Calendar cal) {
                                    host.loginDialog.hide();
                                    if (cal == null) {
                                        // Failing to fetch time on exit also counts a timeout in
                                        // the player data and posts event 1007 besides the tip,
                                        // which the restart path does not do.
                                        src.playerData.mapTimeout++;
                                        GameUtil.showTip(GameUtil.getText("tip_cannot_get_internet_time"));
                                        ServiceLocator.getContainer().getInstance(EventBus.class).post(1007, null);
                                    } else if (s.isTimeOff(cal.getTimeInMillis())) {
                                        GameUtil.showTip(GameUtil.getText("tip_sync_time_error"));
                                    } else {
                                    	// The successful exit runs in this order: clear flagZ,
                                    	// report the chapter failure with reason "exit", post
                                    	// battle event 20, post the level id on 1076, post 1024,
                                    	// then put the render loop back to 60 frames per second.
                                    	GameState.flagZ = false;
                                        ServiceLocator.getContainer().getInstance(PaymentClient.class).reportChapterFail(s.levelData.id, s.stage, "exit");
                                        MessageEvent msg = MessageEvent.create(20);
                                        ServiceLocator.getContainer().getInstance(GameScreen.class).eventBus.post(msg);
                                        ServiceLocator.getContainer().getInstance(EventBus.class).post(1076, Integer.valueOf(s.levelData.id));
                                        ServiceLocator.getContainer().getInstance(EventBus.class).post(1024, null);
                                        ServiceLocator.getContainer().getInstance(RenderLoop.class).setFrameRate(60.0F);
                                    }
                                }
                            }, true);
                        } else {
                            host.loginDialog.hide();
                            // Without recharge there is no time check: the battle goes back to
                            // the chapter scene at once.
                            GameUtil.exitGame();
                        }
                    }
                });
            } else if (actor == rateButton) {
                // Low-performance mode replaces rating with the overlay flash.
                if (GameConfig.lowPerformance) {
                    host.getApp().getOverlay().showFlash();
                } else {
                    PlayerProfile pf = ServiceLocator.getContainer().getInstance(PlayerProfile.class);
                    // On iOS or a whitelisted channel the rating opens directly and the reward is
                    // granted here. rated5 guards it so it is paid once: addDiamondSrc(20, 2),
                    // five of item 5002, then events 1016 and 1007.
                    if (Gdx.app.getType() == Application.ApplicationType.iOS || GameConfig2.whitelistChannels.contains(GameConfig.channelId)) {
                        host.getApp().getPlatform().rate();
                        PlayerData pd = pf.playerData;
                        if (!pd.rated5) {
                            pd.rated5 = true;
                            pd.addDiamondSrc(20, 2);
                            pf.playerData.addItem(5002, 5);
                            ServiceLocator.getContainer().getInstance(EventBus.class).post(1016, null);
                            ServiceLocator.getContainer().getInstance(EventBus.class).post(1007, null);
                        }
                    } else {
                        // Other channels offer the rate reward dialog for as long as rated5 is
                        // unset; that dialog sets it when the reward is claimed.
                        if (!pf.playerData.rated5) {
                            host.showRateRewardDialog();
                        } else {
                            host.getApp().getPlatform().rate();
                        }
                    }
                }
                
                // Runs after every branch above, including low-performance mode.
                if (rateImage != null) {
                    rateImage.remove();
                    rateImage = null;
                }
                
            } else if (actor == infoButton) {
                host.showGameInfoDialog();
            }
        }
    };

    public PauseDialog(PopupManager host) {
        super(host.getSkin());
        this.host = host;
        buildLayout();
    }
    
    /**
     * The battle stepper runs again after every close, whether closed by the resume button or
     * otherwise (a restart or an exit is handled by the stepper, which the pause stopped).
     */
    @Override
    public void hide() {
    	super.hide();
    	host.getApp().getGameScreen().resume();
    }
    
    private void buildLayout() {
        FontAssets fontAssets = ServiceLocator.getContainer().getInstance(FontAssets.class);
        Skin skin = fontAssets.getSkin();
        Table wrapper = new Table();
        // Every cell defaults to full width with 5 of spacing, so buttons stretch across the
        // column unless a cell overrides it.
        wrapper.defaults().space(5f).expandX().fillX();
        
        final TextButton.TextButtonStyle menuButtonStyle = new TextButton.TextButtonStyle();
        {
            Drawable d = skin.newDrawable("btn_lv_up");
            UiUtils.fixDrawable(d);
            menuButtonStyle.up = d;
            menuButtonStyle.font = fontAssets.getMainFont();
            d = skin.newDrawable("btn_bg_gray");
            UiUtils.fixDrawable(d);
            // The gray disabled drawable is what shows restart as unavailable after refreshState
            // disables it.
            menuButtonStyle.disabled = d;
        }
        
        final TextButton.TextButtonStyle warningButtonStyle = new TextButton.TextButtonStyle();
        {
            Drawable d = skin.newDrawable("btn_bg_red");
            UiUtils.fixDrawable(d);
            warningButtonStyle.up = d;
            warningButtonStyle.font = fontAssets.getMainFont();
        }
        
        final TextButton.TextButtonStyle positiveButtonStyle = new TextButton.TextButtonStyle();
        {
            Drawable d = skin.newDrawable("btn_bg_green");
            UiUtils.fixDrawable(d);
            positiveButtonStyle.up = d;
            positiveButtonStyle.font = fontAssets.getMainFont();
        }

        String qqStr = null;
        if (!GameConfig.offlineMode) {
            qqStr = GameUtil.getText("text_qqqun");
            // If the localized text contains "QQ", it is replaced wholesale by
            // GameState.world.qq.
            if (qqStr.contains("QQ")) {
                qqStr = GameState.world.qq;
            } 
    
            Label qqLabel = new Label(qqStr, fontAssets.getLabelStyle());
            wrapper.add(qqLabel).center().padTop(5);
            qqLabel.setFontScale(0.7f);
            qqLabel.setColor(Color.valueOf("7f671e"));
            qqLabel.setAlignment(Align.center);
            wrapper.row();
        } else {
            // Offline mode puts an empty 20-high cell where the text row would be, so the buttons
            // below keep roughly their position.
            wrapper.add().padTop(5).height(20);
            wrapper.row();
        }
        
        resumeButton = new TouchTextButton(GameUtil.getText("text_resume"), menuButtonStyle);
        wrapper.add(resumeButton).padBottom(15f).height(50f);
        wrapper.row();
        
        restartButton = new TouchTextButton(GameUtil.getText("text_restart"), menuButtonStyle);
        wrapper.add(restartButton).padBottom(15f).height(50f);
        wrapper.row();

        exitButton = new TouchTextButton(GameUtil.getText("text_exit"), warningButtonStyle);
        wrapper.add(exitButton).height(50f);
        wrapper.row();
        
        Table musicPanel = new Table();
        Slider.SliderStyle sliderStyle = new Slider.SliderStyle();
        // One style object serves both sliders.
        sliderStyle.background = skin.getDrawable("bar_brown");
        sliderStyle.knob = skin.getDrawable("cursor_pb");
        sliderStyle.knobAfter = skin.getDrawable("bar_gray");
        
        // With zero left and right widths, the knob travels across the slider's full width instead
        // of being inset by the drawables' edges.
        sliderStyle.background.setLeftWidth(0);
        sliderStyle.background.setRightWidth(0);
        sliderStyle.knobAfter.setLeftWidth(0);
        sliderStyle.knobAfter.setRightWidth(0);
        
        musicSlider = new Slider(0, 100, 1f, false, sliderStyle);
        soundSlider = new Slider(0, 100, 1f, false, sliderStyle);
        // These values are set before the change listeners are attached, so nothing fires here and
        // the value labels stay empty. A saved volume of 0.35 puts the knob at 35.
        soundSlider.setValue(GamePrefs.getSoundVolume() * 100f);
        musicSlider.setValue(GamePrefs.getMusicVolume() * 100f);
        soundSlider.addListener(new ChangeListener() {
            
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // The value goes back to the player as a fraction, so 35 becomes 0.35, while the
                // label shows the int-truncated 35.
                float v = soundSlider.getValue();
                soundValueLabel.setText(String.valueOf((int)soundSlider.getValue()));
                ServiceLocator.getContainer().getInstance(SoundPlayer2.class).setSfxVolume(v / 100f);
            }
        });
        musicSlider.addListener(new ChangeListener() {
            
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Same conversion as the sound slider, applied to music volume.
                float v = musicSlider.getValue();
                musicValueLabel.setText(String.valueOf((int)musicSlider.getValue()));
                ServiceLocator.getContainer().getInstance(SoundPlayer2.class).setMusicVolume(v / 100f);
            }
        });
        
        musicToggle = new TouchButton(skin.getDrawable("icon_music_off"), null, skin.getDrawable("icon_music_on"));
        musicPanel.add(musicToggle);
        musicPanel.add(musicSlider).expandX().fillX().center();
        musicValueLabel = new Label("", fontAssets.getLabelStyle());
        musicPanel.add(musicValueLabel).padLeft(10);
        musicValueLabel.setFontScale(0.8f);
        musicValueLabel.setColor(Color.valueOf("907012"));
        
        wrapper.add(musicPanel).expandX().fillX().padTop(30);
        wrapper.row();
        
        Table soundPanel = new Table();
        soundToggle = new TouchButton(skin.getDrawable("icon_sound_off"), null, skin.getDrawable("icon_sound_on"));
        soundPanel.add(soundToggle);
        soundPanel.add(soundSlider).expandX().fillX().center();
        soundValueLabel = new Label("", fontAssets.getLabelStyle());
        soundPanel.add(soundValueLabel).padLeft(10);
        soundValueLabel.setFontScale(0.8f);
        soundValueLabel.setColor(Color.valueOf("907012"));
        wrapper.add(soundPanel).expandX().fillX().padTop(25);
        wrapper.row();
        
        if (GameConfig.lowPerformance) {
            // Fixed text shown only in low-performance mode, unlike the other labels, which come
            // from text keys.
            Label tipLabel = new Label("(部分机型开启音效可能影响性能，请关闭音效)", fontAssets.getLabelStyle());
            tipLabel.setColor(Color.valueOf("7f671e"));
            tipLabel.setAlignment(Align.center);
            tipLabel.setFontScale(0.7f);
            wrapper.add(tipLabel).expandX().fillX();
            wrapper.row();
        }
        
        if (GameConfig.chatEnabled) {
            // The label key switches with lowPerformance, matching the listener, which shows the
            // overlay flash in that mode instead of rating.
            rateButton = new TouchTextButton(GameUtil.getText(GameConfig.lowPerformance ? "tip_gamepad_op" : "text_rateme"), menuButtonStyle) {
                @Override
                public boolean onTouch(InputEvent event, int keycode) {
                    // Navigation keys move away from this button onto the sound toggle
                    if (keycode == 19 || keycode == 51 || keycode == 21 || keycode == 22 || keycode == 29) {
                        ActorUnregistrar.unregisterActor(soundToggle);
                        return true;
                    }
                    return super.onTouch(event, keycode);
                }
            };
            wrapper.add(rateButton).padBottom(15f).height(50f).padTop(30f);
            rateButton.addListener(buttonListener);
            wrapper.row();
        } else {
            // Without chat, the rate row becomes an empty cell with the same height and padding,
            // keeping the rows below in place.
            wrapper.add().padBottom(15f).height(50f).padTop(30f);
            wrapper.row();
        }
        
        // The trailing expanding cell takes the leftover height, so the rows stay packed at the
        // top.
        wrapper.add().expand();
        
        PlayerProfile pf = ServiceLocator.getContainer().getInstance(PlayerProfile.class);
        if (!pf.playerData.rated5 && GameConfig.chatEnabled) {
        }
 
        // Listeners are attached only after all widgets exist. rateButton gets its listener when
        // it is created, because it exists only when chat is enabled.
        resumeButton.addListener(buttonListener);
        restartButton.addListener(buttonListener);
        exitButton.addListener(buttonListener);
        musicToggle.addListener(buttonListener);
        soundToggle.addListener(buttonListener);
        setContent(wrapper, 80f, 40f, 0f, 40f);
        resetButtons();
        setMinSize(500, 600);
        setMessage(GameUtil.getText("text_menu"));
    }
    
    /**
     * Pushes the sound player's live state into the widgets; a volume of 0.349 shows as 34 because
     * the cast truncates. The setValue calls that follow fire the change listeners when a value
     * differs, and those rewrite the same label and volume.
     */
    public void refreshState() {
        PlayerProfile pf = ServiceLocator.getContainer().getInstance(PlayerProfile.class);
        SoundPlayer2 soundPlayer = ServiceLocator.getContainer().getInstance(SoundPlayer2.class);
        soundValueLabel.setText(String.valueOf((int)(soundPlayer.getSfxVolume() * 100f)));
        musicValueLabel.setText(String.valueOf((int)(soundPlayer.getMusicVolume() * 100f)));
        soundSlider.setValue(soundPlayer.getSfxVolume() * 100f);
        musicSlider.setValue(soundPlayer.getMusicVolume() * 100f);
        musicToggle.setChecked(soundPlayer.isMusicEnabled());
        soundToggle.setChecked(soundPlayer.isSfxEnabled());
        
        {
            // Removes the tip image once rated5 is set; nulling it stops later calls from removing
            // it again.
            if (pf.playerData.rated5) {
                if (tipActor != null) {
                    tipActor.remove();
                    tipActor = null;
                }
            }
        }
        
        // Restart is offered only for level types 1, 2, 6, 101, 102 and 103. For any other type
        // the button is disabled and the listener ignores its clicks.
        int mode = ServiceLocator.getContainer().getInstance(BattleState.class).levelData.type;
        if (mode == 1 || mode == 2 || mode == 6 || mode == 101 || mode == 102 || mode == 103) {
            restartButton.setDisabled(false);
        } else {
        	restartButton.setDisabled(true);
        }
    }
}
