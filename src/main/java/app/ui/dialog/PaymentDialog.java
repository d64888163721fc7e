/*
 * Payment-method picker for a store item paid with money. It shows the item's icon and a price
 * line, then an alipay button, a weixin button and, when GameState.world.invitePay is set at build
 * time, an invite-pay button. setPurchase fills the icon and text from the store item, or from the
 * pet table for category 3. Each option click hides the dialog. The first two buttons open the
 * PopupManager's QR pay panel with channel 1 or 2. The invite button calls
 * PurchaseManager2.purchaseWithChannel with channel 2.
 */
package app.ui.dialog;

import app.assets.FontAssets;
import app.assets.GameState;
import app.assets.PlayerProfile;
import app.assets.PopupManager;
import app.data.table.PetTable2;
import app.data.table.StoreConfigs;
import app.ui.ScaleTextButton;
import app.util.UiUtils;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;
import di.ServiceLocator;
import game.skill.GameUtil;
import game.skill.PurchaseManager2;

public class PaymentDialog extends BaseConfirmDialog {
    /**
     * Left empty: a purchase starts only from the option buttons' listener, never from the base
     * dialog's confirm.
     */
    @Override
    protected void result(Object object) {
    }

    private StoreConfigs.StoreItem purchase;
    private Image priceIcon;
    private Label priceLabel;
    private PayOptionButton alipayButton;
    private PayOptionButton weixinButton;
    private PayOptionButton inviteButton;

    /**
     * A text button with an icon laid over it at a fixed x of 80. The icon is not touchable, so
     * clicks on it reach the button.
     */
    private class PayOptionButton extends ScaleTextButton {
        Image icon;

        public PayOptionButton(String text, TextButtonStyle style, Drawable icon) {
            super(text, style);
            this.icon = new Image(icon);
            this.icon.setTouchable(Touchable.disabled);
            this.icon.pack();
            addActor(this.icon);

            getLabel().setFontScale(0.8f);
        }

        @Override
        public void layout() {
            super.layout();

            // Centres the icon vertically. For example, a 45-high button with a 25-high icon puts
            // it at y = 10.
            float h = (getHeight() - icon.getHeight()) / 2f;
            icon.setPosition(80, h);
        }
    }

    public PaymentDialog(PopupManager context) {
        super(context.getSkin());
        this.context = context;
        buildUi();
    }

    private PopupManager context;

    private void buildUi() {

        FontAssets assets = ServiceLocator.get().getInstance(FontAssets.class);
        Table content = new Table();
        content.defaults().space(10);

        priceIcon = new Image(Assets.getDrawable("egg_billy"), Scaling.fit);
        content.add(priceIcon).size(148).expand().center().padTop(20);
        content.row();


        // Placeholder arguments 1 and 1 keep the label formatted until setPurchase writes the real
        // price and name.
        content.add(priceLabel = new Label(GameUtil.format("tip_spend_money_purchase", 1, 1), assets.getLabelStyle())).pad(10, 0, 10, 0);
        priceLabel.setColor(Color.valueOf("474745"));


        content.row();
        Drawable yellowBtn = Assets.newDrawable("btn_lv_up");
        UiUtils.prepareDrawable(yellowBtn);
        // The TextButtonStyle arguments are up, down, checked and font. Only the up background is
        // set, so a press does not change the image.
        TextButtonStyle btnStyle = new TextButtonStyle(yellowBtn, null, null, assets.getMainFont());

        Drawable greenBtn = Assets.newDrawable("btn_bg_green");
        UiUtils.prepareDrawable(greenBtn);
        TextButtonStyle btnStyle2 = new TextButtonStyle(greenBtn, null, null, assets.getMainFont());

        Drawable goldBtn = Assets.newDrawable("btn_bg_yellow");
        UiUtils.prepareDrawable(goldBtn);
        TextButtonStyle btnStyle3 = new TextButtonStyle(goldBtn, null, null, assets.getMainFont());

        alipayButton = new PayOptionButton( GameUtil.getText("text_payby_alipay"), btnStyle, Assets.getDrawable("ic_alipay") );
        weixinButton = new PayOptionButton( GameUtil.getText("text_payby_weixin"), btnStyle2, Assets.getDrawable("ic_weixin") );
        // The invite option reuses the weixin icon but gets its own third background style.
        inviteButton = new PayOptionButton( GameUtil.getText("text_invite_pay_wx"), btnStyle3, Assets.getDrawable("ic_weixin") );

        alipayButton.addListener(optionClickListener);
        weixinButton.addListener(optionClickListener);
        inviteButton.addListener(optionClickListener);

        content.add(alipayButton).height(45).width(400).padBottom(10);
        content.row();

        content.add(weixinButton).height(45).width(400).padBottom(10);
        content.row();

        // Checked once, during construction. Changing the flag later does not add or remove the
        // button, and its listener is attached either way.
        if(GameState.world.invitePay){
            content.add(inviteButton).height(45).width(400);
        }
        setMessage(GameUtil.getText("text_my_tips"));


        setMinSize(500, 500);
        resetButtons();
        setContent(content, 60, 40, 10, 40);
    }

    public void setPurchase(StoreConfigs.StoreItem purchase) {
        this.purchase = purchase;

        String single;
        // iOS gets the "USD$ " prefix and every other platform gets "￥ ". The value is appended as
        // is, so a value of 6 gives "￥ 6".
        if (Gdx.app.getType() == Application.ApplicationType.iOS)
            single = "USD$ ";
        else
            single = "￥ ";

        // Categories not listed here leave the icon and text from the previous call, or the
        // placeholders, unchanged.
        switch (purchase.category) {
            case 2:
            case 4:
            case 6:
            case 8:
            case 10:
                priceIcon.setDrawable(Assets.getDrawable(purchase.icon));
                priceLabel.setText(GameUtil.format("tip_spend_money_purchase", single+purchase.value.getValue(), GameUtil.getText(purchase.name)));
                break;
            case 3:
                // the item is a pet egg: icon and name come from the pet table
                PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
                PetTable2.PetInfo petInfo = profile.pets.getPet( purchase.parami1);
                priceIcon.setDrawable(Assets.getDrawable(petInfo.egg));
                priceLabel.setText(GameUtil.format("tip_spend_money_purchase", single+purchase.value.getValue(), GameUtil.getText(petInfo.name)));
                break;

        }
    }

    /**
     * Hides the dialog first, then dispatches on the clicked button. Each branch passes whatever
     * item the last setPurchase stored.
     */
    ClickListener optionClickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            final Actor target = event.getListenerActor();
            hide();
            PurchaseManager2 pm = ServiceLocator.get().getInstance(PurchaseManager2.class);
            if (target == alipayButton) {
                context.showQrPayPanel(purchase,1);
            } else if (target == weixinButton) {
                context.showQrPayPanel(purchase,2);
            } else if (target == inviteButton) {
                pm.purchaseWithChannel(purchase, 2);
            }
        }
    };


}
