/*
 * Lets the player choose which pet is stored as flmModel.currentDragon, from a vertically
 * scrolling GridGroup of twelve reusable PetCards. refreshPets fills the cards in store order from
 * category-3 items whose pet is not petType 2, and hides the cards left over. Each card keeps its
 * PetInfo as its user object. The one shared click listener reads it, so setPet must have run on a
 * card before a click is handled. On a click, swordsman prestige is compared with the pet's
 * unlockPrestige. If high enough, the pet id is stored, the dialog hides, TravelTimeDialog
 * refreshes if it exists, and event 1007 is posted.
 */
package app.ui.dialog;

import app.assets.BitFlags;
import app.assets.FontAssets;
import app.assets.PlayerProfile;
import app.assets.PopupManager;
import di.EventBus;
import di.ServiceLocator;
import app.data.table.AvatarTable.AvatarInfo;
import app.data.table.PetTable2.PetInfo;
import app.data.table.PetTable2.PetLevel;
import app.data.table.StoreConfigs.StoreItem;
import app.graphics.Shaders;
import app.ui.ShaderImage;
import app.ui.grid.GridGroup;
import app.util.UiUtils;
import com.badlogic.gdx.graphics.g2d.Batch;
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
import game.skill.GameUtil;
import ui.touch.Touchable2;

public class PetSelectDialog extends BaseConfirmDialog {

    PopupManager game;
    ScrollPane scroll;
    GridGroup grid;


    /**
     * All twelve cards share this listener. getListenerActor returns the card it is attached to,
     * not the child actually touched. Only prestige is checked here; ownership only affects the
     * gray drawing set up in setPet.
     */
    ClickListener clickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            PetInfo pet = (PetInfo) event.getListenerActor().getUserObject();
            PlayerProfile playerProfile = ServiceLocator.instance().getInstance(PlayerProfile.class);
            int prestige = playerProfile.playerData.swordsman.getPrestige();
            if (prestige < pet.unlockPrestige) {
                GameUtil.showTip(GameUtil.format("tip_pet_unlock_at_swordman_prestige", pet.unlockPrestige));
                return;
            }
            // The choice is stored before the travel time dialog refreshes, so that refresh can
            // read the new pet.
            playerProfile.playerData.flmModel.currentDragon = pet.petId;
            hide();
            TravelTimeDialog d = game.travelTimeDialog;
            if (d != null) {
                d.refresh();
            }
            ServiceLocator.instance().getInstance(EventBus.class).post(1007, null);
        }
    };


    public PetSelectDialog(PopupManager p) {
        super(p.getSkin());
        game = p;
        build();
    }


    private void build() {
        FontAssets fontAssets = ServiceLocator.instance().getInstance(FontAssets.class);
        //create a table as the content of the dialog
        Table content = new Table();
        grid = new GridGroup(6, 2, true);
        grid.setSpacing(20, 10);
        // The twelve cards are created once and reused by refreshPets, so at most twelve pets can
        // appear.
        for (int i = 0; i < 12; i++) {
            PetCard petCard = new PetCard();
            petCard.addListener(clickListener);
            grid.addActor(petCard);
        }
        scroll = new ScrollPane(grid);
        // Horizontal scrolling is disabled and vertical scrolling is kept.
        scroll.setScrollingDisabled(true, false);
        content.add(scroll).size(700, 500);

        setContent(content, 80, 40, 10, 40);
        resetButtons();
        setMinSize(760, 600);
        setMessage(GameUtil.getText("title_choose_pet"));
        // result is overridden with an empty body, so this button's result triggers no selection
        // change in this class.
        okButton.setText(GameUtil.getText("text_remove"));
    }


    /**
     * Example: store items with categories 3, 1, 3 and 3, where the third item's pet has petType
     * 2. Card 0 gets the first item's pet and card 1 gets the fourth item's pet. Cards 2 to 11 are
     * hidden.
     */
    public void refreshPets(int t) {
        PlayerProfile playerProfile = ServiceLocator.instance().getInstance(PlayerProfile.class);

        Array<Actor> cards = grid.getChildren();
        Array<StoreItem> items = playerProfile.stores.getItems();
        int petCardIndex = 0;

        for (int i = 0; i < items.size; i++) {
            StoreItem ware = items.get(i);
            if (ware.category != 3) continue;
            PetInfo pet = playerProfile.pets.getPet(ware.parami1);
            if (pet.petType == 2) {
                continue;
            }
            // Past twelve eligible pets the loop keeps going but skips the extras, so petCardIndex
            // stops at cards.size.
            if (petCardIndex >= cards.size) continue;
            PetCard card = (PetCard) cards.get(petCardIndex);
            card.setPet(pet);
            card.setVisible(true);
            petCardIndex++;
        }

        for (int i = petCardIndex; i< cards.size; i++) {
            cards.get(i).setVisible(false);
        }
    }


    public void resetScroll() {
        // Scroll position 0 returns the pane to the top of the grid.
        scroll.setScrollY(0);
    }


    @Override
    protected void result(Object object) {

    }


    /**
     * Shows an avatar on the left and a stat panel on the right with level, hp and attack, plus a
     * badge placed at a fixed point over that panel. The "Lv. 10", "1980" and "250" texts are
     * placeholders that setPet replaces.
     */
    private class PetCard extends Table implements Touchable2 {

        PetAvatar avatar;
        Label levelLabel;
        Label hpLabel;
        Label attackLabel;
        ShaderImage badge;


        public PetCard() {
            FontAssets fontAssets = ServiceLocator.instance().getInstance(FontAssets.class);
            Skin skin = fontAssets.getSkin();

            Drawable drawable = skin.newDrawable("skill_info_bg");
            UiUtils.prepare(drawable);
            setBackground(drawable);

            add(avatar = new PetAvatar()).size(77, 63).center().padLeft(15);
            Table infoTable = new Table();
            drawable = skin.newDrawable("hpdmg_bg");
            UiUtils.prepare(drawable);
            infoTable.setBackground(drawable);
            infoTable.add().width(40);
            infoTable.add(levelLabel = new Label("Lv. 10", fontAssets.getLabelStyle())).colspan(2).left().padLeft(10);
            levelLabel.setFontScale(0.7f);
            infoTable.add().expandX();

            infoTable.row();

            infoTable.add().width(40);
            infoTable.add(new Image(skin.getDrawable("hp"), Scaling.fit)).size(30);
            infoTable.add(hpLabel = new Label("1980", fontAssets.getLabelStyle())).padLeft(15);
            hpLabel.setFontScale(0.6f);
            infoTable.add().expandX();

            infoTable.row();

            infoTable.add().width(40);
            infoTable.add(new Image(skin.getDrawable("sword_icon"), Scaling.fit)).size(30).padLeft(10);
            infoTable.add(attackLabel = new Label("250", fontAssets.getLabelStyle())).padLeft(15);
            attackLabel.setFontScale(0.6f);
            infoTable.add().expandX();
            add(infoTable).expand().fill().pad(10);


            // addActor puts the badge outside the table's cells, so it keeps its own 50x50 size at
            // (170, 20) instead of being laid out.
            infoTable.addActor(badge = new ShaderImage(skin.getDrawable("badge_ic_rock"), Scaling.fit));
            badge.setSize(50, 50);
            badge.setPosition(170, 20);

            // Transform must be on for setScale to scale the card's children when it draws, which
            // gives the press effect.
            setTransform(true);
            addListener(new ClickListener() {

                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // The origin is reset on every press so the shrink to 0.9 stays centered, even
                    // if layout has since changed the card's size.
                    setOrigin(getWidth() /2, getHeight() /2);
                    setScale(0.9f);
                    return super.touchDown(event, x, y, pointer, button);
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    setScale(1);
                    super.touchUp(event, x, y, pointer, button);
                }
            });

            UiUtils.prepare(this);
        }


        public void setPet(PetInfo pet) {
            FontAssets fontAssets = ServiceLocator.instance().getInstance(FontAssets.class);
            PlayerProfile playerProfile = ServiceLocator.instance().getInstance(PlayerProfile.class);
            Skin skin = fontAssets.getSkin();
            // When there is no current level, the first level is used, so each pet needs at least
            // one entry in levels.
            PetLevel level = pet.getCurrentLevel();
            if (level == null) {
                level = pet.levels.get(0);
            }
            AvatarInfo avatarInfo = playerProfile.resources.getAvatar(level.resId);
            int prestige = playerProfile.playerData.swordsman.getPrestige();

            setUserObject(pet);
            avatar.setDrawable(skin.getDrawable(avatarInfo.avatar));
            levelLabel.setText(GameUtil.format("tip_lv", level.level));
            hpLabel.setText(GameUtil.formatNumberShort(pet.getHealthOutput()));
            attackLabel.setText(GameUtil.formatNumberShort(pet.getDamageOutput()));
            // The badge shows only when flag 1024 is set. Its shader is turned on when the player
            // does not have the badge for that entry's petId.
            if (BitFlags.hasFlag(1024)) {
                badge.setVisible(true);
                PetSkillTable.SkillEntry entry = playerProfile.badges.getEntry(pet.petId);
                badge.setDrawable(skin.getDrawable(entry.icon));
                badge.setShaderEnabled(!playerProfile.playerData.hasBadge(entry.petId));
            } else {
                badge.setVisible(false);
            }

            // A pet counts as locked if prestige is below unlockPrestige or if it is not owned.
            // Either case draws the avatar gray.
            avatar.selected = prestige < pet.unlockPrestige || !pet.isOwned();
        }


        @Override
        public Rectangle getHitBounds() {
            return UiUtils.getBounds(this);
        }


        @Override
        public boolean onTouch(InputEvent event, int pointer) {
            return false;
        }
    }


    private class PetAvatar extends Table {

        ShaderImage image;
        boolean selected;


        public PetAvatar() {
            Skin skin = ServiceLocator.instance().getInstance(FontAssets.class).getSkin();
            setBackground(skin.getDrawable("avatar_bg"));
            add(image = new ShaderImage(skin.getDrawable("avatar_dragon_red"), Scaling.fit)).expand().center().pad(2);
            UiUtils.prepare(this);
        }


        @Override
        public void draw(Batch batch, float parentAlpha) {
            // The gray shader is set only for this actor's draw and then reset to null, so later
            // actors draw with the batch's default shader.
            if (selected) {
                batch.setShader(Shaders.grayShader);
                super.draw(batch, parentAlpha);
                batch.setShader(null);
            } else {
                super.draw(batch, parentAlpha);
            }
        }


        public void setDrawable(Drawable drawable) {
            // A null drawable hides the image instead of clearing it, and a later non-null
            // drawable shows it again.
            if (drawable == null) {
                this.image.setVisible(false);
            } else {
                this.image.setVisible(true);
                this.image.setDrawable(drawable);
            }
        }
    }
}
