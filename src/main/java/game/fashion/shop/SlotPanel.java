/*
 * Lists the attribute bonuses of the player's owned dresses in five fixed slot rows inside a
 * vertically scrolling column under a localized title. refresh binds owned dress ids, in order, to
 * the slots and hides the rest. Each slot shows the dress thumbnail and its formatted attribute
 * text. A help icon placed over the layout opens the dress tip dialog through the FashionPanel's
 * context.
 */
package game.fashion.shop;

import app.assets.FontAssets;
import app.assets.PlayerProfile;
import app.data.table.ShopTable;
import app.util.UiUtils;
import di.ServiceLocator;
import game.skill.GameUtil;
import ui.touch.TouchImage;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.Scaling;

public class SlotPanel extends Table {
    Table slots;
    ScrollPane scrollPane;
    Image helpImage;
    ClickListener emptyListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            ShopTable.ShopItem item = ((SlotCell) event.getListenerActor()).item;
        }
    };

    FashionPanel parent;

    public SlotPanel(FashionPanel parent) {
        this.parent = parent;
        build();
    }

    private void build() {
        FontAssets assets = ServiceLocator.getContainer().getInstance(FontAssets.class);
        Skin skin = assets.getSkin();
        Drawable bg = skin.newDrawable("bg2");
        UiUtils.prepareDrawable(bg);
        setBackground(bg);

        Label titleLabel = new Label(GameUtil.localize("tip_fashion_add"), assets.getLabelStyle());
        add(titleLabel).expandX().center().height(34);
        titleLabel.setFontScale(.8f);
        titleLabel.setAlignment(Align.center);

        row();
        slots = new Table();
        slots.defaults().expandX().fillX().height(45).space(4);
        slots.pad(10, 6, 10, 6);
        slots.top();
        // Exactly five slots are made here, and refresh never adds more.
        for (int i = 0; i < 5; i++) {
            SlotCell cell = new SlotCell();
            cell.addListener(emptyListener);
            slots.add(cell);
            slots.row();
        }

        scrollPane = new ScrollPane(slots);
        add(scrollPane).expand().fill();
        scrollPane.setScrollingDisabled(true, false);

        helpImage = new TouchImage(skin.getDrawable("ic_help"));
        helpImage.pack();
        // Added with addActor rather than add, so it sits at this fixed local position and the
        // table layout does not place it.
        helpImage.setPosition(15, 240);
        helpImage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                parent.getContext().getPopups().showDressTipDialog();
            }
        });
        addActor(helpImage);
    }

    /**
     * With 3 owned dresses, slots 0 to 2 are bound and shown and slots 3 and 4 are hidden; with 7,
     * the first five are shown and the last two ids get no slot. Until the first refresh, all five
     * slots stay visible with their initial thumbnail.
     */
    public void refresh() {
        PlayerProfile profile = ServiceLocator.getContainer().getInstance(PlayerProfile.class);
        IntArray ids = profile.playerData.dresses;
        Array<Cell> cells = slots.getCells();
        for (int i = 0, size = ids.size; i < size; i++) {
            // Ids beyond the slot count are skipped.
            if (i < cells.size) {
                SlotCell cell = (SlotCell) cells.get(i).getActor();
                int itemId = ids.get(i);
                ShopTable.ShopItem item = profile.dresses.getItem(itemId);
                cell.setVisible(true);
                cell.bind(item);
            }
        }
        // Starts at the owned count; when that is five or more, the loop body never runs.
        for (int i = ids.size, size = cells.size; i < size; i++) {
            Actor actor = cells.get(i).getActor();
            actor.setVisible(false);
        }
    }

    /**
     * Starts with the "dress_thumb_nanshen" thumbnail and empty text until bind replaces them.
     */
    private class SlotCell extends Table {
        ShopTable.ShopItem item;
        Image thumb;
        Label nameLabel;

        public SlotCell() {
            FontAssets assets = ServiceLocator.getContainer().getInstance(FontAssets.class);
            Skin skin = assets.getSkin();
            Drawable bg = skin.newDrawable("bg_cover_brown");
            UiUtils.prepareDrawable(bg);
            setBackground(bg);

            defaults().space(5).center().expandY();
            pad(5, 15, 5, 15);
            add(thumb = new Image(skin.getDrawable("dress_thumb_nanshen"), Scaling.fit)).size(30);
            add(nameLabel = new Label("", assets.getLabelStyle())).expandX().left().padLeft(6);
            nameLabel.setFontScale(.7f);
            nameLabel.setColor(Color.YELLOW);

            UiUtils.prepareActor(this);
        }

        /**
         * Expects a non-null item; the label shows the attribute text with the value multiplied by
         * 100 and rounded, as on the shop cards.
         */
        private void bind(ShopTable.ShopItem item) {
            this.item = item;
            FontAssets assets = ServiceLocator.getContainer().getInstance(FontAssets.class);
            Skin skin = assets.getSkin();
            thumb.setDrawable(skin.getDrawable(item.thumb));
            nameLabel.setText(GameUtil.formatText(item.attrName, Math.round(item.attrValue * 100)));
        }
    }
}
