/*
 * Shows the ending scene: a typewriter message under a top banner and, once the text has finished,
 * a stats panel that a tap on the banner brings up in its place. A further tap while the stats are
 * visible asks for confirmation, then stops the music and posts exit events. The background track
 * is queued for asynchronous loading when the UI is built. act() polls the asset loader every
 * frame until the track is ready, then loops it and restarts it from the start about every 72
 * seconds. start() shows the message again and hides the stats so the panel can be reused.
 */
package app.reincarnation;

import app.assets.FontAssets;
import app.assets.GameScreen;
import app.assets.PlayerProfile;
import app.support.QrCodeGenerator;
import app.assets.SoundPlayer2;
import app.battle.MessageEvent;
import app.screens.EndingScreen2;
import app.ui.TypewriterLabel;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.kusoman.game.core.ScreenSize;
import di.EventBus;
import di.ServiceLocator;
import game.skill.GameUtil;

import java.text.NumberFormat;
import java.util.Locale;

public class EndingPanel extends WidgetGroup
{
	TypewriterLabel tipLabel;
	StatsPanel statsPanel;
	Image topBanner;
	Image tapArea;
	EndingScreen2 screen;
	Music bgMusic;
	/**
	 * False until the asset loader reports that loading has finished; until then act() keeps
	 * polling.
	 */
	boolean musicLoaded;
	/**
	 * Seconds since the last playMusic() call; act() restarts the track once this passes 72.
	 */
	float elapsed;

	public EndingPanel(EndingScreen2 screen)
	{
		this.screen = screen;
		setSize(ScreenSize.width, ScreenSize.height);

		buildUi();
	}

	/**
	 * elapsed is reset even when music is missing or disabled, so act() checks again only after
	 * another 72 seconds instead of on every frame.
	 */
	private void playMusic()
	{
		elapsed = 0;
		if (bgMusic == null)
			return;
		final SoundPlayer2 soundPlayer = ServiceLocator.get().getInstance(SoundPlayer2.class);
		bgMusic.setVolume(soundPlayer.getMusicVolume());
		if (soundPlayer.isMusicEnabled())
		{
			// Stopping before play restarts the track from the beginning instead of continuing
			// from its current position.
			bgMusic.stop();
			bgMusic.play();
			MessageEvent message = MessageEvent.create(78);
			ServiceLocator.get().getInstance(GameScreen.class).eventBus.post(message);
		}
	}

	private void buildUi()
	{
		FontAssets fonts = ServiceLocator.get().getInstance(FontAssets.class);
		Skin skin = fonts.getSkin();

		float padRight = 40;
		float padTop = 10;

		topBanner = new Image(skin.newDrawable("ending_top_decobg"));
		topBanner.setSize(getWidth() - 40, 200);
		// The banner spans the width less 40 pixels, is centred horizontally and sits 10 pixels
		// below the top edge.
		topBanner.setPosition((getWidth() - topBanner.getWidth()) / 2, getHeight() - topBanner.getHeight() - padTop);
		addActor(topBanner);

		tipLabel = new TypewriterLabel(GameUtil.localizeFormat("tip_ending_text2", GameUtil.getUserName()),
				fonts.getLabelStyle());
		tipLabel.setAlignment(Align.topLeft);
		tipLabel.setWrap(true);
		tipLabel.setFontScale(0.8f);
		tipLabel.setCharsPerSecond(20);
		tipLabel.setColor(Color.WHITE);
		tipLabel.setSize(1200, 150);
		// The 1200×150 message is centred and sits 30 pixels below the top, over the banner.
		tipLabel.setPosition((getWidth() - tipLabel.getWidth()) / 2, getHeight() - tipLabel.getHeight() - 30);
		addActor(tipLabel);

		Image image = new Image(skin.getDrawable("ic_tap_next"));
		image.pack();
		image.setPosition(getWidth() - padRight - image.getWidth(), topBanner.getY() + 10);
		addActor(image);

		// An Image with no drawable serves as an invisible hit area, so only the banner region
		// reacts to taps.
		tapArea = new Image();
		tapArea.setBounds(topBanner.getX(), topBanner.getY(), topBanner.getWidth(), topBanner.getHeight());
		tapArea.addListener(clickListener);
		addActor(tapArea);

		// The load is only queued here; the Music object can be fetched only after fonts.update()
		// reports completion in act().
		fonts.load("sounds/game_maoudamashii_3_theme14.mp3", Music.class);
		musicLoaded = false;
	}

	ClickListener clickListener = new ClickListener()
	{
		@Override
		public void clicked(InputEvent event, float x, float y)
		{
			// Two stages: with the stats showing, a tap asks for confirmation to exit. Otherwise a
			// tap opens the stats only after the typewriter has finished, so taps made while the
			// text is typing are ignored.
			if (statsPanel != null && statsPanel.isVisible())
			{
				screen.getApp().getDialogs()
						.showAlert(GameUtil.localize("tip_exit_ending_scene_prompt"), new Runnable()
						{
							@Override
							public void run()
							{
								// bgMusic is still null if the track never finished loading.
								if (bgMusic != null)
									bgMusic.stop();
								MessageEvent message = MessageEvent.create(26);
								screen.getApp().getGameScreen().eventBus.post(message);
								ServiceLocator.get().getInstance(EventBus.class)
										.post(1024, null);
							}
						});
			}
			else if (tipLabel.isFinished())
				showStats();
		}
	};

	private void showStats()
	{
		// The panel is created on first use and then kept. refresh() runs on every showing so the
		// figures reflect the current profile.
		if (statsPanel == null)
		{
			statsPanel = new StatsPanel();
			statsPanel.setSize(1200, 170);
			// Uses the same size and offset as the message label, so the stats appear exactly
			// where the text was.
			statsPanel.setPosition((getWidth() - statsPanel.getWidth()) / 2, getHeight() - statsPanel.getHeight() - 30);
			addActor(statsPanel);
		}
		statsPanel.refresh();
		statsPanel.setVisible(true);
		tipLabel.setVisible(false);
	}

	@Override
	public void act(float delta)
	{
		super.act(delta);

		elapsed += delta;
		if (!musicLoaded)
		{
			FontAssets fonts = ServiceLocator.get().getInstance(FontAssets.class);
			// Each call advances loading; when it reports true, the track is fetched, set to loop
			// and started once.
			if (fonts.update())
			{
				bgMusic = fonts.get("sounds/game_maoudamashii_3_theme14.mp3", Music.class);
				bgMusic.setLooping(true);
				musicLoaded = true;
				playMusic();
			}
		}
		else if (elapsed > 72)
			playMusic();
	}

	/**
	 * Arranged as the player avatar on the left, a middle column with a header and four stat
	 * lines, and a right column holding a QR code and a tap prompt.
	 */
	class StatsPanel extends Table
	{
		Label headerLabel;
		Label tapLabel;
		Label timeLabel;
		Label diamondLabel;
		Label moneyLabel;

		public StatsPanel()
		{
			FontAssets fonts = ServiceLocator.get().getInstance(FontAssets.class);

			Skin skin = fonts.getSkin();

			Image image = new Image(skin.getDrawable("avatar_player_golden"), Scaling.fit);
			add(image).align(Align.topLeft).padLeft(15).size(55).padTop(5);

			Table table = new Table();
			table.defaults().space(8).expandX().left();
			table.add(headerLabel = new Label(GameUtil.localizeFormat("tip_complete_stat", GameUtil.getUserName()),
					fonts.getLabelStyle())).padBottom(4);
			table.row();
			headerLabel.setFontScale(0.9f);
			headerLabel.setColor(new Color(252f / 255.0f, 177f / 255.0f, 96f / 255.0f, 1));
			table.add(tapLabel = new Label("", fonts.getLabelStyle()));
			table.row();
			tapLabel.setFontScale(0.7f);
			table.add(timeLabel = new Label("", fonts.getLabelStyle()));
			table.row();
			timeLabel.setFontScale(0.7f);
			table.add(diamondLabel = new Label("", fonts.getLabelStyle()));
			table.row();
			diamondLabel.setFontScale(0.7f);
			table.add(moneyLabel = new Label("", fonts.getLabelStyle()));
			table.row();
			moneyLabel.setFontScale(0.7f);
			add(table).expand().fill().pad(10, 20, 10, 20);

			table = new Table();

			QrCodeGenerator qrGen = ServiceLocator.get().getInstance(QrCodeGenerator.class);
			// The QR code is generated once, when the panel is built, and wrapped in a new Texture
			// for display.
			Pixmap pixmap = qrGen.createQrPixmap("http://promo.example/ms/index.shtml");
			image = new Image(new TextureRegionDrawable(new TextureRegion(new Texture(pixmap))), Scaling.fit);
			table.add(image).size(128);
			table.row();
			Label tapMoreLabel = new Label(GameUtil.localize("tip_tap_to_next2"), fonts.getLabelStyle());
			table.add(tapMoreLabel).center().padTop(10).bottom();
			tapMoreLabel.setFontScale(0.7f);

			add(table).expandY().fillY().padRight(15);
		}

		public void refresh()
		{
			PlayerProfile playerProfile = ServiceLocator.get().getInstance(PlayerProfile.class);
			// Locale.US fixes the grouping separators whatever the device locale, so 1234567 is
			// formatted as "1,234,567".
			NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);

			long totalTaps = playerProfile.playerData.getAchievement(3).getValue();
			long totalMoney = playerProfile.playerData.getTotalMoneySrc() + playerProfile.playerData.getTotalCoinSrc();
			int totalDiamonds = playerProfile.playerData.getDiamondSrc(3)
					+ playerProfile.playerData.getTraceS6Value(2);
			int gameTime = (int)playerProfile.playerData.gameTime;
			// The division happens before the multiplication, so the result moves in steps of 100;
			// for example, 40000 taps give 40000 / 18000 = 2, then 200.
			int totalTaps2 = (int)(totalTaps / 18000 * 100);

			// For gameTime 90061 seconds this gives 1 day, 90061 % 86400 / 3600 = 1 hour, and
			// 90061 % 3600 / 60 = 1 minute.
			int days = gameTime / 86400;
			int hours = gameTime % 86400 / 3600;
			int minutes = gameTime % 3600 / 60;

			// The diamond total first goes through integer division by 25, then float division by
			// 50, and is then rounded; for example, 2600 gives 104, then 2.08, then 2.
			int meteorsCount = Math.round(totalDiamonds / 25 / 50f);

			// One more is added when the two land energy values sum to at least 1.
			if (playerProfile.playerData.landEnergy.land1.getValue() + playerProfile.playerData.landEnergy.land2.getValue() >= 1)
				meteorsCount++;

			String meteorsPerHit = "0.5";
			// A count of 1 shows "0.5"; any other count shows (count + 1) / 2 under integer
			// division, so 4 gives "2" and 0 gives "0".
			if (meteorsCount == 1)
				meteorsPerHit = "0.5";
			else
				meteorsPerHit = numberFormat.format((meteorsCount + 1) / 2);

			tapLabel.setText(GameUtil.localizeFormat("tip_statistics_tap", numberFormat.format(totalTaps),
					numberFormat.format(totalTaps2)));
			timeLabel.setText(GameUtil.localizeFormat("tip_statistics_game_time", numberFormat.format(gameTime), days,
					hours, minutes));
			diamondLabel.setText(GameUtil.localizeFormat("tip_statistics_iap_diamonds", totalDiamonds, meteorsPerHit));
			// Language 2 selects the _cn string key and a divisor of 1,300,000,000; every other
			// language uses 7,500,000,000. For example, a total of 15,000,000,000 shows 2 units
			// under the second divisor.
			if (GameUtil.getLanguage() == 2)
			{
				long unitValue = 1300000000;
				long moneyUnits = totalMoney / unitValue;
				moneyLabel.setText(GameUtil.localizeFormat("tip_statistics_money_cn",
						GameUtil.formatMoneyValue(totalMoney), numberFormat.format(moneyUnits)));
			}
			else
			{
				long unitValue = 7500000000L;
				long moneyUnits = totalMoney / unitValue;
				moneyLabel.setText(GameUtil.localizeFormat("tip_statistics_money_global",
						GameUtil.formatMoneyValue(totalMoney), numberFormat.format(moneyUnits)));
			}
		}
	}

	public void start()
	{
		// If the track has not loaded yet, act() starts it as soon as loading completes.
		if (musicLoaded && bgMusic != null)
			playMusic();

		// The message is rebuilt here, so the current user name is used again on each start.
		tipLabel.setFullText(GameUtil.localizeFormat("tip_ending_text2", GameUtil.getUserName()));
		tipLabel.setVisible(true);
		if (statsPanel != null)
			statsPanel.setVisible(false);
	}
}
