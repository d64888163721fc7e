/*
 * ChapterView draws one chapter card: a tinted scene, the title, a thumbnail, a grid of stage
 * slots with stars, a reward-claim button, a farm button, an optional egg and a walking pet
 * skeleton. The constructor and setType look the chapter up in PlayerProfile by type and index.
 * refresh then copies the player's progress, egg and farming state into every widget, and the view
 * keeps showing old data until it runs. Clicks go to slotListener for stages and to actionListener
 * for the claim, farm and egg actors. act moves the pet each frame, and draw lays a mask and lock
 * over the card while it is masked.
 */
package app.ui.widgets;

import app.actions.WobbleAction;
import app.artifact.ActionParams;
import app.artifact.ActivityRecord;
import app.artifact.GemBag;
import app.artifact.LevelProgress;
import app.artifact.PetRecord;
import app.assets.FontAssets;
import app.assets.GameConfig2;
import app.assets.GameScreen;
import app.assets.HeroRepository;
import app.assets.PlayerProfile;
import app.assets.SoundPlayer2;
import app.assets.SpriteAnimations;
import app.data.sprite.AnimationLibrary;
import app.data.table.ArtifactTable3;
import app.data.table.AvatarTable;
import app.data.table.ChapterTable;
import app.data.table.EggUpgradeTable;
import app.data.table.ForgeConfigs;
import app.data.table.PetTable2;
import app.graphics.Shaders;
import app.ui.grid.GridGroup;
import app.util.UiUtils;
import di.EventBus;
import di.ServiceLocator;
import game.skill.GameUtil;
import game.skill.ServerClient;
import ui.touch.TouchImage;
import ui.touch.Touchable2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;

public class ChapterView extends Table {

    /**
     * Shared by every ChapterView and keyed by avatar skeleton name, so cards showing the same pet
     * reuse one Skeleton object, and applyLevelSkin on one card changes it for all of them.
     */
    static ObjectMap<String, com.esotericsoftware.spine.Skeleton> skeletonCache = new ObjectMap<>();
    /**
     * Text tints: green marks a finished farm in refresh, and gray marks a locked stage title in
     * StageSlot.setStars.
     */
    public static Color colorGreen = Color.valueOf("4fd57b");
    public static Color colorRed = Color.valueOf("d66862");
    public static Color colorGray = Color.valueOf("625c5c");
    Image iconImage;
    Image typeIcon;
    GridGroup slotGrid;
    Label titleLabel;
    FarmButton farmButton;
    CostButton costButton;
    Sprite lockSprite;
    NinePatch maskPatch;
    Image backgroundImage;
    /**
     * Index of the chapter within its type, kept so setType can look up the chapter again for a
     * different type.
     */
    int chapterId;
    EffectActor skeletonActor;
    Image eggImage;
    /**
     * The pet's horizontal offset from iconImage's x, advanced by act and reset at the walking
     * bounds.
     */
    float animX;
    /**
     * Set by refresh when the player has no progress on this chapter; while true, draw covers the
     * card and actionListener ignores every click.
     */
    boolean masked;
    /**
     * buildLayout reads chapter fields directly, so the lookup for type 1 and this id has to find
     * a chapter; only refresh handles a null chapter.
     */
    public ChapterView(int id) {
        this.chapterId = id;
        // The type must be set before the lookup on the next line, which uses it.
        this.type = 1;
        chapter = ServiceLocator.get().getInstance(PlayerProfile.class).chapters.findByTypeAndIndex(type,id);
        buildLayout();
    }

    /**
     * Builds the table rows: the title across both columns, the thumbnail, the slot grid, then the
     * claim and farm buttons side by side; the tint, type icon and egg are added with addActor at
     * fixed positions outside the table layout.
     */
    private void buildLayout() {
        FontAssets assets = ServiceLocator.get().getInstance(FontAssets.class);
        Skin skin = assets.getSkin();
        Drawable bg = skin.getDrawable("chapter_scene_bg");
        UiUtils.prepare(bg);
        setBackground(bg);
        // A white texture tinted with the chapter's color forms the scene backdrop; refresh
        // re-tints it when the chapter changes.
        backgroundImage = new Image(assets.getWhiteTexture());
        backgroundImage.setSize(512, 436);
        backgroundImage.setPosition(4, 77);
        backgroundImage.setColor(chapter.chapterBgColor);
        addActor(backgroundImage);
        // Initial title is the id, a dot and the name; refresh replaces it with
        // GameUtil.getChapterTitle.
        titleLabel = new Label(chapter.id+"."+GameUtil.getText(chapter.name),assets.getLabelStyle());
        add(titleLabel).height(70).center().colspan(2);
        titleLabel.setAlignment(Align.center);
        row();
        iconImage = new Image(skin.getDrawable(chapter.thumb));
        add(iconImage).padBottom(0).colspan(2).padTop(8);
        row();
        slotGrid = new GridGroup(2,2,true);
        slotGrid.setSpacing(10,10);
        // One slot per mission, numbered from 1; refresh later reads chapter.missions by slot
        // position, so a later chapter needs at least as many missions as slots built here.
        for(int i = 0; i < chapter.missions.length;++i){
            StageSlot slot = new StageSlot(GameUtil.getText(chapter.missions[i]),i+1);
            slot.addListener(slotListener);
            slotGrid.addActor(slot);
        }
        add(slotGrid).expandY().fillX().expandX().colspan(2).pad(0,10,0,10);
        row();
        // Both buttons share actionListener, which tells them apart by the listener actor.
        costButton = new CostButton();
        add(costButton).expandX().height(65).padBottom(5).width(240).padLeft(5);
        farmButton = new FarmButton();
        add(farmButton).expandX().height(65).padBottom(5).width(240).padRight(5);
        costButton.addListener(actionListener);
        farmButton.addListener(actionListener);
        // Shows the all-star reward amount that the claim path in actionListener pays out.
        costButton.setCoinText(GameUtil.formatNumber(chapter.allStarRewards));
        lockSprite = new Sprite(skin.getSprite("icon_lock"));
        lockSprite.setSize(52,68);
        maskPatch = skin.getPatch("skill_info_mask");
        // At 0.7 alpha, the mask dims the card but leaves it visible underneath.
        maskPatch.getColor().a = 0.7f;
        // Starts with no animation state or model; refresh supplies both and attaches it only when
        // a pet is farming this chapter.
        skeletonActor = new EffectActor(new com.esotericsoftware.spine.SkeletonRenderer(),null,null);
        typeIcon = new Image(skin.getDrawable("ic_type_dungeon1"), Scaling.fit);
        typeIcon.setSize(30,30);
        typeIcon.setPosition(40,530);
        addActor(typeIcon);
        // Hidden until refresh finds an egg for this chapter; its origin near the base is the
        // pivot for the wobble played on tap.
        eggImage = new TouchImage(skin.getDrawable("small_egg_color"));
        eggImage.addListener(actionListener);
        eggImage.setPosition(230,265);
        eggImage.setVisible(false);
        eggImage.setOrigin(32,10);
        addActor(eggImage);
    }
    /**
     * Pet walking speed in pixels per second; refresh sets 0 once farming is finished and 80 while
     * farming.
     */
    float speed= 80f;
    /**
     * +1 walks right and -1 walks left; act flips it at each bound.
     */
    int direction=1;

    /**
     * The pet moves by direction*speed*delta each frame, e.g. 80 * 0.016 adds 1.28 to animX. The
     * walk is bounced between the thumbnail's left edge and 490 minus the skeleton's width, e.g.
     * 390 for a width of 100.
     */
    @Override
    public void act(float delta) {
        super.act(delta);
        if(skeletonActor.isVisible()){
            // the farming pet walks back and forth across the thumbnail
            float x = iconImage.getX();
            animX +=direction*speed*delta;
            skeletonActor.setPosition(x+animX,getY()+iconImage.getY());
            com.esotericsoftware.spine.Skeleton skeleton = skeletonActor.getModel();
            // The skeleton's width is taken off the right limit so the whole body stays inside the
            // card.
            float targetX = 490;
            if(skeleton!=null){
                targetX -= skeleton.getData().getWidth();
            }
            if(skeletonActor.getX()>targetX){
                direction=-1;
                skeletonActor.setX(targetX);
                // animX is re-derived from the clamped position so the next frame starts at the
                // bound instead of past it.
                animX = targetX-x;
            }else if(skeletonActor.getX()<x){
                direction=1;
                skeletonActor.setX(x);
                animX = x-x;
            }
            if(skeleton!=null){
                // The skeleton is mirrored while walking left so it faces the way it moves.
                skeleton.setFlipX(direction==-1);
            }
        }
    }

    /**
     * setType handles the pairs 1/101, 2/102 and 6/103; any other value changes the chapter but
     * keeps the current icon and background.
     */
    int type;
    /**
     * Only the chapter reference, the icon and the background change here; labels, slots and
     * buttons keep the old chapter until refresh runs.
     */
    public void setType(int type) {
        this.type = type;
        chapter = ServiceLocator.get().getInstance(PlayerProfile.class).chapters.findByTypeAndIndex(type,chapterId);
        Skin skin = ServiceLocator.get().getInstance(FontAssets.class).getSkin();
        switch (type){
            case 1:
            case 101:
                typeIcon.setDrawable(skin.getDrawable("ic_type_dungeon1"));
                Drawable bg = skin.getDrawable("chapter_scene_bg");
                UiUtils.prepare(bg);
                setBackground(bg);
                break;
            case 2:
            case 102:
                typeIcon.setDrawable(skin.getDrawable("ic_type_dungeon2_light"));
                bg = skin.getDrawable("chapter_elder_bg");
                UiUtils.prepare(bg);
                setBackground(bg);
                break;
            case 6:
            case 103:
                typeIcon.setDrawable(skin.getDrawable("ic_type_dungeon3"));
                bg = skin.getDrawable("chapter_challenge_bg");
                UiUtils.prepare(bg);
                setBackground(bg);
                break;
        }
    }
    /**
     * Handles taps on any stage slot; a slot is locked after setStars(-1), which refresh calls
     * when the chapter has no progress.
     */
    ClickListener slotListener = new ClickListener(){
        @Override
        public void clicked(InputEvent event, float x, float y) {
            StageSlot slot = (StageSlot) event.getListenerActor();
            if(slot.isLocked())return;
            // getIndex is 1-based, so the first slot starts stage 1.
            int stageId = slot.getIndex();
            GameScreen game = ServiceLocator.get().getInstance(GameScreen.class);
            // The day's plays used up, or the server's lock (lockGame, flag 64), refuse the stage.
            if(game.getListener().getProfile().playerData.checkDailyReset() || app.network.FlagSet.hasFlag(64)){
                game.owner.getPopups().showTimeLimit();
                return;
            }
            // For type-2 chapters, when the player already holds all items of type 2, the elder
            // tip dialog opens instead; that branch neither starts the stage nor counts a play.
            if(chapter.type==2&&game.owner.getProfile().playerData.hasAllItemsOfType(2)){
                game.owner.getPopups().showElderTipDialog(chapter,stageId);
            }else{
                GameUtil.startStage(chapter, stageId);
                // Each stage started counts towards the day's plays that checkDailyReset limits.
                game.getListener().getProfile().playerData.incrementStat1();
                ServiceLocator.get().getInstance(SoundPlayer2.class).playClick();
            }
            // Runs after both the dialog and the direct start, but not after the refusal above.
            GameUtil.markStartTime();
        }
    };

    /**
     * May be null when the lookup finds nothing; refresh hides the whole view in that case.
     */
    ChapterTable.ChapterInfo chapter;
    /**
     * Serves costButton, farmButton and eggImage, and picks the branch by which actor the listener
     * is attached to.
     */
    ClickListener actionListener = new ClickListener(){

        @Override
        public void clicked(InputEvent event, float x, float y) {
            Actor actor = event.getListenerActor();
            if(masked){
                return;
            }
            if(actor==farmButton){
                GameScreen game = ServiceLocator.get().getInstance(GameScreen.class);
                // refresh locks the farm when there is no progress or when currentChapter() is
                // below 4.
                if(farmButton.isLocked()){
                    game.owner.notices().showMessage(GameUtil.getText("tip_farming_unlock_con"));
                }else{
                    game.owner.getPopups().showFarm(chapter);
                    ServiceLocator.get().getInstance(SoundPlayer2.class).playClick();
                }
            }else if(actor == costButton){
                // ready means there is nothing to claim: refresh sets it when there are fewer than
                // 20 stars or the reward is already marked, so a tap then only plays the empty
                // click.
                if(costButton.isReady()){
                    ServiceLocator.get().getInstance(SoundPlayer2.class).playClickNull();
                }else{
                    PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
                    GameScreen game = ServiceLocator.get().getInstance(GameScreen.class);
                    // isResultMarked keeps the reward from paying twice. For example, a
                    // non-foreign chapter with allStarRewards 500 gets addMoney(500, 3) and a
                    // message showing 500, then is marked; refresh turns the button gray and hides
                    // the new tag.
                    if(!profile.playerData.isResultMarked(chapter.id)){
                        // Foreign chapters pay in coin and show the scoin icon in refresh; the
                        // others pay in money under the coin icon.
                        if(chapter.isForeign()){
                            profile.playerData.addCoin(chapter.allStarRewards,3);
                            game.owner.notices().showMessage(GameUtil.format("tip_get_something",new Object[]{GameUtil.getText("text_silver_coin_wealth")+ GameUtil.formatNumber(chapter.allStarRewards)}),Color.WHITE);
                        }else{
                            profile.playerData.addMoney(chapter.allStarRewards,3);
                            game.owner.notices().showMessage(GameUtil.format("tip_get_something", new Object[]{GameUtil.formatNumber(chapter.allStarRewards)}),Color.WHITE);
                        }
                        profile.playerData.setResultMarked(chapter.id,true);
                        ServiceLocator.get().getInstance(EventBus.class).post(1016,null);
                        refresh();
                    }
                    // These posts run on every unready tap, whether or not a reward was paid just
                    // now.
                    ServiceLocator.get().getInstance(EventBus.class).post(1016,null);
                    ServiceLocator.get().getInstance(EventBus.class).post(1007,null);
                    ServiceLocator.get().getInstance(SoundPlayer2.class).playClick();
                }
            }else if(actor == eggImage){
                PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
                int id = chapter.id;
                // chapterEgg maps a chapter id to an egg kind, where 0 means no egg; only a
                // positive kind reacts to the tap.
                if(profile.playerData.chapterEgg.get(id,0)>0){
                    // Action key placed in the ActionParams sent to the server for the egg.
                    final int key = 10;
                    WobbleAction action = Actions.action(WobbleAction.class);
                    action.setDuration(2f);
                    action.amplitude = 20f;
                    action.frequency = (float)Math.PI*8;
                    // Touch stays off for the 2-second wobble so a second tap cannot queue another
                    // request; the run step turns it back on.
                    eggImage.clearActions();
                    eggImage.setTouchable(Touchable.disabled);
                    eggImage.addAction(Actions.sequence(action,Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            eggImage.setTouchable(Touchable.enabled);
                            // Chapter id and egg kind are read again when the wobble ends, so the
                            // request uses the state at that moment, not at the tap.
                            int currentId = chapter.id;
                            int eggId = profile.playerData.chapterEgg.get(currentId,0);
                            int eggType =0;
                            int eggValue =0;
                            // The entry for the player's colorDragonLevel supplies eggDiamond, the
                            // base egg value.
                            EggUpgradeTable.EggUpgradeEntry eggUpgradeEntry = profile.colorDragons.findById(profile.playerData.colorDragonLevel.get());
                            // Kinds 1 and 3 both take eggDiamond; grantReward pays kind 3 from
                            // this value but re-reads eggDiamond for kind 1.
                            if(eggId==1){
                                eggValue = eggUpgradeEntry.eggDiamond;
                            }else if(eggId==3){
                                eggValue = eggUpgradeEntry.eggDiamond;
                            }else{
                                // colored eggs roll their reward kind first
                                eggType = ((GameConfig2)null).rewardTableA.roll();
                                // Rank 1 rolls a value that grantReward uses to look up a gem
                                // entry, ranks 2 and 3 mean 5 items, and any other rank pays
                                // double, e.g. eggDiamond 30 gives 60.
                                if(eggType==1){
                                    eggValue = ((GameConfig2)null).rewardTableE.roll();
                                }else if(eggType==2||eggType ==3){
                                    eggValue = 5;
                                }else{
                                    eggValue = eggUpgradeEntry.eggDiamond * 2;
                                }
                            }

                            final int finalRank = eggType;
                            final int finalDiamond = eggValue;
                            // The rolled rank and value go to the server first; the local grant
                            // happens only in onSuccess.
                            ServerClient serverClient = ServiceLocator.get().getInstance(ServerClient.class);
                            ActionParams params = new ActionParams(key);
                            params.paramInt1 = eggId;
                            params.paramInt2 = finalRank;
                            params.paramFloat1 = finalDiamond;
                            serverClient.connectServer(params, false, new ServerClient.ConnectCallback() {
                                @Override
                                public void onSuccess(ActivityRecord record) {
                                    // The reward is granted only when remove returns a positive
                                    // kind for this chapter, and the same call clears the egg.
                                    if(profile.playerData.chapterEgg.remove(currentId,0)>0){
                                        grantReward(eggId,finalRank,finalDiamond);
                                    }
                                }

                                // On failure the egg stays in chapterEgg and touch is already back
                                // on, so the player can tap again.
                                @Override
                                public void onFailure(ActivityRecord record) {

                                }
                            });

                        }
                    })));
                    // The tap sound plays right away, before the wobble ends.
                    ServiceLocator.get().getInstance(SoundPlayer2.class).playSfx("sfx_click_egg.mp3");
                }
            }

        }
    };

    public ChapterTable.ChapterInfo getChapter() {
        return chapter;
    }

    /**
     * Copies player state into every widget for the current chapter. A null chapter hides the view
     * and skips all widget updates.
     */
    public void refresh() {
        PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
        Skin skin = ServiceLocator.get().getInstance(FontAssets.class).getSkin();
        if(chapter == null){
            setVisible(false);
            return;
        }
        int eggId = profile.playerData.chapterEgg.get(chapter.id,0);
        if(eggId!=0){
            eggImage.setVisible(true);
            // Kind 2 shows the colored egg, 3 the pink diamond egg, and any other non-zero kind
            // the plain diamond egg.
            if(eggId==2)
                eggImage.setDrawable(skin.getDrawable("small_egg_color"));
            else if(eggId==3){
                eggImage.setDrawable(skin.getDrawable("small_egg_diamond_pink"));
            }else {
                eggImage.setDrawable(skin.getDrawable("small_egg_diamond"));
            }
        }else{
            eggImage.setVisible(false);
        }
        setVisible(true);
        iconImage.setDrawable(skin.getDrawable(chapter.thumb));
        costButton.setCoinText(GameUtil.formatNumber(chapter.allStarRewards));
        backgroundImage.setColor(chapter.chapterBgColor);
        titleLabel.setText(GameUtil.getChapterTitle(chapter));
        costButton.coinIcon.setDrawable(skin.getDrawable(chapter.isForeign() ? "scoin" : "coin"));
        LevelProgress progress = profile.playerData.getResult(chapter.id);
        PetTable2.PetInfo pet = profile.playerData.getFarmingPetByMission(chapter.id);
        Array<Actor> slots = slotGrid.getChildren();
        // Each slot reads the stars for its 1-based index; with no progress every slot gets -1 and
        // locks.
        for(int i = 0; i < slots.size; ++i) {
            StageSlot slot = (StageSlot) slots.get(i);
            slot.setTitle((i+1)+". "+GameUtil.getText(chapter.missions[i]));
            int index = slot.getIndex();
            if(progress==null){
                slot.setStars(-1);
            }else{
                slot.setStars(progress.getStars(index));
            }
        }
        // No progress gives 0/20 with nothing to claim, a locked farm and the masked overlay.
        if(progress==null){
            costButton.setStarText("0/20");
            costButton.setReady(true);
            farmButton.setLocked(true);
            setMasked(true);
        }else{
            int star = progress.totalStars();
            costButton.setStarText(String.format("%d/20",star));
            // For example, 14 stars show 14/20 and leave the button gray; 20 unclaimed stars set
            // ready false, which lights the button and shows the new tag.
            costButton.setReady(star<20||profile.playerData.isResultMarked(chapter.id));
            // The farm unlocks when currentChapter() reaches 4; 3 stays locked.
            farmButton.setLocked(progress.currentChapter()<4);
            setMasked(false);
        }

        // With no farming pet, the skeleton is detached from the card and the farm label goes back
        // to its default text and color.
        if(pet==null){
            skeletonActor.remove();
            farmButton.setText(GameUtil.getText("text_farm"));
            farmButton.setTextColor(Color.WHITE);
        }else{
            HeroRepository repository = ServiceLocator.get().getInstance(HeroRepository.class);
            PetTable2.PetLevel petLevel = pet.getCurrentLevel();
            // Falls back to the pet's first level when there is no current level.
            if(petLevel==null){
                petLevel = pet.levels.get(0);
            }
            AvatarTable.AvatarInfo avatarInfo = profile.resources.getAvatar(petLevel.resId);
            // One AnimationState is kept per card and only its data is swapped; tracks are cleared
            // so the looped move animation restarts on each refresh.
            com.esotericsoftware.spine.AnimationState anim = skeletonActor.getScene();
            if(anim==null){
                anim = new com.esotericsoftware.spine.AnimationState(repository.getSkeleton(avatarInfo.skeleton));
                skeletonActor.setScene(anim);
            }else{
                anim.setData(repository.getSkeleton(avatarInfo.skeleton));
            }
            anim.clearTracks();
            anim.setAnimation(0,"move",true);
            com.esotericsoftware.spine.Skeleton skeleton = skeletonCache.get(avatarInfo.skeleton);
            if(skeleton==null){
                skeleton = new com.esotericsoftware.spine.Skeleton(anim.getData().getSkeletonData());
                skeletonCache.put(avatarInfo.skeleton,skeleton);
            }

            // Levels above 120 take the other skin, e.g. 121 passes true and 120 passes false.
            GameUtil.applyLevelSkin(skeleton, petLevel.level>120);
            skeletonActor.setModel(skeleton);
            // Half the avatar's size is used as the draw offset.
            skeletonActor.setOffset(avatarInfo.width/2f,avatarInfo.height/2f);
            // hasParent keeps a repeated refresh from adding the actor twice.
            if(!skeletonActor.hasParent()){
                addActor(skeletonActor);
            }
            PetRecord record = profile.playerData.getFarming(pet.petId);
            if(record!=null){
                long nowTime = ServiceLocator.get().getInstance(GameScreen.class).getTimeMillis();
                com.esotericsoftware.spine.AnimationState.TrackEntry track = anim.getCurrent(0);
                // startTime and now are in milliseconds and farmingTime in seconds; e.g.
                // farmingTime 3600 ends when 3,600,000 ms have passed since startTime.
                if(nowTime-record.startTime >=chapter.farmingTime *1000){
                    farmButton.setText(GameUtil.getText("text_farm_finish"));
                    farmButton.setTextColor(colorGreen);
                    // Track 0 was just set to move above, so a finished farm switches to the
                    // looping idle animation here and parks the pet at offset 190 with speed 0.
                    if(track!=null&&track.getAnimation()!=null&&!"idle".equals(track.getAnimation().getName())){
                        anim.setAnimation(0,"idle",true);
                        speed=0;
                        animX=190;
                        direction=1;
                    }
                }else{
                    farmButton.setText(GameUtil.getText("text_farming"));
                    farmButton.setTextColor(Color.WHITE);
                    if(track!=null&&track.getAnimation()!=null&&!"move".equals(track.getAnimation().getName())){
                        anim.setAnimation(0,"move",true);
                    }
                    // Restores the walking speed that a finished farm set to 0.
                    speed=80;
                }
            }

        }

    }

    /**
     * The mask and lock are drawn after the children, so they cover the whole card, buttons
     * included.
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if(masked){
            maskPatch.draw(batch,getX(),getY(),getWidth(),getHeight());
            lockSprite.draw(batch,parentAlpha);
        }
    }

    /**
     * Centers the lock horizontally and in the area above the 65-pixel button row; for a 520x600
     * card and a 52x68 lock that is getX()+234 and getY()+233.5.
     */
    @Override
    public void layout() {
        super.layout();
        float w = getWidth();
        float h = getHeight();
        lockSprite.setPosition(getX()+(w-lockSprite.getWidth())/2,
                getY()+(h-65-lockSprite.getHeight())/2);
    }

    public void setMasked(boolean masked){
        this.masked = masked;
    }
    /**
     * Reward-claim button: the gray background with no tag when ready, and the light background
     * with the new tag otherwise. It starts gray with the tag showing until the first setReady.
     */
    private class CostButton extends Table implements Touchable2 {
        Image newTag;
        Image coinIcon;
        Drawable lightBackground;
        Drawable grayBackground;
        boolean ready;
        Label coinLabel;
        Label starLabel;
        public CostButton(){
            FontAssets assets = ServiceLocator.get().getInstance(FontAssets.class);
            Skin skin = assets.getSkin();
            Drawable bg = skin.newDrawable("btn2_bg_gray");
            UiUtils.prepare(bg);
            grayBackground = bg;
            bg = skin.newDrawable("btn2_bg_light");
            UiUtils.prepare(bg);
            lightBackground = bg;
            setBackground(grayBackground);
            Table coinRow = new Table();
            coinIcon = new Image(skin.getDrawable("coin"),Scaling.fit);
            coinRow.add(coinIcon).size(22);
            coinLabel = new Label("",assets.getLabelStyle());
            // A fixed width of 90 keeps the coin and star labels in line.
            coinRow.add(coinLabel).padLeft(22).width(90);
            coinLabel.setFontScale(0.8f);
            coinLabel.setAlignment(Align.center);
            this.add(coinRow).center().padTop(5);
            this.row();
            Table starRow = new Table();
            Image starIcon = new Image(skin.getDrawable("star_full"),Scaling.fit);
            starRow.add(starIcon).size(22);
            starLabel = new Label("10/20",assets.getLabelStyle());
            starRow.add(starLabel).padLeft(22).width(90);
            starLabel.setFontScale(0.8f);
            starLabel.setAlignment(Align.center);
            this.add(starRow).center().padBottom(5);
            newTag = new Image(skin.getDrawable("tip_new"));
            newTag.pack();
            // Pins the new tag near the button's top right.
            newTag.setPosition(214, 44);
            addActor(newTag);
            UiUtils.register(this);
        }

        public void setStarText(String text){
            starLabel.setText(text);
        }

        public void setCoinText(String text){
            coinLabel.setText(text);
        }

        public boolean isReady() {
            return ready;
        }

        /**
         * Keeps the tag, the background and the flag that actionListener reads in step with each
         * other.
         */
        public void setReady(boolean ready) {
            this.ready = ready;
            newTag.setVisible(!ready);
            setBackground(ready?grayBackground:lightBackground);
        }

        @Override
        public boolean onTouch(InputEvent event, int action) {
            return false;
        }

        @Override
        public Rectangle getHitBounds() {
            return UiUtils.getBounds(this);
        }
    }

    /**
     * One stage button inside the grid, holding its 1-based stage index, a title and five stars;
     * it shrinks while pressed and turns gray when locked.
     */
    private class StageSlot extends Table implements Touchable2 {
        private boolean locked;
        private Drawable normalBackground;
        private Drawable lockedBackground;
        private GridGroup starGrid;
        private Label titleLabel;

        private int index;
        public StageSlot(String title,int index){
            FontAssets assets = ServiceLocator.get().getInstance(FontAssets.class);
            Skin skin = assets.getSkin();
            this.index = index;
            Drawable bg = skin.newDrawable("btn2_bg_light");
            UiUtils.prepare(bg);
            normalBackground = bg;
            bg = skin.newDrawable("btn2_bg_gray");
            UiUtils.prepare(bg);
            lockedBackground = bg;
            setBackground(normalBackground);
            titleLabel = new Label(index+"."+title,assets.getLabelStyle());
            add(titleLabel).center().expandX().padTop(11);
            titleLabel.setFontScale(0.8f);
            row();
            starGrid = new GridGroup(1,5,true);
            starGrid.setSpacing(10,0);
            // Builds one star per grid column, five in all.
            for(int i = 0; i < starGrid.getColumns(); ++i){
                starGrid.addActor(new Image(skin.getDrawable("star_full"),Scaling.fit));
            }
            add(starGrid).pad(0,30,5,30).size(170,35);
            UiUtils.register(this);
            setTransform(true);
            addListener(new ClickListener(){
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // Returning false only stops this listener's press tracking; slotListener is a
                    // separate listener and checks isLocked on its own.
                    if(locked)return false;
                    setOrigin(getWidth()/2,getHeight()/2);
                    setTransform(true);
                    setScale(0.9f);
                    return super.touchDown(event, x, y, pointer, button);
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    // Undoes the press shrink and turns transform back off.
                    setScale(1f);
                    setTransform(false);
                    super.touchUp(event, x, y, pointer, button);
                }
            });
        }

        /**
         * Sets the first stars to full and the rest to empty, e.g. 3 gives three full and two
         * empty. A negative count also locks the slot and grays its title.
         */
        public void setStars(int stars){
            Array<Actor> starActors = starGrid.getChildren();
            Skin skin = ServiceLocator.get().getInstance(FontAssets.class).getSkin();
            for(int i = 0; i < starActors.size; ++i){
                ((Image)starActors.get(i)).setDrawable(skin.getDrawable(i<stars?"star_full":"star_empty"));
            }

            if(stars<0){
                locked = true;
                setBackground(lockedBackground);
                titleLabel.setColor(colorGray);
            }else{
                locked = false;
                setBackground(normalBackground);
                titleLabel.setColor(Color.WHITE);
            }
        }

        public int getIndex() {
            return index;
        }

        public boolean isLocked() {
            return locked;
        }

        /**
         * Locked slots are drawn through the gray shader, which is reset afterwards so later
         * actors use the default shader.
         */
        @Override
        public void draw(Batch batch, float parentAlpha) {
            if(locked) {
                batch.setShader(Shaders.grayShader);
                super.draw(batch, parentAlpha);
                batch.setShader(null);
            }else
                super.draw(batch, parentAlpha);

        }

        public void setTitle(String text) {
            titleLabel.setText(text);
        }

        @Override
        public boolean onTouch(InputEvent event, int action) {
            // The back or escape key on a slot opens an exit prompt that closes the app on confirm
            // and consumes the event.
            if (action == Input.Keys.BACK || action == Input.Keys.ESCAPE) {
                ServiceLocator.get().getInstance(GameScreen.class).owner.getPopups().showAlert(GameUtil.getText("tip_exit_game"), new Runnable() {
                    @Override
                    public void run() {
                        Gdx.app.exit();
                    }
                });
                event.stop();
                return true;
            }
            return false;
        }

        @Override
        public Rectangle getHitBounds() {
            return UiUtils.getBounds(this);
        }
    }

    /**
     * Button that opens the farm popup. Its locked flag swaps the background, and its text and
     * color are set by refresh from the farming state.
     */
    private class FarmButton extends Table implements Touchable2 {
        boolean locked;
        Label label;
        Drawable lockedBackground;
        Drawable unlockedBackground;

        public FarmButton(){
            FontAssets assets = ServiceLocator.get().getInstance(FontAssets.class);
            Skin skin = assets.getSkin();
            Drawable bg = skin.newDrawable("btn2_bg_gray");
            UiUtils.prepare(bg);
            lockedBackground = bg;
            bg = skin.newDrawable("btn2_bg_light");
            UiUtils.prepare(bg);
            unlockedBackground = bg;
            setBackground(lockedBackground);
            // Expanding empty cells on both sides keep the icon and label centered.
            add().expandX();
            Image icon = new Image(skin.getDrawable("icon_flag"),Scaling.fit);
            add(icon).padRight(10).size(40);
            label = new Label("",assets.getLabelStyle());
            add(label);
            add().expandX();

            UiUtils.register(this);
            addListener(new ClickListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // Locked presses skip the shrink but still return true; actionListener is a
                    // separate listener and shows the unlock hint.
                    if(locked)return true;
                    setTransform(true);
                    setOrigin(getWidth() / 2, getHeight() / 2);
                    setScale(0.9f);
                    return super.touchDown(event, x, y, pointer, button);
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    setScale(1f);
                    setTransform(false);
                    super.touchUp(event, x, y, pointer, button);
                }
            });
        }
        public void setText(String label){
            this.label.setText(label);
        }

        @Override
        public boolean onTouch(InputEvent event, int action) {
            return false;
        }

        @Override
        public Rectangle getHitBounds() {
            return UiUtils.getBounds(this);
        }

        public boolean isLocked() {
            return locked;
        }

        public void setTextColor(Color color){
            label.setColor(color);
        }

        public void setLocked(boolean locked) {
            this.locked = locked;
            setBackground(locked ? lockedBackground : unlockedBackground);
        }
    }

    /**
     * Pays out an egg once the server accepts it: id is the egg kind, rank the rolled reward type
     * and amount the rolled value. Ids 1, 2 and 3 each post events 1007, 1016 and 1030, and other
     * ids do nothing.
     */
    private void grantReward(int id,int rank,int amount) {
        PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
        int level = profile.playerData.colorDragonLevel.get();
        EggUpgradeTable.EggUpgradeEntry entry = profile.colorDragons.findById(level);
        if (id == 1) {
            // Kind 1 pays the current eggDiamond as coin and does not use amount.
            profile.playerData.addCoin(entry.eggDiamond, 7);
            AnimationLibrary.AnimationDefinition definition = profile.spriteRes.findAnimation("diamond_light");
            Animation<TextureRegion> animation = ServiceLocator.get().getInstance(SpriteAnimations.class).buildAnimation(definition);
            ServiceLocator.get().getInstance(GameScreen.class).owner.notices().showLabelAnimation(animation, entry.eggDiamond);
            ServiceLocator.get().getInstance(SoundPlayer2.class).playSfx("sfx_diamond.mp3");

            ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
            ServiceLocator.get().getInstance(EventBus.class).post(1016, null);
            ServiceLocator.get().getInstance(EventBus.class).post(1030, null);
        }else if(id == 3) {
            // Kind 3 pays amount as money with the pink diamond animation.
            profile.playerData.addMoney(amount, 5);
            AnimationLibrary.AnimationDefinition definition = profile.spriteRes.findAnimation("diamondp_light");
            Animation<TextureRegion> animation = ServiceLocator.get().getInstance(SpriteAnimations.class).buildAnimation(definition);
            ServiceLocator.get().getInstance(GameScreen.class).owner.notices().showLabelAnimation(animation, amount);
            ServiceLocator.get().getInstance(SoundPlayer2.class).playSfx("sfx_diamond.mp3");

            ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
            ServiceLocator.get().getInstance(EventBus.class).post(1016, null);
            ServiceLocator.get().getInstance(EventBus.class).post(1030, null);
        }
        else if (id == 2) {
            GameScreen game = ServiceLocator.get().getInstance(GameScreen.class);
            // Rank 4 pays the rolled amount as coin, e.g. double eggDiamond.
            if (rank == 4) {
                profile.playerData.addCoin(amount, 7);
                AnimationLibrary.AnimationDefinition definition = profile.spriteRes.findAnimation("diamond_light");
                Animation<TextureRegion> animation = ServiceLocator.get().getInstance(SpriteAnimations.class).buildAnimation(definition);
                game.getListener().notices().showLabelAnimation(animation, amount);

            } else if (rank == 2) {
                // Ranks 2 and 3 each pay eggDiamond in coin plus 5 of one item, shown with a
                // matching fragment animation.
                profile.playerData.addCoin(entry.eggDiamond, 7);
                profile.playerData.addItem(5002, 5);
                AnimationLibrary.AnimationDefinition definition = profile.spriteRes.findAnimation("diamond_light");
                Animation<TextureRegion> animation = ServiceLocator.get().getInstance(SpriteAnimations.class).buildAnimation(definition);
                game.getListener().notices().showLabelAnimation(animation, entry.eggDiamond);
                Animation<TextureRegion> animation2 = ServiceLocator.get().getInstance(SpriteAnimations.class).getAnimationByName("fragment_park");
                game.getListener().notices().showLabelAnimation(animation2, 5);
            } else if (rank == 3) {
                profile.playerData.addCoin(entry.eggDiamond, 7);
                profile.playerData.addItem(5003, 5);
                AnimationLibrary.AnimationDefinition definition = profile.spriteRes.findAnimation("diamond_light");
                Animation<TextureRegion> animation = ServiceLocator.get().getInstance(SpriteAnimations.class).buildAnimation(definition);
                game.getListener().notices().showLabelAnimation(animation, entry.eggDiamond);
                Animation<TextureRegion> animation2 = ServiceLocator.get().getInstance(SpriteAnimations.class).getAnimationByName("fragment_silver");
                game.getListener().notices().showLabelAnimation(animation2, 5);
            } else if (rank == 1) {
                profile.playerData.addCoin(entry.eggDiamond, 7);
                AnimationLibrary.AnimationDefinition definition = profile.spriteRes.findAnimation("diamond_light");
                Animation<TextureRegion> animation = ServiceLocator.get().getInstance(SpriteAnimations.class).buildAnimation(definition);
                game.getListener().notices().showLabelAnimation(animation, entry.eggDiamond);
                // Rank 1 pays eggDiamond in coin, then looks up a gem entry by the rolled amount;
                // if no entry is found, no gem is made.
                ArtifactTable3.ArtifactEntry entry1 = profile.gemNames.getEntry(amount);
                if (entry1 != null) {
                    String gemName;
                    // With probability extraGemAttrProb, the gem gets a random extra attribute
                    // that is added to its name; otherwise attrId stays 0.
                    boolean extra = MathUtils.randomBoolean(profile.gameConfig.extraGemAttrProb);
                    int attrId;
                    if(extra){
                        ForgeConfigs.ForgeConfig mf = profile.gemAttributes.pickRandom();
                        gemName = GameUtil.format("tip_gem_extra_attr_name",GameUtil.getText(entry1.name),GameUtil.getText(mf.name));
                        attrId = mf.id;
                    }else{
                        gemName = GameUtil.getText(entry1.name);
                        attrId = 0;
                    }

                    GemBag.GemInfo gemInfo = profile.playerData.gemModel.createGem(entry1.id,attrId);
                    // The new gem goes straight into forging when no gem is forging yet.
                    if(profile.playerData.gemModel.isForgingEmpty()){
                        profile.playerData.gemModel.equipToForging(gemInfo);
                    }

                    GameUtil.showTip(GameUtil.format("tip_get_something",new Object[]{gemName}));
                    ServiceLocator.get().getInstance(SoundPlayer2.class).playSfx("sfx_collect_gem.mp3");
                }
            }
            // Kind 2 plays the diamond sound for every rank, after the gem sound in rank 1.
            ServiceLocator.get().getInstance(SoundPlayer2.class).playSfx("sfx_diamond.mp3");

            ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
            ServiceLocator.get().getInstance(EventBus.class).post(1016, null);
            ServiceLocator.get().getInstance(EventBus.class).post(1030, null);
        }
    }
}
