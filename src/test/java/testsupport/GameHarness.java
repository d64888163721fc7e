package testsupport;

import app.assets.FontAssets;
import app.artifact.StageStats;
import app.battle2.InputController;
import app.assets.GameConfig2;
import app.assets.GamePrefs;
import app.assets.GameScreen;
import app.assets.PlatformBridge;
import app.assets.PlayerProfile;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import di.EventBus;
import di.ServiceLocator;
import ecs.Stage2;
import game.main.GameApp;
import game.skill.Synthesizer;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import stubs.DesktopPlatform;

/**
 * Starts the game the way GameApp.create() does, without GL and without its screens: a headless
 * application whose Preferences live in a fresh directory, the GameApp and desktop platform
 * registered, the keys from GameConfig2, then the PlayerProfile the
 * service locator builds (GameStateLoader looks it up the same way), from the tables in
 * src/main/resources/data.
 */
public final class GameHarness {

    private static HeadlessApplication app;
    private static GameApp game;

    private GameHarness() {
    }

    /**
     * A new game: empty Preferences, so PlayerProfile starts a new save. The GL draws nothing
     * (MockGL), for the sound effects the model plays through the asset manager.
     */
    public static PlayerProfile newProfile() {
        start();
        Gdx.gl = Gdx.gl20 = MockGL.create();
        PlatformBridge platform = new DesktopPlatform();
        game = new GameApp(platform);
        ServiceLocator.get().register(GameApp.class, game);
        ServiceLocator.get().register(PlatformBridge.class, platform);
        PlayerProfile.setAssetKey(GameConfig2.decodedSecond);
        PlayerProfile.setSecretKey(GameConfig2.decodedFirst);
        PlayerProfile.setDeviceId(platform.getDeviceId());
        ServiceLocator.get().register(EventBus.class, null);
        ServiceLocator.get().register(GameScreen.class, null);
        ServiceLocator.get().register(Stage2.class, null);
        ServiceLocator.get().register(PlayerProfile.class, null);
        return enterHome(ServiceLocator.get().getInstance(PlayerProfile.class));
    }

    /**
     * What GameApp.enterHome() sets up from the loaded profile: the level caps, the gem synthesis
     * and, once, the battle systems with their input controller (GameScreen.start2()).
     */
    private static PlayerProfile enterHome(PlayerProfile profile) {
        ServiceLocator.get().getInstance(StageStats.class).init();
        ServiceLocator.get().getInstance(Synthesizer.class).init();
        GameScreen screen = ServiceLocator.get().getInstance(GameScreen.class);
        screen.setOwner(game);
        if (screen.engine == null) {
            ServiceLocator.get().getInstance(Stage2.class).addSystem(new InputController(game));
            screen.start2();
        }
        return profile;
    }

    /** The profile as the game loads it again from its save (GameApp.restart()). */
    public static PlayerProfile reload() {
        ServiceLocator.get().register(PlayerProfile.class, new PlayerProfile());
        return enterHome(ServiceLocator.get().getInstance(PlayerProfile.class));
    }

    /**
     * The whole game on a GL that draws nothing (MockGL), with a new save: GameApp.create(), the
     * assets loaded, then the end of the splash (event 1002) takes a player who agreed to the
     * privacy terms before to home, as GameApp does. Runnables posted to the GL thread run at
     * {@link #runPosted()}.
     */
    public static GameApp startGame() {
        start();
        Gdx.gl = Gdx.gl20 = MockGL.create();
        ServiceLocator locator = ServiceLocator.get();
        locator.register(EventBus.class, null);
        locator.register(PlayerProfile.class, null);
        locator.register(FontAssets.class, null);
        locator.register(GameScreen.class, null);
        GameApp started = new GameApp(new DesktopPlatform());
        started.create();
        locator.getInstance(FontAssets.class).finishLoading();
        GamePrefs.setPrivacyAgreed(true);
        locator.getInstance(EventBus.class).post(1002, null);
        runPosted();
        return started;
    }

    /** Runs what was posted to the GL thread (Gdx.app.postRunnable), as a frame would. */
    public static synchronized void runPosted() {
        if (running) {
            new Throwable("runPosted inside runPosted").printStackTrace();
            return;
        }
        running = true;
        try {
            app.executeRunnables();
        } finally {
            running = false;
        }
    }

    private static boolean running;

    private static void start() {
        if (app != null) {
            app.exit();
        }
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        // Headless Preferences are external files, relative to the user's home.
        config.preferencesDirectory = freshDir().toString() + "/";
        config.updatesPerSecond = -1;
        app = new HeadlessApplication(new ApplicationAdapter() {
        }, config);
    }

    private static Path freshDir() {
        try {
            Path home = Paths.get(System.getProperty("user.home")).toAbsolutePath();
            Path dir = Files.createTempDirectory("prefs-test");
            dir.toFile().deleteOnExit();
            return home.relativize(dir.toAbsolutePath());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
