/*
 * Waits on a QR-code payment, showing a spinning loading image, a tip and an ok button.
 * setPurchase resets the counters and stores the item and amount. act polls the purchase manager's
 * pending order every two seconds during the first thirty seconds, then reveals the ok button.
 * Each tap on ok hides the button again and forces a recheck, up to 20 taps per purchase. Closing
 * first asks for confirmation through an alert, and hide(Action) clears the pending item and posts
 * event 10055. runPendingAction starts the payment only when no other item is pending.
 */
package app.ui.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;

import app.assets.FontAssets;
import app.assets.GameConfig;
import app.assets.PopupManager;
import app.data.table.StoreConfigs;
import ui.touch.TouchTextButton;
import app.util.UiUtils;
import di.EventBus;
import di.ServiceLocator;
import game.skill.GameUtil;
import game.skill.PurchaseManager2;

public class QrPayPanel extends BaseConfirmDialog{
    PopupManager screen;
    private Label tipLabel;
    private Image spinnerImage;
    private TouchTextButton okButton2;

    /**
     * elapsed counts seconds since setPurchase or resetAndHide, and timer counts toward the next
     * 2-second tick.
     */
    float elapsed;
    float timer;
    /**
     * Number of ok taps for the current purchase. setPurchase resets it to zero.
     */
    int clickCount;

    StoreConfigs.StoreItem item;
    int amount;

    public QrPayPanel(PopupManager screen){
        super(screen.getSkin());
        this.screen = screen;

        buildUi();
    }

    private void buildUi(){
        FontAssets fontAssets = ServiceLocator.getInjector().getInstance(FontAssets.class);
        Table pane = new Table();
        pane.defaults().space(10);

        String text = GameUtil.getFormattedText("tip_qr_code_note", 1, 1);
        pane.add(tipLabel = new Label(text, fontAssets.getLabelStyle())).pad(10, 0, 10, 0);
        tipLabel.setColor(Color.valueOf("474745"));

        pane.row();
        pane.add(spinnerImage = new Image(Assets.getDrawable("pic_loading"), Scaling.fit)).size(90).center().pad(20, 10, 0, 10);

        pane.row();

        // Origin (45,45) is the centre of the 90-sized cell, so rotateBy(-360, 1) spins the image
        // in place, one full clockwise turn per second, with no end.
        spinnerImage.setOrigin(45, 45);
        spinnerImage.addAction(Actions.forever(Actions.rotateBy(-360, 1)));

        TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle();

        Drawable drawable;
        drawable = Assets.newDrawable("btn_bg_purple");
        UiUtils.prepareDrawable(drawable);
        textButtonStyle.up = drawable;
        textButtonStyle.font = fontAssets.getMainFont();

        okButton2 = new TouchTextButton(GameUtil.getText("tip_payment_ok"), textButtonStyle);
        pane.add(okButton2).size(200, 60).center().padTop(20);
        okButton2.addListener(okClickListener);

        setBackClosable(GameConfig.lowPerformance);
        resetButtons();
        setContent(pane, 100, 40, 20, 40);

        setMessage(GameUtil.getText("text_system_info"));
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        elapsed += delta;
        timer += delta;

        // every 2 seconds: poll the order during the first 30 seconds, then offer the ok button
        if(timer > 2){
            timer = 0;

            // With timer reset to 0 whenever it passes 2, a 60 fps frame rate gives roughly 14
            // polls before elapsed reaches 30.
            if(elapsed < 30) {
                ServiceLocator.getInjector().getInstance(PurchaseManager2.class).recheckPendingOrder(false);
            }else{
                // After the 30 seconds, every tick re-shows the button if a tap has hidden it, and
                // posts event 1033 again each time it does so.
                if(!okButton2.isVisible()){
                    okButton2.setVisible(true);

                    ServiceLocator.getInjector().getInstance(EventBus.class).post(1033, null);
                }
            }
        }
    }

    /**
     * The method always returns true, so a plain hide request is refused and an alert is shown
     * instead. Only the alert's confirm path closes the dialog, through resetAndHide.
     */
    @Override
    public boolean isHideBlocked() {

        screen.showAlert(GameUtil.getText("tip_confirm_close_qr_pay"), new Runnable(){
            @Override
            public void run() {
                resetAndHide();
            }
        });
        return true;
    }

    @Override
    protected void runPendingAction() {
        PurchaseManager2 manager2 = ServiceLocator.getInjector().getInstance(PurchaseManager2.class);
        // The messenger's dialog is hidden before the payment check. super.runPendingAction runs
        // whichever branch is taken.
        screen.getApp().getMessenger().hideDialog();

        if(manager2.getPendingItem() == null){
            // A false result from startPayment shows a message naming the item.
            if(!manager2.startPayment(item, amount)){
                GameUtil.showMessage("Cannot start payment... item=" + GameUtil.getText(item.name));
            }

        }else {
            // An order is already pending, so no new payment starts and the pending item's name is
            // reported instead.
            String msg = GameUtil.getFormattedText("tip_current_purchasing_item", GameUtil.getText(manager2.getPendingItem().name));
            GameUtil.showMessage(msg);
        }

        super.runPendingAction();
    }

    public void resetAndHide(){
        // Zeroing both timers means that reopening the dialog starts a fresh 30-second poll
        // window.
        elapsed = 0;
        timer = 0;
        hide();
    }

    ClickListener okClickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            if (event.getListenerActor() == okButton2) {

                // The count is compared before it is incremented, so taps 1 through 20 hide the
                // button and recheck with true. From the 21st tap on, nothing happens and the
                // button stays visible.
                if(clickCount++ < 20){
                    okButton2.setVisible(false);
                    ServiceLocator.getInjector().getInstance(PurchaseManager2.class).recheckPendingOrder(true);
                }

            }
        }
    };

    @Override
    public void hide(Action action) {
        // The pending item is cleared before hiding, so a later runPendingAction finds no pending
        // item and can start a new payment.
        ServiceLocator.getInjector().getInstance(PurchaseManager2.class).clearPendingItem();
        ServiceLocator.getInjector().getInstance(EventBus.class).post(10055, null);
        super.hide(action);
    }

    /**
     * Must run before the dialog is used for a purchase. It shows the spinner, hides ok, resets
     * every counter and stores the item and amount that runPendingAction passes to startPayment.
     */
    public void setPurchase(StoreConfigs.StoreItem item, int amount){
        spinnerImage.setVisible(true);
        okButton2.setVisible(false);

        elapsed = 0;
        timer = 0;
        clickCount = 0;

        this.item = item;
        this.amount = amount;
    }

}
