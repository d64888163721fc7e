/*
 * Builds a dialog that shows six battle buffs linked to two land energy pools and lets the player
 * raise each land's level or refill its energy. A BuffTree sits above a LandInfoPanel. The
 * BuffTree holds two percent bars, six buff slots and colored connector lines. The LandInfoPanel
 * describes whatever the player last tapped. Taps on a bar or slot reach the info panel through
 * shared click listeners, and level-ups and refills change PlayerProfile data. Because act calls
 * refresh about once per second, both parts re-read energy, levels and thresholds from the profile
 * on a timer.
 */
package app.ui.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;

import java.text.NumberFormat;
import java.util.Locale;

import app.artifact.BonusResolver;
import app.assets.FontAssets;
import app.assets.PlayerProfile;
import app.assets.PopupManager;
import app.assets.SoundPlayer2;
import app.data.table.RegionTable;
import app.data.table.StorageTable;
import app.ui.LineImageWidget;
import app.ui.ShaderImage;
import app.ui.grid.GridGroup;
import app.ui.widgets.UpgradeButton;
import app.util.SecureInt;
import app.util.UiUtils;
import ui.touch.TouchTextButton;
import ui.touch.Touchable2;
import di.EventBus;
import di.ServiceLocator;
import game.skill.DescriptionFormatter;
import game.skill.GameUtil;

public class BattleBuffPanel extends BaseConfirmDialog {
    PopupManager screen;

    BuffTree tree;
    LandInfoPanel landInfo;

    /**
     * Shared by all six slots, so the listener actor is always a BuffSlot, since createSlot is the
     * only place it is attached. The slot's disabled flag is passed as showBuff's second argument,
     * so a locked slot shows its unlock condition instead of its effect.
     */
    ClickListener slotClickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            BuffSlot slot = (BuffSlot) event.getListenerActor();
            ServiceLocator.get().getInstance(SoundPlayer2.class).playClick();
            landInfo.showBuff(slot.buff, slot.disabled);
        }
    };

    public BattleBuffPanel(PopupManager screen) {
        super(screen.getSkin());
        this.screen = screen;
        build();
    }

    /**
     * The tree is built before landInfo. This works because the tree's listeners read landInfo
     * only when clicked, never during construction.
     */
    private void build() {
        FontAssets assets = ServiceLocator.get().getInstance(FontAssets.class);

        Table root = new Table();
        root.add(tree = new BuffTree());
        root.row();
        root.add(landInfo = new LandInfoPanel()).expand().fill().padTop(6);

        setContent(root, 80, 30, 4, 30);
        resetButtons();
        setMessage(GameUtil.getString("tip_battle_buff_title"));
        // The minimum width matches BuffTree's fixed preferred width of 880.
        setMinSize(880, 580);
    }

    /**
     * Throttles refresh to about once per second. elapsed adds up frame deltas and is reset to 0
     * rather than reduced by 1, so time past the second is dropped; for example, deltas summing to
     * 1.02 trigger one refresh and the count restarts from zero.
     */
    @Override
    public void act(float delta) {
        super.act(delta);
        elapsed += delta;
        if (elapsed > 1) {
            elapsed = 0;
            refresh();
        }
    }

    /**
     * Seconds since the last timed refresh; only act reads or writes it.
     */
    float elapsed;

    /**
     * Also called directly by the level-up handler so the new level shows at once instead of on
     * the next timed tick.
     */
    public void refresh() {
        tree.refresh();
        landInfo.refresh();
    }

    /**
     * Bottom panel with three display modes: a selected buff, the normal land or the foreign land.
     * A non-null selectedBuff means buff mode; otherwise normalMode picks the land. The cost label
     * and level-up button are shown only in the land modes.
     */
    class LandInfoPanel extends Table {
        /**
         * True after showNormalLand and false after showForeignLand; it also decides which land
         * the level-up button upgrades and which currency it spends.
         */
        boolean normalMode;
        /**
         * Holds showBuff's second flag so refresh can redraw the same buff view with it.
         */
        boolean unlocked;

        Image icon;
        Label nameLabel;
        GridGroup stars;
        Label costLabel;
        Label descLabel;
        UpgradeButton levelUpButton;

        /**
         * Non-null only while a buff is shown; both land views reset it to null so refresh stops
         * returning to the buff.
         */
        RegionTable.RegionInfo selectedBuff;

        public LandInfoPanel() {
            FontAssets assets = ServiceLocator.get().getInstance(FontAssets.class);
            Drawable bg = skin.newDrawable("bg_dark");
            UiUtils.prepareDrawable(bg);
            setBackground(bg);
            defaults().space(10);

            add(icon = new Image(skin.getDrawable("ic_battle_buff_shield"), Scaling.fit))
                    .pad(6).padLeft(30).size(80);

            Table t = new Table();
            t.defaults().space(6);
            t.add(nameLabel = new Label("", assets.getLabelStyle()));
            nameLabel.setFontScale(.8f);
            nameLabel.setColor(Color.valueOf("f4ac12"));
            // Holds five star images. Each view makes visible those whose index is at most the
            // current level, so level 0 shows one star and level 4 shows all five.
            stars = new GridGroup(1, 5);
            stars.setSpacing(8, 0);

            for (int i = 0; i < 5; i++) {
                stars.addActor(new Image(skin.getDrawable("ic_star_small")));
            }
            t.add(stars).left();

            t.add(costLabel = new Label("", assets.getLabelStyle()))
                    .expandX().right().padRight(20);
            costLabel.setFontScale(.7f);
            costLabel.setColor(Color.valueOf("6bbcf5"));

            t.row();
            // colspan 3 spans the name, stars and cost cells of the row above; the fixed height of
            // 60 keeps wrapped text from resizing the panel.
            t.add(descLabel = new Label("", assets.getLabelStyle())).colspan(3)
                    .expandX().fillX().height(60);
            descLabel.setFontScale(.6f);
            descLabel.setWrap(true);
            descLabel.setAlignment(Align.topLeft);

            add(t).expand().fill().pad(10);

            add(levelUpButton = new UpgradeButton()).size(180, 100).padLeft(5).padRight(20);

            levelUpButton.setTitle(GameUtil.getString("text_levelup"));
            // Checks only the max level before spending. The rule that keeps the two land levels
            // close is applied by hiding this button in showNormalLand and showForeignLand, not
            // here. A failed spend opens the matching shortage or shop screen and changes no
            // level.
            levelUpButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
                    if (normalMode) {
                        int level = profile.playerData.landEnergy.land1.getValue();
                        StorageTable.StorageInfo info = profile.landEnergies.first;
                        // capacity has one entry per level, so its last index is the max level,
                        // and upgradeCost[level] is read as the price of the next level. With five
                        // capacities, levels 0 to 3 can upgrade and level 4 cannot.
                        if (level < info.capacity.length - 1) {
                            int cost = info.upgradeCost[level].getValue();

                            if (profile.playerData.spendDiamond(cost, 20)) {
                                // The level is raised before refresh and recalculate so both read
                                // the new value.
                                profile.playerData.landEnergy.land1.add(1);
                                BattleBuffPanel.this.refresh();
                                ServiceLocator.get().getInstance(BonusResolver.class).recalculate();
                                ServiceLocator.get().getInstance(SoundPlayer2.class).playSfx("magic-cure1.mp3");
                            } else {
                                screen.showDiamondShortage();
                            }
                        }
                    } else {
                        // Same flow for the foreign land, paid in pink diamonds instead of
                        // diamonds.
                        int level = profile.playerData.landEnergy.land2.getValue();
                        StorageTable.StorageInfo info = profile.landEnergies.second;
                        if (level < info.capacity.length - 1) {
                            int cost = info.upgradeCost[level].getValue();

                            if (profile.playerData.spendPinkDiamond(cost, 6)) {
                                profile.playerData.landEnergy.land2.add(1);
                                BattleBuffPanel.this.refresh();

                                ServiceLocator.get().getInstance(BonusResolver.class).recalculate();
                                ServiceLocator.get().getInstance(SoundPlayer2.class).playSfx("magic-cure1.mp3");
                            } else {
                                screen.showPinkDiamondShop();
                            }
                        }
                    }
                }
            });
        }

        /**
         * The parameter named unlocked receives the slot's disabled flag. When it is true, the
         * description lists the land levels the buff requires. Otherwise it shows the formatted
         * buff effect. Stars are revealed up to parent.unused, and the cost label and button are
         * hidden because upgrades here apply only to lands.
         */
        public void showBuff(RegionTable.RegionInfo parent, boolean unlocked) {
            this.unlocked = unlocked;
            selectedBuff = parent;
            icon.setDrawable(skin.getDrawable(parent.icon));
            nameLabel.setText(GameUtil.getString(parent.name));
            if (unlocked) {
                // Levels are shown one-based: a buff with normalLevel 2 and foreignLevel 1 is
                // described with 3 and 2.
                descLabel.setText(GameUtil.format("tip_unlock_battle_buff_con",
                        parent.normalLevel + 1, parent.foreignLevel + 1));
            } else {
                descLabel.setText(DescriptionFormatter.getBattleBuffDesc(parent));
            }
            Array<Actor> children = stars.getChildren();
            for (int i = 0; i < children.size; i++) {
                children.get(i).setVisible(i <= parent.unused);
            }
            costLabel.setVisible(false);
            levelUpButton.setVisible(false);
        }

        /**
         * Redraws the current mode from fresh profile values. Before any view is chosen,
         * selectedBuff is null and normalMode is false, so the foreign land view is shown.
         */
        public void refresh() {
            if (selectedBuff != null) {
                showBuff(selectedBuff, unlocked);
            } else if (normalMode) {
                showNormalLand();
            } else {
                showForeignLand();
            }
            // Asks the star group and its parents to lay out again after star visibility has
            // changed.
            stars.invalidateHierarchy();
        }

        public void showForeignLand() {
            normalMode = false;
            selectedBuff = null;
            PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);

            int foreignLevel = profile.playerData.landEnergy.land2.getValue();
            int normalLevel = profile.playerData.landEnergy.land1.getValue();

            icon.setDrawable(skin.getDrawable("avatar_mangod"));

            nameLabel.setText(GameUtil.getString("tip_foreign_land_name"));
            descLabel.setText(GameUtil.format(
                    "tip_foreign_land_energy_desc",
                    GameUtil.getLandEnergyDescValue()
            ));

            Array<Actor> children = stars.getChildren();
            for (int i = 0; i < children.size; i++) {
                children.get(i).setVisible(i <= foreignLevel);
            }

            // Same max-level rule as the click handler. Below the last capacity index the next
            // price is shown; at the max the button is disabled and shows the max text.
            if (foreignLevel < profile.landEnergies.second.capacity.length - 1) {
                levelUpButton.setIcon(skin.getDrawable("diamond_pink"));
                levelUpButton.setDisabled(false);
                levelUpButton.setCoinText(NumberFormat.getInstance(Locale.US).format
                        (profile.landEnergies.second.upgradeCost[foreignLevel].getValue()));
            } else {
                levelUpButton.setDisabled(true);
                levelUpButton.setCoinText(GameUtil.getString("text_max"));
            }

            // The foreign land can be upgraded while the two levels differ by at most 1. For
            // example, with normal 2 and foreign 3 the button stays, so foreign can reach 4; at
            // foreign 4 it hides until the normal land catches up.
            if (Math.abs(foreignLevel - normalLevel) > 1) {
                levelUpButton.setVisible(false);
            } else {
                levelUpButton.setVisible(true);
            }

            // capacity[foreignLevel] is the energy limit of the current level, shown beside the
            // current energy2 value.
            costLabel.setVisible(true);
            costLabel.setText(
                    GameUtil.format("tip_land_energy_point",
                            GameUtil.formatNumberShort(profile.playerData.landEnergy.energy2.getValue()),
                            GameUtil.formatNumberShort(profile.landEnergies.second.capacity[foreignLevel].getValue()))
            );
        }

        public void showNormalLand() {
            normalMode = true;
            selectedBuff = null;
            PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
            int mainLevel = profile.playerData.landEnergy.land1.getValue();
            int subLevel = profile.playerData.landEnergy.land2.getValue();

            icon.setDrawable(skin.getDrawable("avatar_player"));

            nameLabel.setText(GameUtil.getString("tip_normal_land_name"));
            descLabel.setText(GameUtil.format(
                    "tip_normal_land_energy_desc",
                    GameUtil.getLandEnergyDescValue()
            ));

            Array<Actor> children = stars.getChildren();
            for (int i = 0; i < children.size; i++) {
                children.get(i).setVisible(i <= mainLevel);
            }

            if (mainLevel < profile.landEnergies.first.capacity.length - 1) {
                levelUpButton.setIcon(skin.getDrawable("diamond"));
                levelUpButton.setDisabled(false);
                levelUpButton.setCoinText(NumberFormat.getInstance(Locale.US).format
                        (profile.landEnergies.first.upgradeCost[mainLevel].getValue()));
            } else {
                levelUpButton.setDisabled(true);
                levelUpButton.setCoinText(GameUtil.getString("text_max"));
            }

            // Stricter than the foreign rule: the normal land can be upgraded only when it is not
            // ahead. For example, with normal 2 and foreign 2 the button shows; after normal
            // reaches 3 it hides until foreign reaches 3. So normal can lead by one level and
            // foreign by two.
            if (mainLevel - subLevel >= 1) {
                levelUpButton.setVisible(false);
            } else {
                levelUpButton.setVisible(true);
            }

            costLabel.setVisible(true);
            costLabel.setText(
                    GameUtil.format("tip_land_energy_point",
                            GameUtil.formatNumberShort(profile.playerData.landEnergy.energy1.getValue()),
                            GameUtil.formatNumberShort(profile.landEnergies.first.capacity[mainLevel].getValue()))
            );
        }
    }

    /**
     * Vertical gauge: an outline image plus a fill image revealed from the bottom up to percent of
     * the bar's height. A centered percentage text is drawn from a BitmapFontCache.
     */
    class PercentBar extends Stack {
        int percent;
        Image fill;
        BitmapFontCache percentText;
        Rectangle clipRect = new Rectangle();
        Rectangle clipBounds = new Rectangle();

        public PercentBar(Drawable outline, Drawable fill, BitmapFont font) {
            add(new Image(outline));
            add(this.fill = new Image(fill));
            // Hidden so Stack's normal child drawing skips it; draw renders it by hand inside a
            // scissor rectangle.
            this.fill.setVisible(false);
            percentText = new BitmapFontCache(font);
        }

        /**
         * The text position comes from the bar's current bounds, so it holds only once the bar is
         * sized and placed. BuffTree.refresh calls this on every tick after the constructor has
         * packed and positioned the bars. GameUtil.glyphLayout serves only to measure the string,
         * and the +30 lifts the text above the vertical center.
         */
        public void setPercent(int value) {
            this.percent = value;
            String str = String.format("%d%%", value);
            percentText.setText(str, 0, 0);
            GameUtil.glyphLayout.setText(percentText.getFont(), str);
            percentText.setPosition(getX() + (getWidth() - GameUtil.glyphLayout.width) / 2,
                    getY() + (getHeight() - GameUtil.glyphLayout.height) / 2 + 30);
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            super.draw(batch, parentAlpha);
            // Flushes before the scissor is enabled so the outline and everything drawn earlier
            // are not clipped.
            batch.flush();
            float height = getHeight();
            // the fill image is clipped to the lower part matching the percentage
            float filler = height * percent / 100;
            // With a height of 200 and percent 45, the clip rectangle is the bottom 90 units;
            // percent 0 gives a zero-height rectangle.
            clipRect.set(getX(), getY(), getWidth(), filler);
            // Converts the local clip rectangle through the camera and batch transform into
            // screen-space scissor bounds.
            ScissorStack.calculateScissors(getStage().getCamera(), batch.getTransformMatrix(), clipRect, clipBounds);
            // pushScissors returns false when the area is empty, as at 0 percent; the fill is then
            // not drawn and nothing is popped.
            if (ScissorStack.pushScissors(clipBounds)) {
                // Bounds are reset to the full bar each frame, so the fill is stretched over the
                // whole bar and only the scissor decides how much shows.
                fill.setBounds(getX(), getY(), getWidth(), height);
                fill.draw(batch, parentAlpha);
                // Flushed before popping so the fill is rendered while the scissor is still
                // active.
                batch.flush();
                ScissorStack.popScissors();
            }
            // Drawn after the clipped fill so the text is not clipped and sits on top.
            percentText.draw(batch, parentAlpha);
        }
    }

    /**
     * Fixed 880 by 340 graph. The normal land bar is on the left and the foreign land bar on the
     * right, with six buff slots stacked 3-2-1 between them. Each slot has one line from the left
     * bar and one to the right bar, joined at the height of that buff's energy threshold.
     */
    class BuffTree extends WidgetGroup {

        float width = 880;
        float height = 340;

        Image background;

        PercentBar heroBar;
        PercentBar swordsmanBar;
        TouchTextButton normalButton;
        TouchTextButton foreignButton;

        /**
         * Keyed by buff name plus "1" for the line from the hero bar and "2" for the line to the
         * swordsman bar. refresh looks up both keys for every slot. Two buffs with the same name
         * would share keys, and the later put would replace the earlier group.
         */
        ObjectMap<String, Array<Actor>> lineGroups = new ObjectMap<>();

        /**
         * One listener serves both bars and both refill buttons, dispatched by the identity of the
         * listener actor. Bar taps switch the info panel to the matching land; button taps offer
         * to refill that land's energy for pink diamonds.
         */
        ClickListener clickListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Actor actor = event.getListenerActor();
                ServiceLocator.get().getInstance(SoundPlayer2.class).playClick();
                if (actor == heroBar) {
                    landInfo.showNormalLand();
                } else if (actor == swordsmanBar) {
                    landInfo.showForeignLand();
                } else if (actor == normalButton) {
                    PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
                    int level = profile.playerData.landEnergy.land1.getValue();
                    // Level and cost are read when the button is tapped, and the callback keeps
                    // these captured values. It therefore fills to the capacity of the level that
                    // was current at tap time.
                    SecureInt fillCost = profile.landEnergies.first.fillCost[level];
                    screen.showAlert(GameUtil.format("tip_fill_land_energy", fillCost.getValue()), new Runnable() {
                        @Override
                        public void run() {
                            // On success, energy is set to the full capacity rather than
                            // increased, and the two events are posted after the change. A failed
                            // spend opens the pink diamond shop and leaves energy unchanged.
                            if (profile.playerData.spendPinkDiamond(fillCost.getValue(), 8)) {
                                profile.playerData.landEnergy.energy1.setValue(profile.landEnergies.first.capacity[level].getValue());
                                ServiceLocator.get().getInstance(SoundPlayer2.class).playSfx("sfx_fill_land_energy.mp3");
                                ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
                                ServiceLocator.get().getInstance(EventBus.class).post(1016, null);
                            } else {
                                screen.showPinkDiamondShop();
                            }
                        }
                    });
                } else if (actor == foreignButton) {
                    PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
                    int level = profile.playerData.landEnergy.land2.getValue();
                    SecureInt fillCost = profile.landEnergies.second.fillCost[level];
                    screen.showAlert(GameUtil.format("tip_fill_land_energy", fillCost.getValue()), new Runnable() {
                        @Override
                        public void run() {
                            if (profile.playerData.spendPinkDiamond(fillCost.getValue(), 8)) {
                                profile.playerData.landEnergy.energy2.setValue(profile.landEnergies.second.capacity[level].getValue());
                                ServiceLocator.get().getInstance(SoundPlayer2.class).playSfx("sfx_fill_land_energy.mp3");
                                ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
                                ServiceLocator.get().getInstance(EventBus.class).post(1016, null);
                            } else {
                                screen.showPinkDiamondShop();
                            }
                        }
                    });
                }
            }
        };

        public BuffTree() {
            FontAssets assets = ServiceLocator.get().getInstance(FontAssets.class);
            PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);

            Drawable bg = skin.newDrawable("bg_cover_brown");
            UiUtils.prepareDrawable(bg);

            background = new Image(bg);
            background.setFillParent(true);
            // The background ignores touches so taps reach the slots and bars. addLine inserts
            // every line right after it, so lines draw above the background but beneath the slots
            // and bars.
            background.setTouchable(Touchable.disabled);
            addActor(background);

            // Centers a row of three slots treated as 50 wide with 60-unit gaps: (880 - 150 - 120)
            // / 2 = 305. This gives x = 305, 415 and 525 at y = 56.
            float center = (width - 150 - 120) / 2;
            BuffSlot slot1 = createSlot(profile.battleBuffs.getInfo(1));
            slot1.setPosition(center, 56);
            addActor(slot1);

            BuffSlot slot2 = createSlot(profile.battleBuffs.getInfo(2));
            slot2.setPosition(center + 50 + 60, 56);
            addActor(slot2);

            BuffSlot slot3 = createSlot(profile.battleBuffs.getInfo(3));
            slot3.setPosition(center + 100 + 120, 56);
            addActor(slot3);

            // Second row of two: (880 - 100 - 60) / 2 = 360, so x = 360 and 470, placed 90 units
            // higher at y = 146.
            center = (width - 100 - 60) / 2;
            float dy = 56 + 90;

            BuffSlot slot4 = createSlot(profile.battleBuffs.getInfo(4));
            slot4.setPosition(center, dy);
            addActor(slot4);

            BuffSlot slot5 = createSlot(profile.battleBuffs.getInfo(5));
            slot5.setPosition(center + 50 + 60, dy);
            addActor(slot5);

            // Single top slot at x = (880 - 50) / 2 = 415 and y = 236.
            center = (width - 50) / 2;
            dy += 90;
            BuffSlot slot6 = createSlot(profile.battleBuffs.getInfo(6));
            slot6.setPosition(center, dy);
            addActor(slot6);

            Drawable frame = skin.getDrawable("hero_frame");
            Drawable frameFill = skin.getDrawable("hero_frame_fill");
            BitmapFont font = assets.getSkillFont();
            heroBar = new PercentBar(frame, frameFill, font);

            frame = skin.getDrawable("swordman_frame");
            frameFill = skin.getDrawable("swordman_frame_fill");
            font = assets.getSkillFont();
            swordsmanBar = new PercentBar(frame, frameFill, font);

            heroBar.addListener(clickListener);
            swordsmanBar.addListener(clickListener);
            // pack sizes the bars from their images before their height is used to center them
            // vertically.
            heroBar.pack();
            swordsmanBar.pack();

            float leftX = 40;
            // Bars are centered vertically in the 340-high tree and raised by 20. The right bar is
            // placed using heroBar's width, so it mirrors the left bar only when both frames share
            // a width.
            float surface = (height - heroBar.getHeight()) * 0.5f + 20;
            heroBar.setPosition(leftX, surface);
            swordsmanBar.setPosition(width - heroBar.getWidth() - leftX, surface);
            addActor(heroBar);
            addActor(swordsmanBar);

            TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();
            Drawable btnBg = skin.newDrawable("btn_bg_green");
            UiUtils.prepareDrawable(btnBg);
            buttonStyle.up = btnBg;
            buttonStyle.font = assets.getMainFont();
            normalButton = new TouchTextButton(GameUtil.getString("tip_normal_land_name"), buttonStyle);
            normalButton.getLabel().setFontScale(.8f);
            normalButton.setSize(160, 40);
            // Each button is centered under its bar, 18 units below the bar's bottom edge.
            normalButton.setPosition(heroBar.getX() + (heroBar.getWidth() - normalButton.getWidth()) / 2,
                    heroBar.getY() - normalButton.getHeight() - 18);
            normalButton.addListener(clickListener);
            addActor(normalButton);

            buttonStyle = new TextButton.TextButtonStyle();
            btnBg = skin.newDrawable("btn_bg_purple");
            UiUtils.prepareDrawable(btnBg);
            buttonStyle.up = btnBg;
            buttonStyle.font = assets.getMainFont();
            foreignButton = new TouchTextButton(GameUtil.getString("tip_foreign_land_name"), buttonStyle);
            foreignButton.getLabel().setFontScale(.8f);
            foreignButton.setSize(160, 40);
            foreignButton.setPosition(swordsmanBar.getX() + (swordsmanBar.getWidth() - foreignButton.getWidth()) / 2,
                    swordsmanBar.getY() - foreignButton.getHeight() - 18);
            foreignButton.addListener(clickListener);
            addActor(foreignButton);

            // connect each buff slot to its threshold height on both bars
            int heroRX = (int) (heroBar.getX() + heroBar.getWidth() / 2);
            int swordRX = (int) (swordsmanBar.getX() + swordsmanBar.getWidth() / 2);
            // yStart and fillerY are the same value, the bar's bottom plus a 4-unit inset, and
            // fillH trims 4 units at each end. A threshold of 0 maps to the bottom of that range
            // and 1 to the top. For example, a bar at y 100 with height 208 gives yStart 104 and
            // fillH 200, and normalLand 0.5 gives ry 204.
            int yStart = (int) heroBar.getY() + 4;
            int fillerY = (int) (heroBar.getY() + 4);
            int fillH = (int) heroBar.getHeight() - 8;
            RegionTable.RegionInfo buff;
            int ry;
            int fy;
            int xStart;
            int yEnd;

            // For each slot, the left line runs from the hero bar's center at the normalLand
            // height to the slot's x. The right line runs from 50 units right of the slot's x to
            // the swordsman bar's center at the foreignLand height. The y offset on the slot and
            // the bend x differ for each slot.
            buff = slot1.buff;
            ry = (int) (yStart + buff.normalLand * fillH);
            fy = (int) (fillerY + buff.foreignLand * fillH);
            xStart = (int) (slot1.getX());
            yEnd = (int) (slot1.getY() + 35);
            addLine(heroRX, ry, xStart, yEnd, xStart - 30, Color.WHITE, buff.name + "1");
            addLine(xStart + 50, yEnd, swordRX, fy, swordRX - 110, Color.WHITE, buff.name + "2");

            buff = slot2.buff;
            ry = (int) (yStart + buff.normalLand * fillH);
            fy = (int) (fillerY + buff.foreignLand * fillH);
            xStart = (int) (slot2.getX());
            yEnd = (int) (slot2.getY() + 55);
            addLine(heroRX, ry, xStart, yEnd, xStart - 160, Color.valueOf("ff4242"), buff.name + "1");
            addLine(xStart + 50, yEnd, swordRX, fy, swordRX - 140, Color.valueOf("ff4242"), buff.name + "2");

            buff = slot3.buff;
            ry = (int) (yStart + buff.normalLand * fillH);
            fy = (int) (fillerY + buff.foreignLand * fillH);
            xStart = (int) (slot3.getX());
            yEnd = (int) (slot3.getY() + 45);
            addLine(heroRX, ry, xStart, yEnd, 240, Color.valueOf("35cd2e"), buff.name + "1");
            addLine(xStart + 50, yEnd, swordRX, fy, 640, Color.valueOf("35cd2e"), buff.name + "2");

            buff = slot4.buff;
            ry = (int) (yStart + buff.normalLand * fillH);
            fy = (int) (fillerY + buff.foreignLand * fillH);
            xStart = (int) (slot4.getX());
            yEnd = (int) (slot4.getY() + 35);
            addLine(heroRX, ry, xStart, yEnd, 300, Color.valueOf("aa06b9"), buff.name + "1");
            addLine(xStart + 50, yEnd, swordRX, fy, 600, Color.valueOf("aa06b9"), buff.name + "2");

            buff = slot5.buff;
            ry = (int) (yStart + buff.normalLand * fillH);
            fy = (int) (fillerY + buff.foreignLand * fillH);
            xStart = (int) (slot5.getX());
            yEnd = (int) (slot5.getY() + 55);
            addLine(heroRX, ry, xStart, yEnd, 330, Color.valueOf("f4ac12"), buff.name + "1");
            addLine(xStart + 50, yEnd, swordRX, fy, 570, Color.valueOf("f4ac12"), buff.name + "2");

            buff = slot6.buff;
            ry = (int) (yStart + buff.normalLand * fillH);
            fy = (int) (fillerY + buff.foreignLand * fillH);
            xStart = (int) (slot6.getX());
            yEnd = (int) (slot6.getY() + 41);
            addLine(heroRX, ry, xStart, yEnd, 360, Color.valueOf("ff44c8"), buff.name + "1");
            addLine(xStart + 50, yEnd, swordRX, fy, 540, Color.valueOf("ff44c8"), buff.name + "2");
        }

        // Draws a straight line, or three segments bending at x = mid, and stores them under id.
        private void addLine(int sx, int sy, int ex, int ey, int mid, Color color, String id) {
            // When the ends are less than 3 units apart in height, one horizontal segment is drawn
            // at sy and ey is ignored, so a difference of up to 2 units is flattened.
            Array<Actor> group2 = new Array<>();
            if (Math.abs(sy - ey) < 3) {
                LineImageWidget line = new LineImageWidget(skin.newDrawable("line_white"), 2);
                line.setLine(sx, sy, ex, sy);
                line.setImageColor(color);
                // Each segment is inserted directly after background. Later lines therefore end up
                // beneath earlier ones, but all stay below the slots and bars.
                addActorAfter(background, line);
                group2.add(line);
            } else {
                LineImageWidget first = new LineImageWidget(skin.newDrawable("line_white"), 2);
                first.setLine(sx, sy, mid, sy);
                first.setImageColor(color);
                addActorAfter(background, first);
                LineImageWidget second = new LineImageWidget(skin.newDrawable("line_white"), 2);
                second.setLine(mid, sy, mid, ey);
                second.setImageColor(color);
                addActorAfter(background, second);
                LineImageWidget third = new LineImageWidget(skin.newDrawable("line_white"), 2);
                third.setLine(mid, ey, ex, ey);
                third.setImageColor(color);
                addActorAfter(background, third);

                group2.add(first);
                group2.add(second);
                group2.add(third);
            }

            // The segments are already children of the tree; this group is only what refresh
            // toggles visible or hidden.
            lineGroups.put(id, group2);
        }

        /**
         * Recomputes the fill ratios from current energy and capacity and sets each slot's stars,
         * disabled state and selected state. It also shows the lines whose land level requirement
         * is met and updates both bar percentages.
         */
        public void refresh() {
            Array<Actor> children = getChildren();
            PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
            int mainLand = profile.playerData.landEnergy.energy1.getValue();
            int mainLimit = profile.landEnergies.first.capacity[profile.playerData.landEnergy.land1.getValue()].getValue();
            int subLand = profile.playerData.landEnergy.energy2.getValue();
            int subLimit = profile.landEnergies.second.capacity[profile.playerData.landEnergy.land2.getValue()].getValue();
            // Capped at 1 so overfull energy still reads as 100 percent; for example, 1500 of 2000
            // gives 0.75. Float division means a capacity of 0 with positive energy gives
            // Infinity, capped to 1. 0 of 0 gives NaN, which the int cast below turns into 0
            // percent.
            float normalRatio = Math.min(1, (float) mainLand / mainLimit);
            float foreignRatio = Math.min(1, (float) subLand / subLimit);

            for (int i = 0; i < children.size; i++) {
                Actor actor = children.get(i);
                if (actor instanceof BuffSlot) {
                    BuffSlot slot = (BuffSlot) actor;
                    RegionTable.RegionInfo info = slot.buff;
                    // Matches the info panel, which also shows unused + 1 stars for a buff.
                    slot.setStarCount(info.unused + 1);

                    int level = profile.playerData.landEnergy.land1.getValue();
                    int level2 = profile.playerData.landEnergy.land2.getValue();

                    // When both land levels are below their requirements, the slot is disabled and
                    // both of its lines are hidden. When only one requirement is met, the slot is
                    // still disabled below, but the lines of the met side are shown.
                    if (level < info.normalLevel && level2 < info.foreignLevel) {
                        slot.setDisabled(true);
                        Array<Actor> group = lineGroups.get(slot.buff.name + "1");
                        for (int j = 0; j < group.size; j++) {
                            group.get(j).setVisible(false);
                        }
                        group = lineGroups.get(slot.buff.name + "2");
                        for (int j = 0; j < group.size; j++) {
                            group.get(j).setVisible(false);
                        }
                        continue;
                    }

                    // Becomes 1 when either land level falls short, which disables the slot.
                    int fail = 0;

                    if (level >= info.normalLevel) {
                        Array<Actor> group = lineGroups.get(slot.buff.name + "1");
                        for (int j = 0; j < group.size; j++) {
                            group.get(j).setVisible(true);
                        }
                    } else {
                        fail = 1;
                    }
                    if (level2 >= info.foreignLevel) {
                        Array<Actor> group = lineGroups.get(slot.buff.name + "2");
                        for (int j = 0; j < group.size; j++) {
                            group.get(j).setVisible(true);
                        }
                    } else {
                        fail = 1;
                    }

                    if (fail != 0) {
                        slot.setDisabled(true);
                    } else {
                        slot.setDisabled(false);
                        // An enabled slot keeps its mask while either bar is below the buff's
                        // threshold fraction, and the mask is removed once both ratios reach
                        // normalLand and foreignLand. For example, thresholds 0.5 and 0.3 with
                        // ratios 0.75 and 0.2 keep the mask.
                        if (normalRatio >= info.normalLand && foreignRatio >= info.foreignLand) {
                            slot.setSelected(false);
                        } else {
                            slot.setSelected(true);
                        }
                    }
                }
            }

            // The cast truncates toward zero, so a ratio of 0.999 shows 99 percent.
            heroBar.setPercent((int)(normalRatio * 100));
            swordsmanBar.setPercent((int)(foreignRatio * 100));
        }

        /**
         * The fixed preferred size makes the root table reserve the full 880 by 340 area that the
         * slot and line coordinates were computed for.
         */
        @Override
        public float getPrefHeight() {
            return height;
        }

        @Override
        public float getPrefWidth() {
            return width;
        }

        /**
         * pack sizes the slot before BuffTree positions it; every slot gets the dialog's shared
         * slotClickListener.
         */
        private BuffSlot createSlot(RegionTable.RegionInfo info) {
            BuffSlot slot = new BuffSlot(info);
            slot.pack();
            slot.addListener(slotClickListener);
            return slot;
        }
    }

    /**
     * A buff icon with a mask overlay and a row of stars beneath. Being selected shows the mask.
     * Being disabled hides the stars, turns the frame's shader on and clears the selection.
     */
    private class BuffSlot extends Table implements Touchable2 {
        boolean selected;
        RegionTable.RegionInfo buff;
        ShaderImage frame;
        Image mask;
        HorizontalGroup starRow;
        boolean disabled;

        public BuffSlot(RegionTable.RegionInfo buff) {
            this.buff = buff;

            // The icon and mask are stacked at 50 by 50, the width that BuffTree's row centering
            // and addLine's xStart + 50 offsets assume.
            add(new Stack(
                    frame = new ShaderImage(skin.getDrawable(buff.icon), Scaling.fit),
                    mask = new Image(skin.getDrawable("ic_battle_buff_mask")))
            ).size(50);

            row();
            starRow = new HorizontalGroup();
            starRow.space(4);
            starRow.addActor(new Image(skin.getDrawable("ic_star_small")));
            add(starRow).expandX().center().padTop(5);

            UiUtils.prepare(this);
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
            mask.setVisible(selected);
        }

        /**
         * Adds star images until the row holds count and never removes any, so a smaller count
         * leaves the row unchanged. The row starts with one star, so a count of 1 adds nothing.
         */
        public void setStarCount(int count) {
            Array<Actor> children = starRow.getChildren();
            if (children.size <= count) {
                for (int i = children.size; i < count; i++) {
                    starRow.addActor(new Image(skin.getDrawable("ic_star_small")));
                }
            }
        }

        /**
         * Disabling also clears the mask through setSelected(false), so a disabled slot never
         * shows the mask.
         */
        public void setDisabled(boolean disabled) {
            this.disabled = disabled;
            starRow.setVisible(!disabled);
            frame.setShaderEnabled(disabled);
            if (disabled) {
                setSelected(false);
            }
        }

        /**
         * The Touchable2 hit area is the bounds that UiUtils.getBounds gives for this slot;
         * onTouch returns false for every event.
         */
        @Override
        public Rectangle getHitBounds() {
            return UiUtils.getBounds(this);
        }

        @Override
        public boolean onTouch(InputEvent event, int state) {
            return false;
        }
    }
}
