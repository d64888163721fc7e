/*
 * Shows six daily rewards in a grid. A click on an item that isn't marked claimed asks the server
 * for its time, turns that time into a GMT+8 day-of-year, and calls claimReward only when that day
 * differs from the saved rewardDate. claimReward grants the reward for the clicked index, advances
 * PlayerData.rewardDay, stores the day, and calls updateClaimStates, which disables every item and
 * re-enables at most the one at rewardDay. PlayerData.rewardDay and rewardDate are the state the
 * click handler, claimReward and updateClaimStates share. Until updateClaimStates first runs,
 * every button has empty text and every item counts as unclaimed.
 */
package app.ui.dialog;

import app.artifact.ActionParams;
import app.artifact.ActivityRecord;
import app.artifact.ArtifactStateResolver;
import app.artifact.GemBag;
import app.artifact.PlayerData;
import app.assets.FontAssets;
import app.assets.PlayerProfile;
import app.assets.PopupManager;
import app.assets.SoundPlayer2;
import app.assets.SpriteAnimations;
import app.data.sprite.AnimationLibrary;
import app.data.table.ArtifactTable3;
import app.data.table.PetTable2;
import app.ui.ScaleTextButton;
import app.ui.grid.GridGroup;
import app.util.UiUtils;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import di.EventBus;
import di.ServiceLocator;
import game.skill.GameUtil;
import game.skill.ServerClient;
import game.skill.Synthesizer;
import ui.touch.Touchable2;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class DailyRewardPanel extends BaseConfirmDialog {
    /**
     * One grid cell holding a title, a reward image and a claim button. The panel's claimListener
     * is added to the whole cell, so a click anywhere in it, not only on the button, starts the
     * claim path.
     */
    private class RewardItem extends Table implements Touchable2 {
        /**
         * Kept in step with the button's disabled state by setClaimed; the click handler reads
         * this flag, not the button, to ignore items that can't be claimed now.
         */
        boolean claimed;
        /**
         * Zero-based index 0 to 5. It equals the item's position among rewardGrid's children and
         * is compared with PlayerData.rewardDay in claimReward.
         */
        int day;
        Label titleLabel;
        ScaleTextButton claimButton;

        public RewardItem(String title, Drawable drawable, int day) {
            this.day = day;
            FontAssets fontAssets = ServiceLocator.current().getInstance(FontAssets.class);
            defaults().space(8);
            add(titleLabel = new Label(title, fontAssets.getLabelStyle())).center();
            row();
            titleLabel.setColor(Color.valueOf("7e6b5a"));
            Image image = new Image(drawable, Scaling.fit);
            add(image).size(120);
            row();
            TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
            Drawable dr = skin.newDrawable("btn_bg_green");
            UiUtils.fitDrawable(dr);
            style.up = dr;
            dr = skin.newDrawable("btn_bg_gray");
            UiUtils.fitDrawable(dr);
            style.disabled = dr;
            style.font = fontAssets.getMainFont();
            // The text starts empty and is filled in by updateButtonText when updateClaimStates
            // runs.
            add(claimButton = new ScaleTextButton("", style)).size(120, 40);
            UiUtils.setupWidget(this);
        }

        /**
         * Text and disabled state are set by separate methods, so an item can be disabled yet
         * still read "claim", as later rewards do.
         */
        private void updateButtonText(boolean claimed) {
            claimButton.setText(GameUtil.localize(claimed ? "text_claimed" : "text_claim"));
        }

        private void setClaimed(boolean claimed) {
            this.claimed = claimed;
            claimButton.setDisabled(claimed);
        }

        @Override
        public Rectangle getHitBounds() {
            return UiUtils.getActorBounds((Actor) this);
        }

        @Override
        public boolean onTouch(InputEvent event, int pointer) {
            return false;
        }
    }

    PopupManager context;
    GridGroup rewardGrid;
    /**
     * One listener instance is shared by all six items; getListenerActor returns the item it was
     * added to, which makes the cast to RewardItem hold.
     */
    ClickListener claimListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            final RewardItem item = (RewardItem) event.getListenerActor();
            if (item.claimed) {
                return;
            }
            final PlayerProfile playerProfile = ServiceLocator.current().getInstance(PlayerProfile.class);
            final ServerClient serverClient = ServiceLocator.current().getInstance(ServerClient.class);
            // Only the reincarnation count and hero level go to the server; the claim check uses
            // the time in the returned record, not the device clock.
            final ActionParams actionParams = new ActionParams(16);
            actionParams.paramInt1 = playerProfile.playerData.getReincarnationCount();
            actionParams.paramInt2 = playerProfile.playerData.getHeroLevel();
            serverClient.connectServer(actionParams, true, new ServerClient.ConnectCallback() {
                @Override
                public void onSuccess(ActivityRecord record) {
                    GregorianCalendar cal = new GregorianCalendar();
                    // The day boundary is fixed at UTC+8 whatever the device's zone: 17:00 UTC on
                    // one date is already the next day here.
                    cal.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                    cal.setTimeInMillis(record.time);
                    int day = cal.get(GregorianCalendar.DAY_OF_YEAR);
                    // Comparing day-of-year again here blocks a second claim on the same day even
                    // when an item's button is still enabled.
                    if (playerProfile.playerData.rewardDate != day) {
                        claimReward(item.day, cal);
                    }

                }

                // A failed request does nothing: no message is shown and the item stays enabled,
                // so the player can click it again.
                @Override
                public void onFailure(ActivityRecord record) {

                }
            });
        }
    };

    public DailyRewardPanel(PopupManager context) {
        super(context.getSkin());
        this.context = context;
        build();
    }

    private void build() {
        Table table = new Table();
        // Exactly six items are added below, one for each reward case in claimReward's switch.
        rewardGrid = new GridGroup(2, 3);
        rewardGrid.setSpacing(80, 30);
        for (int i = 0; i < 6; i++) {
            // Localization keys run tip_reward_day0 to tip_reward_day5, while the drawables run
            // day_reward1 to day_reward6, hence the i + 1.
            String day = GameUtil.localize("tip_reward_day" + i);

            RewardItem image = new RewardItem(day, skin.getDrawable("day_reward" + (i + 1)), i);
            // Items are added in index order; updateClaimStates relies on this by looking items up
            // by child position.
            image.addListener(claimListener);
            rewardGrid.addActor(image);
        }
        table.add(rewardGrid).expand().center();
        setContent(table, 90, 40, 30, 40);
        resetButtons();
        setMinSize(700, 480);
        setMessage(GameUtil.localize("tip_day_reward_title"));
    }

    /**
     * Works in two passes. First every item is disabled and labelled claimed if its index is below
     * rewardDay. Then, only when cal's day-of-year differs from rewardDate, the item at rewardDay
     * is enabled. Example: rewardDay 2, rewardDate 40, cal day 41 gives items 0 and 1 "claimed",
     * item 2 enabled with "claim", and items 3 to 5 disabled with "claim". With cal day 40 every
     * item stays disabled.
     */
    public void updateClaimStates(Calendar cal) {
        PlayerProfile playerProfile = ServiceLocator.current().getInstance(PlayerProfile.class);
        int day = playerProfile.playerData.rewardDate;
        // rewardDate is written from a GMT+8 calendar in claimReward, so a calendar in another
        // zone can give a different day near midnight.
        int day2 = cal.get(GregorianCalendar.DAY_OF_YEAR);
        Array<Actor> children = rewardGrid.getChildren();
        for (int i = 0, n = children.size; i < n; i++) {
            RewardItem rewardItem = (RewardItem) children.get(i);
            rewardItem.setClaimed(true);
            boolean claimed = playerProfile.playerData.rewardDay > i;
            rewardItem.updateButtonText(claimed);
        }
        if (day != day2) {
            int index = playerProfile.playerData.rewardDay;
            // After the sixth claim rewardDay is 6, past the last index, so no item is enabled
            // again.
            if (index < children.size) {
                RewardItem rewardItem = (RewardItem) children.get(index);
                rewardItem.setClaimed(false);
            }
        }
    }

    /**
     * day is the clicked item's index, and cal holds the server time in GMT+8.
     */
    private void claimReward(int day, Calendar cal) {
        int day2 = cal.get(GregorianCalendar.DAY_OF_YEAR);
        ServiceLocator.current().getInstance(SoundPlayer2.class).playClick();
        PlayerProfile playerProfile = ServiceLocator.current().getInstance(PlayerProfile.class);
        PlayerData playerData = playerProfile.playerData;
        // The reward is granted only when the clicked index equals the current progress index; the
        // counter update after the switch runs in either case.
        if (playerData.rewardDay == day) {
            switch (playerData.rewardDay) {
                case 0: {
                    // If pet 2 is already owned, this reward is 10000 coins instead of its egg.
                    if (playerData.dragons.containsKey(2)) {
                        playerData.addMoneySrc(10000, 1);
                        ServiceLocator.current().getInstance(SoundPlayer2.class).playSfx("sfx_purchase_coin.mp3");
                        GameUtil.showTip(GameUtil.format("tip_get_something", GameUtil.localize("text_coin_wealth") + " " +
                                GameUtil.formatNumberShort(10000)));
                    } else {
                        ArtifactStateResolver resolver = ServiceLocator.current().getInstance(ArtifactStateResolver.class);
                        PetTable2.PetInfo petInfo = playerProfile.pets.getPet(2);
                        // The incubation time is cut by the resolver's fraction and then
                        // truncated: a hatchCount of 3600 with a decrease of 0.25 gives 2700.
                        int count = (int) (petInfo.hatchCount * (1 - resolver.eggInbucationDecrease));
                        boolean b = playerData.isCourageWand() && playerData.isCourageActive();
                        if (b) {
                            // With the courage wand owned and active, incubation starts with a
                            // count of zero.
                            count = 0;
                        }
                        playerData.setDragonLevel(petInfo.petId, 0);
                        playerData.startIncubation(petInfo.petId, count);
                        ServiceLocator.current().getInstance(SoundPlayer2.class).playSfx("sfx_purchase_egg.mp3");
                        GameUtil.showTip(GameUtil.format("tip_purchase_egg_success", GameUtil.localize(petInfo.name)));
                    }
                    break;
                }
                case 1: {
                    playerData.addMoneySrc(200000, 1);
                    ServiceLocator.current().getInstance(SoundPlayer2.class).playSfx("sfx_purchase_coin.mp3");
                    GameUtil.showTip(GameUtil.format("tip_get_something", GameUtil.localize("text_coin_wealth") + " " +
                            GameUtil.formatNumberShort(200000)));
                    ServiceLocator.current().getInstance(EventBus.class).post(1016, null);
                    // After the day-two coins this reward also opens the rating dialog through the
                    // PopupManager.
                    context.showRateDialog();
                    break;
                }
                case 2: {
                    playerData.addDiamondSrc(100, 1);
                    AnimationLibrary.AnimationDefinition def = playerProfile.spriteRes.findAnimation("diamond_light");
                    Animation<TextureRegion> animation = ServiceLocator.current().getInstance(SpriteAnimations.class).buildAnimation(def);
                    context.getApp().getOverlay().showLabelAnimation(animation, 100);
                    ServiceLocator.current().getInstance(SoundPlayer2.class).playSfx("sfx_diamond.mp3");
                    ServiceLocator.current().getInstance(EventBus.class).post(1016, null);
                    break;
                }
                case 3: {
                    ArtifactTable3.ArtifactEntry entry = playerProfile.gemNames.getEntry(1);
                    // If gem entry 1 is missing, no gem or tip is given, but rewardDay still
                    // advances below.
                    if (entry != null) {
                        Synthesizer synthesizer = ServiceLocator.current().getInstance(Synthesizer.class);
                        GemBag.GemInfo info = playerData.gemModel.createGem(1, 0);
                        info.clearAttrs();
                        info.addAttr(synthesizer.createItem(playerProfile.gemAttributes.getById(2)));
                        // MathUtils.random(int, int) includes both ends, so the gem gets between
                        // 300000 and 400000 experience.
                        info.applyExp(MathUtils.random(300000, 400000));
                        // The new gem goes into the forging slot only when that slot is empty.
                        if (playerData.gemModel.isForgingEmpty()) {
                            playerData.gemModel.equipToForging(info);
                        }
                        GameUtil.showTip(GameUtil.format("tip_get_something", GameUtil.localize(entry.name)));
                        ServiceLocator.current().getInstance(SoundPlayer2.class).playSfx("sfx_collect_gem.mp3");
                    }
                    break;
                }
                case 4: {
                    playerData.addDiamondSrc(300, 1);
                    AnimationLibrary.AnimationDefinition def = playerProfile.spriteRes.findAnimation("diamond_light");
                    Animation<TextureRegion> animation = ServiceLocator.current().getInstance(SpriteAnimations.class).buildAnimation(def);
                    context.getApp().getOverlay().showLabelAnimation(animation, 300);
                    ServiceLocator.current().getInstance(SoundPlayer2.class).playSfx("sfx_diamond.mp3");
                    ServiceLocator.current().getInstance(EventBus.class).post(1016, null);
                    break;
                }
                case 5: {
                    ArtifactTable3.ArtifactEntry entry = playerProfile.gemNames.getEntry(999);
                    if (entry != null) {
                        Synthesizer synthesizer = ServiceLocator.current().getInstance(Synthesizer.class);
                        GemBag.GemInfo info = playerData.gemModel.createGem(999, 0);
                        info.clearAttrs();
                        info.addAttr(synthesizer.createItem(playerProfile.gemAttributes.getById(1)));
                        // The last-day gem gets attributes 1 and 2, where the day-four gem gets
                        // only attribute 2, and its experience range is higher.
                        info.addAttr(synthesizer.createItem(playerProfile.gemAttributes.getById(2)));
                        info.applyExp(MathUtils.random(400000, 500000));
                        if (playerData.gemModel.isForgingEmpty()) {
                            playerData.gemModel.equipToForging(info);
                        }
                        GameUtil.showTip(GameUtil.format("tip_get_something", GameUtil.localize(entry.name)));
                        ServiceLocator.current().getInstance(SoundPlayer2.class).playSfx("sfx_collect_gem.mp3");
                    }
                    break;
                }
            }
        }
        // Runs after the switch whatever index was granted, and moves progress on by one.
        playerData.rewardDay++;
        playerData.rewardDate = day2;
        // rewardDate now equals cal's day, so this refresh leaves every item disabled until a
        // later day.
        updateClaimStates(cal);
        ServiceLocator.current().getInstance(EventBus.class).post(1007, null);
        // After the sixth claim home's six-day box goes away, and only while home exists.
        if (playerProfile.playerData.rewardDay >= 6 && context.getApp().getScreen() != null) {
            context.getApp().getScreen().getBoard().removeSixDayBox();
        }
    }
}
