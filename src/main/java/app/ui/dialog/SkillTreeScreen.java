/*
 * Builds a scrolling skill tree dialog for the swordsman's extended skills, along with a detail
 * panel that shows and upgrades whichever skill is picked. SkillGrid lays out a root image,
 * connector lines and fixed skill nodes at hard-coded coordinates, and every node plus the root
 * share one click listener. A click on a node selects it in SkillDetailPanel and, if the node is a
 * learned leaf, makes it the active action. The detail panel's upgrade button spends skill points
 * from the PlayerProfile, or offers to buy missing points, and then reloads the GameSession. After
 * each change SkillTreeScreen.refresh repaints both halves, since both read the same profile data.
 */
package app.ui.dialog;

import app.ui.AnimatedImage;
import app.ui.AnimationDrawable;
import ui.touch.TouchImage;
import ui.touch.Touchable2;
import app.util.SecureInt;
import app.util.UiUtils;
import di.EventBus;
import di.ServiceLocator;
import app.assets.FontAssets;
import app.assets.PlayerProfile;
import app.assets.PopupManager;
import app.assets.SoundPlayer2;
import app.data.table.SkillTreeConfigs;
import app.game.state.GameSession;
import game.skill.DescriptionFormatter;
import game.skill.GameUtil;
import app.ui.widgets.UpgradeButton;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntSet;
import com.badlogic.gdx.utils.Scaling;

public class SkillTreeScreen extends BaseConfirmDialog {
    PopupManager context;

    SkillGrid grid;
    SkillDetailPanel detailPanel;

    /**
     * Takes the skin from the popup manager and keeps the manager for later alerts and shop calls.
     * Field initializers such as nodeClickListener run before buildLayout, so the grid can attach
     * that listener while it is being built.
     */
    public SkillTreeScreen(PopupManager context) {
        super(context.getSkin());
        this.context = context;
        buildLayout();
    }

    /**
     * Puts the grid in a horizontally scrolling viewport above a fixed-height detail panel, then
     * sets the dialog's message, buttons and minimum size.
     */
    private void buildLayout() {
        FontAssets f = ServiceLocator.getContainer().getInstance(FontAssets.class);
        Table content = new Table();
        content.defaults().space(6);

        ScrollPane scrollPane = new ScrollPane(grid = new SkillGrid());
        // Only vertical scrolling is turned off; the grid reports a preferred width of 1400
        // against a 1140 viewport, which leaves 260 px of horizontal scroll.
        scrollPane.setScrollingDisabled(false, true);
        content.add(scrollPane).width(1140).height(410);
        content.row();
        content.add(detailPanel = new SkillDetailPanel()).expandX().fillX().height(152);

        setContent(content, 80, 30, 0, 30);

        resetButtons();
        setMessage(GameUtil.getText("tip_extend_skill_name"));
        setMinSize(1200, 600);
    }

    /**
     * Repaints node states, the point counter and the detail panel from the current profile. Call
     * it after any change to learned skills, active actions or skill points.
     */
    public void refresh() {
        grid.refresh();
        detailPanel.refresh();
    }


    /**
     * Absolutely positioned canvas: children are placed with setPosition rather than a layout, so
     * every coordinate below depends on the root image's packed size and on the positions of
     * earlier actors.
     */
    class SkillGrid extends WidgetGroup {
        Label pointsLabel;

        @Override
        public float getPrefWidth() {
            return 1400;
        }

        public SkillGrid() {
            Widget bg = new Image(skin.newDrawable("bg_cover_brown"));
            bg.setFillParent(true);
            addActor(bg);

            // root node
            TouchImage skTopRoot = new TouchImage(skin.getDrawable("skill_tree_root"));
            skTopRoot.pack();
            // Every line and node position below is derived from this origin and the root's packed
            // size.
            skTopRoot.setPosition(20, 130);
            skTopRoot.addListener(nodeClickListener);
            addActor(skTopRoot);

            // top horizontal lines
            Image hLineGreen0 = new Image(skin.newDrawable("line_green_h"));
            hLineGreen0.setSize(724, 4);
            // Begins 1 px right of the root's edge and sits 4 px below its top, so the 4 px line's
            // top edge lines up with the root's top.
            hLineGreen0.setPosition(skTopRoot.getX() + skTopRoot.getWidth() + 1, skTopRoot.getY()+skTopRoot.getHeight()-4);
            addActor(hLineGreen0);

            Image hLinePurple0 = new Image(skin.newDrawable("line_purple_h"));
            hLinePurple0.setSize(1040, 4);
            hLinePurple0.setPosition(skTopRoot.getX() + skTopRoot.getWidth() + 1, skTopRoot.getY());
            addActor(hLinePurple0);

            // vertical lines
            Image vLineGreen0 = new Image(skin.newDrawable("line_green_v"));
            vLineGreen0.setSize(3, 110);
            // Centered vertically on the right end of the top green line, so the branch extends 55
            // px above and 55 px below it.
            vLineGreen0.setPosition(hLineGreen0.getX() + hLineGreen0.getWidth(), hLineGreen0.getY() -vLineGreen0.getHeight()/2);
            addActor(vLineGreen0);

            Image vLinePurple0 = new Image(skin.newDrawable("line_purple_v"));
            vLinePurple0.setSize(3, 120);
            vLinePurple0.setPosition(hLinePurple0.getX() + hLinePurple0.getWidth(), hLinePurple0.getY() -vLinePurple0.getHeight()/2);
            addActor(vLinePurple0);

            // green horizontal lines
            Image hLineGreen1 = new Image(skin.newDrawable("line_green_h"));
            Image hLineGreen2 = new Image(skin.newDrawable("line_green_h"));
            hLineGreen1.setSize(96, 4);
            hLineGreen2.setSize(96, 4);
            // Two short branches leave the vertical line's top and bottom ends; nodes 4 and 5 are
            // later attached to their right ends.
            hLineGreen1.setPosition(vLineGreen0.getX() + 3, vLineGreen0.getY() +vLineGreen0.getHeight()-4);
            hLineGreen2.setPosition(vLineGreen0.getX() + 3, vLineGreen0.getY()-1);
            addActor(hLineGreen1);
            addActor(hLineGreen2);

            // purple horizontal lines
            Image hLinePurple1 = new Image(skin.newDrawable("line_purple_h"));
            Image hLinePurple2 = new Image(skin.newDrawable("line_purple_h"));
            hLinePurple1.setSize(96, 4);
            hLinePurple2.setSize(96, 4);
            // The purple branches follow the same pattern at the end of the longer bottom line and
            // feed nodes 9 and 10.
            hLinePurple1.setPosition(vLinePurple0.getX() + 3, vLinePurple0.getY() +vLinePurple0.getHeight()-4);
            hLinePurple2.setPosition(vLinePurple0.getX() + 3, vLinePurple0.getY());
            addActor(hLinePurple1);
            addActor(hLinePurple2);

            float root_lev;
            float line_lev1;
            float line_lev2;

            // line_lev1 is the root's top edge and line_lev2 its bottom edge; root_lev starts 50
            // px past the root's right edge and moves 160 px per column. For example, with a root
            // 100 px wide, the first column sits at x = 170 and the second at x = 330.
            line_lev1 = skTopRoot.getY()+skTopRoot.getHeight();
            line_lev2 = skTopRoot.getY();
            root_lev = skTopRoot.getX() + skTopRoot.getWidth() + 50;

            PlayerProfile p = ServiceLocator.getContainer().getInstance(PlayerProfile.class);
            // node set
            {
                {
                    // Each node's y is a line level minus 62, which places the node relative to
                    // its line. Ids are looked up in the profile's extended skill table and placed
                    // in a fixed order, not in id order.
                    SkillNode node = new SkillNode(p.swordmanExtendSkills.getById(1));
                    node.pack();
                    node.addListener(nodeClickListener);
                    node.setPosition(root_lev, line_lev1 + -62);
                    addActor(node);
                }
                {
                    SkillNode node = new SkillNode(p.swordmanExtendSkills.getById(11));
                    node.pack();
                    node.addListener(nodeClickListener);
                    node.setPosition(root_lev, line_lev2 + -62);
                    addActor(node);
                }
                root_lev += 160;
                {
                    SkillNode node = new SkillNode(p.swordmanExtendSkills.getById(12));
                    node.pack();
                    node.addListener(nodeClickListener);
                    node.setPosition(root_lev, line_lev1 + -62);
                    addActor(node);
                }
                {
                    SkillNode node = new SkillNode(p.swordmanExtendSkills.getById(15));
                    node.pack();
                    node.addListener(nodeClickListener);
                    node.setPosition(root_lev, line_lev2 + -62);
                    addActor(node);
                }
                root_lev += 160;
                {
                    SkillNode node = new SkillNode(p.swordmanExtendSkills.getById(3));
                    node.pack();
                    node.addListener(nodeClickListener);
                    node.setPosition(root_lev, line_lev1 + -62);
                    addActor(node);
                }
                {
                    SkillNode node = new SkillNode(p.swordmanExtendSkills.getById(7));
                    node.pack();
                    node.addListener(nodeClickListener);
                    node.setPosition(root_lev, line_lev2 + -62);
                    addActor(node);
                }
                root_lev += 160;
                {
                    SkillNode node = new SkillNode(p.swordmanExtendSkills.getById(13));
                    node.pack();
                    node.addListener(nodeClickListener);
                    node.setPosition(root_lev, line_lev1 + -62);
                    addActor(node);
                }
                {
                    SkillNode node = new SkillNode(p.swordmanExtendSkills.getById(8));
                    node.pack();
                    node.addListener(nodeClickListener);
                    node.setPosition(root_lev, line_lev2 + -62);
                    addActor(node);
                }
                // From this column on, nodes appear only on the bottom row, under the longer
                // purple line.
                root_lev += 160;
                {
                    SkillNode node = new SkillNode(p.swordmanExtendSkills.getById(14));
                    node.pack();
                    node.addListener(nodeClickListener);
                    node.setPosition(root_lev, line_lev2 + -62);
                    addActor(node);
                }
                root_lev += 160;
                {
                    SkillNode node = new SkillNode(p.swordmanExtendSkills.getById(6));
                    node.pack();
                    node.addListener(nodeClickListener);
                    node.setPosition(root_lev, line_lev2 + -62);
                    addActor(node);
                }

                {
                    SkillNode node = new SkillNode(p.swordmanExtendSkills.getById(4));
                    node.pack();
                    node.addListener(nodeClickListener);
                    // Attached to the right end of its branch line instead of a root_lev column.
                    node.setPosition(hLineGreen1.getX() + hLineGreen1.getWidth(),
                            hLineGreen1.getY() +-62);
                    addActor(node);
                }

                {
                    SkillNode node = new SkillNode(p.swordmanExtendSkills.getById(5));
                    node.pack();
                    node.addListener(nodeClickListener);
                    node.setPosition(hLineGreen2.getX() + hLineGreen2.getWidth(),
                            hLineGreen2.getY() +-62);
                    addActor(node);
                }

                {
                    SkillNode node = new SkillNode(p.swordmanExtendSkills.getById(9));
                    node.pack();
                    node.addListener(nodeClickListener);
                    node.setPosition(hLinePurple1.getX() + hLinePurple1.getWidth(),
                            hLinePurple1.getY() +-62);
                    addActor(node);
                }

                {
                    SkillNode node = new SkillNode(p.swordmanExtendSkills.getById(10));
                    node.pack();
                    node.addListener(nodeClickListener);
                    node.setPosition(hLinePurple2.getX() + hLinePurple2.getWidth(),
                            hLinePurple2.getY() +-62);
                    addActor(node);
                }
            }

            Table footer = new Table();
            footer.defaults().space(10);
            FontAssets fa = ServiceLocator.getContainer().getInstance(FontAssets.class);
            {
                Label l = new Label(GameUtil.getText("tip_current_skill_point"), fa.getLabelStyle());
                footer.add(l);
                l.setFontScale(.6f);
                Image icon = new Image(skin.getDrawable("ic_skill_point"));
                footer.add(icon).size(23);
                // Initial text only; SkillGrid.refresh overwrites it with the real point count.
                pointsLabel = new Label("x 50", fa.getLabelStyle());
                pointsLabel.setFontScale(.6f);
                pointsLabel.setColor(Color.valueOf("ffbb34"));
                footer.add(pointsLabel);
            }
            footer.pack();
            footer.setPosition(20, 10);
            addActor(footer);

        }

        /**
         * Only SkillNode children are refreshed; the background, lines, root and footer are
         * skipped by the instanceof check.
         */
        public void refresh() {
            Array<Actor> nodes = getChildren();
            for (int i = 0; i < nodes.size; i++) {
                Actor a = nodes.get(i);
                if (a instanceof SkillNode) {
                    ((SkillNode)a).refresh();
                }
            }
            PlayerProfile p = ServiceLocator.getContainer().getInstance(PlayerProfile.class);
            // A count of 7, for example, shows as "x 7".
            pointsLabel.setText(String.format("x %d", p.playerData.swordsman.getSkillPoints()));
        }
    }

    /**
     * Shared by the root image and every SkillNode. getListenerActor returns the actor the
     * listener was attached to, not the inner image that was hit, so the type check tells a node
     * apart from the root.
     */
    ClickListener nodeClickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            Actor a = event.getListenerActor();

            ServiceLocator.getContainer().getInstance(SoundPlayer2.class).playClick();

            if (a instanceof SkillNode) {
                PlayerProfile playerProfile = ServiceLocator.getContainer().getInstance(PlayerProfile.class);
                SkillNode skillNode = (SkillNode)a;
                SkillTreeConfigs.SkillTreeNode skill = skillNode.skill;
                // A node can become the active action only if it is a leaf and the profile holds a
                // learned level for its id. Type 1 fills the actionAi slot and type 2 fills
                // actionTrick, so one skill of each type can be active at once.
                if (skill.leaf && playerProfile.playerData.swordsman.equippedSkills.get(skillNode.skill.id) != null) {
                    if (skill.type == 1) {
                        playerProfile.playerData.swordsman.actionAi = skill.id;
                    } else if (skill.type == 2) {
                        playerProfile.playerData.swordsman.actionTrick = skill.id;
                    }
                    // Re-runs the grid refresh so the marquee effect leaves the previous active
                    // node and appears on this one.
                    grid.refresh();
                }
                // Runs for every node click, learned or not, so the panel always shows the clicked
                // skill.
                detailPanel.setSkill(skillNode.skill);
            } else {
                // Only the root image reaches here; a null skill puts the panel into its
                // introduction state.
                detailPanel.setSkill(null);
            }
        }
    };

    /**
     * Cell-laid-out table of icon over name label, plus two overlay actors (lock mask and optional
     * marquee) that are added outside the cells and aligned in layout.
     */
    class SkillNode extends Table implements Touchable2 {
        SkillTreeConfigs.SkillTreeNode skill;

        Image icon;
        Label levelLabel;
        Image lockIcon;
        AnimatedImage effectActor;

        public SkillNode(SkillTreeConfigs.SkillTreeNode skill) {
            this.skill = skill;
            FontAssets fa = ServiceLocator.getContainer().getInstance(FontAssets.class);
            add(icon = new Image(skin.getDrawable(skill.icon)));
            row();
            add(levelLabel = new Label(GameUtil.getText(skill.name), fa.getLabelStyle())).center().expandX().padTop(2);
            levelLabel.setFontScale(.7f);
            levelLabel.setColor(Color.valueOf(skill.type==1?"0ab757":"ae5da1"));

            // nodes that get the five-slot mask and the marquee effect
            IntSet indices = new IntSet();
            indices.add(9);
            indices.add(10);
            indices.add(5);
            indices.add(4);

            lockIcon = new Image(skin.getDrawable(indices.contains(skill.id) ? "extend_icon_mask5" : "extend_icon_mask"));
            addActor(lockIcon);

            if (indices.contains(skill.id)) {
                TextureAtlas atlas = fa.loadAtlas("pack/other.atlas");
                // Frames from the atlas regions play at 0.1 s each and loop for as long as the
                // actor is visible.
                Animation<TextureAtlas.AtlasRegion> anim = new Animation<>(0.1f, atlas.findRegions("marquee_five"));
                anim.setPlayMode(Animation.PlayMode.LOOP);
                effectActor = new AnimatedImage(new AnimationDrawable(anim), Scaling.fit);
                addActor(effectActor);
            }

            UiUtils.computeHitBounds(this);
            GameUtil.registerActor(this);
        }


        /**
         * A no-op for nodes that never got a marquee.
         */
        public void setEffectVisible(boolean b) {
            if (effectActor != null)
                effectActor.setVisible(b);
        }

        @Override
        public boolean onTouch(InputEvent ev, int button) {
            return false;
        }

        @Override
        public Rectangle getHitBounds() {
            return UiUtils.computeHitBounds((Actor) this);
        }

        /**
         * A missing map entry means the skill is not learned: the lock mask shows and the label
         * keeps its plain name. Stored level 0 appears as "Lv.1".
         */
        public void refresh() {
            PlayerProfile playerProfile = ServiceLocator.getContainer().getInstance(PlayerProfile.class);
            SecureInt level = playerProfile.playerData.swordsman.equippedSkills.get(skill.id);
            lockIcon.setVisible(level == null);
            if (level != null) {
                levelLabel.setText(GameUtil.getText(skill.name)+String.format(" Lv.%d", level.getValue()+1));
            }

            // The marquee marks whichever node is currently set as actionAi or actionTrick.
            if (skill.id == playerProfile.playerData.swordsman.actionAi || skill.id==playerProfile.playerData.swordsman.actionTrick) {
                setEffectVisible(true);
            } else {
                setEffectVisible(false);
            }
        }

        @Override
        public void layout() {
            // Lets Table place the cells first, because the overlays copy the icon's final bounds;
            // the overlays are plain actors that Table layout does not place.
            super.layout();
            lockIcon.setBounds(icon.getX(), icon.getY(), icon.getWidth(), icon.getHeight());
            if (effectActor != null)
                effectActor.setBounds(icon.getX(), icon.getY(), icon.getWidth(), icon.getHeight());
        }
    }

    /**
     * Bottom panel showing the selected skill's icon, name, level, description, next-level effect
     * and upgrade button. The skill field is null when nothing is selected, and refresh switches
     * between an introduction view and a skill view.
     */
    class SkillDetailPanel extends Table {
        SkillTreeConfigs.SkillTreeNode skill;

        Image icon;
        Label nameLabel;
        Label levelLabel;
        Label effectLabel;
        Label descLabel;
        Label nextLevelLabel;
        UpgradeButton upgradeButton;

        public SkillDetailPanel() {
            FontAssets fontAssets = ServiceLocator.getContainer().getInstance(FontAssets.class);
            Drawable bg = skin.newDrawable("bg_dark");
            UiUtils.cacheDrawable(bg);
            setBackground(bg);

            defaults().space(10);
            // The starting drawable is replaced in refresh in both the null and non-null cases.
            add(icon = new Image(skin.getDrawable("buff_hero_dmg"))).pad(0, 20, 0, 20);

            Table infoTable = new Table();
            infoTable.defaults().space(4);
            infoTable.add(nameLabel = new Label("", fontAssets.getLabelStyle())).padRight(10);
            nameLabel.setColor(Color.valueOf("ffbb34"));
            infoTable.add(levelLabel = new Label("", fontAssets.getLabelStyle())).padRight(20);
            levelLabel.setFontScale(.7f);
            levelLabel.setColor(Color.valueOf("ffbb34"));
            infoTable.add(effectLabel = new Label("", fontAssets.getLabelStyle())).expandX().align(Align.left);
            effectLabel.setFontScale(.6f);
            effectLabel.setColor(Color.valueOf("a2a2a2"));

            infoTable.row();
            infoTable.add(descLabel = new Label("", fontAssets.getLabelStyle())).expandX().fillX().height(60).colspan(3).padRight(20).padTop(5);
            infoTable.row();
            descLabel.setWrap(true);
            descLabel.setFontScale(.6f);
            descLabel.setAlignment(Align.topLeft);
            // Starting text is overwritten or hidden by refresh in each branch.
            infoTable.add(nextLevelLabel = new Label("下一级 -> 提高自身60点移动速度", fontAssets.getLabelStyle())).colspan(3).expandX().left();
            nextLevelLabel.setFontScale(.6f);
            nextLevelLabel.setColor(Color.valueOf("d73c89"));

            add(infoTable).expand().fill();
            add(upgradeButton = new UpgradeButton()).size(160, 100).pad(0, 20, 0, 30);
            upgradeButton.setIcon(skin.getDrawable("ic_skill_point"));
            upgradeButton.setTitle(GameUtil.getText("text_levelup"));
            // upgradeListener is a field initializer, so it already exists when the constructor
            // body runs.
            upgradeButton.addListener(upgradeListener);
        }

        /**
         * Stores the node, which may be null, and redraws straight away.
         */
        public void setSkill(SkillTreeConfigs.SkillTreeNode node) {
            skill = node;
            refresh();
        }

        /**
         * Reads the learned level fresh each time instead of caching it, so the panel keeps in
         * step with the grid after purchases.
         */
        public void refresh() {
            if (skill == null) {
                icon.setDrawable(skin.getDrawable("icon_skill_tree"));
                nameLabel.setText(GameUtil.getText("tip_extend_skill_name"));
                levelLabel.setVisible(false);
                descLabel.setText(GameUtil.getText("tip_skill_tree_introduce"));
                upgradeButton.setVisible(false);
                nextLevelLabel.setVisible(false);
            } else {
                PlayerProfile playerProfile = ServiceLocator.getContainer().getInstance(PlayerProfile.class);
                SecureInt level = playerProfile.playerData.swordsman.equippedSkills.get(skill.id);
                GameSession gameSession = ServiceLocator.getContainer().getInstance(GameSession.class);
                // n is the stored level, and 0 for an unlearned skill, so both stored level 0 and
                // no level display as Lv.1.
                int n = 0;
                if (level != null) {
                    n = level.getValue();
                } else {
                    n = 0;
                }
                nameLabel.setText(GameUtil.getText(skill.name));
                icon.setDrawable(skin.getDrawable(skill.icon));
                levelLabel.setText(GameUtil.getFormattedText("tip_lv", n + 1));
                // Only skill id 3 shows the extra line, formatted from the key
                // tip_learn_artifact_skill_first.
                if (skill.id == 3) {
                    effectLabel.setVisible(true);
                    effectLabel.setText(GameUtil.getFormattedText("tip_learn_artifact_skill_first", GameUtil.getText("swordman_skill_spurt_attack_name")));
                } else {
                    effectLabel.setVisible(false);
                }
                // Slot limits come from the loaded GameSession per skill type. A skill whose index
                // is more than one past its limit stays hidden: with maxPrimary 2, indices 1–3
                // show their descriptions and index 4 shows the unknown text.
                int availableSlots = (skill.type == 1 ? gameSession.maxPrimary : gameSession.maxSecondary);
                if (skill.index <= availableSlots + 1) {
                    descLabel.setText(DescriptionFormatter.getSwordmanExtendDesc(skill, n));
                    // The button stays visible while another level can be gained: unlearned, or
                    // stored level below maxLevel - 1. With maxLevel 5, stored levels 0–3 can
                    // still upgrade and level 4 is the cap.
                    if (level == null || level.getValue() < skill.maxLevel - 1) {
                        upgradeButton.setVisible(true);
                        if (level != null) {
                            levelLabel.setVisible(true);
                            nextLevelLabel.setVisible(true);
                            upgradeButton.setTitle(GameUtil.getText("text_learn"));
                            nextLevelLabel.setText(GameUtil.getFormattedText("tip_next_level_effect",
                                    DescriptionFormatter.getSwordmanExtendNextDesc(skill, n + 1)));
                            // The cost shown is that of the next level, index n + 1. Under the
                            // condition above, this index is at most maxLevel - 1.
                            upgradeButton.setCoinText("x " + String.valueOf(skill.levelupCost[n + 1].getValue()));
                        } else {
                            upgradeButton.setTitle(GameUtil.getText("text_levelup"));
                            levelLabel.setVisible(false);
                            nextLevelLabel.setVisible(false);
                            // An unlearned skill is priced at its first level cost,
                            // levelupCost[0], which the click handler also charges.
                            upgradeButton.setCoinText("x " + String.valueOf(skill.levelupCost[0].getValue()));
                        }
                    } else {
                        // Fully upgraded skill: the level is shown, with no button and no
                        // next-level line.
                        levelLabel.setVisible(true);
                        upgradeButton.setVisible(false);
                        nextLevelLabel.setVisible(false);
                    }
                } else {
                    descLabel.setText(GameUtil.getText("tip_unknown_question"));
                    upgradeButton.setVisible(false);
                    nextLevelLabel.setVisible(false);
                    levelLabel.setVisible(false);
                }
            }
        }

        /**
         * Handles clicks on the upgrade button for the selected skill, for both the first purchase
         * and later levels. Each path either spends points and commits, or works out the shortfall
         * and offers a conversion.
         */
        ClickListener upgradeListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Actor a = event.getListenerActor();
                ServiceLocator.getContainer().getInstance(SoundPlayer2.class).playClick();
                if (a == upgradeButton && skill != null) {
                    PlayerProfile playerProfile = ServiceLocator.getContainer().getInstance(PlayerProfile.class);
                    SecureInt level = playerProfile.playerData.swordsman.equippedSkills.get(skill.id);
                    // No stored level means this click learns the skill.
                    if (level == null) {
                        int price = skill.levelupCost[0].getValue();
                        // Points are deducted only when trySpendSkillPoint returns true, and the
                        // map entry is written only after that.
                        if (playerProfile.playerData.swordsman.trySpendSkillPoint(price)) {
                            // Learning stores level 0. The session reload comes after the put so
                            // that it sees the new skill.
                            playerProfile.playerData.swordsman.equippedSkills.put(skill.id, new SecureInt(0));
                            ServiceLocator.getContainer().getInstance(GameSession.class).load();
                            // A newly learned leaf becomes the active action for its type at once,
                            // as a click on a learned leaf node would do.
                            if (skill.leaf) {
                                if (skill.type==1) {
                                    playerProfile.playerData.swordsman.actionAi = skill.id;
                                } else if(skill.type==2) {
                                    playerProfile.playerData.swordsman.actionTrick = skill.id;
                                }
                            }
                            // Refreshes the whole screen, not just this panel, so the grid's lock
                            // masks, the point count and the marquee update as well.
                            SkillTreeScreen.this.refresh();
                            ServiceLocator.getContainer().getInstance(SoundPlayer2.class).playSfx("sfx_upgrade_two_punch_skill.mp3");
                            ServiceLocator.getContainer().getInstance(EventBus.class).postEvent(1007, null);
                        } else {
                            // The shortfall d is the price minus current points. If the spend
                            // failed while d is 0 or less, no alert appears. Example: price 30
                            // with 12 points gives d = 18 and a charge of 360.
                            int d = price - playerProfile.playerData.swordsman.getSkillPoints();
                            if (d > 0) {
                                // offer to buy the missing points, 20 currency each
                                final int n = d;
                                final int m = d * 20;
                                context.showAlert(GameUtil.getFormattedText("tip_skill_point_no_enough",
                                                m, price),
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                // Runs only when the alert's action is confirmed.
                                                // Success adds exactly the missing points without
                                                // buying the skill, so the player must press upgrade
                                                // again; failure opens the currency shop.
                                                if (playerProfile.playerData.spendPinkDiamond(m, 4)) {
                                                    playerProfile.playerData.swordsman.addSkillPoints(n);
                                                    SkillTreeScreen.this.refresh();
                                                    ServiceLocator.getContainer().getInstance(EventBus.class).postEvent(1007, null);
                                                } else {
                                                    context.showPinkDiamondShop();
                                                }
                                            }
                                        });
                            }
                        }
                    } else {
                        // Upgrading indexes the cost table with the next level; clicks at maxLevel
                        // - 1 do nothing, matching the hidden button.
                        int next = level.getValue()+1;
                        if (next < skill.maxLevel) {
                            int price = skill.levelupCost[next].getValue();
                            if (playerProfile.playerData.swordsman.trySpendSkillPoint(price)) {
                                // level is the value held in the map, and add is applied to it
                                // directly with no put. The session then reloads to pick up the
                                // new level.
                                level.add(1);
                                ServiceLocator.getContainer().getInstance(GameSession.class).load();
                                SkillTreeScreen.this.refresh();
                                ServiceLocator.getContainer().getInstance(SoundPlayer2.class).playSfx("sfx_upgrade_two_punch_skill" +
                                        ".mp3");
                                ServiceLocator.getContainer().getInstance(EventBus.class).postEvent(1007, null);
                            } else {
                                // Same shortfall-and-purchase flow as the first-purchase path,
                                // priced from the next level's cost.
                                int d = price - playerProfile.playerData.swordsman.getSkillPoints();
                                if (d > 0) {
                                    final int n = d;
                                    final int m = d * 20;
                                    context.showAlert(GameUtil.getFormattedText("tip_skill_point_no_enough",
                                                    m, price),
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (playerProfile.playerData.spendPinkDiamond(m, 4)) {
                                                        playerProfile.playerData.swordsman.addSkillPoints(n);
                                                        SkillTreeScreen.this.refresh();
                                                        ServiceLocator.getContainer().getInstance(EventBus.class).postEvent(1007, null);
                                                    } else {
                                                        context.showPinkDiamondShop();
                                                    }
                                                }
                                            });
                                }
                            }
                        }
                    }
                }
            }
        };
    }
}
