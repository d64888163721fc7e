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

/**
 * Creates each popup lazily on first request and keeps it in a field, so every later call reuses
 * the same instance and its state. Most show methods first push fresh data into the instance, then
 * show it on the current screen.
 */
public class PopupManager
{
    
    public SystemInfoDialog rewardDialog;
    public VestigeDialog rankingDialog;
    public SpendDiamondDialog hintDialog;
    public GiftBoxDialog guideDialog;
    public ContractPanel cardDialog;
    public BattleBuffPanel tutorialDialog;
    public OrbInfoDialog propDialog;
    public PetSelectDialog levelDialog;
    public PetPickDialog effectDialog;
    public BigSwordDialog shopDialog;
    public PaymentDialog itemDialog;
    public BigSwordDialog2 helpDialog;
    public PurchaseTipDialog tipDialog;
    public GemShopDialog menuDialog;
    public StageClearDialog2 gameStartDialog;
    public RestoreIapDialog itemInfoDialog;
    public StageClearDialog mailDialog;
    public PurchaseConfirmDialog messageDialog;
    public DragonInfoPanel luckyWheelDialog;
    public SecurityCodeDialog2 settingDialog;
    public ArtifactPanel shopItemDialog;
    public SecurityCodeDialog noticeDialog;
    public GemInfoDialog battleResultDialog;
    public RetryDialog rewardListDialog;
    public SuperOrbDialog signInDialog;
    public GemDetailDialog dailyQuestDialog;
    public RealNameDialog taskDialog;
    public VestigeDialog4 treasureHolderDialog;
    public BadgeInfoDialog adDialog;
    public AgreementScreen exitDialog;
    public CourageWandDialog loadingDialog;
    public NoticeDialog timeLimitDialog;
    public RateRewardDialog inventoryDialog;
    public VestigeDialog4 vestigeDialog4;
    public CourageWandDialog2 confirmDialog;
    public GemTipDialog unlockDialog;
    public GemTrader purchaseDialog;
    public GiftBoxDialog giftDialog;
    public SafeCodeLoginPanel upgradeDialog;
    public ConfirmDialog2 waitDialog;
    public VestigeDialog3 spinDialog;
    public EndlessTicketDialog revivalDialog;
    public EndlessTimeDialog endlessTimeDialog;
    public EndlessModeDialog lotteryDialog;
    public ExitAppDialog illegalDialog;
    public MainDialog pauseDialog;
    public SuperValueBundleDialog boxDialog;
    public ConfirmDialog alertDialog;
    public RestoreSaveDialog jsonDialog;
    public SuperValueBundleDialog splashDialog;
    public RestoreSaveDialog2 jsonDetailDialog;
    public SettingsDialog missionDialog;
    public DailyRewardPanel calendarDialog;
    public LanguageDialog gameMenuDialog;
    public SyncWaitDialog promotionDialog;
    public PrestigePanel profileDialog;
    public TransferDialog friendDialog;
    public RecordDialog recordDialog;
    public VersionUpdateDialog errorDialog;
    public LevelUpScreen collectDialog;
    public InviteDialog announcementDialog;
    public FeedbackDialog vipDialog;
    public QrPayPanel buyDialog;
    public BadgeDetailDialog skillDialog;
    public QrPayDialog infoDialog;
    public PetSelectDialog3 chapterDialog;
    public WaitingPanel offerDialog;
    public LevelUpScreen heroCollectDialog;
    public OfflineRewardDialog coinFlyDialog;
    public OrbRemoveDialog cardPackDialog;
    public PauseDialog loginDialog;
    public EggPurchaseDialog showcaseDialog;
    public AppUpdateDialog bannerDialog;
    public PetSelectDialog2 sideDialog;
    public LevelUpDialog hudDialog;
    public FarmPanel stageDialog;
    public VestigeDialog2 shareDialog;
    public RestoreSaveDialog3 jsonPopup;
    public RemoveGemDialog comparePopup;
    public HeroNameDialog achievementDialog;
    public RateDialog calendarPopup;
    public GameInfoDialog fortuneDialog;
    public PrestigeDialog guildDialog;
    public SkillTreeScreen bonusDialog;
    public PinkDiamondTipDialog pinkDiamondDialog;
    public HeroStatsScreen gachaDialog;
    public SkillUpgradeDialog passDialog;
    public OrbUpgradeDialog levelClearDialog;
    public HeroStatPanel eventDialog;
    public ElderTipDialog heroDialog;
    public DressTipDialog bulletinDialog;
    public RewardInfoDialog resultDialog;
    public TravelTimeDialog sceneTransitionDialog;
    GameApp app;
    Skin skin;

    public PopupManager(GameApp game)
    {
        app = game;
        skin = ServiceLocator.getContainer().getInstance(FontAssets.class).getSkin();
    }

    // Prefers a category-2 store item with a count above 40, else one above 10.
    private StoreItem findFeaturedItem()
    {
        // Scans the store list in its stored order, so the first matching item wins in each pass.
        Array poolItems = ServiceLocator.getContainer().getInstance(PlayerProfile.class).stores.getItems();
        StoreItem bestDeal = null;
        int len = poolItems.size;
        for (int k = 0; k < len; k++)
        {
            StoreItem card = (StoreItem)poolItems.get(k);
            if (card.category == 2 && card.value.getValue() > 40)
            {
                bestDeal = card;
                break;
            }
        }
        // The second pass runs only when no item passed the stricter check. For example, counts 5,
        // 20 and 50 in category 2 give the 50 item; counts 5 and 20 give the 20 item; counts of 10
        // or less give null.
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
        return bestDeal;
    }

    public SkillTreeScreen showVipInfo()
    {
        if (bonusDialog == null)
            bonusDialog = new SkillTreeScreen(this);
        bonusDialog.refresh();
        bonusDialog.show(app.getStageManager().getCurrentScreen());
        return bonusDialog;
    }

    public void showDiamondShortage()
    {
        // With this flag set, the shortage is reported as a red tint message only, and no dialog
        // opens.
        if (GameConfig.skipIntro)
        {
            app.getUiManager().showMessage(GameUtil.getText("tip_noenough_diamond"), Color.RED);
            return;
        }
        PlayerProfile profile = ServiceLocator.getContainer().getInstance(PlayerProfile.class);
        // The share offer takes precedence over the shop routes whenever the reward can still be
        // claimed.
        boolean glowVal = profile.playerData.canShareToday();
        if (glowVal)
        {
            showAlert(GameUtil.getText("tip_share_get_100_diamonds"), new Runnable() {
                public void run()
                {
                    app.getPlatform().share();
                }

            });
        }
        else
        if (GameConfig.musicEnabled)
        {
            showTip("tip_purchase_diamond");
        } 
        else
        {
            Localizer ls = ServiceLocator.getContainer().getInstance(Localizer.class);
            showAlert(ls.getString("tip_diamond_not_enough"), new Runnable() {
                public void run()
                {
                    MainDialog mainDialog = pauseDialog;
                    // Opens the pause menu on tab 2 only when that tab is not already showing.
                    // This avoids selecting and refreshing the same tab again underneath itself.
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

    public void showSilverCoinPurchase()
    {
        // The amount is computed once, when the dialog opens. The confirm callback grants this
        // captured value, so the text and the grant always match.
        final long amount = GameUtil.calcDungeonReward();
        String desc = GameUtil.getFormattedText("tip_purchase_silver_coin", new Object[] {
            GameUtil.formatNumberShort(amount)
        });
        showAlert(desc, new Runnable() {
            public void run()
            {
                PlayerProfile profile = ServiceLocator.getContainer().getInstance(PlayerProfile.class);
                // When the check fails, the player is sent to the pink diamond shop instead, and
                // no silver is added.
                if (profile.playerData.spendPinkDiamond(100, 2))
                {
                    profile.playerData.addCoin(amount, 2);
                    GameUtil.showSilverCoinGain(amount);
                    ServiceLocator.getContainer().getInstance(SoundPlayer2.class).playSfx("sfx_purchase_coin.mp3");
                    // Both events are posted only after the balance has changed, so listeners read
                    // the updated value.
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

    public PrestigePanel showProfile()
    {
        if (profileDialog == null)
            profileDialog = new PrestigePanel(this);
        profileDialog.updateValues();
        profileDialog.show(app.getStageManager().getCurrentScreen());
        return profileDialog;
    }

    public void showExit()
    {
        if (exitDialog == null)
            exitDialog = new AgreementScreen(this);
        exitDialog.show(app.getStageManager().getCurrentScreen());
    }

    public void showPinkDiamondShop()
    {
        if (pinkDiamondDialog == null)
            pinkDiamondDialog = new PinkDiamondTipDialog(this);
        pinkDiamondDialog.updateTip("tip_purchase_pink_diamond");
        pinkDiamondDialog.show(app.getStageManager().getCurrentScreen());
    }

    public void showAnnouncement()
    {
        if (announcementDialog == null)
            announcementDialog = new InviteDialog(this);
        announcementDialog.show(app.getStageManager().getCurrentScreen());
    }

    public void showCalendarPopup()
    {
        if (calendarPopup == null)
            calendarPopup = new RateDialog(this);
        calendarPopup.show(app.getStageManager().getCurrentScreen());
    }

    public void showInventory()
    {
        if (inventoryDialog == null)
            inventoryDialog = new RateRewardDialog(this);
        inventoryDialog.show(app.getStageManager().getCurrentScreen());
    }

    public void showJsonDialog()
    {
        // Returns without creating the dialog when no stored data exists.
        String raw_json = GamePrefs.getOldData();
        if (StringUtils.isBlank(raw_json))
            return;
        if (jsonDialog == null)
            jsonDialog = new RestoreSaveDialog(this);
        JsonReader jr = new JsonReader();
        // The stored data is hex text that must be decrypted with the profile key before it can be
        // parsed as JSON.
        String tempJson = null;
        JsonValue generatedJsonValue = null;
        try
        {
            tempJson = DesHexCodec.desDecryptFromHex(raw_json, PlayerProfile.getSecretKey());
            generatedJsonValue = jr.parse(tempJson);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            generatedJsonValue = null;
        }
        // Both the parsed value and the decrypted text go to the dialog. When parsing yields null,
        // only a tip is shown.
        if (generatedJsonValue != null)
        {
            jsonDialog.populate(generatedJsonValue, tempJson);
            jsonDialog.show(app.getStageManager().getCurrentScreen());
        } 
        else
        {
            GameUtil.showTip("data is incorrect..");
        }
    }

    public void showUpgrade()
    {
        if (upgradeDialog == null)
            upgradeDialog = new SafeCodeLoginPanel(this);
        upgradeDialog.refreshInputModeToggle();
        upgradeDialog.show(app.getStageManager().getCurrentScreen());
    }

    public void showTreasureHolder()
    {
        if (treasureHolderDialog == null)
            treasureHolderDialog = new VestigeDialog4(this);
        treasureHolderDialog.unlockHeroes();
        treasureHolderDialog.show(app.getStageManager().getCurrentScreen());
    }

    public SecurityCodeDialog2 showSettings()
    {
        if (settingDialog == null)
            settingDialog = new SecurityCodeDialog2(this);
        settingDialog.refresh();
        settingDialog.show(app.getStageManager().getCurrentScreen());
        return settingDialog;
    }

    public void showOffer()
    {
        if (offerDialog == null)
            offerDialog = new WaitingPanel(this);
        offerDialog.show(app.getStageManager().getCurrentScreen());
    }

    public SettingsDialog showMission()
    {
        if (missionDialog == null)
            missionDialog = new SettingsDialog(this);
        missionDialog.refreshValues();
        missionDialog.show(app.getStageManager().getCurrentScreen());
        return missionDialog;
    }

    public SuperOrbDialog showSignIn()
    {
        if (signInDialog == null)
            signInDialog = new SuperOrbDialog(this);
        signInDialog.refreshStats();
        signInDialog.show(app.getStageManager().getCurrentScreen());
        return signInDialog;
    }

    public void showHelpDialog()
    {
        if (helpDialog == null)
            helpDialog = new BigSwordDialog2(this);
        helpDialog.refreshPreview();
        helpDialog.show(app.getStageManager().getCurrentScreen());
    }

    public void showRank()
    {
        if (rankingDialog == null)
            rankingDialog = new VestigeDialog(this);
        rankingDialog.refreshIcons();
        rankingDialog.show(app.getStageManager().getCurrentScreen());
    }

    public void showEvent()
    {
        if (eventDialog == null)
            eventDialog = new HeroStatPanel(this);
        eventDialog.updateValues();
        eventDialog.show(app.getStageManager().getCurrentScreen());
    }

    public void showGuild()
    {
        if (guildDialog == null)
            guildDialog = new PrestigeDialog(this);
        guildDialog.refresh();
        guildDialog.show(app.getStageManager().getCurrentScreen());
    }

    public void showPromotion()
    {
        if (promotionDialog == null)
            promotionDialog = new SyncWaitDialog(this);
        promotionDialog.onRetry(false);
        promotionDialog.show(app.getStageManager().getCurrentScreen());
    }

    public void showTimeLimit()
    {
        String text = null;
        Tally tm = ServiceLocator.getContainer().getInstance(Tally.class);
        // Count 2 selects the out-of-service-hours text. Every other count, including 1, selects
        // the today's-limit text.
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
        // Drops a button so the only way out is the exit callback.
        timeLimitDialog.removeButtons(false, true);
        timeLimitDialog.showMessage(text, app.getStageManager().getCurrentScreen(), new Runnable() {

            public void run()
            {
                // Closes the app through both libGDX and the platform layer.
                Gdx.app.exit();
                app.getPlatform().exit();
            }

        }, null);
    }

    public void showFriend()
    {
        if (friendDialog == null)
            friendDialog = new TransferDialog(this);
        friendDialog.refresh();
        friendDialog.show(app.getStageManager().getCurrentScreen());
    }

    public void showPass()
    {
        if (passDialog == null)
            passDialog = new SkillUpgradeDialog(this);
        passDialog.refresh();
        passDialog.show(app.getStageManager().getCurrentScreen());
    }

    public void showLottery()
    {
        if (lotteryDialog == null)
            lotteryDialog = new EndlessModeDialog(this);
        lotteryDialog.refresh();
        lotteryDialog.show(app.getStageManager().getCurrentScreen());
    }

    public void showJsonPopup(String saveData)
    {
        JsonValue data = null;
        // Any parse exception is swallowed and treated like a null result, so bad input shows
        // nothing.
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
            if (jsonPopup == null)
                jsonPopup = new RestoreSaveDialog3(this);
            jsonPopup.setSaveData(data, saveData);
            jsonPopup.show(app.getStageManager().getCurrentScreen());
        }
    }

    public void showMail()
    {
        if (mailDialog == null)
            mailDialog = new StageClearDialog(this);
        mailDialog.refresh();
        mailDialog.show(app.getStageManager().getCurrentScreen());
    }

    public void showWaitDialog(String mes, Runnable callback)
    {
        if (waitDialog == null)
            waitDialog = new ConfirmDialog2(this);
        waitDialog.showWithCallback(mes, app.getStageManager().getCurrentScreen(), callback);
    }

    public void showBattleResult(StoreItem it)
    {
        // Only category 6 items open this dialog. Any other category is ignored.
        if (it.category != 6)
            return;
        if (battleResultDialog == null)
            battleResultDialog = new GemInfoDialog(this);
        battleResultDialog.setItem(it);
        battleResultDialog.show(app.getStageManager().getCurrentScreen());
    }

    public VestigeDialog3 showSpin()
    {
        if (spinDialog == null)
            spinDialog = new VestigeDialog3(this);
        spinDialog.refreshChests();
        spinDialog.show(app.getStageManager().getCurrentScreen());
        return spinDialog;
    }

    public void showTutorial()
    {
        if (tutorialDialog == null)
            tutorialDialog = new BattleBuffPanel(this);
        tutorialDialog.refresh();
        tutorialDialog.show(app.getStageManager().getCurrentScreen());
    }

    public void showInfo(String info)
    {
        if (infoDialog == null)
            infoDialog = new QrPayDialog(this);
        infoDialog.loadQrCode(info);
        infoDialog.show(app.getStageManager().getCurrentScreen());
    }

    public void showItemDialog(StoreItem it)
    {
        if (itemDialog == null)
            itemDialog = new PaymentDialog(this);
        itemDialog.setPurchase(it);
        itemDialog.show(app.getStageManager().getCurrentScreen());
    }

    public void showShare(boolean b)
    {
        if (shareDialog == null)
            shareDialog = new VestigeDialog2(this);
        shareDialog.setGolden(b);
        shareDialog.refreshSlots();
        shareDialog.show(app.getStageManager().getCurrentScreen());
    }

    public ArtifactPanel showShopItem(int mode)
    {
        if (shopItemDialog == null)
            shopItemDialog = new ArtifactPanel(this);
        shopItemDialog.setLevel(mode);
        shopItemDialog.show(app.getStageManager().getCurrentScreen());
        return shopItemDialog;
    }

    public VestigeDialog4 showTreasure()
    {
        if (vestigeDialog4 == null)
            vestigeDialog4 = new VestigeDialog4(this);
        vestigeDialog4.unlockHeroes();
        vestigeDialog4.show(app.getStageManager().getCurrentScreen());
        return vestigeDialog4;
    }

    public ExitAppDialog showIllegalSyncTime()
    {
        // Shares one dialog instance with showIllegalApp, and each call overwrites the text.
        if (illegalDialog == null)
            illegalDialog = new ExitAppDialog(this);
        illegalDialog.setText(GameUtil.getText("tip_illegal_sync_time"));
        illegalDialog.show(app.getStageManager().getCurrentScreen());
        // Event 10065 is posted only for the sync-time case, not for showIllegalApp.
        ServiceLocator.getContainer().getInstance(EventBus.class).post(10065, null);
        return illegalDialog;
    }

    public void showItemInfo(StoreItem it)
    {
        if (itemInfoDialog == null)
            itemInfoDialog = new RestoreIapDialog(this);
        itemInfoDialog.setItem(it);
        // Same front-scene rule as showOnTop. It is written out here because this dialog type is
        // not passed through that helper.
        ActorLayer layer = app.getStageManager().getCurrentScreen();
        if (layer instanceof BaseTransition)
        {
            ActorLayer front = ((BaseTransition)layer).getFrontScene();
            itemInfoDialog.show(front);
        } else
        {
            itemInfoDialog.show(layer);
        }
    }

    public MainDialog showPause(int tab)
    {
        if (pauseDialog == null)
            pauseDialog = new MainDialog(this);
        // A tab value of -1 keeps whichever tab was last selected. The dialog is refreshed either
        // way.
        if (tab != -1)
            pauseDialog.selectTab(tab);
        pauseDialog.refreshAll();
        pauseDialog.show(app.getStageManager().getCurrentScreen());
        return pauseDialog;
    }

    public void showShop()
    {
        if (shopDialog == null)
            shopDialog = new BigSwordDialog(this);
        // Clears any reward set by an earlier use of this shared instance.
        shopDialog.setReward((StoreItem) null);
        shopDialog.show(app.getStageManager().getCurrentScreen());
    }

    public void showRewardList(int card)
    {
        if (rewardListDialog == null)
            rewardListDialog = new RetryDialog(this);
        rewardListDialog.startRequest(card);
        showOnTop(rewardListDialog);
    }

    public void showJsonDetail(String title, String message, JsonValue data, String source, int mode)
    {
        if (jsonDetailDialog == null)
            jsonDetailDialog = new RestoreSaveDialog2(this);
        jsonDetailDialog.setUserData(title, message, data, source, mode);
        jsonDetailDialog.show(app.getStageManager().getCurrentScreen());
    }

    public void showHud()
    {
        if (hudDialog == null)
            hudDialog = new LevelUpDialog(this);
        hudDialog.refreshUpgrade();
        hudDialog.show(app.getStageManager().getCurrentScreen());
    }

    public void showLoading()
    {
        if (loadingDialog == null)
            loadingDialog = new CourageWandDialog(this);
        loadingDialog.show(app.getStageManager().getCurrentScreen());
    }

    public void showBulletin()
    {
        if (bulletinDialog == null)
            bulletinDialog = new DressTipDialog(this);
        bulletinDialog.show(app.getStageManager().getCurrentScreen());
    }

    public void showLogin()
    {
        if (loginDialog == null)
            loginDialog = new PauseDialog(this);
        loginDialog.refreshState();
        loginDialog.show(app.getStageManager().getCurrentScreen());
    }

    public void showGift()
    {
        if (giftDialog == null)
            giftDialog = new GiftBoxDialog(this);
        giftDialog.refreshAmountText();
        giftDialog.show(app.getStageManager().getCurrentScreen());
    }

    public void showFortune()
    {
        if (fortuneDialog == null)
            fortuneDialog = new GameInfoDialog(this);
        fortuneDialog.refresh();
        fortuneDialog.show(app.getStageManager().getCurrentScreen());
    }

    public void showBox()
    {
        if (boxDialog == null)
            boxDialog = new SuperValueBundleDialog(this);
        boxDialog.show(app.getStageManager().getCurrentScreen());
    }

    public void showLoginPrompt()
    {
        if (collectDialog == null)
            collectDialog = new LevelUpScreen(this);
        // Dims the HUD before the dialog is shown. Nothing in this class clears the dim again.
        app.getHud().setDimmed(true);
        collectDialog.refresh();
        collectDialog.show(app.getStageManager().getCurrentScreen());
    }

    public void showUnlock()
    {
        if (unlockDialog == null)
            unlockDialog = new GemTipDialog(this);
        unlockDialog.show(app.getStageManager().getCurrentScreen());
    }

    public void showMenu()
    {
        if (menuDialog == null)
            menuDialog = new GemShopDialog(this);
        menuDialog.refreshPrices();
        menuDialog.show(app.getStageManager().getCurrentScreen());
    }

    public void showSplash()
    {
        if (splashDialog == null)
            splashDialog = new SuperValueBundleDialog(this);
        splashDialog.show(app.getStageManager().getCurrentScreen());
    }

    public void showGuide()
    {
        if (guideDialog == null)
            guideDialog = new GiftBoxDialog(this);
        guideDialog.refreshAmountText();
        guideDialog.show(app.getStageManager().getCurrentScreen());
    }

    public HeroStatsScreen showGacha()
    {
        if (gachaDialog == null)
            gachaDialog = new HeroStatsScreen(this);
        gachaDialog.refresh();
        gachaDialog.show(app.getStageManager().getCurrentScreen());
        return gachaDialog;
    }

    public ExitAppDialog showIllegalApp()
    {
        if (illegalDialog == null)
            illegalDialog = new ExitAppDialog(this);
        illegalDialog.setText(GameUtil.getText("tip_illegal_app_running"));
        illegalDialog.show(app.getStageManager().getCurrentScreen());
        return illegalDialog;
    }

    public LanguageDialog showGameMenu()
    {
        if (gameMenuDialog == null)
            gameMenuDialog = new LanguageDialog(this);
        gameMenuDialog.refreshSelection();
        gameMenuDialog.show(app.getStageManager().getCurrentScreen());
        return gameMenuDialog;
    }

    public void showDefaultPause()
    {
        showPause(-1);
    }

    public void showGameStart()
    {
        BattleState gs = ServiceLocator.getContainer().getInstance(BattleState.class);
        PlayerProfile profile = ServiceLocator.getContainer().getInstance(PlayerProfile.class);
        if (gameStartDialog == null)
            gameStartDialog = new StageClearDialog2(this);
        gameStartDialog.present();
        gameStartDialog.show(app.getStageManager().getCurrentScreen());
        // Stops both boss music and regular music whenever the start dialog opens.
        ServiceLocator.getContainer().getInstance(SoundPlayer2.class).stopBossMusic();
        ServiceLocator.getContainer().getInstance(SoundPlayer2.class).stopMusic();
        // Opens the platform view only when all of these hold: past chapter 1 or a nonzero
        // divisor count, not locked, tutorial not done, and auto-save off.
        if ((gs.levelData.id > 1 || gs.divisorCount > 0) && !gs.locked && !profile.playerData.rated5 && !GameConfig.autoSave)
            app.getPlatform().openPlatformView();
        boolean flagSet = BitFlags.hasFlag(32);
        // The next button is hidden only on a won stage 1-1 while flag 32 is unset (the tutorial's
        // step 2 starts). In every other case it is shown.
        if (flagSet || gs.levelData.id != 1 || !gs.locked || gs.stage != 1)
        {
            gameStartDialog.nextButton.setVisible(true);
        } 
        else
        {
            gameStartDialog.nextButton.setVisible(false);
            // The 0.5 second delay lets the dialog finish appearing before the home button's
            // bounds are measured for the frame.
            UiUtils.runDelayed(app.getStageManager().getCurrentScreen(), 0.5F, new Runnable() {

                public void run()
                {
                    // Sets step 2 as current, which showShowcase and showChapter then check before
                    // running their own delayed highlight.
                    BitFlags.setCurrent(2);
                    app.getUiManager().showFrame(UiUtils.getActorBounds((Actor) gameStartDialog.homeButton), false);
                    if (GameConfig.lowPerformance)
                        GameState.stageActor = gameStartDialog.homeButton;
                }

            });
        }
        ServiceLocator.getContainer().getInstance(EventBus.class).post(1036, null);
    }

    public void showNotice()
    {
        if (noticeDialog == null)
            noticeDialog = new SecurityCodeDialog(this);
        noticeDialog.show(app.getStageManager().getCurrentScreen());
    }

    public void showTask()
    {
        if (taskDialog == null)
            taskDialog = new RealNameDialog(this);
        taskDialog.refresh();
        taskDialog.show(app.getStageManager().getCurrentScreen());
    }

    public HeroNameDialog showAchievement()
    {
        if (achievementDialog == null)
            achievementDialog = new HeroNameDialog(this);
        achievementDialog.refreshName();
        achievementDialog.show(app.getStageManager().getCurrentScreen());
        return achievementDialog;
    }

    public void showLuckyWheel()
    {
        if (luckyWheelDialog == null)
            luckyWheelDialog = new DragonInfoPanel(this);
        luckyWheelDialog.refresh();
        luckyWheelDialog.show(app.getStageManager().getCurrentScreen());
    }

    public void showAlert(String message, Runnable okRunner)
    {
        showConfirmAlert(message, okRunner, null);
    }

    public void showConfirmAlert(String message, Runnable okRunner, Runnable cancelRunner)
    {
        if (alertDialog == null)
            alertDialog = new ConfirmDialog(this);
        alertDialog.showMessage(message, app.getStageManager().getCurrentScreen(), okRunner, cancelRunner);
    }

    public Skin getSkin()
    {
        return skin;
    }

    public void showHint(String hintSpritePath, int costDiamonds, Runnable runner)
    {
        if (hintDialog == null)
            hintDialog = new SpendDiamondDialog(skin);
        hintDialog.showConfirm(hintSpritePath, costDiamonds, app.getStageManager().getCurrentScreen(), runner);
    }

    public void showError(boolean updateMode, int newVersion, String updateInfo, String remoteUrl)
    {
        if (errorDialog == null)
            errorDialog = new VersionUpdateDialog(this);
        errorDialog.setUpdateInfo(updateMode, newVersion, updateInfo, remoteUrl);
        // Prefers the overlay screen, when one exists, over the current stage screen.
        HomeScreen activePanel = app.getScreen();
        if (activePanel != null)
            errorDialog.show(activePanel);
        else
            errorDialog.show(app.getStageManager().getCurrentScreen());
    }

    public void showCoinFly(long coinAmount)
    {
        // The player profile here comes from app.getLoginScreen(), not from the service locator.
        PlayerProfile player1 = app.getLoginScreen();
        // Does nothing until feature 6 is open for the player.
        if (!player1.playerData.isResultComplete(6))
            return;
        if (coinFlyDialog == null)
            coinFlyDialog = new OfflineRewardDialog(this);
        coinFlyDialog.updateReward(coinAmount);
        // Same front-scene rule as showOnTop, applied to the coin reward popup.
        ActorLayer layer = app.getStageManager().getCurrentScreen();
        if (layer instanceof BaseTransition)
        {
            ActorLayer front = ((BaseTransition)layer).getFrontScene();
            coinFlyDialog.show(front);
        } else
        {
            coinFlyDialog.show(layer);
        }
    }

    public void showInfo(InstructionParams message)
    {
        if (rewardDialog == null)
            rewardDialog = new SystemInfoDialog(this);
        rewardDialog.showInfo(message);
        // Same front-scene rule as showOnTop, applied to the info popup.
        ActorLayer layer = app.getStageManager().getCurrentScreen();
        if (layer instanceof BaseTransition)
        {
            ActorLayer front = ((BaseTransition)layer).getFrontScene();
            rewardDialog.show(front);
        } else
        {
            rewardDialog.show(layer);
        }
    }

    public void showResult(int rewardType, int rewardAmount, String effectSpritePath, String rewardIconSpritePath)
    {
        if (resultDialog == null)
            resultDialog = new RewardInfoDialog(this);
        resultDialog.setReward(rewardType, rewardAmount, effectSpritePath, rewardIconSpritePath);
        // Same front-scene rule as showOnTop, applied to the reward result popup.
        ActorLayer screens = app.getStageManager().getCurrentScreen();
        if (screens instanceof BaseTransition)
        {
            ActorLayer front = ((BaseTransition)screens).getFrontScene();
            resultDialog.show(front);
        } else
        {
            resultDialog.show(screens);
        }
    }

    public void showCompare(GemInfo gem, GemAttr equippedGem)
    {
        if (comparePopup == null)
            comparePopup = new RemoveGemDialog(this);
        comparePopup.refresh(gem, equippedGem);
        comparePopup.show(app.getStageManager().getCurrentScreen());
    }

    public void showCard(PetInfo card)
    {
        if (cardDialog == null)
            cardDialog = new ContractPanel(this);
        cardDialog.showSkill(card);
        cardDialog.show(app.getStageManager().getCurrentScreen());
    }

    public void showPurchase(StoreItem it, int v)
    {
        PurchaseManager2 purchases = ServiceLocator.getContainer().getInstance(PurchaseManager2.class);
        // While another purchase is pending, this shows a tip naming the pending item and opens no
        // second purchase dialog.
        if (purchases.getPendingItem() != null)
        {
            GameUtil.showTip(GameUtil.getFormattedText("tip_current_purchasing_item", new Object[] {
                GameUtil.getText(purchases.getPendingItem().name)
            }));
            return;
        }
        if (buyDialog == null)
            buyDialog = new QrPayPanel(this);
        buyDialog.setPurchase(it, v);
        buyDialog.show(app.getStageManager().getCurrentScreen());
    }

    public void showTip(String tip)
    {
        // Channel 10 offers a featured store item instead of the tip dialog.
        if (app.getPlatform().getChannel() == 10)
        {
            // When no featured item exists, nothing is shown at all, not even the tip dialog.
            StoreItem it = findFeaturedItem();
            if (it != null)
                showItemDialog(it);
        } else
        {
            if (tipDialog == null)
                tipDialog = new PurchaseTipDialog(this);
            tipDialog.updateTip(tip);
            tipDialog.show(app.getStageManager().getCurrentScreen());
        }
    }

    public void showEndlessTicket(StoreItem it)
    {
        // A null item is allowed through, but a non-null item must be category 7.
        if (it != null && it.category != 7)
            return;
        if (revivalDialog == null)
            revivalDialog = new EndlessTicketDialog(this);
        revivalDialog.setPurchase(it);
        revivalDialog.refreshTimer();
        revivalDialog.show(app.getStageManager().getCurrentScreen());
    }

    /** The endless run's time is used up (WaveController): buy more or leave. */
    public void showEndlessTime()
    {
        if (endlessTimeDialog == null)
            endlessTimeDialog = new EndlessTimeDialog(this);
        endlessTimeDialog.resetTimer();
        endlessTimeDialog.show(app.getStageManager().getCurrentScreen());
    }

    public void showConfirmPurchase(StoreItem it)
    {
        if (messageDialog == null)
            messageDialog = new PurchaseConfirmDialog(this);
        messageDialog.setItem(it);
        messageDialog.show(app.getStageManager().getCurrentScreen());
    }

    public void showVip(boolean b)
    {
        if (vipDialog == null)
            vipDialog = new FeedbackDialog(this);
        // The mode is applied before the button refresh, so the button reflects the new mode.
        vipDialog.onToggle(b);
        vipDialog.refreshModeButton();
        vipDialog.show(app.getStageManager().getCurrentScreen());
    }

    public void showAd(boolean b)
    {
        if (adDialog == null)
            adDialog = new BadgeInfoDialog(this);
        adDialog.setCourageMode(b);
        adDialog.show(app.getStageManager().getCurrentScreen());
    }

    public void showConfirm(boolean isShawl, boolean isDressMode)
    {
        if (confirmDialog == null)
            confirmDialog = new CourageWandDialog2(this);
        confirmDialog.setInteractionLocked(isShawl);
        confirmDialog.setCourageHidden(isDressMode);
        confirmDialog.refreshPreview();
        confirmDialog.show(app.getStageManager().getCurrentScreen());
    }

    public void showBuyCoin(String tip)
    {
        // The same flag that picks the shop tip in showDiamondShortage picks between the direct
        // coin offer and the pause menu route here.
        if (GameConfig.musicEnabled)
        {
            long amount = GameUtil.calcCoinPrice();
            String desc = GameUtil.getFormattedText(tip, new Object[] {
                GameUtil.formatNumberShort(amount)
            });
            showAlert(desc, new Runnable() {
                public void run()
                {
                    PlayerProfile player = ServiceLocator.getContainer().getInstance(PlayerProfile.class);
                    if (player.playerData.spendDiamond(100, 2))
                    {
                        // Unlike the silver offer, the price is computed again at confirm time. If
                        // the underlying state changed while the dialog was open, the granted
                        // amount can differ from the one shown in the text.
                        long amount = GameUtil.calcCoinPrice();
                        player.playerData.addMoney(amount, 2);
                        GameUtil.showCoinGain(amount);
                        ServiceLocator.getContainer().getInstance(SoundPlayer2.class).playSfx("sfx_purchase_coin.mp3");
                        ServiceLocator.getContainer().getInstance(EventBus.class).post(1016, null);
                        ServiceLocator.getContainer().getInstance(EventBus.class).post(1007, null);
                    } 
                    else
                    {
                        // When the check fails, the flow falls through to the diamond shortage
                        // handling.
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
                    MainDialog mainDialog = pauseDialog;
                    if (mainDialog == null || mainDialog.currentTab() != 2)
                        showPause(2);
                }

            });
        }
    }

    public void showLevelDialog(int card)
    {
        if (levelDialog == null)
            levelDialog = new PetSelectDialog(this);
        // Repopulates for the given card, then resets the scroll so a reused dialog starts at the
        // top.
        levelDialog.refreshPets(card);
        levelDialog.resetScroll();
        levelDialog.show(app.getStageManager().getCurrentScreen());
    }

    public void showCardPack(int from)
    {
        if (cardPackDialog == null)
            cardPackDialog = new OrbRemoveDialog(this);
        cardPackDialog.setSlot(from);
        cardPackDialog.show(app.getStageManager().getCurrentScreen());
    }

    public void showBanner(VersionInfo info)
    {
        if (bannerDialog == null)
            bannerDialog = new AppUpdateDialog(this);
        bannerDialog.showUpdate(info);
        showOnTop(bannerDialog);
    }

    public void showEffect(GemInfo gem)
    {
        if (effectDialog == null)
            effectDialog = new PetPickDialog(this);
        effectDialog.setPet(gem);
        effectDialog.show(app.getStageManager().getCurrentScreen());
    }

    public void showGem(GemInfo gem)
    {
        if (dailyQuestDialog == null)
            dailyQuestDialog = new GemDetailDialog(this);
        dailyQuestDialog.showGem(gem);
        showOnTop(dailyQuestDialog);
    }

    public void showGemTrader(GemInfo gem)
    {
        if (purchaseDialog == null)
            purchaseDialog = new GemTrader(this);
        purchaseDialog.appraise(gem, true);
        purchaseDialog.show(app.getStageManager().getCurrentScreen());
    }

    public void showShowcase(final PetInfo hunter)
    {
        if (showcaseDialog == null)
            showcaseDialog = new EggPurchaseDialog(this);
        showcaseDialog.setProduct(hunter);
        showcaseDialog.show(app.getStageManager().getCurrentScreen());
        // The delayed highlight runs only while step 2 is current.
        if (BitFlags.isCurrent(2))
        {
            UiUtils.runDelayed(app.getStageManager().getCurrentScreen(), 0.5F, new Runnable() {
                public void run()
                {
                    // GameState.flagC makes the 300-coin grant a one-time event for the process,
                    // even if this path runs more than once.
                    if (!GameState.flagC)
                    {
                        GameState.flagC = true;
                        ServiceLocator.getContainer().getInstance(PlayerProfile.class).playerData.addCoin(300L, 4);
                    }
                    app.getUiManager().showFrame(UiUtils.getActorBounds((Actor) showcaseDialog.getOkButton()), true);
                    if (GameConfig.lowPerformance)
                        ActorUnregistrar.unregisterActor(showcaseDialog.getOkButton());
                }

            });
        }
    }

    /**
     * Does nothing if the mission dialog has never been opened.
     */
    public void refreshMission()
    {
        if (missionDialog != null)
            missionDialog.refreshTexts();
    }

    public void showCollect(PetInfo card)
    {
        if (heroCollectDialog == null)
            heroCollectDialog = new LevelUpScreen(this);
        heroCollectDialog.setHero(card);
        heroCollectDialog.show(app.getStageManager().getCurrentScreen());
    }

    public void showBadgeDetail(SkillEntry entry)
    {
        if (skillDialog == null)
            skillDialog = new BadgeDetailDialog(this);
        skillDialog.setBadge(entry);
        skillDialog.show(app.getStageManager().getCurrentScreen());
    }

    public void showChapter(int mode)
    {
        if (chapterDialog == null)
            chapterDialog = new PetSelectDialog3(this);
        // Same populate-then-reset-scroll order as showLevelDialog.
        chapterDialog.populate(mode);
        chapterDialog.resetScroll();
        chapterDialog.show(app.getStageManager().getCurrentScreen());
        if (BitFlags.isCurrent(2))
        {
            UiUtils.runDelayed(app.getStageManager().getCurrentScreen(), 0.5F, new Runnable() {
                public void run()
                {
                    Rectangle cardBounds = chapterDialog.firstCardBounds();
                    // When the chapter list has no first card, there is nothing to frame. Flag 32
                    // is set and the current step is cleared, which also makes showGameStart show
                    // the next button.
                    if (cardBounds == null)
                    {
                        BitFlags.addFlag(32);
                        BitFlags.clearCurrent();
                    } else
                    {
                        app.getUiManager().showFrame(cardBounds, true);
                        if (GameConfig.lowPerformance)
                            GameState.stageActor = chapterDialog.firstCard();
                    }
                }

            });
        }
    }

    public TravelTimeDialog showSceneTransition(boolean dungeon)
    {
        if (sceneTransitionDialog == null)
            sceneTransitionDialog = new TravelTimeDialog(this);
        sceneTransitionDialog.setActive(dungeon);
        sceneTransitionDialog.refresh();
        sceneTransitionDialog.show(app.getStageManager().getCurrentScreen());
        return sceneTransitionDialog;
    }

    public void showSideDialog(ChapterInfo land)
    {
        if (sideDialog == null)
            sideDialog = new PetSelectDialog2(this);
        sideDialog.setFarm(land);
        sideDialog.show(app.getStageManager().getCurrentScreen());
    }

    // Shows the dialog on the front scene while a transition is running.
    private void showOnTop(BaseConfirmDialog dialog)
    {
        // A null dialog is ignored here rather than shown.
        if (dialog == null)
            return;
        ActorLayer layer = app.getStageManager().getCurrentScreen();
        // While a transition is running, the current screen is the transition itself. The dialog
        // goes on its front scene so it stays visible and reachable after the transition ends.
        if (layer instanceof BaseTransition)
        {
            dialog.show(((BaseTransition)layer).getFrontScene());
        } else
        {
            dialog.show(layer);
        }
    }

    public OrbUpgradeDialog showLevelClear(LevelUpEntry orb)
    {
        if (levelClearDialog == null)
            levelClearDialog = new OrbUpgradeDialog(this);
        levelClearDialog.setOrb(orb);
        levelClearDialog.show(app.getStageManager().getCurrentScreen());
        return levelClearDialog;
    }

    public OrbInfoDialog showProp(LevelUpEntry orb)
    {
        if (propDialog == null)
            propDialog = new OrbInfoDialog(this);
        propDialog.setOrb(orb);
        propDialog.show(app.getStageManager().getCurrentScreen());
        return propDialog;
    }

    public FarmPanel showFarm(ChapterInfo chapter)
    {
        if (stageDialog == null)
            stageDialog = new FarmPanel(this);
        stageDialog.setLand(chapter);
        stageDialog.show(app.getStageManager().getCurrentScreen());
        return stageDialog;
    }

    public ElderTipDialog showHero(ChapterInfo entry, int selectedIdx)
    {
        if (heroDialog == null)
            heroDialog = new ElderTipDialog(this);
        heroDialog.setBadge(entry, selectedIdx);
        heroDialog.refreshAvatars();
        heroDialog.show(app.getStageManager().getCurrentScreen());
        return heroDialog;
    }

    public void showCalendar(Calendar dialog)
    {
        if (calendarDialog == null)
            calendarDialog = new DailyRewardPanel(this);
        calendarDialog.updateClaimStates(dialog);
        calendarDialog.show(app.getStageManager().getCurrentScreen());
    }

    public RecordDialog showRecord(ActivityRecord entry)
    {
        if (recordDialog == null)
            recordDialog = new RecordDialog(this);
        recordDialog.setRecord(entry);
        recordDialog.show(app.getStageManager().getCurrentScreen());
        // Refreshes the HUD after the record dialog is shown.
        app.refresh();
        return recordDialog;
    }

    public GameApp getApp()
    {
        return app;
    }
}
