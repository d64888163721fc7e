/*
 * Shows a timed screen of fixed notice text and registration labels, then hands control to the
 * splash screen. The constructor builds a two-column table of large labels centered on screen and
 * six half-scale labels in the bottom corners. All of them share one font, which the screen owns
 * and frees in exit(). show() fades the layer in, holds it, fades it out and then calls
 * game.showSplashScreen; a click on the table gets there sooner through returnToMenu.
 */
package app.screens;

import app.assets.FontAssets;
import app.util.UiUtils;
import di.ServiceLocator;
import game.main.GameApp;
import game.skill.GameUtil;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import com.kusoman.game.core.ScreenSize;

import scene.ActorLayer;

public class CreditsScreen extends ActorLayer {

    GameApp game;
    Table content;
    FontAssets assets;
    BitmapFont font;

    public CreditsScreen(GameApp game) {
        this.game = game;
        this.assets = ServiceLocator.instance().getInstance(FontAssets.class);
        // createFont receives size 35 and the string of characters the labels on this screen draw
        // from.
        font = UiUtils.createFont(Gdx.files.internal(FontAssets.fontPath), 35,
                "-PGISBNM健康游戏忠告抵制不良游戏拒绝盗版游戏,注意自我保护谨防上当受骗适度游戏益脑沉迷游戏伤身合理安排时间享受健康生活审批文号: 新广出审[2016]4306号软著登记号: 2016SR197292著作权人: 示例工作室出版单位名称:样例出版社网游备字12345678");
        Label.LabelStyle style = new Label.LabelStyle(font, Color.WHITE);
        this.content = new Table();
        // Puts 26 pixels between cells in both directions.
        content.defaults().space(26);
        // The heading spans both columns and gets extra space below it.
        content.add(new Label("健康游戏忠告", style)).
                colspan(2).
                center().
                padBottom(20);
        content.row();
        content.add(new Label("抵制不良游戏", style));
        content.add(new Label("拒绝盗版游戏", style));
        content.row();
        content.add(new Label("注意自我保护", style));
        content.add(new Label("谨防受骗上当", style));
        content.row();
        content.add(new Label("适度游戏益脑", style));
        content.add(new Label("沉迷游戏伤身", style));
        content.row();
        content.add(new Label("合理安排时间", style));
        content.add(new Label("享受健康生活", style));
        // A fixed size of 880 by 560 is needed because the centering below reads the table's width
        // and height.
        content.setSize(886 - 6, 566 - 6);
        // A click anywhere in the table leaves the screen early.
        content.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                returnToMenu();
            }
        });
        // Centered on the screen, then raised 40 pixels so it clears the corner labels.
        content.setPosition((ScreenSize.width - content.getWidth()) / 2,
                (ScreenSize.height - content.getHeight()) / 2 + 40);
        addActor(content);
        // Left-column labels sit at x 15 on rows y 60, 35 and 10; their x does not depend on
        // width, so the order of pack and setPosition does not matter.
        Label registration_label = new Label(GameUtil.getText("text_ruanzhu"), style);
        registration_label.setPosition(15, 60);
        registration_label.setFontScale(0.5f);
        registration_label.pack();
        addActor(registration_label);
        Label business_label = new Label("文网游备字 [2017]M-RPG 0136号", style);
        business_label.setFontScale(0.5f);
        business_label.pack();
        business_label.setPosition(15, 35);
        addActor(business_label);
        Label publish_label = new Label(GameUtil.getText("text_publish_num"), style);
        publish_label.setPosition(15, 10);
        publish_label.setFontScale(0.5f);
        publish_label.pack();
        addActor(publish_label);
        // Right-column labels are scaled and packed before being placed, because their x is the
        // layer width minus the packed width minus 15.
        Label isbn_label = new Label("ISBN:978-7-7979-2867-0", style);
        isbn_label.setFontScale(0.5f);
        isbn_label.pack();
        isbn_label.setPosition(getWidth() - isbn_label.getWidth() - 15, 60);
        addActor(isbn_label);
        Label authors_label = new Label(GameUtil.getText("text_zhuzuoquanren"), style);
        authors_label.setFontScale(0.5f);
        authors_label.pack();
        authors_label.setPosition(getWidth() - authors_label.getWidth() - 15, 35);
        addActor(authors_label);
        Label publish_org_label = new Label(GameUtil.getText("text_publish_org"), style);
        publish_org_label.setFontScale(0.5f);
        publish_org_label.pack();
        publish_org_label.setPosition(getWidth() - publish_org_label.getWidth() - 15, 10);
        addActor(publish_org_label);
    }

    private void returnToMenu() {
        // Clears the table's actions when leaving early. The fade sequence from show() runs on
        // this layer, which is no longer acted once the splash is the current screen.
        content.clearActions();
        game.showSplashScreen();
    }

    @Override
    public void act(float delta) {
        // Advances assets.update() every frame before acting, as LoadingScreen also does.
        assets.update();
        super.act(delta);
    }

    @Override
    public void exit() {
        super.exit();
        // Frees the font created in the constructor.
        font.dispose();
    }

    @Override
    public void show() {
        super.show();
        // The layer starts invisible, fades in over 0.3 s, holds for 2 s and fades out over 0.4 s,
        // reaching the splash screen about 2.7 s after show().
        addAction(Actions.sequence(Actions.alpha(0), Actions.fadeIn(0.3f, Interpolation.pow2Out),
                Actions.delay(2),
                Actions.fadeOut(0.4f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        game.showSplashScreen();
                    }
                })));
    }
}
