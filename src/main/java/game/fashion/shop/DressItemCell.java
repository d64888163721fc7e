/*
 * Builds one shop card for a dress: thumbnail, localized name, price with currency icon, an action
 * button, an attribute hint and a wrapped description. The card keeps the item it was built for
 * and the drawables it swaps later. setChecked flips the card background between normal and
 * selected, and updateButton relabels and restyles the button from the player's owned dresses and
 * worn dress. The owning list attaches click listeners, calls hitTest to tell a button press from
 * a tap elsewhere on the card, and reads the button's user object to find the item.
 */
package game.fashion.shop;

import app.artifact.PlayerData;
import app.assets.FontAssets;
import app.assets.GameConfig;
import app.assets.PlayerProfile;
import app.data.table.ShopTable;
import app.data.table.StoreConfigs;
import app.util.UiUtils;
import di.ServiceLocator;
import game.skill.DescriptionFormatter;
import game.skill.GameUtil;
import ui.touch.TouchLabel;
import ui.touch.TouchTextButton;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

public class DressItemCell extends Table {
    Label descLabel;
    Label nameLabel;
    TouchTextButton buyButton;
    Label priceLabel;
    Label hintLabel;
    ShopTable.ShopItem item;
    Drawable normalBg;
    Drawable selectedBg;
    Drawable buyBg;
    Drawable ownedBg;
    Drawable upgradeBg;

    /**
     * Mirrors which background is showing; it starts false to match the normal background set in
     * build.
     */
    boolean checked;

    public DressItemCell(ShopTable.ShopItem item) {
        this.item = item;
        build();
    }

    private void build() {
        FontAssets assets = ServiceLocator.getContainer().getInstance(FontAssets.class);
        Skin skin = assets.getSkin();
        Drawable bg = skin.newDrawable("dress_store_itembg");
        UiUtils.prepareDrawable(bg);
        normalBg = bg;
        Drawable selectedBg = skin.newDrawable("dress_store_itembg2");
        UiUtils.prepareDrawable(selectedBg);
        this.selectedBg = selectedBg;
        setBackground(normalBg);
        pad(10, 15, 10, 15);
        defaults().space(6);
        add(new Image(skin.getDrawable(item.thumb), Scaling.fit)).size(74);

        // Defaults are the diamond icon and "x " plus the short-formatted currency value; the
        // cases below replace only what differs, and any currency type not listed keeps both
        // defaults.
        String iconName = "diamond";
        String priceText = "x " + GameUtil.formatNumberShort((long) item.currencyValue);
        switch (item.currencyType) {
            case 3:
                iconName = "diamond";
                break;
            case 1:
                iconName = "ic_money";
                // For this currency type the amount is not shown; the text is a fixed fallback
                // picked by two config flags, then replaced by the store entry's modifyPrice when
                // the lookup finds an entry with that field set.
                priceText = GameConfig.lowPerformance || GameConfig.hideTutorial ? "￥ 12" : "USD$ 2";
                try {
                    PlayerProfile profile = ServiceLocator.getContainer().getInstance(PlayerProfile.class);
                    StoreConfigs.StoreItem storeItem = profile.stores.findByIdentify(item.identify);
                    if (storeItem != null && storeItem.modifyPrice != null) {
                        priceText = storeItem.modifyPrice;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 102:
                iconName = "fragment_silver";
                break;
            case 100:
                iconName = "fragment_golden";
                break;
            case 101:
                iconName = "fragment_park";
                break;
            case 104:
                iconName = "coin_dress";
                break;
        }

        Table infoTable = new Table();
        infoTable.defaults().space(5);
        // The name spans both columns of the info table so the icon and price can sit side by side
        // on the row below.
        infoTable.add(nameLabel = new Label(GameUtil.localize(item.name), assets.getLabelStyle())).left().expandX().colspan(2);
        nameLabel.setColor(item.color);
        infoTable.row();
        priceLabel = new Label(priceText, assets.getLabelStyle());
        infoTable.add(new Image(skin.getDrawable(iconName), Scaling.fit)).size(25);
        infoTable.add(priceLabel).expandX().left().padLeft(4);
        priceLabel.setFontScale(.7f);
        add(infoTable).expand().fill();

        Drawable upgradeBg = skin.newDrawable("btn_lv_up");
        UiUtils.prepareDrawable(upgradeBg);
        this.upgradeBg = upgradeBg;
        Drawable buyBg = skin.newDrawable("btn_bg_yellow");
        UiUtils.prepareDrawable(buyBg);
        this.buyBg = buyBg;
        Drawable ownedBg = skin.getDrawable("btn_bg_green");
        UiUtils.prepareDrawable(ownedBg);
        this.ownedBg = ownedBg;

        // Each cell gets its own style object, so updateButton can change its up drawable without
        // touching other cells' buttons; normalBg is only the look until updateButton first runs.
        TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();
        buttonStyle.up = normalBg;
        buttonStyle.font = assets.getMainFont();
        buyButton = new TouchTextButton(GameUtil.localize("text_purchase"), buttonStyle);
        add(buyButton).size(120, 70).pad(5);
        row();

        // The divider and the two text rows below span all three columns of the top row:
        // thumbnail, info table and button.
        add(new Image(skin.newDrawable("line_dress"))).expandX().fillX().height(3).colspan(3);
        row();

        // The attribute value is scaled by 100 and rounded before formatting, so attrValue 0.15
        // becomes 15.
        String str = GameUtil.formatText(item.attrName, Math.round(item.attrValue * 100));
        hintLabel = new Label(str, assets.getLabelStyle());
        add(hintLabel).expandX().left().padLeft(3).colspan(3);
        hintLabel.setColor(Color.valueOf("ffbb34"));
        hintLabel.setFontScale(0.75f);
        row();

        str = DescriptionFormatter.getDressAttrDesc(item);
        descLabel = new TouchLabel(str, assets.getLabelStyle());
        add(descLabel).expandX().fillX().padLeft(6).colspan(3).height(100);
        descLabel.setFontScale(0.65f);
        descLabel.setAlignment(Align.topLeft);
        descLabel.setWrap(true);
        UiUtils.prepareActor(this);
        buyButton.setTouchable(Touchable.enabled);
        // Listeners added through addBuyListener read the item back from this user object.
        buyButton.setUserObject(item);
    }

    public void addBuyListener(EventListener listener) {
        buyButton.addListener(listener);
    }

    /**
     * Three states, checked in order: not owned shows the purchase text on upgradeBg; owned and
     * worn (dressId equals this item) shows take-off on ownedBg; owned but not worn shows put-on
     * on buyBg.
     */
    public void updateButton() {
        PlayerProfile profile = ServiceLocator.getContainer().getInstance(PlayerProfile.class);
        PlayerData data = profile.playerData;
        if (!data.dresses.contains(item.itemId)) {
            buyButton.setText(GameUtil.localize("text_purchase"));
            buyButton.getStyle().up = upgradeBg;
        } else if (data.dressId == item.itemId) {
            buyButton.setText(GameUtil.localize("text_takeoff"));
            buyButton.getStyle().up = ownedBg;
        } else {
            buyButton.setText(GameUtil.localize("text_puton"));
            buyButton.getStyle().up = buyBg;
        }
    }

    public void setChecked(boolean checked) {
        // Skips setBackground when the state is unchanged.
        if (this.checked == checked) return;
        this.checked = checked;
        setBackground(checked ? selectedBg : normalBg);
    }

    /**
     * Callers pass stage coordinates; a hidden button never counts as hit, so such a tap falls
     * through to selection.
     */
    public boolean hitTest(float x, float y) {
        if (!buyButton.isVisible()) return false;
        Rectangle bounds = UiUtils.getActorBounds(buyButton);
        return bounds.contains(x, y);
    }

}
