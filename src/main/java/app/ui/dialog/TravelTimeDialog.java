/*
 * Builds the travel dialog: a map strip showing the hero and current pet on one of two spinning
 * orbits, four wrapped tip labels, a start button and a remaining-count label. Pressing start asks
 * the server for its time and derives the day of year in GMT+8. It then either refills the daily
 * count, spends one stored use, or offers a paid start for 100 pink diamonds, and each path calls
 * the main screen's startTravelTime with the ready flag. setActive sets that flag and swaps the
 * button background. refresh updates the count text and lets TravelMap rebuild its skeletons when
 * their resource ids change and place them on the left or right orbit.
 */
package app.ui.dialog;

import di.EventBus;
import di.ServiceLocator;
import app.artifact.ActionParams;
import app.artifact.ActivityRecord;
import app.artifact.PlayerData;
import app.assets.FontAssets;
import app.assets.GameState;
import app.assets.HeroRepository;
import app.assets.PlayerProfile;
import app.assets.PopupManager;
import app.assets.SoundPlayer2;
import game.skill.GameUtil;
import game.skill.ServerClient;
import app.data.table.AvatarTable;
import app.data.table.PetTable;
import app.data.table.PetTable2;
import app.ui.widgets.EffectActor;
import ui.touch.TouchTextButton;
import ui.touch.Touchable2;
import app.util.UiUtils;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class TravelTimeDialog extends BaseConfirmDialog {
    /**
     * Background used while inactive; setActive(false) swaps it in.
     */
    Drawable normalBg;
    /**
     * Background used while active; it is also the button's initial background.
     */
    Drawable activeBg;
    TouchTextButton startButton;
    Label remainLabel;
    TravelMap map;
    Image avatar;
    HorizontalGroup remainGroup;
    PopupManager host;
    ClickListener startListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            Actor button = event.getListenerActor();
            if (button == startButton) {
                ActionParams params = new ActionParams(18);
                // The day check below uses the time in the server's reply, not the device clock.
                ServiceLocator.getDefault().getInstance(ServerClient.class).connectServer(params, true, new ServerClient.ConnectCallback() {
                    @Override
                    public void onSuccess(ActivityRecord result) {
                        long now = result.time;
                        Calendar calendar = new GregorianCalendar();
                        // A fixed GMT+8 zone puts the day boundary at midnight GMT+8 on every
                        // device, not at local midnight.
                        calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                        calendar.setTimeInMillis(now);
                        PlayerProfile profile = ServiceLocator.getDefault().getInstance(PlayerProfile.class);
                        // DAY_OF_YEAR runs from 1 to 366 and is compared with the stored
                        // travelDate.
                        int day = calendar.get(Calendar.DAY_OF_YEAR);
                        PlayerData playerData = profile.playerData;
                        // A new day in server time refills the travel count.
                        if (day != playerData.travelDate) {
                            playerData.travelDate = day;
                            // On a new day this use is charged at once. The stored count becomes
                            // the daily travel count minus one, for example 3 of 4.
                            playerData.setTravelCount(GameState.world.travelCount - 1);
                            // ready is read when the reply arrives, so a setActive call made after
                            // the press but before the reply is what counts.
                            host.getApp().getMainScreen().startTravelTime(ready);
                            hide();
                        } else {
                            // Same day: a stored count of 2 becomes 1 and travel starts. At 0 the
                            // player is offered a paid start instead.
                            int count = playerData.getTravelCount();
                            if (count > 0) {
                                profile.playerData.setTravelCount(count - 1);
                                host.getApp().getMainScreen().startTravelTime(ready);
                                hide();
                            } else {
                                // The price 100 is formatted into the alert text and the same 100
                                // is charged in run below, so the two must change together.
                                host.showAlert(GameUtil.formatText("tip_travel_time_by_pink_diamond",
                                        new Object[]{100}), new Runnable() {
                                    @Override
                                    public void run() {
                                        // Travel starts and the dialog hides only when the spend
                                        // returns true. On false, event 1031 carries the
                                        // not-enough-diamonds text and the dialog stays open.
                                        if (profile.playerData.spendPinkDiamond(100, 12)) {
                                            host.getApp().getMainScreen().startTravelTime(ready);
                                            hide();
                                            ServiceLocator.getDefault().getInstance(EventBus.class).post(1016, null);
                                        } else {
                                            ServiceLocator.getDefault().getInstance(EventBus.class).post(1031, GameUtil.getText("tip_pink_diamond_no_enough"));
                                        }
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onFailure(ActivityRecord result) {
                    }
                });
            }
        }
    };

    /**
     * Flag handed to startTravelTime. Only setActive sets it, and it is false until then.
     */
    boolean ready;

    public TravelTimeDialog(PopupManager host) {
        super(host.getSkin());
        this.host = host;
        buildUi();
    }

    private void buildUi() {
        FontAssets fonts = ServiceLocator.getDefault().getInstance(FontAssets.class);
        Table table = new Table();
        table.defaults().space(5f);
        Color textColor = Color.valueOf("c2c9cf");
        // The map gets a fixed 800 by 240 cell; TravelMap.layout places its orbits from that size.
        table.add(map = new TravelMap()).padBottom(10).size(800, 240);
        table.row();
        Label label = new Label(GameUtil.getText("tip_travel_time_1"), fonts.getLabelStyle());
        table.add(label).expandX().fillX();
        table.row();
        label.setFontScale(0.75f);
        label.setColor(textColor);
        label.setWrap(true);
        // Alignment 10 is libGDX Align.top | Align.left; all four tip labels share this styling at
        // 0.75 scale.
        label.setAlignment(10);

        Label label2 = new Label(GameUtil.getText("tip_travel_time_2"), fonts.getLabelStyle());
        table.add(label2).expandX().fillX();
        table.row();
        label2.setFontScale(0.75f);
        label2.setColor(textColor);
        label2.setWrap(true);
        label2.setAlignment(10);

        Label label3 = new Label(GameUtil.getText("tip_travel_time_3"), fonts.getLabelStyle());
        table.add(label3).expandX().fillX();
        table.row();
        label3.setFontScale(0.75f);
        label3.setColor(textColor);
        label3.setWrap(true);
        label3.setAlignment(10);

        Label label4 = new Label(GameUtil.getText("tip_travel_time_4"), fonts.getLabelStyle());
        table.add(label4).expandX().fillX();
        table.row();
        label4.setFontScale(0.75f);
        label4.setColor(textColor);
        label4.setWrap(true);
        label4.setAlignment(10);
        Drawable btnBg1 = skin.newDrawable("btn_lv_up");
        UiUtils.adjustDrawable(btnBg1);
        activeBg = btnBg1;
        Drawable btnBg2 = skin.newDrawable("btn_bg_purple");
        UiUtils.adjustDrawable(btnBg2);
        normalBg = btnBg2;
        TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();
        buttonStyle.up = activeBg;
        buttonStyle.font = fonts.getMainFont();
        // expandY gives this cell the table's spare height, and bottom keeps the button at the
        // lower edge of that space.
        table.add(startButton = new TouchTextButton(GameUtil.getText("text_start_travel_time"), buttonStyle)).size(240f, 55f).center().padTop(15).bottom().expandY();
        startButton.addListener(startListener);
        table.row();
        remainGroup = new HorizontalGroup();
        remainGroup.space(4f);
        // The label variable is reused for the remain caption; the first tip label is already in
        // the table, so only the reference changes.
        remainGroup.addActor(label = new Label(GameUtil.getText("text_travel_remain"), fonts.getLabelStyle()));
        label.setColor(Color.YELLOW);
        label.setFontScale(0.7f);
        // "1" is placeholder text until refresh writes the real count.
        remainGroup.addActor(remainLabel = new Label("1", fonts.getLabelStyle()));
        remainLabel.setColor(Color.YELLOW);
        remainLabel.setFontScale(0.7f);
        remainGroup.pack();
        // Added with addActor rather than as a cell, so the Table layout never moves it. The x of
        // 590 minus the value width is computed once from the placeholder "1", and refresh does
        // not recompute it.
        remainGroup.setPosition(590f - remainLabel.getWidth(), 5f);
        table.addActor(remainGroup);

        avatar = new Image(skin.getDrawable("timespace_avatar"));
        avatar.pack();
        // With touch disabled, clicks pass through the avatar to the actors beneath it.
        avatar.setTouchable(Touchable.disabled);
        // Added to the dialog itself rather than the table, so the dialog's layout can pin it to
        // the top centre.
        addActor(avatar);

        setContent(table, 160, 40f, 8f, 40f);
        resetButtons();
        setMinSize(700f, 550f);
    }

    public void setActive(boolean active) {
        // Only the flag and background change; the button still responds to clicks while inactive,
        // and the flag is passed on to startTravelTime.
        ready = active;
        // Changes the style object the button draws with, so the new background appears without
        // assigning a new style.
        startButton.getStyle().up = active ? activeBg : normalBg;
    }

    public void refresh() {
        PlayerProfile profile = ServiceLocator.getDefault().getInstance(PlayerProfile.class);
        // Shows the stored count as it is; the daily refill happens only when start is pressed on
        // a new day.
        remainLabel.setText(String.valueOf(profile.playerData.getTravelCount()));
        map.refresh();
    }

    @Override
    protected void init() {
        // Set before super.init() so the base init sees this close icon name.
        closeDrawableName = "ic_close_white";
        super.init();
        // A new NinePatchDrawable is built from the skin's drawable, so adjustDrawable works on
        // this dialog's own instance.
        backgroundDrawable = new NinePatchDrawable((NinePatchDrawable) skin.getDrawable("timespace_dialog_bg"));
        UiUtils.adjustDrawable(backgroundDrawable);
        setBackground(backgroundDrawable);
    }

    class TravelMap extends WidgetGroup {
        EffectActor orbiterA;
        EffectActor orbiterB;
        SpinningOrbit leftOrbit;
        SpinningOrbit rightOrbit;
        Image dragLine;
        /**
         * Resource id of the avatar shown by orbiterA; refresh rebuilds that skeleton only when
         * the id changes.
         */
        int pathId;
        /**
         * Resource id of the pet skeleton in orbiterB. It starts at 0, so the first refresh loads
         * the pet unless the pet's id is also 0.
         */
        int stageId;

        public TravelMap() {
            FontAssets fonts = ServiceLocator.getDefault().getInstance(FontAssets.class);
            TextureAtlas atlas = fonts.loadAtlas("pack/stuff.atlas");
            NinePatch patch = atlas.createPatch("travetime_top_bg");
            PlayerProfile profile = ServiceLocator.getDefault().getInstance(PlayerProfile.class);
            PetTable.PetLevel level = profile.heroes.getLevel(profile.playerData.getHeroLevel());
            Image background = new Image(new NinePatchDrawable(patch));
            background.setFillParent(true);
            background.setTouchable(Touchable.disabled);
            addActor(background);
            int curDress = profile.playerData.dressId;
            // A non-zero dressId selects the dress item's resId over the hero level's; refresh
            // applies the same rule.
            pathId = curDress != 0 ? profile.dresses.getItem(curDress).resId : level.resId;
            AvatarTable.AvatarInfo avatarInfo = profile.resources.getAvatar(pathId);
            HeroRepository repo = ServiceLocator.getDefault().getInstance(HeroRepository.class);
            AnimationStateData skeletonData = repo.getSkeleton(avatarInfo.skeleton);
            orbiterA = new EffectActor(fonts.batchPool, new Skeleton(skeletonData.getSkeletonData()), new AnimationState(skeletonData));
            orbiterA.getScene().setAnimation(0, "move", true).setTimeScale(1.0f);
            orbiterA.getModel().getRootBone().setScale(0.5f);
            GameUtil.applyCourageState(orbiterA.getModel(), profile.playerData.isCourageWandVisible(), profile.playerData.isCourageActive());
            // orbiterB starts with the hero skeleton, an AnimationState with no animation set, and
            // scale 0.3. refresh swaps in the pet skeleton at scale 0.4 with the looping "move"
            // animation.
            orbiterB = new EffectActor(fonts.batchPool, new Skeleton(skeletonData.getSkeletonData()), new AnimationState());
            orbiterB.getModel().getRootBone().setScale(0.3f);
            leftOrbit = new SpinningOrbit(new TextureRegionDrawable(atlas.findRegion("universe1")), false);
            rightOrbit = new SpinningOrbit(new TextureRegionDrawable(atlas.findRegion("universe2")), true);
            dragLine = new Image(skin.newDrawable("drag_line"));

            leftOrbit.setSize(155.0F, 155.0F);
            rightOrbit.setSize(155.0F, 155.0F);
            addActor(dragLine);
            addActor(leftOrbit);
            addActor(rightOrbit);
            // Positions are local to the orbit. With a 155 size they land at x 62 and 93 and y
            // 139.5. Both orbits are 155 square, so the same numbers fit rightOrbit.
            orbiterA.setPosition(leftOrbit.getWidth() * 0.4f, leftOrbit.getHeight() * 0.9f);
            orbiterB.setPosition(leftOrbit.getWidth() * 0.6f, leftOrbit.getHeight() * 0.9f);
            // A is added before B, so B draws over A here; refresh adds them in the reverse order.
            leftOrbit.addActor(orbiterA);
            leftOrbit.addActor(orbiterB);
            UiUtils.registerTouchable(leftOrbit);
            UiUtils.registerTouchable(rightOrbit);
            GameUtil.applyButtonEffect(leftOrbit);
            GameUtil.applyButtonEffect(rightOrbit);
            // clickListener is declared further down, but field initializers run before this
            // constructor body, so it is already set here.
            leftOrbit.addListener(clickListener);
            rightOrbit.addListener(clickListener);
        }

        ClickListener clickListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Actor listenerActor = event.getListenerActor();
                // The click sound plays for both orbits, but only the left orbit leads to an
                // action.
                ServiceLocator.getDefault().getInstance(SoundPlayer2.class).playClick();
                if (listenerActor == leftOrbit) {
                    PlayerData player = ServiceLocator.getDefault().getInstance(PlayerProfile.class).playerData;
                    // On foreign land the characters sit on the right orbit, and tapping the left
                    // orbit opens nothing.
                    if (!player.foreignLand) {
                        host.showPetSelectDialog(player.flmModel.currentDragon);
                    }
                }
            }
        };

        public void refresh() {
            PlayerProfile profile = ServiceLocator.getDefault().getInstance(PlayerProfile.class);
            PetTable.PetLevel level = profile.heroes.getLevel(profile.playerData.getHeroLevel());
            int curDress = profile.playerData.dressId;
            int aid = curDress != 0 ? profile.dresses.getItem(curDress).resId : level.resId;
            // Comparing ids skips rebuilding the Skeleton and AnimationState when the avatar has
            // not changed.
            if (aid != pathId) {
                pathId = aid;
                AvatarTable.AvatarInfo avatarInfo = profile.resources.getAvatar(pathId);
                HeroRepository repo = ServiceLocator.getDefault().getInstance(HeroRepository.class);
                AnimationStateData skeletonData = repo.getSkeleton(avatarInfo.skeleton);
                orbiterA.setModel(new Skeleton(skeletonData.getSkeletonData()));
                orbiterA.getModel().getRootBone().setScale(0.5f);
                orbiterA.setScene(new AnimationState(skeletonData));
                orbiterA.getScene().setAnimation(0, "move", true).setTimeScale(1.0f);
            }
            PetTable2.PetInfo curPet = profile.pets.getPet(profile.playerData.flmModel.currentDragon);
            PetTable2.PetLevel petLevel = curPet.getCurrentLevel();
            // A pet without a current level falls back to its first level's resource.
            if (petLevel == null)
                petLevel = curPet.levels.get(0);
            if (petLevel.resId != stageId) {
                AvatarTable.AvatarInfo avatarInfo = profile.resources.getAvatar(petLevel.resId);
                stageId = petLevel.resId;
                HeroRepository repo = ServiceLocator.getDefault().getInstance(HeroRepository.class);
                AnimationStateData skeletonData = repo.getSkeleton(avatarInfo.skeleton);
                orbiterB.setModel(new Skeleton(skeletonData.getSkeletonData()));
                orbiterB.getModel().getRootBone().setScale(0.4f);
                orbiterB.setScene(new AnimationState(skeletonData));
                orbiterB.getScene().setAnimation(0, "move", true).setTimeScale(1.0f);
            }
            // Both orbiters are removed first so they can be re-added to either orbit. Adding B
            // then A draws A on top.
            orbiterA.remove();
            orbiterB.remove();
            if (profile.playerData.foreignLand) {
                orbiterA.setPosition(leftOrbit.getWidth() * 0.4f, leftOrbit.getHeight() * 0.9f);
                orbiterB.setPosition(leftOrbit.getWidth() * 0.6f, leftOrbit.getHeight() * 0.9f);
                // Flipping X turns both orbiters to face the other way on the right orbit; the
                // else branch clears the flip when they return to the left.
                orbiterA.getModel().setFlipX(true);
                orbiterB.getModel().setFlipX(true);
                rightOrbit.addActor(orbiterB);
                rightOrbit.addActor(orbiterA);
            } else {
                orbiterA.setPosition(leftOrbit.getWidth() * 0.4f, leftOrbit.getHeight() * 0.9f);
                orbiterB.setPosition(leftOrbit.getWidth() * 0.6f, leftOrbit.getHeight() * 0.9f);
                leftOrbit.addActor(orbiterB);
                leftOrbit.addActor(orbiterA);
                orbiterA.getModel().setFlipX(false);
                orbiterB.getModel().setFlipX(false);
            }
        }

        @Override
        public void layout() {
            super.layout();
            float width = getWidth();
            float height = getHeight();
            float orbitSize = leftOrbit.getWidth();
            // With the 800 by 240 cell and 155 orbits, leftOrbit sits at (50, 42.5) and rightOrbit
            // at (595, 42.5).
            leftOrbit.setPosition(50.0F, (height - orbitSize) / 2.0f);
            rightOrbit.setPosition(width - orbitSize - 50.0F, leftOrbit.getY());
            // The line spans from the left orbit's x to the right orbit's x, 545 wide in that
            // example, and is centred at (127.5, 85) behind both orbits.
            dragLine.setSize(rightOrbit.getX() - leftOrbit.getX(), 70.0F);
            dragLine.setPosition((width - dragLine.getWidth()) / 2.0f, (height - dragLine.getHeight()) / 2.0f);
        }
    }

    class SpinningOrbit extends WidgetGroup implements Touchable2 {
        public SpinningOrbit(Drawable drawable, boolean reverse) {
            Image image = new Image(drawable);
            image.pack();
            image.setOrigin(1);
            // Origin 1 is libGDX Align.center, so the image spins about its middle, one full turn
            // every 2 seconds. It turns counter-clockwise by default and clockwise when reverse is
            // true.
            image.addAction(Actions.forever(Actions.rotateBy(reverse ? -360.0F : 360.0F, 2.0F)));
            addActor(image);
        }

        @Override
        public Rectangle getHitBounds() {
            // Hit bounds come from UiUtils.getBounds applied to the whole group.
            return UiUtils.getBounds((Actor) this);
        }

        @Override
        public boolean onTouch(InputEvent event, int pointer) {
            return false;
        }
    }

    @Override
    public void layout() {
        super.layout();
        float width = getWidth();
        float height = getHeight();
        Actor btnClose = closeButton;
        if (btnClose != null)
            btnClose.setPosition(width - 90.0F, height - 158.0F);
        // The avatar is centred horizontally, with its top edge at the dialog's top.
        avatar.setPosition((width - avatar.getWidth()) / 2.0F, height - avatar.getHeight());
    }
}
