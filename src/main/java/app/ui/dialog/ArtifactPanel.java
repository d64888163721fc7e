package app.ui.dialog;

import app.assets.FontAssets;
import app.assets.PlayerProfile;
import app.assets.PopupManager;
import app.artifact.TriggerTracker;
import app.data.table.ArtifactSkillTable.ArtifactSkill;
import app.data.table.ArtifactTable2.ArtifactInfo;
import app.data.table.BadgeTable.Badge;
import app.data.table.HeroSkills.HeroSkillLevel;
import app.data.table.ModTable.Mod;
import app.data.table.PetSkillTable.PetLevelInfo;
import app.data.table.PetTable2.PetInfo;
import app.data.table.SkillLevelTable.SkillLevel;
import app.util.UiUtils;
import di.ServiceLocator;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import game.skill.DescriptionFormatter;
import game.skill.GameUtil;
import ui.touch.Touchable2;

public class ArtifactPanel extends BaseConfirmDialog {

    Table cellTable;
    ScrollPane scrollPane;
    
    int level;
    
    /**
     * Shared by all panels; applied to every label of a cell whose learned flag is set.
     */
    static Color dimColor = Color.valueOf("cdcccc");
    /**
     * Default colour of a cell's value label while its learned flag is clear.
     */
    static Color goldColor = Color.valueOf("ffcb21");
    
    public ArtifactPanel(PopupManager popupManager) {
        super(popupManager.getSkin());
        buildLayout();
    }
    
    /**
     * One row of the list: a centred value line between two ornaments, a wrapped description
     * below, plus a level label and an arrow added as free children outside the table grid.
     */
    class ArtifactCell extends Table implements Touchable2 {
        
        Drawable learnedBg;
        Drawable newBg;
        
        Image arrowIcon;
        
        Label valueLabel;
        Label descLabel;
        Label levelLabel;
        
        /**
         * Starts false, matching the learnedBg background set in the constructor; refresh sets it
         * only for the cell at the unlocked index.
         */
        boolean learned;
        
        public ArtifactCell() {
            FontAssets fontAssets = ServiceLocator.get().getInstance(FontAssets.class);
            
            learnedBg = skin.newDrawable("artifact_rect_learned_bg");
            UiUtils.adjustDrawable(learnedBg);
            
            newBg = skin.newDrawable("artifact_rect_new_bg");
            UiUtils.adjustDrawable(newBg);
            
            arrowIcon = new Image(skin.getDrawable("ic_arrow_down"));
            
            setBackground(learnedBg);

            pad(10f);

            valueLabel = new Label("", fontAssets.getLabelStyle());
            valueLabel.setColor(goldColor);
            
            descLabel = new Label("", fontAssets.getLabelStyle());
            descLabel.setWrap(true);
            descLabel.setAlignment(Align.center | Align.left);
            descLabel.setFontScale(0.7f);
            
            levelLabel = new Label(GameUtil.format("tip_lv", 1), fontAssets.getLabelStyle());
            levelLabel.setFontScale(0.8f);

            add(new Image(skin.getDrawable("pleft"))).expandX().right();
            add(valueLabel).center().pad(5f);
            add(new Image(skin.getDrawable("pright"))).expandX().left();
            row();
            // A fixed 600 by 80 box across all three columns, so long descriptions wrap inside it
            // instead of widening the row.
            add(descLabel).size(600f, 80f).left().colspan(3);
            
            arrowIcon.pack();
            // Added as plain children rather than cells, so the table layout ignores them and
            // layout() places them by hand.
            addActor(arrowIcon);
            
            // top left
            addActor(levelLabel);
        }
        
        public void setLearned(boolean learned) {
            // Skips the restyle when the state is unchanged, so repeated refresh calls leave
            // colours and the arrow alone.
            if (this.learned == learned) {
                return;
            }
            this.learned = learned;
            
            // Despite the flag's name, true gives the newBg background, dims all three labels and
            // hides the arrow; false restores learnedBg, white and gold text and the arrow.
            if (learned) {
                setBackground(newBg);
                levelLabel.setColor(dimColor);
                valueLabel.setColor(dimColor);
                descLabel.setColor(dimColor);
                arrowIcon.setVisible(false);
            } else {
                setBackground(learnedBg);
                levelLabel.setColor(Color.WHITE);
                valueLabel.setColor(goldColor);
                descLabel.setColor(Color.WHITE);
                arrowIcon.setVisible(true);
            }
        }
        
        public void setLevelText(String text) {
            levelLabel.setText(text);
        }
        
        /**
         * Only hides; within this class setLearned(false) is the only path that shows the arrow
         * again.
         */
        public void hideArrow() {
            arrowIcon.setVisible(false);
        }
        
        @Override
        public void layout() {
            // The free children are placed after the table has sized the cell; with width 600 and
            // a 40-wide arrow, the arrow sits at x 280 just below the cell's bottom edge.
            super.layout();
            
            float w = getWidth();
            float h = getHeight();
            
            arrowIcon.setPosition((w - arrowIcon.getWidth()) / 2f, -arrowIcon.getHeight());
            levelLabel.setPosition(20f, h - levelLabel.getHeight() - 5f);
        }
        
        @Override
        public Rectangle getHitBounds() {
            return UiUtils.getBounds((Actor) this);
        }

        @Override
        public boolean onTouch(InputEvent event, int button) {
            // Returns false so the cell never claims the touch.
            return false;
        }
        
        public void setValueText(String text) {
            valueLabel.setText(text);
        }
        
        public void setDescText(String text) {
            descLabel.setText(text);
        }
        
    }
    
    /**
     * Cell i shows level i+1, since ArtifactInfo levels are one-based. The first loop fills cells
     * 0 to upgradeLevel; the second starts at upgradeLevel, so the cell at that index gets its
     * level text first and can then have it replaced by a trigger condition.
     */
    private void showArtifact(ArtifactInfo artifact, int upgradeLevel) {
        PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
        TriggerTracker tracker = ServiceLocator.get().getInstance(TriggerTracker.class);

        setMessage(GameUtil.text(artifact.legendName));

        Array<Cell> cells = cellTable.getCells();

        for (int i = 0; i <= upgradeLevel; i++) {
            // Both bounds checks let levels and cells differ in count; levels past the fourteenth
            // cell are never shown.
            if (i >= cells.size) continue;
            if (i >= artifact.levelTriggers.length) continue;
            
            ArtifactCell ui = (ArtifactCell) cells.get(i).getActor();

            ui.setLevelText(GameUtil.format("tip_lv", i + 1));
            ui.setValueText(UiUtils.decorateName(GameUtil.text(artifact.getName(i + 1))));
            ui.setDescText(GameUtil.text(artifact.getDescription(i + 1)));
            
            // The length check guards a cost array shorter than the trigger array.
            if (i < artifact.levelupCost.length && artifact.levelupCost[i] < 0 && !ui.learned) {
                ui.hideArrow();
            }
        }

        // Example: with upgradeLevel 3 and levelTriggers[3] equal to 7, cell 3 is dim and shows
        // trigger 7's condition while the tracker has not seen 7; cells 4 to 13 are hidden again.
        for (int i = upgradeLevel; i < cells.size; i++) {
            Cell c = cells.get(i);
            ArtifactCell ui = (ArtifactCell) c.getActor();
            
            // 如果此技能未被激活
            if (ui.learned && i < artifact.levelTriggers.length) {
                int trigger = artifact.levelTriggers[i];
                if (trigger != 0 && !tracker.isTriggered(trigger)) {
                    ui.setDescText(DescriptionFormatter.getTriggerDesc(profile.triggers.getById(trigger)));
                }
            } else {
                // Hidden and collapsed: every cell here that is not dim, and the dim cell too when
                // levelTriggers has no entry for it.
                cells.get(i).getActor().setVisible(false);
                cells.get(i).height(0f);
            }
        }
    }
    
    private void buildLayout() {
        FontAssets fontAssets = ServiceLocator.get().getInstance(FontAssets.class);
        
        Table content = new Table();
        
        cellTable = new Table();
        // These defaults apply to each cell added below; refresh writes the 120 height back
        // because hiding a row sets its height to 0.
        cellTable.defaults().expandX().fillX().height(120f).space(10f)
                .padBottom(30f);
        cellTable.top();
        
        scrollPane = new ScrollPane(cellTable);
        
        // Fourteen rows in total; every fill loop bounds its index by cells.size.
        for (int i = 0; i < 14; i++) {
            ArtifactCell cell = new ArtifactCell();
            // Cell 9 starts dim; refresh overrides that whenever index 9 is at or below the
            // unlocked count.
            if (i == 9) cell.setLearned(true);
            cellTable.add(cell);
            cellTable.row();
        }
        
        // Each row takes 120 plus 30 of bottom padding and 10 of spacing, so only a few rows fit
        // in this 430-high viewport and the rest scroll.
        content.add(scrollPane).expandX().fillX().height(430f);
        
        setContent(content, 70f, 40f, 10f, 40f);
        
        resetButtons();
        
        setMinSize(740f, 550f);
    }

    public void setLevel(int level) {
        // The value chooses the branch in refresh: 1 to 5 read dedicated profile tables, while any
        // other value is looked up in epicArtifacts.
        this.level = level;
        
        refresh();
        
        // Reset after refresh, once the row heights for the new level are set.
        scrollPane.setScrollY(0f);
    }
    
    public void refresh() {
        PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
        TriggerTracker tracker = ServiceLocator.get().getInstance(TriggerTracker.class);

        // 获取此传奇等级已开启的技能列表
        int unlocked = profile.playerData.getEpicArtifactLevel(level);
        
        // unlocked serves both as a count and as an index: unlocked 2 shows cells 0 and 1
        // normally, cell 2 dim, and hides cells 3 to 13.
        Array<Cell> cells = cellTable.getCells();
        
        /**
         * 技能分为两种状态
         * 1. 已学的
         * 2. 未学的
         */
        
        for (int i = 0; i < cells.size; i++) {
            Cell c = cells.get(i);
            if (i < unlocked) {
                // 已学习的技能
                ArtifactCell ui = (ArtifactCell) c.getActor();
                ui.setVisible(true);
                ui.setLearned(false);
                // Restores the height an earlier refresh may have set to 0.
                c.height(120f);
            } else if (i == unlocked) {
                // 新的技能
                ArtifactCell ui = (ArtifactCell) c.getActor();
                ui.setVisible(true);
                ui.setLearned(true);
                c.height(120f);
            } else {
                cells.get(i).getActor().setVisible(false);
                cells.get(i).height(0f);
            }
        }
        
        switch (level) {
        case 1:
            // Each fill loop runs to unlocked inclusive so the dim cell also gets text, and cell i
            // reads record id i+1.
            for (int i = 0; i <= unlocked; i++) {
                if (i >= cells.size) continue;
                
                Mod mod = profile.artifactWands.getById(i + 1);
                // A missing record leaves this cell with whatever text it held before.
                if (mod == null) continue;

                ArtifactCell ui = (ArtifactCell) cells.get(i).getActor();

                ui.setLevelText(GameUtil.format("tip_lv", mod.level));
                ui.setValueText(GameUtil.text(mod.skillName));
                
                // Type 1 shows the bps value; any other type shows the damage bonus as a whole
                // percent, so dmgAdded 0.255 gives 25 because the cast truncates.
                if (mod.type == 1) {
                    String descText = GameUtil.format("tip_wand_bps", mod.bps);
                    ui.setDescText(descText);
                } else {
                    String descText = GameUtil.format("tip_wand_dmg", GameUtil.text("text_hero_name"),
                            (int) (mod.dmgAdded * 100f));
                    ui.setDescText(descText);
                }
                
                // Normal cells with a negative levelup cost lose their arrow; on the dim cell, a
                // nonzero trigger the tracker has not seen swaps the description for its
                // condition.
                if (mod.levelupCost < 0 && !ui.learned) {
                    ui.hideArrow();
                } else if (ui.learned) {
                    int trigger = mod.trigger;
                    if (trigger != 0 && !tracker.isTriggered(trigger)) {
                        ui.setDescText(DescriptionFormatter.getTriggerDesc(profile.triggers.getById(mod.trigger)));
                    }
                }
            }
            setMessage(GameUtil.text("epic_artifact_wand_legend"));
            break;
        case 2:
            // 飞龙帽技能
            for (int i = 0; i <= unlocked; i++) {
                if (i >= cells.size) continue;
                
                HeroSkillLevel lv = profile.flyDragons.getByLevel(i + 1);

                ArtifactCell ui = (ArtifactCell) cells.get(i).getActor();
                
                if (lv != null) {
                    ui.setLevelText(GameUtil.format("tip_lv", lv.level));
                    ui.setValueText(GameUtil.text(lv.skillName));
                    
                    String skillDesc = DescriptionFormatter.getHeroSkillLevelDesc(lv);
                    ui.setDescText(skillDesc);
                    
                    if (lv.levelupCost < 0 && !ui.learned) {
                        ui.hideArrow();
                    }
                } else {
                    // Only the actor is hidden here; its row keeps the 120 height from the first
                    // pass, while the other branches also collapse the row.
                    ui.setVisible(false);
                }
            }
            
            setMessage(GameUtil.text("epic_artifact_hat_legend"));
            
            break;
        case 3:
            for (int i = 0; i <= unlocked; i++) {
                if (i >= cells.size) continue;
                
                PetLevelInfo pet = profile.artifactContracts.getInfo(i + 1);
                if (pet == null) {
                    cells.get(i).getActor().setVisible(false);
                    cells.get(i).height(0f);
                    continue;
                }
                
                ArtifactCell ui = (ArtifactCell) cells.get(i).getActor();

                // The shown name is the contractName of the pet that this contract level points
                // to.
                PetInfo info = profile.pets.getPet(pet.petId);
                ui.setLevelText(GameUtil.format("tip_lv", pet.level));
                ui.setValueText(UiUtils.decorateName(GameUtil.text(info.contractName)));
                
                String descText = DescriptionFormatter.getEpicContractDesc(pet);
                ui.setDescText(descText);
                
                if (pet.levelupCost < 0 && !ui.learned) {
                    ui.hideArrow();
                }
            }
            
            setMessage(GameUtil.text("epic_artifact_contract_legend"));
            
            break;
        case 4:
            for (int i = 0; i <= unlocked; i++) {
                if (i >= cells.size) continue;
                
                ArtifactSkill skill = profile.artifactHeroSkills.getById(i + 1);
                if (skill == null) {
                    cells.get(i).getActor().setVisible(false);
                    cells.get(i).height(0f);
                    continue;
                }
                
                ArtifactCell ui = (ArtifactCell) cells.get(i).getActor();

                // The shown name comes from the hero-skill badge that skill.skillId points to.
                Badge badge = profile.heroSkills.getById(skill.skillId);
                ui.setLevelText(GameUtil.format("tip_lv", skill.level));
                ui.setValueText(UiUtils.decorateName(GameUtil.text(badge.name)));
                
                String description = DescriptionFormatter.getArtifactSkillDesc(skill);
                ui.setDescText(description);
                
                if (skill.levelupCost < 0 && !ui.learned) {
                    ui.hideArrow();
                }
            }
            setMessage(GameUtil.text("epic_artifact_skill_legend"));
            break;
        case 5:
            for (int i = 0; i <= unlocked; i++) {
                if (i >= cells.size) continue;
                
                SkillLevel lv = profile.artifactSouls.getById(i + 1);
                if (lv == null) {
                    cells.get(i).getActor().setVisible(false);
                    cells.get(i).height(0f);
                    continue;
                }

                ArtifactCell ui = (ArtifactCell) cells.get(i).getActor();

                ui.setLevelText(GameUtil.format("tip_lv", lv.level));
                ui.setValueText(UiUtils.decorateName(GameUtil.text(lv.skillName)));
                
                String description = DescriptionFormatter.getSkillLevelDesc(lv);
                ui.setDescText(description);
                
                if (lv.levelupCost < 0 && !ui.learned) {
                    ui.hideArrow();
                }
            }
            setMessage(GameUtil.text("epic_artifact_soul_legend"));
            break;
        default:
            // When no artifact matches, cells keep the visibility from the first pass, their
            // earlier text and the earlier message.
            ArtifactInfo artifact = profile.epicArtifacts.getArtifact(level);
            if (artifact != null) {
                // The unlocked count becomes the index of the dim cell inside showArtifact.
                showArtifact(artifact, unlocked);
            }
            break;
        }
    }
    
}
