/*
 * Builds a full-screen credits overlay: a black backdrop fills the group, and a table holds a
 * studio title, a spacer and three name rows. A tap on the backdrop calls hideShade on the
 * OverlayManager passed to the constructor, which closes the panel. The title label closes it the
 * same way on back, escape, enter or d-pad center, and passes other keys to TouchLabel. All layout
 * is done once, in buildCredits, from the screen size set in the constructor.
 */
package app.reincarnation;

import di.ServiceLocator;
import app.assets.FontAssets;
import app.assets.OverlayManager;
import game.skill.GameUtil;
import ui.touch.TouchImage;
import ui.touch.TouchLabel;
import ui.touch.TouchMarker;
import app.util.UiUtils;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Scaling;
import com.kusoman.game.core.ScreenSize;

public class CreditsPanel extends WidgetGroup implements TouchMarker {

    OverlayManager screen;

    public CreditsPanel(OverlayManager screen) {
        this.screen=screen;
        setSize(ScreenSize.width, ScreenSize.height);
        buildCredits();
    }

    private void buildCredits() {
        FontAssets fontAssets=ServiceLocator.get().getInstance(FontAssets.class);
        Table creditTable = new Table();


        BitmapFont tinyFont =UiUtils.buildFont(Gdx.files.internal(FontAssets.fontPath),50, "Design&Artist&ProgramZhangSanWangWuLiSi美术策划程序张三李四王五SampleStudio示例工作室数值后端:");
        Label.LabelStyle tinyLabelStyle = new Label.LabelStyle(tinyFont, Color.WHITE);

        creditTable.defaults().space(20);

        // The key check only covers these four codes; every other key goes to TouchLabel's own
        // onTouch, and its result is returned unchanged.
        creditTable.add(new TouchLabel(GameUtil.localize("text_playit_studio"), tinyLabelStyle){
            @Override
            public boolean onTouch(InputEvent event, int keyCode) {
                // back, escape, d-pad center and enter close the credits
                if(keyCode==Input.Keys.BACK || keyCode==Input.Keys.ESCAPE || keyCode==Input.Keys.DPAD_CENTER || keyCode==Input.Keys.ENTER){
                    screen.hideShade();
                    return true;
                }
                return super.onTouch(event,keyCode);
            }
        }).center();
        creditTable.row();
        // An empty cell 40 px tall separates the title from the names, on top of the 20 px default
        // spacing between rows.
        creditTable.add().height(40);
        creditTable.row();

        Label creditLabel=new Label(GameUtil.localize("text_zhangsan"),tinyLabelStyle);
        creditTable.add(creditLabel).center();
        // All three name labels use the 50-size font at 0.7 scale, so they draw smaller than the
        // title.
        creditLabel.setFontScale(0.7f);
        creditTable.row();
        creditLabel=new Label(GameUtil.localize("text_lisi"),tinyLabelStyle);
        creditTable.add(creditLabel).center();
        creditLabel.setFontScale(0.7f);
        creditTable.row();
        creditLabel=new Label(GameUtil.localize("text_wangwu"),tinyLabelStyle);
        creditTable.add(creditLabel).center();
        creditLabel.setFontScale(0.7f);
        creditTable.row();

        creditTable.center();
        // With the table untouchable, taps anywhere on the text fall through to the backdrop
        // below, so a tap anywhere on the panel closes it.
        creditTable.setTouchable(Touchable.disabled);

        TouchImage bg = new TouchImage(fontAssets.getSkin().getDrawable("color_black"), Scaling.fill);
        bg.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                screen.hideShade();
            }
        });
        bg.setFillParent(true);
        creditTable.setSize(ScreenSize.width /2, 500);
        // The table is half the screen wide and 500 px tall, centered and then raised 50 px; on a
        // 1280x720 screen it would sit at x=320, y=(720-500)/2+50=160.
        creditTable.setPosition((getWidth() - creditTable.getWidth()) / 2, (getHeight() - creditTable.getHeight()) / 2 +50);
        // The backdrop is added first so it draws under the table and is hit-tested after it.
        addActor(bg);
        addActor(creditTable);
    }
}
