/*
 * A dialog that shows the colour dragon's level, a level-up button and two skill rows, and raises
 * that level for diamonds. buildLayout creates the widgets once with placeholder texts.
 * refreshUpgrade fills in the level, cost and skill descriptions from the upgrade-table entry
 * matching profile.playerData.colorDragonLevel, and enables or disables the button. A click checks
 * the local balance and sends action 14 through ServerClient. Only on a successful reply does it
 * spend the currency, raise the level by one, refresh the dialog and post events 1016 and 1007.
 */
package app.artifact;

import app.assets.FontAssets;
import app.assets.HeroRepository;
import app.assets.PlayerProfile;
import app.assets.PopupManager;
import app.assets.SoundPlayer2;
import app.data.table.EggUpgradeTable;
import app.ui.dialog.BaseConfirmDialog;
import app.ui.grid.GridGroup;
import app.ui.widgets.EffectActor;
import app.ui.widgets.UpgradeButton;
import app.util.UiUtils;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import di.EventBus;
import di.ServiceLocator;
import game.skill.GameUtil;
import game.skill.ServerClient;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

public class LevelUpDialog extends BaseConfirmDialog {
    /**
     * Widgets kept in fields because refreshUpgrade rewrites them after layout.
     */
    SkillRow heroSkillRow;
    SkillRow petSkillRow;
    EffectActor petView;
    Label levelLabel;
    UpgradeButton upgradeButton;

    /**
     * Used to open the shop popups when a click finds too little currency.
     */
    PopupManager game;

    /**
     * Field initializers such as upgradeListener run before this constructor body, so the listener
     * already exists when buildLayout attaches it.
     */
    public LevelUpDialog(final PopupManager screen) {
        super(screen.getSkin());
        game = screen;
        buildLayout();
    }

    /**
     * Creates widgets only. The level text, button cost and skill descriptions stay as
     * placeholders until refreshUpgrade runs.
     */
    private void buildLayout() {
        FontAssets fontAssets = ServiceLocator.get().getInstance(FontAssets.class);
        Table table = new Table();

        Table headerTable = new Table();
        Drawable background = skin.newDrawable("hero_info_bg");
        UiUtils.prepareDrawable(background);
        headerTable.setBackground(background);

        // === header area ===
        HeroRepository repo = ServiceLocator.get().getInstance(HeroRepository.class);
        // The header pet is the "colour_dragon" skeleton looping its "fly" animation.
        AnimationStateData petData = repo.getSkeleton("colour_dragon");

        petView = new EffectActor(fontAssets.batchPool, new Skeleton(petData.getSkeletonData()), new AnimationState(petData));
        petView.getScene().setAnimation(0, "fly", true);
        petView.setOffset(40, 37);

        VerticalGroup headerInfo = new VerticalGroup();
        headerInfo.space(10.0f);
        headerInfo.left();
        Label petNameLabel = new Label(GameUtil.getString("pet_name_color"), fontAssets.getLabelStyle());
        headerInfo.addActor(petNameLabel);
        petNameLabel.setFontScale(0.8f);
        petNameLabel.setColor(Color.valueOf("bf87da"));
        headerInfo.addActor(levelLabel = new Label(GameUtil.getString("tip_level_unknown"), fontAssets.getLabelStyle()));
        levelLabel.setFontScale(0.8f);
        // Four static star images; nothing in this class changes them later.
        GridGroup starLayout = new GridGroup(1, 4);
        starLayout.setSpacing(5, 0);
        for (int y = 0; y < 4; ++y) {
            starLayout.addActor(new Image(skin.getDrawable("ic_star_small")));
        }
        headerInfo.addActor(starLayout);

        Table pointTable = new Table();
        pointTable.pad(10.0f);
        Drawable bg = skin.newDrawable("frame_bg3");
        UiUtils.prepareDrawable(bg);
        pointTable.setBackground(bg);
        pointTable.defaults().space(5.0f).expandX().center();
        // The hp, damage and crit-damage values are local labels, so refreshUpgrade does not touch
        // them.
        pointTable.add(new Image(skin.getDrawable("hp"), Scaling.fit)).size(25);
        {
            Label hp = new Label(" ???? ", fontAssets.getLabelStyle());
            pointTable.add(hp);
            hp.setFontScale(0.8f);
        }
        pointTable.row();
        pointTable.add(new Image(skin.getDrawable("sword_icon"), Scaling.fit)).size(25);
        {
            Label dmg = new Label(" ???? ", fontAssets.getLabelStyle());
            pointTable.add(dmg);
            dmg.setFontScale(0.8f);
        }
        pointTable.row();
        pointTable.add(new Image(skin.getDrawable("ic_cirhit_dmg"), Scaling.fit)).size(25);
        {
            Label critDmg = new Label(" ???? ", fontAssets.getLabelStyle());
            pointTable.add(critDmg);
            critDmg.setFontScale(0.8f);
        }

        // Starts with the ordinary diamond icon. refreshUpgrade swaps in the pink one when the
        // next level is 4 and flag 16 is set.
        upgradeButton = new UpgradeButton();
        upgradeButton.setIcon(skin.getDrawable("diamond"));
        upgradeButton.setTitle(GameUtil.getString("text_levelup"));
        upgradeButton.addListener(upgradeListener);
        upgradeButton.setPurpleBackground();

        headerTable.add(petView).size(80, 75).pad(50);
        headerTable.add(headerInfo).padLeft(20.0f).padRight(40.0f);
        headerTable.add(pointTable).expandX().center().width(200).padTop(15).padBottom(15);
        headerTable.add(upgradeButton).padLeft(40.0f).padRight(40.0f).size(180, 100);

        table.defaults().expandX().fillX().space(8);

        // === body area ===
        table.add(headerTable).height(150);
        table.row();
        // Each skill row gets its icon and title right after creation; its description comes from
        // refreshUpgrade.
        table.add(heroSkillRow = new SkillRow()).height(150);
        table.row();
        heroSkillRow.icon.setDrawable(skin.getDrawable("tk_icon14"));
        heroSkillRow.titleLabel.setText(GameUtil.getString("skill_talent_color"));

        table.add(petSkillRow = new SkillRow()).height(150);
        table.row();
        petSkillRow.icon.setDrawable(skin.getDrawable("color_contract_icon"));
        petSkillRow.titleLabel.setText(GameUtil.getString("pet_color_contract_skill_name"));

        setContent(table, 90, 50, 10, 50);
        resetButtons();
        setMinSize(600, 560);
        setMessage(GameUtil.getString("pet_name_color"));
    }

    ClickListener upgradeListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // Disabled covers the maxed, missing-entry and missing-flag states that refreshUpgrade
            // sets.
            if (upgradeButton.isDisabled()) return;
            PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
            ServerClient serverClient = ServiceLocator.get().getInstance(ServerClient.class);
            // Looks up the current table entry. A missing current entry or a missing next entry
            // ends the click silently, so the last level is never sent even if the button were
            // enabled.
            EggUpgradeTable.EggUpgradeEntry entry = profile.colorDragons.findById(profile.playerData.colorDragonLevel.get());
            if (entry == null || profile.colorDragons.findById(entry.level + 1) == null) {
                return;
            }
            // The balance is checked here but charged only in the server callback, at the current
            // entry's levelupCost. Entry level 2 needs ordinary diamonds; level 3 needs pink
            // diamonds.
            boolean diamondEnough = entry.level < 3 ? profile.playerData.getDiamond() >= entry.levelupCost : profile.playerData.getPinkDiamond() >= entry.levelupCost;
            if (!diamondEnough) {
                // Only level 3 opens the pink diamond shop; any other shortage shows the diamond
                // shortage popup.
                if (entry.level == 3) {
                    game.showPinkDiamondShop();
                } else {
                    game.showDiamondShortage();
                }
                return;
            }
            // Final copy for the callback, which reads its level and cost after the reply arrives.
            final EggUpgradeTable.EggUpgradeEntry egg = entry;
            // upgrade color dragon
            ActionParams message = new ActionParams(14);
            message.paramInt1 = entry.level;
            message.paramInt2 = profile.playerData.getStat(0, 0);
            // Nothing in this dialog changes on a failed reply; level and currency stay as they
            // were.
            serverClient.connectServer(message, true, new ServerClient.ConnectCallback() {
                @Override
                public void onSuccess(ActivityRecord response) {
                    // The spend methods report success. If the balance dropped after the click,
                    // the level stays unchanged even though the server accepted.
                    boolean ok = egg.level < 3 ? profile.playerData.spendDiamond(egg.levelupCost, 17) : profile.playerData.spendPinkDiamond(egg.levelupCost, 11);
                    if (ok) {
                        // The level is raised before refreshUpgrade so the refresh reads the new
                        // entry.
                        profile.playerData.colorDragonLevel.add(1);
                        refreshUpgrade();

                        GameUtil.showTip(GameUtil.getString("text_levelup"));
                        ServiceLocator.get().getInstance(SoundPlayer2.class).playSfx("sfx_upgrade_epic_artifact.mp3");
                        // These events are posted only after the level has actually changed.
                        ServiceLocator.get().getInstance(EventBus.class).post(1016, null);
                        ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
                    }
                }

                @Override
                public void onFailure(ActivityRecord response) {

                }
            });
        }
    };

    /**
     * Call after construction and whenever the colour dragon level may have changed.
     */
    public void refreshUpgrade() {
        PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
        EggUpgradeTable.EggUpgradeEntry current = profile.colorDragons.findById(profile.playerData.colorDragonLevel.get());
        // With no entry for the stored level, the button is disabled with the max text and the
        // level label reverts to its placeholder; the skill descriptions are left as they were.
        if (current == null) {
            upgradeButton.setDisabled(true);
            upgradeButton.setCoinText(GameUtil.getString("text_max"));
            levelLabel.setText(GameUtil.getString("tip_level_unknown"));
            return;
        }

        EggUpgradeTable.EggUpgradeEntry next = profile.colorDragons.findById(current.level + 1);
        // The last table entry: shown as maxed.
        if (next == null) {
            upgradeButton.setDisabled(true);
            upgradeButton.setCoinText(GameUtil.getString("text_max"));
        } else if (next.level == 4) {
            if (!profile.playerData.hasUfFlag(16)) {
                upgradeButton.setDisabled(true);
                upgradeButton.setCoinText(GameUtil.getString("text_max"));
            } else {
                upgradeButton.setDisabled(false);
                upgradeButton.setIcon(skin.getDrawable("diamond_pink"));
                // Shows the current entry's levelupCost, which is the price of going from the
                // current level to the next.
                upgradeButton.setCoinText(String.valueOf(current.levelupCost));
            }
        } else {
            upgradeButton.setDisabled(false);
            upgradeButton.setIcon(skin.getDrawable("diamond"));
            upgradeButton.setCoinText(String.valueOf(current.levelupCost));
        }
        // Filled whenever a current entry exists, even when the button is disabled.
        levelLabel.setText(GameUtil.format("tip_lv", new Object[]{current.level}));
        petSkillRow.descLabel.setText(GameUtil.format("pet_color_contract_skill_desc", new Object[]{current.eggDiamond}));
        heroSkillRow.descLabel.setText(GameUtil.format("skill_talent_color_desc", new Object[]{current.speedUp}));
    }

    /**
     * A row of icon, title and wrapped description. The constructor's icon and texts are defaults
     * that LevelUpDialog replaces.
     */
    private class SkillRow extends Table {
        Image icon;
        Label titleLabel;
        Label descLabel;

        public SkillRow() {
            FontAssets assets = ServiceLocator.get().getInstance(FontAssets.class);
            Skin skin = assets.getSkin();

            Drawable background = skin.newDrawable("skill_info_bg");
            UiUtils.prepareDrawable(background);
            setBackground(background);

            add(icon = new Image(skin.getDrawable("tk_icon11"))).pad(10).size(98).padLeft(30);
            Table textTable = new Table();
            textTable.add(titleLabel = new Label(GameUtil.getString("text_copy_contract"), assets.getLabelStyle()));
            titleLabel.setFontScale(0.9f);
            textTable.add().expandX().left().padLeft(10);
            textTable.row();
            // A fixed 610 by 70 area with top-left alignment, so long descriptions wrap inside it
            // at 0.7 font scale.
            textTable.add(descLabel = new Label(GameUtil.getString("tip_nana_skill_desc"), assets.getLabelStyle())).width(610).height(70).colspan(2).left().padTop(5);
            descLabel.setAlignment(Align.topLeft);
            descLabel.setWrap(true);
            descLabel.setFontScale(0.7f);

            add(textTable).padLeft(20).expandX().fillX();

            Label.LabelStyle lsTalent = new Label.LabelStyle(assets.getFont(), Color.WHITE);
            lsTalent.background = skin.newDrawable("talnet_skill_deco");
            lsTalent.background.setLeftWidth(18);
            lsTalent.background.setRightWidth(10);
            lsTalent.background.setTopHeight(6);
            lsTalent.background.setBottomHeight(6);
            lsTalent.fontColor = Color.valueOf("f7cc1f");
        }
    }
}
