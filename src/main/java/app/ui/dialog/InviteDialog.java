/*
 * Builds a dialog that shows a QR code image, a wrapped hint line and one invite button, stacked
 * in a single-column table that becomes the dialog content. The whole layout is created once in
 * the constructor. After that, the only behaviour is the click listener, which asks the platform
 * layer to open its share flow.
 */
package app.ui.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import app.assets.FontAssets;
import app.assets.GameConfig;
import app.assets.PopupManager;
import app.support.QrCodeGenerator;
import app.util.UiUtils;
import di.ServiceLocator;
import game.skill.GameUtil;
import ui.touch.TouchLabel;
import ui.touch.TouchTextButton;

public class InviteDialog extends BaseConfirmDialog {
    
    private PopupManager host;
    
    private TouchTextButton inviteButton;
    
    /**
     * The listener-actor check ties this listener to the invite button. Low-performance mode turns
     * the press into a no-op instead of opening the share flow.
     */
    private ClickListener inviteListener = new ClickListener() {
        
        @Override
        public void clicked(InputEvent event, float x, float y) {
            Actor actor = event.getListenerActor();
            if (actor == inviteButton) {
                if (!GameConfig.lowPerformance) {
                    host.getApp().getPlatform().share();
                }
            }
        }
    };
    
    public InviteDialog(PopupManager host) {
        super(host.getSkin());
        this.host = host;
        buildLayout();
    }
    
    private void buildLayout() {
        FontAssets fontAssets = ServiceLocator.getContainer().getInstance(FontAssets.class);
        
        Table wrapper = new Table();
        wrapper.defaults().space(10f);
        
        // The generated pixmap is wrapped in a new Texture below, so the image shows whatever the
        // generator encoded from the fixed string passed here.
        Pixmap pixmap = ServiceLocator.getContainer().getInstance(QrCodeGenerator.class).createQrPixmap("http://fx.example/ms/lzqy.shtml");
        
        Image image = new Image(new Texture(pixmap));
        wrapper.add(image).size(360f, 360f).center();
        // The cell is fixed at 360 by 360, and Scaling.fit keeps the square code undistorted if
        // the texture size differs.
        image.setScaling(Scaling.fit);
        wrapper.row();
        
        TouchLabel befLabel = new TouchLabel(GameUtil.getText("tip_qr_code"), fontAssets.getLabelStyle());
        // fillX gives the label the full row width, which the wrap set below needs in order to
        // break lines. The row height is fixed at 70.
        wrapper.add(befLabel).expandX().fillX().height(70f);
        wrapper.row();
        Label label = befLabel;
        label.setWrap(true);
        label.setAlignment(Align.center);
        label.setColor(Color.valueOf("5a4531"));
        label.setFontScale(0.8f);
        
        final TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();
        {
            buttonStyle.font = fontAssets.getMainFont();
            // skin is not declared in this class, so it is the field inherited from the base
            // dialog.
            Drawable d = skin.newDrawable("btn_bg_purple");
            UiUtils.fixDrawable(d);
            buttonStyle.up = d;
        }
        inviteButton = new TouchTextButton(GameUtil.getText("text_invite_friends"), buttonStyle);
        wrapper.add(inviteButton).size(200f, 60f);
        wrapper.row();
    
        inviteButton.addListener(inviteListener);
        
        setContent(wrapper, 90f, 40f, 10f, 40f);
        resetButtons();
        setMinSize(550, 400);
        setMessage(GameUtil.getText("text_system_info"));
    }
}
