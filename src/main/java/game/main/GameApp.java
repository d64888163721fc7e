package game.main;

import app.artifact.PetAbilityCalculator;
import app.artifact.PlayerData;
import app.artifact.StageStats;
import app.artifact.SuperOrbResolver;
import app.game.state.GameSession;
import app.assets.CrashHandler;
import app.assets.FontAssets;
import app.assets.GameConfig2;
import app.assets.GamePrefs;
import app.assets.GameState;
import app.assets.GameScreen;
import app.assets.OverlayManager;
import app.assets.PaymentClient;
import app.assets.PlatformBridge;
import app.assets.PlayerProfile;
import app.assets.PopupManager;
import app.data.table.StoreConfigs;
import app.battle2.AutoBattle;
import app.battle2.InputController;
import app.battle2.SessionTimeoutTask;
import app.artifact.VersionInfo;
import app.network.FlagSet;
import app.network.InstructionParams;
import app.network.ServerInstructions;
import app.network.SessionInfo;
import app.reincarnation.GameHud;
import app.screens.CreditsScreen;
import app.screens.EndingScreen2;
import app.screens.HomeScreen;
import app.screens.LoadingScreen;
import app.screens.SplashScreen;
import app.ui.dialog.ExpireDialog;
import app.util.CameraShake;
import app.util.StringUtils;
import app.util.ServerTimeSync;
import app.support.HttpListener;
import di.EventBus;
import game.skill.GameUtil;
import game.skill.PurchaseManager2;
import game.skill.ServerClient;
import game.skill.Synthesizer;
import di.ServiceLocator;
import ecs.Stage2;
import ecs.systems.EntitySystem;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;

import java.io.File;
import java.io.StringWriter;
import java.util.List;

import com.kusoman.game.core.CameraProvider;
import com.kusoman.game.core.RenderLoop;
import com.kusoman.game.core.ScreenSize;
import com.kusoman.game.core.ViewHandler;

import scene.ActorLayer;

/**
 * The game: owns the screens, the battle stepper, the dialogs and overlays and the platform, and
 * runs the boot: health notice, logo, privacy agreement while it is not given, loading, home.
 * Screens and the battle report what happens through the event bus; this class reacts to it.
 */
public class GameApp extends ApplicationAdapter implements CameraProvider, EventBus.Listener {

	/** Set when the asset key is set (PlayerProfile.setAssetKey). */
	public static String placeholder;

	private final PlatformBridge platform;
	public StageManager screens;
	private OrthographicCamera camera;
	/** Shakes the battle camera around its rest position (event 1021). */
	private final CameraShake cameraShake = new CameraShake();
	private final Vector2 cameraRest = new Vector2();
	private EventBus events;
	private FontAssets assets;
	private GameScreen gameScreen;
	private PopupManager popups;
	private OverlayManager overlay;
	private HomeScreen home;
	private EndingScreen2 mainScreen;
	private LoadingScreen loading;
	private InputController battleInput;
	private boolean loginStarted;
	private boolean homeEntered;
	private boolean awaitingPrivacy;
	/** Back from the background: the time away is checked on the server's next time, as on a start. */
	private boolean resumed;

	public GameApp(PlatformBridge platform) {
		this.platform = platform;
	}

	@Override
	public void create() {
		camera = new OrthographicCamera();
		camera.setToOrtho(false, ScreenSize.width, ScreenSize.height);
		// The shake always moves the camera back to this spot, so it must be taken before any
		// shake runs.
		cameraRest.set(camera.position.x, camera.position.y);
		ServiceLocator locator = ServiceLocator.get();
		// Registered before any service is asked for, so a service made later by the locator can
		// look up the app and the platform.
		locator.register(GameApp.class, this);
		locator.register(PlatformBridge.class, platform);
		events = locator.getInstance(EventBus.class);
		// Subscribed before the first screen is shown, so the splash's 1002 and the agreement's
		// 10067 reach onEvent.
		events.subscribe(this);
		locator.getInstance(RenderLoop.class).setFrameRate(60);
		locator.getInstance(CrashHandler.class).install();

		// The keys are the game's own hidden constants, decoded when the class loads; they must be
		// in place before anything reads the profile or the data tables.
		PlayerProfile.setAssetKey(GameConfig2.decodedSecond);
		PlayerProfile.setSecretKey(GameConfig2.decodedFirst);
		PlayerProfile.setDeviceId(platform.getDeviceId());
		// A start plays on the game's own config until the server's comes at the login (10067).
		GameState.resetWorld();

		// Queues the profile, the atlases and the textures; they load while the first screens run.
		assets = locator.getInstance(FontAssets.class);
		locator.getInstance(PaymentClient.class).setBridge(platform);
		gameScreen = locator.getInstance(GameScreen.class);
		gameScreen.setOwner(this);
		popups = new PopupManager(this);
		overlay = new OverlayManager(this);
		// These two cannot be made by the locator (they need this app); some code looks them up.
		locator.register(PopupManager.class, popups);
		locator.register(OverlayManager.class, overlay);
		screens = new StageManager();

		// The boot starts at the health notice, which calls showSplashScreen when it is done.
		screens.setScreen(new CreditsScreen(this));
	}

	/** Called by the health notice when it is done. */
	public void showSplashScreen() {
		screens.setScreen(new SplashScreen(this));
	}

	/** Runs once the splash is over (event 1002): finish loading, then the agreement and home. */
	private void onSplashDone() {
		// True only when everything queued is loaded; then the loading screen is skipped.
		if (assets.update()) {
			onAssetsLoaded();
		} else {
			loading = new LoadingScreen(this);
			loading.startLoading(new Runnable() {
				@Override
				public void run() {
					onAssetsLoaded();
				}
			});
			screens.setScreen(loading);
		}
	}

	/**
	 * The agreement needs the loaded skin, so it comes once loading is done. It cannot be
	 * dismissed; agreeing posts 10067, which goes on home.
	 */
	private void onAssetsLoaded() {
		assets.init();
		if (GamePrefs.isPrivacyAgreed()) {
			enterHome();
		} else {
			awaitingPrivacy = true;
			popups.showAgreementScreen();
		}
	}

	/** Builds the battle and the home screen, shows home, then asks for what the player owes. */
	private void enterHome() {
		// Both the loaded-assets path and a later 10067 can get here; this runs once per boot, and
		// restart clears the flag.
		if (homeEntered) {
			return;
		}
		homeEntered = true;
		// The level caps, the gem synthesis, the dragons' talent bonuses and the swordsman's
		// session read the profile loaded with the assets.
		ServiceLocator.get().getInstance(StageStats.class).init();
		ServiceLocator.get().getInstance(Synthesizer.class).init();
		ServiceLocator.get().getInstance(PetAbilityCalculator.class).refreshAll();
		ServiceLocator.get().getInstance(SuperOrbResolver.class).init();
		ServiceLocator.get().getInstance(GameSession.class).load();
		mainScreen = new EndingScreen2(this);
		// battleInput is null only on the first boot; restart keeps it, so the systems are never
		// added twice.
		if (battleInput == null) {
			// The battle systems are set up once; a restart keeps them.
			Stage2 engine = ServiceLocator.get().getInstance(Stage2.class);
			battleInput = new InputController(this);
			engine.addSystem(battleInput);
			gameScreen.start2();
			// No stage runs at home; starting one (BattleScene) turns the battle clock back on.
			engine.getSystem(AutoBattle.class).setActive(false);
			// Indexed: a handler may walk the systems itself, and Array iterators cannot nest.
			for (int i = 0; i < engine.getSystems().size; i++) {
				EntitySystem system = engine.getSystems().get(i);
				if (system instanceof ViewHandler) {
					((ViewHandler) system).onCameraChanged(this);
				}
			}
		}
		// Set again on every boot, because mainScreen is new each time and the cross-fade and
		// input routing compare against it.
		screens.setBattle(mainScreen, battleInput);

		home = new HomeScreen(this);
		screens.setScreen(home);
		loginStarted = true;
		// Installed only once, even across restarts.
		if (!platform.getPurchaseManager().installed()) {
			ServiceLocator.get().getInstance(PurchaseManager2.class).install(platform.getPurchaseManager());
		}
		// The answer comes back as event 4.
		ServiceLocator.get().getInstance(ServerTimeSync.class).requestSync();
		checkRealName();
	}

	/** A player without a verified real name must give one before playing on. */
	private void checkRealName() {
		// No real-name dialog before home is built or before the agreement is given.
		if (!homeEntered || !GamePrefs.isPrivacyAgreed()) {
			return;
		}
		String realName = getProfile().realName;
		// This keeps a second dialog from stacking while one is already on screen.
		boolean showing = popups.realNameDialog != null && popups.realNameDialog.hasParent();
		if ((realName == null || realName.isEmpty()) && !showing) {
			popups.showRealNameDialog();
		}
	}

	/**
	 * The login's config: the server's issued config of type 0 (type 1 is the endless waves') is
	 * the world's (GameState.world: online, the share reward, the day's play limit ...). Without an
	 * answer the game plays on its own config.
	 */
	private void requestConfig() {
		Net.HttpRequest request = GameUtil.createRequest(GameUtil.getServerUrl("issuedConfig"));
		Json json = new Json(JsonWriter.OutputType.json);
		StringWriter writer = new StringWriter();
		json.setWriter(writer);
		json.writeObjectStart();
		json.writeValue("userName", GameUtil.getUserName(), String.class);
		json.writeValue("type", 0, Integer.TYPE);
		json.writeObjectEnd();
		// The body is encrypted with the device id, which create() sets before any request.
		request.setContent(GameUtil.encrypt(writer.toString(), PlayerProfile.getDeviceId()));
		ServiceLocator.get().getInstance(ServerInstructions.class).post(request, new HttpListener() {
			@Override
			public void onSuccess(Net.HttpResponse response, JsonValue data) {
				GameState.world.read(new Json(), data);
			}

			@Override
			public void onData(Net.HttpResponse response, JsonValue data) {
				onSuccess(response, data);
			}

			@Override
			public void failed(Throwable error) {
				Gdx.app.log("GameApp", "no config from the server: " + error.getMessage());
			}

			@Override
			public void onConnectionError(Net.HttpResponse response) {
				Gdx.app.log("GameApp", "no config from the server");
			}
		}, false);
	}

	@Override
	public void onEvent(int id, Object payload) {
		switch (id) {
			case 1002:
				onSplashDone();
				break;
			case 1001:
			case 1003:
			case 1071:
				if (payload instanceof Runnable) {
					// Only 1001 waits for loading; 1003 and 1071 run at once. A payload that is
					// not a Runnable is dropped.
					if (id == 1001 && !assets.update()) {
						// Still loading what the caller queued: try again next frame.
						events.post(id, payload);
					} else {
						((Runnable) payload).run();
					}
				}
				break;
			case 1050:
				// A trigger fired for the first time (TriggerTracker): the story lines kept under its
				// id play once, the hero's bubble on the left and the other speaker's on the right.
				if (payload instanceof Integer && getProfile().conversations.getDialogs((Integer) payload) != null) {
					overlay.showRipple((Integer) payload, 0.5f, new Vector2(GameConfig2.heroX, ScreenSize.height / 2f),
							new Vector2(ScreenSize.width - GameConfig2.heroX, ScreenSize.height / 2f), null);
				}
				break;
			case 10067:
				platform.initSdk();
				requestConfig();
				// 10067 can be posted again later; only the agreement shown by onAssetsLoaded goes
				// on to home. initSdk and requestConfig run on every post.
				if (awaitingPrivacy && GamePrefs.isPrivacyAgreed()) {
					awaitingPrivacy = false;
					enterHome();
				}
				break;
			case 10054:
				overlay.showDialog();
				break;
			case 10055:
				overlay.hideDialog();
				break;
			case 10056:
				if (payload != null) {
					overlay.showText(payload.toString());
				}
				break;
			case 1031:
				if (payload != null) {
					overlay.showLabel(payload.toString(), Color.WHITE);
				}
				break;
			case 10001:
			case 10013:
			case 10018:
			case 10062:
			case 10008:
			case 10063:
			case 10064:
			case 10065:
			case 10066:
			case 10009:
			case 10010:
			case 10027:
			case 10028:
			case 10057:
			case 10058:
			case 10061:
				// The payload must be InstructionParams or null; any other type throws here.
				onServerInstruction(id, (InstructionParams) payload);
				break;
			case 9999:
				// the server's flags (lockGame, disableIAP ...) are kept with the save, which loads them back
				getProfile().instructionState = FlagSet.getFlags();
				break;
			case 5:
				if (Boolean.TRUE.equals(payload)) {
					popups.showLogin();
				}
				break;
			case 4:
				if (payload instanceof Long) {
					// the time server's answer is the session's server time too (the daily checks read it)
					boolean dayKnown = GameState.serverTime != 0;
					GameState.serverTime = (Long) payload;
					SessionInfo.setServerTime((Long) payload);
					if (!dayKnown && home != null) {
						// home, built before the first answer, lets the colour dragon out with its daily roll
						home.getBoard().updateEgg();
					}
					// Only the first answer after a resume runs the timeout check.
					if (resumed) {
						resumed = false;
						gameScreen.engine.getSystem(SessionTimeoutTask.class).checkNow();
					}
				}
				break;
			case 1007:
			case 1016:
			case 2003:
				refresh();
				break;
			case 1068:
				// The time travel switched the land: home shows its currencies and chapters.
				if (home != null) {
					home.setPaused(getPlayerData().foreignLand);
				}
				break;
			case 1021:
				// A payload that is not a Float shakes for 0.3 s.
				cameraShake.setShakeTime(payload instanceof Float ? (Float) payload : 0.3f);
				break;
			case 1033:
				// Only while the player steers with keys or a gamepad (the navigator is active).
				if (overlay.focusOverlay != null && overlay.focusOverlay.isActive()) {
					overlay.showFocus(0, payload instanceof Actor ? (Actor) payload : null);
				}
				break;
			case 1008:
				if (mainScreen != null) {
					screens.setScreen(mainScreen);
				}
				break;
			case 1017:
				// The battle moved on to its next wave: the wave count and the bar's pulse.
				if (mainScreen != null) {
					mainScreen.getHud().getStatusPanel().refreshLabels();
					mainScreen.getHud().refreshStatus();
				}
				break;
			case 1019:
				// A boss came on the field (GameState.cardSlot2): its panel shows it.
				if (mainScreen != null) {
					mainScreen.getHud().getRightPanel().refreshTarget();
				}
				break;
			case 1067:
				overlay.hideDialog();
				break;
			case 1078:
				// The endless run's next wave has no config yet (WaveController): the retry dialog
				// pauses the run until the server's config for that wave is in.
				popups.showRetryDialog((Integer) payload);
				break;
			case 1024:
			case 1075:
				showHome();
				break;
			case 1076:
				if (payload instanceof Integer) {
					String deco = getProfile().chapters.findById((Integer) payload).decoRes;
					// Only an atlas that is loaded is unloaded; the chapter id must exist, because
					// findById's result is used directly.
					if (assets.isLoaded(deco, TextureAtlas.class)) {
						assets.unload(deco);
					}
				}
				break;
			default:
				break;
		}
	}

	/** The server's instructions that concern the player (ServerInstructions posts them). */
	private void onServerInstruction(int id, InstructionParams params) {
		switch (id) {
			case 10001:
				popups.showAlert(params.paramStr1, null);
				break;
			case 10013:
				overlay.showLabel(params.paramStr1, Color.WHITE);
				break;
			case 10018:
				// The server's copy of the save replaces this one; the game closes to load it.
				getProfile().saveAndExit(params.paramStr1);
				break;
			case 10062:
				if (!StringUtils.isBlank(params.paramStr3)) {
					// the package itself (VersionInfo: size, md5, url) comes with it: downloaded in the game
					popups.showAppUpdateDialog(new Json().fromJson(VersionInfo.class, params.paramStr3));
				} else {
					popups.showVersionUpdateDialog(params.paramInt1 == 1, params.paramInt2, params.paramStr1, params.paramStr2);
				}
				break;
			case 10008:
				// this device's game data is void: the notice clears the save and ends the game
				new ExpireDialog(popups).show(screens.getCurrentScreen());
				break;
			case 10063:
				popups.showWaitingPanel();
				break;
			case 10064:
				// an item bought before, restored by the server (RestoreIapDialog applies it)
				StoreConfigs.StoreItem restored = getProfile().stores.findByIdentify(params.paramStr1);
				if (restored != null) {
					popups.showRestoreIapDialog(restored);
				}
				break;
			case 10009:
			case 10010:
				// setCoin / addCoin: parami2 coins (parami1 1: the foreign land's silver coins, as its
				// rewards pay); a set adds the difference, so the currency's ledger still matches it
				if (params.paramInt1 == 1) {
					// For example, with 320 held, a set to 500 adds 180 and an add of 500 adds
					// 500. A set below the current amount adds a negative difference.
					getPlayerData().addCoin(id == 10010 ? params.paramInt2 : params.paramInt2 - getPlayerData().getCoin(), 0);
				} else {
					getPlayerData().addMoney(id == 10010 ? params.paramInt2 : params.paramInt2 - getPlayerData().getMoney(), 0);
				}
				// 1007 redraws the shown screen with the new amount.
				events.post(1007, null);
				break;
			case 10058:
			case 10057:
				// lockVarifyCheat / unlockVarifyCheat (also the feedback's clearLockVerify): the exchange's
				// verification (GameConfig.exchangeVarify) on or off
				GameState.world.exchangeVarify = id == 10058;
				break;
			case 10061:
				// clearTimeOutTick: the save's count of time checks that failed or found the clock off
				getPlayerData().mapTimeout = 0;
				break;
			case 10028:
				// clearServerPlugin: the server's list of cheat apps is dropped
				GamePrefs.removeObApps();
				break;
			case 10027:
				// checkServerPlugin: the apps running here against the list the server sent before
			case 10065:
				// collectEnv (also after an illegal time sync): the server's ban list against the apps running here
				if (params != null && !StringUtils.isBlank(params.paramStr1)) {
					GamePrefs.addObApps(params.paramStr1);
				}
				if (isBannedAppRunning()) {
					popups.showIllegalApp();
				}
				break;
			case 10066:
				popups.showSyncWaitDialog();
				break;
			default:
				break;
		}
	}

	/** An app of the ban list (GamePrefs obapps) runs on this machine: a process of that name. */
	private static boolean isBannedAppRunning() {
		List<String> banned = GamePrefs.getObApps();
		// Only the executable's file name is matched, exactly, so a command /opt/x/tool matches an
		// entry "tool". A process whose command cannot be read counts as no match.
		return banned != null && ProcessHandle.allProcesses().anyMatch(process -> process.info().command()
				.map(command -> banned.contains(new File(command).getName())).orElse(false));
	}

	@Override
	public void onEvent(Object payload) {
		if (payload instanceof ActorLayer) {
			// The only ActorLayer posted here is a transition's front scene when the transition
			// ends.
			screens.onTransitionDone((ActorLayer) payload);
		}
	}

	/** Leaves the battle (or whatever is shown) for the home screen. */
	public void showHome() {
		if (home != null) {
			screens.setScreen(home);
		}
	}

	/**
	 * Has the server check a paid order; only a confirmed payment (1) is booked: the server, the
	 * payment report and the platform are told, and the screens refresh.
	 */
	public void verifyPayment(final StoreConfigs.StoreItem item, final String orderNo, final int payType,
			final boolean restore) {
		final PaymentClient payments = ServiceLocator.get().getInstance(PaymentClient.class);
		payments.verifyPay(item, orderNo, payType, restore, new PaymentClient.PaymentCallback() {
			@Override
			public void onResult(int paySuccess) {
				// Any result but 1 only closes the waiting overlay (1067); nothing is booked.
				if (paySuccess != 1) {
					events.post(1067, null);
					return;
				}
				// item.money wins when positive. For example, money 0 and a value of 6 books 6.
				int money = item.money > 0 ? item.money : item.value.getValue();
				ServiceLocator.get().getInstance(ServerClient.class).pay(orderNo, money, item.identify);
				// A null order number is reported as an empty string.
				payments.reportPurchase(orderNo == null ? "" : orderNo, item.identify, money, "USD",
						restore ? "iap_restore" : "iap");
				// The second argument is true for a new purchase and false for a restore.
				platform.notifyPaid(item, !restore);
				events.post(1067, null);
				// 1016 and 1007 both call refresh().
				events.post(1016, null);
				events.post(1007, null);
			}

			@Override
			public void onError(Throwable t) {
				Gdx.app.error("GameApp", "payment check failed", t);
				events.post(1067, null);
			}
		});
	}

	/** Brings the shown screen up to date with the profile. */
	public void refresh() {
		// Only the screen on top is updated; during a transition that is the incoming one.
		if (home != null && screens.getLayer() == home) {
			home.getBoard().refresh();
		}
		if (mainScreen != null && screens.getLayer() == mainScreen) {
			mainScreen.getHud().refreshStage();
			mainScreen.getHud().updatePopup();
		}
	}

	@Override
	public void render() {
		float delta = Gdx.graphics.getDeltaTime();
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		// The game state steps before the screens draw, so each frame shows that frame's state.
		gameScreen.update(delta);
		screens.render(delta);
	}

	/** Draws the battle: the battle screen calls this between its background and its HUD. */
	public void renderBattle() {
		// The shake moves the camera before the passive systems draw with it.
		cameraShake.updateShake(Gdx.graphics.getDeltaTime(), camera, cameraRest);
		for (EntitySystem system : gameScreen.engine.getPassiveSystems()) {
			system.run();
		}
	}

	@Override
	public void resize(int width, int height) {
		screens.resize(width, height);
	}

	@Override
	public void pause() {
		// Nothing is saved before home is entered, or after restart clears homeEntered, so a
		// half-booted profile never overwrites the save.
		if (homeEntered) {
			getProfile().saveProfile();
		}
	}

	@Override
	public void resume() {
		if (homeEntered) {
			// Set before the request; the answer (event 4) clears it and runs the timeout check.
			resumed = true;
			ServiceLocator.get().getInstance(ServerTimeSync.class).requestSync();
		}
	}

	@Override
	public void dispose() {
		assets.dispose();
	}

	/** Reloads the profile from the save and runs the boot again from the start. */
	public void restart() {
		// The running profile is done with: the backend's pause on an exit saves nothing over the
		// save the restart reads (a cleared one, after a transfer taken on another device).
		homeEntered = false;
		// Callers may be on a worker thread (the language switch, network replies); the screens
		// need the render thread. After Gdx.app.exit() it never runs and the next start reboots.
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				ServiceLocator locator = ServiceLocator.get();
				// A new profile replaces the old one for every later getProfile() call.
				locator.register(PlayerProfile.class, new PlayerProfile());
				// These keep the profile they were made with and are looked up where used: made anew.
				// The battle state's resolvers and the battle systems stay; they re-read it.
				locator.register(game.skill.DropSpawner.class, null);
				locator.register(game.skill.DropGenerator.class, null);
				locator.register(app.assets.SpriteAnimations.class, null);
				locator.register(app.assets.SkillEffects.class, null);
				locator.register(app.assets.EventRouter.class, null);
				loginStarted = false;
				awaitingPrivacy = false;
				// Dropped so enterHome builds them anew. battleInput and the battle systems are
				// kept.
				home = null;
				mainScreen = null;
				screens.setScreen(new CreditsScreen(GameApp.this));
			}
		});
	}

	public void save() {
		getProfile().saveProfile();
	}

	/** Shows the waiting overlay; event 10055 hides it. */
	public void showWaiting() {
		overlay.showDialog();
	}

	/** From a resume until the time server's answer has checked the time away. */
	public boolean isResuming() {
		return resumed;
	}

	public boolean isLoginStarted() {
		return loginStarted;
	}

	/** The battle screen is shown and no transition is running. */
	public boolean isReady() {
		return screens.isBattleShown();
	}

	@Override
	public OrthographicCamera getCamera() {
		return camera;
	}

	public StageManager getStageManager() {
		return screens;
	}

	/** The screen shown; while a transition runs, the one it brings in. */
	public ActorLayer getStage() {
		return screens.getLayer();
	}

	public PlatformBridge getPlatform() {
		return platform;
	}

	public PopupManager getPopups() {
		return popups;
	}

	public PopupManager getDialogs() {
		return popups;
	}

	public OverlayManager getOverlay() {
		return overlay;
	}

	public OverlayManager getUiManager() {
		return overlay;
	}

	public OverlayManager getToaster() {
		return overlay;
	}

	public OverlayManager getToast() {
		return overlay;
	}

	public OverlayManager getNotifier() {
		return overlay;
	}

	public OverlayManager getOverlayManager() {
		return overlay;
	}

	public OverlayManager getMessenger() {
		return overlay;
	}

	public OverlayManager notices() {
		return overlay;
	}

	public PlayerProfile getProfile() {
		return ServiceLocator.get().getInstance(PlayerProfile.class);
	}

	public PlayerProfile getLoginScreen() {
		return getProfile();
	}

	public PlayerData getPlayerData() {
		return getProfile().playerData;
	}

	public GameScreen getGameScreen() {
		return gameScreen;
	}

	/** The home screen. */
	public HomeScreen getScreen() {
		return home;
	}

	/** The battle screen. */
	public EndingScreen2 getMainScreen() {
		return mainScreen;
	}

	public GameHud getHud() {
		// Null until home has been entered on this boot.
		return mainScreen == null ? null : mainScreen.getHud();
	}
}
