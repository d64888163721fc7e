/*
 * Drives asset loading behind a progress bar. Each frame, act() calls assets.update(). While that
 * returns false, the bar shows the reported progress; on the first frame it returns true, act()
 * posts 1003 with the onLoaded Runnable on the EventBus. startLoading resets the started guard so
 * the next completed load posts again, and it registers this screen with the EventBus.
 * ProgressPanel builds the centered loading image and a thin bar beneath it.
 */
package app.screens;

import app.assets.FontAssets;
import di.EventBus;
import di.ServiceLocator;
import game.main.GameApp;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;

import com.kusoman.game.core.ScreenSize;

import scene.ActorLayer;
import framework.ui.BaseScreen;

public class LoadingScreen extends ActorLayer {

    ProgressPanel panel;
    FontAssets assets;
    Runnable onLoaded;
    boolean started;

    public LoadingScreen(GameApp game) {
        new Runnable() {
            @Override
            public void run() {
            }
        };
        this.assets = ServiceLocator.instance().getInstance(FontAssets.class);
        addPanel(panel = new ProgressPanel());
    }

    public void startLoading(Runnable r) {
        started = false;
        // A null argument keeps the callback from the previous call.
        onLoaded = r == null ? onLoaded : r;
        ServiceLocator.instance().getInstance(EventBus.class).register(this);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // started makes the completion post happen once per startLoading; later frames fall to the
        // else branch and keep updating the bar.
        if (assets.update() && !started) {
            started = true;
            ServiceLocator.instance().getInstance(EventBus.class).post(1003, this.onLoaded);
        } else {
            float progress = assets.getProgress();
            panel.progressBar.setValue(progress);
        }
    }

    private class ProgressPanel extends BaseScreen {

        ProgressBar progressBar;

        public ProgressPanel() {
            setSize(ScreenSize.width, ScreenSize.height);
            FontAssets assets = ServiceLocator.instance().getInstance(FontAssets.class);
            Table root = new Table();
            root.setFillParent(true);
            Table pane = new Table();
            pane.add(new Image(new Texture("textures/loading.png"))).expandX().center();
            pane.row();
            // One-pixel nine-patch borders let the plain white and gray textures stretch to any
            // bar size; knobBefore draws the filled part.
            NinePatch knob = new NinePatch(assets.getWhiteTexture(), 1, 1, 1, 1);
            NinePatch bg = new NinePatch(assets.getGrayTexture(), 1, 1, 1, 1);
            ProgressBar.ProgressBarStyle style = new ProgressBar.ProgressBarStyle();
            style.background = new NinePatchDrawable(bg);
            style.knobBefore = new NinePatchDrawable(knob);
            // Range 0 to 1 in steps of 0.01, matching getProgress; it shows half full until the
            // first act() sets it.
            progressBar = new ProgressBar(0, 1, 0.01f, false, style);
            progressBar.setValue(0.5f);
            pane.add(progressBar).expandX().fillX().height(10).padTop(10);
            // The pane is 600 pixels wide, and the bar fills that width at 10 pixels high.
            root.add(pane).width(600).center();
            addActor(root);
        }
    }
}
