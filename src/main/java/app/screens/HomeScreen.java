/*
 * Home screen that owns a HomeView board and an optional AnimatedBackground placed behind it.
 * show() refreshes the board, switches to home music, may show a UI frame around the player info,
 * and adds the back-key listener to the input multiplexer; exit() removes it again, so the two
 * calls pair up. The back or escape key first closes an open frame. Otherwise, when notifications
 * are off or the platform disallows exit, it asks for confirmation before quitting. showPauseMenu,
 * restartLevel and setPaused toggle the background from board and profile state.
 */
package app.screens;

import app.assets.BitFlags;
import app.assets.GameConfig;
import app.assets.PlayerProfile;
import app.assets.SoundPlayer2;
import app.reincarnation.AnimatedBackground;
import app.reincarnation.HomeView;
import di.EventBus;
import di.ServiceLocator;
import game.main.GameApp;
import game.skill.ActorUnregistrar;
import game.skill.GameUtil;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;

import scene.ActorLayer;

public class HomeScreen extends ActorLayer {

    protected InputAdapter backKeyListener;
    GameApp app;
    public HomeView board;
    AnimatedBackground pauseMenu;

    @Override
    public void show() {
        super.show();
        board.refresh();
        SoundPlayer2 player = ServiceLocator.instance().getInstance(SoundPlayer2.class);
        player.stopBossMusic();
        player.stopMusic();
        player.playHomeMusic();
        // The frame is shown only when BitFlags reports state 2 as current; in low-performance
        // mode the player info actor is also passed to ActorUnregistrar.
        if (BitFlags.isCurrent(2)) {
            app.getUiManager().showFrame(board.getPlayerInfoBounds(), true);
            if (GameConfig.lowPerformance) {
                ActorUnregistrar.unregisterActor(board.playerInfo);
            }
        }
        getInputMultiplexer().addProcessor(backKeyListener);
        ServiceLocator.instance().getInstance(EventBus.class).post(1033, null);
    }

    public HomeScreen(GameApp app) {
        // Built before this.app is assigned, so it uses the constructor's app parameter directly.
        backKeyListener = new InputAdapter() {
            @Override
            public boolean keyUp(int keyCode) {
                if (keyCode == Input.Keys.BACK ||
                        keyCode == Input.Keys.ESCAPE) {
                    if (app.getUiManager().isFrameShown()) {
                        app.getUiManager().hideFrame();
                    } else if (!GameConfig.notificationsEnabled ||
                            !app.getPlatform().isExitAllowed()) {
                        app.getPopups().showAlert(GameUtil.getText("tip_exit_game"), new Runnable() {
                            @Override
                            public void run() {
                                Gdx.app.exit();
                                app.getPlatform().exit();
                            }
                        });
                    }
                }
                // Returning false leaves the key event for later processors in the multiplexer.
                return false;
            }
        };
        this.app = app;
        addPanel(board = new HomeView(this));
        board.refresh();
    }

    public void showPauseMenu(boolean f) {
        board.setBackgroundVisible(!f);
        if (f) {
            // Created on first use and reused afterwards.
            if (pauseMenu == null) {
                pauseMenu = new AnimatedBackground(this);
            }
            // Removing first and then inserting before the board draws it behind the board and
            // keeps a single copy in the root.
            pauseMenu.remove();
            getRoot().addActorBefore(board, pauseMenu);
        } else {
            if (pauseMenu != null) {
                pauseMenu.remove();
            }
        }
    }

    public HomeView getBoard() {
        return board;
    }

    public GameApp getApp() {
        return app;
    }

    public void restartLevel() {
        PlayerProfile profile = ServiceLocator.instance().getInstance(PlayerProfile.class);
        board.refresh();
        // The background appears exactly when the profile's foreignLand flag is set.
        showPauseMenu(profile.playerData.foreignLand);
    }

    @Override
    public void exit() {
        super.exit();
        getInputMultiplexer().removeProcessor(backKeyListener);
    }

    public void setPaused(boolean b) {
        // Both the board's premium state and the background follow the same flag.
        board.setPremium(b);
        showPauseMenu(b);
    }
}
