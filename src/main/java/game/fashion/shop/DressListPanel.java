/*
 * Lays out every dress from the profile's dress table as a DressItemCell in a two-column grid
 * inside a vertical-only scroll pane. A tap on a cell either selects its dress in the owning
 * FashionPanel or, when it lands on the cell's button, buys the dress or toggles whether it is
 * worn. Buying with currency type 104 spends inventory and calls panel.refresh, which comes back
 * into refreshItems. Wearing changes playerData.dressId and calls panel.select, which comes back
 * into setSelected, then relabels every cell's button.
 */
package game.fashion.shop;

import app.artifact.PlayerData;
import app.assets.FontAssets;
import app.assets.GameConfig;
import app.assets.PlayerProfile;
import app.assets.SoundPlayer2;
import app.data.table.ShopTable;
import app.util.UiUtils;
import di.ServiceLocator;
import game.skill.GameUtil;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;

public class DressListPanel extends Table {
    Table gridTable;
    ScrollPane scroll;

    FashionPanel panel;
    /**
     * Attached to each cell, so the listener actor is always a DressItemCell and the cast holds.
     */
    ClickListener itemClickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            DressItemCell cell = (DressItemCell) event.getListenerActor();
            // Taps outside the button only change the selection, as the final else branch shows.
            if (cell.hitTest(event.getStageX(), event.getStageY())) {
                // Returning here keeps a button press from being handled twice, since the button's
                // own listener also fires in this mode.
                if (GameConfig.lowPerformance) return;
                PlayerProfile profile = ServiceLocator.getContainer().getInstance(PlayerProfile.class);
                ShopTable.ShopItem item = cell.item;
                ServiceLocator.getContainer().getInstance(SoundPlayer2.class).playClick();
                if (!profile.playerData.dresses.contains(item.itemId)) {
                    // 未拥有，购买
                    switch (item.currencyType) {
                        // Type 1 always opens the purchase hint for the "dress_man" store entry,
                        // whichever dress was tapped; a currency type not listed does nothing
                        // beyond the click sound.
                        case 1:
                            GameUtil.showPurchaseHint(profile.stores.findByIdentify("dress_man"));
                            break;
                        case 104:
                            // Spends item 1008 in the dress's currencyValue amount; only when that
                            // succeeds is the dress added, and the panel refreshes only if
                            // addDress returns true. If spending fails, the "coin_dress" store
                            // hint opens instead.
                            if (profile.playerData.consumeItem(1008, item.currencyValue)) {
                                if (profile.playerData.addDress(item.itemId)) {
                                    panel.refresh();
                                }
                            } else {
                                GameUtil.showPurchaseHint(profile.stores.findByIdentify("coin_dress"));
                            }
                            break;
                    }
                } else {
                    // 已拥有，更换avatar
                    PlayerData data = profile.playerData;
                    // Tapping the worn dress takes it off (dressId 0, selection cleared); tapping
                    // another owned dress wears and selects it. Either way every button is
                    // relabeled afterwards.
                    if (data.dressId != item.itemId) {
                        data.dressId = item.itemId;
                        panel.select(item);
                    } else {
                        data.dressId = 0;
                        panel.select(null);
                    }
                    refreshItems();
                }
            } else {
                panel.select(cell.item);
            }
        }
    };
    /**
     * Added only to cell buttons, and only in low-performance mode; it reads the item from the
     * button's user object and runs the same buy or wear steps as the cell listener, without a hit
     * test.
     */
    private ClickListener selectClickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            PlayerProfile profile = ServiceLocator.getContainer().getInstance(PlayerProfile.class);
            ShopTable.ShopItem item = (ShopTable.ShopItem) event.getListenerActor().getUserObject();
            ServiceLocator.getContainer().getInstance(SoundPlayer2.class).playClick();
            if (!profile.playerData.dresses.contains(item.itemId)) {
                // 未拥有，购买
                switch (item.currencyType) {
                    case 1:
                        GameUtil.showPurchaseHint(profile.stores.findByIdentify("dress_man"));
                        break;
                    case 104:
                        if (profile.playerData.consumeItem(1008, item.currencyValue)) {
                            if (profile.playerData.addDress(item.itemId)) {
                                panel.refresh();
                            }
                        } else {
                            GameUtil.showPurchaseHint(profile.stores.findByIdentify("coin_dress"));
                        }
                        break;
                }
            } else {
                // 已拥有，更换avatar
                PlayerData data = profile.playerData;
                if (data.dressId != item.itemId) {
                    data.dressId = item.itemId;
                    panel.select(item);
                } else {
                    data.dressId = 0;
                    panel.select(null);
                }
                refreshItems();
            }

        }
    };

    public DressListPanel(FashionPanel panel) {
        this.panel = panel;
        build();
    }

    private void build() {
        FontAssets assets = ServiceLocator.getContainer().getInstance(FontAssets.class);
        Skin skin = assets.getSkin();
        PlayerProfile profile = ServiceLocator.getContainer().getInstance(PlayerProfile.class);
        Drawable bg = skin.newDrawable("bg1");
        UiUtils.prepareDrawable(bg);
        setBackground(bg);
        defaults().space(5);
        gridTable = new Table();
        gridTable.pad(8f);
        gridTable.top();
        // Every cell is 250 high and fills its column width.
        gridTable.defaults().expandX().fillX().height(250).space(10);
        int i = 0;
        for (ShopTable.ShopItem item : profile.dresses.getItems().values()) {
            // Starts a new row before every even index after the first, giving two columns: items
            // 0 and 1 share row one, items 2 and 3 row two.
            if(i != 0 && i % 2 == 0) gridTable.row();
            DressItemCell cell = new DressItemCell(item);
            cell.addListener(itemClickListener);
            // In this mode, only the buy listener handles a click on the button.
            if (GameConfig.lowPerformance) {
                cell.addBuyListener(selectClickListener);
            }
            gridTable.add(cell);
            i++;
        }

        scroll = new ScrollPane(gridTable);
        // Horizontal scrolling is off, vertical scrolling stays on.
        scroll.setScrollingDisabled(true, false);
        add(scroll).expand().fill();
    }

    /**
     * Matches by reference, so passing null unchecks every cell.
     */
    public void setSelected(ShopTable.ShopItem item) {
        Array<Cell> cells = gridTable.getCells();
        for (int i = 0, size = cells.size; i < size; i++) {
            DressItemCell actor = (DressItemCell) cells.get(i).getActor();
            actor.setChecked(actor.item == item);
        }
    }

    /**
     * Recomputes each cell's button from current player data; call it after ownership or dressId
     * changes.
     */
    public void refreshItems() {
        Array<Cell> cells = gridTable.getCells();
        for (int i = 0, size = cells.size; i < size; i++) {
            DressItemCell actor = (DressItemCell) cells.get(i).getActor();
            actor.updateButton();
        }
    }
}
