package testsupport;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import java.util.function.Predicate;

/** A tap on an actor as its click listeners receive it (the listener actor is the actor tapped). */
public final class Clicks {

    private Clicks() {
    }

    public static void click(Actor actor) {
        // clicked is called directly, with no touchDown and no hit test, at the actor's center.
        InputEvent event = new InputEvent();
        event.setType(InputEvent.Type.touchUp);
        event.setStage(actor.getStage());
        event.setTarget(actor);
        event.setListenerActor(actor);
        // The listeners are copied first, so a handler that adds or removes listeners does not
        // disturb the loop.
        for (EventListener listener : actor.getListeners().toArray(EventListener.class)) {
            if (listener instanceof ClickListener) {
                ((ClickListener) listener).clicked(event, actor.getWidth() / 2, actor.getHeight() / 2);
            }
        }
    }

    /**
     * A tap on a button that its row handles by the place the tap fell on: the nearest ancestor
     * with a click listener receives it at the button's place on the stage.
     */
    public static void tapInside(Actor button) {
        // The button's center in stage coordinates, which is the place the row reads.
        Vector2 at = button.localToStageCoordinates(new Vector2(button.getWidth() / 2, button.getHeight() / 2));
        Actor row = button.getParent();
        // This needs some ancestor with a ClickListener; without one, row becomes null.
        while (!row.getListeners().select(l -> l instanceof ClickListener).iterator().hasNext()) {
            row = row.getParent();
        }
        InputEvent event = new InputEvent();
        event.setType(InputEvent.Type.touchUp);
        event.setStage(button.getStage());
        event.setStageX(at.x);
        event.setStageY(at.y);
        event.setTarget(button);
        event.setListenerActor(row);
        for (EventListener listener : row.getListeners().toArray(EventListener.class)) {
            if (listener instanceof ClickListener) {
                ((ClickListener) listener).clicked(event, 0, 0);
            }
        }
    }

    /** The text button under root that shows text, as the player finds it. */
    public static TextButton button(Group root, String text) {
        // The search is depth first, in child order; the first match wins, and null means none.
        for (Actor child : root.getChildren()) {
            // contentEquals is used because the label's text is a CharSequence, not a String.
            if (child instanceof TextButton && text.contentEquals(((TextButton) child).getText())) {
                return (TextButton) child;
            }
            if (child instanceof Group) {
                TextButton found = button((Group) child, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The first actor of the type under root that the test accepts (an icon, a label's text). */
    public static <T extends Actor> T find(Group root, Class<T> type, Predicate<T> test) {
        for (Actor child : root.getChildren()) {
            // The predicate only sees actors already of the type, so it may cast freely.
            if (type.isInstance(child) && test.test(type.cast(child))) {
                return type.cast(child);
            }
            if (child instanceof Group) {
                T found = find((Group) child, type, test);
                if (found != null) return found;
            }
        }
        return null;
    }
}
