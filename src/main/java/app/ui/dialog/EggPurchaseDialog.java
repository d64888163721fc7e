/*
 * Shows one pet egg's details and price and charges the player when they confirm. setProduct must
 * run first: it stores petInfo and fills every label, the currency icon and the confirm button
 * from the pet's tables and its store item. On confirm, result skips owned pets, asks the server
 * first for pets 11 to 13, and then calls checkPurchase. checkPurchase finds the store item and
 * charges it by currency type. Only a successful charge reaches completePurchase, which starts
 * incubation, posts events, plays a sound and moves the tutorial flags on.
 */
package app.ui.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;

import app.artifact.ActionParams;
import app.artifact.ActivityRecord;
import app.artifact.ArtifactStateResolver;
import app.artifact.TriggerTracker;
import app.assets.BitFlags;
import app.assets.FontAssets;
import app.assets.GameConfig;
import app.assets.PlayerProfile;
import app.assets.PopupManager;
import app.assets.SoundPlayer2;
import app.assets.SpriteAnimations;
import app.data.sprite.AnimationLibrary;
import app.data.table.AttackSkillTable;
import app.data.table.BulletTable;
import app.data.table.PetTable2;
import app.data.table.SpriteTable;
import app.data.table.StoreConfigs;
import app.ui.AnimatedImage;
import app.ui.AnimationDrawable;
import app.util.UiUtils;
import di.EventBus;
import di.ServiceLocator;
import game.skill.DescriptionFormatter;
import game.skill.ActorUnregistrar;
import game.skill.GameUtil;
import game.skill.ServerClient;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Purchase egg dialog.
 */
public class EggPurchaseDialog extends BaseConfirmDialog {

    /**
     * Gives the skin, the shortage prompts, the toaster and the main dialog (pauseDialog) that the
     * purchase flow refreshes and steers.
     */
    PopupManager context;
    /**
     * Set only by setProduct and read by result, checkPurchase and completePurchase, so a confirm
     * before setProduct has run would have no pet to work with.
     */
    PetTable2.PetInfo petInfo;

    Label priceLabel;
    Label hatchTimeLabel;
    Label categoryLabel;
    Label talentNameLabel;
    Label talentDescLabel;
    Label contractNameLabel;
    Label priceTitleLabel;
    Label progressLabel;

    /**
     * Icon and amount drawn inside okButton to show the remaining diamond cost; setProduct makes
     * it visible only for pets 11 to 13 when the player lacks enough fragment items.
     */
    HorizontalGroup costGroup;
    Image eggImage;
    Image costIcon;
    Image talentIcon;
    Image currencyIcon;
    Label contractDescLabel;
    Label costLabel;
    AnimatedImage bulletImage;

    /**
     * Built on first need and then reused for every pet that has no hero bullet.
     */
    AnimationDrawable extractionDrawable;
    /**
     * Assigned as okButton's up drawable in every branch of setProduct, so the button looks the
     * same whatever state the pet is in.
     */
    Drawable buttonDrawable;
    /**
     * Keyed by bullet sprite name, so reopening the dialog for a pet already shown reuses the
     * built animation instead of making a new one.
     */
    ObjectMap<String, AnimationDrawable> bulletDrawables = new ObjectMap<String, AnimationDrawable>();

    public EggPurchaseDialog(PopupManager context) {
        super(context.getSkin());
        this.context = context;
        // buildUi creates every label and image that setProduct later writes to, and adds the cost
        // group to the inherited okButton.
        buildUi();
    }

    /**
     * Scans the profile's store items for the first one with category 3 whose parami1 equals the
     * pet id; with no match nothing is charged and nothing happens. flag starts true and each
     * currency branch clears it on failure, so completePurchase runs only after a successful
     * charge.
     */
    private void checkPurchase() {
        PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
        StoreConfigs.StoreItem item = null;
        for (StoreConfigs.StoreItem si : profile.stores.getItems()) {
            if (si.category == 3 && si.parami1 == petInfo.petId) {
                item = si;
                break;
            }
        }
        if (item != null) {
            boolean flag = true;
            // Each of these three currencies goes through its own spend call and shows its own
            // shortage screen when that call returns false.
            if (item.currency == 2) {
                if (!profile.playerData.spendMoney(item.value.get(), 6)) {
                    context.showCoinShortage();
                    flag = false;
                }
            } else if (item.currency == 3) {
                if (!profile.playerData.spendDiamond(item.value.get(), 8)) {
                    context.showDiamondShortage();
                    flag = false;
                }
            } else if (item.currency == 103) {
                if (!profile.playerData.spendPinkDiamond(item.value.get(), 1)) {
                    context.showPinkDiamondShop();
                    flag = false;
                }
            } else if (item.currency == 1) {
                // Currency 1 can be paid only for pet 10: it costs a flat 1000 fragments, and an
                // owned pet 10 is refused without any prompt. Any other item priced in currency 1
                // goes straight to the shortage handler.
                if (item.category == 3 && item.parami1 == 10) {
                    if (!profile.playerData.hasDragon(10)) {
                        if (profile.playerData.getFragment() >= 1000) {
                            profile.playerData.spendFragment(1000);
                        } else {
                            GameUtil.handleShortage(item);
                            flag = false;
                        }
                    } else {
                        flag = false;
                    }
                } else {
                    GameUtil.handleShortage(item);
                    flag = false;
                }
            } else if (item.currency == 10) {
                // The value is counted in tenths of an item: value 500 means 50 items of kind
                // parami2. If the player has only 30, the other 500 − 30 × 10 = 200 is paid in
                // pink diamonds for petType 2 and in diamonds otherwise. The 30 items are used up
                // only after that payment succeeds, so a failed payment leaves them untouched.
                int need = item.value.get() / 10;
                int has = profile.playerData.getItemCount(item.parami2);
                if (has >= need) {
                    // The purchase goes on only if consumeItem reports success.
                    flag = profile.playerData.consumeItem(item.parami2, need);
                } else {
                    if (petInfo.petType == 2) {
                        int diamondCount = item.value.get() - has * 10;
                        if (!profile.playerData.spendPinkDiamond(diamondCount, 1)) {
                            context.showPinkDiamondShop();
                            flag = false;
                        } else {
                            profile.playerData.consumeItem(item.parami2, has);
                        }
                    } else {
                        int diamondCount = item.value.get() - has * 10;
                        if (!profile.playerData.spendDiamond(diamondCount, 8)) {
                            context.showDiamondShortage();
                            flag = false;
                        } else {
                            profile.playerData.consumeItem(item.parami2, has);
                        }
                    }
                }
            } else if (item.currency == 4) {
                // On failure, debug builds hand the item to the shortage handler only when it has
                // a money price; other builds show a not-enough toast.
                if (!profile.playerData.spendLongzhu(item.value.get(), 6)) {
                    if (GameConfig.debugEnabled) {
                        if (item.money > 0)
                            GameUtil.handleShortage(item);
                    } else {
                        context.getApp().getToaster().showMessage(GameUtil.localize("tip_notenough_longzhu"));
                    }
                    flag = false;
                }
            } else {
                flag = false;
            }
            if (flag) {
                completePurchase(item);
            }
        }
    }

    /**
     * Stacks three framed sections in one table: the header (egg image beside the price, hatch
     * time and category rows), the talent skill and the contract skill. The starting texts such as
     * "10K" and "02:00:00" are placeholders that setProduct replaces.
     */
    private void buildUi() {
        FontAssets fontAssets = ServiceLocator.get().getInstance(FontAssets.class);
        Table table = new Table();

        buttonDrawable = Assets.newDrawable("btn_lv_up");
        UiUtils.prepareDrawable(buttonDrawable);

        UiUtils.prepareDrawable(Assets.newDrawable("btn_bg_purple"));

        Table table2 = new Table();
        table2.pad(6);

        Drawable d1 = Assets.newDrawable("frame_bg1");
        UiUtils.prepareDrawable(d1);
        table2.setBackground(d1);

        // price, incubation time and category rows
        Table table3 = new Table();
        table3.defaults().space(6);

        // The rows share four columns: a title 110 wide, a 28-pixel icon, the value and the
        // progress text. Only the first row fills the fourth column.
        table3.add(priceTitleLabel = new Label(GameUtil.localize("tip_egg_price"), fontAssets.getLabelStyle())).width(110);
        priceTitleLabel.setFontScale(0.8f);
        table3.add(currencyIcon = new Image(Assets.getDrawable("coin"), Scaling.fit)).size(28);
        table3.add(priceLabel = new Label("10K", fontAssets.getLabelStyle()));
        priceLabel.setFontScale(0.8f);
        priceLabel.setColor(Color.valueOf("ffbb34"));
        table3.add(progressLabel = new Label("(0/1000)", fontAssets.getLabelStyle())).expandX().left();
        progressLabel.setFontScale(0.8f);
        progressLabel.setColor(Color.valueOf("ffbb34"));
        table3.row();

        Label l = new Label(GameUtil.localize("tip_incubation_time"), fontAssets.getLabelStyle());
        table3.add(l).width(110);
        l.setFontScale(0.8f);
        table3.add(new Image(Assets.getDrawable("ic_time"), Scaling.fit)).size(28);
        // colspan(2) lets the hatch time take over the progress column that only the price row
        // uses.
        table3.add(hatchTimeLabel = new Label("02:00:00", fontAssets.getLabelStyle())).expandX().left().colspan(2);
        hatchTimeLabel.setFontScale(0.8f);
        hatchTimeLabel.setColor(Color.valueOf("5be77f"));
        table3.row();

        l = new Label(GameUtil.localize("tip_dragon_category"), fontAssets.getLabelStyle());
        table3.add(l).width(110);
        l.setFontScale(0.8f);
        table3.add(new Image(Assets.getDrawable("ic_star_small"), Scaling.fit)).size(28);
        table3.add(categoryLabel = new Label("10K", fontAssets.getLabelStyle())).expandX().left().colspan(2);
        categoryLabel.setFontScale(0.8f);


        // egg image
        table2.add(eggImage = new Image(Assets.getDrawable("egg_billy"), Scaling.fit));
        table2.add(table3).expand().fill();

        // talent skill table
        Table table4 = new Table();
        table4.pad(10);

        Drawable d2 = Assets.newDrawable("frame_bg2");
        UiUtils.prepareDrawable(d2);
        table4.setBackground(d2);

        Table table5 = new Table();
        table5.defaults().space(9);
        table5.add(new Image(Assets.getDrawable("pleft"))).width(12);
        l = new Label(GameUtil.localize("text_talent_skill"), fontAssets.getLabelStyle());
        table5.add(l);
        l.setFontScale(0.8f);
        l.setColor(Color.valueOf("393029"));
        table5.add(talentNameLabel = new Label("", fontAssets.getLabelStyle()));
        talentNameLabel.setFontScale(0.8f);
        table5.add(new Image(Assets.getDrawable("pright"))).width(12);
        table5.add().expandX();
        table5.row();
        // Spans the five cells of the heading row above it and sits in a fixed 450 × 70 box. The
        // text wraps from the top-left, so long descriptions grow downward inside that box.
        table5.add(talentDescLabel = new Label("", fontAssets.getLabelStyle())).size(450, 70).colspan(5)
                .padRight(20);
        talentDescLabel.setFontScale(0.6f);
        talentDescLabel.setWrap(true);
        talentDescLabel.setAlignment(Align.topLeft);

        table4.add(talentIcon = new Image(Assets.getDrawable("tk_icon6"), Scaling.fit)).pad(10);
        table4.add(table5).expandX().fillX();

        // contract table
        Table table6 = new Table();
        table6.pad(10);

        Drawable d3 = Assets.newDrawable("frame_bg3");
        UiUtils.prepareDrawable(d3);
        table6.setBackground(d3);

        Table table7 = new Table();
        table7.defaults().space(9);
        table7.add(new Image(Assets.getDrawable("pleft"))).width(12);
        Label l2 = new Label(GameUtil.localize("text_contract_skill"), fontAssets.getLabelStyle());
        table7.add(l2);
        l2.setFontScale(0.8f);
        l2.setColor(Color.valueOf("393029"));
        table7.add(contractNameLabel = new Label("", fontAssets.getLabelStyle()));
        contractNameLabel.setFontScale(0.8f);
        table7.add(new Image(Assets.getDrawable("pright"))).width(12);
        table7.add().expandX();
        table7.row();
        table7.add(contractDescLabel = new Label("", fontAssets.getLabelStyle())).size(450, 70).colspan(5)
                .padRight(20);
        contractDescLabel.setFontScale(0.6f);
        contractDescLabel.setWrap(true);
        contractDescLabel.setAlignment(Align.topLeft);

        table6.add(new Image(Assets.getDrawable("contract_book"), Scaling.fit)).pad(10).padTop(40);
        table6.add(table7).expandX().fillX();

        // animation actor
        bulletImage = new AnimatedImage(null, Scaling.fit);
        bulletImage.setSize(100, 60);
        bulletImage.setPosition(16, 70);
        table6.addActor(bulletImage);

        table.defaults().space(10);
        table.add(table2).expandX().fillX();
        table.row();
        table.add(table4).expandX().fillX();
        table.row();
        table.add(table6).expandX().fillX();

        costLabel = new Label("x 1000", fontAssets.getLabelStyle());
        costLabel.pack();
        costLabel.setPosition(80, 15);

        // diamond icon
        costIcon = new Image(Assets.getDrawable("diamond"));

        costGroup = new HorizontalGroup();
        costGroup.space(5);
        costGroup.addActor(costIcon);
        costGroup.addActor(costLabel);
        costGroup.pack();
        // The group is a plain child of okButton, not a cell, so layout has to place it by hand.
        okButton.addActor(costGroup);

        this.setContent(table, 80, 40, 10, 40);
        removeButtons(false, true);
    }


    /**
     * Runs the base layout first so okButton has its final size, then centres the cost group on
     * it. For example, a 190-wide button and a 90-wide group give x = (190 − 90) / 2 = 50. A
     * hidden group is not moved.
     */
    @Override
    public void layout() {
        super.layout();
        if (costGroup.isVisible()) {
            costGroup.setPosition((okButton.getWidth() - costGroup.getWidth()) / 2, (okButton.getHeight() - costGroup.getHeight()) / 2);
        }
    }

    /**
     * Pets the player already owns are never charged again here.
     */
    @Override
    protected void result(Object object) {
        // already unlocked
        if (ServiceLocator.get().getInstance(PlayerProfile.class).playerData.hasDragon(petInfo.petId)) return;
        // For pets 11 to 13 the server is asked first with an ActionParams of type 1 carrying the
        // pet id. checkPurchase runs only in onSuccess, and onFailure is empty, so a failed call
        // charges nothing.
        if (petInfo.petId >= 11 && petInfo.petId <= 13) {
            ServerClient client = ServiceLocator.get().getInstance(ServerClient.class);
            ActionParams params = new ActionParams(1);
            params.paramInt1 = petInfo.petId;
            client.connectServer(params, true, new ServerClient.ConnectCallback() {
                @Override
                public void onSuccess(ActivityRecord record) {
                    checkPurchase();
                }

                @Override
                public void onFailure(ActivityRecord record) {
                }
            });
        } else {
            checkPurchase();
        }
    }

    /**
     * Fills the dialog for one pet: looks up its attack skill and hero bullet, finds its store
     * item, then sets the labels, the bullet animation, the price row, the currency icon and the
     * confirm button. It must run before the dialog is confirmed, because result and checkPurchase
     * rely on petInfo.
     */
    public void setProduct(PetTable2.PetInfo info) {
        petInfo = info;
        PlayerProfile p = ServiceLocator.get().getInstance(PlayerProfile.class);
        AttackSkillTable.AttackSkillInfo attack = p.attackSkills.getInfo(petInfo.talentSkill);
        BulletTable.BulletInfo bullet = p.bullets.getInfo(petInfo.heroBullet);

        eggImage.setDrawable(Assets.getDrawable(petInfo.egg));
        talentIcon.setDrawable(Assets.getDrawable(attack.icon));
        talentNameLabel.setText(GameUtil.localize(attack.name));
        talentDescLabel.setText(DescriptionFormatter.getTalentSkillDesc(attack, p.badges.getEntry(petInfo.petId), p.playerData.hasBadge(petInfo.petId)));
        contractNameLabel.setText(GameUtil.localize(petInfo.contractName));
        contractDescLabel.setText(DescriptionFormatter.getPetContractSkillDesc(petInfo));
        categoryLabel.setText(DescriptionFormatter.getCategoryName(petInfo));
        // hatchCount is in seconds. For example, 7265 splits into 2 hours, 1 minute and 5 seconds
        // and shows as "02:01:05".
        int total = petInfo.hatchCount;
        int hours = (total / 3600);
        int minutes = (total % 3600) / 60;
        int second = total % 60;
        hatchTimeLabel.setText(String.format("%02d:%02d:%02d", hours, minutes, second));

        // The item is found by parami1 alone; its value, currency and parami2 drive the price row,
        // the currency icon and the button below.
        StoreConfigs.StoreItem item = p.stores.findByParam1(petInfo.petId);

        // hero bullet
        if (bullet != null) {
            // Looks in the cache first and builds the animation from the sprite resources only on
            // a miss.
            AnimationDrawable anim = bulletDrawables.get(bullet.spriteName);
            if (anim == null) {
                SpriteAnimations con = ServiceLocator.get().getInstance(SpriteAnimations.class);
                AnimationLibrary.AnimationDefinition ani = p.spriteRes.findAnimation(bullet.spriteName);
                anim = new AnimationDrawable(con.buildAnimation(ani));
                // Mirrored when the bullet does not face right, so every bullet shows facing the
                // same way.
                anim.setFlipped(!bullet.headRight);
                bulletDrawables.put(bullet.spriteName, anim);
            }
            bulletImage.setDrawable(anim);
        } else {
            if (extractionDrawable == null) {
                // A single-region animation with a 1-second frame on loop, built once and shared
                // by every pet without a bullet.
                Animation<TextureRegion> an2 = new Animation<TextureRegion>(1f, Assets.getRegion("buff_extraction"));
                an2.setPlayMode(Animation.PlayMode.LOOP);
                extractionDrawable = new AnimationDrawable(an2);
            }
            bulletImage.setDrawable(extractionDrawable);
        }

        // Pets 10 to 13 show fragment progress instead of a price. Pet 10 counts fragments against
        // a fixed 1000, and 11 to 13 count parami2 items against value / 10, the same amount
        // checkPurchase needs. Other pets hide the progress and show the raw store value.
        switch (petInfo.petId) {
            case 10:
                priceTitleLabel.setText(GameUtil.localize("text_fragment_collect"));
                priceLabel.setText(GameUtil.localize("text_golden_fragment"));
                progressLabel.setVisible(true);
                progressLabel.setText(String.format("(%d/%d)", p.playerData.getFragment(), 1000));
                break;
            case 11:
                priceTitleLabel.setText(GameUtil.localize("text_fragment_collect"));
                priceLabel.setText(GameUtil.localize("text_park_fragment"));
                progressLabel.setVisible(true);
                progressLabel.setText(String.format("(%d/%d)", p.playerData.getItemCount(item.parami2), item.value.get() / 10));
                break;
            case 12:
                priceTitleLabel.setText(GameUtil.localize("text_fragment_collect"));
                priceLabel.setText(GameUtil.localize("text_silver_fragment"));
                progressLabel.setVisible(true);
                progressLabel.setText(String.format("(%d/%d)", p.playerData.getItemCount(item.parami2), item.value.get() / 10));
                break;
            case 13:
                priceTitleLabel.setText(GameUtil.localize("text_fragment_collect"));
                priceLabel.setText(GameUtil.localize("text_bone_fragment"));
                progressLabel.setVisible(true);
                progressLabel.setText(String.format("(%d/%d)", p.playerData.getItemCount(item.parami2), item.value.get() / 10));
                break;
            default:
                priceTitleLabel.setText(GameUtil.localize("tip_egg_price"));
                progressLabel.setVisible(false);
                priceLabel.setText(String.valueOf(item.value.get()));
                break;
        }
        // The pet's localized name becomes the dialog title.
        setMessage(GameUtil.localize(petInfo.name));
        // The icon follows the store currency. For item currency 10 it takes the sprite of item
        // parami2, and it keeps the previous icon if that item is not in the table.
        if (item.currency == 2) {
            currencyIcon.setDrawable(Assets.getDrawable("coin"));
        } else if (item.currency == 4) {
            currencyIcon.setDrawable(Assets.getDrawable("longzu"));
        } else if (item.currency == 3) {
            currencyIcon.setDrawable(Assets.getDrawable("diamond"));
        } else if (item.currency == 1) {
            currencyIcon.setDrawable(Assets.getDrawable("fragment_golden"));
        } else if (item.currency == 103) {
            currencyIcon.setDrawable(Assets.getDrawable("diamond_pink"));
        } else if (item.currency == 10) {
            // prop
            SpriteTable.SpriteInfo si = p.items.getById(item.parami2);
            if (si != null) {
                currencyIcon.setDrawable(Assets.getDrawable(si.spriteName));
            }
        }
        // set button
        if (p.playerData.hasDragon(petInfo.petId)) {
            costGroup.setVisible(false);
            okButton.getStyle().up = buttonDrawable;
            UiUtils.setPadding(okButton, 30, 10, 30, 10);
            UiUtils.setMinWidth(okButton, 190);
            okButton.setText(GameUtil.localize("text_confirm"));
        } else {
            switch (petInfo.petId) {
                // Pet 10 reads "redeem" once 1000 fragments are in hand. Otherwise it shows a
                // confirm text when skipIntro is set, or a price made of a currency prefix and the
                // store value. The prefix switches under lowPerformance or hideTutorial, and a
                // non-null modifyPrice replaces the whole string.
                case 10: { // golden
                    if (p.playerData.getFragment() >= 1000 ) {
                        okButton.setText(GameUtil.localize("text_redeem_now"));
                    } else {
                        if (GameConfig.skipIntro) {
                            okButton.setText(GameUtil.localize("text_confirm"));
                        } else {
                            String pricePrefix = "$ ";
                            if (GameConfig.lowPerformance || GameConfig.hideTutorial) {
                                pricePrefix = "\uffe5 ";
                            }
                            String price = pricePrefix + item.value.get();
                            if (item != null) {
                                if (item.modifyPrice != null) {
                                    price = item.modifyPrice;
                                }
                            }
                            okButton.setText(price);
                        }
                    }
                    costGroup.setVisible(false);
                    okButton.getStyle().up = buttonDrawable;
                    UiUtils.setMinWidth(okButton, 190);
                    UiUtils.setPadding(okButton, 30, 10, 30, 10);
                    break;
                }
                // With enough fragment items the button reads "redeem". Otherwise the text is
                // cleared and the cost group shows the shortfall value − has × 10, floored at 0
                // and grouped in US style. For example, value 20000 with 30 items shows " 19,700".
                case 11: { // park
                    int need = item.value.get() / 10;
                    int has = p.playerData.getItemCount(item.parami2);
                    if (has >= need) {
                        okButton.setText(GameUtil.localize("text_redeem_now"));
                        costGroup.setVisible(false);
                    } else {
                        costGroup.setVisible(true);
                        costIcon.setDrawable(Assets.getDrawable("diamond"));
                        okButton.setText("");
                        costLabel.setText(" " + NumberFormat.getInstance(Locale.US).format(Math.max(0, item.value.get() - has * 10)));
                    }
                    okButton.getStyle().up = buttonDrawable;
                    UiUtils.setMinWidth(okButton, 190);
                    UiUtils.setPadding(okButton, 30, 10, 30, 10);
                    break;
                }
                case 12: { // silver
                    int need = item.value.get() / 10;
                    int has = p.playerData.getItemCount(item.parami2);
                    if (has >= need) {
                        okButton.setText(GameUtil.localize("text_redeem_now"));
                        costGroup.setVisible(false);
                    } else {
                        costGroup.setVisible(true);
                        costIcon.setDrawable(Assets.getDrawable("diamond"));
                        okButton.setText("");
                        costLabel.setText(" " + NumberFormat.getInstance(Locale.US).format(Math.max(0, item.value.get() - has * 10)));
                    }
                    okButton.getStyle().up = buttonDrawable;
                    UiUtils.setMinWidth(okButton, 190);
                    UiUtils.setPadding(okButton, 30, 10, 30, 10);
                    break;
                }
                case 13: { // Bone
                    int need = item.value.get() / 10;
                    int has = p.playerData.getItemCount(item.parami2);
                    if (has >= need) {
                        okButton.setText(GameUtil.localize("text_redeem_now"));
                        costGroup.setVisible(false);
                    } else {
                        costGroup.setVisible(true);
                        // Pet 13 shows the pink diamond icon where pets 11 and 12 show the plain
                        // diamond.
                        costIcon.setDrawable(Assets.getDrawable("diamond_pink"));
                        okButton.setText("");
                        costLabel.setText(" " + NumberFormat.getInstance(Locale.US).format(Math.max(0, item.value.get() - has * 10)));
                    }
                    okButton.getStyle().up = buttonDrawable;
                    UiUtils.setMinWidth(okButton, 190);
                    UiUtils.setPadding(okButton, 30, 10, 30, 10);
                    break;
                }
                // Pets 10 to 13 take the branches above; every other unowned pet gets a plain
                // purchase button.
                default:
                    costGroup.setVisible(false);
                    okButton.setText(GameUtil.localize("text_purchase"));
                    okButton.getStyle().up = buttonDrawable;
                    UiUtils.setPadding(okButton, 30, 10, 30, 10);
                    UiUtils.setMinWidth(okButton, 190);
                    break;
            }
        }
    }

    /**
     * Starts hatching the purchased egg. The base hatch time is reduced by the artifact's
     * incubation decrease; for example, 7200 seconds with 0.25 gives 5400. In wand mode without courage
     * active it hatches instantly with a count of 0.
     */
    public void completePurchase(StoreConfigs.StoreItem item) {
        PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
        ArtifactStateResolver effects = ServiceLocator.get().getInstance(ArtifactStateResolver.class);
        // The int cast truncates, so 7201 seconds with a 0.25 decrease gives 5400.75 and then
        // 5400.
        int count = (int) (petInfo.hatchCount * (1 - effects.eggInbucationDecrease));
        if (profile.playerData.isCourageWand() && !profile.playerData.isCourageActive()) {
            count = 0;
        }
        // The pet is recorded at level 0, the mark of an egg waiting to hatch, and its incubation
        // timer starts with the count.
        profile.playerData.setDragonLevel(petInfo.petId, 0);
        profile.playerData.startIncubation(petInfo.petId, count);
        // Refreshes the main dialog, when one is open, so it shows the new egg.
        MainDialog mainDialog = context.pauseDialog;
        if (mainDialog != null) {
            mainDialog.refreshAll();
        }
        // Pet 12 finishes incubation as soon as it has started, so it skips the hatch wait.
        if (petInfo.petId == 12) {
            profile.playerData.finishIncubation(12);
        }
        // Posted with no payload right after the profile changes, before the success toast.
        ServiceLocator.get().getInstance(EventBus.class).post(1016, null);
        String msg = GameUtil.localizeFormat("tip_purchase_egg_success", GameUtil.localize(petInfo.name));
        context.getApp().getToaster().showMessage(msg, Color.WHITE);
        // check trigger
        ServiceLocator.get().getInstance(TriggerTracker.class).triggerType5(petInfo.petId);
        // notify event
        ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
        // sound effect
        ServiceLocator.get().getInstance(SoundPlayer2.class).playSfx("sfx_purchase_egg.mp3");

        // trigger tutorial
        if (BitFlags.isCurrent(2)) {
            if (petInfo.petId == 3) {
                profile.playerData.finishIncubation(petInfo.petId);

                MainDialog dialog = context.pauseDialog;
                if (dialog != null) {
                    dialog.selectTab(1);
                    UiUtils.runDelayed(context.getApp().getStage().getRoot(), 0.8f, new Runnable() {
                        @Override
                        public void run() {
                            // Reads context.pauseDialog again when the delay ends, not the dialog
                            // captured above.
                            Rectangle bounds = context.pauseDialog.findArtifactTargetBounds();
                            if (bounds != null) {
                                context.getApp().getToaster().showFrame(bounds, true);
                                if (GameConfig.lowPerformance) {
                                    // Under lowPerformance the highlighted artifact target is also
                                    // passed to ActorUnregistrar.
                                    ActorUnregistrar.unregisterActor(context.pauseDialog.findArtifactTarget());
                                }
                            } else {
                                BitFlags.clearCurrent();
                                BitFlags.addFlag(32);
                            }
                        }
                    });
                }
            }
        } else {
            BitFlags.addFlag(32);
        }
    }
}
