/*
 * Shows a forge strip made of a hero avatar widget and three slot cells, whose contents and lock
 * state come from the player's gem model in the service locator. All of them share one click
 * listener. A click on the avatar shows the hero gem in the owning GemPanel, a click on an
 * unlocked slot shows and highlights that slot's gem, and a click on a locked slot offers a
 * diamond purchase that raises the unlocked slot count. refreshSlots rebuilds every cell from the
 * model and must run after each model change, as insertGem and the unlock path both do. The
 * highlight methods only swap cell backgrounds.
 */
package app.ui.forge;

import ui.touch.Touchable2;
import app.util.UiUtils;
import app.assets.FontAssets;
import app.assets.PlayerProfile;
import app.assets.SoundPlayer2;
import app.artifact.GemBag;
import app.artifact.GemBag.GemInfo;
import app.data.table.ArtifactTable3.ArtifactEntry;
import game.skill.GameUtil;
import di.ServiceLocator;
import di.EventBus;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;

public class ForgeView extends Table {
    Label titleLabel;
    Table slotTable;
    GemSlotWidget avatar;
    /**
     * Owning panel; it receives gem details and stats, shows messages and supplies the popup
     * context used for unlock prompts.
     */
    GemPanel screen;


    /**
     * The avatar and every slot cell share this one listener instance, which tells them apart by
     * the listener actor.
     */
    ClickListener clickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            Actor a = event.getListenerActor();
            PlayerProfile playerProfile = ServiceLocator.getContainer().getInstance(PlayerProfile.class);

            if (a == avatar) {
                GemInfo info = playerProfile.playerData.gemModel.getHeroGem();
                screen.updateGem(info, 2);
                screen.updateStats(info);
            } else {
                // Any actor other than the avatar is treated as a SlotCell; the cast holds because
                // buildLayout adds this listener only to the avatar and to SlotCell instances.
                SlotCell slotCell = (SlotCell) event.getListenerActor();
                if (slotCell.locked) {
                    // maxForge is both the number of unlocked slots and the index of the next
                    // unlock price, e.g. with one slot unlocked and costs {50, 100} the prompt
                    // asks for 100, and once maxForge reaches the table length no prompt appears
                    // at all.
                    int maxSlot = playerProfile.playerData.gemModel.maxForge;
                    int maxLen = playerProfile.gameConfig.unlockForgeSlotCost.length;
                    if (maxSlot < maxLen) {
                        final int unlockCost = playerProfile.gameConfig.unlockForgeSlotCost[maxSlot];
                        screen.getContext().getPopups().showAlert(GameUtil.format("tip_unlock_gem_slot", unlockCost), new Runnable() {
                            @Override
                            public void run() {
                                // The slot count rises only when the spend succeeds, and
                                // refreshSlots then redraws the cell as unlocked; a failed spend
                                // changes nothing and shows the shortage popup instead.
                                if (playerProfile.playerData.spendDiamond(unlockCost, 11)) {
                                    playerProfile.playerData.gemModel.maxForge += 1;
                                    screen.showMessage(GameUtil.getString("tip_unlock_success"), Color.YELLOW);
                                    ServiceLocator.getContainer().getInstance(SoundPlayer2.class).playSfx("sfx_open_bosschest.mp3");
                                    refreshSlots();
                                    ((ServiceLocator) null).getContainer().getInstance(EventBus.class).post(1007, null);
                                } else
                                    screen.getContext().getPopups().showDiamondShortage();
                            }
                        });
                    }
                } else {
                    GemInfo gemInfo = slotCell.getGem();
                    // The panel is updated even for an empty slot (null gem); highlighting and
                    // stats follow only for a real gem.
                    screen.updateGem(gemInfo, 2);
                    if (gemInfo != null) {
                        slotCell.setHighlighted(true);
                        // highlightSlots recomputes every cell's background, and the later
                        // refreshSlots keeps it, because setGem resets the background only for
                        // empty cells.
                        highlightSlots(gemInfo);
                        screen.updateStats(gemInfo);
                        refreshSlots();
                    }
                }
            }
        }
    };

    public ForgeView(GemPanel screen) {
        this.screen = screen;
        buildLayout();
    }

    private void buildLayout() {
        FontAssets drawables = ServiceLocator.getContainer().getInstance(FontAssets.class);
        Skin skin = drawables.getSkin();
        Drawable bg1 = skin.newDrawable("bg1");
        UiUtils.applyDefaults(bg1);
        setBackground(bg1);

        avatar = new GemSlotWidget();
        Drawable icon = skin.getDrawable("avatar_player");
        avatar.setIcon(icon);
        avatar.addListener(clickListener);

        slotTable = new Table();
        // Each slot cell is sized 60 by 60 with 6 units between neighbours.
        slotTable.defaults().size(60).space(6);

        Table slotsWrapper = new Table();
        // title
        slotsWrapper.add(titleLabel = new Label(GameUtil.getString("text_gem_forge_slot"), drawables.getLabelStyle()))
                .colspan(3).left();
        titleLabel.setFontScale(0.8f);

        slotsWrapper.row();
        slotsWrapper.add(slotTable).padTop(7);
        // Exactly three cells are always built here; which of them are locked is decided only when
        // refreshSlots runs.
        for (int i = 0; i < 3; i++) {
            SlotCell cell = new SlotCell();
            cell.addListener(clickListener);
            slotTable.add(cell);
        }


        add(avatar).padLeft(15).padRight(6);
        add(slotsWrapper).expand().fill();
    }

    public boolean insertGem(GemInfo gem) {
        PlayerProfile playerProfile = ServiceLocator.getContainer().getInstance(PlayerProfile.class);
        // equipToForging decides where the gem goes; on failure the cells are left as they were.
        boolean success = playerProfile.playerData.gemModel.equipToForging(gem);
        if (success) {
            refreshSlots();
        }
        return success;
    }

    /**
     * Matching uses reference equality, so a distinct but equal GemInfo is not highlighted; a null
     * gem clears all highlights instead.
     */
    public void highlightSlots(GemInfo gemInfo) {
        if(gemInfo==null) {
            clearHighlights();
            return;
        }
        Array<Cell> cells = slotTable.getCells();
        for (int i = 0; i < cells.size; i++) {
            SlotCell slotCell = (SlotCell) cells.get(i).getActor();
            if (slotCell.locked) {
                slotCell.setBackground(slotCell.emptyBackground);
            } else if (slotCell.getGem() == gemInfo) {
                slotCell.setBackground(slotCell.filledBackground);
            } else {
                slotCell.setBackground(slotCell.emptyBackground);
            }
        }
    }

    /**
     * Locked cells are skipped and keep whatever background they already have.
     */
    public void clearHighlights() {
        Array<Cell> cells = slotTable.getCells();
        for (int i = 0; i < cells.size; i++) {
            SlotCell slotCell = (SlotCell) cells.get(i).getActor();
            if (!slotCell.locked) {
                slotCell.setBackground(slotCell.emptyBackground);
            }
        }
    }

    public void refreshSlots() {
        PlayerProfile playerProfile = ServiceLocator.getContainer().getInstance(PlayerProfile.class);
        GemBag gemBag = playerProfile.playerData.gemModel;
        Array<Cell> cells = slotTable.getCells();

        for (int i = 0; i < cells.size; i++) {
            SlotCell slotCell = (SlotCell) cells.get(i).getActor();
            // Cells with an index below maxForge are unlocked, e.g. maxForge 2 unlocks cells 0 and
            // 1 and locks cell 2; forging[i] is a key that the bag resolves to a GemInfo.
            if (i < gemBag.maxForge) {
                GemInfo gemInfo = gemBag.getGem(gemBag.forging[i]);
                slotCell.setLocked(false);
                slotCell.setGem(gemInfo);
            } else {
                slotCell.setLocked(true);
            }
        }
        // The avatar refreshes its own equipped display alongside the slots.
        avatar.updateEquipped();
    }


    /**
     * One forge slot: it shows a gem icon with a level label, or a lock sprite when locked, and
     * swaps between an empty and a filled background for highlighting.
     */
    class SlotCell extends Table implements Touchable2 {
        Image icon;
        Label levelLabel;
        boolean locked;
        GemInfo gem;

        Sprite lockIcon;
        Drawable emptyBackground;
        Drawable filledBackground;

        public SlotCell() {
            FontAssets drawables = ServiceLocator.getContainer().getInstance(FontAssets.class);
            Skin skin = drawables.getSkin();

            // Both backgrounds get the same 4-unit padding so the icon sits at the same inset
            // whether or not the cell is highlighted.
            this.emptyBackground = skin.newDrawable("slot_forging");
            emptyBackground.setTopHeight(4);
            emptyBackground.setBottomHeight(4);
            emptyBackground.setLeftWidth(4);
            emptyBackground.setRightWidth(4);

            this.filledBackground = skin.newDrawable("bag_cell_bg2");
            filledBackground.setTopHeight(4);
            filledBackground.setBottomHeight(4);
            filledBackground.setLeftWidth(4);
            filledBackground.setRightWidth(4);

            setBackground(emptyBackground);

            add(icon = new Image()).center();

            levelLabel = new Label("", drawables.getLabelStyle());
            levelLabel.setFontScale(0.6f);
            // The label is a free child rather than a table cell, so layout positions it by hand.
            addActor(levelLabel);
            UiUtils.applyDefaults(this);
        }

        public void setGem(GemInfo gemInfo) {
            this.gem = gemInfo;
            if (gemInfo == null) {
                icon.setVisible(false);
                levelLabel.setVisible(false);
                setBackground(emptyBackground);
            } else {
                PlayerProfile playerProfile = ServiceLocator.getContainer().getInstance(PlayerProfile.class);
                // The icon name comes from the artifact table entry looked up by the gem's nameId.
                ArtifactEntry entry = playerProfile.gemNames.getEntry(gemInfo.nameId);
                FontAssets drawables = ServiceLocator.getContainer().getInstance(FontAssets.class);
                Skin skin = drawables.getSkin();
                icon.setDrawable(skin.getDrawable(entry.icon));
                icon.setVisible(true);

                levelLabel.setText(GameUtil.format("tip_lv_en",gemInfo.powerState.getValue()));
                levelLabel.pack();
                levelLabel.setVisible(true);
            }
        }

        public void setLocked(boolean value) {
            this.locked = value;
            if (locked) {
                // The lock sprite is loaded lazily on the first lock and then kept; unlocking does
                // not discard it, because draw checks locked before drawing it.
                if (lockIcon == null) {
                    FontAssets drawables = ServiceLocator.getContainer().getInstance(FontAssets.class);
                    Skin skin = drawables.getSkin();
                    lockIcon = skin.getSprite("icon_lock");
                    lockIcon.setSize(26, 34);
                }
                // Locking hides the icon and label but keeps the gem reference, so getGem still
                // returns it.
                icon.setVisible(false);
                levelLabel.setVisible(false);
            }
        }

        public GemInfo getGem() {
            return gem;
        }


        @Override
        public void draw(Batch batch, float parentAlpha) {
            super.draw(batch, parentAlpha);
            if (lockIcon != null) {
                if (locked) {
                    // The sprite is centred from the current bounds on each frame, e.g. a 60 by 60
                    // cell with a 26 by 34 sprite gives offsets of 17 and 13.
                    lockIcon.setPosition(getX() + (getWidth() - lockIcon.getWidth()) / 2, getY() + (getHeight() - lockIcon.getHeight()) / 2);
                    lockIcon.draw(batch, parentAlpha);
                }
            }
        }

        @Override
        public void layout() {
            super.layout();
            // The label is centred horizontally and placed 2 units above the cell's bottom edge.
            levelLabel.setPosition((getWidth() - levelLabel.getWidth()) / 2, 2);
        }

        @Override
        public boolean onTouch(InputEvent event, int pointer) {
            // Returning false leaves the touch unconsumed, so clicks reach the shared
            // ClickListener.
            return false;
        }

        @Override
        public Rectangle getHitBounds() {
            return UiUtils.hitBounds(this);
        }

        /**
         * Only the background changes; the icon and lock state are left as they are.
         */
        public void setHighlighted(boolean value) {
            setBackground(value ? filledBackground : emptyBackground);
        }
    }
}
