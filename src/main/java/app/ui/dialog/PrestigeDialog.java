/*
 * Shows the prestige reward breakdown and two buttons that each ask the server to perform a
 * prestige. The constructor builds the widget tree once, with placeholder label texts. refresh
 * must run before the values mean anything: it derives the hero, dragon, chapter and coin
 * components from PlayerProfile, writes them into the labels, and enables or disables both
 * buttons. Both buttons, when clicked, check their disabled flag, connectivity and
 * playerData.foreignLand, then show a confirmation alert. The alert's Runnable checks BattleState
 * and sends action 17 through ServerClient. The advance button additionally needs enough pink
 * diamonds and otherwise opens the diamond shop.
 */
package app.ui.dialog;

import ui.touch.TouchTextButton;
import app.util.SecureInt;
import app.util.UiUtils;
import app.artifact.ActionParams;
import app.artifact.ActivityRecord;
import app.artifact.BattleState;
import app.artifact.LevelProgress;
import app.artifact.StageStats;
import app.assets.FontAssets;
import app.assets.PlayerProfile;
import app.assets.PopupManager;
import app.assets.SoundPlayer2;
import game.skill.GameUtil;
import game.skill.ServerClient;
import app.data.table.ChapterTable;
import app.data.table.PetTable2;
import app.data.table.TowerConfigs;
import di.ServiceLocator;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

/**
 * 突变对话框
 */
public class PrestigeDialog extends BaseConfirmDialog {

    /**
     * Value labels start with placeholder text and are overwritten on every refresh.
     */
    Label silverValue, dragonValue, chapterValue, heroValue, bonusValue;
    Label swordmanTipValue;
    /**
     * Kept as fields because refresh reformats their text; the other tip labels are static.
     */
    Label swordmanTip1, swordmanTip5;  
    
    HorizontalGroup costGroup;
    TouchTextButton prestigeButton;
    TouchTextButton advanceButton;

    /**
     * Sum of the four displayed components; refresh overwrites it each time and also copies it
     * into BattleState.position.
     */
    SecureInt totalBonus = new SecureInt(0);
    
    /**
     * Divisors for the dragon-level and coin components, indexed by clamp((prestige+3)/5, 0, 5).
     * Prestige 0 to 1 uses index 0 (480000), and prestige 7 gives 10/5=2 (1512000). From prestige
     * 22 on, the index stays at 5 (6720000).
     */
    int[] bonusThresholds = {480000, 840000, 1512000, 2520000, 4200000, 6720000};
    
    PopupManager screen;
    
    /**
     * Advance-button handler. It reads the diamond cost from swordsman.getMaxMana and proceeds
     * only if the player holds at least that many pink diamonds and the cost is nonzero; otherwise
     * it opens the shop. After confirmation it sends the same action 17 request as the prestige
     * button, but on success it calls backToLevels(true) instead of false.
     */
    ClickListener advanceClickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // The disabled flag alone does not stop ClickListener from firing, so it is checked
            // here.
            if (advanceButton.isDisabled()) {
                return;
            }
            final PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
            // Offline or not in foreignLand returns silently, without sound or message.
            if (!GameUtil.isOnline() || !profile.playerData.foreignLand) {
                return;
            }
            
            ServiceLocator.get().getInstance(SoundPlayer2.class).playClick();
            
            /** 元婴升阶所需钻石 */
            int cost = profile.playerData.swordsman.getMaxMana();
            // A cost of 0 counts as not affordable and falls through to the shop.
            if (profile.playerData.getPinkDiamond() >= cost && cost != 0) {
                //显示二次确认界面
                if (profile.playerData.hasUnfinishedChapter()) {
                    screen.showAlert(GameUtil.getText("tip_collect_egg"), new Runnable() {
                        @Override
                        public void run() {
                            // Battle state is read when the player confirms the alert, not at
                            // click time.
                            BattleState battle = ServiceLocator.get().getInstance(BattleState.class);
                            if (battle.active) {
                                screen.getApp().getMainScreen().showToast(GameUtil.getText("tip_cannot_prestige_in_battle"));
                                return;
                            }
                            ServerClient server = ServiceLocator.get().getInstance(ServerClient.class);
                            // Action code 17 is the prestige request in both handlers. paramInt1
                            // is the prestige count and paramInt2 the swordman level at send time.
                            ActionParams params = new ActionParams(17);
                            // Prestige count and level are read when the alert is confirmed, so
                            // they reflect the state at that moment.
                            params.paramInt1 = profile.playerData.swordsman.getPrestige();
                            params.paramInt2 = profile.playerData.swordsman.getLevel();
                            server.connectServer(params, true, new ServerClient.ConnectCallback() {
                                        @Override
                                        public void onSuccess(ActivityRecord response) {
                                            //返回关卡界面
                                            screen.getApp().getMainScreen().backToLevels(true);
                                            ServiceLocator.get().getInstance(SoundPlayer2.class).playSfx("sfx_prestige.mp3");
                                        }

                                        // Failure leaves the dialog unchanged; no message is shown
                                        // here.
                                        @Override
                                        public void onFailure(ActivityRecord response) {
                                        }
                                    });
                        }
                    });
                    return;
                }
                screen.showAlert(GameUtil.getText("tip_confirm_prestige"), new Runnable() {
                    @Override
                    public void run() {
                        BattleState battle = ServiceLocator.get().getInstance(BattleState.class);
                        // foreignLand is checked again at confirmation, in case it changed while
                        // the alert was open.
                        if (!profile.playerData.foreignLand) {
                            return;
                        }
                        if (battle.active) {
                            screen.getApp().getMainScreen().showToast(GameUtil.getText("tip_cannot_prestige_in_battle"));
                            return;
                        }
                        ServerClient server = ServiceLocator.get().getInstance(ServerClient.class);
                        ActionParams params = new ActionParams(17);
                        params.paramInt1 = profile.playerData.swordsman.getPrestige();
                        params.paramInt2 = profile.playerData.swordsman.getLevel();
                        server.connectServer(params, true, new ServerClient.ConnectCallback() {
                                    @Override
                                    public void onSuccess(ActivityRecord response) {
                                        //返回关卡界面
                                        screen.getApp().getMainScreen().backToLevels(true);
                                        ServiceLocator.get().getInstance(SoundPlayer2.class).playSfx("sfx_prestige.mp3");
                                    }

                                    @Override
                                    public void onFailure(ActivityRecord response) {
                                    }
                                });
                    }
                });
            } else {
                // Reached both when diamonds are short and when the cost is 0.
                screen.showPinkDiamondShop();
            }
        }
    };
    
    /**
     * The skin is passed to the superclass before buildUi, which reads the inherited skin field.
     * screen is stored for later use by the click handlers.
     */
    public PrestigeDialog(PopupManager screen) {
        super(screen.getSkin());
        this.screen = screen;
        buildUi();
    }

    /**
     * Stacks three sections vertically in root: a tip panel, the bonus breakdown table and a row
     * with the two buttons.
     */
    private void buildUi() {
        FontAssets fonts = ServiceLocator.get().getInstance(FontAssets.class);

        Table root = new Table();

        StageStats stageStats = ServiceLocator.get().getInstance(StageStats.class);
        
        { //提示说明
            Table tipPanel = new Table();
            // A 4x4 pixmap filled with one colour becomes a texture that the table stretches as a
            // flat background.
            int width = 4, height=4;
            Pixmap pm = new Pixmap(width, height, Pixmap.Format.RGBA4444);
            pm.setColor(Color.valueOf("755a40"));
            pm.fill();
            Texture t = new Texture(pm);
            TextureRegion tr = new TextureRegion(t);
            tipPanel.setBackground(new TextureRegionDrawable(tr));
            HorizontalGroup titleGroup = new HorizontalGroup();
            titleGroup.space(10);
            titleGroup.addActor(new Image(skin.getDrawable("pleft")));
            Label titleLabel = new Label(GameUtil.getText("text_my_tips"), fonts.getLabelStyle());
            titleGroup.addActor(titleLabel);
            titleLabel.setFontScale(0.8f);
            titleGroup.addActor(new Image(skin.getDrawable("pright")));
            tipPanel.defaults().space(8);
            tipPanel.add(titleGroup).center().padBottom(5).padTop(10);
            tipPanel.row();
            // Formatted with the max energy at build time; refresh formats it again with the
            // current value.
            swordmanTip1 = new Label(GameUtil.format("tip_swordman_prestige1", 
                    stageStats.getMaxEnergy()), fonts.getLabelStyle());
            tipPanel.add(swordmanTip1).left().padLeft(20).padRight(20);
            swordmanTip1.setFontScale(0.8f);
            tipPanel.row();
            Label swordmanTip2 = new Label(GameUtil.getText("tip_swordman_prestige2"), fonts.getLabelStyle());
            tipPanel.add(swordmanTip2).left().padLeft(20).padRight(20);
            swordmanTip2.setFontScale(0.8f);
            tipPanel.row();
            Label swordmanTip3 = new Label(GameUtil.getText("tip_swordman_prestige3"), fonts.getLabelStyle());
            tipPanel.add(swordmanTip3).left().padLeft(20).padRight(20);
            swordmanTip3.setFontScale(0.8f);
            tipPanel.row(); 
            Label swordmanTip4 = new Label(GameUtil.getText("tip_swordman_prestige4"), fonts.getLabelStyle());
            tipPanel.add(swordmanTip4).left().padLeft(20).padRight(20);
            swordmanTip4.setFontScale(0.8f);
            tipPanel.row();
            // Built with the unformatted key text; refresh replaces it with the next skill-bonus
            // percentage.
            swordmanTip5 = new Label(GameUtil.getText("tip_swordman_prestige5"), fonts.getLabelStyle());
            tipPanel.add(swordmanTip5).left().padLeft(20).padRight(20);
            swordmanTip5.setFontScale(0.8f);
            tipPanel.row();
            Label swordmanTip6 = new Label(GameUtil.getText("tip_swordman_prestige6"), fonts.getLabelStyle());
            tipPanel.add(swordmanTip6).left().padLeft(20).padRight(20).padBottom(10);
            swordmanTip6.setFontScale(0.8f);
            tipPanel.row();
            // The panel's height is fixed at 250, so six tip rows must fit within it.
            root.add(tipPanel).expandX().fillX().height(250);
            root.row();
        }
        
        { //突变提示 
            Table infoTable = new Table();
            infoTable.defaults().space(6);

            // newDrawable returns a copy, so whatever prepareDrawable changes affects only this
            // background and not the skin's shared drawable.
            Drawable bg = skin.newDrawable("jiesuanbg");
            UiUtils.prepareDrawable(bg);
            infoTable.setBackground(bg);

            {
                HorizontalGroup bonusGroup = new HorizontalGroup();
                bonusGroup.space(20);
                bonusGroup.addActor(new Image(skin.getDrawable("pleft")));
                Label l = new Label(GameUtil.getText("text_prestige_bonus"), fonts.getLabelStyle());
                bonusGroup.addActor(l);
                l.setFontScale(0.8f);
                bonusGroup.addActor(new Image(skin.getDrawable("pright")));
                // colspan 3 makes the header span the label, value and icon columns used by the
                // rows below.
                infoTable.add(bonusGroup).center().colspan(3).padBottom(5).padTop(16);
                infoTable.row();
            }

            {
                // Each component row adds three cells: a right-aligned label, a right-aligned
                // value label and an icon. The row shares its colour between label and value.
                Label label = new Label(GameUtil.getText("text_hero_prestige"), fonts.getLabelStyle());
                infoTable.add(label).width(340).padLeft(80);
                label.setAlignment(Align.right);
                label.setColor(Color.valueOf("4acbef"));
                label.setFontScale(0.8f);
                infoTable.add(heroValue = new Label("10", fonts.getLabelStyle())).width(340);
                heroValue.setAlignment(Align.right);
                heroValue.setColor(Color.valueOf("4acbef"));
                heroValue.setFontScale(0.8f);
                infoTable.add(new Image(skin.getDrawable("longyu"), Scaling.fit))
                        .padLeft(4).padRight(20).size(30);
                infoTable.row();
            }

            {
                Label label = new Label(GameUtil.getText("text_dragon_prestige"), fonts.getLabelStyle());
                infoTable.add(label).width(340).padLeft(80);
                label.setAlignment(Align.right);
                label.setColor(Color.valueOf("a3d455"));
                label.setFontScale(0.8f);
                infoTable.add(dragonValue = new Label("10", fonts.getLabelStyle())).width(340);
                dragonValue.setAlignment(Align.right);
                dragonValue.setColor(Color.valueOf("a3d455"));
                dragonValue.setFontScale(0.8f);
                infoTable.add(new Image(skin.getDrawable("longyu"), Scaling.fit))
                        .padLeft(4).padRight(20).size(30);
                infoTable.row();
            }

            {
                Label label = new Label(GameUtil.getText("text_chapter_prestige"), fonts.getLabelStyle());
                infoTable.add(label).width(340).padLeft(80);
                label.setAlignment(Align.right);
                label.setColor(Color.valueOf("ffb400"));
                label.setFontScale(0.8f);
                infoTable.add(chapterValue = new Label("10", fonts.getLabelStyle())).width(340);
                chapterValue.setAlignment(Align.right);
                chapterValue.setColor(Color.valueOf("ffb400"));
                chapterValue.setFontScale(0.8f);
                infoTable.add(new Image(skin.getDrawable("longyu"), Scaling.fit))
                        .padLeft(4).padRight(20).size(30);
                infoTable.row();
            }

            {
                Label label = new Label(GameUtil.getText("text_silver_coin_remain_prestige"), fonts.getLabelStyle());
                infoTable.add(label).width(340).padLeft(80);
                label.setAlignment(Align.right);
                label.setColor(Color.valueOf("ffb400"));
                label.setFontScale(0.8f);
                infoTable.add(silverValue = new Label("10", fonts.getLabelStyle())).width(340);
                silverValue.setAlignment(Align.right);
                silverValue.setColor(Color.valueOf("ffb400"));
                silverValue.setFontScale(0.8f);
                infoTable.add(new Image(skin.getDrawable("longyu"), Scaling.fit))
                        .padLeft(4).padRight(20).size(30);
                infoTable.row();
            }

            {
                // Total row: its value label bonusValue receives totalBonus on refresh.
                HorizontalGroup bonus = new HorizontalGroup();
                bonus.space(12);
                Label label = new Label(GameUtil.getText("tip_current_prestige_bonus"), fonts.getLabelStyle());
                label.setFontScale(0.8f);
                bonus.addActor(label);
                bonus.addActor(bonusValue = new Label("100", fonts.getLabelStyle()));
                bonusValue.setFontScale(0.8f);
                bonus.addActor(new Image(skin.getDrawable("longyu"), Scaling.fit));
                // expand plus right/bottom anchors this cell to the lower right corner of the info
                // table.
                infoTable.add(bonus).colspan(3).right().bottom().pad(0, 0, 6, 15).expand();
            }

            // Added as a plain actor rather than a cell, so the table layout ignores it and it
            // sits at the fixed position (40, 30).
            Image tuibian = new Image(skin.getDrawable("dragon_tuibian"));
            tuibian.pack();
            tuibian.setPosition(40, 30);
            infoTable.addActor(tuibian);

            root.add(infoTable).expandX().fillX().height(240).padTop(10);
            root.row();
        }

        {//按钮
            Drawable bg = skin.newDrawable("btn_bg_purple");
            UiUtils.prepareDrawable(bg);
            // The constructor sets bg as the up drawable; down and checked are left null.
            TextButton.TextButtonStyle ts = new TextButton.TextButtonStyle(bg, null, null, fonts.getMainFont());
            Drawable disabled = skin.newDrawable("btn_bg_gray");
            UiUtils.prepareDrawable(disabled);
            ts.disabled = disabled;

            // The initial text is replaced on refresh with the target chapter and stage.
            prestigeButton = new TouchTextButton(GameUtil.getText("text_prestige_now"), ts);
            prestigeButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (prestigeButton.isDisabled()) {
                        return;
                    }
                    // The offline check comes before the profile lookup; both this and the
                    // foreignLand check return silently.
                    if (!GameUtil.isOnline()) {
                        return;
                    }
                    final PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
                    if (!profile.playerData.foreignLand) {
                        return;
                    }

                    ServiceLocator.get().getInstance(SoundPlayer2.class).playClick();

                    // Same two-alert split as the advance handler: the unfinished-chapter alert
                    // skips the foreignLand recheck.
                    if (profile.playerData.hasUnfinishedChapter()) {
                        screen.showAlert(GameUtil.getText("tip_collect_egg"), new Runnable() {
                            @Override
                            public void run() {
                                BattleState battle = ServiceLocator.get().getInstance(BattleState.class);
                                if (battle.active) {
                                    screen.getApp().getMainScreen().showToast(GameUtil.getText("tip_cannot_prestige_in_battle"));
                                    return;
                                }
                                ServerClient server = ServiceLocator.get().getInstance(ServerClient.class);
                                ActionParams params = new ActionParams(17);
                                params.paramInt1 = profile.playerData.swordsman.getPrestige();
                                params.paramInt2 = profile.playerData.swordsman.getLevel();
                                server.connectServer(params, true, new ServerClient.ConnectCallback() {
                                            @Override
                                            public void onSuccess(ActivityRecord response) {
                                                //返回关卡界面
                                                screen.getApp().getMainScreen().backToLevels(false);
                                                ServiceLocator.get().getInstance(SoundPlayer2.class).playSfx("sfx_prestige.mp3");
                                            }

                                            @Override
                                            public void onFailure(ActivityRecord response) {
                                            }
                                        });
                            }
                        });
                        return;
                    }

                    screen.showAlert(GameUtil.getText("tip_confirm_prestige"), new Runnable() {
                        @Override
                        public void run() {
                            BattleState battle = ServiceLocator.get().getInstance(BattleState.class);
                            if (!profile.playerData.foreignLand) {
                                return;
                            }
                            if (battle.active) {
                                screen.getApp().getMainScreen().showToast(GameUtil.getText("tip_cannot_prestige_in_battle"));
                                return;
                            }
                            ServerClient server = ServiceLocator.get().getInstance(ServerClient.class);
                            ActionParams params = new ActionParams(17);
                            params.paramInt1 = profile.playerData.swordsman.getPrestige();
                            params.paramInt2 = profile.playerData.swordsman.getLevel();
                            server.connectServer(params, true, new ServerClient.ConnectCallback() {
                                        @Override
                                        public void onSuccess(ActivityRecord response) {
                                            //返回关卡界面
                                            screen.getApp().getMainScreen().backToLevels(false);
                                            ServiceLocator.get().getInstance(SoundPlayer2.class).playSfx("sfx_prestige.mp3");
                                        }

                                        @Override
                                        public void onFailure(ActivityRecord response) {
                                        }
                                    });
                        }
                    });
                }
            });
            // A fresh style for the advance button. It shares the same disabled drawable instance
            // with the prestige button but uses its own copy of the purple background.
            ts = new TextButton.TextButtonStyle();
            ts.font = fonts.getMainFont();
            bg = skin.newDrawable("btn_bg_purple");
            UiUtils.prepareDrawable(bg);
            ts.up = bg;
            ts.disabled = (disabled);
            advanceButton = new TouchTextButton(GameUtil.getText("text_advance_prestige"), ts);
            Image icon = new Image(skin.getDrawable("diamond_pink"));
            icon.pack();
            costGroup = new HorizontalGroup();
            costGroup.space(7);
            costGroup.addActor(icon);
            // The placeholder text is replaced on refresh by "x <cost>".
            costGroup.addActor(swordmanTipValue = new Label("x 5000", fonts.getLabelStyle()));
            costGroup.pack();
            // Placed at a fixed offset inside the button. Touchable.disabled keeps the group from
            // taking hits, so taps land on the button itself.
            costGroup.setPosition(140, 15);
            costGroup.setTouchable(Touchable.disabled);
            advanceButton.addActor(costGroup);
            advanceButton.getLabel().setAlignment(Align.left);
            // The label is left-aligned with 15 px padding, while the cost group sits at x 140
            // inside the same button.
            advanceButton.getLabelCell().padLeft(15);
            
            advanceButton.addListener(advanceClickListener);

            Table buttonTable = new Table();
            // Both buttons are 280x61; the padding leaves 60 px between them.
            buttonTable.defaults().size(280, 61);
            buttonTable.add(prestigeButton).padRight(30);
            buttonTable.add(advanceButton).padLeft(30);

            root.add(buttonTable).expandX().fillX().height(61).padTop(10);
        }

        setContent(root, 80, 30, 10, 30);

        // The dialog is at least 800x500 regardless of content size.
        setMinSize(800, 500);

        resetButtons();
        setMessage(GameUtil.getText("text_prestige"));        
    }
    
    /** 刷新剑者突变信息 */
    public void refresh() {
        // Recomputes every displayed value from PlayerProfile. The total is hero (the tower
        // level's jadeReward), plus dragon (owned dragon levels plus the selected dragon's
        // cumulative stats divided by a threshold), plus chapter (stars weighted per stage), plus
        // coins divided by a threshold. It also decides which buttons are enabled and the target
        // shown on the prestige button.
        final PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
        // The tower level matching the current swordsman level supplies jadeReward, the hero
        // component.
        TowerConfigs.TowerLevel towerLevel = profile
                .getSwordman()
                .getByLevel(profile.playerData.swordsman.getLevel());

        // Next come the threshold index and the target chapter. With prestige 7, level becomes 2.
        // chapterId is reincarnationChapter[7], or the last element if the array is shorter.
        // chapterIds 9, 10, 11 and 12 all give nextPrestigeChapter (id-1)/4+24 = 26. They give
        // stage values 1, 2, 3 and 0, where 0 means the fourth stage.
        StageStats stageStats = ServiceLocator.get().getInstance(StageStats.class);
        
        /** 元婴升阶所需钻石 */
        int cost = profile.playerData.swordsman.getMaxMana();
        
        /** 元婴突变等级 */
        int prestigeLevel = profile.playerData.swordsman.getPrestige();
        
        /** bonusThresholds 的下标 */
        int level = MathUtils.clamp((prestigeLevel + 3) / 5, 0, bonusThresholds.length-1);
        
        /** 过关章节 */
        int chapterId = profile.gameConfig.reincarnationChapter[Math.min(prestigeLevel, profile.gameConfig.reincarnationChapter.length-1)];

        /** 下一个可突变章节 */
        int nextPrestigeChapter = ((chapterId - 1) / 4) + 24;
        
        /** 章节内的关卡序号，0 表示第4关 */
        int chapter = (chapterId % 4);

        //重新计算突变记录数据
        SecureInt dragonPrestige = new SecureInt();//巨龙突变
        // Adds the current-level debuff value of every owned pet whose petType is 2; unowned pets
        // and other types are skipped.
        for (PetTable2.PetInfo pet : profile.pets.getPets().values()) {
            if (!pet.isOwned()) {
                continue;
            }
            if (pet.petType != 2) {
                continue;
            }
            dragonPrestige.add(pet.getCurrentLevel().debuff);
        }
        //巨龙攻击生命奖励
        int selectedDragonId = profile.playerData.flmModel.currentDragon;
        long t = 0;
        if (selectedDragonId != 0) {
            PetTable2.PetInfo pet = profile.pets.getPet(selectedDragonId);
            int petLevel = profile.playerData.getDragonLevel(pet.petId);
            // The stored dragon level is capped at the number of level rows, so the loop never
            // reads past pet.levels.
            petLevel = Math.min(pet.levels.size, petLevel);
            for (int i=0;i<petLevel;i++) {
                // t sums the debuff values of levels 0 to petLevel-1 in a long accumulator.
                t += pet.levels.get(i).debuff;
            }
        }
        /** 巨龙攻击生命突变额外龙元 */
        int dragonHpPrestigeValue = (int) (t / bonusThresholds[level]);
        // Integer division by the current threshold: t=1,000,000 at index 0 gives 1000000/480000 =
        // 2.
        dragonPrestige.add(dragonHpPrestigeValue);
        // The 1.00 multiplier leaves the value as is; Math.round converts the float product back
        // to an int.
        dragonPrestige.setValue(Math.round(dragonPrestige.getValue() * 1.00f));

        //章节突变
        SecureInt chapterPrestige = new SecureInt();
        // Only results whose chapter exists and has type 101, 102 or 103 contribute; other or
        // unknown chapters are skipped.
        for (LevelProgress progress : profile.playerData.results.values()) {
            ChapterTable.ChapterInfo chapterInfo = profile.chapters.findById(progress.starsCid);
            if (chapterInfo == null) {
                continue;
            }
            if (chapterInfo.type != 102 && 
                    chapterInfo.type != 101 &&
                    chapterInfo.type != 103) {
                continue;
            }
            // Stage i adds dragonBalls[i] times its stars: 5 balls with 3 stars adds 15. This
            // assumes dragonBalls has at least as many entries as stars.
            for (int i=0;i<progress.stars.size;i++) {
                chapterPrestige.add(chapterInfo.dragonBalls[i] * progress.stars.get(i));
            }
            // A chapter with exactly 20 total stars also earns its allStarDb bonus.
            if (progress.totalStars() == 20) {
                chapterPrestige.add(chapterInfo.allStarDb);
            }
        }
        chapterPrestige.setValue(Math.round(chapterPrestige.getValue() * 1.00f));
        
        SecureInt swordmanPrestige = new SecureInt(towerLevel.jadeReward);

        // Coins divided by the same threshold, never below 0: 1,000,000 coins at index 1 (840000)
        // gives 1.
        int coinPrestige = Math.max(0, Math.round(profile.playerData.getCoin() / bonusThresholds[level]));
        //check if swordman prestige is enabled
        boolean prestigeEnabled = false;
        // Stage value 0 requires the whole target chapter to be complete. Otherwise stage
        // chapter-1 of that chapter needs at least one star. For example, stage 2 reads stars[1],
        // and the size check treats a shorter stars list as not cleared.
        if (chapter == 0) {
            //第4关：检查整章是否通关
            prestigeEnabled = profile.playerData.isResultComplete(nextPrestigeChapter);
        } else {
            LevelProgress progress = profile.playerData.results.get(nextPrestigeChapter);
            if (progress != null
                    && chapter-1 < progress.stars.size
                    && progress.stars.get(chapter-1) > 0) {
                prestigeEnabled = true;
            }
        }
        // The total uses the same four values shown in the labels, so the bonus line always equals
        // their sum.
        totalBonus.setValue(swordmanPrestige.getValue() + dragonPrestige.getValue() + chapterPrestige.getValue() + coinPrestige);

        heroValue.setText(String.valueOf(swordmanPrestige));
        dragonValue.setText(String.valueOf(dragonPrestige));
        chapterValue.setText(String.valueOf(chapterPrestige));
        silverValue.setText(String.valueOf(coinPrestige));
        bonusValue.setText(String.valueOf(totalBonus.getValue()));
        // Shows the diamond cost read from getMaxMana, the same value the advance handler compares
        // against.
        swordmanTipValue.setText(String.format("x %d", cost));

        // Shows the bonus of the next prestige as a whole percentage: a skill bonus of 0.25
        // displays as 25.
        swordmanTip5.setText(GameUtil.format("tip_swordman_prestige5", 
                Math.round(profile.playerData.swordsman.getSkillBonus(prestigeLevel+1) * 100)));
        
        // Prestige needs both the chapter condition and a swordsman level of at least max energy;
        // advance needs only the level.
        prestigeButton.setDisabled(!prestigeEnabled 
                || profile.playerData.swordsman.getLevel() < stageStats.getMaxEnergy());
        
        advanceButton.setDisabled(profile.playerData.swordsman.getLevel() < stageStats.getMaxEnergy());
        
        swordmanTip1.setText(GameUtil.format("tip_swordman_prestige1", stageStats.getMaxEnergy()));

        // Chapter numbers are shown relative to 23, so 26 displays as 3. Stage value 0 displays as
        // 4.
        prestigeButton.setText(GameUtil.format("tip_prestige_when_pass_chapter1", 
                //章节统一到24
                nextPrestigeChapter - 23,
                //0则显示第4关
                (chapter == 0 ? 4 : chapter)));
    
        BattleState battle = ServiceLocator.get().getInstance(BattleState.class);
        // The total is also written into BattleState.position, so code that reads that field sees
        // the latest refresh result.
        battle.position.setValue( totalBonus.getValue() );
    }
}
