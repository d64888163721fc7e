/*
 * Shows the swordsman hero's stats in a confirm dialog, with an animated avatar, a button that
 * opens the big-sword dialog, and a grid of caption and value labels. The constructor builds the
 * layout once, using profile and stage data from the service locator to choose the first avatar.
 * updateValues then fills the grid, because the labels start with placeholder text, and keeps the
 * avatar in step with the hero. currentLevel holds the role id of the loaded avatar, so the
 * skeleton is rebuilt only when that id changes.
 */
package app.ui.dialog;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;

import app.artifact.StageStats;
import app.assets.FontAssets;
import app.assets.HeroRepository;
import app.assets.PlayerProfile;
import app.assets.PopupManager;
import app.assets.SoundPlayer2;
import app.data.table.AvatarTable;
import app.data.table.TowerConfigs;
import app.artifact.BattleState;
import ui.touch.TouchTextButton;
import app.ui.widgets.EffectActor;
import app.util.UiUtils;
import di.ServiceLocator;
import game.skill.GameUtil;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;

public class HeroStatPanel extends BaseConfirmDialog
{
    /**
     * Stat grid whose labels are overwritten on each updateValues call.
     */
    StatTable statTable;
    /**
     * Kept for the dialog's lifetime; updateValues swaps its model and scene in place, so the
     * actor keeps its table cell.
     */
    EffectActor heroActor;
    /**
     * Added with addActor rather than as a table cell, so it keeps its fixed position and the
     * table layout does not move it.
     */
    TouchTextButton swordButton;

    /**
     * Holds a role id (avatar id) taken from a level entry, not a level number; it is compared
     * against the role of the current level.
     */
    int currentLevel;
    /**
     * Supplies the skin and opens the big-sword dialog from the button's click handler.
     */
    PopupManager screen;

    public HeroStatPanel(PopupManager screen) {
        super(screen.getSkin());
        this.screen = screen;

        // buildLayout reads the inherited skin, so it must run after the super call has received
        // it.
        buildLayout();
    }

    /**
     * Assembles one content row: the avatar cell, the free-floating sword button, then the stat
     * grid, which takes the remaining width. The row is then passed to the dialog base.
     */
    private void buildLayout() {
        FontAssets fonts = ServiceLocator.getDefault().getInstance(FontAssets.class);
        HeroRepository heroRepository = ServiceLocator.getDefault().getInstance(HeroRepository.class);

        Table content = new Table();

        PlayerProfile profile = ServiceLocator.getDefault().getInstance(PlayerProfile.class);
        StageStats stageStats = ServiceLocator.getDefault().getInstance(StageStats.class);
        // The first avatar comes from the reward entry for the current swordsman level. Its roleId
        // also seeds currentLevel, so the first updateValues call reloads nothing if the role is
        // unchanged.
        TowerConfigs.TowerLevel lvinfo = stageStats.getRewardFor(profile.playerData.swordsman.getLevel());
        currentLevel = lvinfo.roleId;

        Drawable bg = skin.newDrawable("frame_bg4");
        UiUtils.fitDrawable(bg);
        content.setBackground(bg);

        // The skeleton data is shared through the repository. A fresh Skeleton and AnimationState
        // are made here, so this actor has its own pose and animation tracks.
        AnimationStateData skeleton = heroRepository.getSkeleton(profile.resources.getAvatar(lvinfo.roleId).skeleton);
        Skeleton model = new Skeleton(skeleton.getSkeletonData());
        AnimationState scene = new AnimationState(skeleton);
        heroActor = new EffectActor(fonts.batchPool, model, scene);
        // Track 0 loops idle; without this the new AnimationState would have no animation to play.
        heroActor.getScene().setAnimation(0, "idle", true);
        // 49 and 66 are half of the 98 by 133 cell set below (133 / 2 rounded down).
        heroActor.setOffset(49, 66);
        // The badge is applied to this model and again on every updateValues call, including after
        // a model swap.
        GameUtil.applySkillBadge(heroActor.getModel());
        content.add(heroActor).size(98, 133).center().pad(0, 60, 15, 60);

        // Only up and font are set, so the button shows the same background when pressed or
        // disabled.
        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
        Drawable bg2 = skin.newDrawable("btn_bg_purple");
        UiUtils.fitDrawable(bg2);
        style.up = bg2;
        style.font = fonts.getMainFont();

        swordButton = new TouchTextButton(GameUtil.localize("text_big_sword"), style);
        swordButton.setSize(150, 40);
        swordButton.getLabel().setFontScale(0.8f);
        swordButton.setPosition(45, 15);
        swordButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The click sound plays before the dialog opens.
                ServiceLocator.getDefault().getInstance(SoundPlayer2.class).playClick();
                screen.showBigSwordDialog2();
            }
        });
        content.addActor(swordButton);

        statTable = new StatTable();
        // No row() call comes before this, so the grid sits to the right of the avatar in the same
        // row and expands to fill the space left.
        content.add(statTable).expand().fill().pad(10, 20, 10, 20);

        setContent(content, 80, 40, 20, 40);
        resetButtons();
        setMinSize(730, 350);

        setMessage(GameUtil.localize("text_hero_stat_data"));
    }

    /**
     * Refreshes the grid and the button's visibility, then rebuilds the avatar only on a role
     * change. For example, if the current level maps to roleId 3 while currentLevel is 2, a
     * skeleton is built from avatar 3 and idle restarts. If the role is still 2, the running
     * animation continues untouched.
     */
    public void updateValues() {
        PlayerProfile profile = ServiceLocator.getDefault().getInstance(PlayerProfile.class);
        statTable.refreshValues();
        // The sword button (its preview and hide toggle) is shown only once the sword is bought.
        swordButton.setVisible(profile.playerData.swordsman.bigSword);
        TowerConfigs.TowerLevel info = profile.getSwordman().getByLevel(profile.playerData.swordsman.getLevel());

        if (info.roleId != currentLevel) {
            currentLevel = info.roleId;

            AvatarTable.AvatarInfo avatarInfo = profile.resources.getAvatar(currentLevel);
            AnimationStateData skeleton = ServiceLocator.getDefault().getInstance(HeroRepository.class).getSkeleton(avatarInfo.skeleton);

            // Model and scene are replaced together from the same AnimationStateData, so the
            // skeleton and its animation state belong to the same avatar.
            heroActor.setModel(new Skeleton(skeleton.getSkeletonData()));
            heroActor.setScene(new AnimationState(skeleton));
            // A new AnimationState has no tracks, so idle must be set again or the avatar would
            // stand still.
            heroActor.getScene().setAnimation(0, "idle", true);
        }

        GameUtil.applySkillBadge(heroActor.getModel());
    }

    /**
     * Four columns per row: a right-aligned caption and a left-aligned value, twice. Every label
     * is drawn at 0.7 font scale.
     */
    class StatTable extends Table
    {
        Label levelValue;
        Label clothValue;
        Label hpValue;
        Label dmgValue;
        Label critDmgValue;
        Label critChanceValue;
        Label prestigeValue;
        Label prestigeLevelValue;
        Label coinBonusValue;

        public StatTable() {
            FontAssets fonts = ServiceLocator.getDefault().getInstance(FontAssets.class);
            Label.LabelStyle fontStyle = fonts.getLabelStyle();

            // Sets an 8-pixel gap around every cell added after this call.
            defaults().space(8f);

            Label label = new Label(GameUtil.localize("text_hero_level"), fontStyle);
            add(label).right();
            label.setFontScale(0.7f);
            // The placeholder text only sizes the label until refreshValues replaces it.
            levelValue = new Label("250", fontStyle);
            add(levelValue).expandX().left();
            levelValue.setFontScale(0.7f);

            label = new Label(GameUtil.localize("text_hero_cloth"), fontStyle);
            add(label).right();
            label.setFontScale(0.7f);
            clothValue = new Label("", fontStyle);
            add(clothValue).expandX().left();
            clothValue.setFontScale(0.7f);
            row();

            // The divider spans all four columns at 1 pixel high and stretches across the grid's
            // width.
            add(new Image(HeroStatPanel.this.skin.getDrawable("line_white"))).expandX().fillX().height(1).pad(4, 4, 4, 4).colspan(4);
            row();

            label = new Label(GameUtil.localize("text_stat_hp_base"), fontStyle);
            add(label).right();
            label.setFontScale(0.7f);
            hpValue = new Label("25000", fontStyle);
            add(hpValue).expandX().left();
            hpValue.setFontScale(0.7f);

            label = new Label(GameUtil.localize("text_stat_dmg_base"), fontStyle);
            add(label).right();
            label.setFontScale(0.7f);
            dmgValue = new Label("1000", fontStyle);
            add(dmgValue).expandX().left();
            dmgValue.setFontScale(0.7f);
            row();

            label = new Label(GameUtil.localize("text_stat_cridmg_base"), fontStyle);
            add(label).right();
            label.setFontScale(0.7f);
            critDmgValue = new Label("100%", fontStyle);
            add(critDmgValue).expandX().left();
            critDmgValue.setFontScale(0.7f);

            label = new Label(GameUtil.localize("text_stat_crichance_base"), fontStyle);
            add(label).right();
            label.setFontScale(0.7f);
            critChanceValue = new Label("5%", fontStyle);
            add(critChanceValue).expandX().left();
            critChanceValue.setFontScale(0.7f);
            row();

            label = new Label(GameUtil.localize("text_stat_prestige"), fontStyle);
            add(label).right();
            label.setFontScale(0.7f);
            prestigeValue = new Label("2", fontStyle);
            add(prestigeValue).expandX().left();
            prestigeValue.setFontScale(0.7f);

            label = new Label(GameUtil.localize("text_stat_prestige_level"), fontStyle);
            add(label).right();
            label.setFontScale(0.7f);
            prestigeLevelValue = new Label("3", fontStyle);
            add(prestigeLevelValue).expandX().left();
            prestigeLevelValue.setFontScale(0.7f);
            row();

            label = new Label(GameUtil.localize("text_stat_coin_silver_wealth"), fontStyle);
            add(label).right();
            label.setFontScale(0.7f);
            coinBonusValue = new Label("20%", fontStyle);
            add(coinBonusValue).expandX().left();
            coinBonusValue.setFontScale(0.7f);

            // Two empty cells complete the last row, so the coin bonus pair lines up with the
            // four-column rows above.
            add();
            add();
            row();
        }

        /**
         * Reads the level entry, the prestige level, the outfit count and the wealth multiplier
         * from the battle session's item stats and level config. Everything else comes from the
         * player profile.
         */
        void refreshValues() {
            PlayerProfile profile = ServiceLocator.getDefault().getInstance(PlayerProfile.class);
            BattleState session = ServiceLocator.getDefault().getInstance(BattleState.class);

            TowerConfigs.TowerLevel info = session.itemStats.getRewardFor(profile.playerData.swordsman.getLevel());
            // The swordsman level that the next prestige needs.
            int prestigeLevel = session.itemStats.getMaxEnergy();

            Array<TowerConfigs.TowerLevel> swordLevels = profile.getSwordman().getLevels();
            // Only the first info.level entries are scanned, capped at the list size so get(i)
            // stays in range.
            int levelCount = Math.min(swordLevels.size, info.level);
            int clothCount = 0;
            int lastCloth = 0;
            // Counts changes of roleId along the list, starting from 0. For example, roleIds
            // 1,1,2,2,3 give 3. A leading 0 is not counted, and returning to an earlier id counts
            // again, because only the previous id is compared.
            for (int i = 0; i < levelCount; i++) {
                if (swordLevels.get(i).roleId != lastCloth) {
                    clothCount += 1;
                    lastCloth = swordLevels.get(i).roleId;
                }
            }

            // [GREEN]...[] is libGDX color markup; it renders as color only if the font has markup
            // enabled, and otherwise shows as literal text.
            levelValue.setText(String.format("%d / [GREEN]%d[]", profile.playerData.swordsman.getLevel(), session.itemStats.getMaxStage()));
            clothValue.setText(String.format("%d", clothCount));
            dmgValue.setText(GameUtil.formatNumberShort(info.damage));
            hpValue.setText(GameUtil.formatNumberShort(info.hp));
            // Crit damage and crit chance are written as the constants 300% and 1%, independent of
            // the profile.
            critDmgValue.setText(String.format("%d%%", 300));
            critChanceValue.setText(String.format("%d%%", 1));
            prestigeValue.setText(String.valueOf(profile.playerData.swordsman.getPrestige()));
            prestigeLevelValue.setText(String.valueOf(prestigeLevel));
            // Total wealth multiplier as a whole percent, truncated: the prestige bonus plus the
            // coin wealth extend skill. For example, 0.15 and 0.05 give (1.2 * 100) = 120%.
            coinBonusValue.setText(String.format("%d%%", (int) ((session.levelConfig.timeScale + session.levelConfig.boostC + 1) * 100)));
        }
    }
}
