package game.skill;

import app.artifact.ArtifactStateResolver;
import app.artifact.BattleState;
import app.artifact.GemBag;
import app.artifact.PetRecord;
import app.artifact.PlayerData;
import app.artifact.StageStats;
import app.assets.DateCallback;
import app.assets.EntityFactory;
import app.assets.FontAssets;
import app.assets.GameBindings;
import app.assets.GameConfig;
import app.assets.GameConfig2;
import app.assets.GamePrefs;
import app.assets.GameScreen;
import app.assets.GameState;
import app.assets.PlayerProfile;
import app.assets.PopupManager;
import app.assets.SoundPlayer2;
import app.game.system.EventDispatchSystem;
import app.battle.MessageEvent;
import app.components.EffectList;
import app.components.HealthComponent;
import app.components.LabelComponent;
import app.components.NodeStack;
import app.components.OffsetComponent;
import app.data.sprite.SpriteAtlas;
import app.data.table.ArtifactTable2;
import app.data.table.BulletTable;
import app.data.table.ChapterTable;
import app.data.table.MonsterTable2;
import app.data.table.PetTable2;
import app.data.table.StoreConfigs;
import app.game.state.GameSession;
import app.network.FlagSet;
import app.network.ServerInstructions;
import app.network.SessionInfo;
import app.scene.action.Action2;
import app.scene.action.StepAction;
import app.util.DesHexCodec;
import app.util.RandomUtil;
import app.util.ServerTimeSync;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.Timer;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Slot;
import com.kusoman.game.core.Components;
import game.skill.effect.EffectFactory;
import di.EventBus;
import di.ServiceLocator;
import ecs.Entity;
import ecs.Stage2;
import ecs.utils.EntityArray;

import java.io.StringWriter;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.TimeZone;

/**
 * The game's shared static helpers. Many call sites use several names for one behaviour; each
 * name below is a one-line alias of the section's single implementation, and each behaviour
 * hands the work to the class that already does it (DesHexCodec, ServerInstructions,
 * ServerTimeSync, OverlayManager, PurchaseManager2, PlayerData, EntityFactory ...).
 *
 * Sections: A i18n lookup, B i18n format, C language, D texts from tables, E numbers,
 * F widgets, G press feedback, H toasts, I server requests, J device/account, K server time and
 * checks, L store, M economy, N lanes, O targets, P entity actions, Q attach effects,
 * R knockback, S damage, T damage statistics, U fx, V animation, W skeleton looks.
 */
public class GameUtil {

    protected GameUtil() {
    }

    // =====================================================================================
    // A. i18n lookup. Strings live in the libGDX I18NBundle "i18n/strings" (strings.properties
    // is English, strings_zh, strings_ja and strings_zh_TW the others). The bundle is loaded on
    // first use, before PlayerProfile exists (FontAssets asks for sys_font_file), and again
    // whenever the language id changes. A missing key returns the key itself.
    // =====================================================================================

    /** Base file of the strings bundle, an internal file. */
    public static final String STRINGS_BASE = "i18n/strings";

    private static I18NBundle strings;
    private static int stringsLanguage = -1;
    private static boolean stringsMissing;

    /** The bundle of the current language, loading or reloading it when the language changed. */
    static synchronized I18NBundle strings() {
        int language = getLanguage();
        if (strings == null && !stringsMissing || stringsLanguage != language) {
            stringsMissing = false;
            if (Gdx.files == null) return null;
            try {
                loadStrings(Gdx.files.internal(STRINGS_BASE), language);
            } catch (MissingResourceException e) {
                // No strings file: every lookup answers with its key until a reload finds one.
                strings = null;
                stringsLanguage = language;
                stringsMissing = true;
                if (Gdx.app != null) Gdx.app.error("GameUtil", "strings bundle not found: " + STRINGS_BASE);
            }
        }
        return strings;
    }

    /** Loads the bundle beside baseFile for a language id (1 English, 2 Chinese, 3 Japanese, 4 Traditional Chinese). */
    static synchronized void loadStrings(FileHandle baseFile, int languageId) {
        strings = I18NBundle.createBundle(baseFile, localeOf(languageId), "UTF-8");
        stringsLanguage = languageId;
    }

    /** Drops the loaded bundle so the next lookup reads the files of the current language again. */
    public static synchronized void reloadStrings() {
        strings = null;
        stringsLanguage = -1;
        stringsMissing = false;
    }

    /**
     * English is the base file itself: Locale.ROOT keeps I18NBundle from falling back to the
     * device locale when no strings_en file exists.
     */
    static Locale localeOf(int languageId) {
        switch (languageId) {
            case 2:
                return Locale.SIMPLIFIED_CHINESE;
            case 3:
                return Locale.JAPANESE;
            case 4:
                return Locale.TRADITIONAL_CHINESE;
            default:
                return Locale.ROOT;
        }
    }

    public static String getText(String key) {
        if (key == null) return "";
        I18NBundle bundle = strings();
        if (bundle == null) return key;
        try {
            return bundle.get(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    public static String localize(String key) { return getText(key); }
    public static String getString(String key) { return getText(key); }
    public static String translate(String key) { return getText(key); }
    public static String text(String key) { return getText(key); }
    public static String getLocalizedText(String key) { return getText(key); }
    public static String getLocalizedName(String key) { return getText(key); }

    // =====================================================================================
    // B. i18n format: the value of key with MessageFormat placeholders {0} {1} ... filled in.
    // =====================================================================================

    public static String formatText(String key, Object... args) {
        if (key == null) return "";
        I18NBundle bundle = strings();
        if (bundle == null) return key;
        try {
            return bundle.format(key, args);
        } catch (MissingResourceException e) {
            return key;
        } catch (IllegalArgumentException e) {
            // A template MessageFormat cannot parse is shown as written rather than crashing.
            return bundle.get(key);
        }
    }

    public static String format(String key, Object... args) { return formatText(key, args); }
    public static String getFormattedText(String key, Object... args) { return formatText(key, args); }
    public static String localizeFormat(String key, Object... args) { return formatText(key, args); }
    public static String getString(String key, Object... args) { return formatText(key, args); }
    public static String formatString(String key, Object... args) { return formatText(key, args); }
    public static String translateFormat(String key, Object... args) { return formatText(key, args); }
    public static String translateWith(String key, Object... args) { return formatText(key, args); }
    public static String buildTipText(String key, Object... args) { return formatText(key, args); }

    // =====================================================================================
    // C. Language id: 1 English, 2 Chinese, 3 Japanese, 4 Traditional Chinese (LanguageDialog).
    // The id in use is GameState.languageId, then the saved preference, then the device locale.
    // =====================================================================================

    public static int getLanguage() {
        int id = GameState.languageId;
        if (id == 0 && Gdx.app != null) id = GamePrefs.getLanguage();
        if (id == 0) id = getLocale();
        return id;
    }

    public static int getLanguageId() { return getLanguage(); }

    /** Price display follows the language: 2 and 4 show yuan prices (GiftBoxDialog, SuperValueBundleDialog). */
    public static int getChannelType() { return getLanguage(); }

    /** The device locale as a language id. */
    public static int getLocale() {
        return languageOf(Locale.getDefault());
    }

    static int languageOf(Locale locale) {
        String lang = locale.getLanguage();
        if ("zh".equals(lang)) {
            String country = locale.getCountry();
            String script = locale.getScript();
            if ("TW".equals(country) || "HK".equals(country) || "MO".equals(country) || "Hant".equals(script)) return 4;
            return 2;
        }
        if ("ja".equals(lang)) return 3;
        return 1;
    }

    // =====================================================================================
    // D. Texts built from table rows.
    // =====================================================================================

    /** The hero's name, or the default hero name while none has been chosen. */
    public static String getUserName() {
        PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
        String name = profile.playerData == null ? null : profile.playerData.heroName;
        if (name == null || name.isEmpty()) return getText("text_hero_name");
        return name;
    }

    public static String getChapterTitle(ChapterTable.ChapterInfo chapter) {
        return getText(chapter.name);
    }

    public static String getChapterName(ChapterTable.ChapterInfo chapter) { return getChapterTitle(chapter); }

    /** A gem's name: the name of its row in the gem names table. */
    public static String getGemName(GemBag.GemInfo gem) {
        PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
        return getText(profile.gemNames.getEntry(gem.nameId).name);
    }

    /** Stats line of a passive-skill monster: hp, damage, crit damage, crit chance, agility. */
    public static String getMonsterDesc(MonsterTable2.MonsterEntry monster) {
        return formatText("tip_monster_desc", monster.hp, monster.dmg, monster.criDmg, monster.criChance, monster.agility);
    }

    /** Skin drawable of an epic artifact: its table icon. */
    public static String getIconName(int artifactId) {
        PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
        return profile.epicArtifacts.getArtifact(artifactId).icon;
    }

    /**
     * Rank badge of a swipe combo of count hits: skin region swipe_rate_1 from 10 hits,
     * swipe_rate_2 from 20, swipe_rate_3 from 30; null (no badge, StageClearDialog2) below 10.
     */
    public static String getSwipeRateImage(int count) {
        if (count < 10) return null;
        return "swipe_rate_" + Math.min(3, count / 10);
    }

    /** The energy figure shown in the land energy descriptions: the land energy the player holds on both lands. */
    public static Object getLandEnergyDescValue() {
        app.artifact.LandEnergyStore energy = ServiceLocator.get().getInstance(PlayerProfile.class).playerData.landEnergy;
        return formatNumberShort((long) energy.energy1.getValue() + energy.energy2.getValue());
    }

    // =====================================================================================
    // E. Number formatting. Bitmap fonts carry ASCII only, so large numbers are shortened with
    // K/M/B/T (placeholder texts "10K", "120.2K", "110M"): one decimal, truncated, ".0" dropped.
    // =====================================================================================

    private static final String[] SHORT_SUFFIXES = {"", "K", "M", "B", "T", "P", "E"};

    public static String formatNumberShort(long value) {
        if (value == Long.MIN_VALUE) value++;
        if (value < 0) return "-" + formatNumberShort(-value);
        if (value < 1000) return Long.toString(value);
        int unit = 0;
        long scale = 1;
        while (unit < SHORT_SUFFIXES.length - 1 && value / scale >= 1000) {
            scale *= 1000;
            unit++;
        }
        long whole = value / scale;
        long tenth = (value % scale) / (scale / 10);
        return tenth == 0 ? whole + SHORT_SUFFIXES[unit] : whole + "." + tenth + SHORT_SUFFIXES[unit];
    }

    public static String formatShortCount(long value) { return formatNumberShort(value); }
    public static String formatNumber(long value) { return formatNumberShort(value); }
    public static String formatMoneyValue(long value) { return formatNumberShort(value); }

    /** "1,234,567", as the sibling branch of SkillUpgradeDialog formats costs. */
    public static String formatWithCommas(long value) {
        return NumberFormat.getInstance(Locale.US).format(value);
    }

    // =====================================================================================
    // F. Widget factories.
    // =====================================================================================

    /** Shared layout used to measure text before placing it. */
    public static final GlyphLayout glyphLayout = GameConfig2.glyphLayout;

    /** Horizontal bar 0..100 drawn from two skin drawables: the background and the filled part. */
    public static ProgressBar createProgressBar(String background, String fill) {
        Skin skin = ServiceLocator.get().getInstance(FontAssets.class).getSkin();
        ProgressBar.ProgressBarStyle style = new ProgressBar.ProgressBarStyle();
        style.background = skin.getDrawable(background);
        style.knobBefore = skin.newDrawable(fill);
        style.knobBefore.setMinWidth(0);
        ProgressBar bar = new ProgressBar(0, 100, 0.01f, false, style);
        bar.setValue(0);
        return bar;
    }

    public static ProgressBar createHpBar(String background, String fill) { return createProgressBar(background, fill); }

    // =====================================================================================
    // G. Press feedback: the scale-down-while-pressed listener that HeroInfoPanel writes by hand.
    // =====================================================================================

    public static void applyPressFeedback(final Actor actor) {
        if (actor instanceof com.badlogic.gdx.scenes.scene2d.Group) {
            ((com.badlogic.gdx.scenes.scene2d.Group) actor).setTransform(true);
        }
        actor.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                actor.setOrigin(actor.getWidth() / 2, actor.getHeight() / 2);
                actor.setScale(0.9f);
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                actor.setScale(1.0f);
                super.touchUp(event, x, y, pointer, button);
            }
        });
    }

    public static void addPressFeedback(Actor actor) { applyPressFeedback(actor); }
    public static void applyButtonEffect(Actor actor) { applyPressFeedback(actor); }
    public static void registerActor(Actor actor) { applyPressFeedback(actor); }
    public static void applyPressEffect(Actor actor) { applyPressFeedback(actor); }
    public static void applyTouchStyle(Actor actor) { applyPressFeedback(actor); }
    public static void applyStyle(Actor actor) { applyPressFeedback(actor); }
    public static void markTouchable(Actor actor) { applyPressFeedback(actor); }
    public static void setupOption(Actor actor) { applyPressFeedback(actor); }
    public static void trackBadge(Actor actor) { applyPressFeedback(actor); }

    // =====================================================================================
    // H. Toasts and tips, shown on the game screen's overlay like screen.owner.getOverlay().showLabel.
    // =====================================================================================

    public static void showTip(String text) {
        GameScreen screen = ServiceLocator.get().getInstance(GameScreen.class);
        screen.owner.getOverlayManager().showLabel(text, Color.WHITE);
    }

    public static void showToast(String text) { showTip(text); }
    public static void showMessage(String text) { showTip(text); }

    /** The network failure tip, as TransferDialog builds it inline. */
    public static void showNetworkError(String message) {
        showTip(formatText("tip_network_exception", message));
    }

    public static void showNoInternetTimeTip() {
        showTip(getText("tip_cannot_get_internet_time"));
    }

    /** Offers the item for purchase (the payment dialog of PopupManager). */
    public static void showPurchaseHint(StoreConfigs.StoreItem item) {
        if (item == null) return;
        ServiceLocator.get().getInstance(PopupManager.class).showPaymentDialog(item);
    }

    public static void showCoinGain(long amount) {
        showTip(formatText("tip_get_something", getText("text_coin_wealth") + formatNumberShort(amount)));
    }

    public static void showSilverCoinGain(long amount) {
        showTip(formatText("tip_get_something", getText("text_silver_coin_wealth") + formatNumberShort(amount)));
    }

    // =====================================================================================
    // I. Requests to the game server. URL = GameConfig.serverUrl filled with path, version code,
    // version name, channel id, transfer count (tc) and language id (hl); bodies are
    // DES-hex encrypted with the device id and posted through ServerInstructions.
    // =====================================================================================

    public static String buildUrl(String path) {
        int transferCount = ServiceLocator.get().getInstance(PlayerProfile.class).transferCount;
        return String.format(GameConfig.serverUrl, path, GameConfig.versionCode, GameConfig.versionName,
                GameConfig.channelId, transferCount, getLanguage());
    }

    public static String getApiUrl(String path) { return buildUrl(path); }
    public static String getServerUrl(String path) { return buildUrl(path); }
    public static String getUrl(String path) { return buildUrl(path); }

    /**
     * A POST request to url with the standard timeout; AppUpdateDialog switches it to GET. The
     * uuid header names the device whose id is the key of the encrypted body, as ServerClient does.
     */
    public static Net.HttpRequest createRequest(String url) {
        Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.POST);
        request.setUrl(url);
        request.setHeader("Content-Type", "text/plain; charset=utf-8");
        request.setHeader("uuid", PlayerProfile.getDeviceId());
        request.setTimeOut(10000);
        return request;
    }

    public static Net.HttpRequest createHttpRequest(String url) { return createRequest(url); }
    public static Net.HttpRequest buildRequest(String url) { return createRequest(url); }

    public static String encrypt(String content, String key) {
        return DesHexCodec.desEncryptToHex(content, key);
    }

    public static String encode(String content, String key) { return encrypt(content, key); }
    public static String encodeContent(String content, String key) { return encrypt(content, key); }

    /** A server reply's message as a toast; a failed request without one, the network tip. */
    public static void onServerResponse(Net.HttpResponse response, JsonValue json) {
        String message = json == null ? null : json.getString("message", null);
        int status = response == null || response.getStatus() == null ? -1 : response.getStatus().getStatusCode();
        if (message != null && !message.isEmpty()) {
            showTip(message);
        } else if (status != HttpStatus.SC_OK) {
            // an answer without a message (a reply whose instructions were applied) is no error
            showNetworkError(String.valueOf(status));
        }
    }

    /** Tamper report, sent when a data table's checksum fails; fire and forget. */
    public static void uploadUserMachine(String message) {
        Net.HttpRequest request = createRequest(buildUrl("uploadUserMachine"));
        Json json = new Json(JsonWriter.OutputType.json);
        StringWriter writer = new StringWriter();
        json.setWriter(writer);
        json.writeObjectStart();
        json.writeValue("uuid", getDeviceId(), String.class);
        json.writeValue("msg", message, String.class);
        json.writeObjectEnd();
        request.setContent(encrypt(writer.toString(), getDeviceId()));
        // The player is not told about the report, nor about its failure.
        ServiceLocator.get().getInstance(ServerInstructions.class).post(request, new app.support.HttpListener() {
            @Override
            public void failed(Throwable error) {
                if (Gdx.app != null) Gdx.app.error("GameUtil", "tamper report not sent", error);
            }

            @Override
            public void onConnectionError(Net.HttpResponse response) {
                if (Gdx.app != null) Gdx.app.error("GameUtil", "tamper report timed out");
            }
        }, false);
    }

    // =====================================================================================
    // J. Device and account.
    // =====================================================================================

    public static String getDeviceId() {
        return SessionInfo.getUserId();
    }

    public static String getUuid() { return getDeviceId(); }

    public static void setHeroName(String name) {
        PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
        profile.playerData.heroName = name;
        profile.saveProfile();
    }

    /**
     * Leaves the battle for the chapter scene ("tip_exit_to_chapter_scene", PauseDialog and
     * RetryDialog): message 20 ends the battle on the stepper, event 1024 shows home.
     */
    public static void exitGame() {
        ServiceLocator.get().getInstance(GameScreen.class).eventBus.post(MessageEvent.create(20));
        ServiceLocator.get().getInstance(EventBus.class).post(1024, null);
    }

    // =====================================================================================
    // K. Server time and the checks that guard rewards.
    // =====================================================================================

    /**
     * Asks the time server for the authoritative time and calls back on the GL thread with a
     * calendar (null when the time cannot be had). showLoading shows the waiting layer meanwhile.
     */
    public static void requestServerTime(final DateCallback callback, final boolean showLoading) {
        final EventBus bus = ServiceLocator.get().getInstance(EventBus.class);
        if (showLoading) bus.dispatch(10054, null);
        final boolean[] done = {false};
        final ServerTimeSync sync = new ServerTimeSync();
        sync.addListener(new ServerTimeSync.TimeListener() {
            @Override
            public void onTimeReceived(final long time) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (done[0]) return;
                        done[0] = true;
                        if (showLoading) bus.dispatch(10055, null);
                        SessionInfo.setServerTime(time);
                        callback.onCalendarChanged(calendarOf(time));
                    }
                });
            }
        });
        sync.startSync(true);
        // ServerTimeSync reports nothing on failure: answer null once its request time has passed.
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (done[0]) return;
                        done[0] = true;
                        if (showLoading) bus.dispatch(10055, null);
                        callback.onCalendarChanged(null);
                    }
                });
            }
        }, 9f);
    }

    public static void fetchServerTime(DateCallback callback, boolean showLoading) { requestServerTime(callback, showLoading); }
    public static void requestInternetTime(DateCallback callback, boolean showLoading) { requestServerTime(callback, showLoading); }
    public static void requestNetworkTime(DateCallback callback, boolean showLoading) { requestServerTime(callback, showLoading); }
    /**
     * The farm's pick (PetSelectDialog2): server action 8 sends the dragon out to farm, as FarmPanel's
     * farming buttons do, and its approved time comes back as a calendar; null when refused or offline.
     */
    public static void showDatePicker(final DateCallback callback, boolean showLoading) {
        PlayerData data = playerData();
        app.artifact.ActionParams params = new app.artifact.ActionParams(8);
        params.paramInt1 = data.getReincarnationCount();
        params.paramInt2 = data.getHeroLevel();
        ServiceLocator.get().getInstance(ServerClient.class).connectServer(params, showLoading, new ServerClient.ConnectCallback() {
            @Override
            public void onSuccess(app.artifact.ActivityRecord record) { callback.onCalendarChanged(calendarOf(record.time)); }

            @Override
            public void onFailure(app.artifact.ActivityRecord record) { callback.onCalendarChanged(null); }
        });
    }
    public static void pickDate(DateCallback callback, boolean showLoading) { requestServerTime(callback, showLoading); }

    /** Game dates are counted in GMT+8, as PlayerData counts its days. */
    static Calendar calendarOf(long millis) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    /** Records the player's last interaction; GameHud goes to power saving 30 s after it. */
    public static void markStartTime() {
        GameState.idleSince = TimeUtils.millis();
    }

    /** The server asked for battle time sync ("requireBattleSync", flag 2048). */
    public static boolean isRechargeAvailable() {
        return FlagSet.hasFlag(2048);
    }

    /** The server asked to check schedules against internet time ("requireCheckSchedule", flag 8). */
    public static boolean isNetworkTimeRequired() {
        return FlagSet.hasFlag(8);
    }

    public static boolean hasTimeMismatch() { return isNetworkTimeRequired(); }

    public static boolean isOnline() {
        return GameState.world != null && GameState.world.online;
    }

    /** Every currency ledger (money, diamond, longzhu ...) still matches its recorded sources. */
    public static boolean checkCurrencyConsistent() {
        return checkCurrencyConsistent(ServiceLocator.get().getInstance(PlayerProfile.class).playerData);
    }

    public static boolean checkCurrencyConsistent(PlayerData data) {
        return data != null && data.consistAll();
    }

    public static int toDayKey(long millis) {
        return calendarOf(millis).get(Calendar.DAY_OF_YEAR);
    }

    public static int currentWeek() {
        long now = GameState.serverTime != 0 ? GameState.serverTime : SessionInfo.getServerTime();
        return calendarOf(now).get(Calendar.WEEK_OF_YEAR);
    }

    // =====================================================================================
    // L. Store: buying an item for real money goes through PurchaseManager2; buying with an
    // in-game currency is checked by PlayerData.
    // =====================================================================================

    /** Starts buying item with real money; the payment itself is confirmed by the server. */
    public static void purchase(StoreConfigs.StoreItem item) {
        if (item == null) return;
        if (FlagSet.hasFlag(32)) {
            showTip(getText("tip_game_state_disable_iap"));
            return;
        }
        PurchaseManager2 purchases = ServiceLocator.get().getInstance(PurchaseManager2.class);
        // Yuan prices (languages 2 and 4) choose a pay channel in the payment dialog; the others
        // buy through the platform store. Each route has its own guard against a purchase still
        // running (the QR dialog while its order is open, the store for 10 s).
        int channel = getChannelType();
        if (channel == 2 || channel == 4) {
            ServiceLocator.get().getInstance(PopupManager.class).showPaymentDialog(item);
        } else {
            purchases.startGdxPayment(item);
        }
    }

    public static void applySkillBadge(StoreConfigs.StoreItem item) { purchase(item); }
    public static void startPayment(StoreConfigs.StoreItem item) { purchase(item); }
    public static void buyStoreItem(StoreConfigs.StoreItem item) { purchase(item); }
    public static void openStoreItem(StoreConfigs.StoreItem item) { purchase(item); }

    /**
     * The coin pack of PurchaseConfirmDialog, paid with the item's price: in diamonds for
     * calcCoinAmount() coins (money), or in pink diamonds for calcDungeonReward() silver coins
     * (coin), the same offers PopupManager makes for 100.
     */
    public static void purchase(StoreConfigs.StoreItem item, boolean useSilverCoin) {
        PopupManager popups = ServiceLocator.get().getInstance(PopupManager.class);
        PlayerData data = ServiceLocator.get().getInstance(PlayerProfile.class).playerData;
        EventBus bus = ServiceLocator.get().getInstance(EventBus.class);
        int price = item == null ? 100 : item.value.getValue();
        if (useSilverCoin) {
            long amount = calcDungeonReward();
            if (!data.spendPinkDiamond(price, 2)) {
                popups.showPinkDiamondShop();
                return;
            }
            data.addCoin(amount, 2);
            showSilverCoinGain(amount);
        } else {
            long amount = calcCoinAmount();
            if (!data.spendDiamond(price, 2)) {
                popups.showDiamondShortage();
                return;
            }
            data.addMoney(amount, 2);
            showCoinGain(amount);
        }
        ServiceLocator.get().getInstance(SoundPlayer2.class).playSfx("sfx_purchase_coin.mp3");
        bus.post(1016, null);
        bus.post(1007, null);
    }

    /** The player cannot pay item's price: send them to the shop of that currency. */
    public static void handleShortage(StoreConfigs.StoreItem item) {
        PopupManager popups = ServiceLocator.get().getInstance(PopupManager.class);
        switch (item.currency) {
            case 2:
                popups.showCoinShortage();
                break;
            case 3:
            case 10:
                popups.showDiamondShortage();
                break;
            case 103:
                popups.showPinkDiamondShop();
                break;
            case 4:
                showTip(getText("tip_notenough_longzhu"));
                break;
            default:
                // Items with a money price are offered for real money instead.
                if (item.money > 0) showPurchaseHint(item);
                else showTip(getText("tip_diamond_not_enough"));
        }
    }

    /** A purchase the store restored: delivered like a confirmed order. */
    public static void applyRestoredItem(StoreConfigs.StoreItem item) {
        GameScreen screen = ServiceLocator.get().getInstance(GameScreen.class);
        screen.owner.verifyPayment(item, null, 0, true);
    }

    /**
     * Bookkeeping after a paid order was delivered: the player counts as VIP from then on
     * (PlayerData.iapBonus: the VIP ad reward rate in DescriptionFormatter, no first-purchase
     * badge on the store cards) and the profile is saved with the purchase.
     */
    public static void recordPurchase(StoreConfigs.StoreItem item) {
        PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
        profile.playerData.iapBonus = true;
        profile.saveProfile();
    }

    // =====================================================================================
    // M. Economy. Level-up prices come from their tables (tower levelupCost, hero levelupMoney,
    // pet levelUpCost, the level's jadeReward). The tree holds no formula for reward amounts, so
    // those derive from the one reward the session computes, GameSession.getReward() (the
    // swordsman level's reward scaled by bonuses); each multiplier is stated where it is used.
    // =====================================================================================

    private static GameSession session() {
        return ServiceLocator.get().getInstance(GameSession.class);
    }

    private static PlayerData playerData() {
        return ServiceLocator.get().getInstance(PlayerProfile.class).playerData;
    }

    /** Score reward of one wave (RewardAction 1001; 1003 pays five of these). */
    public static long computeWaveReward() {
        GameSession session = session();
        return session.getLevelInfo() == null ? 1 : Math.max(1, session.getReward());
    }

    /** One unit of idle income (RewardAction 1007), with the player's coin bonus percent. */
    public static long calcIdleIncome() {
        return computeWaveReward() * (100 + playerData().getCoinBonusPercent()) / 100;
    }

    /** Gems of one gem pickup before the gem multiplier: the level's jade reward, at least 1. */
    public static long calcPowerScore() {
        app.data.table.TowerConfigs.TowerLevel level = session().getLevelInfo();
        return level == null ? 1 : Math.max(1, level.jadeReward);
    }

    /** Coins of the mall_money pack bought for 100 diamonds: 100 waves of reward. */
    public static long calcCoinAmount() {
        return calcIdleIncome() * 100;
    }

    public static long calcCoinPrice() { return calcCoinAmount(); }

    /** Silver coins of the mall_money2 pack bought for 100 pink diamonds. */
    public static long calcDungeonReward() {
        return calcIdleIncome() * 100;
    }

    /** Diamond-spirit card: one pickup pays 10 waves of idle income ... */
    public static long calcDiamondReward() {
        return calcIdleIncome() * 10;
    }

    /** ... up to 60 pickups' worth while the card lasts. */
    public static long calcIdleRewardLimit() {
        return calcDiamondReward() * 60;
    }

    /** Farming pays the pet's damage output per minute on the land. */
    public static long calcFarmingReward(ChapterTable.ChapterInfo land, PetTable2.PetInfo pet, int minutes) {
        if (pet == null || minutes <= 0) return 0;
        return pet.getDamageOutput() * minutes;
    }

    public static long calcFarmingRevenue(ChapterTable.ChapterInfo farm, PetTable2.PetInfo pet, int minutes) {
        return calcFarmingReward(farm, pet, minutes);
    }

    /**
     * One-key claim after server action 9: pays every farming pet as FarmPanel pays one (coins
     * per minute up to the land's limit, one diamond per 120 minutes plus one at the limit) and
     * ends its farming. True when anything was paid.
     */
    public static boolean collectFarmingRewards(long serverTime) {
        PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
        PlayerData data = profile.playerData;
        long coins = 0;
        int diamonds = 0;
        com.badlogic.gdx.utils.IntArray done = new com.badlogic.gdx.utils.IntArray();
        for (IntMap.Entry<PetRecord> entry : data.farming.entries()) {
            PetRecord record = entry.value;
            ChapterTable.ChapterInfo land = profile.chapters.findById(record.chapterId);
            PetTable2.PetInfo pet = profile.pets.getPet(record.petId);
            if (land == null || pet == null) continue;
            long seconds = Math.max(0, (serverTime - record.startTime) / 1000L);
            int total = (int) Math.min(seconds, land.farmingTime);
            int minutes = total / 60;
            long coin = calcFarmingReward(land, pet, minutes);
            if (coin <= 0) continue;
            coins += coin;
            diamonds += minutes / 120 + (total == land.farmingTime ? 1 : 0);
            done.add(record.petId);
        }
        for (int i = 0; i < done.size; i++) data.removeFarming(done.get(i));
        if (done.size == 0) return false;
        // On a foreign land the revenue is paid in its scoin and pink diamonds, as in FarmPanel's
        // single claim.
        if (data.foreignLand) {
            data.addCoin(coins, 5);
            data.addPinkDiamond(diamonds, 7);
        } else {
            data.addMoneySrc(coins, 5);
            data.addDiamondSrc(diamonds, 5);
        }
        showTip(formatText("tip_get_farming_revenues", formatNumberShort(coins)));
        return true;
    }

    /**
     * Sends owned pets out to the free farming lands after server action 8, starting at the
     * server time. all = also pets that are in the battle team; otherwise only idle ones.
     */
    public static boolean assignIdleHeroes(long serverTime, boolean all) {
        PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
        PlayerData data = profile.playerData;
        boolean sent = false;
        for (IntMap.Entry<ChapterTable.ChapterInfo> landEntry : profile.chapters.getById().entries()) {
            ChapterTable.ChapterInfo land = landEntry.value;
            if (land.farmingTime <= 0 || isLandFarmed(data, land.id)) continue;
            PetTable2.PetInfo free = null;
            for (IntMap.Entry<PetTable2.PetInfo> petEntry : profile.pets.getPets().entries()) {
                PetTable2.PetInfo pet = petEntry.value;
                if (!pet.isOwned() || data.hasFarming(pet.petId)) continue;
                if (!all && data.isSelectedHero(pet.petId)) continue;
                free = pet;
                break;
            }
            if (free == null) break;
            data.addFarming(free, serverTime, land.id);
            sent = true;
        }
        return sent;
    }

    private static boolean isLandFarmed(PlayerData data, int landId) {
        for (IntMap.Entry<PetRecord> entry : data.farming.entries()) {
            if (entry.value.chapterId == landId) return true;
        }
        return false;
    }

    /** Eggs a chapter drop gives: 1..3. */
    public static int randomEggAmount() {
        return RandomUtil.randomIntRange(1, 3);
    }

    /** Coins to raise pet one level; -1 when it is at its last level. */
    public static long getUpgradeCost(PetTable2.PetInfo pet) {
        if (pet == null || pet.getNextLevel() == null) return -1;
        PetTable2.PetLevel level = pet.getCurrentLevel();
        return level == null ? pet.levels.get(0).levelUpCost : level.levelUpCost;
    }

    /** Merging pays for the level both pets give up. */
    public static long getMergeCost(PetTable2.PetInfo source, PetTable2.PetInfo target) {
        long a = getUpgradeCost(source);
        long b = getUpgradeCost(target);
        return Math.max(0, a) + Math.max(0, b);
    }

    /** Summoning target pays its next level. */
    public static long getSummonCost(PetTable2.PetInfo source, PetTable2.PetInfo target) {
        long cost = getUpgradeCost(target);
        return cost < 0 ? getUpgradeCost(source) : cost;
    }

    /**
     * Swordsman level-up, levels times: each level costs its tower row's levelupCost in coins
     * (StageStats.getTotalReward sums the same costs) and is gained as experience, which grants
     * the skill points; the session then follows the new level. True when at least one level was
     * bought.
     */
    public static boolean tryUnlockHero(int levels) {
        PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
        StageStats stats = ServiceLocator.get().getInstance(StageStats.class);
        PlayerData data = profile.playerData;
        int bought = 0;
        for (int i = 0; i < levels; i++) {
            int level = data.swordsman.getLevel();
            if (level >= stats.getMaxStage()) break;
            if (!data.spendCoin(profile.getSwordman().getByLevel(level).levelupCost, 3)) break;
            data.swordsman.gainExperience(1);
            bought++;
        }
        if (bought > 0) {
            session().load();
            ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
        }
        return bought > 0;
    }

    /**
     * Hero level-up, levels times: each level costs the hero level's levelupMoney less the
     * artifact discount (StageStats.getNextReward sums the same costs). True when at least one
     * level was bought.
     */
    public static boolean tryBuySkillPoints(int levels) {
        PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
        StageStats stats = ServiceLocator.get().getInstance(StageStats.class);
        ArtifactStateResolver resolver = ServiceLocator.get().getInstance(ArtifactStateResolver.class);
        PlayerData data = profile.playerData;
        int bought = 0;
        for (int i = 0; i < levels; i++) {
            int level = data.getHeroLevel();
            if (level >= stats.getMaxLevel()) break;
            long cost = (long) (profile.heroes.getLevel(level).levelupMoney * (1 - resolver.heroLevelupMoneyDecrease));
            if (!data.spendMoney(cost, 1)) break;
            data.addHeroLevel(1);
            bought++;
        }
        if (bought > 0) ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
        return bought > 0;
    }

    /** Six-day login rewards are left to claim (HomeView's six-day box; DailyRewardPanel has six). */
    public static boolean canUpgradeHero() {
        return playerData().rewardDay < 6;
    }

    /** Last level of the exp scale (BossBehavior caps the level it reads at 200). */
    static final int MAX_EXP_LEVEL = 200;

    /**
     * Level reached with a total of exp on the exp scale, 1..MAX_EXP_LEVEL. No table of the tree
     * holds the thresholds, so the scale is triangular: level n starts at 50 * n * (n - 1)
     * (0, 100, 300, 600, 1000 ...).
     */
    public static int getLevelIndexForExp(int exp) {
        int level = 1;
        while (level < MAX_EXP_LEVEL && getLevelThreshold(level + 1) <= exp) level++;
        return level;
    }

    /** Exp where level starts; -1 past the last level. */
    public static int getLevelThreshold(int level) {
        if (level > MAX_EXP_LEVEL) return -1;
        if (level <= 1) return 0;
        return 50 * level * (level - 1);
    }

    /** Highest level of an epic artifact (its table's maxLevel); 0 for an unknown id. */
    public static int epicArtifactMaxLevel(int id) {
        PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
        ArtifactTable2.ArtifactInfo info = profile.epicArtifacts.getArtifact(id);
        return info == null ? 0 : info.maxLevel;
    }

    /**
     * Starts stage of chapter: message 3 (chapter id, stage) to the battle on the game screen,
     * as stage restarts post message 19 (StageClearDialog2, PauseDialog), then event 1008 shows
     * the battle screen, as the Vestige dialogs do.
     */
    public static void startStage(ChapterTable.ChapterInfo chapter, int stage) {
        if (chapter == null) return;
        MessageEvent msg = MessageEvent.create(3);
        msg.arg1 = chapter.id;
        msg.arg2 = stage;
        ServiceLocator.get().getInstance(GameScreen.class).eventBus.post(msg);
        ServiceLocator.get().getInstance(EventBus.class).post(1008, null);
    }

    /** After a chapter's last stage the next chapter begins (StageClearDialog2 passes stage 1). */
    public static void grantChapterReward(ChapterTable.ChapterInfo next, int stage) { startStage(next, stage); }

    /** The elder's tip dialog starts the stage it announced. */
    public static void setChapterBadge(ChapterTable.ChapterInfo chapter, int stage) { startStage(chapter, stage); }

    /** Grants amount of the chapter's item (the item its boss drops). */
    public static void grantItem(ChapterTable.ChapterInfo chapter, int amount) {
        playerData().addItem(chapter.bossItem, amount);
    }

    /** Leaves the endless run for the chapter scene at normal speed (EndlessTimeDialog's exit). */
    public static void resetBattleSpeed() {
        session().setSpeedScale(1);
        exitGame();
    }

    /** Removes the weak-spot marker (GameState.cardSlot16) that spawnWeakEffect put on the field. */
    public static void clearSkillTarget() {
        Entity marker = GameState.cardSlot16;
        GameState.cardSlot16 = null;
        if (isAlive(marker)) marker.remove();
    }

    public static void preparePrimaryCard() {
        prepareCard(GameState.cardSlot1);
    }

    /** Puts the card's entity back to its idle look, ready to be played. */
    public static void prepareCard(Entity card) {
        if (!isAlive(card)) return;
        playAnimation(card, "prepare", 0, true, 1.0f);
    }

    /** Money reward multiplier of an ad: the current idle income. */
    public static long getMoneyRate() {
        return calcIdleIncome();
    }

    /** VIP players get double. */
    public static long getMoneyRateVip() {
        return getMoneyRate() * 2;
    }

    // =====================================================================================
    // N. Lanes. Lane 1 is the top, 3 the bottom. Ground Y per lane follows the only grid in the
    // tree (LightningStrikeAction: rows at 25, 110, 195, step 85); callers add half a sprite.
    // =====================================================================================

    static final float[] LANE_Y = {195f, 110f, 25f};

    public static float lineY(int lane) {
        return LANE_Y[normalizeLine(lane) - 1];
    }

    public static float laneY(int lane) { return lineY(lane); }
    public static float getLaneY(int lane) { return lineY(lane); }
    public static float getRowY(int lane) { return lineY(lane); }
    public static float rowY(int lane) { return lineY(lane); }
    public static float getSlotY(int lane) { return lineY(lane); }
    public static float getLanePosition(int lane) { return lineY(lane); }
    public static float getSurfaceY(int lane) { return lineY(lane); }
    public static float getLaneBound(int lane) { return lineY(lane); }
    public static float collectFarmingRewards(int lane) { return lineY(lane); }

    public static int normalizeLine(int lane) {
        return Math.max(1, Math.min(3, lane));
    }

    public static int randomLane() {
        return RandomUtil.randomIntRange(1, 3);
    }

    public static int rollRandomOneToThree() { return randomLane(); }

    /** A random lane other than lane. */
    public static int getRefreshCost(int lane) {
        int other = RandomUtil.randomIntRange(1, 2);
        return other >= normalizeLine(lane) ? other + 1 : other;
    }

    /** Draw layer of a player unit in a lane, as EntityFactory assigns it when the unit is created. */
    public static game.state.RenderState.RenderLayer getLayerForGroup(int lane) {
        switch (normalizeLine(lane)) {
            case 1:
                return game.state.RenderState.RenderLayer.FIGHTLINE_TOP_DEFENDER;
            case 2:
                return game.state.RenderState.RenderLayer.FIGHTLINE_MIDDLE_DEFENDER;
            default:
                return game.state.RenderState.RenderLayer.FIGHTLINE_BOTTOM_DEFENDER;
        }
    }

    public static game.state.RenderState.RenderLayer getSlotLayer(int lane) { return getLayerForGroup(lane); }

    public static int groupOf(int lane) { return normalizeLine(lane); }

    /** The lane mirrored across the middle one. */
    public static int opposingGroupOf(int lane) { return 4 - normalizeLine(lane); }

    /** Scale that fits a w x h picture into a maxW x maxH box. */
    public static float fitScale(float maxW, float maxH, float w, float h) {
        if (w <= 0 || h <= 0) return 1f;
        return Math.min(maxW / w, maxH / h);
    }

    public static float computeScale(float maxW, float maxH, float w, float h) { return fitScale(maxW, maxH, w, h); }
    public static float calcScale(float maxW, float maxH, float w, float h) { return fitScale(maxW, maxH, w, h); }

    public static Vector2 computeSize(float width, float height) {
        return new Vector2(width, height);
    }

    public static Vector2 randomPointIn(Rectangle area) {
        return new Vector2(RandomUtil.randomFloatRange(area.x, area.x + area.width),
                RandomUtil.randomFloatRange(area.y, area.y + area.height));
    }

    // =====================================================================================
    // O. Targets. alienLayer holds the enemies, defenderLayer the player side, and the lane
    // groups top/middle/bottom the enemies of each lane. Alive = not null and id != -1.
    // =====================================================================================

    public static boolean isAlive(Entity e) {
        return e != null && e.id != -1;
    }

    /** The enemies of a lane (1..3); any other value means every enemy. */
    public static EntityArray<Entity> laneLayer(int lane) {
        switch (lane) {
            case 1:
                return GameBindings.topLayer;
            case 2:
                return GameBindings.middleLayer;
            case 3:
                return GameBindings.bottomLayer;
            default:
                return GameBindings.alienLayer;
        }
    }

    public static EntityArray<Entity> getTargetListByType(int type) { return laneLayer(type); }
    public static EntityArray<Entity> getTargets(int lane) { return laneLayer(lane); }
    public static EntityArray<Entity> getRowTargets(int lane) { return laneLayer(lane); }
    public static EntityArray<Entity> lineTargets(int lane) { return laneLayer(lane); }
    public static EntityArray<Entity> getTargetLayer(int lane) { return laneLayer(lane); }
    public static EntityArray<Entity> getSpriteAt(int lane) { return laneLayer(lane); }

    /** The player's units standing in lane, in a new array. */
    public static EntityArray<Entity> getDenfederTargetsByLine(int lane) {
        EntityArray<Entity> defendersOfLine = new EntityArray<Entity>();
        EntityArray<Entity> all = GameBindings.defenderLayer;
        for (int i = 0, n = all.size(); i < n; i++) {
            Entity e = all.get(i);
            game.state.HeroState state = GameBindings.fxDefs.getSafe(e);
            if (state != null && state.group == lane) defendersOfLine.add(e);
        }
        return defendersOfLine;
    }

    /**
     * preferred when it still stands in layer, else the frontmost live entity of layer (the one
     * nearest the player's side, smallest x), else null.
     */
    public static Entity findInLayer(EntityArray<Entity> layer, Entity preferred) {
        if (layer == null) return null;
        if (isAlive(preferred) && layer.contains(preferred)) return preferred;
        Entity front = null;
        float frontX = Float.MAX_VALUE;
        for (int i = 0, n = layer.size(); i < n; i++) {
            Entity e = layer.get(i);
            if (!isAlive(e)) continue;
            float x = Components.offsetMapper.get(e).offsetX;
            if (x < frontX) {
                frontX = x;
                front = e;
            }
        }
        return front;
    }

    public static Entity findTarget(EntityArray<Entity> layer, Entity preferred) { return findInLayer(layer, preferred); }
    public static Entity findCardTarget(EntityArray<Entity> layer, Entity preferred) { return findInLayer(layer, preferred); }
    public static Entity findFirstInLayer(EntityArray<Entity> layer) { return findInLayer(layer, null); }
    public static Entity findFirstTarget(EntityArray<Entity> layer) { return findInLayer(layer, null); }
    public static Entity chooseTarget(EntityArray<Entity> layer) { return findInLayer(layer, null); }
    public static Entity findTargetInRange2(EntityArray<Entity> layer) { return findInLayer(layer, null); }

    /** A random live entity of layer, or null. */
    public static Entity pickRandom(EntityArray<Entity> layer) {
        if (layer == null) return null;
        int n = layer.size();
        if (n == 0) return null;
        int start = RandomUtil.randomInt(n);
        for (int i = 0; i < n; i++) {
            Entity e = layer.get((start + i) % n);
            if (isAlive(e)) return e;
        }
        return null;
    }

    public static Entity pickTarget(EntityArray<Entity> layer) { return pickRandom(layer); }
    public static Entity pickRandomEntity(EntityArray<Entity> layer) { return pickRandom(layer); }
    public static Entity pickRandomCandidate(EntityArray<Entity> layer) { return pickRandom(layer); }
    public static Entity pickRandomAlly(EntityArray<Entity> layer) { return pickRandom(layer); }
    public static Entity pickRandomInArray(EntityArray<Entity> layer) { return pickRandom(layer); }
    public static Entity randomEntity(EntityArray<Entity> layer) { return pickRandom(layer); }
    public static Entity randomOf(EntityArray<Entity> layer) { return pickRandom(layer); }
    public static Entity pickRandomTarget() { return pickRandom(GameBindings.alienLayer); }
    public static Entity pickRandomEnemy() { return pickRandom(GameBindings.alienLayer); }
    public static Entity pickEntityInGroup(int lane) { return pickRandom(laneLayer(lane)); }

    /** The live entity of layer nearest to (x, y). */
    public static Entity findNearest(EntityArray<Entity> layer, float x, float y) {
        Entity best = null;
        float bestDist = Float.MAX_VALUE;
        for (int i = 0, n = layer.size(); i < n; i++) {
            Entity e = layer.get(i);
            if (!isAlive(e)) continue;
            OffsetComponent p = Components.offsetMapper.get(e);
            float d = Vector2.dst2(x, y, p.offsetX, p.offsetY);
            if (d < bestDist) {
                bestDist = d;
                best = e;
            }
        }
        return best;
    }

    /** Hit test: the live entity of layer whose body (a square of its RenderState size) holds the point. */
    public static Entity getSpriteAt(EntityArray<Entity> layer, float x, float y) {
        for (int i = layer.size() - 1; i >= 0; i--) {
            Entity e = layer.get(i);
            if (!isAlive(e)) continue;
            OffsetComponent p = Components.offsetMapper.get(e);
            game.state.RenderState r = GameBindings.shipDefs.getSafe(e);
            float size = r == null || r.height <= 0 ? 100 : r.height;
            if (Math.abs(x - p.offsetX) <= size / 2 && Math.abs(y - p.offsetY) <= size / 2) return e;
        }
        return null;
    }

    public static Entity findEntityAt(EntityArray<Entity> layer, float x, float y) { return getSpriteAt(layer, x, y); }

    /** X of the nearest target of layer within range ahead of x; x + range when none is. */
    public static float findTargetInRange(EntityArray<Entity> layer, float range, float x) {
        float best = x + range;
        for (int i = 0, n = layer.size(); i < n; i++) {
            Entity e = layer.get(i);
            if (!isAlive(e)) continue;
            float ex = Components.offsetMapper.get(e).offsetX;
            if (ex >= x - range && ex <= x + range && ex < best) best = ex;
        }
        return best;
    }

    public static float findNearestInRange(EntityArray<Entity> layer, float range, float x) { return findTargetInRange(layer, range, x); }

    /** Horizontal distance from e to the nearest other unit of the player side. */
    public static float distanceToNearestAlly(Entity e) {
        float x = Components.offsetMapper.get(e).offsetX;
        float best = Float.MAX_VALUE;
        EntityArray<Entity> layer = GameBindings.defenderLayer;
        for (int i = 0, n = layer.size(); i < n; i++) {
            Entity o = layer.get(i);
            if (o == e || !isAlive(o)) continue;
            best = Math.min(best, Math.abs(Components.offsetMapper.get(o).offsetX - x));
        }
        return best;
    }

    /** Nearest enemy of owner in lane, else nearest enemy anywhere. */
    public static Entity findGroupTarget(Entity owner, int lane) {
        OffsetComponent p = Components.offsetMapper.get(owner);
        Entity e = findNearest(laneLayer(lane), p.offsetX, p.offsetY);
        return e != null ? e : findNearest(GameBindings.alienLayer, p.offsetX, p.offsetY);
    }

    public static Entity getTargetInGroup(Entity owner, int lane) { return findGroupTarget(owner, lane); }

    public static Entity findNearestEnemy(Entity owner) {
        OffsetComponent p = Components.offsetMapper.get(owner);
        return findNearest(GameBindings.alienLayer, p.offsetX, p.offsetY);
    }

    public static Entity getNearestTarget(Entity owner) { return findNearestEnemy(owner); }

    public static Entity getRandomTarget(Entity owner) { return pickRandom(GameBindings.alienLayer); }

    /** The player's unit standing in lane (the pet of that slot), or null (BattleHud, Hazard). */
    public static Entity getDefaultTarget(int lane) {
        return findByState(GameBindings.defenderLayer, state -> state.group == lane);
    }

    /** The first live enemy of a lane, else any live enemy. */
    public static Entity getAlienTarget(int lane) {
        Entity e = findInLayer(laneLayer(lane), null);
        return e != null ? e : findInLayer(GameBindings.alienLayer, null);
    }

    public static Entity getFallbackTarget(int lane) { return getAlienTarget(lane); }

    /** The boss when one is on the field, else an enemy of the lane. */
    public static Entity getBossTarget(int lane) {
        Entity boss = GameState.cardSlot5;
        return isAlive(boss) ? boss : getAlienTarget(lane);
    }

    /** The entity on the field of a pet, or null when the pet is not there. */
    public static Entity findTargetByLine(int petId) {
        return findByState(GameBindings.defenderLayer, state -> state.skillId == petId);
    }

    public static Entity findPet(PetTable2.PetInfo pet) { return pet == null ? null : findTargetByLine(pet.petId); }
    public static Entity findPetEntity(PetTable2.PetInfo pet) { return findPet(pet); }

    /** The pet entity of a battle slot (EntityFactory.createPet keeps the slot's line in group). */
    public static Entity findSlotPet(int slot) {
        return findByState(GameBindings.defenderLayer, state -> state.isPet() && state.group == slot);
    }

    /**
     * The live unit of both sides whose skill id is id (HeroState.skillId: a pet's id, 3000 the
     * weapon), as SkillCaster finds the caster of a pet or weapon skill.
     */
    public static Entity findEntity(int id) {
        Entity e = findByState(GameBindings.defenderLayer, state -> state.hasSkillId(id));
        return e != null ? e : findByState(GameBindings.alienLayer, state -> state.hasSkillId(id));
    }

    /** The first live entity of layer whose HeroState passes test, or null. */
    private static Entity findByState(EntityArray<Entity> layer, java.util.function.Predicate<game.state.HeroState> test) {
        for (int i = 0, n = layer.size(); i < n; i++) {
            Entity e = layer.get(i);
            if (!isAlive(e)) continue;
            game.state.HeroState state = GameBindings.fxDefs.getSafe(e);
            if (state != null && test.test(state)) return e;
        }
        return null;
    }

    // =====================================================================================
    // P. The action (NodeStack) or effect (EffectList) with a type id on an entity, or null.
    // =====================================================================================

    public static Object findAction(Entity e, int typeId) {
        if (!isAlive(e)) return null;
        NodeStack stack = Components.uMapper.getSafe(e);
        if (stack != null) {
            StepAction action = stack.find(typeId);
            if (action != null) return action;
        }
        EffectList effects = Components.eMapper.getSafe(e);
        return effects == null ? null : effects.getEffect(typeId);
    }

    public static Object getComponent(Entity e, int typeId) { return findAction(e, typeId); }
    public static Object findBehaviour(Entity e, int typeId) { return findAction(e, typeId); }
    public static Object findBehaviourByType(Entity e, int typeId) { return findAction(e, typeId); }
    public static Object findSkillByType(Entity e, int typeId) { return findAction(e, typeId); }
    public static Object findByTypeId(Entity e, int typeId) { return findAction(e, typeId); }
    public static Object findBySkillType(Entity e, int typeId) { return findAction(e, typeId); }
    public static Object findComponentOfType(Entity e, int typeId) { return findAction(e, typeId); }
    public static Object findEffect(Entity e, int typeId) { return findAction(e, typeId); }

    public static boolean hasPlayerEffect(Entity e, int typeId) { return findAction(e, typeId) != null; }

    public static void removeAction(Entity e, int typeId) {
        if (!isAlive(e)) return;
        NodeStack stack = Components.uMapper.getSafe(e);
        if (stack != null) stack.markForRemoval(typeId);
    }

    // =====================================================================================
    // Q. Attach an effect (Action2) or an action (StepAction) to an entity. An effect of a type
    // the entity already carries is merged into the old one through interact().
    // =====================================================================================

    public static void addEffect(Stage2 stage, Entity e, Object effect) {
        if (effect instanceof StepAction) {
            pushAction(stage, e, (StepAction) effect);
            return;
        }
        Action2 action = (Action2) effect;
        if (!isAlive(e)) {
            action.release();
            return;
        }
        EffectList list = Components.eMapper.getSafe(e);
        if (list == null) {
            list = stage.createComponent(EffectList.class);
            e.add(list);
            e.refresh();
        }
        Action2 old = list.getEffect(action.getActionId());
        if (old != null) {
            old.interact(stage, e, action);
            action.release();
        } else {
            action.setActive(true);
            list.addEffect(action);
        }
    }

    public static void addComponent(Stage2 stage, Entity e, Object effect) { addEffect(stage, e, effect); }
    public static void attachEffect(Stage2 stage, Entity e, Object effect) { addEffect(stage, e, effect); }
    public static void applyEffect(Stage2 stage, Entity e, Object effect) { addEffect(stage, e, effect); }
    public static void applyBuff(Stage2 stage, Entity e, Object effect) { addEffect(stage, e, effect); }

    /** Damage buff of amount for duration, the buff skill 604 gives each ally; its range, level and scale shape nothing here. */
    public static void applyBuff(Stage2 stage, Entity e, float amount, float duration, float range, int level, float scale) {
        addEffect(stage, e, EffectFactory.createRegen(amount, duration, "buff_add_dmg"));
    }
    public static void sendEvent(Stage2 stage, Entity e, Object effect) { addEffect(stage, e, effect); }
    public static void interact(Stage2 stage, Entity e, Object effect) { addEffect(stage, e, effect); }
    public static void applyAction(Stage2 stage, Entity e, Object effect) { addEffect(stage, e, effect); }
    public static void spawnEffect(Stage2 stage, Entity e, Object effect) { addEffect(stage, e, effect); }

    public static void addAction(Stage2 stage, Entity e, Object action) { addEffect(stage, e, action); }

    /** Pushes a step action onto the entity's action stack. */
    private static void pushAction(Stage2 stage, Entity e, StepAction action) {
        if (!isAlive(e)) return;
        NodeStack stack = Components.uMapper.getSafe(e);
        if (stack == null) {
            stack = stage.createComponent(NodeStack.class);
            e.add(stack);
            e.refresh();
        }
        stack.push(action);
    }

    /** Gives owner a skill: a skill entity follows its owner, an action goes on its stack. */
    public static void attachSkill(Stage2 stage, Entity owner, Object skill) {
        if (skill instanceof Entity) {
            Entity child = (Entity) skill;
            app.components.ChildrenComponent children = Components.childrenMapper.getSafe(owner);
            if (children == null) {
                children = stage.createComponent(app.components.ChildrenComponent.class);
                owner.add(children);
                owner.refresh();
            }
            children.addChild(child);
        } else {
            addEffect(stage, owner, skill);
        }
    }

    /** A text label drawn over the entity. */
    public static void attachLabel(Stage2 stage, Entity e, String text, Color color) {
        LabelComponent label = stage.createComponent(LabelComponent.class);
        label.text = text;
        label.tint.set(color);
        label.font = ServiceLocator.get().getInstance(FontAssets.class).getMainFont();
        e.add(label);
        e.refresh();
    }

    /** A decorator sprite that follows e, sized w x h; returns the decorator's entity. */
    public static Entity attachDecorator(Stage2 stage, Entity e, SpriteAtlas.Sprite2 sprite, int w, int h) {
        return EntityFactory.createDecoration(stage, sprite, e, 0, 0, w, h);
    }

    private static final IntMap<Entity> windOf = new IntMap<Entity>();

    /** Wind sprite over e, unless it already carries one. */
    public static void applyWind(Entity e, SpriteAtlas.Sprite2 windSprite) {
        if (hasWindEffect(e, windSprite)) return;
        Stage2 stage = ServiceLocator.get().getInstance(Stage2.class);
        applyWindEffect(stage, e, windSprite, 0f, 0f, -1, -1);
    }

    /** Removes the wind sprite over e, if it carries one. */
    public static void removeWind(Entity e) {
        Entity wind = windOf.remove(e.id);
        if (isAlive(wind)) wind.free();
    }

    public static boolean hasWindEffect(Entity e, SpriteAtlas.Sprite2 windSprite) {
        return isAlive(e) && isAlive(windOf.get(e.id));
    }

    /** The wind decoration, placed at (dx, dy) from e and following it. */
    public static void applyWindEffect(Stage2 stage, Entity e, SpriteAtlas.Sprite2 windSprite, float dx, float dy, int w, int h) {
        windOf.put(e.id, EntityFactory.createDecoration(stage, windSprite, e, dx, dy, w, h));
    }

    /** Blinks an entity (spine skeleton or sprite) for its duration, 0.05 s dimmed, 0.05 s lit. */
    public static class FlashEffect extends Action2 {
        public static final int TYPE_ID = app.scene.action.IdGenerator.generate();

        public FlashEffect() {
            actionId = TYPE_ID;
        }

        @Override
        public void onFinish(Stage2 stage, Entity e, float delta) {
        }

        @Override
        public boolean evaluate(Stage2 stage, Entity e, float delta) {
            elapsed += delta;
            setAlpha(e, ((int) (elapsed / 0.05f)) % 2 == 0 ? 0.4f : 1f);
            return elapsed >= duration;
        }

        @Override
        public void act(Stage2 stage, Entity e, float delta) {
            setAlpha(e, 1f);
        }

        @Override
        public void interact(Stage2 stage, Entity e, Action2 other) {
            duration = Math.max(duration - elapsed, other.duration);
            elapsed = 0;
        }

        @Override
        public void reset() {
            super.reset();
            elapsed = 0;
        }

        static void setAlpha(Entity e, float alpha) {
            game.state.RenderState rs = GameBindings.shipDefs.getSafe(e);
            if (rs != null && rs.animation != null) {
                rs.animation.getColor().a = alpha;
                return;
            }
            app.components.RenderConfigComponent sprite = Components.sMapper.getSafe(e);
            if (sprite != null) sprite.tintA = alpha;
        }
    }

    /** Flashes e for duration seconds. */
    public static void highlight(Entity e, float duration) {
        if (!isAlive(e)) return;
        FlashEffect flash = EffectFactory.obtain(FlashEffect.class);
        flash.duration = duration;
        addEffect(ServiceLocator.get().getInstance(Stage2.class), e, flash);
    }

    /** Puts frame (a sprite of the decorations atlas, e.g. "protective") on e at its own size. */
    public static void setSprite(Entity e, SpriteAtlas.Sprite2 frame) {
        if (!isAlive(e) || frame == null) return;
        attachDecorator(ServiceLocator.get().getInstance(Stage2.class), e, frame, -1, -1);
    }

    public static void setTimeScale(Entity e, float scale) {
        if (!isAlive(e)) return;
        game.state.RenderState rs = GameBindings.shipDefs.getSafe(e);
        if (rs != null && rs.animationState != null) rs.animationState.setTimeScale(scale);
    }

    // =====================================================================================
    // R. Knockback and crowd control: the target slides dist along x over duration; the
    // five-argument forms add a hop of the given height.
    // =====================================================================================

    /** Moves an entity by dx over a duration, with an optional parabolic hop; back on its lane at the end. */
    public static class KnockbackEffect extends Action2 {
        public static final int TYPE_ID = app.scene.action.IdGenerator.generate();
        float dx, height, startY, movedX;

        public KnockbackEffect() {
            actionId = TYPE_ID;
        }

        @Override
        public void onFinish(Stage2 stage, Entity e, float delta) {
            startY = Components.offsetMapper.get(e).offsetY;
        }

        @Override
        public boolean evaluate(Stage2 stage, Entity e, float delta) {
            elapsed += delta;
            float t = duration <= 0 ? 1 : Math.min(1, elapsed / duration);
            OffsetComponent p = Components.offsetMapper.get(e);
            float targetX = dx * t;
            p.offsetX += targetX - movedX;
            movedX = targetX;
            p.offsetY = startY + 4 * height * t * (1 - t);
            return t >= 1;
        }

        @Override
        public void act(Stage2 stage, Entity e, float delta) {
            Components.offsetMapper.get(e).offsetY = startY;
        }

        @Override
        public void interact(Stage2 stage, Entity e, Action2 other) {
            KnockbackEffect o = (KnockbackEffect) other;
            dx = movedX + o.dx;
            height = Math.max(height, o.height);
            duration = elapsed + o.duration;
        }

        @Override
        public void reset() {
            super.reset();
            elapsed = 0;
            movedX = 0;
            height = 0;
        }
    }

    public static void knockBack(Stage2 stage, Entity e, float dist, float duration) {
        launch(stage, e, duration, dist, 0f);
    }

    /**
     * Five-argument form (duration, horizontal distance, hop height): callers pass the target's
     * half height as the hop ("force equal to half the target's height", SkillEffects).
     */
    public static void knockBack(Stage2 stage, Entity e, float duration, float dist, float height) {
        launch(stage, e, duration, dist, height);
    }

    static void launch(Stage2 stage, Entity e, float duration, float dist, float height) {
        if (!isAlive(e)) return;
        KnockbackEffect k = EffectFactory.obtain(KnockbackEffect.class);
        k.dx = dist;
        k.duration = duration;
        k.height = height;
        addEffect(stage, e, k);
    }

    public static void knockback(Stage2 stage, Entity e, float dist, float duration) { knockBack(stage, e, dist, duration); }
    public static void applyKnockback(Stage2 stage, Entity e, float dist, float duration) { knockBack(stage, e, dist, duration); }
    public static void applyKnockback(Stage2 stage, Entity e, float duration, float dist, float height) { launch(stage, e, duration, dist, height); }
    public static void applyPush(Stage2 stage, Entity e, float dist, float duration) { knockBack(stage, e, dist, duration); }
    public static void applyPush(Stage2 stage, Entity e, float duration, float dist, float height) { launch(stage, e, duration, dist, height); }
    public static void applyHit(Stage2 stage, Entity e, float dist, float duration) { knockBack(stage, e, dist, duration); }
    public static void knockUp(Stage2 stage, Entity e, float duration, float dist, float height) { launch(stage, e, duration, dist, height); }
    public static void spawnBurst(Stage2 stage, Entity e, float duration, float dist, float height) { launch(stage, e, duration, dist, height); }

    /** Knockback, then the unit stands stunned for the same time. */
    public static void applyStun(Stage2 stage, Entity e, float dist, float duration) {
        knockBack(stage, e, dist, duration);
        game.state.HeroState state = GameBindings.fxDefs.getSafe(e);
        if (state != null) state.absorbRatio = Math.max(state.absorbRatio, duration);
    }

    public static void stunTarget(Stage2 stage, Entity e, float stunTime, float dist, float height) {
        launch(stage, e, stunTime, dist, height);
        game.state.HeroState state = GameBindings.fxDefs.getSafe(e);
        if (state != null) state.absorbRatio = Math.max(state.absorbRatio, stunTime);
    }

    public static void applySlow(Stage2 stage, Entity e, float rate, float duration) {
        addEffect(stage, e, EffectFactory.createTimeSlow(rate, duration, "slow"));
    }

    /** Shield that regenerates strength every interval while it lasts. */
    public static void applyShield(Stage2 stage, Entity e, float duration, float absorb, float interval, int strength, float scale) {
        addEffect(stage, e, EffectFactory.createGoldenShield(interval, strength));
        game.state.HeroState state = GameBindings.fxDefs.getSafe(e);
        if (state != null) state.tempShield = Math.max(state.tempShield, absorb);
    }

    // =====================================================================================
    // S. Damage and healing: hits travel as MessageEvent 4 through the EventDispatchSystem,
    // as every skill sends them.
    // =====================================================================================

    /** Damage power deals to target: crit from the team's battle state, reduced by defence. */
    public static long computeDamage(Entity target, long power, int team, BattleState state) {
        float dmg = power;
        game.state.HeroState hs = GameBindings.fxDefs.getSafe(target);
        if (hs != null) {
            float defense = hs.baseDefense + hs.bonusDefense + hs.tempDefense;
            dmg = dmg * 100f / (100f + Math.max(0, defense));
        }
        GameSession s = session();
        if (RandomUtil.randomBooleanChance(s.critChance)) dmg *= 2f + s.critDamage;
        return roundDamage(dmg);
    }

    public static long roundDamage(double damage) {
        return Math.max(1, Math.round(damage));
    }

    /**
     * Shows a hit's damage as a number thrown off the target in direction angle (degrees) and
     * returns the damage unchanged (SkillEffects3 passes a random angle for plain hits).
     */
    public static float applyAngleDamage(Stage2 stage, Entity target, int angle, long damage) {
        OffsetComponent p = Components.offsetMapper.get(target);
        float x = p.offsetX + 30f * com.badlogic.gdx.math.MathUtils.cosDeg(angle);
        float y = p.offsetY + 30f + 15f * com.badlogic.gdx.math.MathUtils.sinDeg(angle);
        BitmapFont font = ServiceLocator.get().getInstance(FontAssets.class).getMainFont();
        spawnFloatingText(stage, x, y, font, formatNumberShort(damage), Color.WHITE);
        return damage;
    }

    public static void damageEntity(Stage2 stage, Entity e, long damage) {
        if (!isAlive(e)) return;
        MessageEvent ev = MessageEvent.create(4);
        ev.set(null, e, damage, 1);
        stage.getSystem(EventDispatchSystem.class).dispatch(ev);
    }

    /** A hit of damage that also throws e: dist along x and a hop of height (half the target, ThrustAttackAction). */
    public static void applyDamage(Stage2 stage, Entity e, float damage, float dist, float height) {
        damageEntity(stage, e, (long) damage);
        if (height > 0 || dist != 0) launch(stage, e, 0.3f, dist, height);
    }

    public static void applyDamage(long damage) { recordDamage(damage); }
    public static void applyDamage(int key, long damage) { recordDamage(key, damage); }
    public static void prepareDamage(long damage) { recordDamage(damage); }

    /** Sends a spell back the way it came (SpellEffect reflects it from target's position). */
    public static void deflect(Stage2 stage, BulletTable.BulletInfo data, Entity target, float x, float y, int team, long power, boolean upgraded) {
        game.state.HeroState hs = GameBindings.fxDefs.getSafe(target);
        EntityFactory.createBullet(stage, x, y, data, power, hs == null ? 2 : hs.group, upgraded);
    }

    public static void heal(Stage2 stage, Entity e, long amount) {
        if (!isAlive(e)) return;
        HealthComponent hp = Components.healthMapper.getSafe(e);
        if (hp == null) return;
        hp.heal(amount);
        if (hp.currentHp > hp.maxHp) hp.currentHp = hp.maxHp;
        OffsetComponent p = Components.offsetMapper.get(e);
        showNumber(stage, p.offsetX, p.offsetY + 30, amount, Color.GREEN);
    }

    public static void healEntity(Stage2 stage, Entity e, long amount) { heal(stage, e, amount); }
    public static void applyHealing(Stage2 stage, Entity e, long amount) { heal(stage, e, amount); }
    public static void showHeal(Stage2 stage, Entity e, long amount) { heal(stage, e, amount); }

    /** Hit reaction of a struck entity (a tapped bubble, a card hit by a projectile): it flashes. */
    public static void hit(Stage2 stage, Entity e) {
        highlight(e, 0.15f);
    }

    /** Hit reaction of a unit: it flashes and the camera shakes. */
    public static void onTargetHit(Stage2 stage, Entity e) {
        highlight(e, 0.15f);
        ServiceLocator.get().getInstance(EventBus.class).post(1021, 0.2f);
    }

    /** A melee blow landed on e (SkillEffects3, after its hit event): e flashes. */
    public static void endHit(Stage2 stage, Entity e) { highlight(e, 0.1f); }

    /** The hero's melee blow is about to land: a light screen shake (event 1021, as LightningStrikeAction posts). */
    public static void clearHit() { ServiceLocator.get().getInstance(EventBus.class).post(1021, 0.1f); }

    public static void onPlayerHit() { ServiceLocator.get().getInstance(EventBus.class).post(1021, 0.3f); }
    public static void onCardHit() { onPlayerHit(); }
    public static void playImpact() { onPlayerHit(); }
    public static void triggerExplosion() { onPlayerHit(); }


    public static void addEnergy(Entity e, long amount) {
        game.state.HeroState hs = GameBindings.fxDefs.getSafe(e);
        if (hs != null) hs.tempBonus += amount;
    }

    public static void addSkillPoints(long amount) { recordDamage(SKILL_KEY, amount); }
    public static void addLightningCharge(long amount) { recordDamage(LIGHTNING_KEY, amount); }

    // =====================================================================================
    // T. Damage statistics of the current battle, keyed by source (lane 1..3 or a skill id).
    // =====================================================================================

    static final int DEFAULT_KEY = 0;
    static final int SKILL_KEY = 100;
    static final int LIGHTNING_KEY = 101;

    private static final com.badlogic.gdx.utils.IntMap<long[]> damageTotals = new com.badlogic.gdx.utils.IntMap<long[]>();

    public static synchronized void recordDamage(int key, long amount) {
        long[] total = damageTotals.get(key);
        if (total == null) damageTotals.put(key, total = new long[1]);
        total[0] += amount;
    }

    public static void recordDamage(long amount) { recordDamage(DEFAULT_KEY, amount); }
    public static void recordTypedDamage(int key, long amount) { recordDamage(key, amount); }
    public static void recordAmount(float amount) { recordDamage(DEFAULT_KEY, (long) amount); }
    public static void recordEvent(int key, long amount) { recordDamage(key, amount); }
    public static void recordHit(long amount) { recordDamage(DEFAULT_KEY, amount); }
    public static void recordAlienHit(long amount) { recordDamage(DEFAULT_KEY, amount); }
    public static void addHitCount(int key, long amount) { recordDamage(key, amount); }
    public static void addDamageStat(int key, long amount) { recordDamage(key, amount); }
    public static void addDamageToGroup(int key, long amount) { recordDamage(key, amount); }
    public static void addSkillDamage(int key, long amount) { recordDamage(key, amount); }
    public static void applyHitBonus(int key, long amount) { recordDamage(key, amount); }
    public static void triggerEffect(int key, long amount) { recordDamage(key, amount); }
    public static void onHit(int key, long amount) { recordDamage(key, amount); }
    public static void onSkillHit(long amount) { recordDamage(DEFAULT_KEY, amount); }
    public static void showFeedback(long amount) { recordDamage(DEFAULT_KEY, amount); }
    public static void showOwnerEffect(long amount) { recordDamage(DEFAULT_KEY, amount); }
    public static void spawnShotEffect(long amount) { recordDamage(DEFAULT_KEY, amount); }
    public static void consumeSkillCost(long amount) { recordDamage(DEFAULT_KEY, amount); }

    /** Hit sound of a damaging skill. */
    public static void playHitSound(long amount) {
        playSound("sfx_hit.mp3");
    }

    // =====================================================================================
    // U. Short-lived fx and floating text, built by EntityFactory.
    // =====================================================================================

    public static void spawnFloatingText(Stage2 stage, float x, float y, BitmapFont font, String text, Color color) {
        EntityFactory.createFloatingText(stage, x, y, y, text, font, color);
    }

    public static void showNumber(Stage2 stage, float x, float y, long amount, Color color) {
        BitmapFont font = ServiceLocator.get().getInstance(FontAssets.class).getMainFont();
        spawnFloatingText(stage, x, y, font, "+" + formatNumberShort(amount), color);
    }

    public static void spawnRewardText(Stage2 stage, float x, float y, long amount) {
        showNumber(stage, x, y, amount, Color.YELLOW);
    }

    public static void createBonusDrop(Stage2 stage, float x, float y, long amount) { spawnRewardText(stage, x, y, amount); }

    public static void spawnSplashDamage(Stage2 stage, float x, float y, long amount) {
        showNumber(stage, x, y, amount, Color.RED);
    }

    public static void showBlocked(Stage2 stage, float x, float y) {
        BitmapFont font = ServiceLocator.get().getInstance(FontAssets.class).getMainFont();
        spawnFloatingText(stage, x, y, font, getText("text_blocked"), Color.WHITE);
    }

    public static void spawnDamageFlash(Stage2 stage, float x, float y) {
        EntityFactory.createSprite(stage, x, y, "hit3", -1, -1, 0);
    }

    /**
     * The weak-spot marker OxSpawner keeps beside the boss: created at (x, y) (OxSpawner places it
     * off screen, then moves it) and kept in GameState.cardSlot16 until clearSkillTarget.
     */
    public static void spawnWeakEffect(Stage2 stage, float x, float y) {
        clearSkillTarget();
        GameState.cardSlot16 = EntityFactory.createSprite(stage, x, y, "fx_weak_point", -1, -1, 34);
    }

    public static void spawnCollectEffect(Stage2 stage, Entity e) {
        OffsetComponent p = Components.offsetMapper.get(e);
        spawnDamageFlash(stage, p.offsetX, p.offsetY);
    }

    public static void spawnHitEffect(Stage2 stage, Entity e) { spawnCollectEffect(stage, e); }

    /** Area hit at (x, y): every live target of layer within radius gets a hit event. */
    public static void applyAreaEffect(Stage2 stage, float x, float y, float radius, long sourceId, EntityArray<Entity> targets, int kind) {
        spawnDamageFlash(stage, x, y);
        if (targets == null) return;
        EventDispatchSystem events = stage.getSystem(EventDispatchSystem.class);
        for (int i = 0, n = targets.size(); i < n; i++) {
            Entity t = targets.get(i);
            if (!isAlive(t)) continue;
            OffsetComponent p = Components.offsetMapper.get(t);
            if (Vector2.dst(x, y, p.offsetX, p.offsetY) > radius) continue;
            MessageEvent ev = MessageEvent.create(4);
            ev.set(null, t, sourceId, kind);
            events.queue(ev);
        }
    }

    public static void spawnHitEffect(Stage2 stage, float x, float y, int radius, long sourceId, EntityArray<Entity> targets, int kind) {
        applyAreaEffect(stage, x, y, radius, sourceId, targets, kind);
    }

    /** Brings the hp bar of e (its Blink, value/max drawn by HpBarRenderSystem) up to its health. */
    public static void refreshHealthBar(Entity e) {
        if (!isAlive(e)) return;
        HealthComponent hp = Components.healthMapper.getSafe(e);
        app.components.Blink bar = Components.blinkMapper.getSafe(e);
        if (hp == null || bar == null) return;
        bar.duration = hp.maxHp;
        bar.elapsed = Math.max(0, Math.min(hp.currentHp, hp.maxHp));
    }

    public static void playSound(String name) {
        ServiceLocator.get().getInstance(SoundPlayer2.class).playSfx(name);
    }

    // =====================================================================================
    // V. Entity animation on the entity's RenderState skeleton.
    // =====================================================================================

    /**
     * Plays name on track 0; when andIdle, a looping "idle" follows a one-shot animation. The
     * animation's hit event is armed (RenderState.paused): its first event tells the battle the
     * blow or cast lands (TapActionListener, message 7), as the track 1 casts arm it themselves.
     */
    public static void playAnimation(Entity e, String name, boolean loop, boolean andIdle, float speed) {
        if (!isAlive(e)) return;
        game.state.RenderState rs = GameBindings.shipDefs.getSafe(e);
        if (rs == null) return;
        rs.paused = true;
        if (rs.playAnimation(0, name, loop, speed) && andIdle && !loop && rs.findAnimation("idle") != null) {
            rs.animationState.addAnimation(0, "idle", true, 0);
        }
    }

    public static void playAnimation(Entity e, String name, int track, boolean loop, float speed) {
        if (!isAlive(e)) return;
        game.state.RenderState rs = GameBindings.shipDefs.getSafe(e);
        if (rs != null) rs.playAnimation(track, name, loop, speed);
    }

    public static void playAnimation(Entity e, String name, int track, boolean loop) { playAnimation(e, name, track, loop, 1f); }
    public static void setAnimation(Entity e, String name, int track, boolean loop) { playAnimation(e, name, track, loop, 1f); }
    public static void playAnimationOnce(Entity e, String name, boolean loop, boolean andIdle, float speed) { playAnimation(e, name, loop, andIdle, speed); }
    public static void startAnimation(Entity e, String name, boolean loop, boolean andIdle, float speed) { playAnimation(e, name, loop, andIdle, speed); }
    public static void playEffect(Entity e, String name, boolean loop, boolean andIdle, float speed) { playAnimation(e, name, loop, andIdle, speed); }
    public static void spawnEffect(Entity e, String name, boolean loop, boolean andIdle, float speed) { playAnimation(e, name, loop, andIdle, speed); }
    public static void playAttackAnimation(Entity e, String name, boolean loop, boolean andIdle, float speed) { playAnimation(e, name, loop, andIdle, speed); }

    /** A hero skeleton goes back to its setup pose before its animations start. */
    public static void initHeroAnimation(Skeleton skeleton) {
        skeleton.setToSetupPose();
        skeleton.updateWorldTransform();
    }

    public static void initSummonAnimation(Skeleton skeleton) { initHeroAnimation(skeleton); }

    /** Alternate mode draws the skeleton mirrored. */
    public static void setAnimationMode(Skeleton skeleton, boolean alternate) {
        skeleton.setFlipX(alternate);
    }

    public static void clearTint(Skeleton skeleton) {
        skeleton.getColor().set(Color.WHITE);
    }

    // =====================================================================================
    // W. Skeleton looks of hero and pet models. Each look shows or hides the attachments of a
    // named slot group; slots a skeleton does not have are left alone. Slot names are asset
    // data: the prefixes below ("star", "adv_", "wand_courage", "wand_rich", "eye") are the ones
    // this code expects the models to use.
    // =====================================================================================

    /** Shows or hides every slot whose name starts with prefix (hiding = no attachment). */
    static void setSlotsVisible(Skeleton skeleton, String prefix, boolean visible) {
        if (skeleton == null) return;
        com.badlogic.gdx.utils.Array<Slot> slots = skeleton.getSlots();
        for (int i = 0; i < slots.size; i++) {
            Slot slot = slots.get(i);
            String name = slot.getData().getName();
            if (!name.startsWith(prefix)) continue;
            if (visible) {
                String attachment = slot.getData().getAttachmentName();
                slot.setAttachment(attachment == null ? null : skeleton.getAttachment(name, attachment));
            } else {
                slot.setAttachment(null);
            }
        }
    }

    /** Above level 120 the model wears its advanced parts and the stars go. */
    public static void setHighLevel(Skeleton skeleton, boolean advanced) {
        setSlotsVisible(skeleton, "adv_", advanced);
        setSlotsVisible(skeleton, "star", !advanced);
    }

    public static void setLevelVisibility(Skeleton skeleton, boolean advanced) { setHighLevel(skeleton, advanced); }
    public static void setAdvancedVisibility(Skeleton skeleton, boolean advanced) { setHighLevel(skeleton, advanced); }
    public static void applyLevelSkin(Skeleton skeleton, boolean advanced) { setHighLevel(skeleton, advanced); }
    public static void setBodyVisibility(Skeleton skeleton, boolean advanced) { setHighLevel(skeleton, advanced); }
    public static void applySkillBadge(Skeleton skeleton, boolean advanced) { setHighLevel(skeleton, advanced); }

    public static void applySkillBadge(Skeleton skeleton) {
        PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
        setHighLevel(skeleton, profile.playerData.getHeroLevel() > 120);
    }

    public static void setStarVisibility(Skeleton skeleton, boolean visible) { setSlotsVisible(skeleton, "star", visible); }

    /** The courage wand and the rich wand the hero holds. */
    public static void applyCourageState(Skeleton skeleton, boolean courage, boolean rich) {
        setSlotsVisible(skeleton, "wand_courage", courage);
        setSlotsVisible(skeleton, "wand_rich", rich);
    }

    public static void applyHeroState(Skeleton s, boolean courage, boolean rich) { applyCourageState(s, courage, rich); }
    public static void applyHeroFlags(Skeleton s, boolean courage, boolean rich) { applyCourageState(s, courage, rich); }
    public static void setWandVisibility(Skeleton s, boolean courage, boolean rich) { applyCourageState(s, courage, rich); }
    public static void applyEyeState(Skeleton s, boolean courage, boolean rich) { applyCourageState(s, courage, rich); }
    public static void setModelVisibility(Skeleton s, boolean courage, boolean rich) { applyCourageState(s, courage, rich); }
    public static void setupSkeleton(Skeleton s, boolean courage, boolean rich) { applyCourageState(s, courage, rich); }
    public static void setFlip(Skeleton s, boolean flipX, boolean flipY) { s.setFlip(flipX, flipY); }
    public static void setFlipped(Skeleton s, boolean flipX) { s.setFlipX(flipX); }

    public static void setModelVisibility(Skeleton s, boolean visible) { s.getColor().a = visible ? 1f : 0f; }
    public static void setSkeletonVisibility(Skeleton s, boolean visible) { setModelVisibility(s, visible); }
    public static void setModelVisible(Skeleton s, boolean visible) { setModelVisibility(s, visible); }
    public static void setEyeVisibility(Skeleton s, boolean visible) { setSlotsVisible(s, "eye", visible); }

    /** The player's own look: wands as the player owns them, advanced parts by hero level. */
    public static void refreshSkeleton(Skeleton skeleton) {
        PlayerData data = playerData();
        applyCourageState(skeleton, data.isCourageWand(), data.isCourageActive());
        applySkillBadge(skeleton);
        skeleton.updateWorldTransform();
    }

    public static void updateSkeleton(Skeleton s) { refreshSkeleton(s); }
    public static void prepareModel(Skeleton s) { refreshSkeleton(s); }
    public static void attachModel(Skeleton s) { refreshSkeleton(s); }
    public static void applyHeroModel(Skeleton s) { refreshSkeleton(s); }
    public static void applyDefault(Skeleton s) { refreshSkeleton(s); }

    public static void applySkeletonTint(Skeleton s) { s.getColor().set(Color.WHITE); }

    public static void alignSkeleton(Skeleton s) {
        s.setPosition(0, 0);
        s.updateWorldTransform();
    }

    public static void mirrorSkeleton(Skeleton s) {
        s.setFlipX(!s.getFlipX());
    }

    /**
     * The player's alternative look: altSkin shows the "alt_" slots, altColor tints the model
     * with the alternative dragon colour.
     */
    public static void applySkin(Skeleton s, boolean altSkin, boolean altColor) {
        setSlotsVisible(s, "alt_", altSkin);
        s.getColor().set(altColor ? ALT_COLOR : Color.WHITE);
    }

    /** Tint of the alternative dragon colour. */
    static final Color ALT_COLOR = new Color(1f, 0.8f, 0.55f, 1f);

    public static void changeSkeleton(Skeleton s, boolean altSkin, boolean altColor) { applySkin(s, altSkin, altColor); }
    public static void applyColors(Skeleton s, boolean altSkin, boolean altColor) { applySkin(s, altSkin, altColor); }

    /**
     * Runs task after seconds of battle time: an entity of stage waits them out (DelayAction2), so
     * the wait stops with a pause and follows the speed-up.
     */
    public static void runDelayed(Stage2 stage, float seconds, final Runnable task) {
        app.util.UiUtils.spawn(stage, game.battle.skill.ActionPools.createDelayAction2(seconds, task));
    }
}
