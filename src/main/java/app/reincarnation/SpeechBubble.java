/*
 * Plays a dialog, loaded by id from the player profile, as speech bubbles on the left or right
 * side, while two black curtains slide in from the top and bottom. show loads the lines, resets
 * the counters, adds the group to the layer and shows the first line at once. After that, every
 * tap on the group or on the hint calls advance. Once the minimum time has passed, advance shows
 * the next line, and after the last line it hides the group. hide removes the group and posts
 * event 1071, carrying the finish callback, and event 1033.
 */
package app.reincarnation;

import di.EventBus;
import di.ServiceLocator;
import scene.ActorLayer;
import app.assets.FontAssets;
import app.assets.OverlayManager;
import app.assets.PlayerProfile;
import app.data.table.DialogTable;
import game.skill.GameUtil;
import ui.touch.TouchLabel;
import ui.touch.TouchMarker;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.kusoman.game.core.ScreenSize;

import java.util.ArrayList;

public class SpeechBubble extends WidgetGroup implements TouchMarker {
    Label leftLabel;
    Label rightLabel;
    Image curtainTop;
    Image curtainBottom;
    Label nextHint;
    private ArrayList<DialogTable.DialogLine> lines;
    /**
     * Index of the next line to show; it equals lines.size() once the last line is on screen.
     */
    private int lineIndex;
    private Runnable onFinish;
    private float duration;
    /**
     * Counts seconds from show, not from the last line, so once duration has passed, every later
     * tap advances at once.
     */
    private float elapsed;
    /**
     * Bottom-left corner of the left bubble; the right anchor is the bottom-right corner of the
     * right bubble.
     */
    Vector2 leftAnchor=new Vector2();
    Vector2 rightAnchor=new Vector2();

    ClickListener tapListener=new ClickListener(){
        @Override
        public void clicked(InputEvent event, float x, float y) {
            advance();
        }
    };

    public SpeechBubble(OverlayManager screen) {
        setSize(ScreenSize.width, ScreenSize.height);
        buildUi();
    }

    private void slideCurtains(){
        // Each 200 px curtain starts just outside its edge and slides 100 px in over 0.3 s, so
        // half of it shows. clearActions lets a repeated show restart the slide.
        curtainTop.setPosition(0,getHeight());
        curtainBottom.setPosition(0,-curtainBottom.getHeight());
        curtainTop.clearActions();
        curtainBottom.clearActions();
        curtainTop.addAction(Actions.moveBy(0,-100,0.3f, Interpolation.pow2Out));
        curtainBottom.addAction(Actions.moveBy(0,100,0.3f, Interpolation.pow2Out));
    }

    private void buildUi() {
        FontAssets fontAssets=ServiceLocator.get().getInstance(FontAssets.class);
        Skin ui=fontAssets.getSkin();

        Label.LabelStyle labelStyleLeft=new Label.LabelStyle();
        labelStyleLeft.background= fontAssets.getSkin().newDrawable("bubble_talk_left");
        // newDrawable gives a copy, so these paddings (10 top, 35 bottom, 15 per side) do not
        // change the skin's shared drawable.
        labelStyleLeft.background.setBottomHeight(35);
        labelStyleLeft.background.setTopHeight(10);
        labelStyleLeft.background.setLeftWidth(15);
        labelStyleLeft.background.setRightWidth(15);
        labelStyleLeft.font= fontAssets.getMainFont();
        labelStyleLeft.fontColor= Color.valueOf("464646");

        Label.LabelStyle labelStyleRight=new Label.LabelStyle();
        labelStyleRight.background= fontAssets.getSkin().newDrawable("bubble_talk_right");
        labelStyleRight.background.setBottomHeight(35);
        labelStyleRight.background.setTopHeight(10);
        labelStyleRight.background.setLeftWidth(15);
        labelStyleRight.background.setRightWidth(15);
        labelStyleRight.font= fontAssets.getMainFont();
        labelStyleRight.fontColor= Color.valueOf("464646");

        leftLabel=new Label("",labelStyleLeft);
        rightLabel=new Label("",labelStyleRight);

        leftLabel.setFontScale(0.8f);
        rightLabel.setFontScale(0.8f);

        nextHint=new TouchLabel(GameUtil.localize("tip_tap_to_next"),fontAssets.getLabelStyle());
        nextHint.setFontScale(0.8f);
        nextHint.pack();
        // pack runs first so the width is known; the hint sits 10 px from the right edge and 8 px
        // from the bottom.
        nextHint.setPosition(this.getWidth()-nextHint.getWidth()-10,8);

        curtainTop=new Image(ui.getDrawable("color_black"));
        curtainTop.setSize(getWidth(),200);
        curtainBottom =new Image(ui.getDrawable("color_black"));
        curtainBottom.setSize(getWidth(),200);

        // The curtains are added first so they draw beneath the hint and the bubbles.
        addActor(curtainTop);
        addActor(curtainBottom);

        addActor(nextHint);
        addActor(leftLabel);
        addActor(rightLabel);

        nextHint.addListener(tapListener);
        addListener(tapListener);
    }

    public void setLeftAnchor(Vector2 pos){
        leftAnchor.set(pos.x,pos.y);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        elapsed+=delta;
    }

    public void setRightAnchor(Vector2 pos){
        rightAnchor.set(pos.x,pos.y);
    }

    public void advance() {
        // No dialog loaded yet: a tap simply closes the group.
        if(lines==null){
            hide();
            return;
        }

        // close once every line was shown and the minimum display time has passed
        if ( lineIndex >= lines.size() && elapsed>duration) {
            hide();
            return;
        }

        // The first line shows regardless of time. With duration 2, taps in the first 2 s after
        // show do nothing.
        if(elapsed>duration || lineIndex==0) {
            DialogTable.DialogLine l = lines.get(lineIndex);
            // The "@hero" placeholder in the localized text is replaced with the player's name.
            String str = GameUtil.localize(l.say).replaceAll("@hero", GameUtil.getUserName());
            // Type 1 uses the left bubble and type 2 the right one; any other type leaves both
            // bubbles as they are but still moves to the next line.
            switch (l.type) {
                case 1:
                    leftLabel.setVisible(true);
                    rightLabel.setVisible(false);
                    // The left bubble is placed before it is sized, because its anchor is its own
                    // bottom-left corner.
                    leftLabel.setPosition(leftAnchor.x, leftAnchor.y);
                    leftLabel.setText(str);
                    leftLabel.setWrap(false);
                    leftLabel.setAlignment(Align.center);
                    leftLabel.pack();
                    // Long lines wrap to 400 px, and their height grows with the unwrapped width:
                    // 1000 px of text gives 80+2.5*30=155 px.
                    if (leftLabel.getWidth() > 400) {
                        float heightFactor = leftLabel.getWidth();
                        leftLabel.setWrap(true);
                        leftLabel.setSize(400, 80 + (heightFactor / 400) * 30);
                    }

                    break;
                case 2:
                    leftLabel.setVisible(false);
                    rightLabel.setVisible(true);
                    rightLabel.setText(str);
                    rightLabel.setWrap(false);
                    rightLabel.setAlignment(Align.center);
                    rightLabel.pack();
                    if (rightLabel.getWidth() > 400) {
                        float heightFactor = rightLabel.getWidth();
                        rightLabel.setWrap(true);
                        rightLabel.setSize(400, 80 + (heightFactor / 400) * 30);
                    }
                    // Placed after sizing, so the right edge of the bubble lands on the anchor.
                    rightLabel.setPosition(rightAnchor.x-rightLabel.getWidth(), rightAnchor.y);
                    break;
            }

            lineIndex++;
        }
    }

    public void hide() {
        this.remove();
        ServiceLocator.get().getInstance(EventBus.class).post(1071,onFinish);
        ServiceLocator.get().getInstance(EventBus.class).post(1033, null);
    }

    /**
     * The anchors must be set before this call, because advance positions the first line
     * immediately.
     */
    public void show(ActorLayer uiLayer, int dialog, Runnable onFinish,float duration) {
        PlayerProfile profile=ServiceLocator.get().getInstance(PlayerProfile.class);
        this.lines = profile.conversations.getDialogs(dialog);
        lineIndex=0;
        this.elapsed=0;
        this.duration=duration;
        this.onFinish=onFinish;
        uiLayer.addActor(this);
        slideCurtains();
        advance();
    }

    /**
     * Replaces the callback that hide posts with event 1071.
     */
    public void setOnFinish(Runnable onFinish) {
        this.onFinish = onFinish;
    }
}
