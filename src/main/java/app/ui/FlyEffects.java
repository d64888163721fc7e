package app.ui;

import app.assets.FontAssets;
import app.assets.OverlayManager;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import di.ServiceLocator;

/**
 * Sparks that fly across the overlay layer from one point to another, each on its own arc, and
 * report once the last one has landed. Battle skills use it to show an effect travelling from the
 * hero to its target.
 */
public class FlyEffects {
    private final OverlayManager overlay;

    public FlyEffects(OverlayManager overlay) {
        this.overlay = overlay;
    }

    /**
     * Launches count sparks from from to to, 0.1 s apart, after delay seconds. Each flies for 0.6 s
     * along an arc bent to a random side; onFinish (may be null) runs once, when the last spark
     * lands. A count below 1 launches one spark.
     */
    public void launch(int count, float delay, Vector2 from, Vector2 to, final Runnable onFinish) {
        FontAssets assets = ServiceLocator.get().getInstance(FontAssets.class);
        int sparks = Math.max(1, count);
        // A one-element array, because locals captured by the inner classes must be final. Every
        // spark's last action counts into it.
        final int[] landed = {0};
        final int total = sparks;
        for (int i = 0; i < sparks; i++) {
            final Image spark = new Image(assets.getSkin().getDrawable("flare"));
            spark.pack();
            spark.setTouchable(Touchable.disabled);
            spark.setOrigin(spark.getWidth() / 2, spark.getHeight() / 2);
            spark.setPosition(from.x - spark.getWidth() / 2, from.y - spark.getHeight() / 2);
            // The spark is invisible during its delay, and Actions.alpha(1) with no duration then
            // shows it at once.
            spark.getColor().a = 0;
            // The arc is a sideways swing added to the straight path: it peaks half way and is
            // back to zero when the spark lands.
            final float bend = MathUtils.randomSign() * MathUtils.random(40f, 120f);
            // Copied now, because the caller may change from and to while the flight runs for 0.6
            // s after launch returns.
            final float startX = from.x, startY = from.y, endX = to.x, endY = to.y;
            spark.addAction(Actions.sequence(
                    Actions.delay(delay + i * 0.1f),
                    Actions.alpha(1),
                    new com.badlogic.gdx.scenes.scene2d.actions.TemporalAction(0.6f, Interpolation.pow2In) {
                        @Override
                        protected void update(float percent) {
                            float dx = endX - startX, dy = endY - startY;
                            float len = (float) Math.sqrt(dx * dx + dy * dy);
                            // sin(percent * PI) is 0 at both ends: with bend 80 the swing is 80 at
                            // percent 0.5.
                            float swing = MathUtils.sin(percent * MathUtils.PI) * bend;
                            // normal of the path, so the swing is sideways to the flight
                            float nx = len == 0 ? 0 : -dy / len, ny = len == 0 ? 0 : dx / len;
                            spark.setPosition(startX + dx * percent + nx * swing - spark.getWidth() / 2,
                                    startY + dy * percent + ny * swing - spark.getHeight() / 2);
                            // Two full turns over the flight.
                            spark.setRotation(percent * 720);
                        }
                    },
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            spark.remove();
                            landed[0]++;
                            // Fires for whichever spark lands last. A spark removed before its run
                            // action never counts, and then onFinish never runs.
                            if (landed[0] == total && onFinish != null) {
                                onFinish.run();
                            }
                        }
                    })));
            overlay.getContext().getStageManager().getLayer().addActor(spark);
        }
    }
}
