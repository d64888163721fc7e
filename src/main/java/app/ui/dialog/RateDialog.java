/*
 * build stacks three rows in one content table: the star row in a padded framed Container, a
 * wrapped centered message at a fixed height of 75, and the 250x60 rate button. The button's
 * listener uses the PopupManager kept in game to reach the platform.
 */
package app.ui.dialog;

import app.assets.FontAssets;
import app.assets.PopupManager;
import di.ServiceLocator;
import app.util.UiUtils;
import app.ui.grid.GridGroup;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import game.skill.GameUtil;
import ui.touch.TouchTextButton;

/**
 * Rating prompt: five full stars, a message, and one button that hides the dialog and opens the
 * platform's rating page.
 */
public class RateDialog extends BaseConfirmDialog {

    PopupManager game;
    TouchTextButton rateButton;
    ClickListener rateListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // The dialog hides before the platform rating call, so it is already dismissed when
            // that page opens.
            hide();
            game.getApp().getPlatform().rate();
        }
    };


    public RateDialog(PopupManager p) {
        super(p.getSkin());
        game = p;
        build();
    }


    private void build() {
        FontAssets fontAssets = ServiceLocator.instance().getInstance(FontAssets.class);
        //create a table as the content of the dialog
        Table content = new Table();
        content.defaults().space(10);

        GridGroup starTable = new GridGroup(1, 5);
        starTable.setSpacing(20, 0);
        for (int i = 0; i < 5; i++) {
            starTable.addActor(new Image(skin.getDrawable("star_full")));
        }
        Container container = new Container(starTable);
        {
            Drawable background = skin.newDrawable("frame_bg1");
            UiUtils.prepare(background);
            container.setBackground(background);
            container.pad(20, 30, 20, 30);
        }
        content.add(container).expand().fill();
        content.row();

        Label label = new Label(GameUtil.getText("tip_want_to_rate"), fontAssets.getLabelStyle());
        // Setting wrap after add still takes effect because the table lays out later. The fixed
        // height of 75 caps the space the wrapped text gets.
        content.add(label).expandX().fillX().height(75);
        content.row();
        label.setWrap(true);
        label.setFontScale(0.8f);
        label.setColor(Color.valueOf("4f4949"));
        label.setAlignment(Align.center);

        {
            TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
            Drawable drawable = skin.newDrawable("btn_lv_up");
            UiUtils.prepare(drawable);
            style.up = drawable;
            style.font = fontAssets.getMainFont();
            rateButton = new TouchTextButton(GameUtil.getText("text_rateme"), style);
        }
        rateButton.addListener(rateListener);

        content.add(rateButton).size(250, 60).center();
        setContent(content, 100, 40, 10, 40);
        resetButtons();
        // Back does not close this dialog, so the rate button is the only control it adds.
        setBackClosable(false);
        setMinSize(520, 350);
        setMessage(GameUtil.getText("tip_rate_rewards"));
    }
}
