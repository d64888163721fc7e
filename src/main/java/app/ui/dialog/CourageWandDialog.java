/*
 * Builds and runs a confirmation dialog for a courage wand gift box. The dialog has a framed goods
 * row with two mirrored hero animations, three reward lines and two hand-placed badges. Below it
 * are a titled block of six wrapped tips and a row with a redeem button and a diamond purchase
 * button. All clickable actors share one click listener, which finds the source by reference and
 * either opens another popup through the PopupManager or sends an action request to the server. A
 * successful server reply only opens a confirmation alert. The real state change (prestige for
 * redeem, diamond spending and rewards for purchase) runs when that alert's Runnable fires.
 */
package app.ui.dialog;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;

import app.artifact.ActionParams;
import app.artifact.ActivityRecord;
import app.assets.FontAssets;
import app.assets.HeroRepository;
import app.assets.PlayerProfile;
import app.assets.PopupManager;
import app.assets.SoundPlayer2;
import app.ui.widgets.EffectActor;
import app.ui.widgets.TalkLabel;
import app.ui.widgets.TitleBanner;
import app.util.UiUtils;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import di.EventBus;
import di.ServiceLocator;
import game.skill.GameUtil;
import game.skill.ServerClient;
import ui.touch.TouchTextButton;

/**
 * Keeps a reference to every clickable actor so the shared listener can compare the event's
 * listener actor against each one by identity.
 */
public class CourageWandDialog extends BaseConfirmDialog {
    EffectActor leftHeroActor;
    EffectActor rightHeroActor;

    Image courageBadge;
    Image richBadge;

    TouchTextButton redeemButton;

    TouchTextButton purchaseButton;

    /**
     * This one listener instance is attached to both heroes, both badges and both buttons; any
     * other actor given it would fall into the final purchase branch of clicked.
     */
    ClickListener clickHandler = new CourageWandClickListener();
    PopupManager screen;

    /**
     * Takes the base dialog's skin from the PopupManager and keeps the manager so the listeners
     * can open follow-up popups and alerts later.
     */
    public CourageWandDialog(PopupManager screen) {
        super(screen.getSkin());

        this.screen = screen;
        buildLayout();
    }

    /**
     * Builds the whole content tree once. Texts and amounts are read here at construction and are
     * not refreshed from player state afterwards.
     */
    private void buildLayout() {
        FontAssets fontAssets = ServiceLocator.injector().getInstance(FontAssets.class);

        Table totalTable = new Table();
        // Each cell of the outer table defaults to 850 wide with 8 spacing, and both the goods row
        // and the notice banner take that width.
        totalTable.defaults().space(8).width(850);

        Table goodsTable = new Table();
        Drawable bg = Assets.newDrawable("frame_bg5");
        UiUtils.applyStyle(bg);
        goodsTable.setBackground(bg);

        HeroRepository heroRepository = ServiceLocator.injector().getInstance(HeroRepository.class);
        // Both heroes come from this one AnimationStateData, but each gets its own Skeleton and
        // AnimationState, so their poses and animation timing advance independently.
        AnimationStateData skeletonData = heroRepository.getSkeleton("hero_Alvis");

        leftHeroActor = new EffectActor(fontAssets.batchPool, new Skeleton(skeletonData.getSkeletonData()), new AnimationState(skeletonData));
        // The 180 by 180 cell plus 10 top padding adds up to 190, exactly the height the goods row
        // is given in the outer table further down.
        goodsTable.add(leftHeroActor).center().size(180, 180).padTop(10).expandX();
        leftHeroActor.getScene().setAnimation(0, "idle", true);
        leftHeroActor.setOffset(90, 100);
        leftHeroActor.addListener(clickHandler);

        // The right hero gets the same call below with the last argument true instead of false.
        GameUtil.applyEyeState(leftHeroActor.getModel(), true, false);

        Table infoTable = new Table();
        infoTable.defaults().space(12).left();

        Image image = new Image(Assets.getDrawable("diamond"), Scaling.fit);
        infoTable.add(image).size(30);
        // The 1000 shown here is the same amount that addDiamondSrc grants after a confirmed
        // purchase, so the label and the grant have to change together.
        Label label = new Label(GameUtil.getFormattedText("tip_diamond_n", new Object[] { Integer.valueOf(1000) }), fontAssets.getLabelStyle());
        infoTable.add(label);
        label.setFontScale(0.8f);
        infoTable.row();

        image = new Image(Assets.getDrawable("fragment_park"), Scaling.fit);
        infoTable.add(image).size(30);
        // Likewise, the 500 in this label matches the quantity passed to addItem on a confirmed
        // purchase.
        label = new Label(GameUtil.getFormattedText("tip_fragment_park_n", new Object[] { Integer.valueOf(500) }), fontAssets.getLabelStyle());
        infoTable.add(label);
        label.setFontScale(0.8f);
        infoTable.row();

        image = new Image(Assets.getDrawable("ic_courage_wand"), Scaling.fit);
        infoTable.add(image).size(30);
        label = new Label(GameUtil.getText("text_courage_wand_name") + " x 1", fontAssets.getLabelStyle());
        infoTable.add(label);
        label.setFontScale(0.8f);
        infoTable.row();

        goodsTable.add(infoTable).expand().left().padLeft(80);

        rightHeroActor = new EffectActor(fontAssets.batchPool, new Skeleton(skeletonData.getSkeletonData()), new AnimationState(skeletonData));
        goodsTable.add(rightHeroActor).center().size(180, 180).padTop(10).expandX();
        rightHeroActor.getScene().setAnimation(0, "idle", true);
        // Flipping the right skeleton horizontally turns the shared idle animation into a mirror
        // image of the left hero.
        rightHeroActor.getModel().setFlipX(true);
        rightHeroActor.setOffset(90, 100);
        rightHeroActor.addListener(clickHandler);

        GameUtil.applyEyeState(rightHeroActor.getModel(), true, true);

        courageBadge = new Image(Assets.getDrawable(GameUtil.getText("img_badge_courage")), Scaling.fit);
        richBadge = new Image(Assets.getDrawable(GameUtil.getText("img_badge_rich")), Scaling.fit);
        courageBadge.addListener(clickHandler);
        richBadge.addListener(clickHandler);

        // The badges are added with addActor rather than add, so the table layout ignores them.
        // Their positions are in goodsTable's local coordinates: x 60 and x 640, both 4 above the
        // bottom edge.
        courageBadge.setSize(134, 38);
        courageBadge.setPosition(60, 4);
        goodsTable.addActor(courageBadge);
        richBadge.setSize(134, 38);
        richBadge.setPosition(640, 4);
        goodsTable.addActor(richBadge);

        // The tap hint has no click listener of its own. It is packed to its preferred size before
        // being placed by hand at 130,130 inside the goods frame.
        TalkLabel tapNoticeLabel = new TalkLabel(GameUtil.getText("tip_tap_me_open_dialog"));
        tapNoticeLabel.setFontScale(0.8f);
        tapNoticeLabel.pack();
        tapNoticeLabel.setPosition(130, 130);

        goodsTable.addActor(tapNoticeLabel);

        // The banner is cast to Table so the tips block can be added to it as an ordinary cell.
        Table noticeTable = (Table) new TitleBanner(GameUtil.getText("text_redeem_courage_condition"));
        Table textTable = new Table();
        textTable.defaults().space(10).width(810);

        label = new Label(GameUtil.getText("tip_get_courage_wand1"), fontAssets.getLabelStyle());
        textTable.add(label);
        label.setWrap(true);
        // Alignment 10 is libGDX Align.top (2) plus Align.left (8), so each tip starts at the
        // top-left of its cell. Wrapping works because each row has a fixed 810 width from the
        // defaults.
        label.setAlignment(10);
        label.setFontScale(0.7f);

        textTable.row();

        label = new Label(GameUtil.getText("tip_get_courage_wand2"), fontAssets.getLabelStyle());
        textTable.add(label);
        label.setWrap(true);
        label.setAlignment(10);
        label.setFontScale(0.7f);

        textTable.row();

        label = new Label(GameUtil.getText("tip_get_courage_wand3"), fontAssets.getLabelStyle());
        textTable.add(label);
        label.setWrap(true);
        label.setAlignment(10);
        label.setFontScale(0.7f);

        textTable.row();

        label = new Label(GameUtil.getText("tip_get_courage_wand4"), fontAssets.getLabelStyle());
        textTable.add(label);
        label.setWrap(true);
        label.setAlignment(10);
        label.setFontScale(0.7f);

        textTable.row();

        label = new Label(GameUtil.getText("tip_get_courage_wand5"), fontAssets.getLabelStyle());
        textTable.add(label);
        label.setWrap(true);
        label.setAlignment(10);
        label.setFontScale(0.7f);

        textTable.row();

        label = new Label(GameUtil.getText("tip_get_courage_wand6"), fontAssets.getLabelStyle());
        textTable.add(label);
        label.setWrap(true);
        label.setAlignment(10);
        label.setFontScale(0.7f);

        textTable.row();

        noticeTable.add(textTable).expand().fill().padTop(15).padBottom(20);

        totalTable.add(goodsTable).height(190);
        totalTable.row();
        totalTable.add(noticeTable).padTop(20);
        totalTable.row();

        // The two styles share the main font but use different backgrounds, giving redeem and
        // purchase distinct looks.
        TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();
        bg = Assets.newDrawable("btn_lv_up");
        UiUtils.applyStyle(bg);
        buttonStyle.up = bg;
        buttonStyle.font = fontAssets.getMainFont();

        TextButton.TextButtonStyle textButtonStyle1 = new TextButton.TextButtonStyle();
        bg = Assets.newDrawable("btn_bg_purple");
        UiUtils.applyStyle(bg);
        textButtonStyle1.up = bg;
        textButtonStyle1.font = fontAssets.getMainFont();

        Table opsTable = new Table();
        opsTable.defaults().space(40);

        redeemButton = new TouchTextButton(GameUtil.getText("text_courage_redeem"), buttonStyle);
        redeemButton.addListener(clickHandler);
        opsTable.add(redeemButton).size(260, 60);

        // The 18000 in this label is the same price charged through spendDiamond in the purchase
        // confirmation, so keep the two in sync.
        purchaseButton = new TouchTextButton(GameUtil.getFormattedText("text_diamond_n_purchase", new Object[] { Integer.valueOf(18000) }), textButtonStyle1);
        purchaseButton.addListener(clickHandler);
        opsTable.add(purchaseButton).size(260, 60);

        totalTable.add(opsTable).expand().height(60).padTop(10);

        setContent(totalTable, 90, 40, 10, 40);
        resetButtons();

        setMessage(GameUtil.getText("tip_courage_wand_giftbox"));
    }

    class CourageWandClickListener
            extends ClickListener {
        public CourageWandClickListener() {
        }

        /**
         * Dispatches on getListenerActor, the actor the listener is attached to, so a tap anywhere
         * inside a hero, badge or button resolves to that actor. The click sound plays for every
         * source before the branch is chosen.
         */
        public void clicked(InputEvent event, float x, float y) {
            Actor from = event.getListenerActor();

            SoundPlayer2 soundPlayer = ServiceLocator.injector().getInstance(SoundPlayer2.class);
            soundPlayer.playClick();

            PlayerProfile playerProfile = ServiceLocator.injector().getInstance(PlayerProfile.class);
            // Both heroes open the same follow-up dialog and differ only in the first flag.
            if (from == CourageWandDialog.this.leftHeroActor) {
                CourageWandDialog.this.screen.showCourageWandDialog2(true, true);
            }
            else if (from == CourageWandDialog.this.rightHeroActor) {
                CourageWandDialog.this.screen.showCourageWandDialog2(false, true);
            }
            else if (from == CourageWandDialog.this.courageBadge) {
                CourageWandDialog.this.screen.showBadgeInfoDialog(true);
            }
            else if (from == CourageWandDialog.this.richBadge) {
                CourageWandDialog.this.screen.showBadgeInfoDialog(false);
            }
            else if (from == CourageWandDialog.this.redeemButton) {
                // Redeem is sent only while the player does not yet own the wand; once it is
                // owned, the tap produces nothing beyond the click sound.
                if (!playerProfile.playerData.courageWand) {
                    ServerClient serverClient = ServiceLocator.injector().getInstance(ServerClient.class);
                    // Redeem and purchase send the same action type and differ only in paramInt1,
                    // which is 1 here and 2 in the purchase branch. Both carry the current
                    // reincarnation count.
                    ActionParams params = new ActionParams(7);
                    params.paramInt1 = 1;
                    params.paramInt2 = playerProfile.playerData.getReincarnationCount();
                    serverClient.connectServer(params, true, new RedeemConfirmListener());
                }
            }
            else if (!playerProfile.playerData.courageWand) {
                ServerClient serverClient = ServiceLocator.injector().getInstance(ServerClient.class);
                ActionParams params = new ActionParams(7);
                params.paramInt1 = 2;
                params.paramInt2 = playerProfile.playerData.getReincarnationCount();
                serverClient.connectServer(params, true, new PurchaseConfirmListener(playerProfile));
            }
        }

        /**
         * For redeem, success only asks for confirmation. The alert's Runnable then calls prestige
         * on the main screen, hides this dialog and plays the prestige sound. Failure does nothing
         * here, leaving the dialog open.
         */
        class RedeemConfirmListener
                implements ServerClient.ConnectCallback {
            RedeemConfirmListener() {
            }

            public void onSuccess(final ActivityRecord record) {
                CourageWandDialog.this.screen.showAlert(GameUtil.getText("tip_prompt_redeem_courage_wand"), new Runnable() {
                    public void run() {
                        CourageWandDialog.this.screen.getApp().getMainScreen().prestige();
                        CourageWandDialog.this.hide();

                        SoundPlayer2 soundPlayer = ServiceLocator.injector().getInstance(SoundPlayer2.class);
                        soundPlayer.playSfx("sfx_prestige.mp3");
                    }
                });
            }

            public void onFailure(ActivityRecord record1) {
            }
        }

        /**
         * Holds the PlayerProfile captured at click time so the deferred Runnable updates that
         * same profile instance.
         */
        class PurchaseConfirmListener
                implements ServerClient.ConnectCallback {
            final PlayerProfile playerProfile;

            PurchaseConfirmListener(PlayerProfile playerProfile) {
                this.playerProfile = playerProfile;
            }

            /**
             * The server reply only opens the confirmation. Diamonds are checked and spent when
             * the player accepts, so a shortage is reported at that point and not before the
             * request is sent.
             */
            public void onSuccess(final ActivityRecord record) {
                CourageWandDialog.this.screen.showAlert(GameUtil.getText("tip_prompt_confirm_text"), new Runnable() {
                    public void run() {
                        // buying the gift box with diamonds grants the wand plus bonus diamonds and fragments
                        if (PurchaseConfirmListener.this.playerProfile.playerData.spendDiamond(18000, 15)) {

                            // Setting the flag right after spending makes later taps on either
                            // redeem or purchase skip their server requests.
                            PurchaseConfirmListener.this.playerProfile.playerData.courageWand = true;

                            PurchaseConfirmListener.this.playerProfile.playerData.addDiamondSrc(1000, 4);

                            PurchaseConfirmListener.this.playerProfile.playerData.addItem(5002, 500);

                            PurchaseConfirmListener.this.playerProfile.playerData.courageCountdown = -1.0F;

                            // The dialog is hidden before the tip and event are posted, so
                            // anything reacting to the event sees it already closed.
                            CourageWandDialog.this.hide();

                            SoundPlayer2 soundPlayer = ServiceLocator.injector().getInstance(SoundPlayer2.class);
                            soundPlayer.playSfx("sfx_purchase_egg.mp3");

                            GameUtil.showTip(GameUtil.getFormattedText("tip_get_something",
                                    new Object[] { GameUtil.getText("text_courage_wand_name") }));
                            (ServiceLocator.injector().getInstance(EventBus.class)).post(1016, null);

                            soundPlayer = ServiceLocator.injector().getInstance(SoundPlayer2.class);
                            soundPlayer.playSfx("sfx_purchase_diamond.mp3");
                        } else {

                            CourageWandDialog.this.screen.showDiamondShortage();
                        }
                    }
                });
            }

            /**
             * Failure does nothing here. No diamonds are touched, because spending happens only in
             * the confirmed success path.
             */
            public void onFailure(ActivityRecord record) {
            }
        }
    }
}
