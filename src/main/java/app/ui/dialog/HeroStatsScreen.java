/*
 * Builds and refreshes a two-part hero statistics dialog. The upper part shows an animated avatar,
 * a table of base stats, and a button placed over the panel that opens the courage wand dialog.
 * The lower part lists percentage bonuses for the hero and the pet. The constructor builds the
 * layout once, and the labels hold placeholder text until refresh() fills them from the profile
 * and the injected stat resolvers. The field currentTier records which avatar skeleton is loaded,
 * so refresh() rebuilds the Spine skeleton only when the resolved avatar id changes.
 */
package app.ui.dialog;

import app.artifact.ArtifactStateResolver;
import app.artifact.BattleState;
import app.artifact.EpicArtifactStateResolver;
import app.artifact.GemPowerManager;
import app.artifact.HeroStateResolver;
import app.artifact.Placeholder;
import app.artifact.PlayerData;
import app.artifact.StageStats;
import app.artifact.SuperOrbResolver;
import app.assets.FontAssets;
import app.assets.HeroRepository;
import app.assets.PlayerProfile;
import app.assets.PopupManager;
import app.assets.SoundPlayer2;
import app.data.table.AvatarTable;
import app.data.table.PetTable;
import app.ui.widgets.EffectActor;
import app.util.UiUtils;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import di.ServiceLocator;
import game.skill.GameUtil;
import java.util.Objects;
import ui.touch.TouchTextButton;

public class HeroStatsScreen extends BaseConfirmDialog {
    /**
     * The resId of the avatar currently loaded into heroView. refresh() compares a newly resolved
     * id against it and rebuilds the skeleton only when the two differ.
     */
    int currentTier;
    EffectActor heroView;
    BaseStatsTable baseStatsTable;
    BonusStatsTable bonusStatsTable;
    Label baseTitleLabel;
    Label additionalTitleLabel;
    TouchTextButton wandButton;
    /**
     * Gives the skin to the superclass and opens the courage wand dialog when the button is
     * clicked.
     */
    PopupManager context;

    /**
     * Builds the whole layout right away. The stat values are written only when refresh() runs.
     */
    public HeroStatsScreen(PopupManager context) {
        super(context.getSkin());
        this.context = context;
        buildLayout();
    }

    /**
     * Assembles, from top to bottom, a title, the hero panel (avatar, base stats and the overlaid
     * wand button), a second title and the bonus table. The first avatar always comes from the
     * next stage and ignores any dress. refresh() applies dress-based avatars later.
     */
    private void buildLayout() {
        FontAssets fonts = ServiceLocator.getInjector().getInstance(FontAssets.class);
        HeroRepository heroRepository = ServiceLocator.getInjector().getInstance(HeroRepository.class);
        Table root = new Table();
        PlayerProfile profile = ServiceLocator.getInjector().getInstance(PlayerProfile.class);
        StageStats statsHelper = ServiceLocator.getInjector().getInstance(StageStats.class);
        Table heroTableLayout = new Table();
        Drawable bg = skin.newDrawable("frame_bg4");
        UiUtils.prepareDrawable(bg);
        heroTableLayout.setBackground(bg);
        PetTable.PetLevel model1 = statsHelper.getNextStage();
        // Seeds currentTier so that the first refresh() can tell whether the avatar actually
        // changed.
        currentTier = model1.resId;
        AnimationStateData questionMarkData = heroRepository.getSkeleton(profile.resources.getAvatar(currentTier).skeleton);
        // The Skeleton and the AnimationState are both built from the same AnimationStateData. The
        // "idle" animation then loops on track 0.
        heroView = new EffectActor(fonts.batchPool, new Skeleton(questionMarkData.getSkeletonData()), new AnimationState(questionMarkData));
        heroView.getScene().setAnimation(0, "idle", true);
        // The offset (49, 66) is about half of the 98x133 cell the actor is placed in (98/2 = 49,
        // 133/2 ≈ 66).
        heroView.setOffset(49, 66);
        heroTableLayout.add(heroView).size(98, 133).center().pad(0,60,0,60);
        baseStatsTable = new BaseStatsTable();
        heroTableLayout.add(baseStatsTable).expand().fill().pad(10, 20, 10, 20);
        Label.LabelStyle rightstyle = new Label.LabelStyle(fonts.getMainFont(), Color.WHITE);
        rightstyle.background = skin.newDrawable("title_deco_bg1");
        // The top and bottom heights of 5 add vertical room inside the title background.
        rightstyle.background.setTopHeight(5);rightstyle.background.setBottomHeight(5);
        TextButton.TextButtonStyle s = new TextButton.TextButtonStyle();
        s.font = fonts.getMainFont();
        Drawable r = skin.newDrawable("btn_bg_purple");
        UiUtils.prepareDrawable(r);
        s.up = r;
        wandButton = new TouchTextButton(GameUtil.localize("text_courage_wand_name"), s);
        wandButton.getLabel().setFontScale(0.8f);
        wandButton.setSize(160,40);
        wandButton.setPosition(35,16);
        // Plays the click sound, then opens the wand dialog with the inverse of the current
        // courage state: true when courage is inactive, false when it is active.
        wandButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                ServiceLocator.getInjector().getInstance(SoundPlayer2.class).playClick();
                context.showCourageWandDialog2(!profile.playerData.isCourageActive(), false);
            }
        });
        // Added with addActor instead of add, so it gets no table cell. The table layout therefore
        // does not move it, and it stays at the absolute position (35, 16) on top of the panel's
        // cells.
        heroTableLayout.addActor(wandButton);
        root.add(baseTitleLabel = new Label(GameUtil.localize("text_stat_base"), rightstyle)).center().width(230);
        baseTitleLabel.setAlignment(Align.center);
        baseTitleLabel.setFontScale(0.8f);
        root.row();
        // The hero panel has a fixed height of 250 and stretches across the full width.
        root.add(heroTableLayout).expandX().fillX().height(250).padTop(5);
        root.row();
        Label.LabelStyle rightstyle2 = new Label.LabelStyle(fonts.getMainFont(), Color.WHITE);
        rightstyle2.background = skin.newDrawable("title_deco_bg2");
        rightstyle2.background.setTopHeight(5);rightstyle2.background.setBottomHeight(5);
        root.add(additionalTitleLabel = new Label(GameUtil.localize("text_stat_additional"), rightstyle2)).center().width(230).padTop(15);
        additionalTitleLabel.setAlignment(Align.center);
        additionalTitleLabel.setFontScale(0.8f);
        root.row();
        bonusStatsTable = new BonusStatsTable();
        root.add(bonusStatsTable).expandX().fillX().padTop(5);
        setContent(root, 80, 40, 20, 40);
        setMinSize(730, 500);
        resetButtons();
        setMessage(GameUtil.localize("text_hero_stat_data"));
    }
    /**
     * Refreshes both stat tables, shows the wand button only when the player has the courage wand,
     * then settles the avatar. A non-zero dressId takes the dress's resId; otherwise the next
     * stage's resId is used. For example, with currentTier 3, no dress and a next-stage resId of
     * 3, nothing is rebuilt, but equipping a dress with resId 5 loads avatar 5.
     */
    public void refresh() {
        PlayerProfile profile = ServiceLocator.getInjector().getInstance(PlayerProfile.class);
        baseStatsTable.refreshBaseStats();
        bonusStatsTable.refreshBonuses();
        wandButton.setVisible(profile.playerData.isCourageWand());
        // Fetched on every call, though it is only read when no dress is equipped.
        PetTable.PetLevel model1 = ServiceLocator.getInjector().getInstance(StageStats.class).getNextStage();
        int newTier = 0;
        if (profile.playerData.dressId != 0) {
            newTier = profile.dresses.getItem(profile.playerData.dressId).resId;
        } else {
            newTier = model1.resId;
        }
        if (newTier != currentTier) {
            currentTier = newTier;
            AvatarTable.AvatarInfo model2 = profile.resources.getAvatar(newTier);
            AnimationStateData questionMarkData = ServiceLocator.getInjector().getInstance(HeroRepository.class).getSkeleton(model2.skeleton);
            // The model and the scene are replaced together because the new AnimationState has to
            // belong to the same skeleton data as the new Skeleton.
            heroView.setModel(new Skeleton(questionMarkData.getSkeletonData()));
            heroView.setScene(new AnimationState(questionMarkData));
            heroView.getScene().setAnimation(0, "idle", true);
        }
        // Runs on every refresh, after any rebuild, so that a freshly built skeleton and an
        // unchanged one both show the current wand and courage state.
        GameUtil.applyHeroState(heroView.getModel(), profile.playerData.isCourageWandVisible(), profile.playerData.isCourageActive());
    }

    /**
     * A four-column grid of right-aligned titles and left-aligned values, two stat pairs per row.
     * The literal label texts are placeholders that refreshBaseStats() overwrites.
     */
    class BaseStatsTable extends Table {
        Label levelValue;
        Label clothValue;
        Label dmgValue;
        Label hpValue;
        Label critDmgValue;
        Label critChanceValue;
        Label prestigeValue;
        Label reincarnationValue;
        Label coinWealthValue;

        public BaseStatsTable() {
            FontAssets fonts = ServiceLocator.getInjector().getInstance(FontAssets.class);
            Label.LabelStyle lstyle = fonts.getLabelStyle();


            defaults().space(8);
            Label title20 = new Label(GameUtil.localize("text_hero_level"), lstyle);
            add(title20).right();
            title20.setFontScale(0.7f);
            add(levelValue = new Label("250", lstyle)).expandX().left();
            levelValue.setFontScale(0.7f);
            Label title15 = new Label(GameUtil.localize("text_hero_cloth"), lstyle);
            add(title15).right();
            title15.setFontScale(0.7f);
            add(clothValue = new Label("", lstyle)).expandX().left();
            clothValue.setFontScale(0.7f);
            row();
            // A one-pixel separator spanning all four columns, between the level/cloth row and the
            // combat stats.
            add(new Image(skin.getDrawable("line_white"))).expandX().fillX().height(1).pad(4).colspan(4);
            row();
            Label title1 = new Label(GameUtil.localize("text_stat_hp_base"), lstyle);
            add(title1).right();
            title1.setFontScale(0.7f);
            add(hpValue = new Label("25000", lstyle)).expandX().left();
            hpValue.setFontScale(0.7f);
            Label title2 = new Label(GameUtil.localize("text_stat_dmg_base"), lstyle);
            add(title2).right();
            title2.setFontScale(0.7f);
            add(dmgValue = new Label("1000", lstyle)).expandX().left();
            dmgValue.setFontScale(0.7f);
            row();
            Label title3 = new Label(GameUtil.localize("text_stat_cridmg_base"), lstyle);
            add(title3).right();
            title3.setFontScale(0.7f);
            add(critDmgValue = new Label("100%", lstyle)).expandX().left();
            critDmgValue.setFontScale(0.7f);
            Label title4 = new Label(GameUtil.localize("text_stat_crichance_base"), lstyle);
            add(title4).right();
            title4.setFontScale(0.7f);
            add(critChanceValue = new Label("5%", lstyle)).expandX().left();
            critChanceValue.setFontScale(0.7f);
            row();
            Label title21 = new Label(GameUtil.localize("text_stat_prestige"), lstyle);
            add(title21).right();
            title21.setFontScale(0.7f);
            add(prestigeValue = new Label("2", lstyle)).expandX().left();
            prestigeValue.setFontScale(0.7f);
            Label title22 = new Label(GameUtil.localize("text_stat_reincarnation"), lstyle);
            add(title22).right();
            title22.setFontScale(0.7f);
            add(reincarnationValue = new Label("3", lstyle)).expandX().left();
            reincarnationValue.setFontScale(0.7f);
            row();
            Label title35 = new Label(GameUtil.localize("text_stat_coin_wealth"), lstyle);
            add(title35).right();
            title35.setFontScale(0.7f);
            add(coinWealthValue = new Label("20%", lstyle)).expandX().left();
            coinWealthValue.setFontScale(0.7f);
            // Two empty cells complete the last row to four columns, so the coin wealth pair lines
            // up with the pairs above it.
            add();
            add();
            row();
        }

        /**
         * The displayed level is the swordsman's level in foreign land and the hero level
         * elsewhere, and the hp and damage shown come from the stage data at that level. The cloth
         * count always walks hero levels 1..heroLevel and counts every change of resId between
         * consecutive non-null configs. For example, resIds 1,1,2,2,3 give 3, and 1,2,1 also gives
         * 3 because a repeated id counts again after a change. A null config is skipped without
         * resetting lastResId. A hero level of 0 gives 0.
         */
        void refreshBaseStats() {
            PlayerProfile profile = ServiceLocator.getInjector().getInstance(PlayerProfile.class);
            StageStats statsHelper = ServiceLocator.getInjector().getInstance(StageStats.class);
            int level;
            if (profile.playerData.foreignLand) {
                level = profile.playerData.swordsman.getLevel();
            } else {
                level = profile.playerData.getHeroLevel();
            }
            PetTable.PetLevel model1 = statsHelper.getStageData(level);
            int reincarnationCount = profile.playerData.getReincarnationCount();
            int heroLevel = profile.playerData.getHeroLevel();
            int uniqueAvatarCount = 0;
            int lastResId = 0;
            for (int i = 1; i <= heroLevel; i++) {
                PetTable.PetLevel config = profile.heroes.getLevel(i);
                if (config != null) {
                    int resId = config.resId;
                    if (resId != lastResId) {
                        uniqueAvatarCount++;
                        lastResId = resId;
                    }
                }
            }
            int bonusPercent = profile.playerData.getCoinBonusPercent();
            int[] caps = profile.gameConfig.maxReincarnationCoinBonus;
            // The reincarnation count is clamped to the last index. With four caps and 7
            // reincarnations, index 3 is used, so every count past the end shares the final cap.
            int cap = caps[Math.min(reincarnationCount, caps.length - 1)];
            // [GREEN]...[] is libGDX colour markup. It is drawn as colour only when markup is
            // enabled on the font; otherwise the tags appear as text.
            levelValue.setText(String.format("%d / [GREEN]%d[]", level, statsHelper.getMaxLevel()));
            clothValue.setText(String.format("%d",uniqueAvatarCount));
            dmgValue.setText(GameUtil.formatNumberShort(model1.damage));
            hpValue.setText(GameUtil.formatNumberShort(model1.hp));
            // The crit damage and crit chance values are fixed numbers and do not come from the
            // stage data.
            critDmgValue.setText(String.format("%d%%",300));
            critChanceValue.setText(String.format("%d%%",1));
            prestigeValue.setText(String.valueOf(profile.playerData.prestigeCount));
            reincarnationValue.setText(String.valueOf(reincarnationCount));
            // With a bonus of 35 and a cap of 50 this shows "35% / 50%", with the cap in green.
            coinWealthValue.setText(String.format("%d%% / [GREEN]%d%%[]",bonusPercent,cap));
        }
    }

    /**
     * A title row spanning three columns, then a column of hero bonuses, a thin gold vertical
     * divider and a column of pet bonuses.
     */
    class BonusStatsTable extends Table {
        Label heroHpBonus;
        Label heroDmgBonus;
        Label heroCritDmgBonus;
        Label heroCritChanceBonus;
        Label petHpBonus;
        Label petDmgBonus;
        Label petCritDmgBonus;
        Label petCritChanceBonus;

        public BonusStatsTable() {
            FontAssets loader = ServiceLocator.getInjector().getInstance(FontAssets.class);
            Label.LabelStyle lstyle = loader.getLabelStyle();
            Drawable bg = skin.newDrawable("frame_bg5");
            UiUtils.prepareDrawable(bg);
            setBackground(bg);
            Label title1 = new Label(GameUtil.localize("text_artifact_stat_additional"),loader.getLabelStyle());
            // colspan(3) covers the hero column, the divider and the pet column in the row below.
            add(title1).colspan(3).center().padBottom(10).padTop(5);
            title1.setFontScale(0.8f);
            title1.setColor(Color.valueOf("ffcb21"));
            row();

            final int padding = 8;

            // Pads all four sides of the bonus table by 8.
            pad(padding);


            Table table1 = new Table();
            table1.defaults().space(12).expandX();
            Label title2 = new Label(GameUtil.localize("text_stat_hero_hp"), lstyle);
            table1.add( title2).right();
            title2.setFontScale(0.7f);
            table1.add( heroHpBonus = new Label("+100%", lstyle)).expandX().left();
            heroHpBonus.setFontScale(0.7f);
            table1.row();
            Label title3 = new Label(GameUtil.localize("text_stat_hero_dmg"), lstyle);
            table1.add( title3).right();
            title3.setFontScale(0.7f);
            table1.add( heroDmgBonus = new Label("+100%", lstyle)).expandX().left();
            heroDmgBonus.setFontScale(0.7f);
            table1.row();
            Label title4 = new Label(GameUtil.localize("text_stat_hero_cridmg"), lstyle);
            table1.add( title4).right();
            title4.setFontScale(0.7f);
            table1.add( heroCritDmgBonus = new Label("+100%", lstyle)).expandX().left();
            heroCritDmgBonus.setFontScale(0.7f);
            table1.row();
            Label title5 = new Label(GameUtil.localize("text_stat_hero_crichance"), lstyle);
            table1.add( title5).right();
            title5.setFontScale(0.7f);
            table1.add( heroCritChanceBonus = new Label("+100%", lstyle)).expandX().left();
            heroCritChanceBonus.setFontScale(0.7f);



            Table table2 = new Table();
            table2.defaults().space(12).expandX();
            Label petHpTitle = new Label(GameUtil.localize("text_stat_pet_hp"), lstyle);
            table2.add( petHpTitle).right();
            petHpTitle.setFontScale(0.7f);
            table2.add( petHpBonus = new Label("+100%", lstyle)).expandX().left();
            petHpBonus.setFontScale(0.7f);
            table2.row();

            Label petDmgTitle = new Label(GameUtil.localize("text_stat_pet_dmg"), lstyle);
            table2.add( petDmgTitle).right();
            petDmgTitle.setFontScale(0.7f);
            table2.add( petDmgBonus = new Label("+100%", lstyle)).expandX().left();
            petDmgBonus.setFontScale(0.7f);
            table2.row();

            Label petCritDmgTitle = new Label(GameUtil.localize("text_stat_pet_cridmg"), lstyle);
            table2.add( petCritDmgTitle).right();
            petCritDmgTitle.setFontScale(0.7f);
            table2.add( petCritDmgBonus = new Label("+100%", lstyle)).expandX().left();
            petCritDmgBonus.setFontScale(0.7f);
            table2.row();

            Label petCritChanceTitle = new Label(GameUtil.localize("text_stat_pet_crichance"), lstyle);
            table2.add( petCritChanceTitle).right();
            petCritChanceTitle.setFontScale(0.7f);
            table2.add( petCritChanceBonus = new Label("+100%", lstyle)).expandX().left();
            petCritChanceBonus.setFontScale(0.7f);

            // Both columns get a fixed height of 140, and the divider between them is 120 tall and
            // vertically centred.
            add(table1).expandX().fillX().height(140);

            Image vertical = new Image(skin.newDrawable("white_line_v"));
            add(vertical).width(1).height(120).center();
            vertical.setColor(Color.valueOf("ffcb21"));
            add(table2).expandX().fillX().height(140);
        }
        /**
         * Adds up the fractional bonus from each source for each stat, then shows the total as a
         * whole percentage. With the wand active, the fixed additions are 1.0, 2.0, 4.0 and 0.05
         * for hero hp, damage, crit damage and crit chance, and 1.0, 1.5, 3.0 and 0.03 for the
         * pet. For example, a hero hp of 0.25 from other sources plus the wand's 1.0 shows
         * "+125%".
         */
        void refreshBonuses() {
            EpicArtifactStateResolver epicState =
                    ServiceLocator.getInjector().getInstance(EpicArtifactStateResolver.class);
            HeroStateResolver heroState
                    = ServiceLocator.getInjector().getInstance(HeroStateResolver.class);
            ArtifactStateResolver artifact
                    = ServiceLocator.getInjector().getInstance(ArtifactStateResolver.class);
            BattleState battle
                    = ServiceLocator.getInjector().getInstance(BattleState.class);
            GemPowerManager.GemPowerState gemPower
                    = ServiceLocator.getInjector().getInstance(GemPowerManager.class).getHeroState();
            SuperOrbResolver superOrbs
                    = ServiceLocator.getInjector().getInstance(SuperOrbResolver.class);
            Placeholder rageStats = battle.rageConfig;
            float hpBonus, dmgBonus, critDmgBonus, critChanceBonus;
            float petHpBonus, petDmgBonus, petCritDmgBonus, petCritChanceBonus;
            PlayerProfile profile = ServiceLocator.getInjector().getInstance(PlayerProfile.class);
            PlayerData sd = profile.playerData;
            if (sd.isCourageWand()) {
                // the courage wand bonuses below require the rage config
                Objects.requireNonNull(rageStats);
            }
            // In foreign land, hero bonuses leave out the artifact and gem power terms. The epic
            // artifact, hero state, rage meter and super orb terms still count toward damage.
            if (sd.foreignLand) {
                hpBonus = heroState.hpAdded + superOrbs.heroHp + (sd.isCourageWand() ?  1.0f: 0);
                dmgBonus = epicState.heroDmgPercent + heroState.dmgAdded + battle.rageMeter + superOrbs.heroDmg + (profile.playerData.isCourageWand() ?  2.0f: 0);
                critDmgBonus = heroState.criDmgAdded + superOrbs.heroCriDmg + (profile.playerData.isCourageWand() ?  4.0f: 0);
                // Crit chance has no super orb term in either branch.
                critChanceBonus = heroState.criChanceAdded + (profile.playerData.isCourageWand() ?  0.05f: 0);
            } else {
                hpBonus = heroState.hpAdded + artifact.heroHpAdded + gemPower.hp + superOrbs.heroHp + (sd.isCourageWand() ?  1.0f: 0);
                dmgBonus = epicState.heroDmgPercent + heroState.dmgAdded + artifact.heroDmgAdded + battle.rageMeter  + gemPower.damage + superOrbs.heroDmg+ (profile.playerData.isCourageWand() ?  2.0f: 0);
                critDmgBonus = heroState.criDmgAdded + artifact.heroCriDmgAdded + gemPower.criDmg  + superOrbs.heroCriDmg + (profile.playerData.isCourageWand() ?  4.0f: 0);
                critChanceBonus = heroState.criChanceAdded + artifact.heroCriChanceAdded + gemPower.criChance + (profile.playerData.isCourageWand() ?  0.05f: 0);
            }
            // Math.round(float) returns an int, which is what %d needs. For example, 0.054 * 100 =
            // 5.4 is shown as "+5%".
            heroHpBonus.setText(String.format("+%d%%",Math.round(hpBonus * 100)));
            heroDmgBonus.setText(String.format("+%d%%",Math.round(dmgBonus * 100)));
            heroCritDmgBonus.setText(String.format("+%d%%",Math.round(critDmgBonus * 100)));
            heroCritChanceBonus.setText(String.format("+%d%%",Math.round(critChanceBonus * 100)));
            // Pet bonuses are the same in both branches, using only artifact, super orb and wand
            // terms, with no gem power, hero state or epic artifact contribution.
            petHpBonus = artifact.petHpAdded + superOrbs.dragonHp + (profile.playerData.isCourageWand() ?  1.0f: 0);
            petDmgBonus = artifact.petDmgAdded + superOrbs.dragonDmg + (profile.playerData.isCourageWand() ?  1.5f: 0);
            petCritDmgBonus = artifact.petCriDmgAdded + superOrbs.dragonCriDmg + (profile.playerData.isCourageWand() ?  3.0f: 0);
            petCritChanceBonus = artifact.petCriChanceAdded + (profile.playerData.isCourageWand() ?  0.03f: 0);
            // The this. qualifier is needed because the float locals above shadow the pet label
            // fields of the same names.
            this.petHpBonus.setText(String.format("+%d%%",Math.round(petHpBonus * 100)));
            this.petDmgBonus.setText(String.format("+%d%%",Math.round(petDmgBonus * 100)));
            this.petCritDmgBonus.setText(String.format("+%d%%",Math.round(petCritDmgBonus * 100)));
            this.petCritChanceBonus.setText(String.format("+%d%%",Math.round(petCritChanceBonus * 100)));
        }
    }
}
