/*
 * Draws an animated home-style backdrop: a black fill, three blurred light sprites drifting across
 * it, and a tiled overlay on top. The constructor sizes the group to the screen and then builds
 * the layers. Each light has a reset method that puts it just off-screen on one edge and gives it
 * a random heading and speed. Every frame, act moves each light by its velocity times delta. It
 * resets a light once the light has passed the far side and has also left through the top or
 * bottom.
 */
package app.reincarnation;

import app.assets.FontAssets;
import app.screens.HomeScreen;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TiledDrawable;
import com.kusoman.game.core.ScreenSize;
import di.ServiceLocator;

public class AnimatedBackground extends WidgetGroup {
    /**
     * The three drifting sprites; all use the same atlas region and are sized to it by pack.
     */
    Image lightOne;
    Image lightTwo;
    Image lightThree;

    /**
     * Velocities in units per second, set by the reset methods and applied in act as speed times
     * delta.
     */
    float lightOneSpeedX;
    float lightOneSpeedY;
    float lightTwoSpeedX;
    float lightTwoSpeedY;
    float lightThreeSpeedX;
    float lightThreeSpeedY;

    public AnimatedBackground(HomeScreen gameScreen) {
        setSize(ScreenSize.width, ScreenSize.height);
        buildLayout();
    }

    private void resetLightOne() {
        // Largest side of the sprite, at least 1, so the start position stays off-screen even if
        // the region packs to zero size.
        float size = Math.max(Math.max(lightOne.getWidth(), lightOne.getHeight()), 1);
        float angle;
        float startX;
        float startY;
        // Lights one and two start off the left edge. They go either from above the top heading
        // down-right (negative angle) or from below the bottom heading up-right.
        if (MathUtils.randomBoolean()) {
            angle = -MathUtils.random(20, 45) * MathUtils.degreesToRadians;
            startX = -size;
            startY = ScreenSize.height + size;
        } else {
            angle = MathUtils.random(20, 45) * MathUtils.degreesToRadians;
            startX = -size;
            startY = -size;
        }
        // Example: angle -30 degrees and speed 400 give a velocity of about (346, -200), so the
        // light crosses down and to the right.
        float speed = MathUtils.random(300, 600);
        lightOneSpeedX = MathUtils.cos(angle) * speed;
        lightOneSpeedY = MathUtils.sin(angle) * speed;
        lightOne.setPosition(startX, startY);
    }

    private void resetLightTwo() {
        float size = Math.max(Math.max(lightTwo.getWidth(), lightTwo.getHeight()), 1);
        float angle;
        float startX;
        float startY;
        if (MathUtils.randomBoolean()) {
            angle = -MathUtils.random(20, 45) * MathUtils.degreesToRadians;
            // Extra random 50 to 200 of offset on each axis, so this light does not enter in step
            // with light one.
            startX = -size - MathUtils.random(50, 200);
            startY = ScreenSize.height + size + MathUtils.random(50, 200);
        } else {
            angle = MathUtils.random(20, 45) * MathUtils.degreesToRadians;
            startX = -size - MathUtils.random(50, 200);
            startY = -size - MathUtils.random(50, 200);
        }
        float speed = MathUtils.random(300, 600);
        lightTwoSpeedX = MathUtils.cos(angle) * speed;
        lightTwoSpeedY = MathUtils.sin(angle) * speed;
        lightTwo.setPosition(startX, startY);
    }

    private void resetLightThree() {
        float size = Math.max(Math.max(lightThree.getWidth(), lightThree.getHeight()), 1);
        float angle;
        float startX;
        float startY;
        if (MathUtils.randomBoolean()) {
            // Angles of 120 to 150 degrees have a negative cosine, so this light starts past the
            // right edge and moves left. The sign picks down-left from above the top, or up-left
            // from below the bottom. Its speed range of 100 to 300 is slower than the other two.
            angle = -MathUtils.random(120, 150) * MathUtils.degreesToRadians;
            startX = ScreenSize.width + size + MathUtils.random(50, 200);
            startY = ScreenSize.height + size + MathUtils.random(50, 200);
        } else {
            angle = MathUtils.random(120, 150) * MathUtils.degreesToRadians;
            startX = ScreenSize.width + size + MathUtils.random(50, 200);
            startY = -size - MathUtils.random(50, 200);
        }
        float speed = MathUtils.random(100, 300);
        lightThreeSpeedX = MathUtils.cos(angle) * speed;
        lightThreeSpeedY = MathUtils.sin(angle) * speed;
        lightThree.setPosition(startX, startY);
    }

    /**
     * Actors are drawn in the order they are added. The black fill goes under the lights, and the
     * tiled overlay goes above them.
     */
    private void buildLayout() {
        FontAssets assets = ServiceLocator.get().getInstance(FontAssets.class);
        Skin skin = assets.getSkin();
        TextureAtlas atlas = assets.loadAtlas("pack/stuff.atlas");
        Image back = new Image(skin.newDrawable("color_black"));
        back.setFillParent(true);
        back.setTouchable(Touchable.disabled);
        addActor(back);

        lightOne = new Image(new TextureRegionDrawable(atlas.findRegion("light_blur")));
        // pack sizes each light to its region before the reset methods read getWidth and
        // getHeight.
        lightOne.pack();
        addActor(lightOne);
        lightTwo = new Image(new TextureRegionDrawable(atlas.findRegion("light_blur")));
        lightTwo.pack();
        addActor(lightTwo);
        lightThree = new Image(new TextureRegionDrawable(atlas.findRegion("light_blur")));
        lightThree.pack();
        addActor(lightThree);

        Image topBack = new Image(new TiledDrawable(atlas.findRegion("game_top_bgd")));
        topBack.setFillParent(true);
        topBack.setTouchable(Touchable.disabled);
        addActor(topBack);

        resetLightOne();
        resetLightTwo();
        resetLightThree();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Move first, then test, so a light is reset on the same frame it leaves.
        lightOne.moveBy(lightOneSpeedX * delta, lightOneSpeedY * delta);
        lightTwo.moveBy(lightTwoSpeedX * delta, lightTwoSpeedY * delta);
        lightThree.moveBy(lightThreeSpeedX * delta, lightThreeSpeedY * delta);

        // all lights share the size of the first one for the off-screen test
        float sizeOne = lightOne.getWidth();
        float sizeOneH = lightOne.getHeight();
        // A light is reset only when both tests hold: past the far side horizontally, and above or
        // below the screen vertically. Light three's far side is the left edge.
        if (lightOne.getX() > ScreenSize.width + sizeOne && (lightOne.getY() < -sizeOneH || lightOne.getY() > ScreenSize.height + sizeOneH)) {
            resetLightOne();
        }
        if (lightTwo.getX() > ScreenSize.width + sizeOne && (lightTwo.getY() < -sizeOneH || lightTwo.getY() > ScreenSize.height + sizeOneH)) {
            resetLightTwo();
        }
        if (lightThree.getX() < -sizeOne && (lightThree.getY() < -sizeOneH || lightThree.getY() > ScreenSize.height + sizeOneH)) {
            resetLightThree();
        }
    }
}
