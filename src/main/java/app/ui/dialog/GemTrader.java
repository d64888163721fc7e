/*
 * Appraises one gem in a dialog and lets the player sell it for diamonds. buildLayout puts a Spine
 * actor over a glow image with a value footer on the left, and the gem's name, level and a GemList
 * of attribute rows on the right; two shared click listeners drive the buttons and rows. appraise
 * must run before any sale, since every later path reads the gem it stores. With needShow set, it
 * starts a timed appraisal that act counts down before revealing the value from
 * Synthesizer.calcValue and enabling the sell button. The clearGem flag on player data shortens
 * appraisal and lets attribute rows open a remove dialog; the clear button buys that flag.
 */
package app.ui.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import app.artifact.GemBag.GemAttr;
import app.artifact.GemBag.GemInfo;
import app.assets.FontAssets;
import app.assets.HeroRepository;
import app.assets.PlayerProfile;
import app.assets.PopupManager;
import app.assets.SoundPlayer2;
import app.assets.SpriteAnimations;
import app.assets.GameScreen;
import app.data.sprite.AnimationLibrary.AnimationDefinition;
import app.data.table.ArtifactTable3.ArtifactEntry;
import app.data.table.ForgeConfigs.ForgeConfig;
import app.ui.FixedSizeWidget;
import app.ui.widgets.EffectActor;
import app.util.UiUtils;
import ui.touch.TouchTextButton;
import ui.touch.TouchWidget;
import ui.touch.Touchable2;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import di.ServiceLocator;
import game.skill.GameUtil;
import game.skill.Synthesizer;

public class GemTrader extends BaseConfirmDialog {

    /**
     * Text colour for the primary-attribute header row; secondaryColor below is used for the
     * secondary header row.
     */
    Color primaryColor = Color.valueOf("0cdfe1");
    Color secondaryColor = Color.valueOf("e69f30");
    /**
     * Gem currently shown; stays null until appraise is first called, and both listeners read it.
     */
    GemInfo gem;
    EffectActor gemActor;
    Label valueLabel;
    Label nameLabel;
    Label levelLabel;
    Image gemIcon;
    Image glowImage;
    TouchWidget clearButton;
    /**
     * elapsed and soundTimer count seconds only while appraising is true; duration is the
     * appraisal length chosen in appraise.
     */
    float elapsed;
    float soundTimer;
    float duration;
    boolean appraising;
    PopupManager context;
    GemList gemList;
    TouchTextButton sellButton;

    public GemTrader(PopupManager context) {
        super(context.getSkin());
        this.context = context;
        buildLayout();
    }

    private void buildLayout() {
        FontAssets assets = ServiceLocator.a().getInstance(FontAssets.class);
        Table root = new Table();
        Table leftSide = new Table();
        Drawable leftInnerBg = skin.newDrawable("jiesuanbg");
        UiUtils.fixDrawable(leftInnerBg);
        leftSide.setBackground(leftInnerBg);

        HorizontalGroup title = new HorizontalGroup();
        title.space(10);
        title.addActor(new Image(skin.getDrawable("pleft")));

        Label titleLabel = new Label(GameUtil.getText("text_gem_trader"), assets.getLabelStyle());
        title.addActor(titleLabel);
        titleLabel.setFontScale(0.8f);

        title.addActor(new Image(skin.getDrawable("pright")));


        AnimationStateData data = ServiceLocator.a().getInstance(HeroRepository.class).getSkeleton("black_warlock");
        // The actor uses the skeleton and animation data registered as "black_warlock" in
        // HeroRepository.
        gemActor = new EffectActor(assets.batchPool, new Skeleton(data.getSkeletonData()), new com.esotericsoftware.spine.AnimationState(data));
        gemActor.getScene().setAnimation(0, "idle", true);
        // A 1.5 second default mix makes the switch between "appraisal" and "idle" a crossfade
        // rather than a jump.
        gemActor.getScene().getData().setDefaultMix(1.5f);
        gemActor.setOffset(100, 100);

        glowImage = new Image(assets.loadTexture("textures/light_bg.png"));
        glowImage.setScaling(Scaling.fit);
        // Origin 100,100 is the centre of the 200x200 cell the stack gets below, so the rotateBy
        // actions in appraise turn the glow around its middle.
        glowImage.setOrigin(100, 100);
        Stack actorStack = new Stack();
        actorStack.add(glowImage);
        actorStack.add(gemActor);


        Table footer = new Table();
        footer.defaults().space(5);
        Label resultLabel = new Label(GameUtil.getText("text_gem_appraisal_result"), assets.getLabelStyle());
        footer.add(resultLabel).expandX().left();
        resultLabel.setFontScale(0.8f);
        // Placeholder text that stays until an appraisal finishes; an appraise call with needShow
        // false does not replace it.
        this.valueLabel = new Label("180", assets.getLabelStyle());
        footer.add(valueLabel).padRight(6);
        valueLabel.setFontScale(0.8f);
        footer.add(new Image(skin.getDrawable("diamond"))).size(25);
        leftSide.add(title).expandX().center().padTop(10);
        leftSide.row();
        leftSide.add(actorStack).size(200).center().expand();
        leftSide.row();
        leftSide.add(footer).expandX().fillX().height(42).padLeft(10).padRight(10);


        Table rightSide = new Table();
        Drawable rightInnerBg = skin.newDrawable("body_bg1");
        UiUtils.fixDrawable(rightInnerBg);
        rightSide.setBackground(rightInnerBg);

        Table gemInfoPanel = new Table();
        Drawable infoPanelBg = skin.newDrawable("bg1");
        UiUtils.fixDrawable(infoPanelBg);
        gemInfoPanel.setBackground(infoPanelBg);
        // The ruby drawable is only an initial icon; appraise swaps in the icon named by the gem's
        // table entry.
        gemInfoPanel.add(gemIcon = new Image(skin.getDrawable("ic_gem_ruby"), Scaling.fit)).size(60).pad(4, 4, 4, 4);
        VerticalGroup nameGroup = new VerticalGroup();
        nameGroup.space(5);
        nameGroup.left();
        nameGroup.addActor(nameLabel = new Label("", assets.getLabelStyle()));
        nameLabel.setFontScale(0.8f);
        nameGroup.addActor(levelLabel = new Label("", assets.getLabelStyle()));
        levelLabel.setFontScale(0.6f);
        gemInfoPanel.add(nameGroup).expand().center().left();


        rightSide.add(gemInfoPanel).expandX().fillX().height(70).pad(5);
        rightSide.row();
        gemList = new GemList();
        rightSide.add(gemList).expand().fill().pad(0, 5, 5, 5);


        root.add(leftSide).size(250, 410).padRight(10);
        root.add(rightSide).size(300, 410).padLeft(10);
        root.row();

        TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle();
        Drawable drawable = skin.newDrawable("btn_lv_up");
        UiUtils.fixDrawable(drawable);
        textButtonStyle.up = drawable;
        drawable = skin.newDrawable("btn_bg_gray");
        UiUtils.fixDrawable(drawable);
        textButtonStyle.disabled = drawable;
        textButtonStyle.font = assets.getMainFont();
        sellButton = new TouchTextButton(GameUtil.getText("text_sell_immediately"), textButtonStyle);
        // colspan(2) lets the sell button span both the left and right columns of the row above.
        root.add(sellButton).size(300, 60).padTop(20).colspan(2);
        sellButton.addListener(actionListener);

        clearButton = new TouchWidget(skin.getDrawable("ic_clear_gem"));
        clearButton.pack();
        clearButton.addListener(actionListener);
        // Added with addActor rather than as a cell, so the table layout leaves it at this fixed
        // offset inside leftSide.
        clearButton.setPosition(7, 47);
        leftSide.addActor(clearButton);


        setContent(root, 90, 40, 20, 40);
        resetButtons();
        setMessage(GameUtil.getText("text_recycle_gem"));
    }

    /**
     * Fills the name, level and icon from the gem's table entry and refreshes the row list.
     * elapsed is reset here, but with needShow false the value label and sell button keep their
     * state. With needShow, clearGem set gives a 1 second appraisal: "appraisal" loops, "idle" is
     * queued after 1 second, and the glow turns -90 degrees once and then fades over 0.5 seconds.
     * Without clearGem it takes 3 seconds and three turns, -270 degrees in all.
     */
    public void appraise(GemInfo gem, boolean needShow) {
        this.gem = gem;
        PlayerProfile profile = ServiceLocator.a().getInstance(PlayerProfile.class);
        ArtifactEntry gemDef = profile.gemNames.getEntry(gem.nameId);
        this.nameLabel.setText(GameUtil.getGemName(gem));
        this.levelLabel.setText(GameUtil.formatText("tip_lv", gem.powerState.getValue()));
        this.nameLabel.setColor(gemDef.color);
        this.gemIcon.setDrawable(skin.getDrawable(gemDef.icon));
        // The button's shader setting mirrors the clearGem flag, so its look changes once that
        // flag has been bought.
        clearButton.setShaderEnabled(profile.playerData.clearGem);
        gemList.refresh(gem);
        elapsed = 0;
        // act compares elapsed to duration, so this choice sets how long the "???" value is shown.
        this.duration = profile.playerData.clearGem ? 1f : 3f;
        if(needShow){
            gemActor.getScene().setAnimation(0, "appraisal", true);
            gemActor.getScene().addAnimation(0, "idle", true, this.duration);
            valueLabel.setText("???");
            // Disabled until act reveals the value, so a sale cannot start mid-appraisal.
            sellButton.setDisabled(true);
            appraising = true;
            glowImage.clearActions();
            glowImage.addAction(Actions.sequence(
                    Actions.alpha(1f),
                    Actions.repeat(profile.playerData.clearGem ? 1 : 3, Actions.rotateBy(-90f, 1f)),
                    Actions.fadeOut(0.5f, Interpolation.pow2Out)
            ));
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (appraising) {
            soundTimer += delta;
            elapsed += delta;
            // The strict greater-than and reset to zero play the looping sound about every half
            // second and drop the leftover time. At 60 frames per second it fires on roughly every
            // 31st frame.
            if (soundTimer > 0.5f) {
                soundTimer = 0;
                ServiceLocator.a().getInstance(SoundPlayer2.class).playSfx("sfx_appraisaling.mp3");
            }
            // Runs once per appraisal: clearing appraising stops both timers. The value is
            // computed here from the gem, not taken from any stored figure.
            if (elapsed > duration) {
                appraising = false;
                valueLabel.setText(String.valueOf(ServiceLocator.a().getInstance(Synthesizer.class).calcValue(gem)));
                this.sellButton.setDisabled(false);
                ServiceLocator.a().getInstance(SoundPlayer2.class).playSfx("sfx_appraisal_ok.mp3");
            }
        }
    }

    /**
     * Field initialisers run before the constructor body, so this listener and actionListener
     * already exist when buildLayout and GemList attach them.
     */
    ClickListener slotListener = new ClickListener() {

        @Override
        public void clicked(InputEvent event, float x, float y) {
            GemSlot slot = (GemSlot) event.getListenerActor();
            GemAttr af = slot.getAffix();
            PlayerProfile profile = ServiceLocator.a().getInstance(PlayerProfile.class);
            // Only a row holding an affix opens the remove dialog, it must not be the primary
            // header (type 2), and clearGem must be set. In refresh, only secondary attribute rows
            // are given an affix.
            if (af != null && slot.slotType != 2&&profile.playerData.clearGem) {
                ServiceLocator.a().getInstance(SoundPlayer2.class).playClick();
                context.showRemoveGemDialog(gem, af);
            }
        }
    };

    ClickListener actionListener = new ClickListener() {

        @Override
        public void clicked(InputEvent event, float x, float y) {
            Actor actor = event.getListenerActor();
            if (actor == sellButton) {
                // Listeners added to a scene2d button still receive clicks while it is disabled,
                // so this check is what blocks selling during appraisal.
                if (sellButton.isDisabled()) {
                    return;
                }
                ServiceLocator.a().getInstance(SoundPlayer2.class).playClick();
                PlayerProfile profile = ServiceLocator.a().getInstance(PlayerProfile.class);
                // With easterEgg1 set and gem id 306, the click shows a shake overlay and ends
                // without asking for confirmation or selling.
                if (profile.playerData.easterEgg1 && gem.nameId == 306) {
                    //显示过度动画
                    context.getApp().getOverlay().showShake(5, (Runnable) null);
                    return;
                }
                // The runnable handed to showAlert performs the sale; nothing is removed or paid
                // before it runs.
                context.showAlert(GameUtil.getText("tip_prompt_confirm_text"), new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is hidden first, so it is closed even when the checks below
                        // stop the sale.
                        hide();
                        Synthesizer synthesizer = ServiceLocator.a().getInstance(Synthesizer.class);
                        // The value is computed again rather than read from valueLabel, which
                        // holds text only.
                        int value = synthesizer.calcValue(gem);
                        // A zero or negative value, or a refusal from canAddDiamond, silently ends
                        // the sale with the gem kept.
                        if (value > 0 && profile.playerData.canAddDiamond(value)) {
                            // The reward is given only when removeGem reports success, so a gem
                            // that could not be removed earns nothing.
                            if (profile.playerData.gemModel.removeGem(gem)) {
                                if (gem.nameId == 306) {
                                    //显示过度动画
                                    SoundPlayer2 soundPlayer = ServiceLocator.a().getInstance(SoundPlayer2.class);
                                    // Music stays null when music is disabled; the shake callback
                                    // checks for null before stopping it.
                                    Music music = null;
                                    if (soundPlayer.isMusicEnabled()) {
                                        soundPlayer.stopHomeMusic();
                                        music = Gdx.audio.newMusic(Gdx.files.internal("bgm_black_warlock.mp3"));
                                        music.setLooping(true);
                                        music.setVolume(soundPlayer.getMusicVolume());
                                        music.play();
                                    }
                                    // The anonymous Runnable needs an effectively final local, and
                                    // music is reassigned above, so it is copied here.
                                    final Music finalMusic = music;
                                    context.getApp().getOverlay().showShake(4, new Runnable() {
                                        @Override
                                        public void run() {
                                            // Runs after the shake: grants one of chapter 107,
                                            // then stops and disposes the music started for this
                                            // sequence.
                                            GameUtil.grantItem(profile.chapters.findById(107), 1);
                                            if (finalMusic != null) {
                                                finalMusic.stop();
                                                finalMusic.dispose();
                                            }
                                        }
                                    });
                                } else {
                                    // Ordinary gems pay out the computed value as diamonds; the
                                    // second argument is passed as 6.
                                    profile.playerData.addDiamond(value, 6);
                                    AnimationDefinition animDef = profile.spriteRes
                                            .findAnimation("diamond_light");
                                    Animation<TextureRegion> animation = ServiceLocator.a().getInstance(SpriteAnimations.class).buildAnimation
                                            (animDef);
                                    ServiceLocator.a().getInstance(GameScreen.class).owner.getOverlay().showLabelAnimation(animation, value);
                                    ServiceLocator.a().getInstance(SoundPlayer2.class).playSfx("sfx_diamond.mp3");
                                    // Two events, 1016 and 1007, are posted with no payload after
                                    // the payout.
                                    ServiceLocator.a().getInstance(di.EventBus.class).post(1016, null);
                                    ServiceLocator.a().getInstance(di.EventBus.class).post(1007, null);
                                }
                            }
                        }
                    }
                });

            } else if (actor == clearButton) {
                PlayerProfile profile = ServiceLocator.a().getInstance(PlayerProfile.class);
                // When clearGem is already set the clear button does nothing; it is a one-time
                // purchase.
                if (!profile.playerData.clearGem) {
                    context.showAlert(GameUtil.getText("tip_clear_gem"), new Runnable() {
                        @Override
                        public void run() {
                            // spendDiamond must return true before the flag is set; if it fails
                            // nothing changes. Re-running appraise without animation then updates
                            // the shader and the remove icons on the current rows.
                            if (profile.playerData.spendDiamond(2000, 12)) {
                                profile.playerData.clearGem = true;
                                appraise(gem, false);
                            }
                        }
                    });
                }

            }
        }
    };

    /**
     * Holds a fixed pool of twelve GemSlot rows that refresh reuses for each gem instead of
     * rebuilding them.
     */
    class GemList extends Table {


        public GemList() {
            this.defaults().center().space(5);
            Drawable leftInnerBg = skin.newDrawable("bg_cover_brown");
            UiUtils.fixDrawable(leftInnerBg);
            this.setBackground(leftInnerBg);
            pad(10, 0, 5, 0);
            this.top();
            for (int i = 0; i < 12; i++) {
                GemSlot gs = new GemSlot();
                gs.addListener(slotListener);
                add(gs).expandX().fillX();
                row();
            }
        }

        /**
         * Maps rows in order: row 0 is the primary header, the next gemDef.attr rows show primary
         * attributes, then a secondary header, then the remaining attributes, and any rows left
         * over are collapsed. For example, with gemDef.attr 2 and five attributes: row 0 is the
         * header, rows 1-2 hold attributes 0-1, row 3 is the secondary header, rows 4-6 hold
         * attributes 2-4, and rows 7-11 are hidden. The two headers use two of the twelve rows, so
         * at most ten attributes fit. attrs must hold at least gemDef.attr entries.
         */
        public void refresh(GemInfo gemInfo) {
            PlayerProfile profile = ServiceLocator.a().getInstance(PlayerProfile.class);
            ArtifactEntry gemDef = profile.gemNames.getEntry(gemInfo.nameId);
            Array<GemAttr> attrs = gemInfo.getAttrs();
            Synthesizer synthesizer = ServiceLocator.a().getInstance(Synthesizer.class);
            Array<Cell> cells = getCells();
            int count = cells.size;
            int attrIndex = 0;
            boolean sentenced = false;

            for (int i = 0; i < count; i++) {
                Cell cell = cells.get(i);
                GemSlot slot = (GemSlot) cell.getActor();
                // Cells are reused between gems, so visibility, height and padding are reset every
                // time before this row's case is applied.
                slot.setVisible(true);
                cell.height(22).padTop(0).padBottom(0);

                if (i == 0) {
                    slot.setSlotType(2);
                    cell.padBottom(2);
                } else if (attrIndex < gemDef.attr) {
                    GemAttr gemAttr = attrs.get(attrIndex);
                    ForgeConfig forgeConfig = profile.gemAttributes.getById(gemAttr.id);
                    // setSlotType(1) resets the colour to white, so it has to run before the
                    // attribute colour is set on the next line.
                    slot.setSlotType(1);
                    slot.textLabel.setColor(forgeConfig.color);
                    // Primary attributes get no affix, so they never show the remove icon and
                    // slotListener ignores them.
                    slot.setAffix(null);
                    float power = synthesizer.calcPower(gemAttr);
                    // For config type 4 the shown power is one higher than calcPower returns, e.g.
                    // 2.5 is shown as 3.5.
                    if (forgeConfig.type == 4) {
                        power += 1;
                    }
                    slot.textLabel.setText(GameUtil.formatText(forgeConfig.desc, power));
                    attrIndex += 1;
                } else if (attrIndex < attrs.size) {
                    // The first row past the primary attributes becomes the secondary header. It
                    // does not advance attrIndex, so the next row shows that same attribute.
                    if (!sentenced) {
                        slot.setSlotType(3);
                        cell.padTop(5).padBottom(2);
                        sentenced = true;
                    } else {
                        slot.setSlotType(1);
                        GemAttr gemAttr = attrs.get(attrIndex);
                        ForgeConfig forgeConfig = profile.gemAttributes.getById(gemAttr.id);
                        slot.textLabel.setText(GameUtil.formatText(forgeConfig.desc, synthesizer.calcPower(gemAttr)));
                        slot.textLabel.setColor(forgeConfig.color);
                        slot.setAffix(gemAttr);
                        attrIndex += 1;
                    }
                } else {
                    // setVisible alone would still reserve the row's space; height 0 collapses it.
                    slot.setVisible(false);
                    slot.setAffix(null);
                    cell.height(0);
                }
            }
        }
    }


    /**
     * slotType is 1 for an attribute row, 2 for the primary header and 3 for the secondary header.
     */
    private class GemSlot extends HorizontalGroup implements Touchable2 {

        Image icon;
        FixedSizeWidget bar;
        Label textLabel;
        GemAttr affix;
        int slotType = 1;

        public GemSlot() {
            FontAssets assets = ServiceLocator.a().getInstance(FontAssets.class);
            this.fill();
            this.left();
            this.padLeft(8);
            this.addActor(icon = new Image(assets.getSkin().getDrawable("ic_remove_red")));
            this.addActor(bar = new FixedSizeWidget(10, 5));
            this.addActor(textLabel = new Label("", assets.getLabelStyle()));
            textLabel.setFontScale(0.6f);

            UiUtils.registerTouchable(this);
        }

        /**
         * The remove icon shows only when there is an affix and clearGem is set; it is recomputed
         * whenever the affix is assigned.
         */
        public void setAffix(GemAttr affix) {
            this.affix = affix;
            this.icon.setVisible(affix != null&&
                    ServiceLocator.a().getInstance(PlayerProfile.class).playerData.clearGem);
        }


        /**
         * Types 2 and 3 set their own header text and clear the icon and affix. Type 1 only resets
         * the style, so callers set the text, colour and affix afterwards.
         */
        public void setSlotType(int slotType) {
            this.slotType = slotType;
            switch (slotType) {
                case 1: {
                    bar.setPrefWidth(30);
                    this.textLabel.setColor(Color.WHITE);
                    textLabel.setFontScale(0.6f);
                    break;
                }
                case 3: {
                    bar.setPrefWidth(10);
                    this.textLabel.setColor(secondaryColor);
                    textLabel.setText(GameUtil.getText("text_gem_secondary_attr"));
                    textLabel.setFontScale(0.7f);
                    icon.setVisible(false);
                    affix = null;
                    break;
                }
                case 2: {
                    bar.setPrefWidth(10);
                    this.textLabel.setColor(primaryColor);
                    textLabel.setText(GameUtil.getText("text_gem_primary_attr"));
                    textLabel.setFontScale(0.7f);
                    icon.setVisible(false);
                    affix = null;
                    break;
                }
            }
            // The bar's preferred width changes by type, so the parent layout must be told to
            // recompute row sizes.
            invalidateHierarchy();
        }

        public GemAttr getAffix() {
            return affix;
        }


        @Override
        public Rectangle getHitBounds() {
            return UiUtils.getBounds(this);
        }

        @Override
        public boolean onTouch(InputEvent event, int rawTouch) {
            return false;
        }
    }

}
