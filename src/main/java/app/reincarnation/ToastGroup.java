/*
 * Shows a vertical stack of short-lived text messages and reward rows above the centre of the
 * screen, over a single shared background. Each new item is placed 150 units above the centre.
 * Existing children are restacked 40 units apart above it, so the newest is lowest. Each item
 * stays for 4 seconds, fades over 0.2 seconds, is detached and returned to its pool, and the
 * background bounds are recomputed. When it has no children, the group detaches itself from its
 * parent during act, so it must be added back before later toasts can be drawn.
 */
package app.reincarnation;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import app.assets.FontAssets;
import app.ui.AnimatedImage;
import app.ui.AnimationDrawable;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.kusoman.game.core.Localizer;
import com.kusoman.game.core.ScreenSize;
import di.ServiceLocator;

public class ToastGroup extends Group {

    /**
     * Freed labels are reused, so every show call sets the text, colour, size and position again.
     */
    Pool<Label> labelPool = new Pool<Label>(6) {
        @Override
        protected Label newObject() {
            FontAssets fonts = ServiceLocator.getInjector().getInstance(FontAssets.class);
            Label label = new Label("", fonts.getLabelStyle());
            label.setFontScale(0.8f);
            return label;
        }
    };

    Pool<RewardRow> rewardPool = new Pool<RewardRow>(6) {
        @Override
        protected RewardRow newObject() {
            return new RewardRow();
        }
    };

    Drawable background;
    /**
     * The background rectangle, recomputed by updateBounds after every add or removal.
     */
    Rectangle bounds = new Rectangle();

    public ToastGroup() {
        setSize(ScreenSize.width, ScreenSize.height);
        setTouchable(Touchable.disabled);

        FontAssets fonts = ServiceLocator.getInjector().getInstance(FontAssets.class);
        background = fonts.getSkin().getDrawable("toast_message_bg");
    }

    /**
     * The height counts 40 per child whatever the child's real size, and the width is fixed at 800
     * and centred. The bottom edge sits 5 below the last child, which is the newest and lowest;
     * for example, three children give an 800x120 box. With no children it stays 0x0.
     */
    private void updateBounds() {
        Array<Actor> actors = getChildren();
        bounds.setSize(0, 0);

        int count = actors.size;
        float height = count * 40;

        if (count > 0) {
            bounds.setSize(800, height);
            bounds.x = (getWidth() - bounds.width) / 2f;
            bounds.y = actors.get(actors.size - 1).getY() - 5f;
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Calling this every frame moves the group to the end of its parent's children, so it
        // draws above siblings that were added later.
        setZIndex(Integer.MAX_VALUE);

        if (getChildren().size == 0) {
            remove();
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {

        // The background is drawn before the children so the text lands on top of it.
        if (getChildren().size > 0) {
            background.draw(batch, bounds.x, bounds.y, bounds.width, bounds.height);
        }

        super.draw(batch, parentAlpha);
    }

    public void showMessage(String message, Color color) {

        // Each line becomes its own toast through recursion; a message whose only newline is at
        // index 0 is not split.
        if (message.indexOf("\n") > 0) {
            String[] messages = message.split("\\n");
            for (int i = 0; i < messages.length; i++) {
                showMessage(messages[i], color);
            }
            return;
        }

        final Label label = labelPool.obtain();
        label.setText(message);
        label.setColor(color);
        label.pack();
        label.setPosition((getWidth() - label.getWidth()) * .5f,
                (getHeight() - label.getHeight()) * .5f + 150f);

        // alpha(1f) restores full opacity on a pooled label that an earlier use faded out.
        label.addAction(
                sequence(
                        alpha(1f),
                        delay(4f),
                        fadeOut(0.2f),
                        run(new Runnable() {
                            @Override
                            public void run() {
                                // The label is detached before it is freed, so the pool never
                                // hands out an actor still in the group.
                                label.remove();
                                labelPool.free(label);

                                updateBounds();
                            }
                        })
                )
        );

        // Walks from newest to oldest, placing each child 40 above the previous one. With a new y
        // of 500, the existing children land at 540, 580 and 620, which also closes gaps left by
        // removed items.
        float y = label.getY();

        Array<Actor> actors = getChildren();
        for (int i = actors.size - 1; i >= 0; i--) {
            Actor actor = actors.get(i);
            y += 40f;
            actor.setPosition(actor.getX(), y);
        }

        // Added after the loop so the restacking does not move the new label.
        addActor(label);

        setVisible(true);

        updateBounds();
    }

    public void showReward(Animation animation, int amount) {
        final RewardRow row = rewardPool.obtain();
        row.setReward(animation, amount);
        row.pack();

        row.setPosition((getWidth() - row.getWidth()) * .5f,
                (getHeight() - row.getHeight()) * .5f + 150f);

        row.addAction(
                sequence(
                        alpha(1f),
                        delay(4f),
                        fadeOut(0.2f),
                        run(new Runnable() {
                            @Override
                            public void run() {
                                row.remove();
                                rewardPool.free(row);

                                updateBounds();
                            }
                        })
                )
        );

        float y = row.getY();

        Array<Actor> actors = getChildren();
        for (int i = actors.size - 1; i >= 0; i--) {
            Actor actor = actors.get(i);
            y += 40f;
            actor.setPosition(actor.getX(), y);
        }

        addActor(row);

        setVisible(true);

        updateBounds();
    }

    /**
     * One row shows the localized text_gain label, a 30-unit animated icon and a yellow amount
     * label; a pooled row keeps its cells, and only setReward changes between uses.
     */
    private class RewardRow extends Table {

        AnimatedImage icon;
        Label amountLabel;

        public RewardRow() {
            FontAssets fonts = ServiceLocator.getInjector().getInstance(FontAssets.class);
            Localizer localizer = ServiceLocator.getInjector().getInstance(Localizer.class);

            Label label = new Label(localizer.getString("text_gain"), fonts.getLabelStyle());
            label.setFontScale(.8f);
            icon = new AnimatedImage((AnimationDrawable) null);
            amountLabel = new Label("", fonts.getLabelStyle());

            label.setColor(Color.YELLOW);
            amountLabel.setColor(Color.YELLOW);
            amountLabel.setFontScale(.8f);

            add(label).padRight(12f);
            add(icon).size(30f).padRight(8f);
            add(amountLabel);
        }

        public void setReward(Animation animation, int amount) {
            AnimationDrawable drawable = new AnimationDrawable(animation);
            icon.setDrawable(drawable);
            // For example, an amount of 25 displays as "x 25".
            amountLabel.setText(String.format("x %d", amount));
        }
    }
}
