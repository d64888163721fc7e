package app.util;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import app.components.NodeStack;
import app.scene.action.StepAction;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import ecs.Entity;
import ecs.Stage2;
import ecs.utils.EntityArray;
import game.skill.GameUtil;

/**
 * Static helpers of the UI and of the battle world. Many call sites use their own name for the same
 * helper; every alias delegates to one implementation:
 * drawable preparation, actor bounds in stage coordinates, registration of touch widgets, entities
 * that carry a StepAction, files and fonts, table-parse helpers, display-text helpers, interval
 * tests and small scene2d helpers.
 */
public class UiUtils {

    // ------------------------------------------------------------------ drawables

    /**
     * Prepares a drawable copy (Skin.newDrawable) for a widget background: a missing skin name fails
     * here, at construction, and the minimum size is cleared so the table layout decides the size.
     */
    public static void prepareDrawable(Drawable drawable) {
        if (drawable == null) {
            throw new IllegalArgumentException("drawable is null (missing skin name?)");
        }
        drawable.setMinWidth(0);
        drawable.setMinHeight(0);
    }

    /**
     * All these aliases do exactly what prepareDrawable does.
     */
    public static void prepare(Drawable drawable) { prepareDrawable(drawable); }
    public static void fixDrawable(Drawable drawable) { prepareDrawable(drawable); }
    public static void fitDrawable(Drawable drawable) { prepareDrawable(drawable); }
    /**
     * This overloads track(Actor), which registers touch and returns bounds. The argument's static
     * type picks the overload, and a bare null is ambiguous.
     */
    public static void track(Drawable drawable) { prepareDrawable(drawable); }
    public static void adjustDrawable(Drawable drawable) { prepareDrawable(drawable); }
    public static void scaleDrawable(Drawable drawable) { prepareDrawable(drawable); }
    public static void validateDrawable(Drawable drawable) { prepareDrawable(drawable); }
    public static void checkNotNull(Drawable drawable) { prepareDrawable(drawable); }
    public static void setupDrawable(Drawable drawable) { prepareDrawable(drawable); }
    public static void adjust(Drawable drawable) { prepareDrawable(drawable); }
    public static void normalizeDrawable(Drawable drawable) { prepareDrawable(drawable); }
    public static void validate(Drawable drawable) { prepareDrawable(drawable); }
    public static void applyStyle(Drawable drawable) { prepareDrawable(drawable); }
    public static void normalize(Drawable drawable) { prepareDrawable(drawable); }
    public static void applyDefaults(Drawable drawable) { prepareDrawable(drawable); }
    public static void cacheDrawable(Drawable drawable) { prepareDrawable(drawable); }
    public static void prepareBackground(Drawable drawable) { prepareDrawable(drawable); }
    public static void setupBackground(Drawable drawable) { prepareDrawable(drawable); }

    // ------------------------------------------------------------------ bounds

    /** The actor's rectangle in stage coordinates (its scale applied), as a new Rectangle. */
    public static Rectangle getBounds(Actor actor) {
        // Local (0, 0) is the actor's lower-left corner. Width and height are multiplied by the
        // actor's scale: 100 x 40 at scale 0.5 gives 50 x 20.
        Vector2 origin = actor.localToStageCoordinates(new Vector2(0, 0));
        return new Rectangle(origin.x, origin.y, actor.getWidth() * actor.getScaleX(),
                actor.getHeight() * actor.getScaleY());
    }

    public static Rectangle boundsOf(Actor actor) { return getBounds(actor); }
    public static Rectangle hitBounds(Actor actor) { return getBounds(actor); }
    public static Rectangle getActorBounds(Actor actor) { return getBounds(actor); }
    public static Rectangle getHitBounds(Actor actor) { return getBounds(actor); }
    public static Rectangle computeHitBounds(Actor actor) { return getBounds(actor); }
    public static Rectangle getStageBounds(Actor actor) { return getBounds(actor); }

    /** Registers a touch widget and returns its hit rectangle (both uses occur). */
    public static Rectangle track(Actor actor) {
        registerTouchable(actor);
        return getBounds(actor);
    }

    // ------------------------------------------------------------------ touch widgets

    /**
     * Registers a widget with the touch system: it takes touches on its whole area (a Table or
     * group only passes them to its children by default), so the listeners the widget adds to
     * itself fire. The key navigation (FocusNavigator) collects every visible Touchable2 of the
     * stage when it rebuilds and uses its getHitBounds and onTouch; ActorUnregistrar removes a
     * widget's navigation entry again.
     */
    public static void registerTouchable(Actor actor) {
        actor.setTouchable(Touchable.enabled);
    }

    /**
     * All these aliases only enable touch, through registerTouchable.
     */
    public static void register(Actor actor) { registerTouchable(actor); }
    public static void registerFocusable(Actor actor) { registerTouchable(actor); }
    public static void prepareTable(Actor actor) { registerTouchable(actor); }
    public static void prepareGroup(Actor actor) { registerTouchable(actor); }
    public static void prepare(Actor actor) { registerTouchable(actor); }
    public static void applyDefaults(Actor actor) { registerTouchable(actor); }
    public static void prepareActor(Actor actor) { registerTouchable(actor); }
    public static void setupGroup(Actor actor) { registerTouchable(actor); }
    public static void setupActor(Actor actor) { registerTouchable(actor); }
    public static void setupWidget(Actor actor) { registerTouchable(actor); }
    public static void setupTouchable(Actor actor) { registerTouchable(actor); }
    public static void setupTouch(Actor actor) { registerTouchable(actor); }
    public static void enableTouch(Actor actor) { registerTouchable(actor); }
    public static void attachTouchable(Actor actor) { registerTouchable(actor); }

    // ------------------------------------------------------------------ action entities

    /** A new entity whose NodeStack runs the action, added to the world; returned for grouping. */
    public static Entity spawn(Stage2 stage, StepAction action) {
        Entity entity = stage.createEntity();
        NodeStack actions = stage.createComponent(NodeStack.class);
        // The action is pushed and the component attached before addToWorld, so the entity enters
        // the world already carrying its NodeStack.
        actions.push(action);
        entity.addComponent(actions);
        entity.addToWorld();
        return entity;
    }

    /** An entity a factory already built: it is added to the world and returned. */
    public static Entity spawn(Stage2 stage, Entity entity) {
        entity.addToWorld();
        return entity;
    }

    public static Entity spawnEntity(Stage2 stage, StepAction action) { return spawn(stage, action); }
    public static Entity createActionEntity(Stage2 stage, StepAction action) { return spawn(stage, action); }
    public static Entity spawnAction(Stage2 stage, StepAction action) { return spawn(stage, action); }
    public static Entity toActor(Stage2 stage, StepAction action) { return spawn(stage, action); }
    public static Entity wrapEffect(Stage2 stage, StepAction action) { return spawn(stage, action); }
    public static Entity filterTargets(Stage2 stage, StepAction action) { return spawn(stage, action); }
    public static Entity addParticle(Stage2 stage, StepAction action) { return spawn(stage, action); }

    /**
     * Marks every live entity of the layer changed, so the systems look at it again at the next
     * flush (after the caller gave the layer's entities new components or values). The tree does
     * not say more about these two calls; the Entity.refresh idiom is the nearest evidence.
     */
    public static void refresh(EntityArray<Entity> layer) {
        // The size is read once, so entities appended during the loop are not refreshed.
        for (int i = 0, n = layer.size(); i < n; i++) {
            Entity entity = layer.get(i);
            if (isValid(entity)) {
                entity.refresh();
            }
        }
    }

    public static void process(EntityArray<Entity> layer) { refresh(layer); }

    public static boolean isValid(Entity entity) {
        // An id of -1 marks an entity without a live id.
        return entity != null && entity.id != -1;
    }

    public static boolean isAlive(Entity entity) { return isValid(entity); }

    // ------------------------------------------------------------------ files and fonts

    /** The UTF-8 text of an internal asset (the data tables, which callers then decrypt). */
    public static String internalFile(String path) {
        return Gdx.files.internal(path).readString("UTF-8");
    }

    public static BitmapFont createFont(FileHandle fontFile, int size, String characters) {
        // With no shadow colour, the shadow offsets are ignored.
        return createFont(fontFile, size, characters, null, 0, 0);
    }

    /**
     * A FreeType font of the given size holding the given characters (the default set when null),
     * with a shadow when a colour is given; colour markup is on, as for the main font.
     */
    public static BitmapFont createFont(FileHandle fontFile, int size, String characters, Color shadowColor,
                                        int shadowX, int shadowY) {
        // The generator is disposed in finally, even when generation throws. A font generated by
        // libGDX stays usable after its generator is disposed.
        FreeTypeFontGenerator generator = new FreeTypeFontGenerator(fontFile);
        try {
            FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
            parameter.size = size;
            // A null characters argument falls back to libGDX's default set.
            parameter.characters = characters == null ? FreeTypeFontGenerator.DEFAULT_CHARS : characters;
            if (shadowColor != null) {
                parameter.shadowColor = shadowColor;
                parameter.shadowOffsetX = shadowX;
                parameter.shadowOffsetY = shadowY;
            }
            BitmapFont font = generator.generateFont(parameter);
            // With markup on, "[RED]" and similar tags colour the text, and a literal "[" must be
            // written "[[".
            font.getData().markupEnabled = true;
            return font;
        } finally {
            generator.dispose();
        }
    }

    public static BitmapFont buildFont(FileHandle fontFile, int size, String characters) {
        return createFont(fontFile, size, characters);
    }

    // ------------------------------------------------------------------ table parsing

    public static SecureInt[] toSecureInts(int[] values) {
        SecureInt[] result = new SecureInt[values.length];
        for (int i = 0; i < values.length; i++) {
            // The result has one SecureInt per value in the same order; an empty input gives an
            // empty array.
            result[i] = new SecureInt(values[i]);
        }
        return result;
    }

    /** Item i + 1 with weight chances[i] (a chance table of counts 1, 2, 3 ...). */
    public static WeightedItemPool buildPool(int[] chances) {
        WeightedItemPool pool = new WeightedItemPool();
        for (int i = 0; i < chances.length; i++) {
            // chances {50, 30, 20} gives item 1 weight 50, item 2 weight 30 and item 3 weight 20.
            pool.addItem(i + 1, chances[i]);
        }
        return pool;
    }

    public static void shuffle(IntArray array) {
        array.shuffle();
    }

    public static void readIntIntMap(IntIntMap map, JsonValue value) {
        JsonUtils.read(map, value);
    }

    public static void writeIntIntMap(IntIntMap map, Json json, String name) {
        JsonUtils.write(map, json, name);
    }

    public static int toInt(String text, int defaultValue) {
        if (text == null) return defaultValue;
        // Surrounding whitespace is trimmed: " 42 " gives 42. "4.2", "" and values beyond the int
        // range such as "3000000000" give the default.
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * A product id as stored in the store table, URL-decoded (a plain id stays as it is). The tree
     * does not name the encoding; URL encoding is the one that leaves the plain ids the code looks
     * up (findByIdentify("gem_spirit_x4")) unchanged.
     */
    public static String decodeString(String text) {
        if (text == null) return null;
        try {
            // "%20" and "+" both decode to a space, so an id containing "+" changes. A malformed
            // "%" sequence throws IllegalArgumentException, and the text is then returned
            // unchanged.
            return URLDecoder.decode(text, StandardCharsets.UTF_8.name());
        } catch (java.io.UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }

    /** An animation or sound name read from a table: trimmed, and null when the cell is empty (callers null-check). */
    public static String resolveAssetName(String name) {
        if (name == null) return null;
        String trimmed = name.trim();
        // An empty cell, "0" and "null" all mean no asset.
        return trimmed.isEmpty() || "0".equals(trimmed) || "null".equals(trimmed) ? null : trimmed;
    }

    public static String resolveSfx(String name) { return resolveAssetName(name); }

    /** A byte count as shown for a download: "512B", "12.3KB", "4.5MB", "1.2GB". */
    public static String formatSize(long bytes) {
        // Counts below 1024 are shown as whole bytes, including negative counts. Larger counts are
        // divided by 1024 at least once and at most up to TB: 1536 gives "1.5KB", and 5,000,000
        // gives "4.8MB" (about 4.77). Locale.US keeps "." as the decimal mark.
        if (bytes < 1024) return bytes + "B";
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes;
        int unit = -1;
        do {
            value /= 1024;
            unit++;
        } while (value >= 1024 && unit < units.length - 1);
        return String.format(Locale.US, "%.1f%s", value, units[unit]);
    }

    // ------------------------------------------------------------------ display text

    /** A name for display: "@hero" becomes the hero's name, as SpeechBubble does for its lines. */
    public static String decorateName(String text) {
        if (text == null) return "";
        // Every "@hero" in the text is replaced, not just the first.
        return text.contains("@hero") ? text.replace("@hero", GameUtil.getUserName()) : text;
    }

    public static String toDisplayText(String text) { return decorateName(text); }

    /** A text to be put into another template: display name without its own colour markup. */
    public static String cleanText(String text) {
        // This removes "[#rrggbb]", "[#rrggbbaa]", named tags such as "[RED]" and the empty "[]"
        // tag: "[RED]Fire[]" becomes "Fire". Any bracketed word of letters goes too.
        return decorateName(text).replaceAll("\\[(#[0-9a-fA-F]{6,8}|[A-Za-z]*)\\]", "");
    }

    public static String format(String text) { return cleanText(text); }

    // ------------------------------------------------------------------ intervals

    /** Whether the intervals [a1, a2] and [b1, b2] meet (bounds in either order). */
    public static boolean rangesOverlap(float a1, float a2, float b1, float b2) {
        // Endpoints are swapped into order first. Touching endpoints count as meeting: [0, 1] and
        // [1, 2] give 1 <= 1, true. For [3, 1] and [2, 5]: max(1, 2) = 2 <= min(3, 5) = 3, true.
        return Math.max(Math.min(a1, a2), Math.min(b1, b2)) <= Math.min(Math.max(a1, a2), Math.max(b1, b2));
    }

    public static boolean isInRange(float a1, float a2, float b1, float b2) { return rangesOverlap(a1, a2, b1, b2); }
    public static boolean isOverlap(float a1, float a2, float b1, float b2) { return rangesOverlap(a1, a2, b1, b2); }
    public static boolean overlaps(float a1, float a2, float b1, float b2) { return rangesOverlap(a1, a2, b1, b2); }

    // ------------------------------------------------------------------ scene2d

    public static void runDelayed(Actor actor, float delay, Runnable runnable) {
        // The runnable runs from the actor's own act once delay seconds of act time have passed.
        actor.addAction(Actions.delay(delay, Actions.run(runnable)));
    }

    public static void runDelayed(Stage stage, float delay, Runnable runnable) {
        // Actions on the root do not depend on any widget staying on the stage.
        runDelayed(stage.getRoot(), delay, runnable);
    }

    public static void showPopupAt(Stage stage, float delay, Runnable runnable) {
        runDelayed(stage, delay, runnable);
    }

    public static void setPadding(TextButton button, int top, int left, int bottom, int right) {
        // Arguments are passed in Table.pad order: top, left, bottom, right.
        button.pad(top, left, bottom, right);
    }

    public static void setMinWidth(TextButton button, int width) {
        button.getLabelCell().minWidth(width);
        // invalidateHierarchy makes the parents lay out again, so the new cell width takes effect.
        button.invalidateHierarchy();
    }

    public static void setWidth(TextButton button, int width) {
        button.getLabelCell().width(width);
        button.invalidateHierarchy();
    }
}
