/*
 * Shows a wrapped, centred message in a confirmation dialog and passes the chosen button to the
 * caller's callbacks. showMessage stores the text and the ok and no runnables, then shows the
 * dialog. result plays a click, runs the matching runnable, and clears okAction so each showing is
 * answered once.
 */
package app.ui.dialog;

import app.assets.FontAssets;
import app.assets.GameConfig2;
import app.assets.PopupManager;
import app.assets.SoundPlayer2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import di.ServiceLocator;
import game.skill.GameUtil;

public class ConfirmDialog extends BaseConfirmDialog
{
	Label messageLabel2;
	Runnable okAction;
	Runnable noAction;

	public ConfirmDialog(PopupManager game)
	{
		super(game.getSkin());

		build();
	}

	private void build()
	{
		FontAssets fontAssets =
			ServiceLocator.getContainer().getInstance(FontAssets.class);
		Table contentTable = new Table();

		messageLabel2 = new Label("", fontAssets.getLabelStyle());
		contentTable.add(messageLabel2).size(460, 150).center();
		messageLabel2.setWrap(true);
		messageLabel2.setAlignment(Align.center);
		messageLabel2.setColor(GameConfig2.darkTextColor);

		setContent(contentTable, 40, 20, 0, 20);

		setMinSize(600, 400);

		setMessage(GameUtil.getText("text_system_info"));
	}

	public void showMessage(String message, Stage stage, Runnable okAction,
		Runnable noAction)
	{
		messageLabel2.setText(message);
		this.okAction = okAction;
		this.noAction = noAction;

		show(stage);
	}

	@Override
	public void hide()
	{
		super.hide();
	}

	@Override
	protected void result(Object object)
	{
		ServiceLocator.getContainer().getInstance(SoundPlayer2.class).playClick();
		// Snapshot taken before any callback runs; if the callback calls showMessage, the field
		// changes and the check below sees it.
		Runnable answered = okAction;
		// The no callback runs only when an ok callback is also set.
		if (okAction != null)
		{
			if (object == "ok")
			{
				okAction.run();
			}
			else if (object == "no")
			{
				if (noAction != null)
				{
					noAction.run();
				}
			}
		}
		// An action that showed this dialog again (its next message) keeps it open, with its own action.
		if (okAction != answered)
		{
			// Dialog.cancel stops the hide that normally follows result.
			cancel();
			return;
		}

		this.okAction = null;
	}
}
