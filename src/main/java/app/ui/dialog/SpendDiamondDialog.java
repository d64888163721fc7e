/*
 * Asks the player to confirm spending diamonds: a wrapped message sits above a row with a summary,
 * a diamond icon and the amount, and the button shows the localized confirm text. showConfirm sets
 * the message, amount and callback and shows the dialog; result runs the callback only for the
 * "ok" result.
 */
package app.ui.dialog;

import app.assets.FontAssets;
import app.ui.FixedSizeWidget;
import di.ServiceLocator;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.kusoman.game.core.Localizer;

import java.text.NumberFormat;
import java.util.Locale;

public class SpendDiamondDialog extends BaseConfirmDialog{

	Label countLabel;
	Label messageLabel8;
	Runnable confirmCallback;
	
	public SpendDiamondDialog(Skin skin) {
		super(skin);
		Localizer localizer = ServiceLocator.get().getInstance(Localizer.class);
		FontAssets fonts = ServiceLocator.get().getInstance(FontAssets.class);
		Table table = new Table();
		{
			// summary
			Label.LabelStyle style = new Label.LabelStyle();
			style.font = fonts.getMainFont();;
			style.fontColor = Color.WHITE;
			Label summayLabel = new Label(localizer.getString("tip_spend_diamond"), style);
			summayLabel.setColor(Color.valueOf("474745"));
			HorizontalGroup countGroup = new HorizontalGroup();
			countGroup.addActor(summayLabel);
			// A FixedSizeWidget of 20 by 0 separates the summary label from the diamond icon.
			countGroup.addActor(new FixedSizeWidget(20, 0));
			countGroup.addActor(new Image(skin.getDrawable("diamond")));
			// The " x 10" text is only the initial content; showConfirm overwrites it.
			countGroup.addActor(countLabel = new Label(" x 10", style));
			countLabel.setColor(Color.valueOf("474745"));
			// The message cell expands and fills, so it takes the space above the amount row and
			// wraps within it.
			table.add(messageLabel8 = new Label("", style))
					.center()
					.expand()
					.pad(20, 50, 0, 50)
					.fill();
			messageLabel8.setAlignment(Align.center);
			messageLabel8.setWrap(true);
			messageLabel8.setColor(Color.valueOf("474745"));
			table.row();
			table.add(countGroup).center().expand();
		}
		okButton.setText(localizer.getString("text_confirm"));
		removeButtons(false, true);
		
		setContent(table, 80, 40, 0, 40);
		setMinSize(800, 350);
	}

	public void showConfirm(String message, int useCount, Stage stage, Runnable runnable){
		this.confirmCallback = runnable;
		messageLabel8.setText(message);
		// NumberFormat with Locale.US groups digits with commas whatever the device locale, so
		// 12500 shows as " x 12,500".
		countLabel.setText(" x " + NumberFormat.getInstance(Locale.US).format(useCount));
		show(stage);
	}

	@Override
	protected void result(Object object) {
		// The callback is kept after running and is only replaced by the next showConfirm.
		if (confirmCallback != null && object == "ok") {
			confirmCallback.run();
		}
	}
}
