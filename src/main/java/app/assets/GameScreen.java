/*
 * Drives the battle simulation. start2 builds the ECS stage from the service locator once,
 * registers the event handlers and systems, and marks the screen started. Each call to update then
 * turns real time, scaled by timeScale, into fixed 1/60 s engine steps, using an accumulator to
 * carry leftover time between frames. Pausing stops the stepping but keeps the accumulated time.
 * The screen also listens for server time and posts it on the EventBus as event 4.
 */
package app.assets;

import app.artifact.BattleState;
import app.battle.ActionEvent;
import app.battle.ActionSystem;
import app.battle.BattleScene;
import app.battle.EventRouterSystem;
import app.battle.MessageEvent;
import app.battle.PayloadEvent;
import app.battle.SpellHandler;
import app.battle2.ActorStateSystem;
import app.battle2.AutoBattle;
import app.battle2.CacheClearSystem;
import app.battle2.ColorFadeSystem;
import app.battle2.CooldownSystem;
import app.battle2.DamageTextFadeSystem;
import app.battle2.DamageTextRenderSystem;
import app.battle2.EffectSystem;
import app.battle2.EventQueueSystem;
import app.battle2.FlashTintSystem;
import app.battle2.GameSpeedSystem;
import app.battle2.HitDetectionSystem;
import app.battle2.HpBarRenderSystem;
import app.battle2.IdleSystem;
import app.battle2.MoveSystem;
import app.battle2.OrbLauncher;
import app.battle2.ProgressSystem;
import app.battle2.PulseColorSystem;
import app.battle2.RenderSystem;
import app.battle2.RenderSystem2;
import app.battle2.ResetSystem;
import app.battle2.RotateToVelocitySystem;
import app.battle2.ScaleEffectSystem;
import app.battle2.SessionTimeoutTask;
import app.battle2.TweenSystem;
import app.battle2.WaveController;
import app.battle2.WaveSpawner;
import app.core.looper.MessageTask;
import app.game.system.AnimationSystem;
import app.game.system.AnimationSystem2;
import app.game.system.ApplyEffectSystem;
import app.game.system.AttachSystem;
import app.game.system.ChildRemovalSystem;
import app.game.system.DebugShapeSystem;
import app.game.system.DepthSortSystem;
import app.game.system.EventDispatchSystem;
import app.game.system.LayoutSystem;
import app.game.system.MovementSystem;
import app.game.system.MovementSystem2;
import app.game.system.ParticleRenderSystem;
import app.game.system.ParticleUpdateSystem;
import app.game.system.PlayTimeSystem;
import app.game.system.RemoveEffectSystem;
import app.game.system.ShapeRenderSystem;
import app.game.system.TimerSystem;
import app.hooks.EmptyHooks;
import app.util.ServerTimeSync;
import ecs.Stage2;
import ecs.managers.GroupSet;
import ecs.managers.TextureRef;
import ecs.event.hook.EngineHook;
import di.EventBus;
import di.ServiceLocator;
import com.badlogic.gdx.utils.TimeUtils;
import game.main.GameApp;

public class GameScreen implements ServerTimeSync.TimeListener {
    public Stage2 engine;
    private EmptyHooks profile;
    /**
     * Speed multiplier on real time; setTimeScale caps it at 2.4.
     */
    private float timeScale = 1f;
    /**
     * Scaled time not yet used up by a full 1/60 s step.
     */
    public float accumulator;
    private boolean paused;
    private boolean started;
    public GameApp owner;
    // Made with the stepper, so events posted before the battle starts wait for the first step.
    public EventDispatchSystem eventBus = new EventDispatchSystem();
    /**
     * Steps run by the latest update call; it is reset to 0 at the start of every call.
     */
    private int stepsThisFrame;
    /**
     * Total steps since the last reset.
     */
    long frameCount;


    /**
     * engine must be fetched before registerRenderers, which adds the event dispatcher to it; the
     * dispatcher is therefore added before any other system.
     */
    private void setupSystems() {
        engine = ServiceLocator.get().getInstance(Stage2.class);
        registerRenderers();
        engine.addSystem(new GroupSet());
        engine.addSystem(new TextureRef());
        engine.addSystem(new ResetSystem());
        engine.addSystem(new PulseColorSystem());
        engine.addSystem(new RemoveEffectSystem());
        engine.addSystem(new DepthSortSystem());
        engine.addSystem(new MovementSystem());
        engine.addSystem(new MovementSystem2());
        engine.addSystem(new AttachSystem());
        engine.addSystem(new ChildRemovalSystem());
        engine.addSystem(new TimerSystem());
        engine.addSystem(new ParticleUpdateSystem());
        engine.addSystem(new AutoBattle());
        engine.addSystem(new WaveSpawner());
        engine.addSystem(new WaveController());
        engine.addSystem(new CacheClearSystem());
        engine.addSystem(new IdleSystem());
        engine.addSystem(new EventQueueSystem());
        engine.addSystem(new CooldownSystem());
        engine.addSystem(new ActorStateSystem());
        engine.addSystem(new AnimationSystem());
        engine.addSystem(new FlashTintSystem());
        engine.addSystem(new AnimationSystem2());
        engine.addSystem(new ColorFadeSystem());
        engine.addSystem(new GameSpeedSystem());
        engine.addSystem(new SessionTimeoutTask());
        engine.addSystem(new PlayTimeSystem());
        engine.addSystem(new TweenSystem());
        engine.addSystem(new OrbLauncher());
        engine.addSystem(new LayoutSystem());
        engine.addSystem(new ProgressSystem());
        engine.addSystem(new RotateToVelocitySystem());
        engine.addSystem(new LayoutSystem());
        engine.addSystem(new ScaleEffectSystem());
        engine.addSystem(new MoveSystem());
        engine.addSystem(new DamageTextFadeSystem());
        engine.addSystem(new ApplyEffectSystem());
        engine.addSystem(new EffectSystem(), true);
        engine.addSystem(new RenderSystem2(), true);
        engine.addSystem(new RenderSystem(), true);
        engine.addSystem(new HitDetectionSystem(), true);
        engine.addSystem(new DebugShapeSystem(), true);
        engine.addSystem(new DamageTextRenderSystem(), true);
        engine.addSystem(new ShapeRenderSystem(), true);
        engine.addSystem(new HpBarRenderSystem(), true);
        engine.addSystem(new ParticleRenderSystem(), true);
        // init runs after every system has been added, and the calls that follow rely on the
        // initialised engine.
        engine.init();
        ServiceLocator.get().getInstance(HeroRepository.class).initRenderer();
        // Register for server time sync
        ServiceLocator.get().getInstance(ServerTimeSync.class).addListener(this);
        GameBindings.initialize(engine);
    }

    private void registerRenderers() {
        // Maps each event class to the handler that receives it; the dispatcher itself is then
        // added to the engine as a system.
        eventBus.registerHandler(MessageEvent.class, new BattleScene());
        eventBus.registerHandler(MessageTask.class, new EventRouterSystem());
        eventBus.registerHandler(PayloadEvent.class, new SpellHandler());
        eventBus.registerHandler(ActionEvent.class, new ActionSystem());

        engine.addSystem(eventBus);
    }

    public void setOwner(GameApp c) {
        owner = c;
    }

    public void update(float dt) {

        stepsThisFrame = 0;
        if (!paused) {
            // Before start2 no time is banked, so a battle does not begin with a backlog of steps.
            if (!started) {
                return;
            }

            if (timeScale > 1) {
                // Time gained by speeding up is tallied in tickOffset: at scale 2 with dt 0.02,
                // 0.02 is added.
                ServiceLocator.get().getInstance(BattleState.class).tickOffset += (timeScale - 1) * dt;
            }
            float scaledDt = dt * timeScale;
            accumulator += scaledDt;

            // Run fixed 1/60 s steps for the accumulated time
            while (accumulator >= 0.016666668f) {
                frameCount++;
                stepsThisFrame++;

                this.engine.update(0.016666668f);
                this.engine.flush();

                accumulator -= 0.016666668f;

                // The hooks are reset after every step, not once per frame.
                profile.reset();
            }
        }
    }

    public GameApp getListener() {
        return owner;
    }

    public float getTimeScale() {
        return timeScale;
    }

    public void start2() {
        if (started) {
            return;
        }
        setupSystems();
        started = true;
        // profile is set here, and update returns early until started is true, so it is in place
        // before any step uses it.
        profile = ServiceLocator.get().getInstance(EmptyHooks.class);
    }

    public boolean isPaused() {
        return paused;
    }

    public void pause() {
        pauseWithDialog(false);
    }

    public void resume() {
        paused = false;
    }

    public void reset() {
        // Starting with one full step banked means the next update of a started, unpaused screen
        // runs at least one step.
        accumulator = 0.016666668f;
        frameCount = 0;
    }

    public void addSystem(EngineHook listener) {
        // Hooks go to the event dispatcher, not to the engine's system list.
        eventBus.add(listener);
    }

    public void pauseWithDialog(boolean showDialog) {
        paused = true;
        // Event 5 carries whether a dialog should be shown; pause sends false.
        ServiceLocator.get().getInstance(EventBus.class).post(5, showDialog);
    }

    @Override
    public void onTimeReceived(long serverTime) {
        // Clears GameState.flagY before posting event 4 with the server time.
        GameState.flagY=false;
        ServiceLocator.get().getInstance(EventBus.class).post(4, serverTime);
    }

    public void removeSystem(EngineHook listener) {
        eventBus.remove(listener);
    }

    public long getTimeMillis() {
        // In low-performance mode the wall clock is used; otherwise play time comes from
        // PlayTimeSystem, which exists only after start2.
        if (GameConfig.lowPerformance) {
            return TimeUtils.millis();
        }
        return engine.getSystem(PlayTimeSystem.class).getPlayTime();
    }

    public void setTimeScale(float scale) {
        // Only the top is capped: 3 becomes 2.4, while smaller values are stored as given.
        timeScale = Math.min(2.4f, scale);
    }
}
