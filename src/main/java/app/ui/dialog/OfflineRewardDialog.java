/*
 * Shows the offline earnings popup with a looping dragon animation, a message with the amount and
 * a claim button. The owner calls updateReward to work out the amount from offline minutes and
 * total score and store it in rewardCalc. Both the label and claim read that value, so
 * updateReward has to run before the player can claim. Clicking claim sends the amount to the
 * server. Only the success callback closes the dialog, credits silver coins or coins depending on
 * foreignLand, plays a sound and posts two bus events.
 */
package app.ui.dialog;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.TimeUtils;
import app.artifact.ActionParams;
import app.artifact.ActivityRecord;
import app.artifact.PlayerData;
import app.assets.FontAssets;
import app.assets.GameConfig2;
import app.assets.PlayerProfile;
import app.assets.PopupManager;
import app.assets.SoundPlayer2;
import app.assets.HeroRepository;
import di.EventBus;
import di.ServiceLocator;
import app.ui.widgets.EffectActor;
import app.util.SecureLong;
import app.util.UiUtils;
import ui.touch.TouchTextButton;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.AnimationStateData;
import game.skill.GameUtil;
import game.skill.ServerClient;

public class OfflineRewardDialog extends BaseConfirmDialog {
	private EffectActor dragonActor;
	private Label messageLabel5;
	private TouchTextButton claimButton;
	/**
	 * claim reads this when it sends the request and again inside the success callback, so an
	 * updateReward call in between changes what gets credited.
	 */
	private SecureLong rewardCalc = new SecureLong();
	/**
	 * Starts at 0, so the first click always passes the ten-second check. It is set before the
	 * server call, so a failed or slow request still blocks another claim for ten seconds.
	 */
	public long lastClaimTime;
	ClickListener claimListener = new ClickListener() {
		@Override
		public void clicked(InputEvent event, float x, float y) {
			if (event.getListenerActor() == claimButton) {
				claim();
			}
		}
	};

	public OfflineRewardDialog(PopupManager popups) {
		super(popups.getSkin());
		buildLayout();
	}

	private void claim() {
		long now = TimeUtils.millis();
		// ignore repeated claims within 10 seconds
		if (now - lastClaimTime < 10 * 1000) {
			return;
		}
		lastClaimTime = now;
		PlayerProfile playerProfile = ServiceLocator.get().getInstance(PlayerProfile.class);
		ServerClient serverClient = ServiceLocator.get().getInstance(ServerClient.class);
		// The request carries total score, hero level and the amount as a float. Nothing is
		// credited locally until onSuccess runs.
		ActionParams actionParams = new ActionParams(13);
		PlayerData playerData = playerProfile.playerData;
		actionParams.paramInt1 = playerData.getTotalScore(playerData.foreignLand);
		actionParams.paramInt2 = playerData.getHeroLevel();
		actionParams.paramFloat1 = rewardCalc.getValue();
		serverClient.connectServer(actionParams, true, new ServerClient.ConnectCallback() {
			@Override
			public void onSuccess(ActivityRecord record) {
				hide();
				// playerData is read from the profile again when the callback runs, rather than
				// reusing the reference taken when the request was sent.
				PlayerData playerData = playerProfile.playerData;
				// foreignLand is checked again here, so if it changed while the request was in
				// flight, the reward goes to the currency of the new state.
				if (playerData.foreignLand) {
					playerData.addCoin(rewardCalc.getValue(), 4);
					GameUtil.showTip(GameUtil.format("tip_get_something", new Object[]{GameUtil.getText("text_silver_coin_wealth") + " " + GameUtil.formatNumberShort(rewardCalc.getValue())}));
				} else {
					playerData.addMoneySrc(rewardCalc.getValue(), 6);
					GameUtil.showTip(GameUtil.format("tip_get_something", new Object[]{GameUtil.getText("text_coin_wealth") + " " + GameUtil.formatNumberShort(rewardCalc.getValue())}));
				}
				ServiceLocator.get().getInstance(SoundPlayer2.class).playSfx("sfx_purchase_coin.mp3");
				EventBus bus = ServiceLocator.get().getInstance(EventBus.class);
				bus.post(1016, null);
				bus.post(1007, null);
			}

			@Override
			public void onFailure(ActivityRecord record) {
			}
		});
	}

	private void buildLayout() {
		FontAssets fontAssets = ServiceLocator.get().getInstance(FontAssets.class);
		Table table = new Table();

		HeroRepository assets = ServiceLocator.get().getInstance(HeroRepository.class);
		AnimationStateData skeletonData = assets.getSkeleton("Butterfly_dragon");
		dragonActor = new EffectActor(fontAssets.batchPool, new Skeleton(skeletonData.getSkeletonData()), new AnimationState(skeletonData));
		dragonActor.getScene().setAnimation(0, "make_money", true);
		dragonActor.setOffset(58, 55);
		table.add(dragonActor).size(116, 151).expand().center().padTop(25);
		table.row();
		// The placeholder amount of 100 is replaced once updateReward runs.
		messageLabel5 = new Label(GameUtil.format("tip_offline_rewards_is", new Object[]{100}), fontAssets.getLabelStyle());
		table.add(messageLabel5).size(550, 70).padBottom(15);
		table.row();
		messageLabel5.setAlignment(Align.topLeft);
		messageLabel5.setWrap(true);
		messageLabel5.setColor(GameConfig2.darkTextColor);

		TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
		Drawable bg = Assets.newDrawable("btn_bg_purple");
		UiUtils.prepareDrawable(bg);
		style.up = bg;
		style.font = fontAssets.getMainFont();

		claimButton = new TouchTextButton(GameUtil.getText("text_claim"), style);
		table.add(claimButton).size(200, 60).padTop(10);

		claimButton.addListener(claimListener);

		setContent(table, 80, 50, 20, 50);
		setMinSize(650, 450);
		resetButtons();
		setCloseButtonVisible(true);
		// With back-closing off, the close button and a successful claim are the only ways shown
		// here to dismiss the dialog.
		setBackClosable(false);

		setMessage(GameUtil.getText("text_offline_rewards"));
	}


	public void updateReward(long logoutTime) {
		PlayerProfile playerProfile = ServiceLocator.get().getInstance(PlayerProfile.class);
		PlayerData playerData = playerProfile.playerData;

		boolean foreignLand = playerData.foreignLand;

		// The span closed by computeOfflineMoney just before message 27 (logoutTime is its end) is
		// in milliseconds; dividing by 1000 and then by 60 yields whole minutes. The integer
		// division truncates before the round.
		int offlineSeconds = Math.round(playerData.getOfflineMoneyMillis() / 1000 / 60);
		int level = playerProfile.playerData.getTotalScore(foreignLand);
		// The base reward is a polynomial in total score. At level 0 it is exactly 100000. At
		// level 10 the terms are 100000+100000+1000+50+10+0.1+0.013, which rounds to 201060.
		long baseReward = Math.round(level * 10000 + 100000 + Math.pow(level, 2) * 10 + Math.pow(level, 5) * 0.0005f + Math.pow(level, 6) * 0.00001f + Math.pow(level, 7) * 0.00000001f + Math.pow(level, 8) * 0.00000000013f);
		// the full reward is reached after 960 offline minutes
		float scale = Math.min(1f, (offlineSeconds / 960f));
		// The scale grows linearly up to its cap. With level 10 and 480 minutes the scale is 0.5,
		// giving 100530. The long cast drops any fraction instead of rounding.
		rewardCalc.setValue((long) (baseReward * scale));

		// The key follows foreignLand, so the text names the currency that claim will credit.
		messageLabel5.setText(GameUtil.format(playerProfile.playerData.foreignLand ?
				"tip_offline_foreign_rewards_is"
				:
				"tip_offline_rewards_is", new Object[]{GameUtil.formatNumberShort(rewardCalc.getValue())}));
	}
}
