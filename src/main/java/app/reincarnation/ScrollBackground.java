/*
 * Draws a layered parallax backdrop: each strip holds the decoration sprites of one layer number
 * and moves them by its own speed factor. In simple mode the constructor builds only layer 2;
 * otherwise it builds a tint block, then layers 7 down to 3, then layer 1. setData must run before
 * scroll, because it fills every strip from the chapter's sprite parts and scroll reads the stored
 * chapter.
 */
package app.reincarnation;

import app.assets.FontAssets;
import app.assets.PlayerProfile;
import app.data.table.ChapterTable;
import app.data.table.SpritePartTable;
import app.screens.EndingScreen2;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.utils.Array;
import com.kusoman.game.core.ScreenSize;
import di.ServiceLocator;

public class ScrollBackground extends WidgetGroup {
    ChapterTable.ChapterInfo data;
    Array<BackgroundStrip> strips = new Array<BackgroundStrip>();
    /**
     * Speed factors are looked up by layer number minus one, so layer 7 moves at 0.01 and layers 1
     * and 3 at 1.0.
     */
    float[] speeds = {1.0f, 1.2f, 1.0f, 0.75f, 0.5f, 0.3f, 0.01f, 0.005f};
    Image tint;

    public ScrollBackground(EndingScreen2 screen, boolean simple) {
        Skin skin = ServiceLocator.get().getInstance(FontAssets.class).getSkin();

        BackgroundStrip strip;
        if (!simple) {
            // A full-screen colored block drawn behind every strip; it exists only in full mode,
            // which is why setData checks it for null.
            tint = new Image(skin.getDrawable("block_white"));
            tint.setColor(Color.valueOf("8cffff"));
            tint.setSize(ScreenSize.width, ScreenSize.height);
            tint.setPosition(0, 0);
            addActor(tint);
        }

        float width = ScreenSize.width;
        float height = ScreenSize.height;
        if (simple) {
            strip = new BackgroundStrip(2, speeds[1]);
            strip.setSize(width, height);
            addActor(strip);
            strips.add(strip);
        } else {
            // Adding layers from 7 downward draws the higher-numbered layers first, behind the
            // lower ones; this mode never builds layer 2.
            for (int i = 7; i > 2; i--) {
                strip = new BackgroundStrip(i, speeds[i - 1]);
                strip.setSize(width, height);
                addActor(strip);
                strips.add(strip);
            }

            strip = new BackgroundStrip(1, speeds[0]);
            strip.setSize(width, height);
            addActor(strip);
            strips.add(strip);
        }
    }

    public void setData(ChapterTable.ChapterInfo data) {
        this.data = data;
        if (tint != null)
            tint.setColor(data.bgColor);
        // Every strip receives the scene's full part list and keeps only the parts whose layer
        // matches its own number.
        Array<SpritePartTable.SpritePart> parts = ServiceLocator.get().getInstance(PlayerProfile.class).sceneDecorators.getParts(data.sceneId);

        for (int i = 0; i < strips.size; i++) {
            strips.get(i).rebuild(data, parts);
        }
    }

    public ChapterTable.ChapterInfo getData() {
        return data;
    }

    public void scroll(float delta) {
        for (int i = 0; i < strips.size; i++) {
            strips.get(i).move(delta, data.decoWidth);
        }
    }

    private class BackgroundStrip extends WidgetGroup {
        final int index;
        final float speed;
        Array<Image> images;

        public BackgroundStrip(int index, float speed) {
            this.index = index;
            this.speed = speed;
            images = new Array<Image>();
        }

        /**
         * Drops the previous images and creates two per matching part. The strip height must
         * already be set, because negative offsets are measured from the top.
         */
        public void rebuild(ChapterTable.ChapterInfo data, Array<SpritePartTable.SpritePart> parts) {
            FontAssets assets = ServiceLocator.get().getInstance(FontAssets.class);
            TextureAtlas atlas = assets.loadAtlas(data.decoRes);

            clear();
            images.clear();

            float screenWidth = ScreenSize.width;
            for (int i = 0; i < parts.size; i++) {
                SpritePartTable.SpritePart part = parts.get(i);
                if (part.layer == index) {
                    TextureAtlas.AtlasRegion region = atlas.findRegion(part.name);
                    // two copies side by side so the layer wraps seamlessly
                    Image img = new Image(region);
                    // Widths scale from a 1280-pixel-wide layout, so on a 1920-wide screen a
                    // 640-wide part becomes 960; heights are not scaled.
                    img.setSize(part.width * ScreenSize.width / 1280f, part.height);
                    Image img2 = new Image(region);
                    img2.setSize(part.width * ScreenSize.width / 1280f, part.height);

                    if (part.offsetY < 0) {
                        // A negative offsetY anchors the part to the top: with height 720, part
                        // height 100 and offsetY -20, y is 601.
                        img.setPosition(part.offsetX, getHeight() - part.height + part.offsetY + 1);
                    } else {
                        img.setPosition(part.offsetX, part.offsetY);
                    }
                    // The second copy sits one screen width to the right at the same height.
                    img2.setPosition(part.offsetX + screenWidth, img.getY());
                    // The base x is stored as a Float user object, and move always computes from
                    // it.
                    img.setUserObject(img.getX());
                    img2.setUserObject(img2.getX());
                    addActor(img);
                    addActor(img2);
                    images.add(img);
                    images.add(img2);
                }
            }
        }

        /**
         * Each image's x becomes its stored base x plus delta times the strip speed, not its
         * current x plus a step, so delta acts as an offset from the base. Any image more than a
         * screen width left is moved forward by two screen widths: with width 1280, base 0 and d
         * of -1500, x is 1060.
         */
        public void move(float delta, float deco_width) {
            float d = delta * speed;
            for (int i = 0; i < images.size; i++) {
                Image img = images.get(i);
                float nx = ((Float)img.getUserObject()).floatValue() + d;
                while (nx < -ScreenSize.width) {
                    nx += ScreenSize.width * 2;
                }
                img.setX(nx);
            }
        }
    }

}
