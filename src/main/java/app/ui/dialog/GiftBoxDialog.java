/*
 * Builds a bundle-offer dialog. It shows a framed table of three reward rows (icon, title,
 * description, price) split by tinted divider lines, above a claim button whose caption comes from
 * the player's store entry for "giftbox2". The layout is assembled once in the constructor, and
 * refreshAmountText can later rewrite the caption from the same entry. Tapping the button hides
 * the dialog and starts a purchase of the "foreign_giftbox2" store item. When a network flag is
 * set, it shows an overlay message instead.
 */
package app.ui.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;

import app.network.FlagSet;
import app.util.UiUtils;
import ui.touch.TouchTextButton;
import app.data.table.StoreConfigs;
import game.skill.GameUtil;
import app.assets.FontAssets;
import app.assets.GameConfig;
import app.assets.PlayerProfile;
import app.assets.PopupManager;
import di.ServiceLocator;

public class GiftBoxDialog extends BaseConfirmDialog {
    /**
     * Created in buildLayout; claimListener compares event actors against it and refreshAmountText
     * rewrites its caption.
     */
    TouchTextButton claimButton;
    /**
     * Also supplies the skin to the base dialog and the app overlay used when the purchase is
     * refused.
     */
    PopupManager popupManager;

    public GiftBoxDialog(PopupManager gameContext) {
        super(gameContext.getSkin());
        this.popupManager = gameContext;
        this.buildLayout();
    }

    private void buildLayout() {
        FontAssets fontAssets = ServiceLocator.get().getInstance(FontAssets.class);
        Table layoutTable = new Table();
        PlayerProfile playerProfile = ServiceLocator.get().getInstance(PlayerProfile.class);
        layoutTable.pad(5.0F);
        // Inner framed table holding the reward rows and dividers; its 8-unit default spacing
        // separates them, and the horizontal padding of 30 keeps rows clear of the frame edge.
        Table tv = new Table();
        tv.defaults().space(8.0F);
        tv.pad(8.0F, 30.0F, 8.0F, 30.0F);
        Drawable bgDrawable = Assets.newDrawable("frame_bg1");
        UiUtils.prepareDrawable(bgDrawable);
        tv.setBackground(bgDrawable);
        // One tint shared by both divider lines, applied after each line image is added.
        Color divColor = Color.valueOf("947929");
        // channel types 2 and 4 show prices in yuan
        boolean switchChanged = GameUtil.getChannelType() == 2 || GameUtil.getChannelType() == 4;
        Drawable longyuDrawable = Assets.getDrawable("longyu");
        String longyuTitle = GameUtil.getText("tip_giftbox2_longyu_title");
        String longyuText = GameUtil.getText("tip_giftbox2_longyu_desc");
        // Only the price argument depends on the channel, and the same key formats all three row
        // prices. A yuan channel shows " ￥30" on every row, while other channels show " USD $5", "
        // USD $5" and " USD $2".
        Object[] oargs = new Object[]{switchChanged ? " ￥30" : " USD $5"};
        String longyuPrice = GameUtil.formatText("tip_wealth_money", oargs);
        tv.add((new RewardRow(longyuDrawable, longyuTitle, longyuText, longyuPrice))).expandX().fillX();
        tv.row();
        Drawable whiteLineDrawable = Assets.getDrawable("line_white");
        Image divImg = new Image(whiteLineDrawable);
        tv.add(divImg).expandX().fillX().pad(4.0F);
        divImg.setColor(divColor);
        tv.row();
        Drawable pinkDrawable = Assets.getDrawable("diamond_pink");
        String pinkTitle = GameUtil.getText("tip_giftbox2_pinkdiamond_title");
        String pinkText = GameUtil.getText("tip_giftbox2_pinkdiamond_desc");
        String pinkPrice = GameUtil.formatText("tip_wealth_money", new Object[]{switchChanged ? " ￥30" : " USD $5"});
        tv.add((new RewardRow(pinkDrawable, pinkTitle, pinkText, pinkPrice))).expandX().fillX();
        tv.row();
        Drawable pinkWhiteLineDrawable = Assets.getDrawable("line_white");
        Image divImg2 = new Image(pinkWhiteLineDrawable);
        tv.add(divImg2).expandX().fillX().pad(4.0F);
        divImg2.setColor(divColor);
        tv.row();
        Drawable spDrawable = Assets.getDrawable("ic_skill_point");
        String spTitle = GameUtil.getText("tip_giftbox2_skill_point_title");
        String spText = GameUtil.getText("tip_giftbox2_skill_point_desc");
        String spPrice = GameUtil.formatText("tip_wealth_money", new Object[]{switchChanged ? " ￥30" : " USD $2"});
        tv.add((new RewardRow(spDrawable, spTitle, spText, spPrice))).expandX().fillX();
        layoutTable.add(tv).expand().fill();
        layoutTable.row();
        TextButton.TextButtonStyle btnStyle = new TextButton.TextButtonStyle();
        Drawable btnBgDrawable = Assets.newDrawable("btn_lv_up");
        UiUtils.prepareDrawable(btnBgDrawable);
        btnStyle.up = btnBgDrawable;
        btnStyle.font = fontAssets.getMainFont();
        // Looked up before the button exists but used only after it is added, to replace the
        // placeholder caption.
        StoreConfigs.StoreItem ic = playerProfile.stores.findByIdentify("giftbox2");
        // The "$5" caption stays as it is when no "giftbox2" item is found.
        this.claimButton = new TouchTextButton("$5", btnStyle);
        layoutTable.add(this.claimButton).size(260.0F, 60.0F).center().padTop(15.0F);
        this.claimButton.addListener(this.claimListener);
        String modifyPrice;
        // A non-null modifyPrice wins over the computed text; otherwise the caption is a currency
        // prefix plus the item's value. The prefix is "USD$ " only when neither lowPerformance nor
        // hideTutorial is set, so with lowPerformance on, a value of 30 becomes "￥ 30".
        if (ic != null && (modifyPrice = ic.modifyPrice) != null) {
            this.claimButton.setText(modifyPrice);
        } else if (ic != null) {
            modifyPrice = !GameConfig.lowPerformance && !GameConfig.hideTutorial ? "USD$ " : "￥ ";
            this.claimButton.setText(modifyPrice + ic.value.getValue());
        }
        this.setMessage(GameUtil.getText("text_super_value_bundle"));
        this.setContent(layoutTable, 80.0F, 40.0F, 0.0F, 40.0F);
        this.resetButtons();
        this.setMinSize(750.0F, 450.0F);
    }

    /**
     * Reacts only when the listener's actor is the claim button, so events from any other actor it
     * might be attached to are ignored.
     */
    ClickListener claimListener = new ClickListener() {
        public void clicked(InputEvent event, float x, float y) {
            if (event.getListenerActor() == GiftBoxDialog.this.claimButton) {
                // When flag 32 is set, the dialog stays open and only a message is shown; no store
                // lookup or purchase happens.
                if (FlagSet.hasFlag(32)) {
                    GiftBoxDialog.this.popupManager.getApp().getOverlay().showMessage(GameUtil.getText("tip_game_state_disable_iap"));
                    return;
                }

                // The dialog is hidden before the lookup, so it closes even when no
                // "foreign_giftbox2" item exists and nothing is bought.
                GiftBoxDialog.this.hide();
                StoreConfigs.StoreItem ic = ServiceLocator.get().getInstance(PlayerProfile.class).stores.findByIdentify("foreign_giftbox2");
                if (ic != null) {
                    GameUtil.purchase(ic);
                }
            }

        }
    };

    /**
     * Rewrites the caption only when the "giftbox2" item now has a modifyPrice. A missing item or
     * a null override leaves the current text, including a caption built from prefix plus value.
     */
    public void refreshAmountText() {
        PlayerProfile playerProfile = ServiceLocator.get().getInstance(PlayerProfile.class);
        StoreConfigs.StoreItem ic = playerProfile.stores.findByIdentify("giftbox2");
        if (ic != null) {
            String modifyPrice = ic.modifyPrice;
            if (modifyPrice != null) {
                this.claimButton.setText(modifyPrice);
            }
        }

    }

    /**
     * One offer row: a 30-unit icon scaled to fit, a left-aligned stack of title over description
     * that takes the spare width, and the amount text at the right edge. All three labels are
     * drawn at 0.8 scale, and only the title gets its own colour.
     */
    class RewardRow extends Table {
        Label titleLabel;
        Label descriptionLabel;
        Label amountLabel;

        public RewardRow(Drawable image, String title, String description, String amountText) {
            FontAssets fontAssets = ServiceLocator.get().getInstance(FontAssets.class);
            this.defaults().space(3.0F);
            this.add(new Image(image, Scaling.fit)).size(30.0F).padLeft(25.0F).padRight(15.0F);
            Table table = new Table();
            table.defaults().space(7.0F).left();
            this.titleLabel = new Label(title, fontAssets.getLabelStyle());
            table.add(this.titleLabel);
            this.titleLabel.setFontScale(0.8F);
            this.titleLabel.setColor(Color.valueOf("fcc41f"));
            table.row();
            this.descriptionLabel = new Label(description, fontAssets.getLabelStyle());
            table.add(this.descriptionLabel);
            this.descriptionLabel.setFontScale(0.8F);
            this.add(table).expandX().center().left().padLeft(15.0F);
            this.amountLabel = new Label(amountText, fontAssets.getLabelStyle());
            this.add(this.amountLabel).padRight(20.0F);
            this.amountLabel.setFontScale(0.8F);
        }
    }
}
