/*
 * Builds and fills the end-of-stage dialog: a header with the stage name, five stars, elapsed time
 * and four reward counts, a row of animated pets that took part, and a return-home button.
 * buildLayout creates the widgets once. refresh() reads BattleState, rebuilds the pet row from a
 * pool of EffectActors and replays the star animation. Spine AnimationState and Skeleton objects
 * are cached per avatarId in two IntMaps, so repeated refreshes reuse them. The home button's
 * listener deactivates the battle, hides the dialog and posts events 20 and 1024.
 */
package app.ui.dialog;

import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Skeleton;
import app.artifact.BattleState;
import app.assets.FontAssets;
import app.assets.GameScreen;
import app.assets.GameState;
import app.assets.HeroRepository;
import app.assets.PlayerProfile;
import app.assets.PopupManager;
import app.assets.SoundPlayer2;
import app.battle.MessageEvent;
import app.data.table.AvatarTable;
import app.data.table.PetTable2;
import app.ui.AnimationDrawable;
import app.ui.ScaleTextButton;
import app.ui.grid.GridGroup;
import app.ui.widgets.EffectActor;
import app.util.UiUtils;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Scaling;
import di.EventBus;
import di.ServiceLocator;
import game.skill.GameUtil;
import ui.touch.TouchTextButton;

public class StageClearDialog extends BaseConfirmDialog {


    private Table petTable;
    private Label stageNameLabel;
    private GridGroup starGrid;
    private Label timeLabel;
    private Label coinLabel;
    private Label diamondLabel;
    private Label dragonLabel;

    /**
     * Keyed by avatarId. refresh adds entries, and nothing in this class removes them.
     */
    IntMap<AnimationState> battleUnitMap = new IntMap<>();
    /**
     * Skeleton per avatarId, built from the cached state's skeleton data. Pets that share an
     * avatarId share one Skeleton instance.
     */
    IntMap<Skeleton> animationMap = new IntMap<>();
    /**
     * EffectActors for the pet row. refresh frees every one of them before adding the current
     * pets.
     */
    Pool<EffectActor> slotPool = new Pool<EffectActor>() {
        @Override
        protected EffectActor newObject() {
            return new EffectActor(ServiceLocator.get().getInstance(FontAssets.class).batchPool,null,null);
        }
    };

    private Label gemLabel;

    /**
     * 大厅按钮
     */
    public ScaleTextButton homeButton;

    private PopupManager screen;

    public StageClearDialog(PopupManager screen) {
        super(screen.getSkin());
        this.screen = screen;

        buildLayout();
    }

    private void buildLayout() {
        FontAssets assets = ServiceLocator.get().getInstance(FontAssets.class);

        Skin skin = assets.getSkin();
        Table table = new Table();


        Table topTable = new Table();
        topTable.defaults().space(10);
        Drawable topBackground = skin.newDrawable("jiesuanbg");
        UiUtils.prepare(topBackground);
        topTable.setBackground(topBackground);
        HorizontalGroup stageNameGroup = new HorizontalGroup();
        stageNameGroup.space(10);

        Drawable leftOrnament = skin.getDrawable("pleft");
        stageNameGroup.addActor(new Image(leftOrnament));
        stageNameLabel = new Label("", assets.getLabelStyle());
        stageNameGroup.addActor(stageNameLabel);
        Drawable rightOrnament = skin.getDrawable("pright");
        stageNameGroup.addActor(new Image(rightOrnament));
        topTable.add(stageNameGroup).expandX().center().padTop(10);
        topTable.row();


        // Five stars in one row. refresh decides how many of them animate in.
        starGrid = new GridGroup(1,5);
        starGrid.setSpacing(20,0);
        for(int i=0;i<5;i++){
            starGrid.addActor(new StarWidget());
        }
        topTable.add(starGrid).expand().center();
        topTable.row();

        HorizontalGroup haoshi = new HorizontalGroup();
        haoshi.space(50);

        Label text_time = new Label(GameUtil.translate("text_time"), assets.getLabelStyle());
        haoshi.addActor(text_time);
        timeLabel = new Label("", assets.getLabelStyle());
        haoshi.addActor(timeLabel);
        topTable.add(haoshi).expandX().center();
        topTable.row();

        Table metroTable = new Table();

        // The gem_spirit1 frames from the ui atlas drive the animated gem icon built below, at 0.1
        // s per frame.
        Array<AtlasRegion> coin = assets.loadAtlas("pack/ui.atlas").findRegions("gem_spirit1");
        Drawable coinDrawable = skin.getDrawable("coin");
        metroTable.add(new Image(coinDrawable, Scaling.fit)).padRight(20).size(24).center();
        // Placeholder numbers; refresh overwrites every reward label.
        coinLabel = new Label("100", assets.getLabelStyle());
        metroTable.add(coinLabel).width(120);
        coinLabel.setFontScale(0.8f);

        Drawable longzuDrawable = skin.getDrawable("longzu");
        metroTable.add(new Image(longzuDrawable, Scaling.fit)).padRight(20).size(24).center();
        dragonLabel = new Label("", assets.getLabelStyle());
        metroTable.add(dragonLabel).width(70);
        dragonLabel.setFontScale(0.8f);

        Drawable diamondDrawable = skin.getDrawable("diamond");
        metroTable.add(new Image(diamondDrawable, Scaling.fit)).padLeft(10).padRight(20).size(24).center();
        diamondLabel = new Label("10", assets.getLabelStyle());
        metroTable.add(diamondLabel).width(70).padRight(20);
        diamondLabel.setFontScale(0.8f);

        Animation<AtlasRegion> gemAnimation = new Animation<>(0.1f, coin);
        AnimationDrawable bomb1 = new AnimationDrawable(gemAnimation);
        metroTable.add(new Image(bomb1, Scaling.fit)).padRight(20).size(30).center();
        gemLabel = new Label("",assets.getLabelStyle());
        metroTable.add(gemLabel).width(80);
        gemLabel.setFontScale(0.8f);


        topTable.add(metroTable).expandX().fillX().height(42);

        table.add(topTable).expandX().fillX().height(220);
        table.row();

        Table dragonTable = new Table();
        Drawable dragonBackground = skin.newDrawable("jiesuanbg");
        UiUtils.prepare(dragonBackground);
        dragonTable.setBackground(dragonBackground);

        HorizontalGroup dlyz = new HorizontalGroup();
        dlyz.space(10);

        Drawable dragonLeftOrnament = skin.getDrawable("pleft");
        dlyz.addActor(new Image(dragonLeftOrnament));
        dlyz.addActor(new Label(GameUtil.translate("text_dragons_infight"), assets.getLabelStyle()));
        Drawable dragonRightOrnament = skin.getDrawable("pright");
        dlyz.addActor(new Image(dragonRightOrnament));
        dragonTable.add(dlyz).expandX().center().padTop(10);
        dragonTable.row();


        petTable = new Table();

        petTable.defaults().expandX().center().expandY().fillY();
        dragonTable.add(petTable).expand().fill().pad(0,30,0,30);
        dragonTable.row();

        table.add(dragonTable).expandX().fillX().height(240).padTop(10);
        table.row();



        Drawable buttonBackground = skin.newDrawable("btn_bg_green");
        UiUtils.prepare(buttonBackground);

        BitmapFont buttonFont = assets.getMainFont();
        TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle(buttonBackground,null,null,buttonFont);
        homeButton = new TouchTextButton(GameUtil.translate("text_return_home"),buttonStyle);
        homeButton.addListener(closeListener);
        table.add(homeButton).expandX().height(70).padTop(20).padBottom(10).center().width(170);

        // With the close button hidden and back-closing turned off, homeButton's listener is the
        // exit path in this class.
        setCloseButtonVisible(false);
        setBackClosable(false);

        resetButtons();

        setMinSize(800, 620);

        setContent(table, 80,40,0,40);

        setMessage(GameUtil.translate("title_stage_clear"));

    }

    @Override
    public void act(float delta) {
        super.act(delta);
    }

    /**
     * Reads the BattleState singleton. It fills the time, reward and title labels, rebuilds the
     * pet row and restarts the star animation.
     */
    public void refresh() {
        BattleState battleState = ServiceLocator.get().getInstance(BattleState.class);

        // 战斗时间
        int elapsed = (int)battleState.elapsedA;

        // elapsedA is truncated to an int. The first field is elapsed/60 capped at 99 and the
        // second is the remainder, so 125 gives "02:05" and 6000 gives "99:00".
        int hours = Math.min(99, elapsed/60);
        int minutes = elapsed%60;
        timeLabel.setText(String.format("%02d:%02d",hours,minutes));

        coinLabel.setText(GameUtil.formatNumberShort(battleState.totalTimeC));
        diamondLabel.setText(GameUtil.formatNumberShort(battleState.totalTimeA));
        dragonLabel.setText(GameUtil.formatNumberShort(battleState.totalTimeE));
        gemLabel.setText(GameUtil.formatNumberShort(battleState.totalTimeF));

        // stage is 1-based, so missions[stage-1] holds its name. For example, index 3 and stage 2
        // give "3-2. " followed by the translated missions[1].
        stageNameLabel.setText(String.format("%d-%d. ",battleState.levelData.index,battleState.stage)+ GameUtil.translate(battleState.levelData.missions[battleState.stage-1]));


        // locked true shows the clear title; otherwise the fail text replaces it.
        if(battleState.locked){
            setMessage(GameUtil.translate("title_stage_clear"));
        }else{
            setMessage(GameUtil.translate("text_mission_fail"));
        }

        // Cells are walked before clear() so each EffectActor returns to slotPool. Only slots are
        // ever added to petTable, so the cast holds.
        Array<Cell> cells = petTable.getCells();
        for(int i=0,n=cells.size;i<n;i++){
            Actor element = cells.get(i).getActor();
            EffectActor slot = (EffectActor)element;
            slotPool.free(slot);
        }
        petTable.clear();
        // The three battle slots in order. An empty slot (id 0) or a pet without a current level
        // is skipped, so the row holds zero to three actors.
        int[] petSlots = new int[]{battleState.slot1Id,battleState.slot2Id,battleState.slot3Id};
        PlayerProfile playerProfile = ServiceLocator.get().getInstance(PlayerProfile.class);
        HeroRepository heroRepository = ServiceLocator.get().getInstance(HeroRepository.class);
        for(int i=0;i<petSlots.length;i++){
            int petId = petSlots[i];
            if(petId==0){
                continue;
            }
            PetTable2.PetLevel level = playerProfile.pets.getPet(petId).getCurrentLevel();
            if(level==null){
                continue;
            }
            EffectActor slot = slotPool.obtain();

            AvatarTable.AvatarInfo avatar = playerProfile.resources.getAvatar(level.resId);
            AnimationState actorAnimation = battleUnitMap.get(avatar.avatarId);
            // Each new AnimationState starts looping "move" on track 0 once. Cached entries keep
            // playing from where they are.
            if(actorAnimation==null){
                actorAnimation = new AnimationState(heroRepository.getSkeleton(avatar.skeleton));
                actorAnimation.setAnimation(0,"move",true);
                battleUnitMap.put(avatar.avatarId, actorAnimation);
            }
            Skeleton actorModel = animationMap.get(avatar.avatarId);
            if(actorModel==null) {
                animationMap.put(avatar.avatarId, actorModel = new Skeleton(actorAnimation.getData().getSkeletonData()));
            }
            // The body is made visible only above level 120. Because the Skeleton is shared per
            // avatarId, the last pet set here decides it for that avatar.
            GameUtil.setBodyVisibility(actorModel,level.level>120);
            slot.setScene(actorAnimation);
            slot.setModel(actorModel);
            // The vertical offset is half the avatar height plus 20, so a height of 100 gives 70.
            slot.setOffset(0,avatar.height / 2f + 20);
            // Grayed when findTargetByLine returns null for this pet id.
            slot.setGrayed(GameUtil.findTargetByLine(petId)==null);

            petTable.add(slot);
        }
        // Every star is hidden first. Then the first availableSlots stars scale in 0.25 s apart,
        // so 3 gives delays of 0, 0.25 and 0.5. Any value of 5 or more lights all five.
        Array<Actor> actors = starGrid.getChildren();
        for (int i = 0; i < actors.size; i++) {
            StarWidget child = (StarWidget)actors.get(i);
            child.hideStar();
            if (i < battleState.availableSlots ) {
                child.animateIn(i * 0.25f);
            }
        }

    }


    /**
     * 星星动画
     */
    private static class StarWidget extends Stack {


        Image star;

        public StarWidget() {
            FontAssets assets = ServiceLocator.get().getInstance(FontAssets.class);
            Skin skin = assets.getSkin();
            Image emptyStar = new Image(skin.getDrawable("star_empty"));
            addActor(emptyStar);
            star = new Image(skin.getDrawable("star_full"));
            addActor(star);

        }

        /**
         * The parameter is a delay in seconds. The star snaps to scale 0, waits, then swings to
         * full size over 0.4 s. clearActions stops any earlier run, so each refresh restarts the
         * sequence.
         */
        public void animateIn(float alpha) {
            star.clearActions();
            star.setVisible(true);
            SequenceAction sequenceAction = Actions.sequence(Actions.scaleTo(0, 0), Actions.delay(alpha), Actions.scaleTo(1, 1, 0.4f, Interpolation.swingOut));
            star.addAction(sequenceAction);
        }

        public void hideStar() {
            star.setVisible(false);
        }

        /**
         * The scaling pivots on the center, so the origin follows each resize. sizeChanged can run
         * from the Stack constructor before star is assigned, which is why star is checked for
         * null.
         */
        @Override
        protected void sizeChanged() {
            super.sizeChanged();
            if(star!=null){
                star.setOrigin(getWidth() / 2f, getHeight() / 2f);
            }
        }

    }

    /**
     * Reacts only to clicks whose listener actor is homeButton.
     */
    ClickListener closeListener = new ClickListener(){
        @Override
        public void clicked(InputEvent event, float x, float y) {
            if(event.getListenerActor()==homeButton){
                BattleState battleState = ServiceLocator.get().getInstance(BattleState.class);
                PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
                // The main screen is reset only when locked is true, the level index is above 1 or
                // divisorCount is positive, and canShowAd returns true.
                if(battleState.locked && (battleState.levelData.index>1 || battleState.divisorCount>0)){
                    if(profile.playerData.canShowAd()){
                        screen.getApp().getMainScreen().reset();
                    }
                }
                // active is cleared before hide and the two events, so anything that reads
                // BattleState.active during them sees false.
                battleState.active = false;
                hide();
                ServiceLocator.get().getInstance(SoundPlayer2.class).playClick();
                MessageEvent invocation = MessageEvent.create(20);
                ServiceLocator.get().getInstance(GameScreen.class).eventBus.post(invocation);
                ServiceLocator.get().getInstance(EventBus.class).post(1024,null);
            }
        }
    };
}
