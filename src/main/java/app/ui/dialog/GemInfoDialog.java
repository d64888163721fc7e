/*
 * Shows a gem store item's icon above three wrapped hint texts, with the price as the confirm
 * button's label. The constructor builds the fixed layout once. setItem then swaps in the item's
 * icon and sets the price text through refreshPrice. When the dialog reports a result, the
 * purchase starts only if the player's gem bag has room; otherwise a toast explains why.
 */
package app.ui.dialog;

import app.assets.FontAssets;
import app.assets.GameConfig;
import app.assets.PlayerProfile;
import app.assets.PopupManager;
import app.data.table.StoreConfigs.StoreItem;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import di.ServiceLocator;
import game.skill.GameUtil;

public class GemInfoDialog extends BaseConfirmDialog {
	
	/**
	 * Kept so result() can reach the app's toast when the gem bag is full.
	 */
	PopupManager screen;
	/**
	 * Null until setItem runs; refreshPrice and result both read it, so setItem must come first.
	 */
	StoreItem item;
	Image itemIcon;
	
	public GemInfoDialog(PopupManager screen) {
		super(screen.getSkin());
		this.screen = screen;
		buildUi();
	}

	private void buildUi() {
		FontAssets fontAssets = ServiceLocator.get().getInstance(FontAssets.class);
        Table table = new Table();
        table.defaults().space(10);
        // The starting drawable only fills the slot until setItem replaces it with the item's own
        // icon.
        table.add(itemIcon = new Image(
        		Assets.getDrawable("ic_double_gem_spirit"), Scaling.fit));
        table.row();
        
        // One shared color object tints all three hint labels.
        Color color = Color.valueOf("474745");
        Label hintLabel = new Label(
        		GameUtil.getText("tip_mall_gem1"), fontAssets.getLabelStyle());
        // The fixed width of 640 together with setWrap(true) lets long hint text break onto
        // several lines instead of widening the dialog.
        table.add(hintLabel).left().width(640);
        hintLabel.setColor(color);
        hintLabel.setFontScale(0.7F);
        hintLabel.setAlignment(Align.topLeft);
        hintLabel.setWrap(true);
        table.row();
        
        Label hintLabel2 = new Label(
        		GameUtil.getText("tip_mall_gem2"), fontAssets.getLabelStyle());
        table.add(hintLabel2).left().width(640);
        hintLabel2.setColor(color);
        hintLabel2.setFontScale(0.7F);
        hintLabel2.setAlignment(Align.topLeft);
        hintLabel2.setWrap(true);
        table.row();
        
        Label hintLabel3 = new Label(
        		GameUtil.getText("tip_mall_gem3"), fontAssets.getLabelStyle());
        table.add(hintLabel3).left().width(640);
        hintLabel3.setColor(color);
        hintLabel3.setFontScale(0.7F);
        hintLabel3.setAlignment(Align.topLeft);
        hintLabel3.setWrap(true);
        table.row();
        
        // The four numbers are the inherited content padding.
        setContent(table, 90, 60, 20, 60);
        removeButtons(false, true);
        setMessage(GameUtil.getText("text_my_tips"));
	}
	
	public void setItem(StoreItem item) {
		this.item = item;
		// The icon comes from the item's own icon name, so each store item can show a different
		// picture in the same dialog.
		this.itemIcon.setDrawable(Assets.getDrawable(item.icon));
		this.refreshPrice();
	}

	/**
	 * A store-supplied modifyPrice string is used as the whole button text. Otherwise the label is
	 * a currency prefix plus item.value, and the prefix depends on two global config flags.
	 */
	public void refreshPrice() {
		PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
		if (item.modifyPrice != null) {
			okButton.setText(item.modifyPrice);
		} else {
			String currency;
			// If either flag is set, the first prefix is used; only when both are false does the
			// label start with "USD$ ".
			if (GameConfig.lowPerformance || GameConfig.hideTutorial) {
				currency = "\uffe5 ";
			} else {
				currency = "USD$ ";
			}
			okButton.setText(currency + item.value.getValue());
		}
	}

	@Override
	protected void result(Object result) {
		// A full gem bag stops the payment before it starts, so the player is not charged for a
		// gem that has no slot.
		PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
		if (profile.playerData.gemModel.isFull()) {
			this.screen.getApp().getToast().show(GameUtil.getText("tip_gem_bag_full"));
			return;
		}
		GameUtil.startPayment(item);
	}
	
}
