/*
 * Shows the color dragon egg's details and lets the player buy it. buildUi() lays out three
 * panels: a header with the egg image and rows for price, hatch time and category, then a
 * talent-skill panel, then a contract-skill panel. It keeps references to the labels that can
 * change. refresh() reads the player profile and the store config to fill the two description
 * labels, the price label and the OK button text, so it has to run before the dialog is shown.
 * result() does nothing while colorDragonLevel is above zero; otherwise it starts a purchase of
 * the same store item.
 */
package app.ui.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import app.assets.FontAssets;
import app.assets.GameConfig;
import app.assets.PlayerProfile;
import app.assets.PopupManager;
import app.data.table.EggUpgradeTable;
import app.data.table.StoreConfigs;
import app.util.UiUtils;
import game.skill.GameUtil;
import di.ServiceLocator;

public class EggInfoDialog extends BaseConfirmDialog {
    /**
     * Sits on top of the contract panel at a fixed position rather than in a table cell.
     */
    Image colorIcon;

    Label priceLabel;

    Label timeLabel;

    Label categoryLabel;

    Label talentLabel;

    Label talentDescLabel;

    Label contractSkillLabel;

    Label contractDescLabel;

    Label priceTitleLabel;

    public EggInfoDialog(PopupManager context) {
        super(context.getSkin());
        buildUi();
    }

    private void buildUi() {
        FontAssets assets = ServiceLocator.getInjector().getInstance(FontAssets.class);
        Table content = new Table();

        Table colorEggGroup = new Table();
        colorEggGroup.pad(6);
        // newDrawable returns a copy of the skin drawable, so whatever UiUtils.prepare changes
        // affects only this panel's background and not the shared skin entry; the same pattern is
        // repeated for the other two panels.
        Drawable drawable1 = skin.newDrawable("frame_bg1");
        UiUtils.prepare(drawable1);
        colorEggGroup.setBackground(drawable1);

        Table infoTable = new Table();
        infoTable.defaults().space(6);

        priceTitleLabel = new Label(GameUtil.localize("tip_egg_price"), assets.getLabelStyle());
        // The fixed 110-wide title column keeps the icons and values of all three rows lined up.
        infoTable.add(priceTitleLabel).width(110);
        priceTitleLabel.setFontScale(0.8f);
        infoTable.add(new Image(skin.getDrawable("ic_money"), Scaling.fit)).size(28);
        // "$8" is only initial text: refresh() replaces it only when the store item has a non-null
        // modifyPrice.
        priceLabel = new Label("$8", assets.getLabelStyle());
        infoTable.add(priceLabel).left();
        priceLabel.setFontScale(0.8f);
        priceLabel.setColor(Color.valueOf("ffbb34"));

        infoTable.row();

        Label hatchTitle1 = new Label(GameUtil.localize("tip_incubation_time"), assets.getLabelStyle());
        infoTable.add(hatchTitle1).width(110);
        hatchTitle1.setFontScale(0.8f);
        infoTable.add(new Image(skin.getDrawable("ic_time"), Scaling.fit)).size(28);
        // refresh() rewrites neither this label nor categoryLabel, so both keep the text set here.
        timeLabel = new Label("00:00:00", assets.getLabelStyle());
        infoTable.add(timeLabel).expandX().left();
        timeLabel.setFontScale(0.8f);
        timeLabel.setColor(Color.valueOf("5be77f"));

        infoTable.row();
        Label categoryTitle = new Label(GameUtil.localize("tip_dragon_category"), assets.getLabelStyle());
        infoTable.add(categoryTitle).width(110);
        categoryTitle.setFontScale(0.8f);
        infoTable.add(new Image(skin.getDrawable("ic_star_small"), Scaling.fit)).size(28);
        categoryLabel = new Label(GameUtil.localize("text_category_epic"), assets.getLabelStyle());
        infoTable.add(categoryLabel).expandX().left();
        categoryLabel.setFontScale(0.8f);

        // The egg image sits left of the info table, and expand().fill() gives the info table the
        // remaining width.
        colorEggGroup.add(new Image(skin.getDrawable("egg_color"), Scaling.fit)).size(110).pad(10);
        colorEggGroup.add(infoTable).expand().fill();

        Table infoGroup1 = new Table();
        infoGroup1.pad(10);
        Drawable drawable2 = skin.newDrawable("frame_bg2");
        UiUtils.prepare(drawable2);
        infoGroup1.setBackground(drawable2);
        Table t1 = new Table();
        t1.defaults().space(9);

        t1.add(new Image(skin.getDrawable("pleft"))).width(12);
        Label tl1 = new Label(GameUtil.localize("text_talent_skill"), assets.getLabelStyle());
        t1.add(tl1);
        tl1.setFontScale(0.8f);
        tl1.setColor(Color.valueOf("393029"));
        talentLabel = new Label(GameUtil.localize("skill_talent_color"), assets.getLabelStyle());
        t1.add(talentLabel);
        talentLabel.setFontScale(0.8f);
        t1.add(new Image(skin.getDrawable("pright"))).width(12);
        // This empty expanding cell pushes the title parts to the left and makes the first row
        // five cells wide, which the description's colspan(5) below matches.
        t1.add().expandX();
        t1.row();
        talentDescLabel = new Label(GameUtil.localize("skill_talent_color_desc"), assets.getLabelStyle());
        // A fixed 450 by 90 box with wrapping and top-left alignment lets long localized text wrap
        // inside the box instead of widening the panel.
        t1.add(talentDescLabel).size(450, 90).colspan(5).padRight(20);
        talentDescLabel.setFontScale(0.6f);
        talentDescLabel.setWrap(true);
        talentDescLabel.setAlignment(Align.topLeft);

        infoGroup1.add(new Image(skin.getDrawable("tk_icon14"), Scaling.fit)).pad(10);
        infoGroup1.add(t1).expandX().fillX();

        Table infoGroup2 = new Table();
        infoGroup2.pad(10);
        Drawable drawable3 = skin.newDrawable("frame_bg3");
        UiUtils.prepare(drawable3);
        infoGroup2.setBackground(drawable3);
        Table t2 = new Table();
        t2.defaults().space(9);
        t2.add(new Image(skin.getDrawable("pleft"))).width(12);
        Label tl2 = new Label(GameUtil.localize("text_contract_skill"), assets.getLabelStyle());
        t2.add(tl2);
        tl2.setFontScale(0.8f);
        tl2.setColor(Color.valueOf("393029"));
        contractSkillLabel = new Label(GameUtil.localize("pet_color_contract_skill_name"), assets.getLabelStyle());
        t2.add(contractSkillLabel);
        contractSkillLabel.setFontScale(0.8f);
        t2.add(new Image(skin.getDrawable("pright"))).width(12);
        t2.add().expandX();
        t2.row();

        contractDescLabel = new Label(GameUtil.localize("pet_color_contract_skill_desc"), assets.getLabelStyle());
        t2.add(contractDescLabel).size(450, 70).colspan(5).padRight(20);
        contractDescLabel.setFontScale(0.6f);
        contractDescLabel.setWrap(true);
        contractDescLabel.setAlignment(Align.topLeft);

        infoGroup2.add(new Image(skin.getDrawable("contract_book"), Scaling.fit)).pad(10).padTop(40);
        infoGroup2.add(t2).expandX().fillX();

        // The icon is packed to its drawable size and placed at (26, 60) in infoGroup2's own
        // coordinates; addActor bypasses the table cells, so the table's layout never moves it.
        colorIcon = new Image(skin.getDrawable("color_contract_icon"), Scaling.fit);
        colorIcon.pack();
        colorIcon.setPosition(26, 60);

        infoGroup2.addActor(colorIcon);

        content.defaults().space(10);
        content.add(colorEggGroup).expandX().fillX();
        content.row();
        content.add(infoGroup1).expandX().fillX();
        content.row();
        // Only the contract panel gets a fixed height of 150; the other two take their preferred
        // height.
        content.add(infoGroup2).expandX().fillX().height(150);

        setContent(content, 80, 40, 10, 40);
        removeButtons(false, true);

        setMessage(GameUtil.localize("pet_name_color"));
    }

    /**
     * Call this after construction and before showing; buildUi only sets defaults, and this is
     * where the profile's values get in.
     */
    public void refresh() {
        PlayerProfile profile = ServiceLocator.getInjector().getInstance(PlayerProfile.class);
        StoreConfigs.StoreItem storeItem = profile.stores.findByIdentify("dragon_color");
        int colorCount = profile.playerData.colorDragonLevel.get();
        // Level 0 is clamped to 1, so entry 1's stats show before the egg is bought: level 0 gives
        // findById(1), level 3 gives findById(3). If no entry is found, both description labels
        // keep their previous text.
        EggUpgradeTable.EggUpgradeEntry entry = profile.colorDragons.findById(Math.max(1, colorCount));
        if (entry != null) {
            // The format keys are filled with the entry's speedUp and eggDiamond values
            // respectively.
            this.talentDescLabel.setText(GameUtil.formatText("skill_talent_color_desc", entry.speedUp));
            this.contractDescLabel.setText(GameUtil.formatText("pet_color_contract_skill_desc", entry.eggDiamond));
        }
        // A null modifyPrice leaves priceLabel unchanged, so it keeps whatever it showed before
        // ("$8" on the first refresh).
        String realValue = storeItem.modifyPrice;
        if (realValue != null) {
            this.priceLabel.setText(realValue);
        }
        // Above level zero the button only confirms; at zero it shows a price, preferring
        // modifyPrice over the raw store value.
        if (profile.playerData.colorDragonLevel.get() > 0) {
            this.okButton.setText(GameUtil.localize("text_ok"));
        } else {
            realValue = storeItem.modifyPrice;
            if (realValue != null) {
                this.okButton.setText(realValue);
            } else {
                // The prefix is "USD$ " only when both lowPerformance and hideTutorial are false,
                // and the other prefix otherwise; for example, value 6 with both flags false gives
                // "USD$ 6".
                this.okButton.setText((!GameConfig.lowPerformance && !GameConfig.hideTutorial ? "USD$ " : "\uffe5 ") + storeItem.value.getValue());
            }
        }
    }

    @Override
    protected void result(Object object) {
        // This is the libGDX Dialog hook; the button object it receives is ignored, and the level
        // is read again here instead of relying on the button text set by refresh().
        PlayerProfile profile = ServiceLocator.getInjector().getInstance(PlayerProfile.class);
        if (profile.playerData.colorDragonLevel.get() > 0) {
            return;
        }
        // The item is looked up by the same identifier refresh() uses; if it is missing, no
        // purchase is attempted.
        StoreConfigs.StoreItem storeItem = profile.stores.findByIdentify("dragon_color");
        if (storeItem != null) {
            GameUtil.purchase(storeItem);
        }
    }
}
