/*
 * Builds and updates a dialog about the dragon assistant pet. The constructor runs buildUi once.
 * It creates a fixed header with a looping Spine idle animation, placeholder stats and an
 * in/out-of-battle button. Below that sits a scroll pane holding a static talent banner, a
 * copy-contract block, one ArtifactRow per unlockable skill except id 5, and a final
 * SkillUnlockRow for id 5. refresh() reads PlayerProfile through ServiceLocator and pushes that
 * state into the battle button, the contract block and every row. A row that completes a purchase
 * calls back into refresh so the whole panel updates together. buildUi leaves the contract labels
 * and battle button at their defaults, so they only match the profile once refresh has run.
 */
package app.ui.dialog;

import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.AnimationStateData;
import app.assets.FontAssets;
import app.assets.HeroRepository;
import app.assets.PlayerProfile;
import app.assets.PopupManager;
import app.assets.SoundPlayer2;
import app.data.table.AvatarTable;
import app.data.table.PetTable2;
import app.data.table.UnlockableTable;
import app.ui.grid.GridGroup;
import app.ui.widgets.EffectActor;
import app.ui.widgets.UpgradeButton;
import app.util.UiUtils;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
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
import di.EventBus;
import di.ServiceLocator;
import game.skill.GameUtil;
import java.text.NumberFormat;
import java.util.Locale;
import ui.touch.TouchButton;
import ui.touch.TouchImage;
import ui.touch.TouchTextButton;

/**
 * Dragon pet info dialog: the dragon header, the talent banner, the copy contract
 * and a scrollable list of unlockable skill rows.
 */
public class DragonInfoPanel extends BaseConfirmDialog {

    /**
     * Its look and text are driven by playerData.assistantBattle through setActive in refresh, not
     * by the button's own pressed state.
     */
    ToggleTextButton battleButton;
    /**
     * Holds the copy target's avatar; refresh swaps the image drawable inside it and hides the
     * image when there is no target.
     */
    Container<Image> avatarContainer;
    Label targetLabel;
    Label descLabel;
    TouchTextButton copyButton;
    TalentBanner talentBanner;
    ScrollPane scrollPane;
    /**
     * The single levelled row, always bound to unlockable id 5 and added after every ArtifactRow.
     */
    SkillUnlockRow skillRow;

    EffectActor spineActor;
    /**
     * Every non-id-5 skill row in creation order, kept so refresh can update each one.
     */
    Array<ArtifactRow> artifactRows = new Array<>();

    /**
     * Router passed to the constructor; listeners use it later for alerts, the pet selection
     * dialog, the pause dialog and the overlay.
     */
    PopupManager screenRouter;

    /**
     * One listener is shared by the copy and battle buttons. getListenerActor returns the actor
     * the listener is attached to, not the child label that was hit, so comparing it with the two
     * fields tells the buttons apart.
     */
    ClickListener clickListener = new ClickListener() {

        @Override
        public void clicked(InputEvent event, float x, float y) {
            Actor clicked = event.getListenerActor();

            ServiceLocator.get().getInstance(SoundPlayer2.class).playClick();

            if (clicked == copyButton) {
                // Only opens the selection dialog; the contract block here shows a new choice only
                // after refresh runs again.
                screenRouter.showPetSelectDialog3(-1);
            } else if (clicked == battleButton) {
                // XOR with true flips the flag in place (false becomes true, true becomes false).
                // refresh then relabels the button and re-skins it.
                ServiceLocator.get().getInstance(PlayerProfile.class).playerData.assistantBattle ^= true;
                refresh();
                // The pause dialog may not exist; when it does, it is refreshed too so it reflects
                // the new battle flag.
                MainDialog parent = screenRouter.pauseDialog;
                if (parent != null) {
                    parent.refreshAll();
                }
            }
        }
    };

    public DragonInfoPanel(PopupManager popupRouter) {
        // The skin comes from the router; the widget tree is built immediately, but only the skill
        // rows are bound to profile state at this point.
        super(popupRouter.getSkin());
        screenRouter = popupRouter;

        buildUi();
    }

    private void buildUi() {
        FontAssets fontAssets = ServiceLocator.get().getInstance(FontAssets.class);

        // Root table: dragon header above the scrollable content
        Table t = new Table();

        // --- Dragon header ---
        Table dragonInfo = new Table();
        // newDrawable is used wherever prepareDrawable then alters the drawable, while untouched
        // icons below come from getDrawable.
        Drawable dragonBg = Assets.newDrawable("hero_info_bg");
        UiUtils.prepareDrawable(dragonBg);
        dragonInfo.setBackground(dragonBg);

        // Idle animation of the dragon
        AnimationStateData skel = ServiceLocator.get().getInstance(HeroRepository.class).getSkeleton("Butterfly_dragon");
        // A new Skeleton and AnimationState are built per panel from the shared
        // AnimationStateData, so this actor's pose and animation time are its own.
        spineActor = new EffectActor(
                fontAssets.batchPool,
                new Skeleton(skel.getSkeletonData()),
                new AnimationState(skel)
        );
        // Track 0 loops "idle" for as long as the actor lives; nothing else in this class changes
        // the animation.
        spineActor.getScene().setAnimation(0, "idle", true);
        spineActor.setOffset(60f, 53f);

        // Name, level and four stars
        VerticalGroup dragonInfoVgr = new VerticalGroup();
        dragonInfoVgr.space(10f);
        dragonInfoVgr.left();

        String name = GameUtil.localize("pet_name_nana");
        Label nameLabel = new Label(name, fontAssets.getLabelStyle());
        dragonInfoVgr.addActor(nameLabel);
        nameLabel.setFontScale(0.80f);
        // Color.valueOf parses the hex string as RGB with full alpha.
        nameLabel.setColor(Color.valueOf("bf87da"));

        String level = GameUtil.localize("tip_level_unknown");
        Label levelLabel = new Label(level, fontAssets.getLabelStyle());
        dragonInfoVgr.addActor(levelLabel);
        levelLabel.setFontScale(0.80f);

        // Always four star images, regardless of any profile value.
        GridGroup starGroup = new GridGroup(1, 4);
        starGroup.setSpacing(5, 0);
        for (int i = 0; i < 4; i++) {
            Drawable star = Assets.getDrawable("ic_star_small");
            starGroup.addActor(new Image(star));
        }
        dragonInfoVgr.addActor(starGroup);

        // Attribute table with unknown values
        Table dragonAttr = new Table();
        dragonAttr.pad(10f);
        Drawable dragonAttrBg = Assets.newDrawable("frame_bg3");
        UiUtils.prepareDrawable(dragonAttrBg);
        dragonAttr.setBackground(dragonAttrBg);
        // These defaults apply to every cell added afterwards, so each icon/value pair gets
        // spacing and centering; the icon cells override size with 25.
        dragonAttr.defaults().space(5f).expandX().center();
        dragonAttr.add(new Image(Assets.getDrawable("hp"), Scaling.fit)).size(25f);
        // The " ???? " placeholders are never replaced; refresh does not touch these labels.
        Label hpLabel = new Label(" ???? ", fontAssets.getLabelStyle());
        dragonAttr.add(hpLabel);
        hpLabel.setFontScale(0.80f);
        dragonAttr.row();
        dragonAttr.add(new Image(Assets.getDrawable("sword_icon"), Scaling.fit)).size(25f);
        Label atkLabel = new Label(" ???? ", fontAssets.getLabelStyle());
        dragonAttr.add(atkLabel);
        atkLabel.setFontScale(0.80f);
        dragonAttr.row();
        dragonAttr.add(new Image(Assets.getDrawable("ic_cirhit_dmg"), Scaling.fit)).size(25f);
        Label cirLabel = new Label(" ???? ", fontAssets.getLabelStyle());
        dragonAttr.add(cirLabel);
        cirLabel.setFontScale(0.80f);

        // In / out of battle button
        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
        Drawable btnUp = Assets.newDrawable("btn_lv_up");
        UiUtils.prepareDrawable(btnUp);
        style.up = btnUp;
        style.font = fontAssets.getMainFont();
        String text = GameUtil.localize("text_in_battle");
        Drawable btnDown = Assets.newDrawable("btn_bg_purple");
        UiUtils.prepareDrawable(btnDown);
        // The button remembers style.up (btn_lv_up) as its active drawable and btnDown
        // (btn_bg_purple) as its inactive one.
        battleButton = new ToggleTextButton(text, style, btnDown);
        battleButton.addListener(clickListener);

        dragonInfo.add(spineActor).size(120, 106).padLeft(30);
        dragonInfo.add(dragonInfoVgr).padLeft(20).padRight(20);
        dragonInfo.add(dragonAttr).expandX().center().width(200).padTop(15).padBottom(15);
        // All four header parts share one table row; the fixed battle button size keeps the header
        // at a steady width when its text changes.
        dragonInfo.add(battleButton).padLeft(40).padRight(40).size(220, 100);

        // --- Talent banner ---
        talentBanner = new TalentBanner();

        // --- Copy contract ---
        Table copyContract = new Table();
        Drawable contractBg = Assets.newDrawable("skill_info_bg");
        UiUtils.prepareDrawable(contractBg);
        copyContract.setBackground(contractBg);

        // Avatar of the copy target
        Drawable avaDraw = Assets.getDrawable("avatar_dragon_red");
        Image ava = new Image(avaDraw);
        avatarContainer = new Container<>(ava);
        avatarContainer.size(80).pad(10);
        Drawable avaBg = Assets.newDrawable("bg_road_avatar_bg");
        UiUtils.prepareDrawable(avaBg);
        avatarContainer.setBackground(avaBg);

        copyContract.add(avatarContainer).pad(5).size(110).padLeft(25);

        // Contract target name and description
        Table info = new Table();
        String name2 = GameUtil.localize("text_copy_target");
        info.add(targetLabel = new Label(name2, fontAssets.getLabelStyle())).left();
        info.row();
        // The description cell has a fixed 430x76 size with wrapping, so longer contract text is
        // clipped by the cell rather than growing the row.
        info.add(descLabel = new Label("", fontAssets.getLabelStyle())).size(430, 76).padTop(6);
        descLabel.setFontScale(0.7f);
        descLabel.setWrap(true);
        descLabel.setAlignment(Align.left | Align.top);

        // expand().fill() lets the text column take the spare width, which pushes the copy button
        // to the right edge.
        copyContract.add(info).top().padLeft(10).padTop(5).expand().fill().left();

        // Copy button
        String text3 = GameUtil.localize("text_copy");
        // The copy button gets its own copy of the style. ToggleTextButton.setActive writes
        // getStyle().up, so a shared style object would make this button's background follow the
        // battle state.
        style = new TextButton.TextButtonStyle(style);
        copyButton = new TouchTextButton(text3, style);
        copyContract.add(copyButton).size(150, 90).padRight(40).padLeft(20);
        copyButton.addListener(clickListener);

        // These defaults make every child of the root span the full width; the header takes 150
        // and the scroll pane 360 in height.
        t.defaults().expandX().fillX().space(8f);
        t.add(dragonInfo).height(150f);
        t.row();

        // --- Scrollable content: talent banner, copy contract and skill rows ---
        Table topArea = new Table();
        // top() keeps the rows stacked from the top when the content is shorter than the scroll
        // viewport.
        topArea.top();
        topArea.defaults().expandX().fillX().space(8f);
        topArea.add(talentBanner).height(140f);
        topArea.row();
        topArea.add(copyContract).height(150f);
        topArea.row();

        // --- Unlockable skill rows ---
        PlayerProfile ctx = ServiceLocator.get().getInstance(PlayerProfile.class);

        // Rows follow the iteration order of the getInfos map; each row is bound with setSkill
        // right away, so it shows profile state even before refresh.
        for (UnlockableTable.UnlockableInfo skillInfo : ctx.nanaSkills.getInfos().values()) {
            // Id 5 gets its own levelled row below
            if (skillInfo.id == 5) {
                continue;
            }

            ArtifactRow cardRow = new ArtifactRow();
            cardRow.setSkill(skillInfo);

            topArea.add(cardRow).height(140f);
            topArea.row();
            artifactRows.add(cardRow);
        }

        // Create the levelled skill row
        skillRow = new SkillUnlockRow();
        // Id 5 is fetched directly, so it always ends up as the last entry in the scroll pane.
        skillRow.setSkill(ctx.nanaSkills.getInfo(5));

        // Add skill row at the end
        topArea.add(skillRow).height(150f);
        topArea.row();

        // Wrap in ScrollPane for scrolling
        scrollPane = new ScrollPane(topArea);
        // Only the middle section scrolls; the dragon header stays fixed above it.
        t.add(scrollPane).height(360f);

        setContent(t, 80f, 30f, 4f, 30f);
        resetButtons();
        setMinSize(600, 560);

        String title = GameUtil.localize("title_dragon_infomation");
        setMessage(title);
    }

    // ─── Refresh ──────────────────────────────────────────────────────────────

    public void refresh() {
        PlayerProfile ctx = ServiceLocator.get().getInstance(PlayerProfile.class);
        // The lookup uses the currently selected assistant id; a null result falls through to the
        // "no target" branch below.
        PetTable2.PetInfo data = ctx.pets.getPet(ctx.playerData.assistant);
        Image avatar = avatarContainer.getActor();

        // Done before the branch so the battle button updates whether or not a contract target
        // exists.
        battleButton.setActive(ctx.playerData.assistantBattle);

        // A target is shown when the pet exists and is either owned or the hasAssistant flag is
        // set.
        if (data != null && (data.isOwned() || ctx.playerData.hasAssistant)) {
            PetTable2.PetLevel level = data.getCurrentLevel();
            if (level == null) {
                // A pet without a current level falls back to its first level entry, so the avatar
                // still resolves from that level's resId.
                level = data.levels.get(0);
            }

            avatar.setVisible(true);
            // The avatar is looked up through the level's resId value and must resolve to
            // an entry, since ava is used without a null check.
            AvatarTable.AvatarInfo ava = ctx.resources.getAvatar(level.resId);
            avatar.setDrawable(Assets.getDrawable(ava.avatar));

            targetLabel.setText(GameUtil.localize(data.contractName));

            // The localized contract name is cleaned before being placed into the description
            // template, while the title label above gets it uncleaned.
            String desc = GameUtil.formatText("tip_name_contract_skill_desc",
                    UiUtils.cleanText(GameUtil.localize(data.contractName)));
            descLabel.setText(desc);
        } else {
            // setVisible hides the image but keeps its cell, so the contract layout does not shift
            // between the two states.
            avatar.setVisible(false);
            targetLabel.setText(GameUtil.localize("text_copy_target"));
            descLabel.setText(GameUtil.localize("text_copy_not_target"));
        }

        // Each row re-runs setSkill with its stored config, re-reading unlock state from the
        // profile.
        for (int i = 0; i < artifactRows.size; i++) {
            ArtifactRow a = artifactRows.get(i);
            a.refresh();
        }

        // Refresh skill upgrade row
        skillRow.refresh();
    }

    // ─── ArtifactRow ──────────────────────────────────────────────────────────

    private class ArtifactRow extends Table {
        /**
         * Each ArtifactRow shows one unlockable skill: icon, name, description, and either an
         * unlock-cost button while locked or, for id 2 once unlocked, an on/off toggle.
         */
        Image avatar;
        Label nameLabel;
        Label descLabel;
        UpgradeButton costButton;
        /**
         * Set by setSkill; the click handlers read it at click time, so they always act on the
         * row's current skill.
         */
        UnlockableTable.UnlockableInfo config;
        TouchButton toggle;
        /**
         * Created on first need in setSkill and reused afterwards; it stays null for a row that
         * has never been shown locked.
         */
        Image lockIcon;

        public ArtifactRow() {
            FontAssets fonts = ServiceLocator.get().getInstance(FontAssets.class);
            Skin skin = fonts.getSkin();

            Drawable row = skin.newDrawable("skill_info_bg");
            UiUtils.prepareDrawable(row);
            setBackground(row);

            // This placeholder avatar is replaced by the skill icon in setSkill.
            avatar = new Image(skin.getDrawable("avatar_dragon_red"));
            add(avatar).pad(10, 25, 10, 0);

            Table info = new Table();

            TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
            Drawable btnUp = skin.newDrawable("btn_lv_up");
            UiUtils.prepareDrawable(btnUp);
            style.up = btnUp;
            style.font = fonts.getMainFont();

            info.add(nameLabel = new Label(GameUtil.localize("text_copy_target"), fonts.getLabelStyle()))
                    .left();
            info.row();

            // Fixed size with wrapping, matching the contract block's description cell apart from
            // a 10 px narrower width.
            info.add(descLabel = new Label("", fonts.getLabelStyle())).size(420, 76).padTop(6);
            descLabel.setFontScale(0.7f);
            descLabel.setWrap(true);
            descLabel.setAlignment(Align.left | Align.top);

            add(info).top().padTop(5).expand().fill().left();

            // Unlock cost button
            add(costButton = new UpgradeButton()).size(150, 90).padRight(30).padLeft(10);
            costButton.setIcon(skin.getDrawable("fragment_golden"));
            costButton.setTitle(GameUtil.localize("text_unlock"));
            costButton.setPurpleBackground();

            // Picks one of four paths. Example: unlockFragment 0, unlockDiamond 50 gives the
            // diamond alert. unlockFragment 30 with 40 fragments gives the fragment alert. 10
            // fragments against 30 with unlockDiamond 80 offers diamonds instead. With no diamond
            // price and too few fragments, it only shows the balance.
            costButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    PlayerProfile ctx = ServiceLocator.get().getInstance(PlayerProfile.class);

                    // Read before any confirmation is shown; the spend calls inside the Runnables
                    // check the balance again when the player confirms.
                    int frags = ctx.playerData.getFragment();

                    ServiceLocator.get().getInstance(SoundPlayer2.class).playClick();

                    // Checked first because with unlockFragment 0 the fragment branch below
                    // matches any balance, which would route a diamond-priced skill through
                    // spendFragment.
                    if (config.unlockFragment == 0 && config.unlockDiamond > 0) {
                        int diamonds = config.unlockDiamond;

                        getOuter().screenRouter.showAlert(
                                GameUtil.formatText("tip_spend_diamond_unlock_something",
                                        diamonds,
                                        GameUtil.localize(config.name)),
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // spendDiamond reports success as a boolean; on false
                                        // nothing is unlocked and the shortage popup is shown
                                        // instead.
                                        if (ctx.playerData.spendDiamond(config.unlockDiamond, 9)) {
                                            // The skill is granted only after the spend succeeded.
                                            ctx.playerData.addNanSk(config);
                                            // The whole panel is refreshed, not only this row, so
                                            // sibling rows and the contract block re-read the
                                            // profile too.
                                            DragonInfoPanel.this.refresh();

                                            // Events 1016 and 1007 are posted in this order around
                                            // the sound, the same as in the other two purchase
                                            // paths of this row.
                                            ServiceLocator.get().getInstance(EventBus.class).post(1016, null);
                                            ServiceLocator.get().getInstance(SoundPlayer2.class).playSfx("sfx_upgrade_artifact.mp3");

                                            ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
                                        } else {
                                            getOuter().screenRouter.showDiamondShortage();
                                        }
                                    }
                                });
                    } else if (frags >= config.unlockFragment) {
                        getOuter().screenRouter.showAlert(
                                GameUtil.formatText("tip_unlock_something",
                                        GameUtil.localize(config.name)),
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // On a failed fragment spend this path shows nothing,
                                        // unlike the diamond paths, which show the shortage popup.
                                        if (ctx.playerData.spendFragment(config.unlockFragment)) {
                                            ctx.playerData.addNanSk(config);
                                            DragonInfoPanel.this.refresh();

                                            ServiceLocator.get().getInstance(EventBus.class).post(1016, null);
                                            ServiceLocator.get().getInstance(SoundPlayer2.class).playSfx("sfx_upgrade_artifact.mp3");

                                            ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
                                        }
                                    }
                                });
                    } else if (config.unlockDiamond > 0) {
                        final int diamondCost = config.unlockDiamond;
                        getOuter().screenRouter.showAlert(
                                GameUtil.formatText("tip_fragment_noenough", diamondCost),
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        if (ctx.playerData.spendDiamond(config.unlockDiamond, 9)) {
                                            ctx.playerData.addNanSk(config);
                                            DragonInfoPanel.this.refresh();

                                            ServiceLocator.get().getInstance(EventBus.class).post(1016, null);
                                            ServiceLocator.get().getInstance(SoundPlayer2.class).playSfx("sfx_upgrade_artifact.mp3");

                                            ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
                                        } else {
                                            getOuter().screenRouter.showDiamondShortage();
                                        }
                                    }
                                });
                    } else {
                        // Neither path applies, so nothing can be bought; the overlay just reports
                        // the current fragment balance.
                        getOuter().screenRouter.getApp().getOverlay().show(
                                GameUtil.formatText("tip_your_golden_fragment", frags),
                                Color.WHITE);
                    }
                }
            });

            // ButtonStyle takes up, down and checked drawables: toggle_off when unchecked,
            // toggle_on when checked, no separate pressed look.
            Button.ButtonStyle toggleStyle = new Button.ButtonStyle(
                    skin.getDrawable("toggle_off"),
                    null,
                    skin.getDrawable("toggle_on"));

            toggle = new TouchButton(toggleStyle);
            // pack() sizes the button from its drawable, needed because it is added with addActor
            // and never gets a table cell.
            toggle.pack();
            // Hidden until setSkill shows it, which only happens for unlocked id 2.
            toggle.setVisible(false);

            toggle.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Guards clicks that arrive before setSkill has bound a skill.
                    if (config == null)
                        return;

                    // Button's own listener was added in its constructor, before this one, so
                    // isChecked already holds the state after this click.
                    final boolean auto = toggle.isChecked();

                    ServiceLocator.get().getInstance(SoundPlayer2.class).playClick();

                    PlayerProfile ctx = ServiceLocator.get().getInstance(PlayerProfile.class);

                    // Checked means the id is not in pinnedArtifacts
                    if (auto) {
                        // Checking removes the id and always posts 1007; unchecking adds it only
                        // if absent and posts 1007 only then.
                        ctx.playerData.naLks.removeValue(config.id);
                        ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
                    } else {
                        // The contains guard keeps naLks free of duplicate ids.
                        if (!ctx.playerData.naLks.contains(config.id)) {
                            ctx.playerData.naLks.add(config.id);
                            ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
                        }
                    }
                }
            });

            // Added as a free child outside the table cells; layout() positions it.
            addActor(toggle);
        }

        /**
         * Binds the row to one unlockable and shows it as locked or unlocked from profile state;
         * refresh calls it again with the same info.
         */
        public void setSkill(UnlockableTable.UnlockableInfo info) {
            FontAssets fonts = ServiceLocator.get().getInstance(FontAssets.class);
            Skin skin = fonts.getSkin();
            PlayerProfile ctx = ServiceLocator.get().getInstance(PlayerProfile.class);

            // Stored before anything else so refresh and the click handlers see the new skill.
            this.config = info;

            avatar.setDrawable(skin.getDrawable(info.icon));
            nameLabel.setText(GameUtil.localize(info.name));
            descLabel.setText(GameUtil.localize(info.desc));

            boolean unlocked = ctx.playerData.hasNanSk(info.id);

            if (unlocked) {
                // The lock icon exists only if this row was shown locked before.
                if (lockIcon != null) {
                    lockIcon.setVisible(false);
                }

                costButton.setVisible(false);
                nameLabel.setColor(Color.WHITE);
                descLabel.setColor(Color.WHITE);

                // Only skill id 2 gets the toggle. Its checked state is the inverse of naLks
                // membership: an id in naLks shows unchecked.
                if (info.id == 2) {
                    toggle.setVisible(true);
                    // Reflect the inverse state in LibGDX UI by setChecked()
                    toggle.setChecked(!ctx.playerData.naLks.contains(info.id));
                } else {
                    toggle.setVisible(false);
                }
            } else {
                toggle.setVisible(false);
                nameLabel.setColor(Color.GRAY);
                descLabel.setColor(Color.GRAY);

                // Built once and kept, so repeated refreshes do not stack extra lock images.
                if (lockIcon == null) {
                    lockIcon = new Image(skin.getDrawable("icon_lock"));
                    lockIcon.pack();
                    addActor(lockIcon);
                }
                lockIcon.setVisible(true);
                costButton.setVisible(true);

                // Icon and amount use the same test. Example: unlockFragment 0 and unlockDiamond
                // 1200 give the diamond icon and "x 1,200", with the comma grouping coming from
                // Locale.US.
                costButton.setIcon(skin.getDrawable(info.unlockFragment > 0
                        ? "fragment_golden" : "diamond"));
                costButton.setCoinText("x "
                        + NumberFormat.getInstance(Locale.US).format(
                                info.unlockFragment > 0 ? info.unlockFragment : info.unlockDiamond));
            }
        }

        /**
         * Requires setSkill to have run first, since config starts null.
         */
        public void refresh() {
            setSkill(this.config);
        }

        @Override
        public void layout() {
            // Cells are positioned first; the two free children are then placed relative to them.
            super.layout();
            if (lockIcon != null && lockIcon.isVisible()) {
                // Centers the lock on the avatar. Example: avatar at x 25 and width 100 with a
                // lock 40 wide puts the lock at x 55.
                lockIcon.setPosition(
                        avatar.getX() + (avatar.getWidth()  - lockIcon.getWidth())  / 2f,
                        avatar.getY() + (avatar.getHeight() - lockIcon.getHeight()) / 2f);
            }
            if (toggle.isVisible()) {
                // The toggle sits 80 px in from the right edge and is centered vertically.
                float arrowWidth = 80f;
                toggle.setPosition(getWidth() - toggle.getWidth() - arrowWidth,
                        (getHeight() - toggle.getHeight()) / 2);
            }
        }

        final DragonInfoPanel getOuter() {
            // Lets the anonymous listeners reach the panel, where a bare this would mean the
            // listener.
            return DragonInfoPanel.this;
        }
    }

    // ─── TalentBanner ─────────────────────────────────────────────────────────

    private class TalentBanner extends Table {
        /**
         * TalentBanner is static: all its text is set in the constructor and nothing in this class
         * updates it.
         */
        Label titleLabel;
        Label descLabel;
        Label talentLabel;

        public TalentBanner() {
            FontAssets fonts = ServiceLocator.get().getInstance(FontAssets.class);
            Skin skin = fonts.getSkin();

            Drawable bg = skin.newDrawable("skill_info_bg");
            UiUtils.prepareDrawable(bg);
            setBackground(bg);

            // Talent icon
            add(new Image(skin.getDrawable("tk_icon11"))).pad(10).size(98).padLeft(30);

            Table title = new Table();

            // Contract title
            title.add(titleLabel = new Label(GameUtil.localize("text_copy_contract"),
                            fonts.getLabelStyle()));
            titleLabel.setFontScale(0.9f);
            // This empty expanding cell keeps the title pinned to the left of its row.
            title.add().expandX().left().padLeft(10);
            title.row();

            // Skill description
            title.add(descLabel = new Label(GameUtil.localize("tip_nana_skill_desc"),
                        fonts.getLabelStyle()))
                .width(610).height(70)
                    .colspan(2).left().padTop(5);
            // The description spans both columns of the title table and wraps inside a fixed
            // 610x70 area.
            descLabel.setAlignment(Align.left | Align.top);
            descLabel.setWrap(true);
            descLabel.setFontScale(0.7f);

            add(title).padLeft(20).expandX().fillX();

            // Decorated "talent skill" tag in the top right corner
            Label.LabelStyle style = new Label.LabelStyle(
                    fonts.getMainFont(), Color.WHITE);
            // A new drawable is taken, so setting its padding here does not affect other users of
            // "talnet_skill_deco".
            style.background = skin.newDrawable("talnet_skill_deco");
            style.background.setLeftWidth(18);
            style.background.setRightWidth(10);
            style.background.setTopHeight(6);
            style.background.setBottomHeight(6);
            style.fontColor = Color.valueOf("f7cc1f");
            talentLabel = new Label(GameUtil.localize("text_talent_skill"), style);
            // The size is set by hand because the label is a free child with no table cell.
            talentLabel.setSize(190, 24);
            talentLabel.setFontScale(0.7f);
            addActor(talentLabel);
        }

        @Override
        public void layout() {
            super.layout();
            // Pins the tag to the right edge, 18 px below the top, after each layout pass.
            talentLabel.setPosition(
                    getWidth() - talentLabel.getWidth(),
                    getHeight() - talentLabel.getHeight() - 18);
        }
    }

    // ─── Helpers ──────────────────────────────────────────────────────────────

    /**
     * Text button that shows whether the pet is in battle by swapping the up
     * drawable of its style and its text.
     */
    private class ToggleTextButton extends TouchTextButton {
        /**
         * Captured from style.up at construction; setActive overwrites style.up, so without this
         * copy the original drawable would be lost after the first inactive state.
         */
        Drawable upDrawable;
        Drawable downDrawable;

        public ToggleTextButton(String text, TextButton.TextButtonStyle style, Drawable downDrawable) {
            super(text, style);
            this.upDrawable = style.up;
            this.downDrawable = downDrawable;
        }

        public void setActive(boolean active) {
            // This writes into the style object itself, which is why the copy button was given its
            // own style copy.
            getStyle().up = active ? upDrawable : downDrawable;
            setText(GameUtil.localize(active ? "text_in_battle" : "text_out_battle"));
        }
    }

    // ─── SkillUnlockRow ──────────────────────────────────────────────────────────

    private class SkillUnlockRow extends Table {
        /**
         * SkillUnlockRow is like ArtifactRow but adds a level label and a progress bar driven by
         * playerData.swipeBossCount; it has no toggle.
         */
        Image avatar;
        Label nameLabel;
        Label levelLabel;
        Label descLabel;
        UpgradeButton unlockButton;
        UnlockableTable.UnlockableInfo config;
        Image lockIcon;
        /**
         * Stacked with progressText so the "current/needed" text is drawn over the bar.
         */
        ProgressBar progressBar;
        Label progressText;

        public SkillUnlockRow() {
            FontAssets fonts = ServiceLocator.get().getInstance(FontAssets.class);
            Skin skin = fonts.getSkin();

            Drawable row = skin.newDrawable("skill_info_bg");
            UiUtils.prepareDrawable(row);
            setBackground(row);

            // Avatar at left (same as ArtifactRow)
            avatar = new TouchImage(skin.getDrawable("avatar_dragon_red"));
            add(avatar).pad(10, 25, 10, 0);

            // Description and level
            Table info = new Table();

            TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
            Drawable btnUp = skin.newDrawable("btn_lv_up");
            UiUtils.prepareDrawable(btnUp);
            style.up = btnUp;
            style.font = fonts.getMainFont();


            info.add(nameLabel = new Label(GameUtil.localize("text_copy_target"), fonts.getLabelStyle()))
                    .left();
            // The level 10 text is only an initial placeholder; setSkill replaces it when the
            // skill is unlocked.
            info.add(levelLabel = new Label(GameUtil.formatText("tip_lv", 10), fonts.getLabelStyle()))
                    .padLeft(3)
                    .expandX()
                    .left()
                    .bottom();
            levelLabel.setFontScale(0.7f);
            info.row();

            info.add(descLabel = new Label("", fonts.getLabelStyle())).width(400).padTop(8).colspan(2);
            descLabel.setFontScale(0.7f);
            info.row();

            descLabel.setWrap(true);
            descLabel.setAlignment(Align.left | Align.top);

            // Level progress bar
            ProgressBar pb = GameUtil.createProgressBar("spbar_bg", "spbar_fg");
            // stack() overlays the label on the bar within one cell spanning both columns.
            info.stack(progressBar = pb,
                    progressText = new Label("100/100", new Label.LabelStyle(fonts.getSysFontSmall(), Color.WHITE)))
                    .colspan(2)
                    .expandX()
                    .width(380)
                    .left()
                    .padTop(6);
            progressText.setAlignment(Align.center);
            progressText.setFontScale(0.8f);
            // Initial value only; setSkill sets the real value while unlocked and hides the bar
            // while locked.
            progressBar.setValue(50);
            // Setting minimum heights on both style drawables gives the bar a 10 px track and
            // fill.
            progressBar.getStyle().background.setMinHeight(10);
            progressBar.getStyle().knobBefore.setMinHeight(10);

            add(info).top().padTop(5).expand().fill().left().width(380).padLeft(40);

            // Unlock button
            add(unlockButton = new UpgradeButton()).size(150, 90).padRight(40).padLeft(20);
            unlockButton.setIcon(skin.getDrawable("fragment_golden"));
            unlockButton.setTitle(GameUtil.localize("text_unlock"));
            unlockButton.setPurpleBackground();

            // Same purchase flow as ArtifactRow, with the diamond-only case folded into the first
            // test, but a purchase here posts only event 1016, not 1007.
            unlockButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    PlayerProfile ctx = ServiceLocator.get().getInstance(PlayerProfile.class);
                    // Read at click time; the spend calls recheck it after confirmation.
                    int frags = ctx.playerData.getFragment();

                    ServiceLocator.get().getInstance(SoundPlayer2.class).playClick();

                    // A zero-fragment skill with a diamond cost skips the fragment path, since
                    // frags >= 0 always holds, and is charged through the diamond branch.
                    if (frags >= config.unlockFragment
                            && !(config.unlockFragment == 0 && config.unlockDiamond > 0)) {
                        getOuter().screenRouter.showAlert(
                                GameUtil.formatText("tip_unlock_something", GameUtil.localize(config.name)),
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        if (ctx.playerData.spendFragment(config.unlockFragment)) {
                                            ctx.playerData.addNanSk(config);
                                            // Refreshes the whole panel so every row and the
                                            // contract block re-read the profile.
                                            DragonInfoPanel.this.refresh();

                                            ServiceLocator.get().getInstance(EventBus.class).post(1016, null);
                                            ServiceLocator.get().getInstance(SoundPlayer2.class).playSfx("sfx_upgrade_artifact.mp3");
                                        }
                                    }
                                });
                    } else if (config.unlockDiamond > 0) {
                        // Too few fragments while a diamond price exists: the alert names the
                        // diamond cost instead.
                        final int diamondCost = config.unlockDiamond;
                        getOuter().screenRouter.showAlert(
                                GameUtil.formatText("tip_fragment_noenough", diamondCost),
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        if (ctx.playerData.spendDiamond(config.unlockDiamond, 9)) {
                                            ctx.playerData.addNanSk(config);
                                            DragonInfoPanel.this.refresh();

                                            ServiceLocator.get().getInstance(EventBus.class).post(1016, null);
                                            ServiceLocator.get().getInstance(SoundPlayer2.class).playSfx("sfx_upgrade_artifact.mp3");
                                        } else {
                                            getOuter().screenRouter.showDiamondShortage();
                                        }
                                    }
                                });
                    } else {
                        // Nothing is affordable or offered; the overlay only reports the fragment
                        // balance.
                        getOuter().screenRouter.getApp().getOverlay().show(
                                GameUtil.formatText("tip_your_golden_fragment", frags),
                                Color.WHITE);
                    }
                }
            });
        }

        /**
         * Shows locked or unlocked state like ArtifactRow.setSkill. When unlocked, it also derives
         * the level and progress from playerData.swipeBossCount.
         */
        public void setSkill(UnlockableTable.UnlockableInfo info) {
            FontAssets fonts = ServiceLocator.get().getInstance(FontAssets.class);
            Skin skin = fonts.getSkin();
            PlayerProfile ctx = ServiceLocator.get().getInstance(PlayerProfile.class);

            this.config = info;

            avatar.setDrawable(skin.getDrawable(info.icon));
            nameLabel.setText(GameUtil.localize(info.name));
            descLabel.setText(GameUtil.localize(info.desc));

            // Unlock state comes from the profile on every call, so a purchase shows up as soon as
            // refresh runs.
            boolean unlocked = ctx.playerData.hasNanSk(info.id);

            if (unlocked) {
                if (lockIcon != null) {
                    lockIcon.setVisible(false);
                }
                unlockButton.setVisible(false);
                nameLabel.setColor(Color.WHITE);
                descLabel.setColor(Color.WHITE);
                levelLabel.setColor(Color.WHITE);

                int curExp = ctx.playerData.swipeBossCount;
                // The level comes from the total count, and the next level's threshold is looked
                // up right after.
                int level = GameUtil.getLevelIndexForExp(curExp);
                int nextLevel = GameUtil.getLevelThreshold(level + 1);
                levelLabel.setText(GameUtil.formatText("tip_lv", level));

                progressText.setVisible(true);
                progressBar.setVisible(true);

                // Level progress bar
                if (nextLevel == -1) {
                    // String.format with no arguments just returns the literal text.
                    progressText.setText(String.format("max!"));
                    progressBar.setValue(100);
                } else {
                    // Example: thresholds of 200 for this level and 350 for the next with curExp
                    // 260 give maxLvExp 150 and curLvExp 60, so the text reads "60/150".
                    int requirements = GameUtil.getLevelThreshold(level);
                    int maxLvExp = nextLevel - requirements;
                    int curLvExp = curExp - requirements;
                    progressText.setText(String.format("%d/%d", curLvExp, maxLvExp));
                    // The 100f forces float math, so 60 * 100f / 150 gives 40.0 rather than a
                    // truncated integer.
                    progressBar.setValue(curLvExp * 100f / maxLvExp);
                }
            } else {
                nameLabel.setColor(Color.GRAY);
                descLabel.setColor(Color.GRAY);
                levelLabel.setColor(Color.GRAY);
                // The level text is greyed but not hidden; only the bar and its text disappear
                // while locked.
                progressText.setVisible(false);
                progressBar.setVisible(false);

                if (lockIcon == null) {
                    lockIcon = new Image(skin.getDrawable("icon_lock"));
                    lockIcon.pack();
                    addActor(lockIcon);
                }
                lockIcon.setVisible(true);

                unlockButton.setVisible(true);

                // The icon is fragment_golden when unlockFragment is positive and diamond
                // otherwise.
                unlockButton.setIcon(skin.getDrawable(info.unlockFragment > 0
                        ? "fragment_golden" : "diamond"));
                unlockButton.setCoinText("x "
                        + NumberFormat.getInstance(Locale.US).format(info.unlockFragment));
            }
        }

        /**
         * Requires setSkill to have run first, since config starts null.
         */
        public void refresh() {
            setSkill(this.config);
        }

        @Override
        public void layout() {
            super.layout();
            // Center lock icon on avatar
            if (lockIcon != null && lockIcon.isVisible()) {
                // The same centering as ArtifactRow.layout; this row has no toggle to place.
                lockIcon.setPosition(
                        avatar.getX() + (avatar.getWidth() - lockIcon.getWidth()) / 2f,
                        avatar.getY() + (avatar.getHeight() - lockIcon.getHeight()) / 2f);
            }
        }

        final DragonInfoPanel getOuter() {
            // Gives the anonymous click listener access to the panel's screenRouter.
            return DragonInfoPanel.this;
        }
    }
}
