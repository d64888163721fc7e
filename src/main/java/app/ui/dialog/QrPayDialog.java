/*
 * Shows a QR code for a native payment and watches for the result while the dialog is open.
 * loadQrCode renders a code and restarts the per-code timers and counters. act then asks
 * WxNativePay for the result on a 2-second tick, and once 120 seconds have passed it reveals a
 * confirm button whose taps trigger a manual check. Closing while an order is pending asks for
 * confirmation first, and hide(Action) stops the query and clears the pending purchase item.
 */
package app.ui.dialog;

import di.EventBus;
import di.ServiceLocator;
import app.assets.FontAssets;
import app.assets.PopupManager;
import game.skill.GameUtil;
import game.skill.PurchaseManager2;
import game.skill.WxNativePay;
import app.support.QrCodeGenerator;
import ui.touch.TouchLabel;
import ui.touch.TouchTextButton;
import app.util.UiUtils;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Scaling;

public class QrPayDialog extends BaseConfirmDialog {
    PopupManager host;
    Texture qrTexture;
    Image qrImage;
    TouchTextButton payButton;
    /**
     * Seconds since the current QR code was loaded, compared in act against the 120-second limit.
     */
    float elapsed;

    int clickCount;
    /**
     * Accumulates frame time toward each 2-second tick, then resets to zero.
     */
    float tickTimer;
    // Manual payment checks are limited to 20 per QR code.
    ClickListener tapListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            Actor target = event.getListenerActor();
            // The post-increment compares the old value, so taps with clickCount 0 through 19
            // pass. The twentieth tap leaves the count at 20, and later taps do nothing until
            // loadQrCode resets it. The hidden button can't be tapped again until act shows it.
            if (target == payButton && clickCount++ < 20) {
                payButton.setVisible(false);
                ServiceLocator.getDefault().getInstance(WxNativePay.class).queryPayResult(true);
            }
        }
    };

    public QrPayDialog(PopupManager host) {
        super(host.getSkin());
        this.host = host;
        buildUi();
    }

    private void buildUi() {
        FontAssets fonts = ServiceLocator.getDefault().getInstance(FontAssets.class);
        Table table = new Table();
        Label tip = new Label(GameUtil.getText("tip_qr_code_note"), fonts.getLabelStyle());
        table.add(tip).center();
        tip.setColor(Color.valueOf("5a4531"));
        table.row();
        qrImage = new Image();
        // Empty 360-square image; its drawable is set only in loadQrCode.
        table.add(qrImage).size(360f).pad(10f);
        table.row();
        qrImage.setScaling(Scaling.fill);
        TouchLabel payTips = new TouchLabel(GameUtil.getText("tip_qr_pay_wx"), fonts.getLabelStyle());
        table.add(payTips).height(60f).expandX().fillX();
        table.row();
        payTips.setWrap(true);
        payTips.setAlignment(1);
        payTips.setFontScale(0.7f);
        payTips.setColor(Color.valueOf("5a4531"));
        TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();
        Drawable btnBg = skin.newDrawable("btn_bg_green");
        UiUtils.adjustDrawable(btnBg);
        buttonStyle.up = btnBg;
        buttonStyle.font = fonts.getMainFont();
        table.add(payButton = new TouchTextButton(GameUtil.getText("tip_payment_ok"), buttonStyle)).size(200f, 50f).center();
        payButton.addListener(tapListener);
        setContent(table, 90f, 50f, 10f, 50f);
        setMessage(GameUtil.getText("tip_qr_code_pay"));
        resetButtons();
    }

    // Polls the payment result every 2 seconds; after 120 seconds the manual confirm button is shown instead.
    @Override
    public void act(float delta) {
        super.act(delta);
        elapsed += delta;
        tickTimer += delta;
        // The test is strictly greater than 2, and the reset to zero drops any overshoot, so each
        // tick spans a little more than 2 seconds of frame time.
        if (tickTimer > 2.0f) {
            tickTimer = 0f;
            if (elapsed < 120f) {
                ServiceLocator.getDefault().getInstance(WxNativePay.class).queryPayResult(false);
            } else if (!payButton.isVisible()) {
                payButton.setVisible(true);
                ServiceLocator.getDefault().getInstance(EventBus.class).post(1033, null);
            }
        }
    }

    public void loadQrCode(String url) {
        Pixmap pixmap = ServiceLocator.getDefault().getInstance(QrCodeGenerator.class).createQrPixmap(url);
        // The previous code's texture is disposed before it is replaced, because a Texture holds
        // GPU memory that dropping the reference does not free.
        if (qrTexture != null)
            qrTexture.dispose();
        qrTexture = new Texture(pixmap);
        qrImage.setDrawable(new TextureRegionDrawable(new TextureRegion(qrTexture)));
        // These resets restart the 120-second polling window, the 2-second tick and the 20-tap
        // limit for the new code. The confirm button stays hidden until that window ends.
        payButton.setVisible(false);
        elapsed = 0.0f;
        clickCount = 0;
        tickTimer = 0.0f;
    }

    @Override
    public boolean isHideBlocked() {
        System.out.println("onClickCloseTip");
        // Returning true keeps the dialog open while the alert asks; the alert's confirm action
        // then closes it through dismiss.
        if (ServiceLocator.getDefault().getInstance(WxNativePay.class).hasPendingOrder()) {
            host.showAlert(GameUtil.getText("tip_confirm_close_qr_pay"), new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            });
            return true;
        } else {
            return super.isHideBlocked();
        }
    }

    public void dismiss() {
        // Zeroing the timers means a later act call counts a fresh 2-second tick and a fresh
        // 120-second window.
        elapsed = 0.0F;
        tickTimer = 0.0F;
        hide();
    }

    @Override
    public void hide(Action action) {
        // Polling stops and the pending purchase item is dropped before the base hide runs, for
        // any caller of hide(Action).
        ServiceLocator.getDefault().getInstance(WxNativePay.class).stopQuery();
        ServiceLocator.getDefault().getInstance(PurchaseManager2.class).clearPendingItem();
        super.hide(action);
    }
}
