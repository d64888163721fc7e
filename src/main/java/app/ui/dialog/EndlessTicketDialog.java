/*
 * Confirmation dialog for buying endless-mode time with diamonds. Three wrapped tip lines sit
 * above the ok button. While time remains, the button shows a countdown; otherwise it shows a
 * diamond price row. The price row is a child of the ok button and is re-centred on every layout.
 * act refreshes the timer about twice a second. result charges diamonds for the item set by
 * setPurchase, adds its time, and posts two EventBus events.
 */
package app.ui.dialog;

import app.assets.FontAssets;
import app.assets.PlayerProfile;
import app.assets.PopupManager;
import app.assets.SoundPlayer2;
import app.data.table.StoreConfigs;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import di.EventBus;
import di.ServiceLocator;
import game.skill.GameUtil;

public class EndlessTicketDialog extends BaseConfirmDialog {
    /**
     * A diamond icon with a fixed " 100" text. It is added as a child of okButton and placed by
     * hand in layout, not by a table.
     */
    HorizontalGroup rewardRow;

    public EndlessTicketDialog(PopupManager popupManager) {
        super(popupManager.getSkin());
        this.context = popupManager;
        this.buildUi();
    }

    PopupManager context;

    private void buildUi() {


        FontAssets assets = ServiceLocator.get().getInstance(FontAssets.class);

        Table content = new Table();
        content.defaults().space(5);

        content.add(new Image(Assets.getDrawable("ic_endless_ticket"), Scaling.fit));
        content.row();
        // All three tips share this colour, the 0.7 scale and top-left wrapping. The 600 cell
        // width is what gives each wrapped label a line width.
        Color fontColor = Color.valueOf("474745");
        Label tipLabel = new Label(GameUtil.getText("tip_endless_tick1"), assets.getLabelStyle());
        content.add(tipLabel).left().width(600);
        tipLabel.setColor(fontColor);
        tipLabel.setFontScale(0.7f);
        tipLabel.setAlignment(Align.top|Align.left);
        tipLabel.setWrap(true);
        content.row();

        tipLabel = new Label(GameUtil.getText("tip_endless_tick2"), assets.getLabelStyle());
        content.add(tipLabel).left().width(600);
        tipLabel.setColor(fontColor);
        tipLabel.setFontScale(0.7f);
        tipLabel.setAlignment(Align.top|Align.left);
        tipLabel.setWrap(true);
        content.row();

        tipLabel = new Label(GameUtil.getText("tip_endless_tick3"), assets.getLabelStyle());
        content.add(tipLabel).left().width(600);
        tipLabel.setColor(fontColor);
        tipLabel.setFontScale(0.7f);
        tipLabel.setAlignment(Align.top|Align.left);
        tipLabel.setWrap(true);
        content.row();


        rewardRow = new HorizontalGroup();
        rewardRow.addActor(new Image(Assets.getDrawable("diamond")));
        rewardRow.addActor(new Label(" 100", assets.getLabelStyle()));
        rewardRow.space(5);
        // pack sizes the group to its children, so layout can read a real width and height when
        // centring it.
        rewardRow.pack();

        okButton.addActor(rewardRow);

        setContent(content, 90, 60, 20, 60);
        removeButtons(false, true);
        setMessage(GameUtil.getText("text_endless_challenge_ticket"));
    }

    @Override
    public void layout() {
        // super.layout runs first so okButton has its final size. For example, a 200x60 button and
        // an 80x30 row put the row at (60, 15).
        super.layout();
        float w, h;

        w = okButton.getWidth();
        h = okButton.getHeight();
        rewardRow.setPosition((w - rewardRow.getWidth()) / 2, (h - rewardRow.getHeight()) / 2);
    }

    StoreConfigs.StoreItem purchase;
    /**
     * Seconds accumulated by act since the last refreshTimer call.
     */
    float elapsed;

    /**
     * A null item falls back to the store entry of category 7. This must run before result, which
     * reads purchase's value and parami1.
     */
    public void setPurchase(StoreConfigs.StoreItem purchase) {
        this.purchase = purchase;
        if (this.purchase == null) {
            PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
            this.purchase = profile.stores.findByCategory(7);
        }
        refreshTimer();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        elapsed += delta;
        // Refreshes roughly twice a second. Resetting to 0 instead of subtracting 0.5 drops the
        // overshoot, so at 60 fps a refresh happens every 31 frames.
        if (elapsed > 0.5f) {
            elapsed = 0;
            refreshTimer();
        }

    }

    public void refreshTimer() {
        PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
        // The remaining time is split into minutes and seconds. For example, 125 gives "02:05".
        // Minutes are not capped, so 3725 gives "62:05".
        int time = profile.playerData.getEndlessModelTime();
        if (time > 0) {
            int minute = time / 60;
            int second = time % 60;
            okButton.setText(GameUtil.format("tip_time_left", String.format("%02d:%02d", minute, second)));
            rewardRow.setVisible(false);
        } else {
            okButton.setText("");
            rewardRow.setVisible(true);
        }
    }

    @Override
    protected void result(Object object) {
        PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
        // Nothing is sold while endless time remains. The confirm then does nothing in this
        // method.
        if (!profile.playerData.hasEndlessTime()) {

            if (profile.playerData.spendDiamond(purchase.value.getValue(), 13)) {
                profile.playerData.addEndlessTime(purchase.parami1);
                // The toast argument is parami1 divided by 3600 with integer division. For
                // example, 7200 gives 2 and 5400 gives 1.
                context.getApp().getToast().show(GameUtil.format("tip_get_endless_mode_time", purchase.parami1 / (60 * 60)), Color.YELLOW);
                ServiceLocator.get().getInstance(SoundPlayer2.class).playSfx("sfx_purchase_egg.mp3");

                ServiceLocator.get().getInstance(EventBus.class).post(1016, null);
                ServiceLocator.get().getInstance(EventBus.class).post(1007, null);

            } else {
                // When spendDiamond returns false, no time is added and the PopupManager's
                // diamond-shortage prompt is shown instead.
                context.showDiamondShortage();
            }
        }
    }


}
