/*
 * Blocking notice with one fixed English message, not localized, which neither the close button
 * nor the back action can dismiss.
 */
package app.ui.dialog;

import app.assets.FontAssets;
import app.assets.GameConfig2;
import app.assets.PopupManager;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import di.ServiceLocator;

public class WaitingPanel extends BaseConfirmDialog {
    public WaitingPanel(PopupManager context)
    {
        super(context.getSkin());
        build();
    }

    private void build() {
        FontAssets fontAssets = ServiceLocator.current().getInstance(FontAssets.class);
        Table table=new Table();
        Label desc = new Label("Waiting for server script", fontAssets.getLabelStyle());
        table.add(desc).center().expand();
        desc.setColor(GameConfig2.darkTextColor);
        setContent(table, 100, 40, 10, 40);
        setMinSize(600,300);
        // With both exits turned off, closing the panel is left to the code that showed it.
        setCloseButtonVisible(false);
        setBackClosable(false);
    }
}
