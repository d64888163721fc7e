/*
 * Hosts the dress screen: a fixed-width left column with the avatar preview above the owned-slot
 * list, and the dress grid filling the rest. It holds the selected dress and routes changes to the
 * child panels. select updates the preview and the grid highlight, and refresh updates slots, grid
 * buttons and preview after ownership changes.
 */
package game.fashion.shop;

import app.data.table.ShopTable;
import app.ui.dialog.MainDialog;

import com.badlogic.gdx.scenes.scene2d.ui.Table;

public class FashionPanel extends Table {

    PreviewPanel preview;
    SlotPanel slots;
    DressListPanel list;

    ShopTable.ShopItem selected;
    MainDialog context;

    public FashionPanel(MainDialog context) {
        this.context = context;
        build();
    }

    private void build() {
        padTop(2);
        defaults().space(6);
        Table subTable = new Table();
        subTable.defaults().space(6).expandX().fillX();
        subTable.add(preview = new PreviewPanel(this)).height(271);
        subTable.row();
        subTable.add(slots = new SlotPanel(this)).expand().fill();
        add(subTable).width(275).expandY().fillY();

        add(list = new DressListPanel(this)).expand().fill();
    }

    public void select(ShopTable.ShopItem item) {
        // Selecting the item already selected, including null twice, does nothing; null falls back
        // to showing the worn dress or the default avatar.
        if (selected == item) return;
        selected = item;
        if (item != null) {
            preview.showItem(item);
        } else {
            preview.refresh();
        }
        list.setSelected(item);
    }

    public MainDialog getContext() {
        return context;
    }

    public void refresh() {
        slots.refresh();
        list.refreshItems();
        preview.reset();
    }

    public void clearSelection() {
        if (selected != null) {
            selected = null;
            preview.refresh();
        }
    }
}
