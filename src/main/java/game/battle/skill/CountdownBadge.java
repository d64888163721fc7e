/*
 * Shows a number above the owner that counts down once per second. On reaching zero it sends a
 * damage event with no source, for five times the owner's max HP. onFinish creates the label
 * entity; each later evaluate call keeps it above the owner, ticks the count and returns true on
 * the zero step. The label is owned here and is removed by clearLabel on reset or before a new one
 * is made.
 */
package game.battle.skill;

import app.assets.FontAssets;
import app.assets.GameBindings;
import app.battle.MessageEvent;
import app.components.HealthComponent;
import app.components.LabelComponent;
import app.components.OffsetComponent;
import app.game.system.EventDispatchSystem;
import app.scene.action.Action2;
import app.scene.action.IdGenerator;
import ecs.Entity;
import ecs.Stage2;
import com.badlogic.gdx.graphics.Color;
import com.kusoman.game.core.Components;
import di.ServiceLocator;
import game.state.RenderState;

public class CountdownBadge extends Action2 {
    public static final int typeId = IdGenerator.generate();

    /**
     * Starting value shown; it must be above 0 for the count to reach 0 and the event to fire.
     */
    public int count;

    private float timer;

    /**
     * Label entity made in onFinish; evaluate reads its position, so onFinish must run first.
     */
    private Entity label;

    public CountdownBadge() {
        super();
        actionId = typeId;
    }

    @Override
    public void onFinish(Stage2 stage, Entity owner, float dt) {
        // Removes any earlier label, so only one exists.
        clearLabel();

        label = stage.create();
        OffsetComponent position = stage.createComponent(OffsetComponent.class);
        // Places the new label off screen until evaluate moves it beside the owner.
        position.offsetX = -10000;
        position.offsetY = -10000;
        label.add(position);

        // Add a label to it
        LabelComponent component = stage.createComponent(LabelComponent.class);
        component.font = ServiceLocator.get().getInstance(FontAssets.class).getSkillFont();
        component.tint.set(Color.WHITE);
        component.outlineWidth = -1;
        component.text = String.valueOf(count);
        label.add(component);

        label.activate();
    }

    @Override
    public boolean evaluate(Stage2 stage, Entity owner, float dt) {
        timer += dt;

        OffsetComponent position = Components.EntityPositions.get(owner);
        OffsetComponent labelPosition = Components.EntityPositions.get(label);
        RenderState render = GameBindings.shipDefs.get(owner);

        labelPosition.offsetX = position.offsetX;
        // Follows the owner, raised by 0.6 times render.height plus 30.
        labelPosition.offsetY = position.offsetY + (render.height * 0.6f) + 30;

        if (timer >= 1f) {
            // Keeps the leftover time, so each step falls one second after the last. With count 3,
            // the text reads 2, then 1, then 0 as the event fires.
            timer -= 1f;

            count--;

            LabelComponent component = Components.LabelLookup.get(label);
            component.text = String.valueOf(count);

            if (count == 0) {
                HealthComponent hp = Components.PositionResolver.get(owner);

                MessageEvent event = MessageEvent.create(4);
                // For example, an owner with maxHp 200 receives an event amount of 1000.
                event.set(null, owner, (long) (hp.maxHp * 5f), 0);
                stage.getSystem(EventDispatchSystem.class).dispatch(event);

                return true;
            }
        }

        return false;
    }

    @Override
    public void reset() {
        super.reset();

        clearLabel();
    }

    @Override
    public void act(Stage2 stage, Entity owner, float dt) {
        // Do nothing
    }

    @Override
    public void interact(Stage2 stage, Entity owner, Action2 other) {}

    private void clearLabel() {
        if (label != null) {
            label.remove();
            label = null;
        }
    }
}
