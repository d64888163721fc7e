/*
 * Scene actor that, when drawn and not hidden, ends the batch, calls onShow on each registered
 * overlay in the order they were added, then begins the batch again.
 */
package app.ui.overlay;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.kusoman.game.core.ViewHandler;

public class OverlayActor extends Actor {

    private boolean hidden;
    Array<ViewHandler> overlays = new Array<>();

    public void addOverlay(ViewHandler handler) {
        // The contains check compares by identity, so the same handler is added at most once.
        if (overlays.contains(handler, true)) return;
        overlays.add(handler);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (hidden) return;
        batch.end();

        for (int i = 0; i < overlays.size; i++) {
            overlays.get(i).onShow();
        }

        batch.begin();
    }
}
