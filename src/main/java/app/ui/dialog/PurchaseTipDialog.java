/*
 * Offers one diamond store item. When the dialog is built, it chooses an item of category 2 from
 * the player's store list and shows a tip with its price and name above the item's icon. updateTip
 * can later reformat that tip with another text key and a currency sign based on the platform.
 * Confirming grants the chosen item through GameUtil.applySkillBadge.
 */
package app.ui.dialog;

import app.assets.FontAssets;
import app.assets.GameConfig2;
import app.assets.PlayerProfile;
import app.assets.PopupManager;
import app.data.table.StoreConfigs;
import di.ServiceLocator;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import game.skill.GameUtil;

public class PurchaseTipDialog extends BaseConfirmDialog {

	Label tipLabel;

	StoreConfigs.StoreItem purchaseItem;

	public PurchaseTipDialog(PopupManager app) {
		super(app.getSkin());

		buildLayout();
	}

	private void buildLayout() {
		FontAssets fontAssets = di.ServiceLocator.getContainer().getInstance(FontAssets.class);

		Table content = new Table();

		Array<StoreConfigs.StoreItem> items = di.ServiceLocator.getContainer().getInstance(PlayerProfile.class).stores.getItems();

		// Prefer an item of category 2 worth more than 40, else one worth more than 10
		for (StoreConfigs.StoreItem item : items) {
			// The first match in list order is taken. For example, category-2 values of 15 and
			// then 60 select 60 here. The item worth 15 is used only when nothing is worth more
			// than 40.
			if (item.category == 2 && item.value.getValue() > 40) {
				purchaseItem = item;
				break;
			}
		}

		if (purchaseItem == null) {
			for (StoreConfigs.StoreItem item : items) {
				if (item.category == 2 && item.value.getValue() > 10) {
					purchaseItem = item;
					break;
				}
			}
		}

		// Building fails with a null item unless at least one category-2 item is worth more than
		// 10. The tip shows modifyPrice when it is set, otherwise the numeric value without a
		// currency sign.
		Object rmb = purchaseItem.modifyPrice == null ? Integer.valueOf(purchaseItem.value.getValue()) : purchaseItem.modifyPrice;
		String tip = GameUtil.formatText("tip_purchase_diamond", new Object[]{rmb, GameUtil.getText(purchaseItem.name)});
		tipLabel = new Label(tip, fontAssets.getLabelStyle());
		content.add(tipLabel).size(500, 60);
		tipLabel.setWrap(true);
		tipLabel.setAlignment(Align.center);
		tipLabel.setColor(GameConfig2.darkTextColor);

		content.row();

		Drawable emImage = Assets.getDrawable(purchaseItem.icon);
		content.add(new Image(emImage)).padTop(60);

		removeButtons(false ,true);
		setContent(content, 80, 80, 10, 80);

		setMinSize(700, 500);
	}

	public void updateTip(String tipId) {
		boolean isIos = Gdx.app.getType() == Application.ApplicationType.iOS;

		// The iOS check affects only the plain value. A modifyPrice string is used exactly as
		// stored.
		String currency = isIos ? "USD$ " : "￥ ";
		String rmb = purchaseItem.modifyPrice == null ? currency + purchaseItem.value.getValue() : purchaseItem.modifyPrice;
		tipLabel.setText(GameUtil.formatText(tipId, new Object[]{rmb, GameUtil.getText(purchaseItem.name)}));
	}

	@Override
	protected void result(Object object) {
		// The item grant uses purchaseItem, which stays fixed from construction; updateTip changes
		// only the text.
		GameUtil.applySkillBadge(purchaseItem);
	}
}
