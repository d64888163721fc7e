/*
 * Lets the player choose which character receives a gem. setPet records the gem and rebuilds a
 * scrolling grid of pooled cards: the hero card first, then the bindDragon card when player flag
 * 16 is set, then each owned pet. The pool's factory gives every new card the same click listener.
 * That listener reads the clicked card's user object, stores the selected gem's id in the matching
 * slot of the gem model, refreshes gem power, hides the dialog and posts event 1007. setPet must
 * run before any card is clicked with a bound user object, because the listener reads
 * selectedPet.id.
 */
package app.ui.dialog;

import app.artifact.GemPowerManager;
import app.artifact.GemBag.GemInfo;
import app.assets.FontAssets;
import app.assets.PlayerProfile;
import app.assets.PopupManager;
import app.assets.SoundPlayer2;
import app.data.table.ArtifactTable3.ArtifactEntry;
import app.data.table.AvatarTable.AvatarInfo;
import app.data.table.PetTable;
import app.data.table.PetTable2.PetInfo;
import app.data.table.PetTable2.PetLevel;
import app.data.table.TowerConfigs.TowerLevel;
import game.skill.GameUtil;
import di.EventBus;
import di.ServiceLocator;
import app.ui.grid.GridGroup;
import app.graphics.Shaders;
import ui.touch.Touchable2;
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
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Scaling;

/**
 * 选择宠物
 */
public class PetPickDialog extends BaseConfirmDialog {
    /**
     * Used after a click to reach pauseDialog and tell it this dialog is hidden.
     */
    PopupManager context;
    /**
     * Holds only PetCardWidget children; refreshPets relies on this when it casts each child back
     * before returning it to the pool.
     */
    GridGroup petGrid;
    ScrollPane scrollPane;

    public PetPickDialog(PopupManager context) {
        super(context.getSkin());
        this.context = context;
        buildLayout();
    }

    private void buildLayout() {
        FontAssets fontAssets = ServiceLocator.getDefault().getInstance(FontAssets.class);
        Skin skin = fontAssets.getSkin();

        Table contentTable = new Table();
        // Pre-fills the grid with four unbound pooled cards so the scroll pane has content before
        // the first setPet. Those cards have no user object, so clicking one only plays the sound
        // and closes the dialog.
        petGrid = new GridGroup(8, 2, true);
        petGrid.setSpacing(20, 10);
        for (int i = 0; i < 4; i++) {
            petGrid.addActor(cardPool.obtain());
        }

        scrollPane = new ScrollPane(petGrid);
        // The first argument turns off horizontal scrolling, so the grid scrolls only vertically
        // inside the fixed 700 by 500 cell.
        scrollPane.setScrollingDisabled(true, false);
        contentTable.add(scrollPane).size(700, 500);

        setContent(contentTable, 80, 40, 10, 40);
        removeButtons(false, true);
        setMinSize(760, 600);
        setMessage(GameUtil.getString("title_choose_pet"));
        okButton.setText(GameUtil.getString("text_remove"));
    }

    /**
     * Left empty on purpose, so the inherited button result path does nothing here; every
     * selection goes through cardClickListener instead.
     */
    @Override
    protected void result(Object object) {
    }

    /**
     * Stays null until setPet is called; the click listener dereferences it whenever the card has
     * a user object.
     */
    GemInfo selectedPet;

    /**
     * Scrolling back to 0 first means a reused dialog opens at the top of the list and not where
     * the last visit left off.
     */
    public void setPet(GemInfo pet) {
        this.selectedPet = pet;
        scrollPane.setScrollY(0);
        refreshPets();
    }

    /**
     * Every current card goes back to the pool before clear(), so the obtain calls below reuse
     * those cards instead of allocating new ones. Clearing first would drop the children list and
     * leave the old cards unreachable. The cards are added in a fixed order: hero, then the
     * flag-gated card, then owned pets in the IntMap's iteration order, which is not sorted by id.
     */
    public void refreshPets() {
        PlayerProfile playerProfile = ServiceLocator.getDefault().getInstance(PlayerProfile.class);
        Array<Actor> children = petGrid.getChildren();
        for (int i = 0; i < children.size; i++) {
            PetCardWidget widget = (PetCardWidget) children.get(i);
            cardPool.free(widget);
        }
        petGrid.clear();

        IntMap<PetInfo> allPets = playerProfile.pets.getPets();

        PetCardWidget card = cardPool.obtain();
        card.bindHero();
        petGrid.addActor(card);

        // Without flag 16 the grid holds only the hero card and the owned pets.
        if (playerProfile.playerData.hasUfFlag(16)) {
            PetCardWidget dragonCard = cardPool.obtain();
            dragonCard.bindDragon();
            petGrid.addActor(dragonCard);
        }

        for (PetInfo petInfo : allPets.values()) {
            // Unowned pets get no card at all; the grid skips them rather than showing them
            // disabled.
            if (petInfo.isOwned()) {
                card = cardPool.obtain();
                card.bindPet(petInfo);
                petGrid.addActor(card);
            }
        }
    }

    /**
     * The listener is attached only when the pool creates a card, and freed cards keep it, so
     * reuse never stacks listeners. Field initializers run before the constructor body, so
     * cardClickListener is already assigned when buildLayout makes the first obtain.
     */
    Pool<PetCardWidget> cardPool = new Pool<PetCardWidget>() {
        @Override
        protected PetCardWidget newObject() {
            PetCardWidget card = new PetCardWidget();
            card.addListener(cardClickListener);
            return card;
        }
    };

    /**
     * The type of the clicked card's user object decides which slot receives the gem: a PetInfo
     * equips that pet, a PetTable.PetLevel equips the hero, and a TowerLevel equips the swordman. A card
     * with no user object still closes the dialog without changing anything.
     */
    ClickListener cardClickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // getListenerActor is the card that owns this listener, not the deepest child that was
            // hit, so the cast holds even when the touch lands on a label or image.
            Actor listenerActor = event.getListenerActor();
            Object userObject = ((PetCardWidget) listenerActor).getUserObject();

            if (userObject != null) {
                PlayerProfile playerProfile = ServiceLocator.getDefault().getInstance(PlayerProfile.class);
                if (userObject instanceof PetInfo) {
                    PetInfo petInfo = (PetInfo) userObject;
                    // The entry is keyed by petId, so putting a pet that already has an entry
                    // replaces that pet's earlier gem id.
                    playerProfile.playerData.gemModel.petEquipped.put(petInfo.petId, selectedPet.id);
                } else if (userObject instanceof PetTable.PetLevel) {
                    playerProfile.playerData.gemModel.heroEquipped = selectedPet.id;
                } else if (userObject instanceof TowerLevel) {
                    playerProfile.playerData.gemModel.swordmanEquipped = selectedPet.id;
                }

                // Gem power is recomputed only when a slot was written; unbound cards skip it.
                ServiceLocator.getDefault().getInstance(GemPowerManager.class).refreshStates();
            }
            // The click sound, hide, pauseDialog notification and event 1007 run for every click,
            // whether or not a slot changed.
            ServiceLocator.getDefault().getInstance(SoundPlayer2.class).playClick();
            hide();
            context.pauseDialog.onHidden();
            ServiceLocator.getDefault().getInstance(EventBus.class).post(1007, null);
        }
    };

    /**
     * A reusable card. After each obtain, a bind method must set the user object that the click
     * listener dispatches on. Each of the three bind methods rewrites the avatar, all three labels
     * and the badge, so nothing carries over from a card's earlier use.
     */
    private class PetCardWidget extends Table implements Touchable2 {
        AvatarWidget avatar;
        Label levelLabel;
        Label hpLabel;
        Label damageLabel;
        Image badgeImage;

        public PetCardWidget() {
            FontAssets fontAssets = ServiceLocator.getDefault().getInstance(FontAssets.class);
            Skin skin = fontAssets.getSkin();
            // newDrawable gives each card its own copy rather than the skin's shared drawable
            // instance.
            Drawable drawable = skin.newDrawable("skill_info_bg");
            UiUtils.track(drawable);
            setBackground(drawable);

            this.avatar = new AvatarWidget();
            add(avatar).size(77, 63).center().padLeft(15);

            Table propTable = new Table();
            Drawable bg = skin.newDrawable("hpdmg_bg");
            UiUtils.track(bg);
            propTable.setBackground(bg);
            // Each row starts with a 40-wide empty cell and ends with an expandX filler, which
            // keeps the icon and value columns against the left side of the stat panel. The level
            // label uses colspan 2 to cover the icon and value columns.
            propTable.add().width(40);
            propTable.add(this.levelLabel = new Label("Lv. 10", fontAssets.getLabelStyle()))
                    .colspan(2).left().padLeft(10);
            levelLabel.setFontScale(0.7f);
            propTable.add().expandX();

            propTable.row();
            propTable.add().width(40);
            Image image = new Image(skin.getDrawable("hp"), Scaling.fit);
            propTable.add(image).size(30);
            this.hpLabel = new Label("1980", fontAssets.getLabelStyle());
            propTable.add(hpLabel).padLeft(15);
            hpLabel.setFontScale(0.6f);
            propTable.add().expandX();

            propTable.row();
            propTable.add().width(40);
            image = new Image(skin.getDrawable("sword_icon"), Scaling.fit);
            propTable.add(image).size(30).padLeft(10);
            this.damageLabel = new Label("250", fontAssets.getLabelStyle());
            propTable.add(damageLabel).padLeft(15);
            damageLabel.setFontScale(0.6f);
            propTable.add().expandX();

            add(propTable).expand().fill().pad(10);

            this.badgeImage = new Image(skin.getDrawable("badge_ic_rock"), Scaling.fit);
            // The badge is added as a plain child, not as a table cell, so the layout ignores it
            // and its fixed 50 by 50 size at 150,20 overlays the panel.
            propTable.addActor(badgeImage);
            badgeImage.setSize(50, 50);
            badgeImage.setPosition(150, 20);

            // Transform must be on for the press scale below to affect how the card is drawn;
            // without it the Group draws its children unscaled.
            setTransform(true);
            addListener(new ClickListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // The origin is set at each press because the card's size is known only after
                    // layout. Scaling to 0.9 then shrinks the card toward its centre, and touchUp
                    // puts it back to 1.0.
                    PetCardWidget.this.setOrigin(PetCardWidget.this.getWidth() / 2, PetCardWidget.this.getHeight() / 2);
                    PetCardWidget.this.setScale(0.9f);
                    return super.touchDown(event, x, y, pointer, button);
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    PetCardWidget.this.setScale(1.0f);
                    super.touchUp(event, x, y, pointer, button);
                }
            });
            UiUtils.track(this);
        }

        @Override
        public boolean onTouch(InputEvent event, int pickCount) {
            return false;
        }

        public void bindPet(PetInfo petInfo) {
            FontAssets fontAssets = ServiceLocator.getDefault().getInstance(FontAssets.class);
            PlayerProfile playerProfile = ServiceLocator.getDefault().getInstance(PlayerProfile.class);
            Skin skin = fontAssets.getSkin();
            // getCurrentLevel can return null, so the first level is used as a fallback; the
            // avatar and level label always get a level to show.
            PetLevel petLevel = petInfo.getCurrentLevel();
            if (petLevel == null) {
                petLevel = petInfo.levels.get(0);
            }

            // The avatar is looked up by the level's resId value.
            AvatarInfo avatarInfo = playerProfile.resources.getAvatar(petLevel.resId);

            setUserObject(petInfo);
            avatar.setDrawable(skin.getDrawable(avatarInfo.avatar));
            levelLabel.setText(GameUtil.getString("tip_lv", petLevel.level));
            // Unlike the avatar and level, the HP and damage values come from the PetInfo itself
            // and not from the chosen level.
            hpLabel.setText(GameUtil.formatNumberShort(petInfo.getHealthOutput()));
            damageLabel.setText(GameUtil.formatNumberShort(petInfo.getDamageOutput()));

            // The badge shows only when the gem model has a gem for this pet. Otherwise it is
            // hidden, so a reused card bound to another slot drops its old badge.
            GemInfo gemInfo = playerProfile.playerData.gemModel.getPetGem(petInfo.petId);
            if (gemInfo != null) {
                ArtifactEntry artifactEntry = playerProfile.gemNames.getEntry(gemInfo.nameId);
                this.badgeImage.setVisible(true);
                this.badgeImage.setDrawable(skin.getDrawable(artifactEntry.icon));
            } else {
                this.badgeImage.setVisible(false);
            }
        }

        @Override
        public Rectangle getHitBounds() {
            return UiUtils.track((Actor) this);
        }

        /**
         * Binds the card to the hero's table row at the player's current hero level. Setting a
         * PetTable.PetLevel as the user object is what routes a click on this card to
         * heroEquipped.
         */
        public void bindHero() {
            FontAssets fontAssets = ServiceLocator.getDefault().getInstance(FontAssets.class);
            PlayerProfile playerProfile = ServiceLocator.getDefault().getInstance(PlayerProfile.class);
            Skin skin = fontAssets.getSkin();

            int index = playerProfile.playerData.getHeroLevel();
            PetTable.PetLevel petLevel = playerProfile.heroes.getLevel(index);
            AvatarInfo avatarInfo = playerProfile.resources.getAvatar(petLevel.resId);

            setUserObject(petLevel);
            avatar.setDrawable(skin.getDrawable(avatarInfo.avatar));
            levelLabel.setText(GameUtil.getString("tip_lv", petLevel.level));
            hpLabel.setText(GameUtil.formatNumberShort(petLevel.hp));
            damageLabel.setText(GameUtil.formatNumberShort(petLevel.damage));

            GemInfo gemInfo = playerProfile.playerData.gemModel.getHeroGem();
            if (gemInfo != null) {
                ArtifactEntry artifactEntry = playerProfile.gemNames.getEntry(gemInfo.nameId);
                this.badgeImage.setVisible(true);
                this.badgeImage.setDrawable(skin.getDrawable(artifactEntry.icon));
            } else {
                this.badgeImage.setVisible(false);
            }
        }

        /**
         * Binds the card to the swordsman's TowerLevel at its current level, with the avatar taken
         * from roleId. The TowerLevel user object routes a click on this card to swordmanEquipped.
         */
        public void bindDragon() {
            FontAssets fontAssets = ServiceLocator.getDefault().getInstance(FontAssets.class);
            PlayerProfile playerProfile = ServiceLocator.getDefault().getInstance(PlayerProfile.class);
            Skin skin = fontAssets.getSkin();

            int id = playerProfile.playerData.swordsman.getLevel();
            TowerLevel towerLevel = playerProfile.getSwordman().getByLevel(id);
            AvatarInfo avatarInfo = playerProfile.resources.getAvatar(towerLevel.roleId);
            avatar.setDrawable(skin.getDrawable(avatarInfo.avatar));

            setUserObject(towerLevel);
            GemInfo gemInfo = playerProfile.playerData.gemModel.getSwordmanGem();

            levelLabel.setText(GameUtil.getString("tip_lv", towerLevel.level));
            hpLabel.setText(GameUtil.formatNumberShort(towerLevel.hp));
            damageLabel.setText(GameUtil.formatNumberShort(towerLevel.damage));

            if (gemInfo != null) {
                ArtifactEntry artifactEntry = playerProfile.gemNames.getEntry(gemInfo.nameId);
                this.badgeImage.setVisible(true);
                this.badgeImage.setDrawable(skin.getDrawable(artifactEntry.icon));
            } else {
                this.badgeImage.setVisible(false);
            }
        }
    }

    /**
     * A framed avatar image that can be drawn through the gray shader when grayscale is true.
     */
    private class AvatarWidget extends Table {
        Image avatar;
        boolean grayscale;

        public AvatarWidget() {
            Skin skin = ServiceLocator.getDefault().getInstance(FontAssets.class).getSkin();
            setBackground(skin.getDrawable("avatar_bg"));
            avatar = new Image(skin.getDrawable("avatar_dragon_red"), Scaling.fit);
            add(avatar).expand().center().pad(5f);
            UiUtils.track(this);
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            // The gray shader covers only this widget's subtree. Setting it back to null restores
            // the batch's default shader for the actors drawn after it.
            if (grayscale) {
                batch.setShader(Shaders.grayShader);
                super.draw(batch, parentAlpha);
                batch.setShader(null);
            } else {
                super.draw(batch, parentAlpha);
            }
        }

        public void setDrawable(Drawable drawable) {
            // A null drawable hides the image instead of leaving a stale or empty picture showing.
            if (drawable == null) {
                avatar.setVisible(false);
            } else {
                avatar.setVisible(true);
                avatar.setDrawable(drawable);
            }
        }
    }
}
