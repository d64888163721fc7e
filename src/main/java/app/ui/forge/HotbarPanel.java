/*
 * Shows a horizontally scrolling row of gem slots, one for the swordman and one for each owned
 * pet, and passes slot clicks on to the owning GemPanel. Twelve empty slots are built up front and
 * share one click listener. refresh fills them in order from the player profile, appends more
 * slots when owned pets outnumber the existing ones, and hides any slots left unused. A click
 * resolves the slot's pet, or the swordman when the slot has no pet, to that character's gem. It
 * then hands the gem to the GemPanel's updateGem, updateStats and equipGem in that order.
 */
package app.ui.forge;

import app.artifact.GemBag;
import app.assets.FontAssets;
import app.assets.PlayerProfile;
import app.data.table.PetTable2;
import app.data.table.StoreConfigs;
import app.util.SecureInt;
import app.util.UiUtils;
import di.ServiceLocator;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;

public class HotbarPanel extends Table {

    Table slotTable;
    GemPanel callback;

    /*-------------------------------------------------------------------------
    |
    | Listeners
    |
    *-------------------------------------------------------------------------*/

    ClickListener slotClickListener = new ClickListener(){
        public void clicked (InputEvent event, float x, float y)
        {
            GemSlotWidget slot = (GemSlotWidget) event.getListenerActor();
            PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
            GemBag.GemInfo gem;
            // A null entry means the slot stands for the swordman, not a pet.
            PetTable2.PetInfo pet = slot.getSelectedEntry();

            if(pet != null) {
                gem = profile.playerData.gemModel.getPetGem(pet.petId);
                // Both branches make the same three GemPanel calls; only the gem lookup differs.
                callback.updateGem(gem, 2);
                callback.updateStats(gem);
                callback.equipGem(gem);
            } else {
                gem = profile.playerData.gemModel.getSwordmanGem();
                callback.updateGem(gem, 2);
                callback.updateStats(gem);
                callback.equipGem(gem);
            }
        }
    };

    /*-------------------------------------------------------------------------
    |
    | Constructors
    |
    *-------------------------------------------------------------------------*/

    public HotbarPanel(GemPanel callback)
    {
        this.callback = callback;
        buildUi();
    }

    private void buildUi()
    {
        FontAssets fonts = ServiceLocator.get().getInstance(FontAssets.class);
        com.badlogic.gdx.scenes.scene2d.ui.Skin skin = fonts.getSkin();

        {
            Drawable bg = skin.newDrawable("bg1");
            UiUtils.validate(bg);
            setBackground(bg);
        }
        slotTable = new Table();
        slotTable.pad(7,10,7,10).left();
        // Every slot is 100 by 100 pixels with 8 pixels between slots, in one left-aligned row.
        slotTable.defaults().space(8).size(100);

        ScrollPane slotScroll = new ScrollPane(slotTable);
        // Horizontal scrolling stays on and vertical scrolling is off, so the single row scrolls
        // sideways.
        slotScroll.setScrollingDisabled(false,true);

        // Twelve slots exist before the first refresh. refresh reuses them and only adds more when
        // there are more owned pets than slots.
        for(int i=0; i<12; ++i) {
            GemSlotWidget slot = new GemSlotWidget();
            slot.addListener(slotClickListener);
            slotTable.add(slot);
        }

        add(slotScroll).expand().fill();
    }

    /*-------------------------------------------------------------------------
    |
    | Ui Logic
    |
    *-------------------------------------------------------------------------*/

    public void refresh()
    {
        PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
        IntMap<SecureInt> numericMap = profile.playerData.dragons;
        Array<StoreConfigs.StoreItem> items = profile.stores.getItems();
        Array<Cell> cells = slotTable.getCells();

        // Swordman
        int slotIndex = 0;
        // When this flag is set, the first slot is reserved for the swordman and pets start at
        // index 1; otherwise pets start at slot 0.
        if(profile.playerData.hasUfFlag(16)) {
            GemSlotWidget slot = (GemSlotWidget) cells.get(0).getActor();
            slot.updateCandidate();
            slotIndex++;
        }

        // Owned pets
        for(int i = items.size-1; i>=0; --i) {
            // Store items are walked from last to first, so pets are placed in reverse store
            // order.
            StoreConfigs.StoreItem item = items.get(i);
            if(item.category == 3) {
                // Only category 3 items whose parami1 is a key in the dragons map, and whose pet
                // reports isOwned, get a slot. getPet is called only after this key check passes.
                if(numericMap.containsKey(item.parami1)) {
                    PetTable2.PetInfo pet = profile.pets.getPet(item.parami1);
                    if(pet.isOwned()) {
                        // With 12 slots, the swordman plus 13 owned pets fills all 12 slots and
                        // appends 2 new ones carrying the same listener.
                        if(slotIndex < cells.size) {
                            GemSlotWidget slot = (GemSlotWidget) cells.get(slotIndex).getActor();
                            slot.setVisible(true);
                            slot.setEntry(pet);
                        } else {
                            GemSlotWidget slot = new GemSlotWidget();
                            slot.addListener(slotClickListener);
                            slotTable.add(slot);
                            slot.setEntry(pet);
                        }
                        slotIndex++;
                    }
                }
            }
        }

        // Unused slots
        for(int i = slotIndex; i < cells.size; ++i) {
            // Slots past the last filled index are hidden, not removed, so a later refresh can
            // reuse them.
            GemSlotWidget slot = (GemSlotWidget) cells.get(i).getActor();
            slot.setVisible(false);
        }
    }

}
