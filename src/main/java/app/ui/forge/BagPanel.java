/*
 * Shows the player's gems in a scrollable grid of selectable cells and passes clicks on to the
 * owning GemPanel. The constructor fills the grid with one empty BagCell per grid position, and
 * all cells share one click listener. refresh then reads the gem map from the player profile,
 * sorts it by descending score and binds gems to cells in grid order, clearing any cells left
 * over. A click on a cell passes its gem to the GemPanel and, for a bound cell, highlights that
 * cell, equips the gem and posts an event on the EventBus. selectItem and selectCell keep at most
 * one cell highlighted.
 */
package app.ui.forge;

import app.artifact.GemBag;
import app.assets.FontAssets;
import app.assets.PlayerProfile;
import app.data.table.ArtifactTable3;
import app.ui.grid.GridGroup;
import app.util.UiUtils;
import di.EventBus;
import di.ServiceLocator;
import game.skill.GameUtil;
import ui.touch.Touchable2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;

import java.util.Comparator;

public class BagPanel extends Table {

    /**
     * Reusable scratch list, rebuilt from the gem map on every refresh; its sorted order decides
     * which cell shows which gem.
     */
    Array<GemBag.GemInfo> items = new Array<GemBag.GemInfo>();
    GridGroup itemGrid;
    Label titleLabel;
    /**
     * The owning GemPanel, used on every click without a null check, so the constructor needs a
     * non-null value.
     */
    GemPanel callback;

    /*-------------------------------------------------------------------------
    |
    | Comparators
    |
    *-------------------------------------------------------------------------*/

    Comparator<GemBag.GemInfo> newestFirst = new Comparator<GemBag.GemInfo>(){
        @Override
        public int compare( GemBag.GemInfo a, GemBag.GemInfo b )
        {
            // Orders by score from highest to lowest, whatever the field name suggests: scores 7
            // and 3 give -1, so the gem scoring 7 sorts first, and equal scores compare as 0.
            // Comparing explicitly instead of subtracting keeps a large long difference from
            // overflowing the int result.
            long aScore = a.score;
            long bScore = b.score;
            if(aScore > bScore)
                return -1;
            else if(aScore < bScore)
                return 1;
            else
                return 0;
        }
    };

    /*-------------------------------------------------------------------------
    |
    | Listeners
    |
    *-------------------------------------------------------------------------*/

    ClickListener itemClickListener = new ClickListener(){
        public void clicked (InputEvent event, float x, float y)
        {
            // The listener is only attached to BagCells in buildUi, so this cast holds. A cell
            // that was never bound, or was cleared, carries a null user object.
            BagCell cell = (BagCell) event.getListenerActor();
            GemBag.GemInfo gem = (GemBag.GemInfo) cell.getUserObject();

            // Always notify the callback, even for an empty cell
            callback.updateGem(gem, 1);
            callback.refresh();

            // Equip & Select the slots
            if(gem != null) {
                // Highlighting goes through selectCell, so the previously selected cell is cleared
                // in the same pass.
                selectCell((BagCell) event.getListenerActor());
                callback.equipGem(gem);
                ServiceLocator.get().getInstance(EventBus.class).send(1033, cell);
            } else {
                // Clicking an empty cell removes every highlight.
                selectCell(null);
            }
        }
    };

    /*-------------------------------------------------------------------------
    |
    | Constructors
    |
    *-------------------------------------------------------------------------*/

    public BagPanel(GemPanel callback)
    {
        this.callback = callback;
        buildUi();
    }

    private void buildUi()
    {
        // All skin drawables and the label style come from the FontAssets service, which must be
        // registered in the ServiceLocator before a BagPanel is built.
        FontAssets fonts = ServiceLocator.get().getInstance(FontAssets.class);

        // Setup background
        {
            Drawable bg = fonts.getSkin().newDrawable("bg2");
            UiUtils.validate(bg);
            setBackground(bg);
        }

        add(titleLabel = new Label(GameUtil.translate("text_gem_inventory"), fonts.getLabelStyle())).center().height(35);
        titleLabel.setFontScale(0.8f);

        row();

        // The GridGroup decides how many cells exist. The loop below creates exactly
        // getCellCount() cells, and refresh never shows more gems than that.
        itemGrid = new GridGroup(6, 6, true);
        itemGrid.setSpacing(5,5);

        Table inner = new Table();
        // The grid has a fixed 600-pixel height inside the scroll pane, so the pane scrolls
        // whenever its visible area is shorter than that.
        inner.add(itemGrid).expandX().fillX().height(600);
        add(new ScrollPane(inner)).fill().expand().pad(8);

        int cellCount = itemGrid.getCellCount();
        for(int i=0; i<cellCount; ++i) {
            BagCell cell = new BagCell();
            // One shared listener serves every cell and tells the cells apart through
            // event.getListenerActor().
            cell.addListener(itemClickListener);
            itemGrid.addActor(cell);
        }
    }

    /*-------------------------------------------------------------------------
    |
    | Ui Logic
    |
    *-------------------------------------------------------------------------*/

    public void selectItem(GemBag.GemInfo gem)
    {
        // Matches by reference, not equals, so gem must be the same GemInfo instance bound by the
        // last refresh. If no cell holds it, the current highlight stays as it is.
        if(gem == null) {
            selectCell(null);
        } else {
            Array<Actor> actors = itemGrid.getChildren();
            for(int j=0; j<actors.size; ++j) {
                BagCell cell = (BagCell) actors.get(j);
                if(cell.getUserObject() == gem) {
                    selectCell(cell);
                    break;
                }
            }
        }
    }

    public void refresh()
    {
        PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
        GemBag bag = profile.playerData.gemModel;
        int i;

        // Convert displayed items into a list
        items.clear();
        for (GemBag.GemInfo gem : bag.getGems().values()) {
            items.add(gem);
        }
        items.sort(newestFirst);

        // Update the cells
        Array<Actor> cells = itemGrid.getChildren();
        // Gems beyond the grid's cell count are not shown: with 40 gems and 36 cells, the last 4
        // in score order are skipped. After this loop i equals items.size, and the cleanup loop
        // starts from there.
        for(i=0; i<items.size; ++i) {
            GemBag.GemInfo gem = items.get(i);
            if(i < cells.size) {
                BagCell cell = (BagCell) cells.get(i);
                // bind replaces the cell's user object, which is what the click listener and
                // selectItem read back.
                cell.bind(profile, gem);
            }
        }

        // Clean up the unused cells
        for(int j=i; j<cells.size; ++j) {
            // Clears cells from items.size upward. For example, 5 gems in 36 cells clears cells 5
            // to 35, hiding whatever an earlier refresh bound there. When there are more gems than
            // cells, this loop starts past the end and clears nothing.
            BagCell cell = (BagCell) cells.get(j);
            cell.clearEntry();
        }
    }

    public void selectCell(BagCell newCell)
    {
        Array<Actor> cells = itemGrid.getChildren();
        for(int j=0; j<cells.size; ++j) {
            BagCell cell = (BagCell) cells.get(j);
            // Every cell is visited, so the old highlight is always dropped. Passing null, or a
            // cell not in this grid, leaves no cell highlighted.
            cell.setSelected(cell == newCell);
        }
    }

    /*-------------------------------------------------------------------------
    |
    | Inner Classes
    |
    *-------------------------------------------------------------------------*/

    class BagCell extends Table implements Touchable2
    {
        /**
         * Hidden until bind gives it a drawable, so an empty cell shows only its background.
         */
        Image icon;
        Image starIcon;
        Image countIcon;
        Label countLabel;
        /**
         * Records which background is currently set, so setSelected can skip setBackground calls
         * that would change nothing.
         */
        boolean selected;
        Drawable normalBg;
        Drawable selectedBg;

        public BagCell()
        {
            FontAssets fonts = ServiceLocator.get().getInstance(FontAssets.class);
            com.badlogic.gdx.scenes.scene2d.ui.Skin skin = fonts.getSkin();

            icon = new Image();
            icon.setVisible(false);
            add(icon).center().size(64);
            pad(5);

            // BG
            Drawable d = skin.getDrawable("bag_cell_bg");
            UiUtils.validate(d);
            normalBg = d;

            d = skin.getDrawable("bag_cell_bg2");
            UiUtils.validate(d);
            selectedBg = d;

            starIcon = new Image(skin.getDrawable("ic_star_small"), Scaling.fit);
            starIcon.setSize(17,14);
            // The star, count badge and count label are added with addActor instead of add, which
            // keeps them out of the table layout; layout() positions them by hand.
            addActor(starIcon);

            // Counter icon and label
            {
                Label.LabelStyle labelStyle = new Label.LabelStyle(
                    fonts.getSysFontSmall(), Color.WHITE
                );
                countIcon = new Image(skin.getDrawable("count1"));
                // pack sizes the image to its drawable, so layout() can anchor it by its width and
                // height.
                countIcon.pack();
                addActor(countIcon);
                countLabel = new Label("", labelStyle);
                addActor(countLabel);
            }

            setBackground(normalBg);
            UiUtils.enableTouch(this);
        }

        public void bind(PlayerProfile profile, GemBag.GemInfo gem)
        {
            Skin skin = ServiceLocator.get().getInstance(FontAssets.class).getSkin();
            // The gem's nameId must have an entry in gemNames, because the returned entry is used
            // without a null check.
            ArtifactTable3.ArtifactEntry artifact = profile.gemNames.getEntry(gem.nameId);

            setUserObject(gem);

            // Gem icon
            icon.setDrawable(skin.getDrawable(artifact.icon));
            icon.setVisible(true);

            // Star icon
            starIcon.setVisible(gem.extraAttrId != 0);

            // Counting icon
            {
                int extraAttrCount = gem.getAttrs().size;
                if(extraAttrCount > 1) {
                    countIcon.setVisible(true);
                    // The badge shows one less than the attribute count, capped at 9. Three
                    // attributes pick the count2 drawable, twelve pick count9, and zero or one
                    // attribute hides the badge.
                    countIcon.setDrawable(skin.getDrawable("count"+Math.min(9, extraAttrCount-1)));
                } else {
                    countIcon.setVisible(false);
                }
            }
            // Levels
            {
                countLabel.setVisible(true);
                countLabel.setText(GameUtil.translateWith("tip_lv_en", gem.powerState.getValue()));
                // pack resizes the label to fit the new text, so layout() can center it by its
                // current width.
                countLabel.pack();
            }

            // Visibility and sizes changed above, so the hierarchy is invalidated to make layout()
            // run again and place the overlays.
            invalidateHierarchy();
        }

        @Override
        public Rectangle getHitBounds ()
        {
            return UiUtils.boundsOf(this);
        }

        public void clearEntry()
        {
            // Deselects the cell as well, so a cleared cell never keeps the highlight. The null
            // user object makes any click on it count as an empty cell.
            setSelected(false);
            icon.setVisible(false);
            setUserObject(null);
            starIcon.setVisible(false);
            countIcon.setVisible(false);
            countLabel.setVisible(false);
        }

        @Override
        public void layout()
        {
            super.layout();
            float w = getWidth(), h = getHeight();

            // Overlays are placed after the table has laid out the icon, and hidden ones are
            // skipped. The star sits 8 pixels from the left and 10 below the top, and the badge
            // sits 3 pixels in from the top-right corner. The label is centered horizontally 4
            // pixels above the bottom: a width of 74 and a label width of 30 give x = 22.
            if(starIcon.isVisible()) starIcon.setPosition(8, h - starIcon.getHeight() - 10);
            if(countIcon.isVisible()) countIcon.setPosition(w - countIcon.getWidth() - 3, h - countIcon.getHeight() - 3);
            if(countLabel.isVisible()) countLabel.setPosition((w-countLabel.getWidth())/2, 4);
        }

        public void setSelected(boolean value)
        {
            if(selected != value) {
                selected = value;
                setBackground(value ? selectedBg : normalBg);
            }
        }

        /*---------------------------------------------------------------------
        |
        | Touchable2
        |
        *---------------------------------------------------------------------*/

        @Override
        public boolean onTouch(InputEvent event, int pointer)
        {
            return false;
        }
    }

}
