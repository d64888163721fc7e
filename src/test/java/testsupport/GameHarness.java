package testsupport;

import app.assets.FontAssets;
import app.artifact.PetAbilityCalculator;
import app.artifact.StageStats;
import app.artifact.TriggerTracker;
import app.battle2.InputController;
import app.game.state.GameSession;
import app.assets.GameConfig2;
import app.assets.BitFlags;
import app.assets.GamePrefs;
import app.assets.GameState;
import app.assets.HeroRepository;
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
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import stubs.DesktopPlatform;

/**
 * Starts the game the way GameApp.create() does, without GL and without its screens: a headless
 * application whose Preferences live in a fresh directory, the GameApp and desktop platform
 * registered, the keys from GameConfig2, then the PlayerProfile the
 * service locator builds (GameStateLoader looks it up the same way), from the tables in
 * src/main/resources/data.
 */
public final class GameHarness {

    /**
     * These are static: one headless app at a time, and start() ends the previous one.
     */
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
        // GL is set after start() and before anything loads assets.
        Gdx.gl = Gdx.gl20 = MockGL.create();
        PlatformBridge platform = new DesktopPlatform();
        game = new GameApp(platform);
        ServiceLocator.get().register(GameApp.class, game);
        ServiceLocator.get().register(PlatformBridge.class, platform);
        // The keys are set before the PlayerProfile below is built.
        PlayerProfile.setAssetKey(GameConfig2.decodedSecond);
        PlayerProfile.setSecretKey(GameConfig2.decodedFirst);
        PlayerProfile.setDeviceId(platform.getDeviceId());
        // Registering null drops what an earlier game left, so getInstance builds a new one for
        // this game.
        ServiceLocator.get().register(EventBus.class, null);
        ServiceLocator.get().register(GameScreen.class, null);
        ServiceLocator.get().register(Stage2.class, null);
        ServiceLocator.get().register(PlayerProfile.class, null);
        return enterHome(ServiceLocator.get().getInstance(PlayerProfile.class));
    }

    /**
     * What GameApp.enterHome() sets up from the loaded profile: the level caps, the gem synthesis,
     * the dragons' talent bonuses, the swordsman's session and the battle systems with their
     * input controller (GameScreen.start2()).
     */
    private static PlayerProfile enterHome(PlayerProfile profile) {
        ServiceLocator.get().getInstance(StageStats.class).init();
        ServiceLocator.get().getInstance(Synthesizer.class).init();
        ServiceLocator.get().getInstance(PetAbilityCalculator.class).refreshAll();
        ServiceLocator.get().getInstance(GameSession.class).load();
        GameScreen screen = ServiceLocator.get().getInstance(GameScreen.class);
        screen.setOwner(game);
        // The input controller is added before start2 starts the battle systems.
        ServiceLocator.get().getInstance(Stage2.class).addSystem(new InputController(game));
        screen.start2();
        return profile;
    }

    /**
     * The whole game on a GL that draws nothing (MockGL), with a new save: GameApp.create(), the
     * assets loaded, then the end of the splash (event 1002) takes a player who agreed to the
     * privacy terms before to home, as GameApp does. Runnables posted to the GL thread run at
     * {@link #runPosted()}.
     */
    public static GameApp startGame() {
        start();
        GameApp started = createGame();
        ServiceLocator locator = ServiceLocator.get();
        // This blocks until the assets are loaded, so event 1002 finds them ready.
        locator.getInstance(FontAssets.class).finishLoading();
        // Agreeing before the splash ends takes the game home instead of to the privacy terms.
        GamePrefs.setPrivacyAgreed(true);
        locator.getInstance(EventBus.class).post(1002, null);
        // Handling 1002 posts runnables; running them here means the game is at home when this
        // returns.
        runPosted();
        return started;
    }

    /**
     * A first start: GameApp.create() on a GL that draws nothing, a new save, no answer to the
     * privacy terms yet. The health notice is shown; {@link #play} runs the frames after it.
     */
    public static GameApp bootGame() {
        start();
        return createGame();
    }

    /**
     * The next start: the last game ends as a desktop backend ends it (its pause()), then
     * GameApp.create() again on the Preferences the last game saved.
     */
    public static GameApp rebootGame() {
        // prefsDir is the last game's directory, so this restarts on that game's save.
        return rebootGame(prefsDir);
    }

    /** The next start of a device: the game on its Preferences (its save and its device id). */
    public static GameApp rebootGame(String device) {
        // pause() saves, as a desktop backend does on exit; start(device) then reopens the same
        // directory.
        game.pause();
        start(device);
        return createGame();
    }

    /** The device of the game started last: its Preferences directory. */
    public static String device() {
        return prefsDir;
    }

    private static GameApp createGame() {
        // This is a new MockGL for each start, because start() replaced the application.
        Gdx.gl = Gdx.gl20 = MockGL.create();
        ServiceLocator locator = ServiceLocator.get();
        locator.register(EventBus.class, null);
        locator.register(PlayerProfile.class, null);
        locator.register(FontAssets.class, null);
        locator.register(GameScreen.class, null);
        locator.register(Stage2.class, null);
        // The skeleton cache wires each unit's animation events to the battle stage it was made with.
        locator.register(HeroRepository.class, null);
        // The event router counts achievements into the profile it was made with.
        locator.register(app.assets.EventRouter.class, null);
        // A start is a new process: no trigger has fired and no guide step runs until a save says so.
        locator.register(TriggerTracker.class, null);
        // Bit flags are static, so without this reset one game's flags would carry into the next
        // in the same JVM.
        BitFlags.setMask(0);
        BitFlags.clearCurrent();
        // nor has the time server answered it yet
        GameState.serverTime = 0;
        GameApp started = new GameApp(new DesktopPlatform());
        started.create();
        // game is set only after create() returns, and rebootGame pauses this one.
        game = started;
        // This must come after create(), so the bus is the one this game registered.
        handTransitionsTheNewBus();
        return started;
    }

    /**
     * A screen transition posts its end on the bus BaseTransition took when its class loaded, once
     * per JVM (the game never makes a second bus); a test's next game has a bus of its own.
     */
    private static void handTransitionsTheNewBus() {
        try {
            // The field is static, so it is read and set with a null receiver.
            java.lang.reflect.Field bus = app.scene.transition.BaseTransition.class.getDeclaredField("sceneManager");
            bus.setAccessible(true);
            bus.set(null, ServiceLocator.get().getInstance(EventBus.class));
        } catch (ReflectiveOperationException e) {
            // A missing or renamed field fails the start instead of leaving transitions on the old
            // bus.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Plays the given seconds in 1/30 s frames: each frame does what GameApp.render() does with
     * its frame time, then runs what the frame posted to the GL thread.
     */
    public static void play(GameApp game, float seconds) {
        // Frames are a fixed 1/30 s. The float sum can run one frame past seconds times 30, so 0.5
        // s is 15 or 16 frames.
        float frame = 1 / 30f;
        for (float t = 0; t < seconds; t += frame) {
            // The order matches render(): the screen update, then the stage render, then the
            // posted runnables.
            ServiceLocator.get().getInstance(GameScreen.class).update(frame);
            game.getStageManager().render(frame);
            runPosted();
        }
    }

    /**
     * Plays frames until the condition holds; the assets load on their own threads, so this
     * waits up to 30 s of real time for them.
     */
    public static void playUntil(GameApp game, BooleanSupplier condition) {
        // On timeout this returns without failing, so callers must assert the condition
        // themselves.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            play(game, 0.1f);
            try {
                // The sleep gives the loading threads time between checks.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the wait stops.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Runs what was posted to the GL thread (Gdx.app.postRunnable), as a frame would. */
    public static synchronized void runPosted() {
        // synchronized lets the same thread re-enter, so this flag is what stops a runnable that
        // calls play from running the queue recursively.
        if (running) {
            new Throwable("runPosted inside runPosted").printStackTrace();
            return;
        }
        running = true;
        try {
            // Runs the queued runnables on the calling thread, here the test's.
            app.executeRunnables();
        } finally {
            running = false;
        }
    }

    private static boolean running;

    /** The Preferences directory of the last game started. */
    private static String prefsDir;

    private static void start() {
        // The trailing slash ends the directory path the Preferences files are named under.
        start(freshDir().toString() + "/");
    }

    private static void start(String preferencesDirectory) {
        if (app != null) {
            // The previous application exits so that only one loop thread exists.
            app.exit();
        }
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        // Headless Preferences are external files, relative to the user's home.
        config.preferencesDirectory = prefsDir = preferencesDirectory;
        config.updatesPerSecond = -1;
        // With no update rate the headless loop thread ends at once (disposing this listener); wait
        // for that, so a frame rate the game sets later cannot start it beside play().
        final CountDownLatch loopEnded = new CountDownLatch(1);
        app = new HeadlessApplication(new ApplicationAdapter() {
            @Override
            public void dispose() {
                loopEnded.countDown();
            }
        }, config);
        try {
            // The wait is at most 10 s; on timeout the start goes on anyway.
            loopEnded.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static Path freshDir() {
        try {
            // The path is made absolute so relativize works against the temp directory's absolute
            // path.
            Path home = Paths.get(System.getProperty("user.home")).toAbsolutePath();
            Path dir = Files.createTempDirectory("prefs-test");
            dir.toFile().deleteOnExit();
            // The path is returned relative to home, because the Preferences directory is read
            // relative to it.
            return home.relativize(dir.toAbsolutePath());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
