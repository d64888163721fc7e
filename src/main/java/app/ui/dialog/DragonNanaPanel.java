/*
 * Builds a purchase dialog for the "dragon_nana" store item, stacked as three framed sections: the
 * egg's price, incubation time and category, then its talent skill, then its contract skill.
 * refresh reads the store item to set the price label and the OK button text. result buys that
 * item through GameUtil.buyStoreItem unless the player's hasAssistant flag is set. Most labels
 * keep the localized text build gives them, and priceLabel shows "$1" until refresh finds a
 * modifyPrice.
 */
package app.ui.dialog;

import app.assets.FontAssets;
import app.assets.GameConfig;
import app.assets.PlayerProfile;
import app.assets.PopupManager;
import app.data.table.StoreConfigs;
import app.util.UiUtils;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import di.ServiceLocator;
import game.skill.GameUtil;

public class DragonNanaPanel extends BaseConfirmDialog {
    Image contractIcon;
    Label priceLabel;
    Label incubationLabel;
    Label categoryLabel;
    Label talentSkillLabel;
    Label talentSkillDesc;
    Label contractSkillLabel;
    Label contractSkillDesc;
    Label eggPriceLabel;
    public DragonNanaPanel(PopupManager context)
    {
        super(context.getSkin());
        build();
    }

    private void build() {
        FontAssets fontAssets = ServiceLocator.current().getInstance(FontAssets.class);
        //egg part
        Table table1=new Table();
        // The egg section pairs an image on the left with a grid of rows. Each row is a 110-wide
        // caption, a 28-pixel icon and a value label, all at font scale 0.8.
        table1.pad(6);
        Drawable bg1=skin.newDrawable("frame_bg1");
        UiUtils.fitDrawable(bg1);
        table1.setBackground(bg1);
        Table eggTrack=new Table();
        eggTrack.defaults().space(6);

        eggTrack.add(eggPriceLabel=new Label(GameUtil.localize("tip_egg_price"),fontAssets.getLabelStyle())).width(110);
        eggPriceLabel.setFontScale(0.8f);
        eggTrack.add(new Image(skin.getDrawable("ic_money"),
                Scaling.fit)).size(28);
        eggTrack.add(priceLabel =new Label("$1",fontAssets.getLabelStyle())).left();;
        priceLabel.setFontScale(0.8f);
        priceLabel.setColor(Color.valueOf("ffbb34"));
        eggTrack.row();
        Label tmp=new Label(GameUtil.localize("tip_incubation_time"),fontAssets.getLabelStyle());
        eggTrack.add(tmp).width(110);
        tmp.setFontScale(0.8f);
        eggTrack.add(new Image(skin.getDrawable("ic_time"),
                Scaling.fit)).size(28);
        eggTrack.add(incubationLabel =new Label("00:00:00",fontAssets.getLabelStyle())).expandX().left();
        incubationLabel.setFontScale(0.8f);
        incubationLabel.setColor(Color.valueOf("5be77f"));
        eggTrack.row();
        tmp=new Label(GameUtil.localize("tip_dragon_category"),fontAssets.getLabelStyle());
        eggTrack.add(tmp).width(110);
        tmp.setFontScale(0.8f);
        eggTrack.add(new Image(skin.getDrawable("ic_star_small"),
                Scaling.fit)).size(28);
        eggTrack.add(categoryLabel =new Label(GameUtil.localize("text_category_epic"),fontAssets.getLabelStyle())).expandX().left();
        categoryLabel.setFontScale(0.8f);
        table1.add(new Image(skin.getDrawable("egg_nana"),Scaling.fit)).size(110).pad(10);
        table1.add(eggTrack).expand().fill();
        //talent skill
        Table table2=new Table();
        table2.pad(10);
        Drawable bg2=skin.newDrawable("frame_bg2");
        UiUtils.fitDrawable(bg2);
        table2.setBackground(bg2);
        Table skillPart = new Table();
        skillPart.defaults().space(9);
        skillPart.add(new Image(skin.getDrawable("pleft"))).width(12);
        Label desc = new Label(GameUtil.localize("text_talent_skill"), fontAssets.getLabelStyle());
        skillPart.add(desc);
        desc.setFontScale(0.8f);
        desc.setColor(Color.valueOf("393029"));

        skillPart.add(talentSkillLabel = new Label(GameUtil.localize("pet_nana_contract_skill_name"), fontAssets.getLabelStyle()));
        talentSkillLabel.setFontScale(0.8f);
        skillPart.add(new Image(skin.getDrawable("pright"))).width(12);
        skillPart.add().expandX();
        skillPart.row();
        // colspan(5) spans the header row's five cells (left bracket, caption, name, right
        // bracket, filler), so the wrapped description runs the full width below them.
        skillPart.add(talentSkillDesc=new Label(GameUtil.localize("tip_nana_skill_desc"),fontAssets.getLabelStyle())).size(450,70).colspan(5).padRight(20);
        talentSkillDesc.setFontScale(0.6f);
        talentSkillDesc.setWrap(true);
        talentSkillDesc.setAlignment(Align.topLeft);
        table2.add(new Image(skin.getDrawable("tk_icon11"),
                Scaling.fit)).pad(10);
        table2.add(skillPart).expandX().fillX();
        //contract skill
        Table table3=new Table();
        table3.pad(10);
        Drawable bg3=skin.newDrawable("frame_bg3");
        UiUtils.fitDrawable(bg3);
        table3.setBackground(bg3);
        skillPart=new Table();
        skillPart.defaults().space(9);
        skillPart.add(new Image(skin.getDrawable("pleft"))).width(12);
        desc = new Label(GameUtil.localize("text_contract_skill"), fontAssets.getLabelStyle());
        skillPart.add(desc);
        desc.setFontScale(0.8f);
        desc.setColor(Color.valueOf("393029"));
        skillPart.add(contractSkillLabel =new Label(GameUtil.localize("tip_nana_contract_skill_name"), fontAssets.getLabelStyle()));
        contractSkillLabel.setFontScale(0.8f);
        skillPart.add(new Image(skin.getDrawable("pright"))).width(12);
        skillPart.add().expandX();
        skillPart.row();
        skillPart.add(contractSkillDesc=new Label(GameUtil.localize("tip_nana_contract_skill2"),fontAssets.getLabelStyle())).size(450,70).colspan(5).padRight(20);
        contractSkillDesc.setFontScale(0.6f);
        contractSkillDesc.setWrap(true);
        contractSkillDesc.setAlignment(Align.topLeft);
        table3.add(new Image(skin.getDrawable("contract_book"),
                Scaling.fit)).pad(10).padTop(40);
        table3.add(skillPart).expandX().fillX();

        // The icon is added with addActor, not add, so it takes no table cell and stays at (26,
        // 60) in table3's local coordinates, over the contract book image.
        contractIcon=new Image(skin.getDrawable("nana_contract_icon"),
                Scaling.fit);
        contractIcon.pack();
        contractIcon.setPosition(26,60);
        table3.addActor(contractIcon);

        Table table=new Table();
        table.defaults().space(10);
        table.add(table1).expandX().fillX();
        table.row();
        table.add(table2).expandX().fillX();
        table.row();
        table.add(table3).expandX().fillX();


        setContent(table,80,40,10,40);
        removeButtons(false,true);
        setMessage(GameUtil.localize("pet_name_nana"));
    }

    /**
     * Sets only priceLabel and the OK button text; the other labels are left as build made them.
     */
    public void refresh() {
        PlayerProfile playerProfile = ServiceLocator.current().getInstance(PlayerProfile.class);
        String itemId = "dragon_nana";
        StoreConfigs.StoreItem storeItem = playerProfile.stores.findByIdentify(itemId);
        String s = storeItem.modifyPrice;
        // Without a modifyPrice the price label keeps whatever text it already has.
        if (s != null) {
            priceLabel.setText(s);
        }
        // Players with hasAssistant set see a plain OK, matching result, which then buys nothing.
        if (playerProfile.playerData.hasAssistant) {
            okButton.setText(GameUtil.localize("text_ok"));
        } else {
            s = storeItem.modifyPrice;
            if (s != null) {
                okButton.setText(s);
            } else {
                // The currency prefix is "￥ " when either GameConfig flag is set and "USD$ "
                // otherwise, followed by the store item's value.
                String symbol = GameConfig.lowPerformance || GameConfig.hideTutorial ? "￥ " : "USD$ ";
                okButton.setText(symbol + storeItem.value.getValue());
            }
        }
    }

    @Override
    protected void result(Object obj) {
        PlayerProfile playerProfile = ServiceLocator.current().getInstance(PlayerProfile.class);
        if (playerProfile.playerData.hasAssistant) {
            return;
        }
        String itemId = "dragon_nana";
        StoreConfigs.StoreItem storeItem = playerProfile.stores.findByIdentify(itemId);
        // A missing store item means nothing is bought and nothing is shown.
        if (storeItem != null) {
            GameUtil.buyStoreItem(storeItem);
        }
    }
}
