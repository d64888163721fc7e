/*
 * Shows a scrollable grid of pet cards so the player can choose which pet fills a lineup slot or
 * the assistant role, and its confirm button clears that slot instead. populate(slot) returns
 * every card to a shared pool and then re-adds cards for the pets that pass that slot's filters;
 * each card carries its PetInfo as its user object. The shared cardListener reads selectSlot and
 * selectMode, writes the chosen pet id into PlayerData, refreshes the affected panels, hides the
 * dialog and posts event 1007. result() runs the same slot switch but writes 0. The cardListener
 * only assigns to the right slot if populate ran with that slot first.
 */
package app.ui.dialog;

import app.artifact.PlayerData;
import app.assets.BitFlags;
import app.assets.FontAssets;
import app.assets.PlayerProfile;
import app.assets.PopupManager;
import app.data.table.AvatarTable;
import app.data.table.PetTable2;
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
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Scaling;
import di.EventBus;
import di.ServiceLocator;
import game.skill.GameUtil;
import ui.touch.Touchable2;

public class PetSelectDialog3 extends BaseConfirmDialog {


    /**
     * Chooses the branch in cardListener: 1 assigns the pet to selectSlot and 2 sets the
     * foreign-land current dragon. populate sets it to 1.
     */
    int selectMode;

    /**
     * Recycles SkillCard instances across populate calls. newObject reads cardListener only when
     * it runs, and the first obtain happens in buildLayout from the constructor, after every field
     * initializer has finished. Each card gets the listener once at creation and keeps it while
     * pooled.
     */
    Pool<SkillCard> cardPool = new Pool<SkillCard>() {
        @Override
        protected SkillCard newObject() {
            SkillCard card = new SkillCard();
            card.addListener(cardListener);
            return card;
        }
    };

    /**
     * Holds the pet cards. populate frees its children back to cardPool before clearing it.
     */
    GridGroup petGrid;

    ScrollPane scrollPane;


    /**
     * Slot being edited. 1, 2 and 3 map to top, middle and bottom, or to their *2 fields in
     * foreign land, and -1 means the assistant. Both switches ignore any other value.
     */
    int selectSlot;

    PopupManager screen;

    public PetSelectDialog3(PopupManager screen) {
        super(screen.getSkin());

        this.screen = screen;
        buildLayout();
    }


    private void buildLayout() {
        ServiceLocator.get().getInstance(FontAssets.class).getSkin();

        Table table = new Table();


        petGrid = new GridGroup(7,2,true);
        petGrid.setSpacing(20,10);
        // Four placeholder cards fill the grid before any populate call. They are not bound, so
        // they have no user object until populate replaces them.
        for(int i=0;i<4;i++){
            SkillCard card = cardPool.obtain();
            petGrid.addActor(card);
        }

        scrollPane = new ScrollPane(petGrid);
        // Scrolling is disabled horizontally and left on vertically, so the 700-wide pane scrolls
        // only up and down.
        scrollPane.setScrollingDisabled(true,false);

        table.add(scrollPane).size(700,500);


        setContent(table,80,40,10,40);

        removeButtons(false,true);

        setMinSize(760,600);

        setMessage(GameUtil.translate("title_choose_pet"));

        // The confirm button is relabelled as a remove action. The clearing logic is in result()
        // below.
        okButton.setText(GameUtil.translate("text_remove"));


    }


    /**
     * Rebuilds the grid for the given slot and sets mode 1. For slot -1 a pet is listed when its
     * id is a key in playerData.dragons. For any other slot the pet must have a non-zero raw
     * dragon level, be owned, not be a selected hero and not be farming; in foreign land it must
     * also have petType 2. Cards follow the iteration order of the pets map's values().
     */
    public void populate(int slot) {
        selectSlot = slot;
        selectMode = 1;
        PlayerProfile playerProfile = ServiceLocator.get().getInstance(PlayerProfile.class);

        // Cards go back to the pool before clear() detaches them, so the obtain calls below reuse
        // them instead of allocating new ones.
        Array<Actor> actors = petGrid.getChildren();
        for(int i=0,n=actors.size;i<n;i++){
            Actor element = actors.get(i);
            SkillCard cell = (SkillCard)element;
            cardPool.free(cell);
        }
        petGrid.clear();
        for(PetTable2.PetInfo info:playerProfile.pets.getPets().values()){


            if(-1!=slot){
                if(0==playerProfile.playerData.getDragonLevelRaw(info.petId)){
                    continue;
                }
                if(playerProfile.playerData.foreignLand && info.petType!=2) {
                    if(slot!=-1){
                        continue;
                    }

                }
                if(playerProfile.playerData.isSelectedHero(info.petId)){
                    continue;
                }
                if(!info.isOwned()){
                    continue;
                }
                if(playerProfile.playerData.hasFarming(info.petId)){
                    continue;
                }
            }else{
                if(!playerProfile.playerData.dragons.containsKey(info.petId)){
                    continue;
                }
            }
            SkillCard card = cardPool.obtain();
            card.bind(info);
            petGrid.addActor(card);
        }
        // For lineup slots in foreign land, the current dragon is appended as an extra card when
        // it is set, not farming, has a positive level there and is not a selected hero. This
        // happens even if its petType excluded it in the loop above.
        PlayerData playerData = playerProfile.playerData;
        if(playerData.foreignLand
                && playerData.flmModel.currentDragon!=0
                &&!playerData.hasFarming(playerData.flmModel.currentDragon)
                && slot!=-1) {
            if(playerData.flmModel.getLevel(playerData.flmModel.currentDragon)>0){
                if (!playerData.isSelectedHero(playerData.flmModel.currentDragon)) {
                    SkillCard card = cardPool.obtain();
                    card.bind(playerProfile.pets.getPet(playerData.flmModel.currentDragon));
                    petGrid.addActor(card);
                }
            }
        }


    }

    /**
     * Moves the scroll position back to the top of the grid.
     */
    public void resetScroll() {
        scrollPane.setScrollY(0);
    }

    /**
     * Returns null when the grid is empty, for example when no pet passed the filters.
     */
    public Actor firstCard() {
        if(petGrid.getChildren().size>0){
            return petGrid.getChildren().get(0);
        }
        return null;
    }

    /**
     * Uses the same emptiness rule as firstCard, but returns the first card's bounds as computed
     * by UiUtils.getBounds.
     */
    public Rectangle firstCardBounds() {
        if(petGrid.getChildren().size>0){
            return UiUtils.getBounds(petGrid.getChildren().get(0));
        }
        return null;
    }


    /**
     * Shared by every pooled card. The clicked card's user object, set in SkillCard.bind, is the
     * PetInfo whose petId gets written.
     */
    ClickListener cardListener = new ClickListener(){
        @Override
        public void clicked(InputEvent event, float x, float y) {
            PetTable2.PetInfo info = (PetTable2.PetInfo)event.getListenerActor().getUserObject();
            PlayerProfile playerProfile = ServiceLocator.get().getInstance(PlayerProfile.class);
            PlayerData playerData = playerProfile.playerData;
            boolean foreignLand = playerData.foreignLand;
            if(selectMode==1){
                // In foreign land the *2 fields are written and the home lineup fields stay
                // unchanged. The assistant has a single field used in both cases.
                switch (selectSlot){
                    case 3:
                        if(foreignLand) {
                            playerData.bottom2 = info.petId;
                        }else{
                            playerData.bottom = info.petId;
                        }
                        break;
                    case 2:
                        if(foreignLand) {
                            playerData.middle2 = info.petId;
                        }else{
                            playerData.middle = info.petId;
                        }
                        break;
                    case 1:
                        if(foreignLand) {
                            playerData.top2 = info.petId;
                        }else{
                            playerData.top = info.petId;
                        }
                        break;
                    case -1:
                        playerData.assistant = info.petId;
                        // 幸运转轮
                        if(screen.dragonInfoPanel!=null) {
                            screen.dragonInfoPanel.refresh();
                        }
                        break;
                }
                // hide runs only while flag 32 is not set. The flag is added right after, so later
                // picks skip the hide and only refresh the pause dialog.
                if(!BitFlags.hasFlag(32)){
                    screen.pauseDialog.hide();
                }
                BitFlags.addFlag(32);

                BitFlags.clearCurrent();
                screen.getApp().refresh();
                hide();
                screen.pauseDialog.refresh();
            }else if(selectMode==2){

                playerData.flmModel.currentDragon = info.petId;
                hide();
                if(screen.travelTimeDialog!=null) {
                    screen.travelTimeDialog.refresh();
                }
            }

            // Posted after either branch, and also when selectMode matches neither.
            ServiceLocator.get().getInstance(EventBus.class).post(1007,null);

        }
    };

    /**
     * Mirrors the slot switch in cardListener but writes 0 to empty the slot. It does not check
     * selectMode, hide the dialog or touch BitFlags.
     */
    @Override
    protected void result(Object o) {
        // remove
        PlayerProfile playerProfile = ServiceLocator.get().getInstance(PlayerProfile.class);
        PlayerData playerData = playerProfile.playerData;
        boolean foreignLand = playerData.foreignLand;
        switch (selectSlot){
            case 3:
                if(foreignLand) {
                    playerData.bottom2 = 0;
                }else{
                    playerData.bottom = 0;
                }
                break;
            case 2:
                if(foreignLand) {
                    playerData.middle2 = 0;
                }else{
                    playerData.middle = 0;
                }
                break;
            case 1:
                if(foreignLand) {
                    playerData.top2 = 0;
                }else{
                    playerData.top = 0;
                }
                break;
            case -1:
                playerData.assistant = 0;
                break;
        }
        screen.pauseDialog.refresh();
        if(screen.dragonInfoPanel!=null) {
            screen.dragonInfoPanel.refresh();
        }
        ServiceLocator.get().getInstance(EventBus.class).post(1007,null);

    }



    /**
     * Avatar frame inside a card. While selected is true, the frame and its image draw through the
     * gray shader.
     */
    private class AvatarCell extends Table {
        Image avatar;
        boolean selected;
        public AvatarCell(){
            FontAssets fontAssets = ServiceLocator.get().getInstance(FontAssets.class);
            Skin skin = fontAssets.getSkin();
            setBackground(skin.getDrawable("avatar_bg"));
            avatar = new Image(skin.getDrawable("avatar_dragon_red"), Scaling.fit);
            add(avatar).expand().center().pad(2);
            UiUtils.prepareTable(this);
        }


        @Override
        public void draw(Batch batch, float parentAlpha) {
            if(selected){
                batch.setShader(Shaders.grayShader);
            }
            super.draw(batch, parentAlpha);
            // Setting the shader to null afterwards restores the batch's default shader for the
            // actors drawn later.
            if(selected){
                batch.setShader(null);
            }
        }

        /**
         * A null drawable hides the image instead of clearing it, so the frame background still
         * shows.
         */
        public void setDrawable(Drawable drawable) {
            if(drawable==null){
                avatar.setVisible(false);
            }else{
                avatar.setVisible(true);
                avatar.setDrawable(drawable);
            }
        }
    }

    /**
     * A pet card with the avatar on the left, and on the right a stats panel with level, hp and
     * damage rows plus an optional badge. The placeholder texts are overwritten by bind.
     */
    private class SkillCard extends Table implements Touchable2{
        ShaderImage badge;
        Label damageLabel;
        Label hpLabel;
        Label levelLabel;
        AvatarCell avatarCell;

        public SkillCard(){
            FontAssets assets = ServiceLocator.get().getInstance(FontAssets.class);
            Skin skin = assets.getSkin();
            Drawable cardBackground = skin.newDrawable("skill_info_bg");
            UiUtils.prepare(cardBackground);
            setBackground(cardBackground);
            add(avatarCell = new AvatarCell()).size(77,63).center().padLeft(15);
            Table pollutionTezhengshulive = new Table();
            Drawable statsBackground = skin.newDrawable("hpdmg_bg");
            UiUtils.prepare(statsBackground);
            pollutionTezhengshulive.setBackground(statsBackground);
            pollutionTezhengshulive.add().width(40);
            levelLabel = new Label("Lv. 10", assets.getLabelStyle());
            pollutionTezhengshulive.add(levelLabel).colspan(2).left().padLeft(10);
            levelLabel.setFontScale(0.7f);
            pollutionTezhengshulive.add().expandX();
            pollutionTezhengshulive.row();

            pollutionTezhengshulive.add().width(40);
            pollutionTezhengshulive.add(new Image(skin.getDrawable("hp"), Scaling.fit)).size(30);
            hpLabel = new Label("1980", assets.getLabelStyle());
            pollutionTezhengshulive.add(hpLabel).padLeft(15);
            hpLabel.setFontScale(0.6f);
            pollutionTezhengshulive.add().expandX();
            pollutionTezhengshulive.row();

            pollutionTezhengshulive.add().width(40);
            pollutionTezhengshulive.add(new Image(skin.getDrawable("sword_icon"), Scaling.fit)).size(30).padLeft(10);
            damageLabel = new Label("250", assets.getLabelStyle());
            pollutionTezhengshulive.add(damageLabel).padLeft(15);
            damageLabel.setFontScale(0.6f);
            pollutionTezhengshulive.add().expandX();


            add(pollutionTezhengshulive).expand().fill().pad(10);

            // addActor bypasses the table's cell layout, so setPosition places the badge at fixed
            // local coordinates (170,20) over the stats panel.
            pollutionTezhengshulive.addActor(badge = new ShaderImage(skin.getDrawable("badge_ic_rock"),Scaling.fit));
            badge.setSize(50,50);
            badge.setPosition(170,20);

            // Transform is enabled so that setScale in the press listener actually shrinks the
            // drawn card. Without it, the Group does not apply scale when drawing.
            setTransform(true);


            addListener(new ClickListener(){
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // The origin is set on every press because the card's size is only final after
                    // layout. Scale 0.9 then shrinks the card around its center, and touchUp
                    // restores it to 1.
                    setOrigin(getWidth()/2,getHeight()/2);
                    setScale(0.9f);
                    return super.touchDown(event, x, y, pointer, button);
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    setScale(1);
                    super.touchUp(event, x, y, pointer, button);
                }
            });

            UiUtils.prepareTable(this);
        }

        /**
         * When getCurrentLevel returns null the first entry of levels is used, so the card still
         * gets an avatar and a level text. hp and damage come from the PetInfo itself.
         */
        public void bind(PetTable2.PetInfo info) {

            FontAssets assets = ServiceLocator.get().getInstance(FontAssets.class);
            PlayerProfile playerProfile = ServiceLocator.get().getInstance(PlayerProfile.class);
            Skin skin = assets.getSkin();


            PetTable2.PetLevel level = info.getCurrentLevel();
            if(level==null){
                level = info.levels.get(0);
            }

            AvatarTable.AvatarInfo avatar = playerProfile.resources.getAvatar(level.resId);

            // cardListener reads this user object, so every card added to the grid has to pass
            // through bind.
            setUserObject(info);
            avatarCell.setDrawable(skin.getDrawable(avatar.avatar));
            levelLabel.setText(GameUtil.translateFormat("tip_lv", level.level));
            hpLabel.setText(GameUtil.formatNumberShort(info.getHealthOutput()));
            damageLabel.setText(GameUtil.formatNumberShort(info.getDamageOutput()));

            // The badge is shown only when flag 1024 is set. Its shader is enabled when the player
            // does not have the badge's skill.
            if(BitFlags.hasFlag(1024)){

                badge.setVisible(true);
                PetSkillTable.SkillEntry entry = playerProfile.badges.getEntry(info.petId);
                badge.setDrawable(skin.getDrawable(entry.icon));
                badge.setShaderEnabled(!playerProfile.playerData.hasBadge(entry.skillId));
            }else{
                badge.setVisible(false);
            }
        }

        @Override
        public Rectangle getHitBounds() {
            return UiUtils.getBounds(this);
        }

        @Override
        public boolean onTouch(InputEvent event, int action) {
            return false;
        }
    }
}
