/*
 * Builds and runs a full-screen scene2d overlay that offers reincarnation: a title, a flying
 * phoenix, a confirm button, six tip lines, a reward breakdown, a hero skeleton and a hidden
 * effect layer. show() recomputes every reward figure through refreshValues and then fades the
 * panel in. A click on the button checks BattleState, calls the server, and on success shows a
 * confirmation alert whose Runnable is startReincarnation. startReincarnation moves the hero to
 * the effect centre and starts EffectGroup.play, whose flash sequence calls playerData.reincarnate
 * and finally hide(). The transitioning and reincarnating flags stop fades and runs from
 * overlapping; hide() ends by removing the panel and posting event 1033.
 */
package app.reincarnation;

import app.artifact.ActionParams;
import app.artifact.ActivityRecord;
import app.artifact.ArtifactStateResolver;
import app.artifact.BattleState;
import app.artifact.LevelProgress;
import app.artifact.StageStats;
import app.assets.FontAssets;
import app.assets.HeroRepository;
import app.assets.OverlayManager;
import app.assets.PlayerProfile;
import app.assets.SoundPlayer2;
import app.data.table.AvatarTable;
import app.data.table.ChapterTable;
import app.data.table.PetTable;
import app.data.table.PetTable2;
import app.ui.widgets.EffectActor;
import app.util.SecureInt;
import app.util.UiUtils;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.AnimationStateData;
import di.EventBus;
import di.ServiceLocator;
import game.skill.GameUtil;
import game.skill.ServerClient;
import ui.touch.TouchImage;
import ui.touch.TouchMarker;
import ui.touch.TouchTextButton;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;

import com.kusoman.game.core.ScreenSize;

public class ReincarnationPanel extends WidgetGroup implements TouchMarker {
    /**
     * Paired by index with artifactNameKeys: refreshValues passes each value to hasEpicArtifact as
     * an artifact id and also writes it to BattleState.bonusCount.
     */
    static int[] levelSlots = {1, 2, 3, 4, 5};
    /**
     * Keys resolved through GameUtil.getString, indexed by how many of the levelSlots artifacts
     * the player already owns (0..4).
     */
    static String[] artifactNameKeys = {
        "epic_artifact_wand_name",
        "epic_artifact_hat_name",
        "epic_artifact_contract_name",
        "epic_artifact_skill_name",
        "epic_artifact_soul_name"
    };

    Image titleImage;
    EffectActor phoenixActor;
    EffectActor heroActor;
    TouchTextButton reincarnateButton;
    TouchImage backButton;
    Label tipLabel1;
    Label tipLabel2;
    Label tipLabel3;
    Label tipLabel4;
    Label tipLabel5;
    Label tipLabel6;
    RewardRow epicArtifactRow;
    RewardRow heroPrestigeRow;
    RewardRow dragonPrestigeRow;
    RewardRow chapterPrestigeRow;
    RewardRow totalRewardRow;
    EffectGroup effectGroup;
    Table rootTable;
    /**
     * True while a fade-in or fade-out is running and cleared by the Actions.run at the end of
     * that fade; show returns early and hide refuses while it is set.
     */
    boolean transitioning;
    /**
     * Set by startReincarnation and cleared only at the end of EffectGroup.play's flash sequence;
     * it blocks a second start and any hide until then. show resets it to false.
     */
    boolean reincarnating;
    /**
     * resId of the avatar whose skeleton heroActor currently holds; refreshValues reloads the
     * skeleton only when this differs.
     */
    int currentStage;

    /**
     * Shared by the back button and the reincarnate button, which it tells apart by the event's
     * listener actor; the click sound plays for either.
     */
    ClickListener clickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            Actor listenerActor = event.getListenerActor();

            ServiceLocator.get().getInstance(SoundPlayer2.class).playClick();
            if (listenerActor == ReincarnationPanel.this.backButton) {
                ReincarnationPanel.this.hide();

            } else if (listenerActor == ReincarnationPanel.this.reincarnateButton) {
                // Reincarnation is refused with a text tip while a battle is active, before any
                // server call is made.
                if (ServiceLocator.get().getInstance(BattleState.class).active) {
                    ReincarnationPanel.this.host.showText(GameUtil.getString("tip_cannot_reincarnation_in_battle"));
                    
                } else {
                    PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
                    ServerClient server = ServiceLocator.get().getInstance(ServerClient.class);
                    ActionParams params = new ActionParams(3);
                    
                    // Both parameters carry the current hero level.
                    params.paramInt1 = profile.playerData.getHeroLevel();
                    params.paramInt2 = profile.playerData.getHeroLevel();
                    // The confirmation dialog is reached only from onSuccess, so nothing starts
                    // unless the server call succeeds.
                    server.connectServer(params, true, new ServerClient.ConnectCallback() {
                        @Override
                        public void onSuccess(ActivityRecord activity) {
                            // Pending chapter eggs only change the alert text to tip_collect_egg;
                            // both branches hand startReincarnation to the dialog as its Runnable.
                            if (profile.playerData.chapterEgg.size > 0) {
                                ReincarnationPanel.this.host.getContext().getDialogs().showAlert(GameUtil.getString("tip_collect_egg"), new Runnable() {
                                    @Override
                                    public void run() {
                                        ReincarnationPanel.this.startReincarnation();
                                    }
                                });

                            } else {
                                ReincarnationPanel.this.host.getContext().getDialogs().showAlert(GameUtil.getString("tip_confirm_reincarnation"), new Runnable() {
                                    @Override
                                    public void run() {
                                        ReincarnationPanel.this.startReincarnation();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailure(ActivityRecord activity) {
                        }
                    });
                }
            }
        }
    };

    OverlayManager host;

    /**
     * The size is set before buildLayout because the back button is placed from getHeight().
     */
    public ReincarnationPanel(OverlayManager host) {
        this.host = host;
        setSize(ScreenSize.width, ScreenSize.height);
        buildLayout();
    }

    /**
     * Integer division by 160, floored at 1: 100 gives 0 and so 1, 500 gives 3, 1000 gives 6.
     * refreshValues applies it to the total reward.
     */
    public static int levelToTier(int level) {
        return Math.max(1, level / 160);
    }

    /**
     * Runs once from the constructor. rootTable fills the panel with the title, the phoenix and
     * the button, separated by expanding spacers, and at the bottom sits a row of two 600x260
     * tables. The back button, effectGroup and heroActor are then added as direct children with
     * absolute positions. Because heroActor is added last, it draws above the effect layer's
     * flash.
     */
    private void buildLayout() {
        FontAssets assets = ServiceLocator.get().getInstance(FontAssets.class);
        Skin skin = assets.getSkin();
        StageStats stageStats = ServiceLocator.get().getInstance(StageStats.class);
        TextureAtlas atlas = assets.loadAtlas("pack/stuff.atlas");

        rootTable = new Table();
        rootTable.setFillParent(true);
        rootTable.setBackground(skin.newDrawable("color_black"));

        titleImage = new Image(new TextureRegionDrawable(atlas.findRegion(GameUtil.getString("img_rein_text"))), Scaling.fit);
        rootTable.add(titleImage).padTop(10).padBottom(20).size(382, 93);
        rootTable.row();
        // Empty expandY cells share the spare height, so the phoenix sits midway between the title
        // and the button.
        rootTable.add().expandY();
        rootTable.row();

        HeroRepository heroRepo = ServiceLocator.get().getInstance(HeroRepository.class);
        AnimationStateData skeletonData = heroRepo.getSkeleton("phoenix");
        SkeletonData atlasData = skeletonData.getSkeletonData();
        // A new AnimationState and Skeleton are made from the shared repository data, so this
        // actor's animation does not drive other users of the "phoenix" skeleton.
        AnimationState animData = new AnimationState(skeletonData);

        animData.setAnimation(0, "fly", true);
        phoenixActor = new EffectActor(assets.batchPool, new Skeleton(atlasData), animData);
        phoenixActor.setOffset(232, 142);
        rootTable.add(phoenixActor).size(464, 244).center().padBottom(20);
        rootTable.row();
        rootTable.add().expandY();
        rootTable.row();

        TextButton.TextButtonStyle btnStyle = new TextButton.TextButtonStyle();
        Drawable btnBg = skin.newDrawable("btn_bg_golden");

        UiUtils.normalizeDrawable(btnBg);
        btnStyle.up = btnBg;
        btnStyle.font = assets.getMainFont();
        reincarnateButton = new TouchTextButton(GameUtil.getString("text_reincarnation_now"), btnStyle);
        reincarnateButton.addListener(clickListener);
        rootTable.add(reincarnateButton).size(260, 58).center();
        rootTable.row();

        Table descTable = new Table();
        Drawable panelBg = skin.newDrawable("epic_artifact_bg");

        UiUtils.normalizeDrawable(panelBg);
        descTable.setBackground(panelBg);
        descTable.defaults().space(2).left();

        Label titleLabel = new Label(GameUtil.getString("text_reincarnation_intro"), assets.getLabelStyle());

        descTable.add(titleLabel).center().height(50).padTop(5).padBottom(15);
        titleLabel.setColor(Color.valueOf("e1b448"));
        descTable.row();
        descTable.add(tipLabel1 = new Label(GameUtil.getString("tip_reincarnation1"), assets.getLabelStyle())).padLeft(20);
        tipLabel1.setFontScale(0.7F);
        descTable.row();
        descTable.add(tipLabel2 = new Label(GameUtil.getString("tip_reincarnation2"), assets.getLabelStyle())).padLeft(20);
        tipLabel2.setFontScale(0.7F);
        descTable.row();
        descTable.add(tipLabel3 = new Label(GameUtil.getString("tip_reincarnation3"), assets.getLabelStyle())).padLeft(20);
        tipLabel3.setFontScale(0.7F);
        descTable.row();
        descTable.add(tipLabel4 = new Label(GameUtil.getString("tip_reincarnation4"), assets.getLabelStyle())).padLeft(20);
        tipLabel4.setFontScale(0.7F);
        descTable.row();
        // Both labels are rewritten by refreshValues; tipLabel6 there takes the configured level
        // cap in place of 300.
        descTable.add(tipLabel5 = new Label(GameUtil.format("tip_reincarnation5", new Object[]{Integer.valueOf(stageStats.getStarCost())}), assets.getLabelStyle())).padLeft(20);
        tipLabel5.setFontScale(0.7F);
        descTable.row();
        descTable.add(tipLabel6 = new Label(GameUtil.format("tip_reincarnation6", new Object[]{Integer.valueOf(300)}), assets.getLabelStyle())).padLeft(20);
        tipLabel6.setFontScale(0.7F);
        descTable.row();
        descTable.add().expand();
        
        Table rewardTable = new Table();
        Drawable rewardBg = skin.newDrawable("epic_artifact_bg");

        UiUtils.normalizeDrawable(rewardBg);
        rewardTable.setBackground(rewardBg);
        rewardTable.defaults().space(2).left();

        Label rewardLabel = new Label(GameUtil.getString("text_reincarnation_reward"), assets.getLabelStyle());

        rewardTable.add(rewardLabel).center().height(50).padTop(5).padBottom(15);
        rewardLabel.setColor(Color.valueOf("e1b448"));
        rewardTable.row();

        Table rewardContent = new Table();
        rewardContent.defaults().expandX().fillX();

        Table rewardList = rewardContent;

        // refreshValues overwrites the value (and for this row the icon) of each row kept in a
        // field. The base rewards row is not kept in a field and keeps "1000", the same constant
        // that refreshValues adds into the total.
        rewardList.add(epicArtifactRow = new RewardRow(GameUtil.getString("text_epic_artifact"), GameUtil.getString("epic_artifact_wand_name"),
                Color.valueOf("c823f7"), skin.newDrawable("longzu")));
        rewardList.row();
        rewardList.add(heroPrestigeRow = new RewardRow(GameUtil.getString("text_hero_prestige"), "90",
                Color.valueOf("20a605"), skin.newDrawable("longzu")));
        rewardList.row();
        rewardList.add(dragonPrestigeRow = new RewardRow(GameUtil.getString("text_dragon_prestige"), "90",
                Color.valueOf("0294ae"), skin.newDrawable("longzu")));
        rewardList.row();
        rewardList.add(chapterPrestigeRow = new RewardRow(GameUtil.getString("text_chapter_prestige"), "90",
                Color.valueOf("de4a02"), skin.newDrawable("longzu")));
        rewardList.row();
        rewardList.add(new RewardRow(GameUtil.getString("text_base_rewards"), "1000",
                Color.valueOf("937830"), skin.newDrawable("longzu")));
        rewardList.row();
        rewardList.add(new Image(skin.newDrawable("line2"))).height(2).padTop(3).padBottom(3);
        rewardList.row();
        rewardList.add(totalRewardRow = new RewardRow(GameUtil.getString("text_reincarnation_total_rewards"), "90",
                Color.valueOf("232222"), skin.newDrawable("longzu")));
        rewardList.row();
        rewardList.add().expandY();
        
        // The 140 left padding pushes the reward list to the right of the panel background.
        rewardTable.add(rewardList).expand().fill().right().padRight(20).padLeft(140);
        Table descContainer = new Table();
        
        descContainer.add(descTable).size(600, 260).padRight(15);
        descContainer.add(rewardTable).size(600, 260).padLeft(15);
        rootTable.add(descContainer).expandX().fillX().bottom().pad(20);
        addActor(rootTable);
        
        backButton = new TouchImage(skin.getDrawable("ic_left_arrow"));
        backButton.pack();
        // Placed 20 px from the top-left corner; this relies on the panel height set in the
        // constructor.
        backButton.setPosition(20, getHeight() - backButton.getHeight() - 20);
        backButton.addListener(clickListener);
        addActor(backButton);
        effectGroup = new EffectGroup();
        // Stays hidden until startReincarnation's hero move finishes and calls play().
        effectGroup.setVisible(false);
        addActor(effectGroup);
        
        // With 0 here, the first refreshValues reloads the hero skeleton whenever the level's
        // resId is non-zero.
        this.currentStage = 0;
        // This gold hero is the initial model; refreshValues replaces it with the avatar for the
        // current level's resId.
        AnimationStateData heroSkeletonData = heroRepo.getSkeleton("hero_Alvis_gold");
        SkeletonData heroAtlasData = heroSkeletonData.getSkeletonData();
        AnimationState heroAnimData = new AnimationState(heroSkeletonData);

        heroAnimData.setAnimation(0, "idle", true);
        this.heroActor = new EffectActor(assets.batchPool, new Skeleton(heroAtlasData), heroAnimData);
        this.heroActor.setOffset(49.0F, 66.0F);
        this.heroActor.setPosition(680.0F, 50.0F);
        addActor(this.heroActor);
    }

    /**
     * Computes hero, pet ("dragon") and chapter prestige with a shared multiplier, adds the fixed
     * 1000, and writes them into the reward rows and BattleState. It then chooses the epic
     * artifact reward and swaps the hero skeleton if the level's avatar has changed. show calls it
     * on every invocation.
     */
    public void refreshValues() {
        PlayerProfile player = ServiceLocator.get().getInstance(PlayerProfile.class);
        StageStats stageStats = ServiceLocator.get().getInstance(StageStats.class);
        PetTable.PetLevel levelData = player.heroes.getLevel(player.playerData.getHeroLevel());
        ArtifactStateResolver artifactResolver = ServiceLocator.get().getInstance(ArtifactStateResolver.class);
        BattleState battleState = ServiceLocator.get().getInstance(BattleState.class);
        Skin skin = ServiceLocator.get().getInstance(FontAssets.class).getSkin();
        
        // A 0.1 bonus enters the multiplier only when iapBonus is set; for example it turns a
        // factor of 1.0 into 1.1.
        float specialBonus = player.playerData.iapBonus ? 0.1F : 0.0F;
        SecureInt petPower = new SecureInt();
        
        // Only owned pets count, each contributing the debuff field of its current level.
        for (PetTable2.PetInfo pet : player.pets.getPets().values()) {
            if (pet.isOwned()) {
                petPower.add(pet.getCurrentLevel().debuff);
            }
        }
        // Dragon prestige is the summed power bonus of owned pets, scaled by (1 + prestigeBonus)
        // and by 6%, then by (1 + specialBonus + prestigeLongzhu). For example 1000 power, prestigeBonus
        // 0.5, no special bonus, prestigeLongzhu 0 gives round(1000 * 1.5 * 0.06 * 1.0) = 90.
        petPower.setValue(Math.round(petPower.getValue() * (artifactResolver.prestigeBonus + 1.0F) * 0.06F * (battleState.dropStats.prestigeLongzhu + (specialBonus + 1.0F))));
        
        SecureInt chapterPower = new SecureInt();
        
        // For each level result, star slot i adds dragonBalls[i] times the stars recorded there.
        // For example dragonBalls {10, 20} and stars {3, 2} give 30 + 40 = 70. dragonBalls needs
        // at least stars.size entries, and results whose starsCid has no chapter are skipped.
        for (LevelProgress progress : player.playerData.results.values()) {
            ChapterTable.ChapterInfo chapterInfo = player.chapters.findById(progress.starsCid);
            
            if (chapterInfo == null) {
                continue;
            }
            for (int i = 0; i < progress.stars.size; i++) {
                chapterPower.add(chapterInfo.dragonBalls[i] * progress.stars.get(i));
            }
            // An exact total of 20 stars also adds the chapter's allStarDb bonus.
            if (progress.totalStars() == 20) {
                chapterPower.add(chapterInfo.allStarDb);
            }
        }
        // Chapter prestige uses the same scaling as pets and hero. The factor order differs, but
        // the sum 1 + specialBonus + prestigeLongzhu is the same.
        chapterPower.setValue(Math.round(chapterPower.getValue() * (artifactResolver.prestigeBonus + 1.0F) * 0.06F * (1.0F + specialBonus + battleState.dropStats.prestigeLongzhu)));
        
        // Hero prestige scales the level's dragonBall the same way. For example 500 with
        // prestigeBonus 0, specialBonus 0.1 and prestigeLongzhu 0 gives round(500 * 1 * 0.06 *
        // 1.1) = 33.
        SecureInt heroPower = new SecureInt(Math.round(levelData.dragonBall * (artifactResolver.prestigeBonus + 1.0F) * 0.06F * (specialBonus + 1.0F + battleState.dropStats.prestigeLongzhu)));
        // The total adds the fixed 1000 base: 33 + 90 + 70 + 1000 = 1193.
        SecureInt totalReward = new SecureInt(heroPower.getValue() + petPower.getValue() + chapterPower.getValue() + 1000);

        // The rows show each SecureInt through String.valueOf, so the text is whatever its
        // toString returns.
        heroPrestigeRow.setValue(String.valueOf(heroPower));
        dragonPrestigeRow.setValue(String.valueOf(petPower));
        chapterPrestigeRow.setValue(String.valueOf(chapterPower));
        totalRewardRow.setValue(String.valueOf(totalReward));
        epicArtifactRow.setIcon(skin.getDrawable("ic_epic_artifact"));
        // The total is also stored in BattleState.position.
        battleState.position.setValue(totalReward.getValue());
        
        int nextLevel = player.playerData.getHeroLevel() + 1;
        // prestigeLevel is indexed by heroLevel + 1, clamped to the last index. With 10 entries,
        // level 20 reads index 9.
        int levelCap = player.gameConfig.prestigeLevel[Math.min(nextLevel, player.gameConfig.prestigeLevel.length - 1)];

        tipLabel5.setText(GameUtil.format("tip_reincarnation5", new Object[]{Integer.valueOf(stageStats.getStarCost())}));
        tipLabel6.setText(GameUtil.format("tip_reincarnation6", new Object[]{Integer.valueOf(levelCap)}));

        // Only the five rewards count: epic artifacts 6 and up are unlocked with golden fragments.
        int artifactCount = 0;
        for (int id : levelSlots) {
            if (player.playerData.hasEpicArtifact(id)) {
                artifactCount++;
            }
        }

        // While fewer than 5 of them are owned, the reward is the next artifact in
        // artifactNameKeys order, and bonusCount comes from the matching levelSlots entry (1..5).
        // Both arrays have 5 entries, so the index stays in range.
        if (artifactCount < 5) {
            epicArtifactRow.setIcon(skin.getDrawable("ic_epic_artifact"));
            epicArtifactRow.setValue(GameUtil.getString(artifactNameKeys[artifactCount]));
            battleState.bonusCount = levelSlots[artifactCount];
        } else {
            // All artifacts owned: the reward becomes golden dragon fragments
            int dragonTier = ReincarnationPanel.levelToTier(totalReward.getValue());

            epicArtifactRow.setIcon(skin.getDrawable("avatar_golden"));
            epicArtifactRow.setValue(GameUtil.format("tip_golden_dragon_fragment", new Object[]{Integer.valueOf(dragonTier)}));
            // With every artifact owned, bonusCount is 0 instead of a levelSlots value.
            battleState.bonusCount = 0;
        }
        
        int stageId = levelData.resId;

        // The skeleton and animation state are rebuilt only when the resId changes, so repeated
        // show calls keep the current model and its animation.
        if (stageId != currentStage) {
            currentStage = stageId;
            AvatarTable.AvatarInfo avatarInfo = player.resources.getAvatar(stageId);
            AnimationStateData skeletonData = ServiceLocator.get().getInstance(HeroRepository.class).getSkeleton(avatarInfo.skeleton);
            heroActor.setModel(new Skeleton(skeletonData.getSkeletonData()));
            heroActor.setScene(new AnimationState(skeletonData));
            heroActor.getScene().setAnimation(0, "idle", true);
        }
        // Applied on every refresh, whether or not the model was just replaced.
        GameUtil.applyCourageState(heroActor.getModel(), player.playerData.isCourageWandVisible(), player.playerData.isCourageActive());
    }

    /**
     * refreshValues runs even during a transition, so figures update, but a fade already in
     * progress is not restarted.
     */
    public void show() {
        refreshValues();
        if (transitioning) {
            return;
        }
        transitioning = true;
        reincarnating = false;
        // This returns the hero to its resting spot right of centre, undoing the centring move
        // done by startReincarnation.
        heroActor.setPosition(ScreenSize.width / 2 + 60, 50.0F);
        heroActor.setVisible(true);
        rootTable.invalidateHierarchy();
        reincarnateButton.setVisible(true);
        clearActions();
        // alpha(0) first makes the fade start from fully transparent whatever alpha the panel was
        // left at.
        addAction(Actions.sequence(Actions.alpha(0.0F), Actions.fadeIn(0.25F), Actions.run(new Runnable() {
            @Override
            public void run() {
                ReincarnationPanel.this.transitioning = false;
            }
        })));
    }

    /**
     * Returns silently if a run is already going, if GameUtil.checkCurrencyConsistent fails, or if
     * the hero is below StageStats' max level. Otherwise it locks the panel, slides the phoenix
     * and title up by 600 px over 0.5 s, hides the button, and moves the hero to the effect
     * centre.
     */
    public void startReincarnation() {
        if (reincarnating) {
            return;
        }
        if (!GameUtil.checkCurrencyConsistent()) {
            return;
        }
        PlayerProfile player = ServiceLocator.get().getInstance(PlayerProfile.class);
        StageStats stageStats = ServiceLocator.get().getInstance(StageStats.class);
        
        if (player.playerData.getHeroLevel() < stageStats.getMaxLevel()) {
            return;
        }
        reincarnating = true;
        ServiceLocator.get().getInstance(SoundPlayer2.class).playSfx("sfx_reincarnation_start.mp3");
        
        // 98 x 133 are subtracted so the hero's box is centred, and the extra 100 matches
        // EffectGroup.offsetY so the hero sits where the glows and sparks are centred.
        float heroX = (getWidth() - 98.0F) / 2.0F;
        float heroY = (getHeight() - 133.0F) / 2.0F + 100.0F;

        phoenixActor.clearActions();
        phoenixActor.addAction(Actions.moveBy(0.0F, 600.0F, 0.5F, Interpolation.pow2In));
        titleImage.clearActions();
        titleImage.addAction(Actions.moveBy(0.0F, 600.0F, 0.5F, Interpolation.pow2In));
        reincarnateButton.setVisible(false);
        heroActor.clearActions();
        // The effects start only after the 0.5 s move ends, so the hero is in place before the
        // glows appear.
        heroActor.addAction(Actions.sequence(Actions.moveTo(heroX, heroY, 0.5F, Interpolation.pow2Out), Actions.run(new Runnable() {
            @Override
            public void run() {
                ReincarnationPanel.this.effectGroup.play();
            }
        })));
    }

    /**
     * Refused during a fade or a reincarnation run; the effect sequence clears reincarnating just
     * before calling this, so its call goes through. After a 0.25 s fade the panel removes itself
     * from its parent and posts event 1033 with no payload.
     */
    public void hide() {
        if (transitioning || reincarnating) {
            return;
        }
        transitioning = true;
        clearActions();
        addAction(Actions.sequence(Actions.fadeOut(0.25F), Actions.run(new Runnable() {
            @Override
            public void run() {
                ReincarnationPanel.this.transitioning = false;
                ReincarnationPanel.this.remove();
                ServiceLocator.get().getInstance(EventBus.class).post(1033, null);
            }
        })));
    }

    /**
     * One line of the reward list: a right-aligned 180x28 name, a value that takes the spare
     * width, and a 20 px icon, all in the same colour and at 0.7 font scale.
     */
    private class RewardRow extends Table {
        Label nameLabel;
        Label valueLabel;
        Image iconImage;

        public RewardRow(String name, String value, Color color, Drawable icon) {
            FontAssets assets = ServiceLocator.get().getInstance(FontAssets.class);

            defaults().padLeft(6).padRight(6);
            add(nameLabel = new Label(name, assets.getLabelStyle())).size(180, 28).right();
            nameLabel.setAlignment(Align.right);
            nameLabel.setColor(color);
            nameLabel.setFontScale(0.7F);
            add(valueLabel = new Label(value, assets.getLabelStyle())).expandX().right();
            valueLabel.setFontScale(0.7F);
            valueLabel.setColor(color);
            add(iconImage = new Image(icon, Scaling.fit)).size(20);
        }

        public void setValue(String value) {
            valueLabel.setText(value);
        }

        public void setIcon(Drawable icon) {
            iconImage.setDrawable(icon);
        }
    }

    /**
     * Full-screen effect layer: two copies of one glow (the second turned 60 degrees), six sparks
     * and a flash overlay. Every element starts at alpha 0, and all except the flash are centred
     * offsetY above the screen centre.
     */
    class EffectGroup extends WidgetGroup {
        Array<Image> sparks = new Array<>();
        Image flash;
        /**
         * Lifts the effect centre 100 px, matching the hero target in startReincarnation.
         */
        float offsetY = 100.0F;
        Image glowA;
        Image glowB;

        public EffectGroup() {
            Skin skin = ServiceLocator.get().getInstance(FontAssets.class).getSkin();
            setSize(ScreenSize.width, ScreenSize.height);
            glowA = new Image(skin.getDrawable("fx_promotion02"));
            glowA.pack();
            glowA.getColor().a = 0.0F;
            glowA.setOrigin(glowA.getWidth() / 2.0F, glowA.getHeight() / 2.0F);
            glowB = new Image(skin.getDrawable("fx_promotion02"));
            glowB.pack();
            glowB.getColor().a = 0.0F;
            glowB.setOrigin(glowB.getWidth() / 2.0F, glowB.getHeight() / 2.0F);
            glowB.setRotation(60.0F);
            glowA.setPosition((getWidth() - glowA.getWidth()) / 2.0F, (getHeight() - glowA.getHeight()) / 2.0F + offsetY);
            glowB.setPosition((getWidth() - glowB.getWidth()) / 2.0F, (getHeight() - glowB.getHeight()) / 2.0F + offsetY);
            addActor(glowA);
            addActor(glowB);

            for (int i = 0; i < 6; i++) {
                // Sparks 0-2 use fx_promotion04 and sparks 3-5 use fx_promotion03.
                Image spark = new Image(skin.getDrawable(i < 3 ? "fx_promotion04" : "fx_promotion03"));
                spark.pack();
                spark.setPosition((getWidth() - spark.getWidth()) / 2.0F, (getHeight() - spark.getHeight()) / 2.0F + offsetY);
                spark.setOrigin(spark.getWidth() / 2.0F, spark.getHeight() / 2.0F);
                spark.getColor().a = 0.0F;
                sparks.add(spark);
                addActor(spark);
            }
            
            // A 4x4 pixmap filled with one colour becomes a texture; setFillParent stretches it
            // over the whole group as a solid flash.
            Pixmap pixmap = new Pixmap(4, 4, Pixmap.Format.RGBA4444);

            pixmap.setColor(Color.valueOf("fdcb69"));
            pixmap.fill();
            flash = new Image(new Texture(pixmap));
            flash.setFillParent(true);
            flash.getColor().a = 0.0F;
            addActor(flash);
        }

        /**
         * Stops the glows' endless pulse loops and the spark sequences and makes them invisible;
         * the flash is left alone because its own sequence is calling this.
         */
        private void resetEffects() {
            glowA.clearActions();
            glowB.clearActions();
            glowA.getColor().a = 0.0F;
            glowB.getColor().a = 0.0F;
            
            for (int i = 0; i < sparks.size; i++) {
                Image spark = sparks.get(i);
                
                spark.clearActions();
                spark.getColor().a = 0.0F;
            }
        }

        /**
         * Timeline from the call: glowA fades in at 0.5 s and pulses every 0.2 s, glowB at 0.7 s
         * every 0.16 s, and spark i starts at 1.0 + 0.2i s. The flash begins at 2.5 s and is
         * opaque at 3.1 s, when the reset runs; it clears by 3.5 s, and then the panel hides.
         */
        public void play() {
            flash.getColor().a = 0.0F;
            glowA.clearActions();
            glowB.clearActions();
            setVisible(true);
            ServiceLocator.get().getInstance(SoundPlayer2.class).playSfx("sfx_prestige.mp3");
            Image glow = glowA;

            glow.addAction(Actions.sequence(Actions.alpha(0.0F), Actions.delay(0.5F),
                    Actions.fadeIn(0.2F), Actions.forever(
                    Actions.sequence(Actions.scaleTo(1.2F, 1.2F, 0.1F, Interpolation.pow2Out),
                    Actions.scaleTo(1.0F, 1.0F, 0.1F, Interpolation.pow2Out)))));
            
            glow = glowB;

            glow.addAction(Actions.sequence(Actions.alpha(0.0F), Actions.delay(0.7F),
                    Actions.fadeIn(0.2F), Actions.forever(
                    Actions.sequence(Actions.scaleTo(1.2F, 1.2F, 0.08F, Interpolation.pow2Out),
                    Actions.scaleTo(1.0F, 1.0F, 0.08F, Interpolation.pow2Out)))));
            
            for (int i = 0; i < sparks.size; i++) {
                Image spark = sparks.get(i);

                spark.clearActions();
                spark.getColor().a = 0.0F;
                // Each spark gets its own random final scale between 3 and 4, drawn at play time.
                float scale = MathUtils.random(3.0F, 4.0F);

                // Each spark snaps to scale 3 at a random angle, then over 1 s fades to a random
                // alpha, shrinks to 1.4 and spins, then grows to its final scale and fades out.
                // Spark 0 ends at 3.0 s; later sparks would run past 3.1 s, so resetEffects cuts
                // them off under the flash.
                spark.addAction(Actions.sequence(Actions.delay(i * 0.2F + 1.0F), Actions.scaleTo(3.0F, 3.0F),
                        Actions.rotateTo(MathUtils.random(360)),
                        Actions.parallel(Actions.alpha(MathUtils.random(0.5F, 1.0F), 0.2F),
                        Actions.scaleTo(1.4F, 1.4F, 0.3F, Interpolation.pow2Out),
                        Actions.rotateBy(MathUtils.random(180, 360), 1.0F)),
                        Actions.scaleTo(scale, scale, 0.5F), Actions.fadeOut(0.5F)));
            }
            // Reset the player while the screen is covered by the flash
            flash.clearActions();
            // The 0.6 s pow2In fade-in after a 2.5 s delay makes the flash fully opaque at 3.1 s,
            // and only then does the reset Runnable run.
            flash.addAction(Actions.sequence(Actions.delay(2.5F),
                    Actions.fadeIn(0.6F, Interpolation.pow2In), Actions.run(new Runnable() {
                @Override
                public void run() {
                    // Running under the opaque flash means the glows and sparks vanish out of
                    // sight.
                    EffectGroup.this.resetEffects();
                    PlayerProfile player = ServiceLocator.get().getInstance(PlayerProfile.class);
                    // Called exactly once per play, at the moment the flash fully covers the
                    // screen.
                    player.playerData.reincarnate();
                    // The main menu is built on first use, so it may be null here. Refreshing every
                    // page also brings its epic artifact page up to the count that results from this
                    // reincarnation, the full set once all five are owned.
                    app.ui.dialog.MainDialog mainMenu = ReincarnationPanel.this.host.getContext().getDialogs().pauseDialog;
                    if (mainMenu != null) {
                        mainMenu.refreshAll();
                    }
                    // The hero is hidden here because it is drawn above this group, flash
                    // included; show makes it visible again.
                    ReincarnationPanel.this.heroActor.setVisible(false);
                }
            }), Actions.fadeOut(0.4F), Actions.run(new Runnable() {
                @Override
                public void run() {
                    // reincarnating is cleared just before hide, since hide refuses while it is
                    // set.
                    ReincarnationPanel.this.effectGroup.setVisible(false);
                    ReincarnationPanel.this.host.showLabel(GameUtil.getString("tip_reincarnation_success"), Color.YELLOW);
                    ReincarnationPanel.this.reincarnating = false;
                    ReincarnationPanel.this.hide();
                }
            })));
        }
    }
}
