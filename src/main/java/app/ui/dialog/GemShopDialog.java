/*
 * Builds a dialog with three purchase cards in one row: the store item found by category 5, and
 * the items identified "gem_spirit_x4" and "gem_spirit_x8". A tip label spans the row beneath
 * them. Each frame act adds the frame time, and every half second it calls refreshPrices, which
 * copies three countdowns from the player data into the cards' buy buttons and rewrites the two
 * gem cards' price labels. A card's buy listener acts only while its matching countdown is zero.
 * It spends diamonds for the category-5 item, or passes a gem item to GameUtil.applySkillBadge
 * when the world is online. PlayerProfile and FontAssets are fetched from ServiceLocator on each
 * call.
 */
package app.ui.dialog;

import app.assets.FontAssets;
import app.assets.GameConfig;
import app.assets.GameState;
import app.assets.PlayerProfile;
import app.assets.PopupManager;
import app.assets.SoundPlayer2;
import di.EventBus;
import di.ServiceLocator;
import app.data.table.StoreConfigs.StoreItem;
import app.util.UiUtils;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;
import game.skill.GameUtil;
import ui.touch.TouchTextButton;

public class GemShopDialog extends BaseConfirmDialog {

    /**
     * The buy listeners use this to reach the overlay message and the diamond-shortage popup, but
     * only at click time.
     */
    public PopupManager game;
    private WareCard ownedWares;
    private WareCard gemX4Card;
    private WareCard gemX8Card;
    /**
     * Seconds since the last refreshPrices call. act resets it to zero once it passes 0.5.
     */
    private float elapsed;


    public GemShopDialog(PopupManager p) {
        super(p.getSkin());
        game = p;
        // build reads the inherited skin and assigns the three card fields that refreshPrices
        // dereferences, so it must finish before the dialog is first acted on.
        build();
    }


    private void build() {
        FontAssets fontAssets = ServiceLocator.instance().getInstance(FontAssets.class);
        PlayerProfile playerProfile = ServiceLocator.instance().getInstance(PlayerProfile.class);

        //create a table as the content of the dialog
        Table content = new Table();

        // Only one item is taken for category 5. Its value is shown as a diamond amount, as "x N"
        // next to the diamond icon.
        StoreItem wareOfDoubleSpiritTime = playerProfile.stores.findByCategory(5);
        content.defaults().space(15);
        // Passing the diamond drawable as priceIcon makes WareCard place the price beside a small
        // icon. A null quality leaves the name in the label style's color.
        ownedWares = new WareCard(GameUtil.getText(wareOfDoubleSpiritTime.name), skin.getDrawable(wareOfDoubleSpiritTime.icon), skin.getDrawable("diamond"), "x " + wareOfDoubleSpiritTime.value.getValue(), null, wareOfDoubleSpiritTime);
        content.add(ownedWares);

        {
            StoreItem ware = playerProfile.stores.findByIdentify("gem_spirit_x4");
            String text = GameConfig.lowPerformance || GameConfig.hideTutorial ? "\uFFE5 " : "$ " + ware.value.getValue();
            gemX4Card = new WareCard(GameUtil.getText(ware.name), skin.getDrawable(ware.icon), null, text, Color.valueOf("3bc5ff"), ware);
            content.add(gemX4Card);
        }
        {
            //last item, gem spirit x8
            StoreItem ware = playerProfile.stores.findByIdentify("gem_spirit_x8");
            String text = GameConfig.lowPerformance || GameConfig.hideTutorial ? "\uFFE5 " : "$ " + ware.value.getValue();
            gemX8Card = new WareCard(GameUtil.getText(ware.name), skin.getDrawable(ware.icon), null, text, Color.valueOf("f83d3d"), ware);
            content.add(gemX8Card);
        }


        content.row();
        Label labelTip = new Label(GameUtil.getText("tip_gem_spirit_bonus1"), fontAssets.getLabelStyle());
        // colspan(3) spans the tip across all three cards above it.
        content.add(labelTip).colspan(3).expandX().left().padTop(30);
        labelTip.setFontScale(0.7f);
        labelTip.setColor(Color.valueOf("7b6552"));

        setContent(content, 90, 45, 10, 45);
        resetButtons();
        setMessage(GameUtil.getText("tip_gem_spirit_card"));
    }


    @Override
    public void act(float delta) {
        super.act(delta);

        elapsed += delta;
        // At 60 fps a delta is about 0.0167, so 31 frames (about 0.517 s) pass before a refresh,
        // because exactly 0.5 does not exceed it. Setting elapsed to zero drops the surplus
        // instead of carrying it over.
        if (elapsed > 0.5f) {
            elapsed = 0;
            refreshPrices();
        }
    }


    /**
     * All three cards get their countdowns here. Only the two gem cards get new price text, so the
     * category-5 card keeps the "x N" text set in build.
     */
    public void refreshPrices() {
        PlayerProfile playerProfile = ServiceLocator.instance().getInstance(PlayerProfile.class);

        int countdown1 = playerProfile.playerData.getDoubleSpirit();
        int countdown2 = playerProfile.playerData.getSpiritx4();
        int countdown3 = playerProfile.playerData.getSpiritx8();
        ownedWares.setCountdown(countdown1);
        gemX4Card.setCountdown(countdown2);
        gemX8Card.setCountdown(countdown3);

        StoreItem ware = playerProfile.stores.findByIdentify("gem_spirit_x4");
        // When modifyPrice is set, it replaces the whole label as is, with no currency prefix.
        if (ware != null && ware.modifyPrice != null) {
            gemX4Card.priceLabel.setText(ware.modifyPrice);
        } else {
            String text = GameConfig.lowPerformance || GameConfig.hideTutorial ? "\uFFE5 " : "USD$ ";
            gemX4Card.priceLabel.setText(text + ware.value.getValue());
        }
        ware = playerProfile.stores.findByIdentify("gem_spirit_x8");
        // Makes the same choice as the x4 card with the branches swapped: the prefix plus value is
        // used when no modifyPrice is present.
        if (ware == null || ware.modifyPrice == null) {
            String text = GameConfig.lowPerformance  || GameConfig.hideTutorial ? "\uFFE5 " : "USD$ ";
            gemX8Card.priceLabel.setText(text + ware.value.getValue());
        } else {
            gemX8Card.priceLabel.setText(ware.modifyPrice);
        }
    }


    /**
     * Lays out a 200x200 info panel with name, icon and price, above a 180x50 buy button.
     * refreshPrices writes priceLabel directly, and setCountdown rewrites the button text.
     */
    private class WareCard extends Table {

        StoreItem ware;
        Label priceLabel;
        TouchTextButton buyButton;

        /**
         * Each card has its own listener instance. It reads the card's StoreItem at click time.
         * Category 5 is tested before the identify strings, so a category-5 item always takes the
         * diamond branch.
         */
        ClickListener buyListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                PlayerProfile playerProfile = ServiceLocator.instance().getInstance(PlayerProfile.class);
                StoreItem ware = WareCard.this.ware;
                if (ware.category == 5) {
                    int countdown = playerProfile.playerData.getDoubleSpirit();
                    // A click while the countdown is above zero does nothing in this branch and in
                    // both branches below.
                    if (countdown == 0) {
                        // spendDiamond reports success as a boolean. On success 3600 is added,
                        // which setCountdown then shows as "60:00". The message formats
                        // ware.parami1, not that amount.
                        if (playerProfile.playerData.spendDiamond(ware.value.getValue(), 7)) {
                            playerProfile.playerData.addDoubleSpirit(3600);
                            game.getApp().getOverlay().showMessage(GameUtil.format("tip_get_double_spirit_time", ware.parami1), Color.YELLOW);
                            ServiceLocator.instance().getInstance(SoundPlayer2.class).playSfx("sfx_purchase_egg.mp3");
                            // The two events are posted in this order, each with a null payload.
                            ServiceLocator.instance().getInstance(EventBus.class).post(1016, null);
                            ServiceLocator.instance().getInstance(EventBus.class).post(1007, null);
                        } else {
                            game.showDiamondShortage();
                        }
                    }
                } else if ("gem_spirit_x4".equals(ware.identify)) {
                    int countdown = playerProfile.playerData.getSpiritx4();
                    if (countdown == 0) {
                        // Gem items are handed to GameUtil.applySkillBadge only when the world is
                        // online; otherwise a restriction tip is shown.
                        if (GameState.world.online) {
                            GameUtil.applySkillBadge(ware);
                        } else {
                            GameUtil.showTip(GameUtil.getText("tip_game_state_restrict"));
                        }
                    }
                } else if ("gem_spirit_x8".equals(ware.identify)) {
                    int countdown = playerProfile.playerData.getSpiritx8();
                    if (countdown == 0) {
                        if (GameState.world.online) {
                            GameUtil.applySkillBadge(ware);
                        } else {
                            GameUtil.showTip(GameUtil.getText("tip_game_state_restrict"));
                        }
                    }
                }
            }
        };


        /**
         * A non-null priceIcon selects the icon-and-label price row. Both branches assign
         * priceLabel, so refreshPrices always finds it set.
         */
        public WareCard(String name, Drawable icon, Drawable priceIcon, String price, Color quality, StoreItem ware) {
            this.ware = ware;

            FontAssets fontAssets = ServiceLocator.instance().getInstance(FontAssets.class);

            Table infoTable = new Table();
            // Skin.newDrawable returns a copy, so UiUtils.prepare changes this card's background
            // and not the skin's shared drawable.
            Drawable drawable = GemShopDialog.this.skin.newDrawable("wares_bg");
            UiUtils.prepare(drawable);
            infoTable.setBackground(drawable);

            Label nameLabel = new Label(name, fontAssets.getLabelStyle());
            infoTable.add(nameLabel).center().padTop(9);
            nameLabel.setFontScale(0.8f);
            infoTable.row();
            if (quality != null) {
                nameLabel.setColor(quality);
            }

            infoTable.add(new Image(icon, Scaling.fit)).pad(18).size(100);
            infoTable.row();

            if (priceIcon != null) {
                Table tipTable = new Table();
                tipTable.add(new Image(priceIcon, Scaling.fit)).size(20).center();
                tipTable.add(priceLabel = new Label(price, fontAssets.getLabelStyle())).padLeft(10);
                priceLabel.setFontScale(0.8f);
                infoTable.add(tipTable).center().padBottom(7);
            } else {
                infoTable.add(priceLabel = new Label(price, fontAssets.getLabelStyle())).center().padBottom(6);
                priceLabel.setFontScale(0.8f);
            }

            TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();
            buttonStyle.font = fontAssets.getMainFont();
            drawable = GemShopDialog.this.skin.newDrawable("btn_lv_up");
            UiUtils.prepare(drawable);
            buttonStyle.up = drawable;
            buyButton = new TouchTextButton(GameUtil.getText("text_purchase"), buttonStyle);
            buyButton.getLabel().setFontScale(0.8f);

            add(infoTable).size(200, 200);
            row();
            add(buyButton).size(180, 50).padTop(15).center();

            buyButton.addListener(buyListener);
        }


        /**
         * countdown is in seconds. For 3725: min = 62, sec = 5, giving "62:05". Minutes are not
         * capped at 59. Zero or a negative value restores the purchase caption.
         */
        public void setCountdown(int countdown) {
            if (countdown > 0) {
                int min = countdown / 60;
                int sec = countdown % 60;
                String text = String.format("%02d:%02d", min, sec);
                buyButton.setText(GameUtil.format("tip_time_left", text));
            } else {
                buyButton.setText(GameUtil.getText("text_purchase"));

            }
        }
    }
}
