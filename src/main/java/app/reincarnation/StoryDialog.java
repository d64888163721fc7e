/*
 * Shows a modal story dialog: a 70% black backdrop and a bottom panel with two Spine avatars, a
 * wrapping text label and a tap hint. showWithDuration loads the lines by id and shows the first
 * one at once. After that, taps on the backdrop, text or hint call advance. advance localizes each
 * line and swaps an avatar's skeleton only when that side's speaker id changes. It posts event
 * 1033 on every call that does not close the dialog. hide removes the group and posts 1071 with
 * the finish callback. show is showWithDuration with zero minimum time.
 */
package app.reincarnation;

import di.EventBus;
import di.ServiceLocator;
import scene.ActorLayer;
import app.assets.FontAssets;
import app.assets.HeroRepository;
import app.assets.OverlayManager;
import app.assets.PlayerProfile;
import app.data.table.AvatarTable;
import app.data.table.DialogTable;
import game.skill.GameUtil;
import app.ui.widgets.EffectActor;
import ui.touch.TouchLabel;
import ui.touch.TouchMarker;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.kusoman.game.core.Localizer;
import com.kusoman.game.core.ScreenSize;

import java.util.ArrayList;

public class StoryDialog extends Group implements TouchMarker {

    private Table panel;
    private EffectActor heroLeft;
    private EffectActor heroRight;
    private Label textLabel;
    private ArrayList<DialogTable.DialogLine> lines;
    private int lineIndex;
    private Runnable onFinish;
    private float duration;
    private float elapsed;
    /**
     * Resource id of the avatar loaded on each side; it starts at 0 and is not reset between
     * dialogs, so a new dialog with the same speaker reuses the skeleton already loaded.
     */
    private int leftId;
    private int rightId;

    public StoryDialog(OverlayManager screen) {
        new Rectangle(400,300,100,100);
        setSize(ScreenSize.width, ScreenSize.height);
        buildUi();
    }

    private void buildUi() {
        FontAssets fontAssets=ServiceLocator.get().getInstance(FontAssets.class);
        Skin ui = fontAssets.getSkin();

        Sprite lightSprite = new Sprite(fontAssets.getBlackTexture());
        SpriteBatch spriteBatch = fontAssets.batch;

        Image bg = new Image(fontAssets.getBlackTexture());
        bg.setFillParent(true);
        // The backdrop is 70% opaque and catches taps anywhere outside the panel.
        bg.getColor().a=0.7f;

        bg.addListener(tapListener);
        addActor(bg);

        panel = new Table();
        panel.setSize(1000, 160);

        // Both avatars start with the same skeleton playing idle until a line names another
        // resource id.
        AnimationStateData skeletonData=ServiceLocator.get().getInstance(HeroRepository.class).getSkeleton("hero_Alvis_white");
        heroLeft = new EffectActor(fontAssets.batchPool,new Skeleton(skeletonData.getSkeletonData()),new AnimationState(skeletonData));
        heroLeft.setOffset(49, 66);
        heroLeft.getScene().setAnimation(0, "idle", true);
        heroLeft.setPosition(30, 100);
        heroRight = new EffectActor(fontAssets.batchPool,new Skeleton(skeletonData.getSkeletonData()),new AnimationState(skeletonData));
        heroRight.setOffset(49, 66);
        heroRight.getScene().setAnimation(0, "idle", true);
        // The panel is 1000 wide, so the right avatar starts at x=900.
        heroRight.setPosition(panel.getWidth() - 100, 100);

        // The avatars are free actors, not table cells, so they keep fixed positions while the
        // text uses the table layout.
        panel.addActor(heroLeft);
        panel.addActor(heroRight);

        Label.LabelStyle labelStyle=new Label.LabelStyle(fontAssets.getMainFont(),Color.WHITE);
        textLabel = new Label("", labelStyle);
        textLabel.setWrap(true);
        textLabel.setAlignment(Align.topLeft);
        textLabel.setFontScale(0.80f);
        textLabel.setText("");

        textLabel.addListener(tapListener);
        // The text fills a 700x120 cell and wraps from the top-left.
        panel.add(textLabel).width(700).height(120).left();

        TouchLabel  touchLabel=new TouchLabel(GameUtil.localize("tip_tap_to_next"),new Label.LabelStyle(fontAssets.getMainFont(),Color.WHITE));
        touchLabel.addListener(tapListener);
        touchLabel.setFontScale(0.6f);
        touchLabel.setPosition(880,10);
        panel.addActor(touchLabel);
        panel.setBackground(ui.getDrawable("dlg_black_bg"));
        // The panel is centered horizontally, 60 px above the bottom; on a 1280-wide screen it
        // sits at x=140.
        panel.setPosition((ScreenSize.width - panel.getWidth()) / 2, 60);
        addActor(panel);
    }


    public void show(ActorLayer uiLayer, int dialog, Runnable onFinish) {
        showWithDuration(uiLayer,dialog,onFinish,0);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        elapsed+=delta;
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * buildUi attaches it, even though it is declared further down.
     */
    private ClickListener tapListener=new ClickListener(){
        @Override
        public void clicked(InputEvent event, float x, float y) {
            advance();
        }
    };

    public void advance() {
        if(lines==null){
            hide();
            return;
        }

        // close once every line was shown and the minimum display time has passed
        if ( lineIndex >= lines.size() && elapsed>duration) {
            hide();
            return;
        }

        if(elapsed>duration || lineIndex==0) {
            DialogTable.DialogLine l = lines.get(lineIndex);
            // The raw key stays as the text if the Localizer lookup throws.
            String str = l.say;

            try {
                Localizer localizer=ServiceLocator.get().getInstance(Localizer.class);
                str = localizer.getString(l.say);
            }catch (Exception e){
                e.printStackTrace();
            }

            textLabel.setText(str);

            // Id 0 hides the avatar but keeps leftId, so the same speaker can come back later
            // without being reloaded.
            if (l.leftResId == 0) {
                heroLeft.setVisible(false);
            }else {
                // When the id changes, a fresh AnimationState loops "idle" if the skeleton has it,
                // and a new Skeleton becomes the model. Skeletons whose name starts with "hero"
                // also go through applyHeroModel. If no AvatarInfo is found, the id is still
                // recorded but the old skeleton stays, and it is shown.
                if (leftId != l.leftResId) {//reload the avatar only when the speaker changes
                    PlayerProfile profile=ServiceLocator.get().getInstance(PlayerProfile.class);

                    leftId = l.leftResId;
                    AvatarTable.AvatarInfo info = profile.resources.getAvatar(leftId);
                    if (info != null) {
                        AnimationStateData skeletonData=ServiceLocator.get().getInstance(HeroRepository.class).getSkeleton(info.skeleton);
                        AnimationState skeletonAnim = new AnimationState(skeletonData);
                        Animation anim = skeletonData.getSkeletonData().findAnimation("idle");
                        if (anim != null) {
                            skeletonAnim.setAnimation(0, anim, true);
                        }
                        heroLeft.setScene(skeletonAnim);
                        Skeleton skeleton = new Skeleton(skeletonData.getSkeletonData());
                        heroLeft.setModel(skeleton);

                        if(info.skeleton.startsWith("hero")) {
                            GameUtil.applyHeroModel(heroLeft.getModel());
                        }
                    }
                }
                heroLeft.setVisible(true);
            }

            if (l.rightResId == 0) {
                heroRight.setVisible(false);
            }else {
                if (rightId != l.rightResId) {//reload the avatar only when the speaker changes
                    PlayerProfile profile=ServiceLocator.get().getInstance(PlayerProfile.class);
                    rightId = l.rightResId;

                    AvatarTable.AvatarInfo info = profile.resources.getAvatar(rightId);
                    if(info!=null) {
                        AnimationStateData skeletonData=ServiceLocator.get().getInstance(HeroRepository.class).getSkeleton(info.skeleton);
                        AnimationState skeletonAnim = new AnimationState(skeletonData);
                        Animation anim = skeletonData.getSkeletonData().findAnimation("idle");
                        if (anim != null) {
                            skeletonAnim.setAnimation(0, anim, true);
                        }

                        heroRight.setScene(skeletonAnim);
                        Skeleton skeleton = new Skeleton(skeletonData.getSkeletonData());
                        heroRight.setModel(skeleton);
                        // The right avatar is mirrored so it faces the left side.
                        heroRight.getModel().setFlipX(true);
                        if(info.skeleton.startsWith("hero")) {
                            GameUtil.applyHeroModel(heroRight.getModel());
                        }
                    }
                }
                heroRight.setVisible(true);
            }

            lineIndex++;
        }

        // This is posted on ignored taps too, but not when advance closes the dialog.
        ServiceLocator.get().getInstance(EventBus.class).post(1033, null);
    }

    public void hide() {
        this.remove();
        ServiceLocator.get().getInstance(EventBus.class).post(1071,onFinish);
    }

    @Override
    public boolean remove(){
        return super.remove();
    }

    /**
     * The minimum time counts from this call, not from each line, so after seconds have passed
     * every tap advances immediately.
     */
    public void showWithDuration(ActorLayer uiLayer, int dialog, Runnable onFinish,float seconds){
        this.lines =ServiceLocator.get().getInstance(PlayerProfile.class).conversations.getDialogs(dialog);
        lineIndex=0;
        this.onFinish=onFinish;
        this.duration=seconds;
        uiLayer.addActor(this);
        this.elapsed=0;

        advance();
    }
}
