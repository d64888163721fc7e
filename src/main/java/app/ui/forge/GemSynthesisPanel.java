/*
 * A two-slot gem combining panel: the player places gems in left and right slots, sees a preview
 * of the combined attributes and costs, and pays coins and diamonds to combine them. addGem and
 * removeGem only change which GemInfo each slot holds. refresh then reconciles the slots with the
 * player's gem model, marks the stronger gem's slot, turns the arrow and has AttrList rebuild the
 * preview rows and cost counters. Slot clicks hand the gem back to the owning GemPanel, and the
 * synthesize button runs trySynthesize, which charges, settles through Synthesizer and refreshes
 * the whole screen.
 */
package app.ui.forge;

import app.artifact.GemBag.GemAttr;
import app.artifact.GemBag.GemInfo;
import app.assets.FontAssets;
import app.assets.PlayerProfile;
import app.assets.SoundPlayer2;
import app.data.table.ArtifactTable3;
import app.data.table.ForgeConfigs.ForgeConfig;
import app.util.UiUtils;
import di.ServiceLocator;
import game.skill.GameUtil;
import game.skill.Synthesizer;
import game.skill.Synthesizer.AttrResult;
import game.skill.Synthesizer.SynthesizeContext;
import ui.touch.TouchImage;
import ui.touch.TouchTextButton;
import ui.touch.Touchable2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;

/**
 * 宝石合成窗口
 */
public class GemSynthesisPanel extends Table {

    Label titleLabel;

    GemSlot leftSlot, rightSlot;

    ResourceCounter coinCounter, diamondCounter;

    TextButton synthesizeButton;

    Image arrowImage;
    AttrList attrList;
    Image helpButton;

    GemPanel screen;


    /**
     * One input slot. The gem field is plain data until refreshIcon syncs the icon, and setFilled
     * swaps between the two slot backgrounds. The orb is added with addActor rather than as a
     * cell, so it overlays the icon without taking part in the table layout.
     */
    class GemSlot extends Table implements Touchable2 {


        Drawable emptyBackground;

        Drawable filledBackground;

        Image orbImage;

        GemInfo gem;

        Image iconImage;

        public GemSlot() {
            FontAssets fonts = ServiceLocator.getInjector().getInstance(FontAssets.class);
            Skin skin = fonts.getSkin();
            // The effect atlas supplies the orb region; buildUi loads the same atlas path ahead of
            // time.
            TextureAtlas effectAtlas = fonts.loadAtlas("pack/fx.atlas");


            emptyBackground = skin.getDrawable("slot_forge1");
            filledBackground = skin.getDrawable("slot_forge2");
            setBackground(emptyBackground);

            orbImage = new Image(effectAtlas.findRegion("fx_recycle_orb"));
            orbImage.setScaling(Scaling.fit);
            orbImage.setSize(80, 80);
            orbImage.setPosition(-3, -5);

            // Centring the origin (40, 40 for an 80x80 image) makes the rotation in playEffect
            // spin the orb in place instead of around its corner.
            orbImage.setOrigin(orbImage.getWidth() / 2, orbImage.getHeight() / 2);
            orbImage.setVisible(false);


            addActor(orbImage);

            add(iconImage = new Image()).size(64);
            iconImage.setScaling(Scaling.fit);

        }

        /**
         * Only stores the reference; the icon and backgrounds change on the next refresh.
         */
        public void setGem(GemInfo gem) {
            this.gem = gem;
        }

        @Override
        public Rectangle getHitBounds() {
            return UiUtils.getBounds(this);
        }

        public GemInfo getGem() {
            return gem;
        }

        /**
         * Drops the held gem when its id is no longer found in the player's gem model, such as
         * after a combine has used it up, and then shows or hides the icon. The icon drawable is
         * looked up through the gem's nameId in the gem name table.
         */
        public void refreshIcon() {
            PlayerProfile profile = ServiceLocator.getInjector().getInstance(PlayerProfile.class);
            if (gem != null && profile.playerData.gemModel.getGem(gem.id) == null) {
                gem = null;
            }
            if (gem == null) {
                iconImage.setVisible(false);
            } else {
                FontAssets fonts = ServiceLocator.getInjector().getInstance(FontAssets.class);
                Skin skin = fonts.getSkin();
                iconImage.setVisible(true);
                ArtifactTable3.ArtifactEntry ae = profile.gemNames.getEntry(gem.nameId);
                iconImage.setDrawable(skin.getDrawable(ae.icon));
            }
        }

        /**
         * Runs two actions in parallel: an endless spin of 180 degrees per second, and a fade-in
         * of 0.2 s, a 1 s hold, a 0.5 s fade-out and a hide, about 1.7 s visible in all.
         * clearActions first, so a repeat call restarts the effect instead of stacking a second
         * spin.
         */
        public void playEffect() {
            orbImage.setVisible(true);
            ParallelAction action = Actions.parallel(Actions.forever(Actions.rotateBy(180f, 1)),
                    Actions.sequence(Actions.alpha(0f), Actions.fadeIn(0.2f, Interpolation.pow2Out), Actions.delay(1f), Actions.fadeOut(0.5f, Interpolation.pow2Out), Actions.hide())
            );
            orbImage.clearActions();
            orbImage.addAction(action);
        }

        public void setFilled(boolean filled) {
            setBackground(filled ? filledBackground : emptyBackground);
        }

        @Override
        public boolean onTouch(InputEvent event, int pointer) {
            return false;
        }
    }

    /**
     * Icon-and-number pair for one currency; AttrList.refreshSlots writes its text.
     */
    class ResourceCounter extends Table {

        Label countLabel;

        public ResourceCounter(Drawable drawable) {
            FontAssets fonts = ServiceLocator.getInjector().getInstance(FontAssets.class);

            add(new Image(drawable, Scaling.fit)).size(24).padRight(8);
            add(countLabel = new Label("0", fonts.getLabelStyle())).size(130, 30);
            countLabel.setFontScale(0.7f);
        }

        public void setText(String t) {
            countLabel.setText(t);
        }
    }

    /**
     * One attribute line: a tip icon, a progress bar with the bonus text stacked over it, and a
     * right-aligned change value.
     */
    private class AttrRow extends Table {

        Image tipIcon;

        Label bonusLabel;

        Label valueLabel;

        ProgressBar progressBar;

        public AttrRow() {
            FontAssets fonts = ServiceLocator.getInjector().getInstance(FontAssets.class);
            Skin skin = fonts.getSkin();

            tipIcon = new Image(skin.getDrawable("tip_up"), Scaling.fit);
            bonusLabel = new Label("  +200%", fonts.getLabelStyle());
            bonusLabel.setFontScale(0.6f);
            valueLabel = new Label("+3%", fonts.getLabelStyle());
            valueLabel.setFontScale(0.6f);

            bonusLabel.setAlignment(Align.left);
            progressBar = GameUtil.createProgressBar("gem_attr_exp_out", "gem_attr_exp_in");
            progressBar.setValue(50);
            // Both bar drawables get the same 26 px minimum height so the fill lines up with the
            // track.
            progressBar.getStyle().background.setMinHeight(26);
            progressBar.getStyle().knobBefore.setMinHeight(26);
            progressBar.getStyle().background.setLeftWidth(0);
            progressBar.getStyle().background.setRightWidth(1);


            defaults().space(8);

            add(tipIcon).size(15).center();
            // stack draws bonusLabel over the bar, so the attribute text sits on its progress.
            stack(progressBar, bonusLabel).width(150).left();
            add(valueLabel).expandX().right();
        }

        public void setProgress(float value) {
            progressBar.setValue(value);
        }

        /**
         * 1 hides the icon, 2 shows the new-attribute icon and 3 the raise arrow; any other value
         * leaves the icon as it was.
         */
        public void setTipType(int type) {
            FontAssets fonts = ServiceLocator.getInjector().getInstance(FontAssets.class);
            Skin skin = fonts.getSkin();
            switch (type) {
                case 1:  //不显示图标
                    tipIcon.setVisible(false);
                    break;

                case 2: //新增加属性
                    tipIcon.setVisible(true);
                    tipIcon.setDrawable(skin.getDrawable("tip_add"));
                    break;

                case 3:  //原有属性提升，向上箭头
                    tipIcon.setVisible(true);
                    tipIcon.setDrawable(skin.getDrawable("tip_up"));
                    break;
            }
        }
    }

    /**
     * A fixed pool of ten hidden rows is built once, and refreshSlots reuses them by index instead
     * of creating rows on each refresh.
     */
    class AttrList extends Table {

        public AttrList() {
            pad(6).top();
            defaults().space(6);

            for (int i = 0; i < 10; i++) {
                AttrRow row = new AttrRow();
                row.setVisible(false);
                add(row).expandX().fillX();
                row();
            }
        }

        /**
         * Two passes. The first writes every attribute of the stronger gem into rows 0..n-1. When
         * a second gem exists, the second pass overlays the synthesis preview for rows
         * 0..ctx.index-1. Rows from pos onward are then hidden.
         */
        public void refreshSlots(GemInfo left, GemInfo right) {
            PlayerProfile profile = ServiceLocator.getInjector().getInstance(PlayerProfile.class);
            Synthesizer synthesizer = ServiceLocator.getInjector().getInstance(Synthesizer.class);
            GemInfo best = synthesizer.pickBetter(left, right);
            // pickBetter returns null here only when nothing can be shown; every row is then
            // hidden and the cost counters show zero.
            coinCounter.setText("0");
            diamondCounter.setText("0");
            if (best == null) {
                //隐藏所有的槽
                Array<Cell> cells = getCells();
                for (int i = 0; i < cells.size; i++) {
                    cells.get(i).getActor().setVisible(false);
                }
            } else {
                Array<GemAttr> attrs = best.getAttrs();
                Array<Cell> cells = getCells();
                // worst is whichever slot the better gem is not in, and it is null when only one
                // gem is placed.
                GemInfo worst = left == best ? right : left;
                // With a single gem, pos stays at the attribute count, so only that gem's rows
                // stay visible.
                int pos = attrs.size;
                for (int i = 0; i < attrs.size; i++) {
                    GemAttr ga = attrs.get(i);
                    ForgeConfig item = profile.gemAttributes.getById(ga.id);
                    AttrRow row = (AttrRow) cells.get(i).getActor();
                    row.setVisible(true);
                    row.valueLabel.setVisible(false);
                    // Progress arrives as a fraction and is scaled for the bar, e.g. 0.35 becomes
                    // 35.
                    row.setProgress(ga.getProgress() * 100);
                    row.setTipType(1);
                    // Attribute id 6 shows calcPower unchanged. For other attributes, type 4
                    // configs add 1, so a power of 0.2 is shown as 1.2.
                    if (ga.id == 6) {
                        row.bonusLabel.setText("  " + GameUtil.format(item.desc, synthesizer.calcPower(ga)));
                    } else {
                        float val = synthesizer.calcPower(ga);
                        if (item.type == 4) {
                            val += 1;
                        }
                        row.bonusLabel.setText("  " + GameUtil.format(item.desc, val));
                    }
                }
                if (worst != null) {
                    SynthesizeContext ctx = synthesizer.synthesize(best, worst);
                    // ctx.index can exceed the better gem's attribute count when the preview adds
                    // attributes. With 3 attributes and index 4, row 3 is untouched by the first
                    // pass and is shown and filled only by the type 1 branch below.
                    pos = ctx.index;
                    // The cost counters always reflect the current pair.
                    coinCounter.setText(GameUtil.formatNumber(ctx.getExp()));
                    diamondCounter.setText(String.valueOf(ctx.getCount()));
                    for (int i = 0; i < ctx.index; i++) {
                        AttrRow row = (AttrRow) cells.get(i).getActor();
                        AttrResult res = ctx.results.get(i);
                        // A result of type 0 leaves the row as the first pass set it, with just
                        // the change value hidden.
                        if (res.type == 0) {
                            row.valueLabel.setVisible(false);
                        } else {
                            row.setVisible(true);
                            row.valueLabel.setVisible(true);
                            switch (res.type) {
                                case 2:
                                    row.setTipType(3);
                                    if (res.attributeId == 6) {
                                        // For attribute 6 the level is divided by 10, so an
                                        // addLevel of 15 shows as 1.5.
                                        row.valueLabel.setText(GameUtil.format("tip_add_value_second", res.addLevel / 10f));
                                    } else {
                                        row.valueLabel.setText(GameUtil.format("tip_add_value_percent", res.addLevel));
                                    }
                                    break;
                                case 1:
                                    ForgeConfig item = profile.gemAttributes.getById(res.attributeId);
                                    row.setTipType(2);
                                    // The chance is truncated to a whole percent: 0.35 gives 35
                                    // and 0.999 gives 99.
                                    row.valueLabel.setText(GameUtil.format("tip_success_chance", (int) (res.prob * 100)));
                                    // A new attribute starts with no progress, so the bar is
                                    // cleared.
                                    row.setProgress(0);
                                    if (res.attributeId == 6) {
                                        row.bonusLabel.setText("  " + GameUtil.format(item.desc, res.addLevel / 10f));
                                    } else {
                                        if (item.type == 4) {
                                            // Type 4 turns the level into a multiplier, so an
                                            // addLevel of 20 shows as 1.2.
                                            row.bonusLabel.setText("  " + GameUtil.format(item.desc, res.addLevel / 100f + 1));
                                        } else {
                                            row.bonusLabel.setText("  " + GameUtil.format(item.desc, res.addLevel));
                                        }
                                    }
                                    break;
                            }
                        }
                    }
                }
                //隐藏剩余的槽
                for (int i = pos; i < cells.size; i++) {
                    cells.get(i).getActor().setVisible(false);
                }
            }
        }
    }

    /**
     * Shared by both slots, the synthesize button and the help button, and it dispatches on which
     * actor the listener is attached to. A slot click passes that slot's gem, possibly null, to
     * screen.updateGem with 3, then re-reads both slots.
     */
    ClickListener clickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            Actor actor = event.getListenerActor();
            if (actor == leftSlot) {
                GemInfo gem = leftSlot.getGem();
                screen.updateGem(gem, 3);
                refresh();
            } else if (actor == rightSlot) {
                GemInfo gem = rightSlot.getGem();
                screen.updateGem(gem, 3);
                refresh();
            } else if (actor == synthesizeButton) {
                trySynthesize();
            } else if (actor == helpButton) {
                screen.getContext().getPopups().showGemTipDialog();
            }
        }
    };

    /**
     * Requires both slots to be filled and rebuilds the context the same way the preview does, so
     * the charge matches the counters. Order: both balances are checked and, if either is short, a
     * toast is shown and nothing is spent; then the consistency check; then the coin and diamond
     * charges; then settle.
     */
    private void trySynthesize() {
        GemInfo left = leftSlot.getGem();
        GemInfo right = rightSlot.getGem();
        if (left != null && right != null) {
            PlayerProfile profile = ServiceLocator.getInjector().getInstance(PlayerProfile.class);
            Synthesizer synthesizer = ServiceLocator.getInjector().getInstance(Synthesizer.class);
            GemInfo best = synthesizer.pickBetter(left, right);
            GemInfo worst = left == best ? right : left;
            SynthesizeContext ctx = synthesizer.synthesize(best, worst);
            long cost = ctx.getExp();
            int cost2 = ctx.getCount();
            if (profile.playerData.getMoney() < cost || profile.playerData.getDiamond() < cost2) {
                screen.getContext().getPopups().getApp().getToaster().showMessage(GameUtil.getText("text_condition_no"), Color.WHITE);
                return;
            }
            // A balance its ledger does not explain is refused before anything is spent.
            if (!GameUtil.checkCurrencyConsistent(profile.playerData)) {
                return;
            }
            profile.playerData.spendMoney(cost, 4);
            profile.playerData.spendDiamond(cost2, 6);
            // The synthesis is settled only after both currencies are spent.
            synthesizer.settle(ctx);
            String tipText;
            // More than 0.9 gives the big-success text, anything above 0 the normal text, and 0 or
            // less the fail text; e.g. 0.95, 0.5 and 0 pick each in turn.
            float rate = ctx.getSuccessRate();
            if (rate > 0.9f) {
                tipText = GameUtil.getText("tip_synthesize_success_big");
            } else if (rate > 0) {
                tipText = GameUtil.getText("tip_synthesize_success_normal");
            } else {
                tipText = GameUtil.getText("tip_synthesize_success_fail");
            }
            // The effect plays on the slot whose gem is the context's inputBox. If the left gem is
            // not the inputBox, the right slot plays it.
            if (leftSlot.getGem() == ctx.inputBox) {
                leftSlot.playEffect();
            } else {
                rightSlot.playEffect();
            }

            screen.showMessage(tipText, Color.YELLOW);
            // Runs after settle, so the screen reads the gems as they are after the combine.
            screen.refreshAll();
            //播放音效
            ServiceLocator.getInjector().getInstance(SoundPlayer2.class).playSfx("sfx_synthesize_gems.mp3");
        }
    }

    /**
     * clickListener is a field initializer and so already exists when buildUi attaches it to the
     * slots and buttons.
     */
    public GemSynthesisPanel(GemPanel screen) {
        this.screen = screen;
        buildUi();
    }

    private void buildUi() {
        FontAssets fonts = ServiceLocator.getInjector().getInstance(FontAssets.class);
        Skin skin = fonts.getSkin();

        // newDrawable gives a separate instance, so prepareDrawable does not change the drawable
        // stored in the skin.
        Drawable bgDrawable = skin.newDrawable("bg2");
        UiUtils.prepareDrawable(bgDrawable);
        setBackground(bgDrawable);

        //预加载特效图集
        fonts.loadAtlas("pack/fx.atlas");

        defaults().space(8);

        add(titleLabel = new Label(GameUtil.getText("text_synthesize_gems"), fonts.getLabelStyle()))
                .height(35).center();
        titleLabel.setFontScale(0.8f);
        row();

        Table inputSlots = new Table();

        Drawable bg2 = skin.newDrawable("bg_forge");
        UiUtils.prepareDrawable(bg2);
        inputSlots.setBackground(bg2);

        inputSlots.add(leftSlot = new GemSlot()).padLeft(8);
        leftSlot.addListener(clickListener);

        inputSlots.add(arrowImage = new Image(skin.getDrawable("arrow_left"))).expandX().center();

        inputSlots.add(rightSlot = new GemSlot()).padRight(8);
        rightSlot.addListener(clickListener);
        // The arrow's centre origin lets refresh turn it 180 degrees in place.
        arrowImage.setOrigin(Align.center);

        ScrollPane attrScroller = new ScrollPane(this.attrList = new AttrList());
        // Horizontal scrolling is turned off, so the rows scroll only vertically.
        attrScroller.setScrollingDisabled(true, false);

        //增加底部布局
        Table footer = new Table();

        VerticalGroup costGroup = new VerticalGroup();
        costGroup.addActor(coinCounter = new ResourceCounter(skin.getDrawable("coin")));
        costGroup.addActor(diamondCounter = new ResourceCounter(skin.getDrawable("diamond")));
        costGroup.left();

        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
        Drawable btnBg = skin.newDrawable("btn_darkgray_bg");
        UiUtils.prepareDrawable(btnBg);

        style.up = btnBg;
        style.font = fonts.getMainFont();
        footer.add(costGroup).expand().fill().padLeft(18);
        footer.add(synthesizeButton = new TouchTextButton(GameUtil.getText("text_synthesize"), style))
                .size(120, 55).padRight(10);
        synthesizeButton.getLabel().setFontScale(0.8f);
        synthesizeButton.addListener(clickListener);


        add(inputSlots).expandX().fillX().pad(0, 10, 0, 10).height(76);
        row();
        add(attrScroller).expand().fill().pad(0, 10, 0, 15);
        row();
        add(new Image(skin.getDrawable("line_white"))).height(1).expandX().fillX().padLeft(10).padRight(10);
        row();
        add(footer).expandX().fillX().padBottom(8);

        //帮助按钮
        helpButton = new TouchImage(skin.getDrawable("ic_help"));
        helpButton.pack();
        helpButton.setPosition(15, 400);
        helpButton.addListener(clickListener);
        addActor(helpButton);

    }

    /**
     * Matches by reference, the same way addGem and removeGem do.
     */
    public boolean isInSlot(GemInfo gem) {
        if (gem == null) {
            return false;
        }
        if (leftSlot.getGem() == gem) {
            return true;
        }
        return rightSlot.getGem() == gem;
    }


    /**
     * refreshIcon has to run first, so that gems no longer owned are cleared before pickBetter and
     * the preview read the slots.
     */
    public void refresh() {
        Synthesizer synthesizer = ServiceLocator.getInjector().getInstance(Synthesizer.class);

        leftSlot.refreshIcon();
        rightSlot.refreshIcon();
        GemInfo left = leftSlot.getGem();
        GemInfo right = rightSlot.getGem();
        GemInfo best = synthesizer.pickBetter(left, right);
        if (best == null) {
            leftSlot.setFilled(false);
            rightSlot.setFilled(false);
            arrowImage.setVisible(false);
        } else {
            // Only the better gem's slot gets the filled background. The arrow points at 0 degrees
            // when the left gem is better and 180 when the right is, and it changes only when both
            // slots hold gems.
            leftSlot.setFilled(left == best);
            rightSlot.setFilled(right == best);
            if (left != null && right != null) {
                arrowImage.setVisible(true);
                arrowImage.setRotation(left == best ? 0 : 180);
            }
        }
        attrList.refreshSlots(left, right);
    }

    /**
     * Fills the left slot first, then the right. A gem already in a slot, by reference, or two
     * full slots give false. Callers must call refresh to update the display.
     */
    public boolean addGem(GemInfo gem) {
        if (gem == null) {
            return false;
        }
        GemInfo left = leftSlot.getGem();
        if (left == gem) {
            return false;
        } else if (left == null) {
            leftSlot.setGem(gem);
            return true;
        } else {
            GemInfo right = rightSlot.getGem();
            if (right == gem) {
                return false;
            } else if (right == null) {
                rightSlot.setGem(gem);
                return true;
            } else {
                //左右两个槽都不为空,添加失败
                return false;
            }
        }
    }

    /**
     * Empties whichever slot holds this exact gem and returns false when neither does; it does not
     * refresh.
     */
    public boolean removeGem(GemInfo gem) {
        if (gem == null) {
            return false;
        }
        if (leftSlot.getGem() == gem) {
            leftSlot.setGem(null);
            return true;
        } else if (rightSlot.getGem() == gem) {
            rightSlot.setGem(null);
            return true;
        } else {
            return false;
        }
    }
}
