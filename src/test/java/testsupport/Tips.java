/*
 * Reads the text of each Label directly under the overlay's text actor, in child order, and gives
 * an empty list when that actor is absent or has no parent.
 */
package testsupport;

import app.assets.OverlayManager;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import game.main.GameApp;
import java.util.ArrayList;
import java.util.List;

/** The tips the player sees now: the lines of the overlay's toast (OverlayManager.showLabel). */
public final class Tips {

    private Tips() {
    }

    public static List<String> shown(GameApp game) {
        List<String> lines = new ArrayList<>();
        OverlayManager overlay = game.getOverlayManager();
        // A toast whose actor is still held but has been taken off its parent counts as not shown,
        // so it yields no lines.
        if (overlay.textActor != null && overlay.textActor.hasParent()) {
            for (Actor child : overlay.textActor.getChildren()) {
                // Other actors and labels nested deeper are skipped.
                if (child instanceof Label) lines.add(((Label) child).getText().toString());
            }
        }
        return lines;
    }
}
