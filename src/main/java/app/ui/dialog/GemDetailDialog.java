/*
 * Shows a read-only popup for one gem: its icon, name and type text, a scrollable list of its
 * attributes with progress bars, and an OK button that closes it. The constructor runs buildUi
 * once. showGem fills the header from the profile's gem name table and attribute configs, then
 * passes the gem to AttrList.update. AttrList creates twelve AttrRow actors up front and reuses
 * them on every update: it switches each row between a header and a value row and collapses unused
 * rows to zero height, rather than adding or removing actors. AttrRow's dimming depends on its
 * rowType, so setRowType must run before setDimmed.
 */
package app.ui.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import app.assets.FontAssets;
import app.assets.PlayerProfile;
import app.assets.PopupManager;
import app.artifact.GemBag;
import app.data.table.ArtifactTable3;
import app.data.table.ForgeConfigs;
import app.ui.FixedSizeWidget;
import app.util.UiUtils;
import ui.touch.TouchTextButton;
import game.skill.GameUtil;
import game.skill.Synthesizer;
import di.ServiceLocator;

public class GemDetailDialog extends BaseConfirmDialog {

    /**
     * Builds the widgets right away, so every field is set before showGem is first called.
     */
    public GemDetailDialog(PopupManager context) {
        super(context.getSkin());
        buildUi();
    }

    Image gemIcon;
    Label nameLabel;
    Label typeLabel;
    AttrList attrList;
    TouchTextButton okButton4;
    /**
     * Colours the primary-attribute header row (row type 2); secondaryColor below colours the
     * secondary header (row type 3).
     */
    Color primaryColor = Color.valueOf("0cdfe1");
    Color secondaryColor = Color.valueOf("e69f30");

    /**
     * Lays out an outer table: first a dark panel holding the header strip and the attribute list,
     * then a full-width OK button under it.
     */
    private void buildUi() {
        FontAssets fonts = ServiceLocator.getContainer().getInstance(FontAssets.class);
        Table table = new Table();
        table.defaults().space(6);

        Table table1 = new Table();
        table1.defaults().space(6);
        Drawable bg = Assets.newDrawable("bg_dark");
        UiUtils.fixDrawable(bg);
        table1.setBackground(bg);
        table1.pad(6);

        Table table2 = new Table();
        Drawable tableBg = Assets.newDrawable("bg1");
        UiUtils.fixDrawable(tableBg);
        table2.setBackground(tableBg);
        // Fixes the header strip at 70 high, which leaves room for the 60-size icon plus its 10
        // top and bottom padding.
        table1.add(table2).expandX().fillX().height(70);
        table1.row();

        gemIcon = new Image(Assets.getDrawable("ic_gem_ruby"), Scaling.fit);
        table2.add(gemIcon).size(60).pad(10, 4, 10, 5);
        Table table3 = new Table();
        table3.defaults().space(5).expandX().left();
        // Gives the name and type column a fixed width of 110, so long names do not push the
        // trailing spacer cell around.
        table2.add(table3).expand().center().left().width(110);
        table3.left();
        nameLabel = new Label("", fonts.getLabelStyle());
        table3.add(nameLabel);
        nameLabel.setFontScale(0.7f);
        table3.row();
        typeLabel = new Label("", fonts.getLabelStyle());
        table3.add(typeLabel);
        typeLabel.setFontScale(0.6f);
        typeLabel.setColor(Color.valueOf("0edcef"));

        // Reserves an empty 50-size cell at the right edge of the header strip.
        table2.add().padRight(5).size(50);;
        attrList = new AttrList();
        // The 210 height matches the scroll pane size set inside AttrList.
        table1.add(attrList).expandX().fillX().height(210);

        table.add(table1).expand().fill();
        table.row();

        TextButton.TextButtonStyle okStyle = new TextButton.TextButtonStyle();
        okStyle.font = fonts.getMainFont();
        Drawable okUp = Assets.newDrawable("btn_lv_up");
        UiUtils.fixDrawable(okUp);
        okStyle.up = okUp;
        okButton4 = new TouchTextButton(GameUtil.getText("text_ok"), okStyle);
        table.add(okButton4).expandX().fillX().height(60);
        // OK only hides the dialog; nothing about the gem is changed.
        okButton4.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                hide();
            }
        });

        setContent(table, 80, 40, 10, 40);
        resetButtons();
        setMessage(GameUtil.getText("text_gem_detail"));

    }

    /**
     * The gem's nameId must resolve to an entry in profile.gemNames, because that entry is used
     * for the icon, name and colour without a null check.
     */
    public void showGem(GemBag.GemInfo gemInfo) {
        PlayerProfile profile = ServiceLocator.getContainer().getInstance(PlayerProfile.class);
        ArtifactTable3.ArtifactEntry entry = profile.gemNames.getEntry(gemInfo.nameId);
        gemIcon.setDrawable(Assets.getDrawable(entry.icon));
        nameLabel.setText(GameUtil.getText(entry.name));
        nameLabel.setColor(entry.color);

        // An extraAttrId of 0 means the gem has no extra attribute, so the generic "normal" text
        // is shown. Any other id is looked up in the forge configs for its name.
        if (gemInfo.extraAttrId == 0) {
            typeLabel.setText(GameUtil.getText("gem_special_normal"));
        } else {
            ForgeConfigs.ForgeConfig forgeConfig = profile.gemAttributes.getById(gemInfo.extraAttrId);
            typeLabel.setText(GameUtil.getText(forgeConfig.name));
        }

        attrList.update(profile, gemInfo);
    }

    /**
     * A scrollable, fixed-size list of attribute rows. The whole row pool is built in the
     * constructor and only changes state in update.
     */
    class AttrList extends Table {
        ScrollPane scrollPane;
        Table cellTable;

        public AttrList() {
            FontAssets fonts = ServiceLocator.getContainer().getInstance(FontAssets.class);
            Skin skin = fonts.getSkin();
            defaults().center().space(3);
            Drawable bg = skin.newDrawable("bg_cover_brown");
            UiUtils.fixDrawable(bg);
            setBackground(bg);

            cellTable = new Table();
            cellTable.pad(10);
            cellTable.left();
            cellTable.top();
            cellTable.defaults().space(6);
            cellTable.defaults().fillX().expandX();

            // The rows are added to this table, the scroll pane wraps it, and update reads the
            // rows back through cellTable.getCells().
            Table table2 = cellTable = new Table();
            scrollPane = new ScrollPane(table2);
            // Twelve slots in total. Two are taken by the headers, so a gem with secondary
            // attributes can show at most ten attribute values.
            int max = 12;

            for (int i = 0; i < max; i++) {
                AttrRow row = new AttrRow();
                // These starting types only affect the first layout; update sets the type of every
                // visible row again.
                if (i == 0) {
                    row.setRowType(2);
                }
                if (i == 3) {
                    row.setRowType(3);
                }
                // Rows start hidden at height 0 until update gives them 28.
                row.setVisible(false);
                // The last row also expands vertically to take the spare space, which keeps the
                // visible rows packed at the top of the pane.
                if (i == max - 1) {
                    table2.add(row).expandX().fillX().height(0).expandY();
                } else {
                    table2.add(row).expandX().fillX().height(0);
                }
                table2.row();
            }

            add(scrollPane).size(224, 210).pad(15, 5, 5, 5);
        }

        /**
         * Walks the row slots with i, and uses index for the next attribute to show. Slot 0 is
         * always the primary header. The next entry.attr slots show the gem's first entry.attr
         * attributes. The following slot becomes the secondary header and does not use up an
         * attribute. Later slots show the remaining attributes up to gemAttrs.size, and any slots
         * left over are hidden. Example: entry.attr = 2 with 3 attributes gives header, attr0,
         * attr1, secondary header, attr2, then seven hidden slots.
         */
        public void update(PlayerProfile profile, GemBag.GemInfo gemInfo) {
            Array<Cell> cells = cellTable.getCells();

            // A null gem collapses and hides every row.
            if (gemInfo == null) {
                int count = cells.size;
                for (int i = 0; i < count; i++) {
                    Cell<AttrRow> cell = cells.get(i);
                    cell.height(0);
                    cell.getActor().setVisible(false);
                }
                return;
            }

            // -1 means the gem is not equipped; in that case no attribute is dimmed.
            int playerId = profile.playerData.gemModel.getEquipPosition(gemInfo);
            ArtifactTable3.ArtifactEntry entry = profile.gemNames.getEntry(gemInfo.nameId);
            Array<GemBag.GemAttr> gemAttrs = gemInfo.getAttrs();

            Synthesizer synthesizer = ServiceLocator.getContainer().getInstance(Synthesizer.class);

            int count = cells.size;
            int index = 0;
            boolean findNormalAttr = false;
            for (int i = 0; i < count; i++) {
                Cell<AttrRow> cell = cells.get(i);
                AttrRow row = cell.getActor();
                row.setVisible(true);
                // Height and padding are reset on every slot because an earlier call may have put
                // the secondary header's padding on a different slot.
                cell.height(28).padTop(0).padBottom(0);

                if (i == 0) {
                    row.setRowType(2);
                    cell.padBottom(2);
                } else if (index < entry.attr) {
                    GemBag.GemAttr gemAttr = gemAttrs.get(index);
                    ForgeConfigs.ForgeConfig forgeConfig = profile.gemAttributes.getById(gemAttr.id);
                    row.setRowType(1);
                    row.valueLabel.setColor(forgeConfig.color);
                    float power = synthesizer.calcPower(gemAttr);
                    if (forgeConfig.type == 4) {
                       power += 1; // 特殊校正
                    }
                    row.valueLabel.setText(GameUtil.getFormattedText(forgeConfig.desc, power));
                    ++index;
                    boolean dimmed = false;
                    // Dims the attribute when the gem is equipped on a player that is not listed
                    // in the config's effectPlayers.
                    if (playerId != -1 && !forgeConfig.effectPlayers.contains(playerId)) {
                        dimmed = true;
                    }
                    row.setDimmed(dimmed);
                    row.setProgress(gemAttr.getProgress() * 100);
                } else if (index < gemAttrs.size) {
                    // Only the first slot after the primary attributes becomes the secondary
                    // header; index is not advanced, so the next slot shows the same attribute.
                    if (!findNormalAttr) {
                        findNormalAttr = true;
                        row.setRowType(3);
                        // The 10 padding above separates the secondary section from the primary
                        // one.
                        cell.padTop(10).padBottom(2);
                    } else {
                        row.setRowType(1);
                        GemBag.GemAttr gemAttr = gemAttrs.get(index);
                        ForgeConfigs.ForgeConfig forgeConfig = profile.gemAttributes.getById(gemAttr.id);
                        float power = synthesizer.calcPower(gemAttr);
                        if (forgeConfig.type == 4) {
                            power += 1; // 特殊校正
                        }
                        row.valueLabel.setText(GameUtil.getFormattedText(forgeConfig.desc, power));
                        row.valueLabel.setColor(forgeConfig.color);
                        ++index;
                        boolean dimmed = playerId != -1 && !forgeConfig.effectPlayers.contains(playerId);
                        row.setDimmed(dimmed);
                        row.setProgress(gemAttr.getProgress() * 100);
                    }
                } else {
                    // Slots past the last attribute collapse to height 0 so they take no scroll
                    // space.
                    row.setVisible(false);
                    cell.height(0);
                }
            }
        }
    }

    /**
     * A row stacks a progress bar behind a horizontal group made of an indent widget and a text
     * label.
     */
    private class AttrRow extends Stack {
        Label valueLabel;
        FixedSizeWidget bar;
        ProgressBar progress;

        public AttrRow() {
            FontAssets fonts = ServiceLocator.getContainer().getInstance(FontAssets.class);
            HorizontalGroup horizontalGroup = new HorizontalGroup();
            horizontalGroup.fill();
            horizontalGroup.left();
            // An indent spacer: setRowType sets its width to 30 for value rows and 10 for headers,
            // so value text is indented further than header text.
            bar = new FixedSizeWidget(20, 5);
            horizontalGroup.addActor(bar);
            valueLabel = new Label("", fonts.getLabelStyle());
            horizontalGroup.addActor(valueLabel);
            progress = GameUtil.createProgressBar("gem_attr_exp_out", "gem_attr_exp_in");
            progress.setValue(50);
            // Forces the bar's background and fill to be at least 22 tall, close to the 28 row
            // height that update sets.
            progress.getStyle().background.setMinHeight(22);
            progress.getStyle().knobBefore.setMinHeight(22);
            progress.getStyle().background.setLeftWidth(0);
            progress.getStyle().background.setRightWidth(1);
            // The progress bar is added before the label group, so the Stack draws it underneath
            // the text.
            add(progress);
            add(horizontalGroup);
        }

        /**
         * Only value rows (type 1) fade, to alpha 0.2. Headers, and value rows that are not
         * dimmed, are set back to full alpha.
         */
        public void setDimmed(boolean flag) {
            if (rowType == 1 && flag) {
                valueLabel.getColor().a = 0.2f;
            } else {
                valueLabel.getColor().a = 1;
            }
        }

        /**
         * 1 is a value row, 2 the primary header, 3 the secondary header.
         */
        int rowType = 1;

        /**
         * Header types set their own label text. For value rows the caller sets the text and
         * colour after this call, because this call resets the colour to white.
         */
        public void setRowType(int n) {
            rowType = n;
            switch (n) {
                case 1: {
                    bar.setPrefWidth(30);
                    valueLabel.setColor(Color.WHITE);
                    valueLabel.setFontScale(0.6f);
                    progress.setVisible(true);
                    break;
                }
                case 2: {
                    bar.setPrefWidth(10);
                    valueLabel.setColor(primaryColor);
                    valueLabel.setText(GameUtil.getText("text_gem_primary_attr"));
                    valueLabel.setFontScale(0.7f);
                    progress.setVisible(false);
                    break;
                }
                case 3: {
                    bar.setPrefWidth(10);
                    valueLabel.setColor(secondaryColor);
                    valueLabel.setText(GameUtil.getText("text_gem_secondary_attr"));
                    valueLabel.setFontScale(0.7f);
                    progress.setVisible(false);
                    break;
                }
            }
            // Changing the indent width and the font scale changes the row's preferred size, so
            // the parent layout must be recomputed.
            invalidateHierarchy();
        }

        public void setProgress(float percent) {
            progress.setValue(percent);
        }
    }
}
