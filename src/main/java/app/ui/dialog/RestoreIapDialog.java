/*
 * Shows a notice that a purchased store item has been restored, with its icon, a description and a
 * confirm button that hides the dialog. build lays out the widgets once. setItem fills them for
 * one item and, in the same call, reports the payment to the game server and the payment client
 * and applies the item to the player. setItem is therefore more than a display step: each non-null
 * call repeats those reports and the restore.
 */
package app.ui.dialog;

import app.assets.FontAssets;
import app.assets.PaymentClient;
import app.assets.PopupManager;
import app.data.table.StoreConfigs.StoreItem;
import app.util.UiUtils;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;
import di.ServiceLocator;
import game.skill.GameUtil;
import game.skill.ServerClient;
import ui.touch.TouchTextButton;

public class RestoreIapDialog extends BaseConfirmDialog
{
	Image itemImage;
	Label descriptionLabel;

	TouchTextButton confirmButton;
	StoreItem restoreItem;

	public RestoreIapDialog(PopupManager popupManager)
	{
		super(popupManager.getSkin());
		build();
	}

	private void build()
	{
		FontAssets fontAssets =
			ServiceLocator.getContainer().getInstance(FontAssets.class);
		Table contentTable = new Table();

		TextButton.TextButtonStyle textButtonStyle =
			new TextButton.TextButtonStyle();
		Drawable upDrawable = Assets.newDrawable("btn_lv_up");
		UiUtils.adjustDrawable(upDrawable);

		textButtonStyle.up = upDrawable;
		textButtonStyle.font = fontAssets.getMainFont();

		confirmButton = new TouchTextButton(GameUtil.getText("text_confirm"),
			textButtonStyle);
		confirmButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				hide();
			}
		});

		itemImage = new Image(Assets.getDrawable("egg_billy"),
			Scaling.fit);
		// The icon shown until setItem replaces it.
		contentTable.add(itemImage).size(148).expand().center().padTop(20);
		contentTable.row();

		descriptionLabel = new Label("", fontAssets.getLabelStyle());
		contentTable.add(descriptionLabel).pad(10, 0, 10, 0);
		descriptionLabel.setColor(Color.valueOf("474745"));
		contentTable.row();

		contentTable.add(confirmButton).size(200, 55).center().padTop(20);

		setMessage(GameUtil.getText("tip_restore_iap"));
		setContent(contentTable, 80, 40, 10, 40);
		setMinSize(500, 400);
		resetButtons();
		// With the close button hidden, the confirm button's listener is what hides this dialog.
		setCloseButtonVisible(false);
	}

	public void setItem(StoreItem item)
	{
		// A null item keeps the previous contents and sends no reports or restore.
		if (item == null)
		{
			return;
		}

		restoreItem = item;
		itemImage.setDrawable(Assets.getDrawable(restoreItem.icon));
		descriptionLabel.setText(GameUtil.format("tip_restore_iap_item",
			GameUtil.getText(restoreItem.name)));

		// The item's value is sent as a whole number to both the server and the purchase report,
		// which labels it USD.
		int USD = restoreItem.value.getValue();
		ServerClient server =
			ServiceLocator.getContainer().getInstance(ServerClient.class);
		server.pay("serverRestore", USD, restoreItem.identify);

		PaymentClient paymentClient =
			ServiceLocator.getContainer().getInstance(PaymentClient.class);
		paymentClient.reportPurchase("", item.identify, USD, "USD", "iap");

		// Runs after both reports, so a failing report call stops the item from being applied.
		GameUtil.applyRestoredItem(restoreItem);
	}
}
