/*
 * A scene2d confirm dialog with ok and no buttons, a close button and an optional title label,
 * shown over a full-screen dimming sprite with a fade and elastic scale-in. The constructor runs
 * init, which builds the frame, both buttons and the close button. show attaches backKeyListener
 * to the stage when backClosable is true, and hide removes it only if backClosable is still true
 * at that moment. The show animation ends by calling runPendingAction, and detaching the dialog
 * from its parent posts an event on the EventBus.
 */
package app.ui.dialog;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import app.assets.FontAssets;
import app.assets.GameConfig;
import app.assets.GameScreen;
import app.assets.GameState;
import app.assets.SoundPlayer2;
import app.ui.ScaleButton;
import ui.touch.TouchMarker;
import ui.touch.TouchTextButton;
import app.util.UiUtils;
import com.kusoman.game.core.ScreenSize;
import di.EventBus;
import di.ServiceLocator;
import game.main.GameApp;
import game.skill.GameUtil;

/**
 * 对话框基础封装类
 */
public class BaseConfirmDialog extends Dialog implements TouchMarker {
    /**
     * Created in init and added to the button table with the result object "ok". resetButtons and
     * removeButtons take it out of the table, but the field keeps the reference.
     */
    protected TextButton okButton;
    protected TextButton noButton;
    /**
     * Not added as a child actor. drawBackground draws it by hand above the frame, layout centres
     * it near the top, and it stays null until the first setMessage call.
     */
    protected Label messageLabel; // 标题标签
    protected Button closeButton; // 关闭按钮
    /**
     * Read only when the close button is first created. init creates it inside the constructor, so
     * changing this field afterwards does not change the existing button.
     */
    protected String closeDrawableName = "btn_close"; // 关闭按钮图集名称
    /**
     * Starts false, so the setCloseButtonVisible(true) call in init gets past the early return and
     * creates the button.
     */
    protected boolean closeButtonVisible; // 关闭按钮是否可见
    /**
     * Multiplied by the dialog's own alpha in drawBackground. During the fade-in the dimming
     * therefore rises from 0 to 0.6.
     */
    protected float backgroundAlpha = 0.6f; // 背景透明度
    protected NinePatchDrawable backgroundDrawable; // 背景图集
    /**
     * These act as lower bounds. The getPref methods return the larger of these values and the
     * table's computed size.
     */
    protected float prefWidth = 400, prefHeight = 300; // 对话框宽高
    /**
     * A separate batch taken from FontAssets. It draws the dimming sprite with only the stage
     * projection, so any transform set on the batch passed to drawBackground does not move the
     * sprite.
     */
    private SpriteBatch batch; // 背景渲染器
    private Sprite backgroundSprite; // 背景精灵
    /**
     * Read by both show and hide. Keep it unchanged between the two calls so the listener added in
     * show is removed again.
     */
    protected boolean backClosable = true; // 是否可以按Back键或Esc关闭对话框

    /**
     * Added to the stage root, so it receives key-up events that bubble up from whichever actor
     * has keyboard focus.
     */
    protected InputListener backKeyListener = new InputListener() {
        @Override
        public boolean keyUp(InputEvent event, int keycode) {
            // BACK and ESCAPE close the dialog only when the UI manager reports neither
            // isDialogShown() (waiting overlay) nor isFrameShown() (tutorial hand). In either case
            // the key falls through to the default handling.
            if (keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE) {
                GameScreen screen = ServiceLocator.shared().getInstance(GameScreen.class);
                GameApp game = screen.owner;
                if (game != null && game.getUiManager() != null
                        && game.getUiManager().isDialogShown()
                ) {
                    return super.keyUp(event, keycode);
                }
                if (game!=null && game.getUiManager() != null
                        && game.getUiManager().isFrameShown()
                ) {
                    return super.keyUp(event, keycode);
                }
                if (!isHideBlocked()) {
                    hide();
                }
                // Returning true consumes the key even when isHideBlocked stops the hide.
                return true;
            }
            return super.keyUp(event, keycode);
        }
    };

    /**
     * A hook that subclasses override to refuse closing. It is checked only by the back-key
     * listener and the close button. The ok and no buttons go through Dialog's own
     * result-then-hide path.
     */
    public boolean isHideBlocked() {
        return false;
    }

    /**
     * Runs as the last step of the show animation sequence, after the fade and scale finish.
     */
    private Runnable afterShowAction = new Runnable() {
        @Override
        public void run() {
            runPendingAction();
        }
    };

    protected Skin skin;

    public BaseConfirmDialog(Skin skin) {
        super("", skin);
        // This must be assigned before init, which takes every button and background drawable from
        // it.
        this.skin = skin;
        init();
    }

    public void setBackClosable(boolean backClosable) {
        this.backClosable = backClosable;
    }

    /**
     * On the first true, this lazily creates the close button and adds it with addActor, outside
     * the table layout, so layout places it by hand. Later calls only toggle its visibility. The
     * button uses the FontAssets skin, not the constructor's skin.
     */
    public void setCloseButtonVisible(boolean closeButtonVisible) {
        if (this.closeButtonVisible == closeButtonVisible) {
            return;
        }
        this.closeButtonVisible = closeButtonVisible;
        if (closeButtonVisible) {
            if (closeButton == null) {
                Skin skin = ServiceLocator.shared().getInstance(FontAssets.class).getSkin();
                closeButton = new ScaleButton(skin.getDrawable(closeDrawableName));
                closeButton.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        ServiceLocator.shared().getInstance(SoundPlayer2.class).playClick();
                        if (!isHideBlocked()) {
                            hide();
                        }
                    }
                });
                closeButton.pack();
                addActor(closeButton);
            } else {
                closeButton.setVisible(true);
            }
        } else if (closeButton != null) {
            closeButton.setVisible(false);
        }
    }

    public TextButton getOkButton() {
        return okButton;
    }

    public boolean isBackClosable() {
        return backClosable;
    }

    @Override
    protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
        // The stage batch is ended before the dimming sprite is drawn with the private batch and
        // then resumed. Next come the nine-patch frame and the title label, so the label sits
        // above the frame but under the child tables drawn afterwards.
        batch.end();
        this.batch.begin();
        this.batch.setProjectionMatrix(batch.getProjectionMatrix());
        // For example, when the dialog alpha is 0.5 halfway through the fade-in, the sprite alpha
        // is 0.5 × 0.6 = 0.3.
        backgroundSprite.setAlpha(getColor().a * backgroundAlpha);
        backgroundSprite.draw(this.batch);
        this.batch.end();
        batch.begin();
        super.drawBackground(batch, parentAlpha, x, y);
        if (messageLabel != null) {
            messageLabel.draw(batch, batch.getColor().a);
        }
    }

    /**
     * In low-performance mode, the actor stashed in GameState.stageActor gets the focus once the
     * show animation ends, and the slot is then cleared.
     */
    protected void runPendingAction() {
        if (GameConfig.lowPerformance) {
            GameScreen screen = ServiceLocator.shared().getInstance(GameScreen.class);
            if (screen != null && screen.owner != null) {
                GameApp game = screen.owner;
                game.getUiManager().showFocusOn(this, GameState.stageActor, 0.1f);
                GameState.stageActor = null;
            }
        }
    }

    /**
     * Table.reset removes every cell together with the table's defaults and padding. This includes
     * the bottom padding set in init.
     */
    public void resetButtons() {
        getButtonTable().reset();
    }

    @Override
    public float getPrefHeight() {
        // For example, if the table computes 250 the result is 300, and if it computes 340 the
        // result is 340.
        return Math.max(prefHeight, super.getPrefHeight());
    }

    @Override
    public float getPrefWidth() {
        return Math.max(prefWidth, super.getPrefWidth());
    }

    @Override
    public void hide() {
        // The listener is removed before Dialog's hide animation starts, so the back key stops
        // acting on this dialog right away.
        Stage stage = getStage();
        if (stage != null && backClosable) {
            stage.removeListener(backKeyListener);
        }
        super.hide();
    }

    protected void init() {
        FontAssets assets = ServiceLocator.shared().getInstance(FontAssets.class);
        backgroundSprite = new Sprite(assets.getBlackTexture());
        backgroundSprite.setSize(ScreenSize.width, ScreenSize.height);
        batch = assets.batch;

        // skin.newDrawable returns a fresh instance, and wrapping it again gives this dialog its
        // own nine-patch. setMinSize can then change min sizes without affecting other users of
        // "dialog_bg".
        backgroundDrawable = new NinePatchDrawable((NinePatchDrawable) skin.newDrawable("dialog_bg"));
        UiUtils.setupBackground(backgroundDrawable);
        setBackground(backgroundDrawable);
        TextButton.TextButtonStyle buttonStyle1 = new TextButton.TextButtonStyle(skin.newDrawable("btn_lv_up"),
                null, null, assets.getMainFont());
        buttonStyle1.disabled = skin.newDrawable("btn_bg_gray");
        TextButton.TextButtonStyle buttonStyle2 = new TextButton.TextButtonStyle(skin.newDrawable("btn_bg_green"),
                null, null, assets.getMainFont());
        buttonStyle2.disabled = skin.newDrawable("btn_bg_gray");
        okButton = new TouchTextButton(GameUtil.getText("text_confirm"), buttonStyle1);
        noButton = new TouchTextButton(GameUtil.getText("text_no"), buttonStyle2);
        // Dialog.button registers each button with a result object. Clicking it calls result and
        // then hides, without consulting isHideBlocked.
        button(okButton, "ok");
        button(noButton, "no");
        getButtonTable().padBottom(20);
        UiUtils.setPadding(okButton, 30, 10, 30, 10);
        UiUtils.setPadding(noButton, 30, 10, 30, 10);

        UiUtils.setWidth(okButton, 190);
        UiUtils.setWidth(noButton, 190);
        // This must run after the skin and the other fields are set up, because it creates and
        // attaches the close button.
        setCloseButtonVisible(true);
    }

    @Override
    public void layout() {
        // super.layout sizes the tables first. The label and close button are then placed from the
        // final width and height.
        super.layout();
        float width = getWidth(), height = getHeight();
        if (messageLabel != null) {
            messageLabel.pack();
            // This centres the label horizontally, 22 pixels below the top edge.
            messageLabel.setPosition((width - messageLabel.getWidth()) * 0.5f,
                    height - messageLabel.getHeight() - 22);
        }
        if (closeButton != null) {
            // For example, in a 400 × 300 dialog the button lands at (318, 219), i.e. 82 pixels
            // from the right edge and 81 from the top.
            closeButton.setPosition(width - 120 + 38,
                    height - 110 + 29);
        }
    }

    @Override
    protected void setParent(Group parent) {
        super.setParent(parent);
        // The parent becomes null when the dialog is removed from the stage, for example after the
        // hide animation ends.
        if (parent == null) {
            ServiceLocator.shared().getInstance(EventBus.class).post(1033, null);
        }
    }

    @Override
    public Dialog show(Stage stage) {
        // The listener is added before the animation starts, so the back key works while the
        // dialog is still scaling in.
        if (backClosable) {
            stage.addListener(backKeyListener);
        }
        // Alpha and scale are reset to 0 and 0.2. Over 0.8 seconds the fade-in and the elastic
        // scale-up to 1 then run together, followed by afterShowAction.
        show(stage, Actions.sequence(Actions.alpha(0), Actions.scaleTo(0.2f, 0.2f),
                Actions.parallel(Actions.fadeIn(0.8f, Interpolation.fade),
                        Actions.scaleTo(1f, 1f, 0.8f, Interpolation.elasticOut)),
                Actions.run(afterShowAction)));
        // Dialog.show has already packed and centred the dialog; this recentres it on whole
        // pixels. For example, a 400 × 300 dialog on a 1280 × 720 stage goes to (440, 210).
        setPosition(Math.round((stage.getWidth() - getWidth()) / 2), Math.round((stage
                .getHeight() - getHeight()) / 2));
        // The origin is set to the centre after packing, so the scale animation grows from the
        // middle.
        setOrigin(getWidth() / 2, getHeight() / 2);
        return this;
    }

    public void setMessage(String message) {
        if (messageLabel == null) {
            messageLabel = new Label(message, ServiceLocator.shared().getInstance(FontAssets.class).getLabelStyle());
        }
        if (messageLabel != null) {
            messageLabel.setText(message);
            // invalidateHierarchy triggers a new layout, which re-packs the label and recentres it
            // for the new text width.
            invalidateHierarchy();
        }
    }

    /**
     * This raises both the preferred-size floors and the frame's minimum size, so the background
     * is at least width × height.
     */
    public void setMinSize(float width, float height) {
        prefWidth = width;
        prefHeight = height;
        backgroundDrawable.setMinWidth(width);
        backgroundDrawable.setMinHeight(height);
    }

    public void setContent(Actor actor, float top, float left, float bottom, float right) {
        // reset discards any previous content along with the content table's defaults. The pad
        // arguments follow the order top, left, bottom, right.
        getContentTable().reset();
        getContentTable().add(actor).expand().fill().pad(top, left, bottom, right);
    }

    public void removeButtons(boolean ok, boolean no) {
        if (ok) {
            // removeActor drops the button from the table; the field still holds it for later
            // reuse.
            getButtonTable().removeActor(okButton);
        }
        if (no) {
            getButtonTable().removeActor(noButton);
        }
    }
}
