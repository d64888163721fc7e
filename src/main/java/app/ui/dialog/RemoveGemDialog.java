/*
 * Builds and drives a confirmation dialog that removes one attribute from a gem for a cost in
 * diamonds, golden fragments and two counted items (ids 5002 and 5003). A caller first passes the
 * gem and attribute to refresh. refresh stores them and fills the cost labels and the plus buttons
 * from the player's current balances. One shared click listener then handles the remove button and
 * both plus buttons. Removing checks the balances, asks for confirmation through the host's alert,
 * then checks again together with a currency-consistency test, and spends only after the
 * synthesizer reports success.
 */
package app.ui.dialog;

import app.artifact.GemBag;
import app.assets.FontAssets;
import app.assets.PlayerProfile;
import app.assets.PopupManager;
import app.assets.SoundPlayer2;
import app.ui.ScaleButton;
import app.util.UiUtils;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;
import di.EventBus;
import di.ServiceLocator;
import game.skill.GameUtil;
import game.skill.Synthesizer;
import ui.touch.TouchTextButton;

public class RemoveGemDialog extends BaseConfirmDialog {
	Label attrLabel;
	ScaleButton gemAddButton;
	ScaleButton attrAddButton;
	Label diamondLabel;
	Label goldenLabel;
	Label parkLabel;
	Label silverLabel;
	TouchTextButton removeButton;
	/**
	 * Set by refresh and read by the confirm callback, so refresh has to run before the remove
	 * button is pressed; until then both fields hold null.
	 */
	GemBag.GemInfo selectedGem;
	GemBag.GemAttr selectedSlot;

	/**
	 * Shared by the remove button and both plus buttons, which each register this same instance.
	 * The branch is chosen by comparing the listener actor against each field, so a click coming
	 * from any other actor does nothing.
	 */
	ClickListener clickListener = new ClickListener() {
		@Override
		public void clicked(InputEvent event, float x, float y) {
			Actor target = event.getListenerActor();
			final PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
			if (target == removeButton) {
				ServiceLocator.get().getInstance(SoundPlayer2.class).playClick();
				// Pre-check before the alert opens: at least 100 diamonds, 50 golden fragments, 40
				// of item 5002 and 30 of item 5003. If any is short, only a red toast appears and
				// no alert is shown.
				if (profile.playerData.getDiamond() < 100 ||
						profile.playerData.getFragment() < 50 ||
						profile.playerData.getItemCount(5002) < 40 ||
						profile.playerData.getItemCount(5003) < 30) {
					host.getApp().getToaster().showMessage(GameUtil.getText("tip_levelup_no_available"), Color.RED);
					return;
				}
				host.showAlert(GameUtil.getText("tip_remove_gem_info"), new Runnable() {
					@Override
					public void run() {
						// The balance is checked again inside the confirm callback because
						// currencies can change while the alert is open; without it the spends
						// below could run on a short balance, or on one its ledger does not explain.
						if (profile.playerData.getDiamond() < 100 ||
								profile.playerData.getFragment() < 50 ||
								profile.playerData.getItemCount(5002) < 40 ||
								profile.playerData.getItemCount(5003) < 30 ||
								!GameUtil.checkCurrencyConsistent(profile.playerData)) {
							return;
						}
						// All four costs are taken only once the removal succeeds, so if removeItem
						// returns false nothing is spent and the dialog stays open.
						Synthesizer synth = ServiceLocator.get().getInstance(Synthesizer.class);
						if (synth.removeItem(selectedGem, selectedSlot)) {
							profile.playerData.spendDiamond(100, 18);
							profile.playerData.spendFragment(50);
							profile.playerData.consumeItem(5002, 40);
							profile.playerData.consumeItem(5003, 30);
							hide();
							// The trader on the host may be null; when present, appraise is called
							// with the gem that was just changed.
							if (host.gemTrader != null) {
								host.gemTrader.appraise(selectedGem, true);
							}
						}
					}
				});
			} else if (target == gemAddButton) {
				host.showDiamondShortage();
			} else if (target == attrAddButton) {
				// Example: with 32 fragments, need is 18 and price is 72. refresh shows this
				// button only while fragments are below 50, which keeps need positive at that
				// moment. Both values are fixed at click time, not when the alert is confirmed.
				int current = profile.playerData.getFragment();
				int need = 50 - current;
				// each missing golden fragment costs 4 diamonds
				final int price = need * 4;
				host.showAlert(GameUtil.formatText("tip_your_golden_fragment", current, price, need), new Runnable() {
					@Override
					public void run() {
						// The diamond spend is the gate: fragments are added and the two events
						// are posted only when it returns true. Otherwise the host's shortage flow
						// opens.
						if (profile.playerData.spendDiamond(price, 16)) {
							profile.playerData.addFragment(need);
							ServiceLocator.get().getInstance(EventBus.class).post(1016, null);
							ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
						} else {
							host.showDiamondShortage();
						}
					}
				});
			}
		}
	};
	PopupManager host;

	/**
	 * All widgets are built once here, so refresh only changes their text and visibility. The host
	 * supplies the skin and is kept for alerts, toasts and the trader.
	 */
	public RemoveGemDialog(PopupManager host) {
		super(host.getSkin());
		this.host = host;

		buildUi();
	}

	private void buildUi() {
		FontAssets assets = ServiceLocator.get().getInstance(FontAssets.class);
		Table materialTable = new Table();
		materialTable.defaults().space(4f);
		Drawable drawable = skin.newDrawable("bg1");
		UiUtils.prepareDrawable(drawable);
		materialTable.setBackground(drawable);
		materialTable.pad(10f);
		// Spans both columns; its text is replaced by refresh with the formatted attribute.
		materialTable.add(attrLabel = new Label("", assets.getLabelStyle())).center().colspan(2).padBottom(10f).padTop(10f);
		attrLabel.setColor(Color.YELLOW);
		materialTable.row();
		Label label = new Label(GameUtil.getText("tip_remove_gem_info"), assets.getLabelStyle());
		materialTable.add(label).colspan(2).left().padLeft(15f);
		label.setFontScale(0.7f);
		materialTable.row();
		materialTable.add(new Image(skin.newDrawable("line_white"))).expandX().fillX().height(1f).pad(5f, 10f, 5f, 10f).colspan(2);
		materialTable.row();

		// Three-column grid of cost rows: an icon, a count label, and a plus button in the first
		// two rows only. The last two rows add an empty 25-unit cell so the columns line up.
		Table table1 = new Table();
		Color orange = Color.valueOf("4ba4c2");
		table1.defaults().space(15f);
		table1.add(new Image(skin.getDrawable("diamond"), Scaling.fit)).size(25f);
		table1.add(diamondLabel = new Label("x 50", assets.getLabelStyle())).left();
		diamondLabel.setFontScale(0.7f);
		diamondLabel.setColor(orange);
		table1.add(gemAddButton = new ScaleButton(skin.getDrawable("ic_btn_add"))).size(25f);
		table1.row();
		table1.add(new Image(skin.getDrawable("fragment_golden"), Scaling.fit)).size(25f);
		table1.add(goldenLabel = new Label("x 50", assets.getLabelStyle())).left();
		goldenLabel.setFontScale(0.7f);
		goldenLabel.setColor(orange);
		table1.add(attrAddButton = new ScaleButton(skin.getDrawable("ic_btn_add"))).size(25f);
		table1.row();
		table1.add(new Image(skin.getDrawable("fragment_park"), Scaling.fit)).size(25f);
		table1.add(parkLabel = new Label("x 40", assets.getLabelStyle())).left();
		parkLabel.setFontScale(0.7f);
		parkLabel.setColor(orange);
		table1.add().size(25f);
		table1.row();
		table1.add(new Image(skin.getDrawable("fragment_silver"), Scaling.fit)).size(25f);
		table1.add(silverLabel = new Label("x 40", assets.getLabelStyle())).left();
		silverLabel.setFontScale(0.7f);
		silverLabel.setColor(orange);
		table1.add().size(25f);
		table1.row();
		// Only the plus buttons are wired here; the remove button gets the same listener after it
		// is created below.
		gemAddButton.addListener(clickListener);
		attrAddButton.addListener(clickListener);

		Label label2 = new Label(GameUtil.getText("tip_remove_gem_attr_cost"), assets.getLabelStyle());
		materialTable.add(label2).top().left().pad(4f, 25f, 0f, 10f);
		label2.setColor(new Color(0xF64754ff));
		label2.setFontScale(0.8f);

		// Placed in the second column of the same row as label2, so the cost text sits to the left
		// of the cost grid.
		materialTable.add(table1).expand().left().padLeft(20f);

		Table container = new Table();
		container.pad(10f);
		container.add(materialTable).expand().fill();
		container.row();
		TextButton.TextButtonStyle removeButtonStyle = new TextButton.TextButtonStyle();
		Drawable removeButtonBg = skin.newDrawable("btn_lv_up");
		UiUtils.prepareDrawable(removeButtonBg);
		removeButtonStyle.up = removeButtonBg;
		removeButtonStyle.font = assets.getMainFont();
		container.add(removeButton = new TouchTextButton(GameUtil.getText("tip_remove_gem_attr"), removeButtonStyle)).size(240f, 60f).padTop(15f);
		removeButton.addListener(clickListener);
		setContent(container, 80f, 30f, 0f, 30f);

		setMinSize(600f, 400f);
		setMessage(GameUtil.getText("tip_clear_gem_attr"));
		resetButtons();
	}

	/**
	 * Call this each time the dialog is opened for a gem. Balances are read once, so the labels do
	 * not follow changes made while the dialog is open. Each label shows the required amount, then
	 * the owned amount. Example: with 70 diamonds, the first label reads (100/70) and its plus
	 * button is visible.
	 */
	public void refresh(GemBag.GemInfo gem, GemBag.GemAttr attr) {
		selectedGem = gem;
		selectedSlot = attr;
		PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
		Synthesizer synth = ServiceLocator.get().getInstance(Synthesizer.class);

		attrLabel.setText(synth.formatPower(attr));
		gemAddButton.setVisible(profile.playerData.getDiamond() < 100);
		attrAddButton.setVisible(profile.playerData.getFragment() < 50);

		diamondLabel.setText(String.format("(%d/%d)", 100, profile.playerData.getDiamond()));
		goldenLabel.setText(String.format("(%d/%d)", 50, profile.playerData.getFragment()));
		parkLabel.setText(String.format("(%d/%d)", 40, profile.playerData.getItemCount(5002)));
		silverLabel.setText(String.format("(%d/%d)", 30, profile.playerData.getItemCount(5003)));
	}
}
