/*
 * Blocks an endless run once its time is used up, offering to buy a ticket or to leave for the
 * chapter scene; neither the close button nor back dismisses it. While shown, act polls the
 * PlayerProfile every half second and, when endless time is above zero, hides itself and switches
 * the WaveController system back on. The purchase button leaves the dialog open so that this
 * polling can notice the ticket, and resetTimer restarts the polling clock for the next showing.
 */
package app.ui.dialog;

import app.assets.FontAssets;
import app.assets.PlayerProfile;
import app.assets.PopupManager;
import ui.touch.TouchTextButton;
import app.util.UiUtils;
import app.battle2.WaveController;
import di.ServiceLocator;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import game.skill.GameUtil;

public class EndlessTimeDialog extends BaseConfirmDialog {
	
	float elapsed;
	
	TouchTextButton exitButton;
	TouchTextButton purchaseButton;
	PopupManager host;
	
	/**
	 * A single listener serves both buttons and tells them apart by the actor it is attached to.
	 */
	ClickListener clickListener = new ClickListener() {
		@Override
		public void clicked(InputEvent event, float x, float y) {
			Actor actor = event.getListenerActor();
			if (actor == purchaseButton) {
				// Opens the ticket store (its category 7 item); the dialog stays open and act()
				// watches for the ticket.
				host.showEndlessTicket(null);
			} else if (actor == exitButton) {
				// Exit asks for confirmation first; only on confirm does it hide and leave the run
				// for the chapter scene at normal speed.
				host.showAlert(GameUtil.localize("tip_exit_to_chapter_scene"), 
						new Runnable() {
					@Override
					public void run() {
						hide();
						GameUtil.resetBattleSpeed();
					}
				});
			}
		}
	};

	public EndlessTimeDialog(PopupManager host) {
		super(host.getSkin());
		this.host = host;
		buildLayout();
	}
	
	private void buildLayout() {
		FontAssets fonts = ServiceLocator.get().getInstance(FontAssets.class);
		Table table = new Table();
		table.defaults().space(20);
		{
			Color grayColor = Color.valueOf("474745");
			Label tipLabel = new Label(GameUtil.localize("tip_endless_time_no_enough"), fonts.getLabelStyle());
			tipLabel.setColor(grayColor);
			tipLabel.setWrap(true);
			tipLabel.setFontScale(0.8f);
			tipLabel.setAlignment(Align.topLeft);
			
			final TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
			Drawable buDrawable = skin.newDrawable("btn_bg_purple");
			UiUtils.fixDrawable(buDrawable);
			style.up = buDrawable;
			style.font = fonts.getMainFont();
			
			final TextButton.TextButtonStyle style1 = new TextButton.TextButtonStyle();
			Drawable buDrawable1 = skin.newDrawable("btn_bg_green");
			UiUtils.fixDrawable(buDrawable1);
			style1.up = buDrawable1;
			style1.font = fonts.getMainFont();
			
			
			// The tip label is fixed at 400 wide so that its wrapping lines up with the two 400 by
			// 60 buttons below it.
			table.add(tipLabel).width(400);
			table.row();
			table.add(purchaseButton = new TouchTextButton(GameUtil.localize("tip_purchase_endless_tick"), style)).size(400, 60).padTop(20);
			table.row();
			table.add(exitButton = new TouchTextButton(GameUtil.localize("tip_exit_endless_model"), style1)).size(400, 60);
			table.row();
			
			exitButton.addListener(clickListener);
			purchaseButton.addListener(clickListener);
		}

		setContent(table, 100, 60, 30, 60);
		resetButtons();
		setMessage(GameUtil.localize("text_my_tips"));
		setCloseButtonVisible(false);
        setBackClosable(false);
	}
	
	@Override
	public void act(float delta) {
		super.act(delta);
		// Worked example: at 60 frames a second each delta is about 0.0167, so elapsed passes 0.5
		// after roughly 31 frames; the profile is then read and the count starts over.
		elapsed += delta;
		if (elapsed > 0.5f) {
			elapsed = 0;
			PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
			if (profile.playerData.getEndlessModelTime() > 0) {
				//有门票关闭对话框
				hide();
				// Pushing elapsed to -10 means any further act calls before the dialog leaves the
				// stage need about 10.5 seconds of accumulated time before the check can run
				// again; resetTimer brings it back to 0.
				this.elapsed = -10;
				// Switches the WaveController system on the game screen's engine back on (it went
				// passive when the time ran out), so the waves go on with the new ticket.
				this.host.getApp().getGameScreen().engine.getSystem(WaveController.class).a(false);
			}
		}
	}
	
	/**
	 * Sets the poll clock back to 0, undoing the -10 left after an automatic hide.
	 */
	public void resetTimer() {
		elapsed = 0;
	}
}
