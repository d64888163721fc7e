/*
 * Plays the ending: the screen itself only holds a TypewriterPanel, and show() posts 1033 on the
 * global EventBus and stops regular and boss music. The panel types out the formatted ending text
 * over a dark background at a fixed rate, looping its own music until the whole text is shown. It
 * then stops and frees that music and marks itself finished. Only after that does a click on the
 * background post MessageEvent 26 on the GameScreen bus and 1075 on the global bus.
 */
package app.screens;

import app.assets.FontAssets;
import app.assets.GameConfig;
import app.assets.GameScreen;
import app.assets.SoundPlayer2;
import app.battle.MessageEvent;
import di.EventBus;
import di.ServiceLocator;
import game.skill.GameUtil;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import com.kusoman.game.core.ScreenSize;

import ui.touch.TouchMarker;

import scene.ActorLayer;

public class EndingScreen extends ActorLayer {

    public EndingScreen() {
        addActor(new TypewriterPanel());
    }

    @Override
    public void show() {
        super.show();
        ServiceLocator.instance().getInstance(EventBus.class).post(1033, null);
        SoundPlayer2 player = ServiceLocator.instance().getInstance(SoundPlayer2.class);
        player.stopMusic();
        player.stopBossMusic();
    }

    class TypewriterPanel extends WidgetGroup implements TouchMarker {
        /**
         * Typing speed in characters per second.
         */
        int charIndex, charsPerSecond = 30;
        Image background;
        Label textLabel;
        float elapsed;
        StringBuffer fullText;
        Music music;
        boolean finished;

        public TypewriterPanel() {
            FontAssets assets = ServiceLocator.instance().getInstance(FontAssets.class);
            setFillParent(true);
            background = new Image(assets.getWhiteTexture());
            background.setColor(Color.valueOf("292828"));
            background.setFillParent(true);
            // Clicks before the text is complete are ignored.
            background.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (finished) {
                        MessageEvent event1 = MessageEvent.create(26);
                        ServiceLocator.instance().getInstance(GameScreen.class).eventBus.post(event1);
                        ServiceLocator.instance().getInstance(EventBus.class).post(1075, null);
                    }
                }
            });
            addActor(background);
            textLabel = new Label("", assets.getLabelStyle());
            textLabel.setSize(800, 200);
            textLabel.setWrap(true);
            textLabel.setAlignment(Align.topLeft);
            textLabel.setColor(Color.valueOf("d7d5d7"));
            textLabel.setPosition(
                    (ScreenSize.width - textLabel.getWidth()) / 2,
                    (ScreenSize.height - textLabel.getHeight()) / 2
            );
            // Keeps the label from taking touches, so clicks fall through to the background
            // listener.
            textLabel.setTouchable(Touchable.disabled);
            addActor(textLabel);
            // The ending text with the user name filled in.
            fullText = new StringBuffer(GameUtil.formatText("tip_ending_text", GameUtil.getUserName()));
            // Low-performance mode loads the ogg file; otherwise it loads the mp3.
            music = Gdx.audio.newMusic(
                    Gdx.files.internal(GameConfig.lowPerformance ? "sounds/scissors3.ogg" : "sounds/scissors3.mp3")
            );
            // Starts when the panel is built in the EndingScreen constructor, not in show(), and
            // loops until the text is done.
            music.setLooping(true);
            music.play();
        }

        @Override
        public void act(float delta) {
            elapsed += delta;
            // Derived from the total elapsed time rather than incremented, so frame rate does not
            // change the speed: after 2 s, charIndex is 60 and the first 60 characters show.
            charIndex = (int) (elapsed * charsPerSecond);
            // When charIndex reaches the length, the full text is set in the else branch below.
            if (charIndex < fullText.length()) {
                textLabel.setText(
                        fullText.subSequence(0, charIndex)
                );
            } else {
                textLabel.setText(fullText);
                finished = true;
                // The isPlaying check makes stop and dispose run on the first frame that reaches
                // the end, not on every later frame.
                if (music.isPlaying()) {
                    music.stop();
                    music.dispose();
                }
            }
            super.act(delta);
        }
    }
}
