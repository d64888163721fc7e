/*
 * Builds a modal consent dialog with a scrollable privacy notice, two image links that open policy
 * pages, and a disagree/agree button pair. The constructor takes the skin from the PopupManager
 * and builds the whole layout once. One shared ClickListener on all four buttons picks the action
 * by comparing the listener actor with the button fields. Agreeing hides the dialog, stores the
 * consent flag in GamePrefs, tells the platform and posts an event on the EventBus. Disagreeing
 * only shows an alert and leaves the dialog open.
 */
package app.ui.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import app.assets.FontAssets;
import app.assets.GameConfig;
import app.assets.GameConfig2;
import app.assets.GamePrefs;
import app.assets.GameState;
import app.assets.PopupManager;
import app.ui.ScaleButton;
import app.ui.ScaleTextButton;
import ui.touch.PressableButton;
import ui.touch.TouchTextButton;
import di.EventBus;
import di.ServiceLocator;

public class AgreementScreen extends BaseConfirmDialog {
  /**
   * The notice goes into a wrapping label inside a fixed 600x300 scroll pane, so longer text
   * scrolls instead of growing the dialog.
   */
  String privacyText = "隐私政策更新提示\n"
      + "亲爱的用户，感谢您体验本游戏。为了给您提供更优质的游戏体验，我们将会使用您的个人信息，并按法律法规要求，采取严格的安全保护措施，保护您的个人隐私。在此，我们郑重提醒您： \n"
      + "\n"
      + "1.请您在使用游戏前，仔细阅读并同意完整版《用户协议》和《隐私政策》，特别是其中的加粗条款。以便了解我们收集、使用、共享、存储信息的规则，以及对信息的保护措施。如您选择不同意，将无法使用我们的产品和服务。 \n"
      + "\n"
      + "2.在您体验游戏过程中，您可以根据游戏对应的功能自主选择并授权游戏功能所需的权限（我们可能收集的个人信息以及需要获取的权限详见《隐私政策》“一、我们可能收集的个人信息”，请务必仔细阅读）。若您拒绝授权，将导致您无法使用特定功能，不影响您的其他游戏体验。注意，手机短信、地理位置、通讯录权限包含了个人敏感信息，请谨慎考虑后决定是否授权。 \n"
      + "\n"
      + "3.本游戏内嵌了第三方SDK，用于提供和优化我们的服务。这些第三方SDK在配合我们向您提供更全面的服务时，可能会收集您的个人信息。具体第三方SDK及信息收集内容请详见《隐私政策》附件一部分。 \n"
      + "\n"
      + "4.我们尊重您的选择权，您可随时访问、更正、删除您的个人信息并管理您的权限，我们也在《隐私政策》“七、您对个人信息享有的控制权”中为您提供注销账户和更正信息渠道。 \n"
      + "";

  public AgreementScreen(PopupManager game) {
    super(game.getSkin());
    // Must be set before any click reaches buttonListener, which uses game for the alert and for
    // platform access.
    this.game = game;
    buildUi();
  }

  PopupManager game;

  private void buildUi() {
    Table splash = new Table();

    Table bg = new Table();
    bg.setBackground(Assets.getDrawable("bg_cover_brown"));
    bg.pad(10);

    FontAssets fontAssets = ServiceLocator.get().getInstance(FontAssets.class);

    Label message = new Label(privacyText, fontAssets.getLabelStyle());
    message.setFontScale(0.8f);
    message.setAlignment(Align.left | Align.top);
    message.setWrap(true);
    message.setColor(Color.valueOf("fef2d4"));
    Table box = new Table();
    // The label width matches the 600 pane width, so wrapped lines fit the pane and only vertical
    // scrolling is needed.
    box.add(message).width(600);
    bg.add(new ScrollPane(box)).size(600, 300);

    splash.add(bg).expandX().fillX();
    splash.row();

    Table linksTable = new Table();
    linksTable.defaults().space(10);
    TextureAtlas atlas = fontAssets.loadAtlas("pack/home.atlas");
    Label label;
    linksTable.add(label = new Label("查看完整版", fontAssets.getLabelStyle()));
    label.setColor(GameConfig2.darkTextColor);
    label.setFontScale(0.8f);
    // The button is assigned to its field inline, so the field holds the same instance the
    // listener compares against.
    linksTable.add(privacyLink = new PressableButton(new TextureRegionDrawable(atlas.findRegion("txt_yhxy"))))
        .padRight(60);
    linksTable.add(label = new Label("查看完整版本", fontAssets.getLabelStyle()));
    label.setColor(GameConfig2.darkTextColor);
    label.setFontScale(0.8f);
    linksTable.add(userLink = new PressableButton(new TextureRegionDrawable(atlas.findRegion("txt_ysxy"))));

    // buttonListener is a field initializer, so it already exists when the constructor calls
    // buildUi.
    privacyLink.addListener(buttonListener);
    userLink.addListener(buttonListener);
    splash.add(linksTable).expandX().center().padTop(20);
    splash.row();

    // 同意
    TextButton.TextButtonStyle confirmStyle = new TextButton.TextButtonStyle();
    confirmStyle.up = Assets.newDrawable("btn_bg_purple");
    confirmStyle.disabled = Assets.newDrawable("btn_bg_gray");
    confirmStyle.font = fontAssets.getMainFont();

    // 取消
    TextButton.TextButtonStyle cancelStyle = new TextButton.TextButtonStyle();
    cancelStyle.up = Assets.newDrawable("btn_bg_red");
    cancelStyle.disabled = Assets.newDrawable("btn_bg_gray");
    cancelStyle.font = fontAssets.getMainFont();

    Table buttonBar = new Table();
    // The padding on each side leaves 100 units between the two 200x60 buttons.
    buttonBar.add(disagreeButton = new TouchTextButton("不同意", cancelStyle)).size(200, 60)
        .padRight(50);
    buttonBar.add(agreeButton = new TouchTextButton("同意并进入", confirmStyle)).size(200, 60)
        .padLeft(50);
    disagreeButton.addListener(buttonListener);
    agreeButton.addListener(buttonListener);

    splash.add(buttonBar).expandX().center().padTop(30);

    resetButtons();
    // No close control is offered; in this class only the agree path calls hide.
    setCloseButtonVisible(false);
    setMessage("用户协议与隐私政策提示");
    setContent(splash, 85, 40, 20, 40);
  }

  @Override
  protected void runPendingAction() {
    // Stores agreeButton in GameState.stageActor before the base dialog runs its pending action.
    GameState.stageActor = agreeButton;
    super.runPendingAction();
  }

  ClickListener buttonListener = new ClickListener() {
    @Override
    public void clicked(InputEvent event, float x, float y) {
      // getListenerActor returns the actor the listener was added to, not the touched child, so a
      // hit on a button's label still matches the button.
      Actor actor = event.getListenerActor();
      if (actor == disagreeButton) {
        // The callback is empty, so closing the alert does nothing more and the dialog stays up.
        game.showAlert("取消《用户协议》和《隐私政策》的授权，您将无法继续进行游戏。", new Runnable() {
          @Override
          public void run() {
          }
        });
      } else if (actor == agreeButton) {
        // The dialog is hidden first, then consent is saved, then the platform is told, and the
        // event is posted last.
        hide();
        GamePrefs.setPrivacyAgreed(true);
        game.getApp().getPlatform().onPrivacyAgreed();
        // notify listeners that the terms were accepted
        ServiceLocator.get().getInstance(EventBus.class).post(10067,
            null);
      } else if (actor == privacyLink) {
        // In gmMode the platform's openUrl opens the page; otherwise libGDX's Gdx.net.openURI
        // passes it to the system.
        if (GameConfig.gmMode) {
          game.getApp().getPlatform().openUrl("http://www.studio.example/yhxy.html");
        } else {
          Gdx.net.openURI("http://www.studio.example/yhxy.html");
        }
      } else if (actor == userLink) {
        if (GameConfig.gmMode) {
          game.getApp().getPlatform().openUrl("http://www.studio.example/yszc.html");
        } else {
          Gdx.net.openURI("http://www.studio.example/yszc.html");
        }
      }
    }
  };

  /**
   * These fields are assigned in buildUi during construction, before any click can reach the
   * listener.
   */
  ScaleButton privacyLink;
  ScaleButton userLink;
  ScaleTextButton agreeButton;
  ScaleTextButton disagreeButton;

  @Override
  protected void setParent(Group parent) {
    // removed from the stage: the base dialog posts 1033 so the focus moves back to the screen
    super.setParent(parent);
  }
}
