/*
 * Builds a bundle offer dialog listing two item cards with fixed, language-dependent prices, plus
 * a purchase button whose label comes from the "giftbox2" store entry when one exists. Before
 * reading that entry, the constructor passes the profile's store list to the platform's pay call.
 * Clicking the button, unless flag 32 is set, hides the dialog and hands the store entry to
 * GameUtil.openStoreItem. grantRewards is a separate public method that applies the bundle's
 * contents: it resets giftboxTime, gives epic artifact 1 if missing, adds 200 diamonds and turns
 * off ads, then plays feedback and refreshes the app.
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
import app.assets.FontAssets;
import app.assets.GameConfig;
import app.assets.PlayerProfile;
import app.assets.PopupManager;
import app.assets.SoundPlayer2;
import app.assets.SpriteAnimations;
import app.network.FlagSet;
import app.util.UiUtils;
import ui.touch.TouchTextButton;
import game.skill.GameUtil;
import di.EventBus;
import di.ServiceLocator;

public class SuperValueBundleDialog extends BaseConfirmDialog {

    /**
     * Source of the skin in the constructor and of the app, whose platform, toaster and refresh
     * are used by the listener and grantRewards.
     */
    PopupManager screen;
    TouchTextButton actionButton;

    public SuperValueBundleDialog(PopupManager manager) {
        super(manager.getSkin());
        this.screen = manager;
        buildUi();
    }

    private void buildUi() {
        var fonts = ServiceLocator.get().getInstance(FontAssets.class);
        var root = new Table();
        PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
        // The platform's store is handed the profile's stores before the button price is read
        // from the same store list below.
        screen.getApp().getPlatform().pay(profile.stores);
        root.pad(5);
        var table = new Table();
        table.defaults().space(8);
        table.pad(8, 30, 8, 30);
        Drawable bg = Assets.newDrawable("frame_bg1");
        UiUtils.fixDrawable(bg);
        table.setBackground(bg);
        Color grayColor = Color.valueOf("947929");
        // language codes 2 and 4 show prices in yuan
        var chinese = GameUtil.getLanguage() == 2 || GameUtil.getLanguage() == 4;
        // Card prices are fixed strings picked by the language check, not read from the store,
        // unlike the price on the purchase button.
        table.add(new BundleItemCard(Assets.getDrawable("thumb_wand"),
                GameUtil.localize("epic_artifact_wand_name"), GameUtil.localize("tip_giftbox_wand"), GameUtil.formatText("tip_wealth_money", chinese ? " ￥100": " $15"))).expandX().fillX();
        table.row();
        var image3 = new Image(Assets.getDrawable("line_white"));
        table.add(image3).expandX().fillX().pad(4);
        image3.setColor(grayColor);
        table.row();

        // The diamond card passes the same formatted text as both its title and its description.
        table.add(new BundleItemCard(Assets.getDrawable("mall_diamond1"),
                GameUtil.formatText("tip_diamond_n", 200), GameUtil.formatText("tip_diamond_n", 200), GameUtil.formatText("tip_wealth_money", chinese ? " ￥10": " $2"))).expandX().fillX();
        table.row();
        root.add(table).expand().fill();
        root.row();
        var buttonStyle = new TextButton.TextButtonStyle();
        var upDrawable = Assets.newDrawable("btn_lv_up");
        UiUtils.fixDrawable(upDrawable);
        buttonStyle.up = upDrawable;
        buttonStyle.font = fonts.getMainFont();
        // Looked up here only for the button label; the click listener looks the entry up again
        // instead of keeping this reference.
        var giftboxStoreItem = profile.stores.findByIdentify("giftbox2");
        // The "$5" text remains only when no "giftbox2" entry is found; otherwise one of the
        // branches below replaces it.
        actionButton = new TouchTextButton("$5", buttonStyle);
        root.add(actionButton).size(260, 60).center().padTop(15);
        actionButton.addListener(purchaseListener);
        String text = null;
        // A non-null modifyPrice takes priority, and the assignment inside the condition both
        // tests and captures it.
        if (giftboxStoreItem != null && (text = giftboxStoreItem.modifyPrice) != null) {
            actionButton.setText(text);
        } else if (giftboxStoreItem != null) {
            // Example: an entry with a null modifyPrice and a value of 5 shows "USD$ 5" when both
            // config flags are false, and "￥ 5" when either is true.
            actionButton.setText((!GameConfig.lowPerformance && !GameConfig.hideTutorial ? "USD$ " : "￥ ") + giftboxStoreItem.value.getValue());
        }
        setMessage(GameUtil.localize("text_super_value_bundle"));
        setContent(root, 80.0f, 40.0f, 0.0f, 40f);
        resetButtons();
        setMinSize(700, 450);
    }

    ClickListener purchaseListener = new ClickListener(){
        @Override
        public void clicked(InputEvent event, float x, float y) {
            if (event.getListenerActor() == actionButton) {
                // When flag 32 is set, the dialog stays open and only a toast is shown.
                if (FlagSet.hasFlag(32)) {
                    screen.getApp().getToaster().show(GameUtil.localize("tip_game_state_disable_iap"));
                    return;
                }
                // Hidden before the lookup, so the dialog closes even if no "giftbox2" entry is
                // found.
                hide();
                var giftboxStoreItem = ServiceLocator.get().getInstance(PlayerProfile.class).stores.findByIdentify("giftbox2");
                if (giftboxStoreItem != null) {
                    GameUtil.openStoreItem(giftboxStoreItem);
                }
            }
        }
    };

    /**
     * One row of the bundle list: a 90-pixel icon scaled to fit, a left-aligned title and
     * description column that takes the spare width, and a price on the right.
     */
    class BundleItemCard extends Table {
        Label titleLabel;
        Label descriptionLabel;
        Label priceLabel;
        public BundleItemCard(Drawable iconDrawable, String title, String description, String price) {
            var fonts = ServiceLocator.get().getInstance(FontAssets.class);
            Table table = this;
            table.defaults().space(3);
            table.add(new Image(iconDrawable, Scaling.fit)).size(90).padLeft(10);
            Table wrapper = new Table();
            wrapper.defaults().space(7).expandX().left();
            wrapper.add(titleLabel = new Label(title, fonts.getLabelStyle()));
            titleLabel.setFontScale(0.8f);
            titleLabel.setColor(Color.valueOf("fcc41f"));
            wrapper.row();
            wrapper.add(descriptionLabel = new Label(description, fonts.getLabelStyle()));
            descriptionLabel.setFontScale(0.8f);
            table.add(wrapper).expandX().center().left().padLeft(15);
            table.add(priceLabel = new Label(price, fonts.getLabelStyle())).padRight(20);
            priceLabel.setFontScale(0.8f);
        }
    }

    /**
     * Applies the bundle's contents to the player data and shows feedback. Nothing here checks for
     * earlier grants, so each call adds another 200 diamonds and sets disableAd again.
     */
    public void grantRewards() {
        PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
        var data = profile.playerData;
        data.giftboxTime = 0;
        // The artifact is upgraded only when it is absent, and the toast appears only when
        // upgradeEpicArtifact returns true; if the upgrade fails, the diamonds and ad removal
        // below still go through.
        if (!data.hasEpicArtifact(1)) {
            if (data.upgradeEpicArtifact(1)) {
                String text = GameUtil.formatText("tip_gain_epic_artifact", GameUtil.localize("epic_artifact_wand_name"));
                screen.getApp().getToaster().show(text, Color.WHITE);
            }
        }
        data.addDiamondSrc(200, 3);
        data.disableAd = true;
        var animRes = profile.spriteRes;
        var animDefinition = animRes.findAnimation("diamond_light");
        var anim = ServiceLocator.get().getInstance(SpriteAnimations.class).buildAnimation(animDefinition);
        screen.getApp().getToaster().showLabelAnimation(anim, 200);
        ServiceLocator.get().getInstance(SoundPlayer2.class).playSfx("sfx_diamond.mp3");
        // notify listeners that currency amounts changed
        ServiceLocator.get().getInstance(EventBus.class).post(1016, null);
        ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
        // The refresh runs last, after the data changes and event posts above have been made.
        screen.getApp().refresh();
    }

}
