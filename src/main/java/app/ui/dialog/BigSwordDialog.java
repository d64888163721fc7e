/*
 * Offers a one-time purchase of the big sword for pink diamonds. buildUi places a sword image and
 * two wrapped notes in the body, and puts a diamond-and-price row inside the OK button. setReward
 * picks the store item whose value is the price. act re-runs refreshAmount twice a second, so the
 * button switches between the price and a plain OK label when the sword is owned. result spends
 * the diamonds, or opens the pink diamond shop when the spend is refused.
 */
package app.ui.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import app.artifact.PlayerData;
import app.assets.FontAssets;
import app.assets.PlayerProfile;
import app.assets.PopupManager;
import app.assets.SoundPlayer2;
import app.data.table.StoreConfigs.StoreItem;
import app.game.state.GameSession;
import di.EventBus;
import di.ServiceLocator;
import game.skill.GameUtil;

public class BigSwordDialog extends BaseConfirmDialog {
    /**
     * Holds the price text; refreshAmount rewrites it from reward.value, with a leading space that
     * separates it from the diamond icon.
     */
    Label amountLabel;
    /**
     * Lives inside okButton, not in the content table, so layout positions it relative to the
     * button.
     */
    HorizontalGroup priceRow;
    /**
     * Seconds since the last refreshAmount; act resets it to zero at each refresh.
     */
    float elapsed;
    /**
     * Must be set through setReward before the dialog acts, because refreshAmount and result read
     * reward.value whenever the sword is not yet owned.
     */
    StoreItem reward;
    PopupManager screen;

    public BigSwordDialog (PopupManager screen) {
        super(screen.getSkin());
        this.screen = screen;
        buildUi();
    }

    private void buildUi () {
        FontAssets fontAssets = ServiceLocator.getContainer().getInstance(FontAssets.class);
        Table content = new Table();
        content.defaults().space(5);

        content.add(new Image(Assets.getDrawable("ic_big_sword"), Scaling.fit));
        content.row();

        Color noteColor = Color.valueOf("474745");

        Label label = new Label(GameUtil.localize("tip_big_sword_desc1"), fontAssets.getLabelStyle());

        content.add(label).left().width(600);
        label.setColor(noteColor);
        label.setFontScale(0.7f);
        label.setAlignment(Align.topLeft);
        label.setWrap(true);

        content.row();
        label = new Label(GameUtil.localize("tip_big_sword_desc2"), fontAssets.getLabelStyle());
        content.add(label).left().width(600);
        label.setColor(noteColor);
        label.setFontScale(0.7f);
        label.setAlignment(Align.topLeft);
        label.setWrap(true);

        content.row();
        priceRow = new HorizontalGroup();
        priceRow.addActor(new Image(Assets.getDrawable("diamond_pink")));
        priceRow.addActor(amountLabel = new Label(" 200", fontAssets.getLabelStyle()));
        priceRow.space(5);
        priceRow.pack();

        okButton.addActor(priceRow);

        // The notes use a fixed 600 width with wrap enabled, so long localized text breaks into
        // lines instead of widening the dialog.
        setContent(content, 90, 60, 20, 60);
        removeButtons(false, true);

        setMessage(GameUtil.localize("text_big_sword"));
    }

    /**
     * A null argument falls back to the profile's store entry found by category 12, so callers can
     * pass null to use that entry.
     */
    public void setReward (StoreItem reward) {
        this.reward = reward;
        if (this.reward == null) {
            this.reward = ServiceLocator.getContainer().getInstance(PlayerProfile.class).stores.findByCategory(12);
        }

        // Refreshes right away so the button shows the new price before the next half-second tick.
        refreshAmount();
    }

    @Override
    public void act (float delta) {
        super.act(delta);
        elapsed += delta;
        // Polls rather than listening for changes. At 60 frames per second (delta about 0.0167)
        // the threshold 0.5 is passed after about 31 frames.
        if (elapsed > 0.5f) {
            elapsed = 0;
            refreshAmount();
        }
    }

    public void refreshAmount () {
        PlayerProfile playerProfile = ServiceLocator.getContainer().getInstance(PlayerProfile.class);

        if (playerProfile.playerData.swordsman.bigSword) {
            okButton.setText(GameUtil.localize("text_ok"));
            priceRow.setVisible(false);
        } else {
            // Clears the button text so the visible price row is the button's only content.
            okButton.setText("");
            priceRow.setVisible(true);
            amountLabel.setText(" " + reward.value.getValue());
        }
    }

    @Override
    public void layout () {
        super.layout();

        float width = okButton.getWidth();
        float height = okButton.getHeight();

        // Centers the price row inside the button. For example, a 200 by 60 button and an 80 by 30
        // row put the row at (60, 15).
        priceRow.setPosition((width - priceRow.getWidth()) / 2, (height - priceRow.getHeight()) / 2);
    }

    @Override
    protected void result (Object object) {
        PlayerProfile playerProfile = ServiceLocator.getContainer().getInstance(PlayerProfile.class);

        PlayerData playerData = playerProfile.playerData;
        // An owner who presses the button gets no purchase and no shop, only the dialog's normal
        // result handling.
        if (!playerData.swordsman.bigSword) {
            // Both flags are set and the session reloaded only when spendPinkDiamond returns true.
            // The price comes from the same reward value that refreshAmount shows.
            if (playerData.spendPinkDiamond(reward.value.getValue(), 10)) {
                playerData.swordsman.bigSword = true;
                playerData.swordsman.showSword = true;
                // Reloads the game session after the flags change, then plays the purchase sound
                // and posts events 1016 and 1007 on the bus.
                ServiceLocator.getContainer().getInstance(GameSession.class).load();

                ServiceLocator.getContainer().getInstance(SoundPlayer2.class).playSfx("sfx_purchase_egg.mp3");
                ServiceLocator.getContainer().getInstance(EventBus.class).send(1016, null);
                ServiceLocator.getContainer().getInstance(EventBus.class).send(1007, null);
            } else {
                screen.showPinkDiamondShop();
            }
        }
    }
}
