/*
 * A confirm dialog that cannot be dismissed by the back key or a close button.
 */
package app.ui.dialog;

import app.assets.PopupManager;

public class NoticeDialog extends ConfirmDialog {
	public NoticeDialog(PopupManager popupManager) {
		super(popupManager);

		backClosable = false;
		setCloseButtonVisible(false);
	}

}
