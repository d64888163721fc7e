/*
 * Covers the screen with a white overlay while the main screen switches chapters. selectLevel
 * looks up the chapter, posts 1076 when the decoration resource changes, and starts the fade-in,
 * which also queues that atlas for loading. act() polls every 0.1 s until both the fade-in has
 * finished and FontAssets.update() reports loading done. finishTransition then hands the chapter
 * to the main screen, resumes its controller, and fades the overlay out before asking the host to
 * hide its marker.
 */
package app.screens;

import app.assets.FontAssets;
import app.assets.OverlayManager;
import app.assets.SoundPlayer2;
import app.data.table.ChapterTable;
import di.EventBus;
import di.ServiceLocator;
import game.main.GameApp;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;

public class SceneFade extends WidgetGroup {

    Image overlay;
    /**
     * delay is the polling interval in seconds. ready is set when the fade-in ends, and fadingIn
     * is set while a transition waits to finish.
     */
    float elapsed, delay = 0.1f;
    boolean ready, fadingIn;
    ChapterTable.ChapterInfo pendingLevel;
    OverlayManager host;

    public SceneFade(OverlayManager overlayManager) {
        this.host = overlayManager;
        setFillParent(true);
        buildOverlay();
    }

    private void finishTransition() {
        GameApp game = this.host.getContext();
        EndingScreen2 p = game.getMainScreen();
        p.setChapter(pendingLevel);
        p.getController().resume();
        // Clearing stops any fade still running, and setting alpha to 1 makes the fade-out always
        // start from fully opaque.
        overlay.clearActions();
        overlay.getColor().a = 1;
        overlay.addAction(Actions.sequence(Actions.fadeOut(0.3f, Interpolation.pow2Out),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Runs only after the overlay is fully faded out.
                        host.hideMarker();
                    }
                })));
    }

    private void startFadeIn() {
        FontAssets assets = ServiceLocator.instance().getInstance(FontAssets.class);
        // Queues the chapter's decoration atlas only if it is not already loaded; act() then
        // drives the load through update().
        if (!assets.isLoaded(pendingLevel.decoRes)) {
            assets.load(pendingLevel.decoRes, TextureAtlas.class);
        }
        ready = false;
        fadingIn = true;
        ServiceLocator.instance().getInstance(SoundPlayer2.class).playSfx("sfx_change_scene.mp3");
        // Clears a fade-out from an earlier transition so its hideMarker callback cannot fire
        // during this one.
        overlay.clearActions();
        overlay.addAction(Actions.sequence(Actions.fadeIn(0.3f, Interpolation.pow2Out), Actions.run(new Runnable() {
            @Override
            public void run() {
                ready = true;
            }
        })));
    }

    private void buildOverlay() {
        Skin skin = ServiceLocator.instance().getInstance(FontAssets.class).getSkin();
        overlay = new Image(skin.getDrawable("block_white"));
        overlay.setFillParent(true);
        addActor(overlay);
    }

    @Override
    public void act(float delta) {
        elapsed += delta;
        if (elapsed > delay && fadingIn) {
            // Resetting elapsed means update() is called at most once per interval: at 60 frames
            // per second, about every seventh frame.
            elapsed = 0;
            if (ServiceLocator.instance().getInstance(FontAssets.class).update() && ready) {
                fadingIn = false;
                finishTransition();
            }
        }
        super.act(delta);
    }

    public boolean selectLevel(int levelId) {
        GameApp game = this.host.getContext();
        EndingScreen2 p = game.getMainScreen();
        if (p != null) {
            ChapterTable.ChapterInfo item = p.getCurrentChapter();
            pendingLevel = game.getLoginScreen().chapters.findById(levelId);
            // The old chapter's id is posted only when the new chapter uses a different decoration
            // resource.
            if (item != null && !item.decoRes.equals(pendingLevel.decoRes))
                ServiceLocator.instance().getInstance(EventBus.class).post(1076, item.id);
            startFadeIn();
            return true;
        }
        // Without a main screen, nothing starts and the caller gets false.
        return false;
    }
}
