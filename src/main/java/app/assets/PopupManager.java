/*
 * Builds each of the game's popups on first use, keeps it, and shows it on whatever screen is
 * current at the time of the call. Most show methods follow the same order: create the dialog if
 * its field is still null, load the arguments or refresh its contents, then call show on the
 * current ActorLayer. Some show methods use the front scene of a running BaseTransition instead.
 * Shortage and purchase flows go through the shared confirm alert, spend currency from
 * PlayerProfile, and post EventBus events when the spend succeeds. A current step held in BitFlags
 * links showStageClearDialog2, showEggPurchaseDialog and showPetSelectDialog3, and each of them
 * frames a control after a half-second delay.
 */
package app.assets;

import app.ui.dialog.AgreementScreen;
import app.ui.dialog.AppUpdateDialog;
import app.ui.dialog.ArtifactPanel;
import app.ui.dialog.BadgeDetailDialog;
import app.ui.dialog.BadgeInfoDialog;
import app.ui.dialog.BaseConfirmDialog;
import app.ui.dialog.BattleBuffPanel;
import app.ui.dialog.BigSwordDialog;
import app.ui.dialog.BigSwordDialog2;
import app.ui.dialog.ConfirmDialog;
import app.ui.dialog.ConfirmDialog2;
import app.ui.dialog.ContractPanel;
import app.ui.dialog.CourageWandDialog;
import app.ui.dialog.CourageWandDialog2;
import app.ui.dialog.DailyRewardPanel;
import app.ui.dialog.DragonInfoPanel;
import app.ui.dialog.DressTipDialog;
import app.ui.dialog.EggPurchaseDialog;
import app.ui.dialog.ElderTipDialog;
import app.ui.dialog.EndlessTicketDialog;
import app.ui.dialog.EndlessTimeDialog;
import app.ui.dialog.ExitAppDialog;
import app.ui.dialog.FarmPanel;
import app.ui.dialog.FeedbackDialog;
import app.ui.dialog.GameInfoDialog;
import app.ui.dialog.GemDetailDialog;
import app.ui.dialog.GemInfoDialog;
import app.ui.dialog.GemShopDialog;
import app.ui.dialog.GemTipDialog;
import app.ui.dialog.GemTrader;
import app.ui.dialog.GiftBoxDialog;
import app.ui.dialog.HeroNameDialog;
import app.ui.dialog.HeroStatPanel;
import app.ui.dialog.HeroStatsScreen;
import app.ui.dialog.InviteDialog;
import app.ui.dialog.LanguageDialog;
import app.ui.dialog.LevelUpScreen;
import app.ui.dialog.MainDialog;
import app.ui.dialog.NoticeDialog;
import app.ui.dialog.OfflineRewardDialog;
import app.ui.dialog.OrbInfoDialog;
import app.ui.dialog.OrbRemoveDialog;
import app.ui.dialog.OrbUpgradeDialog;
import app.ui.dialog.PauseDialog;
import app.ui.dialog.PaymentDialog;
import app.ui.dialog.PetPickDialog;
import app.ui.dialog.PetSelectDialog;
import app.ui.dialog.PetSelectDialog2;
import app.ui.dialog.PetSelectDialog3;
import app.ui.dialog.PetSkillTable.SkillEntry;
import app.ui.dialog.PinkDiamondTipDialog;
import app.ui.dialog.PrestigeDialog;
import app.ui.dialog.PrestigePanel;
import app.ui.dialog.PurchaseConfirmDialog;
import app.ui.dialog.PurchaseTipDialog;
import app.ui.dialog.QrPayDialog;
import app.ui.dialog.QrPayPanel;
import app.ui.dialog.RateDialog;
import app.ui.dialog.RateRewardDialog;
import app.ui.dialog.RealNameDialog;
import app.game.client.main.dialog.RecordDialog;
import app.ui.dialog.RemoveGemDialog;
import app.ui.dialog.RestoreIapDialog;
import app.ui.dialog.RestoreSaveDialog;
import app.ui.dialog.RestoreSaveDialog2;
import app.ui.dialog.RestoreSaveDialog3;
import app.ui.dialog.RetryDialog;
import app.ui.dialog.RewardInfoDialog;
import app.ui.dialog.SafeCodeLoginPanel;
import app.ui.dialog.SecurityCodeDialog;
import app.ui.dialog.SecurityCodeDialog2;
import app.ui.dialog.SettingsDialog;
import app.ui.dialog.SkillTreeScreen;
import app.ui.dialog.SkillUpgradeDialog;
import app.ui.dialog.SpendDiamondDialog;
import app.ui.dialog.StageClearDialog;
import app.ui.dialog.StageClearDialog2;
import app.ui.dialog.SuperOrbDialog;
import app.ui.dialog.SuperValueBundleDialog;
import app.ui.dialog.SyncWaitDialog;
import app.ui.dialog.SystemInfoDialog;
import app.ui.dialog.TransferDialog;
import app.ui.dialog.TravelTimeDialog;
import app.ui.dialog.VersionUpdateDialog;
import app.ui.dialog.VestigeDialog;
import app.ui.dialog.VestigeDialog2;
import app.ui.dialog.VestigeDialog3;
import app.ui.dialog.VestigeDialog4;
import app.ui.dialog.WaitingPanel;
import app.reincarnation.EndlessModeDialog;
import app.artifact.LevelUpDialog;
import app.artifact.VersionInfo;
import app.artifact.GemBag.GemInfo;
import app.artifact.GemBag.GemAttr;
import app.artifact.BattleState;
import app.data.table.StoreConfigs.StoreItem;
import app.data.table.PetTable2.PetInfo;
import app.data.table.ChapterTable.ChapterInfo;
import app.data.table.LevelUpTable.LevelUpEntry;
import app.artifact.ActivityRecord;
import app.support.Tally;
import app.screens.HomeScreen;
import game.main.GameApp;
import game.skill.GameUtil;
import game.skill.ActorUnregistrar;
import game.skill.PurchaseManager2;
import scene.ActorLayer;
import app.scene.transition.BaseTransition;
import di.ServiceLocator;
import di.EventBus;
import app.network.InstructionParams;
import app.util.DesHexCodec;
import app.util.StringUtils;
import app.util.UiUtils;
import com.kusoman.game.core.Localizer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.util.Calendar;

public class PopupManager
{
    
    /**
     * Each dialog field starts null and is filled by its show method the first time that method
     * runs. The instance is then reused, so any state a dialog keeps stays between calls unless
     * that show method sets or refreshes it again.
     */
    public SystemInfoDialog systemInfoDialog;
    public VestigeDialog vestigeDialog;
    public SpendDiamondDialog spendDiamondDialog;
    /**
     * A GiftBoxDialog used only by showGuide. It is a separate instance from giftDialog, which
     * showGift uses.
     */
    public GiftBoxDialog guideDialog;
    public ContractPanel contractPanel;
    public BattleBuffPanel battleBuffPanel;
    public OrbInfoDialog orbInfoDialog;
    public PetSelectDialog petSelectDialog;
    public PetPickDialog petPickDialog;
    public BigSwordDialog bigSwordDialog;
    public PaymentDialog paymentDialog;
    public BigSwordDialog2 bigSwordDialog2;
    public PurchaseTipDialog purchaseTipDialog;
    public GemShopDialog gemShopDialog;
    public StageClearDialog2 stageClearDialog2;
    public RestoreIapDialog restoreIapDialog;
    public StageClearDialog stageClearDialog;
    public PurchaseConfirmDialog purchaseConfirmDialog;
    public DragonInfoPanel dragonInfoPanel;
    public SecurityCodeDialog2 securityCodeDialog2;
    public ArtifactPanel artifactPanel;
    public SecurityCodeDialog securityCodeDialog;
    public GemInfoDialog gemInfoDialog;
    public RetryDialog retryDialog;
    public SuperOrbDialog superOrbDialog;
    public GemDetailDialog gemDetailDialog;
    public RealNameDialog realNameDialog;
    /**
     * A VestigeDialog4 used only by showTreasureHolder. showTreasure builds and keeps its own
     * VestigeDialog4 in vestigeDialog4, so the two never share state.
     */
    public VestigeDialog4 treasureHolderDialog;
    public BadgeInfoDialog badgeInfoDialog;
    public AgreementScreen agreementScreen;
    public CourageWandDialog courageWandDialog;
    /**
     * A NoticeDialog used only by showTimeLimit. Its close action exits the application.
     */
    public NoticeDialog timeLimitDialog;
    public RateRewardDialog rateRewardDialog;
    public VestigeDialog4 vestigeDialog4;
    public CourageWandDialog2 courageWandDialog2;
    public GemTipDialog gemTipDialog;
    public GemTrader gemTrader;
    public GiftBoxDialog giftDialog;
    public SafeCodeLoginPanel safeCodeLoginPanel;
    public ConfirmDialog2 confirmDialog2;
    public VestigeDialog3 vestigeDialog3;
    public EndlessTicketDialog endlessTicketDialog;
    public EndlessTimeDialog endlessTimeDialog;
    public EndlessModeDialog endlessModeDialog;
    /**
     * Shared by showIllegalSyncTime and showIllegalApp. Each of them overwrites the text before
     * showing it.
     */
    public ExitAppDialog exitAppDialog;
    /**
     * Typed as MainDialog even though it is named pauseDialog. The shortage callbacks read it to
     * avoid reopening tab 2 when that tab is already selected.
     */
    public MainDialog pauseDialog;
    /**
     * boxDialog and splashDialog are two separate SuperValueBundleDialog instances, filled by
     * showBox and showSplash respectively.
     */
    public SuperValueBundleDialog boxDialog;
    /**
     * The single ConfirmDialog behind showAlert and showConfirmAlert. Every shortage and purchase
     * alert in this class goes through it.
     */
    public ConfirmDialog alertDialog;
    public RestoreSaveDialog restoreSaveDialog;
    public SuperValueBundleDialog splashDialog;
    public RestoreSaveDialog2 restoreSaveDialog2;
    public SettingsDialog settingsDialog;
    public DailyRewardPanel dailyRewardPanel;
    public LanguageDialog languageDialog;
    public SyncWaitDialog syncWaitDialog;
    public PrestigePanel prestigePanel;
    public TransferDialog transferDialog;
    public RecordDialog recordDialog;
    public VersionUpdateDialog versionUpdateDialog;
    /**
     * collectDialog and heroCollectDialog are separate LevelUpScreen instances. showLoginPrompt
     * uses collectDialog and dims the HUD first; showCollect uses heroCollectDialog and does not
     * dim the HUD.
     */
    public LevelUpScreen collectDialog;
    public InviteDialog inviteDialog;
    public FeedbackDialog feedbackDialog;
    public QrPayPanel qrPayPanel;
    public BadgeDetailDialog badgeDetailDialog;
    public QrPayDialog qrPayDialog;
    public PetSelectDialog3 petSelectDialog3;
    public WaitingPanel waitingPanel;
    public LevelUpScreen heroCollectDialog;
    public OfflineRewardDialog offlineRewardDialog;
    public OrbRemoveDialog orbRemoveDialog;
    /**
     * A PauseDialog used by showLogin. It is unrelated to the pauseDialog field.
     */
    public PauseDialog loginDialog;
    public EggPurchaseDialog eggPurchaseDialog;
    public AppUpdateDialog appUpdateDialog;
    public PetSelectDialog2 petSelectDialog2;
    public LevelUpDialog levelUpDialog;
    public FarmPanel farmPanel;
    public VestigeDialog2 vestigeDialog2;
    public RestoreSaveDialog3 restoreSaveDialog3;
    public RemoveGemDialog removeGemDialog;
    public HeroNameDialog heroNameDialog;
    public RateDialog rateDialog;
    public GameInfoDialog gameInfoDialog;
    public PrestigeDialog prestigeDialog;
    public SkillTreeScreen skillTreeScreen;
    public PinkDiamondTipDialog pinkDiamondTipDialog;
    public HeroStatsScreen heroStatsScreen;
    public SkillUpgradeDialog skillUpgradeDialog;
    public OrbUpgradeDialog orbUpgradeDialog;
    public HeroStatPanel heroStatPanel;
    public ElderTipDialog elderTipDialog;
    public DressTipDialog dressTipDialog;
    public RewardInfoDialog rewardInfoDialog;
    public TravelTimeDialog travelTimeDialog;
    /**
     * Supplies the stage manager, platform, HUD and UI manager that the show methods use. Dialogs
     * reach it through getApp.
     */
    GameApp app;
    /**
     * Fetched once in the constructor and handed out by getSkin. showSpendDiamondDialog also
     * passes it straight to its dialog.
     */
    Skin skin;

    /**
     * Reads the skin from FontAssets in the service container right away, so FontAssets must
     * already be registered when a PopupManager is built.
     */
    public PopupManager(GameApp game)
    {
        app = game;
        skin = ServiceLocator.getContainer().getInstance(FontAssets.class).getSkin();
    }

    // Prefers a category-2 store item with a count above 40, else one above 10.
    private StoreItem findFeaturedItem()
    {
        // Reads the store items from PlayerProfile on every call, so each lookup uses the current
        // store list.
        Array poolItems = ServiceLocator.getContainer().getInstance(PlayerProfile.class).stores.getItems();
        StoreItem bestDeal = null;
        int len = poolItems.size;
        for (int k = 0; k < len; k++)
        {
            StoreItem card = (StoreItem)poolItems.get(k);
            // The first pass takes the first category-2 item, in list order, whose value is above
            // 40. With values [15, 50, 60], the 50 is picked and the 60 is never examined.
            if (card.category == 2 && card.value.getValue() > 40)
            {
                bestDeal = card;
                break;
            }
        }
        // The second pass runs only when no item passed the first threshold. With values [15, 40],
        // the first pass finds nothing because 40 is not above 40, and the second pass returns the
        // 15. A value of exactly 10 never qualifies.
        if (bestDeal == null)
        {
            len = poolItems.size;
            for (int i2 = 0; i2 < len; i2++)
            {
                StoreItem it = (StoreItem)poolItems.get(i2);
                if (it.category == 2 && it.value.getValue() > 10)
                {
                    bestDeal = it;
                    break;
                }
            }
        }
        // Returns null when no category-2 item has a value above 10. In that case showTip shows
        // nothing at all.
        return bestDeal;
    }

    /**
     * Refreshes the screen before every show, so it reflects current data, and returns the
     * instance so the caller can adjust it further.
     */
    public SkillTreeScreen showSkillTreeScreen()
    {
        if (skillTreeScreen == null)
            skillTreeScreen = new SkillTreeScreen(this);
        skillTreeScreen.refresh();
        skillTreeScreen.show(app.getStageManager().getCurrentScreen());
        return skillTreeScreen;
    }

    /**
     * Chooses one of four responses in this order: a red toast when skipIntro is set, a share
     * offer if sharing is still available today, the purchase tip when musicEnabled is set, and
     * otherwise an alert that leads to tab 2 of the main dialog.
     */
    public void showDiamondShortage()
    {
        if (GameConfig.skipIntro)
        {
            app.getUiManager().showMessage(GameUtil.getText("tip_noenough_diamond"), Color.RED);
            return;
        }
        PlayerProfile profile = ServiceLocator.getContainer().getInstance(PlayerProfile.class);
        // Checking the share offer first means a player who can still share today is offered the
        // share before any purchase path.
        boolean glowVal = profile.playerData.canShareToday();
        if (glowVal)
        {
            showAlert(GameUtil.getText("tip_share_get_100_diamonds"), new Runnable() {
                public void run()
                {
                    // Runs only when the alert's OK action fires. Cancelling does nothing because
                    // showAlert passes no cancel runner.
                    app.getPlatform().share();
                }

            });
        }
        else
        if (GameConfig.musicEnabled)
        {
            // Goes through showTip, so on channel 10 this may open a payment dialog for a featured
            // store item instead of the tip.
            showTip("tip_purchase_diamond");
        } 
        else
        {
            // This branch is reached when skipIntro is off, sharing is not available today and
            // musicEnabled is off.
            Localizer ls = ServiceLocator.getContainer().getInstance(Localizer.class);
            showAlert(ls.getString("tip_diamond_not_enough"), new Runnable() {
                public void run()
                {
                    // The field is read when OK is pressed, not when the alert is built. If the
                    // main dialog already exists with tab 2 selected, nothing else opens.
                    MainDialog mainDialog = pauseDialog;
                    if (mainDialog == null || mainDialog.currentTab() != 2)
                        showPause(2);
                }

            });
        }
    }

    public void showCoinShortage()
    {
        showBuyCoin("tip_purchase_coin");
    }

    /**
     * Offers silver coins worth the current dungeon reward in exchange for 100 pink diamonds,
     * shown through the shared alert.
     */
    public void showSilverCoinPurchase()
    {
        // Calculated once and captured in the callback, so the amount granted on OK is exactly the
        // formatted amount shown in the text.
        final long amount = GameUtil.calcDungeonReward();
        String desc = GameUtil.getFormattedText("tip_purchase_silver_coin", new Object[] {
            GameUtil.formatNumberShort(amount)
        });
        showAlert(desc, new Runnable() {
            public void run()
            {
                PlayerProfile profile = ServiceLocator.getContainer().getInstance(PlayerProfile.class);
                // The spend is tried only after the player confirms. If the spend fails, which the
                // code treats as too few pink diamonds, the pink diamond shop tip opens and no
                // coins are added.
                if (profile.playerData.spendPinkDiamond(100, 2))
                {
                    profile.playerData.addCoin(amount, 2);
                    GameUtil.showSilverCoinGain(amount);
                    ServiceLocator.getContainer().getInstance(SoundPlayer2.class).playSfx("sfx_purchase_coin.mp3");
                    // Events 1016 and 1007 are posted only after the coins have been added and the
                    // gain effect has started.
                    ServiceLocator.getContainer().getInstance(EventBus.class).post(1016, null);
                    ServiceLocator.getContainer().getInstance(EventBus.class).post(1007, null);
                } 
                else
                {
                    showPinkDiamondShop();
                }
            }

        });
    }

    public PrestigePanel showPrestigePanel()
    {
        if (prestigePanel == null)
            prestigePanel = new PrestigePanel(this);
        // Values are updated before show on every call, not only when the panel is first built.
        prestigePanel.updateValues();
        prestigePanel.show(app.getStageManager().getCurrentScreen());
        return prestigePanel;
    }

    /**
     * Shows the screen with no refresh step, so it keeps whatever state it built on its first use.
     */
    public void showAgreementScreen()
    {
        if (agreementScreen == null)
            agreementScreen = new AgreementScreen(this);
        agreementScreen.show(app.getStageManager().getCurrentScreen());
    }

    public void showPinkDiamondShop()
    {
        if (pinkDiamondTipDialog == null)
            pinkDiamondTipDialog = new PinkDiamondTipDialog(this);
        // Always loads the same tip key, whoever calls this method.
        pinkDiamondTipDialog.updateTip("tip_purchase_pink_diamond");
        pinkDiamondTipDialog.show(app.getStageManager().getCurrentScreen());
    }

    public void showInviteDialog()
    {
        if (inviteDialog == null)
            inviteDialog = new InviteDialog(this);
        inviteDialog.show(app.getStageManager().getCurrentScreen());
    }

    public void showRateDialog()
    {
        if (rateDialog == null)
            rateDialog = new RateDialog(this);
        rateDialog.show(app.getStageManager().getCurrentScreen());
    }

    public void showRateRewardDialog()
    {
        if (rateRewardDialog == null)
            rateRewardDialog = new RateRewardDialog(this);
        rateRewardDialog.show(app.getStageManager().getCurrentScreen());
    }

    public void showRestoreSaveDialog()
    {
        // Old save data comes from GamePrefs. A blank string returns before any dialog is created
        // or shown.
        String raw_json = GamePrefs.getOldData();
        if (StringUtils.isBlank(raw_json))
            return;
        // The dialog is created before decoding, so it exists afterwards even when the data later
        // fails to decode.
        if (restoreSaveDialog == null)
            restoreSaveDialog = new RestoreSaveDialog(this);
        JsonReader jr = new JsonReader();
        String tempJson = null;
        JsonValue generatedJsonValue = null;
        try
        {
            // The stored text is DES-decrypted from hex with PlayerProfile's secret key, then
            // parsed. Any exception from bad hex, a wrong key or malformed JSON is caught and
            // printed, and leads to the incorrect-data tip instead of the dialog.
            tempJson = DesHexCodec.desDecryptFromHex(raw_json, PlayerProfile.getSecretKey());
            generatedJsonValue = jr.parse(tempJson);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            generatedJsonValue = null;
        }
        if (generatedJsonValue != null)
        {
            // Both the parsed tree and the decrypted text are passed, so the dialog has the
            // original string as well as the values.
            restoreSaveDialog.populate(generatedJsonValue, tempJson);
            restoreSaveDialog.show(app.getStageManager().getCurrentScreen());
        } 
        else
        {
            GameUtil.showTip("data is incorrect..");
        }
    }

    public void showSafeCodeLoginPanel()
    {
        if (safeCodeLoginPanel == null)
            safeCodeLoginPanel = new SafeCodeLoginPanel(this);
        // The input-mode toggle is refreshed before each show, not only on first creation.
        safeCodeLoginPanel.refreshInputModeToggle();
        safeCodeLoginPanel.show(app.getStageManager().getCurrentScreen());
    }

    public void showTreasureHolder()
    {
        if (treasureHolderDialog == null)
            treasureHolderDialog = new VestigeDialog4(this);
        // unlockHeroes runs on every call before the dialog is shown.
        treasureHolderDialog.unlockHeroes();
        treasureHolderDialog.show(app.getStageManager().getCurrentScreen());
    }

    public SecurityCodeDialog2 showSecurityCodeDialog2()
    {
        if (securityCodeDialog2 == null)
            securityCodeDialog2 = new SecurityCodeDialog2(this);
        // Refreshed before show, and the instance is returned to the caller.
        securityCodeDialog2.refresh();
        securityCodeDialog2.show(app.getStageManager().getCurrentScreen());
        return securityCodeDialog2;
    }

    public void showWaitingPanel()
    {
        if (waitingPanel == null)
            waitingPanel = new WaitingPanel(this);
        waitingPanel.show(app.getStageManager().getCurrentScreen());
    }

    public SettingsDialog showSettingsDialog()
    {
        if (settingsDialog == null)
            settingsDialog = new SettingsDialog(this);
        // Values are refreshed on each open. refreshMission separately updates only the texts, and
        // only if the dialog has already been created.
        settingsDialog.refreshValues();
        settingsDialog.show(app.getStageManager().getCurrentScreen());
        return settingsDialog;
    }

    public SuperOrbDialog showSuperOrbDialog()
    {
        if (superOrbDialog == null)
            superOrbDialog = new SuperOrbDialog(this);
        superOrbDialog.refreshStats();
        superOrbDialog.show(app.getStageManager().getCurrentScreen());
        return superOrbDialog;
    }

    public void showBigSwordDialog2()
    {
        if (bigSwordDialog2 == null)
            bigSwordDialog2 = new BigSwordDialog2(this);
        // The preview is refreshed before each show.
        bigSwordDialog2.refreshPreview();
        bigSwordDialog2.show(app.getStageManager().getCurrentScreen());
    }

    public void showVestigeDialog()
    {
        if (vestigeDialog == null)
            vestigeDialog = new VestigeDialog(this);
        vestigeDialog.refreshIcons();
        vestigeDialog.show(app.getStageManager().getCurrentScreen());
    }

    public void showHeroStatPanel()
    {
        if (heroStatPanel == null)
            heroStatPanel = new HeroStatPanel(this);
        heroStatPanel.updateValues();
        heroStatPanel.show(app.getStageManager().getCurrentScreen());
    }

    public void showPrestigeDialog()
    {
        if (prestigeDialog == null)
            prestigeDialog = new PrestigeDialog(this);
        prestigeDialog.refresh();
        prestigeDialog.show(app.getStageManager().getCurrentScreen());
    }

    public void showSyncWaitDialog()
    {
        if (syncWaitDialog == null)
            syncWaitDialog = new SyncWaitDialog(this);
        // onRetry(false) is called before show on every open, so each display starts from that
        // call's state.
        syncWaitDialog.onRetry(false);
        syncWaitDialog.show(app.getStageManager().getCurrentScreen());
    }

    public void showTimeLimit()
    {
        String text = null;
        // Tally.count chooses the message: 2 gives the not-in-service-time text, while 1 and every
        // other value, including 0, give the today text.
        Tally tm = ServiceLocator.getContainer().getInstance(Tally.class);
        switch (tm.count)
        {
        default:
            text = GameUtil.getText("time_limit_today");
            break;

        case 1:
            text = GameUtil.getText("time_limit_today");
            break;

        case 2:
            text = GameUtil.getText("time_limit_not_sevice_time");
            break;
        }
        if (timeLimitDialog == null)
            timeLimitDialog = new NoticeDialog(this);
        // removeButtons(false, true) is applied before the message is shown on each call.
        timeLimitDialog.removeButtons(false, true);
        timeLimitDialog.showMessage(text, app.getStageManager().getCurrentScreen(), new Runnable() {

            public void run()
            {
                // The close action ends the program through libGDX and then through the platform
                // exit. There is no path back into the game from this dialog.
                Gdx.app.exit();
                app.getPlatform().exit();
            }

        }, null);
    }

    public void showTransferDialog()
    {
        if (transferDialog == null)
            transferDialog = new TransferDialog(this);
        transferDialog.refresh();
        transferDialog.show(app.getStageManager().getCurrentScreen());
    }

    public void showSkillUpgradeDialog()
    {
        if (skillUpgradeDialog == null)
            skillUpgradeDialog = new SkillUpgradeDialog(this);
        skillUpgradeDialog.refresh();
        skillUpgradeDialog.show(app.getStageManager().getCurrentScreen());
    }

    public void showEndlessModeDialog()
    {
        if (endlessModeDialog == null)
            endlessModeDialog = new EndlessModeDialog(this);
        endlessModeDialog.refresh();
        endlessModeDialog.show(app.getStageManager().getCurrentScreen());
    }

    /**
     * Parses the given string as JSON. Unlike showRestoreSaveDialog there is no decryption and no
     * tip on failure: a parse exception is printed and nothing is shown.
     */
    public void showRestoreSaveDialog3(String saveData)
    {
        JsonValue data = null;
        try
        {
            JsonReader jr = new JsonReader();
            data = jr.parse(saveData);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            data = null;
        }
        if (data != null)
        {
            // The dialog is created only after a successful parse, so a failed call leaves the
            // field untouched.
            if (restoreSaveDialog3 == null)
                restoreSaveDialog3 = new RestoreSaveDialog3(this);
            restoreSaveDialog3.setSaveData(data, saveData);
            restoreSaveDialog3.show(app.getStageManager().getCurrentScreen());
        }
    }

    public void showStageClearDialog()
    {
        if (stageClearDialog == null)
            stageClearDialog = new StageClearDialog(this);
        stageClearDialog.refresh();
        stageClearDialog.show(app.getStageManager().getCurrentScreen());
    }

    public void showConfirmDialog2(String mes, Runnable callback)
    {
        if (confirmDialog2 == null)
            confirmDialog2 = new ConfirmDialog2(this);
        confirmDialog2.showWithCallback(mes, app.getStageManager().getCurrentScreen(), callback);
    }

    /**
     * Only category-6 items open the dialog; any other category returns before the dialog is
     * created. The item must not be null, because its category is read first.
     */
    public void showGemInfoDialog(StoreItem it)
    {
        if (it.category != 6)
            return;
        if (gemInfoDialog == null)
            gemInfoDialog = new GemInfoDialog(this);
        gemInfoDialog.setItem(it);
        gemInfoDialog.show(app.getStageManager().getCurrentScreen());
    }

    public VestigeDialog3 showVestigeDialog3()
    {
        if (vestigeDialog3 == null)
            vestigeDialog3 = new VestigeDialog3(this);
        // The chests are refreshed before show, and the instance is returned.
        vestigeDialog3.refreshChests();
        vestigeDialog3.show(app.getStageManager().getCurrentScreen());
        return vestigeDialog3;
    }

    public void showBattleBuffPanel()
    {
        if (battleBuffPanel == null)
            battleBuffPanel = new BattleBuffPanel(this);
        battleBuffPanel.refresh();
        battleBuffPanel.show(app.getStageManager().getCurrentScreen());
    }

    /**
     * Hands the string to the QR pay dialog's loadQrCode. The showInfo overload that takes
     * InstructionParams uses systemInfoDialog instead.
     */
    public void showInfo(String info)
    {
        if (qrPayDialog == null)
            qrPayDialog = new QrPayDialog(this);
        qrPayDialog.loadQrCode(info);
        qrPayDialog.show(app.getStageManager().getCurrentScreen());
    }

    public void showPaymentDialog(StoreItem it)
    {
        if (paymentDialog == null)
            paymentDialog = new PaymentDialog(this);
        // The item is set before showing, so the dialog displays the item from the latest call.
        paymentDialog.setPurchase(it);
        paymentDialog.show(app.getStageManager().getCurrentScreen());
    }

    public void showVestigeDialog2(boolean b)
    {
        if (vestigeDialog2 == null)
            vestigeDialog2 = new VestigeDialog2(this);
        // The golden flag is set before refreshSlots runs, and the slots are rebuilt on every
        // call.
        vestigeDialog2.setGolden(b);
        vestigeDialog2.refreshSlots();
        vestigeDialog2.show(app.getStageManager().getCurrentScreen());
    }

    public ArtifactPanel showArtifactPanel(int mode)
    {
        if (artifactPanel == null)
            artifactPanel = new ArtifactPanel(this);
        // The mode argument is passed to setLevel before show.
        artifactPanel.setLevel(mode);
        artifactPanel.show(app.getStageManager().getCurrentScreen());
        return artifactPanel;
    }

    public VestigeDialog4 showTreasure()
    {
        if (vestigeDialog4 == null)
            vestigeDialog4 = new VestigeDialog4(this);
        // Uses vestigeDialog4, not the treasureHolderDialog instance that showTreasureHolder uses.
        vestigeDialog4.unlockHeroes();
        vestigeDialog4.show(app.getStageManager().getCurrentScreen());
        return vestigeDialog4;
    }

    public ExitAppDialog showIllegalSyncTime()
    {
        if (exitAppDialog == null)
            exitAppDialog = new ExitAppDialog(this);
        // The text is replaced on each call because showIllegalApp shares this dialog and sets its
        // own text.
        exitAppDialog.setText(GameUtil.getText("tip_illegal_sync_time"));
        exitAppDialog.show(app.getStageManager().getCurrentScreen());
        // Event 10065 is posted after the dialog is shown. showIllegalApp shows the same dialog
        // without posting any event.
        ServiceLocator.getContainer().getInstance(EventBus.class).post(10065, null);
        return exitAppDialog;
    }

    public void showRestoreIapDialog(StoreItem it)
    {
        if (restoreIapDialog == null)
            restoreIapDialog = new RestoreIapDialog(this);
        restoreIapDialog.setItem(it);
        // While a BaseTransition is running, the dialog goes on its front scene; otherwise it goes
        // on the current screen. This matches showOnTop, written out inline.
        ActorLayer layer = app.getStageManager().getCurrentScreen();
        if (layer instanceof BaseTransition)
        {
            ActorLayer front = ((BaseTransition)layer).getFrontScene();
            restoreIapDialog.show(front);
        } else
        {
            restoreIapDialog.show(layer);
        }
    }

    /**
     * A tab of -1 leaves the current tab selected; any other value selects that tab first.
     * refreshAll runs on every call. For example, showPause(2) selects tab 2 and then refreshes.
     */
    public MainDialog showPause(int tab)
    {
        if (pauseDialog == null)
            pauseDialog = new MainDialog(this);
        if (tab != -1)
            pauseDialog.selectTab(tab);
        pauseDialog.refreshAll();
        pauseDialog.show(app.getStageManager().getCurrentScreen());
        return pauseDialog;
    }

    public void showBigSwordDialog()
    {
        if (bigSwordDialog == null)
            bigSwordDialog = new BigSwordDialog(this);
        // The null is cast to StoreItem to pick the setReward overload, and it clears any reward
        // from an earlier use.
        bigSwordDialog.setReward((StoreItem) null);
        bigSwordDialog.show(app.getStageManager().getCurrentScreen());
    }

    public void showRetryDialog(int card)
    {
        if (retryDialog == null)
            retryDialog = new RetryDialog(this);
        // The request starts before the dialog is shown, and the dialog goes on the front scene
        // during a transition.
        retryDialog.startRequest(card);
        showOnTop(retryDialog);
    }

    public void showRestoreSaveDialog2(String title, String message, JsonValue data, String source, int mode)
    {
        if (restoreSaveDialog2 == null)
            restoreSaveDialog2 = new RestoreSaveDialog2(this);
        // All five arguments are handed over in one call before show. The mode value is passed
        // through without being checked.
        restoreSaveDialog2.setUserData(title, message, data, source, mode);
        restoreSaveDialog2.show(app.getStageManager().getCurrentScreen());
    }

    public void showLevelUpDialog()
    {
        if (levelUpDialog == null)
            levelUpDialog = new LevelUpDialog(this);
        // The upgrade data is refreshed before show on each call.
        levelUpDialog.refreshUpgrade();
        levelUpDialog.show(app.getStageManager().getCurrentScreen());
    }

    public void showCourageWandDialog()
    {
        if (courageWandDialog == null)
            courageWandDialog = new CourageWandDialog(this);
        // There is no refresh step before show.
        courageWandDialog.show(app.getStageManager().getCurrentScreen());
    }

    public void showDressTipDialog()
    {
        if (dressTipDialog == null)
            dressTipDialog = new DressTipDialog(this);
        dressTipDialog.show(app.getStageManager().getCurrentScreen());
    }

    public void showLogin()
    {
        if (loginDialog == null)
            loginDialog = new PauseDialog(this);
        // The state is refreshed before show.
        loginDialog.refreshState();
        loginDialog.show(app.getStageManager().getCurrentScreen());
    }

    public void showGift()
    {
        if (giftDialog == null)
            giftDialog = new GiftBoxDialog(this);
        // giftDialog and guideDialog both refresh their amount text, but each one is a separate
        // GiftBoxDialog instance.
        giftDialog.refreshAmountText();
        giftDialog.show(app.getStageManager().getCurrentScreen());
    }

    public void showGameInfoDialog()
    {
        if (gameInfoDialog == null)
            gameInfoDialog = new GameInfoDialog(this);
        gameInfoDialog.refresh();
        gameInfoDialog.show(app.getStageManager().getCurrentScreen());
    }

    public void showBox()
    {
        if (boxDialog == null)
            boxDialog = new SuperValueBundleDialog(this);
        // boxDialog is shown as built, with no refresh. showSplash does the same with its own
        // separate instance.
        boxDialog.show(app.getStageManager().getCurrentScreen());
    }

    public void showLoginPrompt()
    {
        if (collectDialog == null)
            collectDialog = new LevelUpScreen(this);
        // The HUD is dimmed before the screen is shown. Nothing in this method undims it.
        app.getHud().setDimmed(true);
        collectDialog.refresh();
        collectDialog.show(app.getStageManager().getCurrentScreen());
    }

    public void showGemTipDialog()
    {
        if (gemTipDialog == null)
            gemTipDialog = new GemTipDialog(this);
        gemTipDialog.show(app.getStageManager().getCurrentScreen());
    }

    public void showGemShopDialog()
    {
        if (gemShopDialog == null)
            gemShopDialog = new GemShopDialog(this);
        // Prices are refreshed before each show.
        gemShopDialog.refreshPrices();
        gemShopDialog.show(app.getStageManager().getCurrentScreen());
    }

    public void showSplash()
    {
        if (splashDialog == null)
            splashDialog = new SuperValueBundleDialog(this);
        splashDialog.show(app.getStageManager().getCurrentScreen());
    }

    public void showGuide()
    {
        // Uses guideDialog, a separate GiftBoxDialog from the one in showGift.
        if (guideDialog == null)
            guideDialog = new GiftBoxDialog(this);
        guideDialog.refreshAmountText();
        guideDialog.show(app.getStageManager().getCurrentScreen());
    }

    public HeroStatsScreen showHeroStatsScreen()
    {
        if (heroStatsScreen == null)
            heroStatsScreen = new HeroStatsScreen(this);
        // Refreshed before show, and the instance is returned.
        heroStatsScreen.refresh();
        heroStatsScreen.show(app.getStageManager().getCurrentScreen());
        return heroStatsScreen;
    }

    public ExitAppDialog showIllegalApp()
    {
        if (exitAppDialog == null)
            exitAppDialog = new ExitAppDialog(this);
        // Uses the exitAppDialog shared with showIllegalSyncTime, with its own text. Unlike that
        // method, it posts no event.
        exitAppDialog.setText(GameUtil.getText("tip_illegal_app_running"));
        exitAppDialog.show(app.getStageManager().getCurrentScreen());
        return exitAppDialog;
    }

    public LanguageDialog showLanguageDialog()
    {
        if (languageDialog == null)
            languageDialog = new LanguageDialog(this);
        // The selection is refreshed before show, and the instance is returned.
        languageDialog.refreshSelection();
        languageDialog.show(app.getStageManager().getCurrentScreen());
        return languageDialog;
    }

    /**
     * Passes -1 so the main dialog keeps whatever tab it last had.
     */
    public void showDefaultPause()
    {
        showPause(-1);
    }

    public void showStageClearDialog2()
    {
        // Battle state and profile are read up front because the conditions below use both.
        BattleState gs = ServiceLocator.getContainer().getInstance(BattleState.class);
        PlayerProfile profile = ServiceLocator.getContainer().getInstance(PlayerProfile.class);
        if (stageClearDialog2 == null)
            stageClearDialog2 = new StageClearDialog2(this);
        // present prepares the dialog before it is shown, and both music tracks stop right after.
        stageClearDialog2.present();
        stageClearDialog2.show(app.getStageManager().getCurrentScreen());
        ServiceLocator.getContainer().getInstance(SoundPlayer2.class).stopBossMusic();
        ServiceLocator.getContainer().getInstance(SoundPlayer2.class).stopMusic();
        // Opens the platform view only when all of these hold: past chapter 1 or a nonzero
        // divisor count, not locked, tutorial not done, and auto-save off.
        if ((gs.levelData.id > 1 || gs.divisorCount > 0) && !gs.locked && !profile.playerData.rated5 && !GameConfig.autoSave)
            app.getPlatform().openPlatformView();
        // Flag 32 is set by the empty-card branch in showPetSelectDialog3. Once it is set, the
        // next button below is always shown.
        boolean flagSet = BitFlags.hasFlag(32);
        // The next button is hidden only on a won stage 1-1 while flag 32 is unset (the tutorial's
        // step 2 starts). In every other case it is shown.
        if (flagSet || gs.levelData.id != 1 || !gs.locked || gs.stage != 1)
        {
            // For example, a level id of 2 or a stage of 3 takes this branch whatever the flag
            // holds.
            stageClearDialog2.nextButton.setVisible(true);
        } 
        else
        {
            // The button is hidden at once, and the home button is framed half a second later on
            // the current screen.
            stageClearDialog2.nextButton.setVisible(false);
            UiUtils.runDelayed(app.getStageManager().getCurrentScreen(), 0.5F, new Runnable() {

                public void run()
                {
                    // Sets step 2 as current, which showEggPurchaseDialog and showPetSelectDialog3 then check before
                    // running their own delayed highlight.
                    BitFlags.setCurrent(2);
                    // This frame call passes false, while the egg and pet-select frames pass true.
                    app.getUiManager().showFrame(UiUtils.getActorBounds((Actor) stageClearDialog2.homeButton), false);
                    // In low-performance mode the home button is stored in GameState.stageActor.
                    // This method does not read it back.
                    if (GameConfig.lowPerformance)
                        GameState.stageActor = stageClearDialog2.homeButton;
                }

            });
        }
        // Event 1036 is posted after the dialog, music changes and button setup, whichever branch
        // ran.
        ServiceLocator.getContainer().getInstance(EventBus.class).post(1036, null);
    }

    public void showSecurityCodeDialog()
    {
        if (securityCodeDialog == null)
            securityCodeDialog = new SecurityCodeDialog(this);
        // There is no refresh step before show.
        securityCodeDialog.show(app.getStageManager().getCurrentScreen());
    }

    public void showRealNameDialog()
    {
        if (realNameDialog == null)
            realNameDialog = new RealNameDialog(this);
        // Refreshed before show.
        realNameDialog.refresh();
        realNameDialog.show(app.getStageManager().getCurrentScreen());
    }

    public HeroNameDialog showHeroNameDialog()
    {
        if (heroNameDialog == null)
            heroNameDialog = new HeroNameDialog(this);
        // The name is refreshed before show, and the instance is returned.
        heroNameDialog.refreshName();
        heroNameDialog.show(app.getStageManager().getCurrentScreen());
        return heroNameDialog;
    }

    public void showDragonInfoPanel()
    {
        if (dragonInfoPanel == null)
            dragonInfoPanel = new DragonInfoPanel(this);
        // Refreshed before show.
        dragonInfoPanel.refresh();
        dragonInfoPanel.show(app.getStageManager().getCurrentScreen());
    }

    /**
     * A single-action alert: the cancel runner is null.
     */
    public void showAlert(String message, Runnable okRunner)
    {
        showConfirmAlert(message, okRunner, null);
    }

    public void showConfirmAlert(String message, Runnable okRunner, Runnable cancelRunner)
    {
        // All alerts share this one ConfirmDialog. The message and both runners come from the
        // latest call.
        if (alertDialog == null)
            alertDialog = new ConfirmDialog(this);
        alertDialog.showMessage(message, app.getStageManager().getCurrentScreen(), okRunner, cancelRunner);
    }

    /**
     * Dialogs built with this manager read the shared skin through this method.
     */
    public Skin getSkin()
    {
        return skin;
    }

    public void showSpendDiamondDialog(String hintSpritePath, int costDiamonds, Runnable runner)
    {
        // This dialog alone is built from the skin rather than from this manager.
        if (spendDiamondDialog == null)
            spendDiamondDialog = new SpendDiamondDialog(skin);
        spendDiamondDialog.showConfirm(hintSpritePath, costDiamonds, app.getStageManager().getCurrentScreen(), runner);
    }

    /**
     * Prefers the screen returned by app.getScreen when it is non-null, and falls back to the
     * current stage screen otherwise. The update data is set before either show.
     */
    public void showVersionUpdateDialog(boolean updateMode, int newVersion, String updateInfo, String remoteUrl)
    {
        if (versionUpdateDialog == null)
            versionUpdateDialog = new VersionUpdateDialog(this);
        versionUpdateDialog.setUpdateInfo(updateMode, newVersion, updateInfo, remoteUrl);
        HomeScreen activePanel = app.getScreen();
        if (activePanel != null)
            versionUpdateDialog.show(activePanel);
        else
            versionUpdateDialog.show(app.getStageManager().getCurrentScreen());
    }

    public void showOfflineRewardDialog(long coinAmount)
    {
        // The profile is taken from app.getLoginScreen. If result 6 is not complete, the method
        // returns before creating or showing anything.
        PlayerProfile player1 = app.getLoginScreen();
        if (!player1.playerData.isResultComplete(6))
            return;
        if (offlineRewardDialog == null)
            offlineRewardDialog = new OfflineRewardDialog(this);
        // The coin amount is loaded before show. During a transition the dialog goes on the front
        // scene.
        offlineRewardDialog.updateReward(coinAmount);
        ActorLayer layer = app.getStageManager().getCurrentScreen();
        if (layer instanceof BaseTransition)
        {
            ActorLayer front = ((BaseTransition)layer).getFrontScene();
            offlineRewardDialog.show(front);
        } else
        {
            offlineRewardDialog.show(layer);
        }
    }

    public void showInfo(InstructionParams message)
    {
        if (systemInfoDialog == null)
            systemInfoDialog = new SystemInfoDialog(this);
        // The message is loaded before choosing where to show. While a transition runs, the dialog
        // goes on its front scene.
        systemInfoDialog.showInfo(message);
        ActorLayer layer = app.getStageManager().getCurrentScreen();
        if (layer instanceof BaseTransition)
        {
            ActorLayer front = ((BaseTransition)layer).getFrontScene();
            systemInfoDialog.show(front);
        } else
        {
            systemInfoDialog.show(layer);
        }
    }

    public void showRewardInfoDialog(int rewardType, int rewardAmount, String effectSpritePath, String rewardIconSpritePath)
    {
        if (rewardInfoDialog == null)
            rewardInfoDialog = new RewardInfoDialog(this);
        // The type, amount and both sprite paths are set before show. The placement follows the
        // same transition rule as showOnTop.
        rewardInfoDialog.setReward(rewardType, rewardAmount, effectSpritePath, rewardIconSpritePath);
        ActorLayer screens = app.getStageManager().getCurrentScreen();
        if (screens instanceof BaseTransition)
        {
            ActorLayer front = ((BaseTransition)screens).getFrontScene();
            rewardInfoDialog.show(front);
        } else
        {
            rewardInfoDialog.show(screens);
        }
    }

    public void showRemoveGemDialog(GemInfo gem, GemAttr equippedGem)
    {
        if (removeGemDialog == null)
            removeGemDialog = new RemoveGemDialog(this);
        // Both gem arguments are passed to refresh before each show.
        removeGemDialog.refresh(gem, equippedGem);
        removeGemDialog.show(app.getStageManager().getCurrentScreen());
    }

    public void showContractPanel(PetInfo card)
    {
        if (contractPanel == null)
            contractPanel = new ContractPanel(this);
        // showSkill receives the card before the panel is shown.
        contractPanel.showSkill(card);
        contractPanel.show(app.getStageManager().getCurrentScreen());
    }

    public void showQrPayPanel(StoreItem it, int v)
    {
        PurchaseManager2 purchases = ServiceLocator.getContainer().getInstance(PurchaseManager2.class);
        // Only one pending purchase is allowed here. While one exists, a tip naming it (its name
        // localized through getText) is shown and the new panel is not opened.
        if (purchases.getPendingItem() != null)
        {
            GameUtil.showTip(GameUtil.getFormattedText("tip_current_purchasing_item", new Object[] {
                GameUtil.getText(purchases.getPendingItem().name)
            }));
            return;
        }
        if (qrPayPanel == null)
            qrPayPanel = new QrPayPanel(this);
        // The item and the extra int are both stored before show.
        qrPayPanel.setPurchase(it, v);
        qrPayPanel.show(app.getStageManager().getCurrentScreen());
    }

    public void showTip(String tip)
    {
        // Channel 10 offers a featured store item instead of the tip dialog.
        if (app.getPlatform().getChannel() == 10)
        {
            // On channel 10 the tip key is unused. If findFeaturedItem returns null, nothing
            // appears at all.
            StoreItem it = findFeaturedItem();
            if (it != null)
                showPaymentDialog(it);
        } else
        {
            if (purchaseTipDialog == null)
                purchaseTipDialog = new PurchaseTipDialog(this);
            // The tip key is loaded into the reused dialog before each show.
            purchaseTipDialog.updateTip(tip);
            purchaseTipDialog.show(app.getStageManager().getCurrentScreen());
        }
    }

    public void showEndlessTicket(StoreItem it)
    {
        // A null item is let through and passed to setPurchase. A non-null item opens the dialog
        // only when its category is 7; for example, a category-6 item returns at once.
        if (it != null && it.category != 7)
            return;
        if (endlessTicketDialog == null)
            endlessTicketDialog = new EndlessTicketDialog(this);
        endlessTicketDialog.setPurchase(it);
        // The timer is refreshed after the purchase is set, then the dialog is shown.
        endlessTicketDialog.refreshTimer();
        endlessTicketDialog.show(app.getStageManager().getCurrentScreen());
    }

    /** The endless run's time is used up (WaveController): buy more or leave. */
    public void showEndlessTime()
    {
        // The timer is reset on every call, not only on first creation.
        if (endlessTimeDialog == null)
            endlessTimeDialog = new EndlessTimeDialog(this);
        endlessTimeDialog.resetTimer();
        endlessTimeDialog.show(app.getStageManager().getCurrentScreen());
    }

    public void showConfirmPurchase(StoreItem it)
    {
        if (purchaseConfirmDialog == null)
            purchaseConfirmDialog = new PurchaseConfirmDialog(this);
        // The item is set before show.
        purchaseConfirmDialog.setItem(it);
        purchaseConfirmDialog.show(app.getStageManager().getCurrentScreen());
    }

    public void showFeedbackDialog(boolean b)
    {
        if (feedbackDialog == null)
            feedbackDialog = new FeedbackDialog(this);
        // The toggle value is applied first, then the mode button is refreshed to match, then the
        // dialog is shown.
        feedbackDialog.onToggle(b);
        feedbackDialog.refreshModeButton();
        feedbackDialog.show(app.getStageManager().getCurrentScreen());
    }

    public void showBadgeInfoDialog(boolean b)
    {
        if (badgeInfoDialog == null)
            badgeInfoDialog = new BadgeInfoDialog(this);
        // The courage mode is set before show.
        badgeInfoDialog.setCourageMode(b);
        badgeInfoDialog.show(app.getStageManager().getCurrentScreen());
    }

    public void showCourageWandDialog2(boolean isShawl, boolean isDressMode)
    {
        if (courageWandDialog2 == null)
            courageWandDialog2 = new CourageWandDialog2(this);
        // Both flags are set before refreshPreview, so the preview is rebuilt with the values from
        // this call.
        courageWandDialog2.setInteractionLocked(isShawl);
        courageWandDialog2.setCourageHidden(isDressMode);
        courageWandDialog2.refreshPreview();
        courageWandDialog2.show(app.getStageManager().getCurrentScreen());
    }

    public void showBuyCoin(String tip)
    {
        // When musicEnabled is set, the player is offered coins for 100 diamonds. Otherwise the
        // alert leads to tab 2 of the main dialog, as in the last branch of showDiamondShortage.
        if (GameConfig.musicEnabled)
        {
            // This amount only fills the text. The tip key must take one format argument, the
            // short-formatted price.
            long amount = GameUtil.calcCoinPrice();
            String desc = GameUtil.getFormattedText(tip, new Object[] {
                GameUtil.formatNumberShort(amount)
            });
            showAlert(desc, new Runnable() {
                public void run()
                {
                    PlayerProfile player = ServiceLocator.getContainer().getInstance(PlayerProfile.class);
                    // Diamonds are spent only after OK. If the spend fails, showDiamondShortage
                    // runs, which may open another alert or tip in turn.
                    if (player.playerData.spendDiamond(100, 2))
                    {
                        // The amount is recomputed when OK is pressed rather than reused from the
                        // text, unlike showSilverCoinPurchase.
                        long amount = GameUtil.calcCoinPrice();
                        player.playerData.addMoney(amount, 2);
                        GameUtil.showCoinGain(amount);
                        ServiceLocator.getContainer().getInstance(SoundPlayer2.class).playSfx("sfx_purchase_coin.mp3");
                        // Events 1016 and 1007 are posted only after money has been added.
                        ServiceLocator.getContainer().getInstance(EventBus.class).post(1016, null);
                        ServiceLocator.getContainer().getInstance(EventBus.class).post(1007, null);
                    } 
                    else
                    {
                        showDiamondShortage();
                    }
                }

            });
        } else
        {
            Localizer ls = ServiceLocator.getContainer().getInstance(Localizer.class);
            showAlert(ls.getString("tip_money_not_enough"), new Runnable() {
                public void run()
                {
                    // The field is read when OK is pressed; tab 2 opens only if it is not already
                    // the selected tab.
                    MainDialog mainDialog = pauseDialog;
                    if (mainDialog == null || mainDialog.currentTab() != 2)
                        showPause(2);
                }

            });
        }
    }

    public void showPetSelectDialog(int card)
    {
        if (petSelectDialog == null)
            petSelectDialog = new PetSelectDialog(this);
        // The pets are repopulated for the given card before the scroll is reset, and both happen
        // before show.
        petSelectDialog.refreshPets(card);
        petSelectDialog.resetScroll();
        petSelectDialog.show(app.getStageManager().getCurrentScreen());
    }

    public void showOrbRemoveDialog(int from)
    {
        if (orbRemoveDialog == null)
            orbRemoveDialog = new OrbRemoveDialog(this);
        // The slot is set before show.
        orbRemoveDialog.setSlot(from);
        orbRemoveDialog.show(app.getStageManager().getCurrentScreen());
    }

    public void showAppUpdateDialog(VersionInfo info)
    {
        if (appUpdateDialog == null)
            appUpdateDialog = new AppUpdateDialog(this);
        appUpdateDialog.showUpdate(info);
        // The update info is loaded, then the dialog is placed through showOnTop so it lands on
        // the front scene during a transition.
        showOnTop(appUpdateDialog);
    }

    public void showPetPickDialog(GemInfo gem)
    {
        if (petPickDialog == null)
            petPickDialog = new PetPickDialog(this);
        // The gem is passed to setPet before show.
        petPickDialog.setPet(gem);
        petPickDialog.show(app.getStageManager().getCurrentScreen());
    }

    public void showGem(GemInfo gem)
    {
        if (gemDetailDialog == null)
            gemDetailDialog = new GemDetailDialog(this);
        gemDetailDialog.showGem(gem);
        // Shown through showOnTop, so it appears on the front scene during a transition.
        showOnTop(gemDetailDialog);
    }

    public void showGemTrader(GemInfo gem)
    {
        if (gemTrader == null)
            gemTrader = new GemTrader(this);
        // appraise runs with true before each show.
        gemTrader.appraise(gem, true);
        gemTrader.show(app.getStageManager().getCurrentScreen());
    }

    public void showEggPurchaseDialog(final PetInfo hunter)
    {
        if (eggPurchaseDialog == null)
            eggPurchaseDialog = new EggPurchaseDialog(this);
        // The product is set and the dialog shown before the step check, so it appears whichever
        // step is current.
        eggPurchaseDialog.setProduct(hunter);
        eggPurchaseDialog.show(app.getStageManager().getCurrentScreen());
        // Only when step 2 is current, as set by the delayed action in showStageClearDialog2, does
        // the highlight run half a second later.
        if (BitFlags.isCurrent(2))
        {
            UiUtils.runDelayed(app.getStageManager().getCurrentScreen(), 0.5F, new Runnable() {
                public void run()
                {
                    // The 300-coin grant, with source 4, happens only while GameState.flagC is
                    // false. The flag is set before the coins are added, so repeated calls grant
                    // nothing more.
                    if (!GameState.flagC)
                    {
                        GameState.flagC = true;
                        ServiceLocator.getContainer().getInstance(PlayerProfile.class).playerData.addCoin(300L, 4);
                    }
                    // The OK button is framed with true. In low-performance mode the button is
                    // also unregistered through ActorUnregistrar.
                    app.getUiManager().showFrame(UiUtils.getActorBounds((Actor) eggPurchaseDialog.getOkButton()), true);
                    if (GameConfig.lowPerformance)
                        ActorUnregistrar.unregisterActor(eggPurchaseDialog.getOkButton());
                }

            });
        }
    }

    /**
     * Does nothing when the settings dialog has never been opened, because there are no texts to
     * update yet.
     */
    public void refreshMission()
    {
        if (settingsDialog != null)
            settingsDialog.refreshTexts();
    }

    public void showCollect(PetInfo card)
    {
        if (heroCollectDialog == null)
            heroCollectDialog = new LevelUpScreen(this);
        // Uses heroCollectDialog, not collectDialog, and does not dim the HUD as showLoginPrompt
        // does.
        heroCollectDialog.setHero(card);
        heroCollectDialog.show(app.getStageManager().getCurrentScreen());
    }

    public void showBadgeDetail(SkillEntry entry)
    {
        if (badgeDetailDialog == null)
            badgeDetailDialog = new BadgeDetailDialog(this);
        // The entry is set before show.
        badgeDetailDialog.setBadge(entry);
        badgeDetailDialog.show(app.getStageManager().getCurrentScreen());
    }

    public void showPetSelectDialog3(int mode)
    {
        if (petSelectDialog3 == null)
            petSelectDialog3 = new PetSelectDialog3(this);
        // Same populate-then-reset-scroll order as showPetSelectDialog.
        petSelectDialog3.populate(mode);
        petSelectDialog3.resetScroll();
        petSelectDialog3.show(app.getStageManager().getCurrentScreen());
        // Same step-2 gate and half-second delay as showEggPurchaseDialog.
        if (BitFlags.isCurrent(2))
        {
            UiUtils.runDelayed(app.getStageManager().getCurrentScreen(), 0.5F, new Runnable() {
                public void run()
                {
                    // Read after the delay, once the dialog has been populated and shown.
                    Rectangle cardBounds = petSelectDialog3.firstCardBounds();
                    // When the chapter list has no first card, there is nothing to frame. Flag 32
                    // is set and the current step is cleared, which also makes showStageClearDialog2 show
                    // the next button.
                    if (cardBounds == null)
                    {
                        BitFlags.addFlag(32);
                        BitFlags.clearCurrent();
                    } else
                    {
                        // The first card's bounds are framed with true. In low-performance mode
                        // the card actor is stored in GameState.stageActor.
                        app.getUiManager().showFrame(cardBounds, true);
                        if (GameConfig.lowPerformance)
                            GameState.stageActor = petSelectDialog3.firstCard();
                    }
                }

            });
        }
    }

    public TravelTimeDialog showTravelTimeDialog(boolean dungeon)
    {
        if (travelTimeDialog == null)
            travelTimeDialog = new TravelTimeDialog(this);
        // The dungeon flag is set before refresh, so the refresh runs in the chosen mode.
        travelTimeDialog.setActive(dungeon);
        travelTimeDialog.refresh();
        travelTimeDialog.show(app.getStageManager().getCurrentScreen());
        return travelTimeDialog;
    }

    public void showPetSelectDialog2(ChapterInfo land)
    {
        if (petSelectDialog2 == null)
            petSelectDialog2 = new PetSelectDialog2(this);
        // The chapter is passed to setFarm before show.
        petSelectDialog2.setFarm(land);
        petSelectDialog2.show(app.getStageManager().getCurrentScreen());
    }

    // Shows the dialog on the front scene while a transition is running.
    private void showOnTop(BaseConfirmDialog dialog)
    {
        // A null dialog is ignored. Otherwise the current screen is used unless it is a
        // BaseTransition.
        if (dialog == null)
            return;
        ActorLayer layer = app.getStageManager().getCurrentScreen();
        if (layer instanceof BaseTransition)
        {
            dialog.show(((BaseTransition)layer).getFrontScene());
        } else
        {
            dialog.show(layer);
        }
    }

    public OrbUpgradeDialog showOrbUpgradeDialog(LevelUpEntry orb)
    {
        if (orbUpgradeDialog == null)
            orbUpgradeDialog = new OrbUpgradeDialog(this);
        // The entry is set before show, and the instance is returned.
        orbUpgradeDialog.setOrb(orb);
        orbUpgradeDialog.show(app.getStageManager().getCurrentScreen());
        return orbUpgradeDialog;
    }

    public OrbInfoDialog showOrbInfoDialog(LevelUpEntry orb)
    {
        if (orbInfoDialog == null)
            orbInfoDialog = new OrbInfoDialog(this);
        // The entry is set before show. This dialog is separate from the upgrade dialog even
        // though both take a LevelUpEntry.
        orbInfoDialog.setOrb(orb);
        orbInfoDialog.show(app.getStageManager().getCurrentScreen());
        return orbInfoDialog;
    }

    public FarmPanel showFarm(ChapterInfo chapter)
    {
        if (farmPanel == null)
            farmPanel = new FarmPanel(this);
        // The chapter is passed to setLand before show, and the panel is returned.
        farmPanel.setLand(chapter);
        farmPanel.show(app.getStageManager().getCurrentScreen());
        return farmPanel;
    }

    public ElderTipDialog showElderTipDialog(ChapterInfo entry, int selectedIdx)
    {
        if (elderTipDialog == null)
            elderTipDialog = new ElderTipDialog(this);
        // The entry and selected index are set before the avatars are refreshed, then the dialog
        // is shown.
        elderTipDialog.setBadge(entry, selectedIdx);
        elderTipDialog.refreshAvatars();
        elderTipDialog.show(app.getStageManager().getCurrentScreen());
        return elderTipDialog;
    }

    public void showDailyRewardPanel(Calendar dialog)
    {
        if (dailyRewardPanel == null)
            dailyRewardPanel = new DailyRewardPanel(this);
        // The Calendar is passed to updateClaimStates before show, so claim states follow the date
        // given by the caller.
        dailyRewardPanel.updateClaimStates(dialog);
        dailyRewardPanel.show(app.getStageManager().getCurrentScreen());
    }

    public RecordDialog showRecord(ActivityRecord entry)
    {
        if (recordDialog == null)
            recordDialog = new RecordDialog(this);
        // The record is set and shown, and app.refresh runs after show.
        recordDialog.setRecord(entry);
        recordDialog.show(app.getStageManager().getCurrentScreen());
        app.refresh();
        return recordDialog;
    }

    /**
     * Dialogs built with this manager use this to reach the GameApp.
     */
    public GameApp getApp()
    {
        return app;
    }
}
