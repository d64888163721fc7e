/*
 * Drives an exploding unit through two phases: a four-second windup playing its "skill" animation,
 * then a rush leftwards at pullSpeed that ends in an explosion on first contact. In the rush,
 * contact is either a horizontal overlap with a defender whose group equals team, or the unit's
 * left edge at its own height falling inside the card in slot one. explode() spawns the blast
 * effect, posts damage events for every defender and the card inside a 280-square area, then posts
 * a type-5 message for the unit. A unit that passes x -100 without contact gets a type-5 message
 * that is dispatched rather than posted.
 */
package game.battle.skill;

import app.assets.EntityFactory;
import app.assets.GameBindings;
import app.assets.GameState;
import app.battle.MessageEvent;
import app.components.OffsetComponent;
import app.game.system.DepthSortSystem;
import app.game.system.EventDispatchSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import app.util.UiUtils;
import ecs.Entity;
import ecs.Stage2;
import ecs.utils.EntityArray;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.kusoman.game.core.Components;
import game.skill.GameUtil;
import game.state.RenderState;

public class ExplodeSkill extends StepAction {
    public static final int EXPLODE_ID = IdGenerator.generate();

    /**
     * 1 while winding up, 2 while rushing; set to 1 by start().
     */
    private int phase;
    private float timer;
    private Rectangle hitBox = new Rectangle();

    /**
     * Leftward speed in units per second during the rush.
     */
    public float pullSpeed;
    /**
     * Group a defender must match to stop the rush; the blast itself does not check it.
     */
    public int team;
    public long damage;

    public ExplodeSkill() {
        actionId = EXPLODE_ID;
    }

    @Override
    protected void start(Stage2 stage, DepthSortSystem sortSystem, Entity entity, float delta) {
        timer = 0;
        phase = 1;
        GameUtil.playAnimation(entity, "skill", 0, false);
    }

    /**
     * x and y are the unit's offset at the moment of contact, and the blast is centred there.
     */
    private void explode(Stage2 stage, Entity entity, float x, float y) {
        EntityFactory.createFadingSprite(stage, x, y, "fx_explode2", 270, 240, 34, 0.2f, 0.2f, Interpolation.pow2Out);

        // A new 280 by 280 area on each call; a defender counts as hit if its render box, sized
        // from its RenderState and centred on its offset, overlaps this area at all.
        Rectangle rect = new Rectangle(0, 0, 280, 280);
        rect.setCenter(x, y);
        EntityArray<Entity> targets = GameBindings.defenderLayer;

        EventDispatchSystem dispatch = stage.e(EventDispatchSystem.class);

        int n = targets.size();
        for (int j=0;j<n;j++) {
            Entity target = targets.get(j);
            OffsetComponent offset = Components.rMapper.a(target);
            RenderState r = GameBindings.shipDefs.a(target);
            hitBox.setSize(r.width, r.height);
            hitBox.setCenter(offset.offsetX, offset.offsetY);
            if (hitBox.overlaps(rect)) {
                MessageEvent event = MessageEvent.create(4);

                // Defender hits pass 2 as the last argument, while card hits pass 1.
                event.set(entity, target, damage, 2);

                stage.e(EventDispatchSystem.class).post(event);
            }
        }

        Entity card = GameState.cardSlot1;
        if (card != null) {
            float cx = Components.rMapper.a(card).offsetX;
            hitBox.setSize(98, 133);
            hitBox.setCenter(cx, Components.rMapper.a(card).offsetY);
            if (hitBox.overlaps(rect)) {
                // For the card, a type-5 message is dispatched at once before its damage event is
                // posted, and onCardHit runs after both.
                MessageEvent event = MessageEvent.create(5);
                event.obj1 = entity;
                dispatch.dispatch(event);
                MessageEvent event2 = MessageEvent.create(4);
                event2.set(entity, card, damage, 1);
                stage.e(EventDispatchSystem.class).post(event2);
                GameUtil.onCardHit();
            }
        }
        // This type-5 message is posted on every call, so a card hit produces two of them for this
        // unit.
        MessageEvent event = MessageEvent.create(5);
        event.obj1 = entity;
        dispatch.post(event);
        entity.c();
    }

    @Override
    public void tick(Stage2 stage, DepthSortSystem sortSystem, Entity entity, float delta) {
        boolean hit;
        switch (phase) {
            case 1:
                timer += delta;
                // The windup ends on the first tick past 4 seconds; the timer is zeroed rather
                // than carrying the overshoot.
                if (timer > 4) {
                    timer = 0;
                    phase = 2;
                    GameUtil.playAnimation(entity, "rush", 0, true);
                }
                break;
            case 2:
                OffsetComponent offset = Components.rMapper.a(entity);
                hit = false;

                // move left unless anchored (status 1; the floater may carry no HeroState)
                boolean immovable = GameBindings.fxDefs.has(entity) && GameBindings.fxDefs.a(entity).hasStatus(1);
                if (!immovable) {
                    offset.offsetX -= pullSpeed * delta;
                }

                OffsetComponent shipOffset = offset;
                RenderState r = GameBindings.shipDefs.a(entity);
                float x1 = shipOffset.offsetX;
                float x2 = shipOffset.offsetY;
                // The unit's horizontal span: with width 100 at x 500, left is 450 and right is
                // 550.
                float left = x1 - r.width / 2;
                float right = left + r.width;

                EntityArray<Entity> targets = GameBindings.defenderLayer;

                int i;
                int n;
                for (i=0,n=targets.size(); i < n; i++) {
                    Entity target = targets.get(i);
                    // Defenders in other groups are skipped here, though explode() still damages
                    // them.
                    if (GameBindings.fxDefs.a(target).group != team) {
                        continue;
                    }
                    OffsetComponent targetOffset = Components.rMapper.a(target);
                    RenderState tr = GameBindings.shipDefs.a(target);
                    float x3 = targetOffset.offsetX - tr.width / 2;
                    // The target's right edge is measured from the target's own left, so the span
                    // tested is x3 to x3 plus the target width.
                    float x4 = x3 + tr.width;
                    if (UiUtils.rangesOverlap(left, right, x3, x4)) {
                        hit = true;
                        // The first overlapping defender ends the search, so explode runs once per
                        // tick.
                        explode(stage, entity, offset.offsetX, offset.offsetY);
                        break;
                    }
                }

                // collide with card
                if (!hit) {
                    Entity card = GameState.cardSlot1;
                    // The card is tested only when slot one is filled and its a field is not -1.
                    if (card != null && card.a != -1) {
                        float cx = Components.rMapper.a(card).offsetX;
                        hitBox.setSize(98, 133);
                        hitBox.setCenter(cx, Components.rMapper.a(card).offsetY);
                        // This is a point test, not an overlap: the unit's left edge at its own y
                        // must fall inside the 98 by 133 card box.
                        if (hitBox.contains(left, x2)) {
                            hit = true;
                            explode(stage, entity, offset.offsetX, offset.offsetY);
                        }
                    }
                }

                // Past x -100 with no contact, the unit is handled as having left the field; a
                // tick that exploded skips this.
                if (!hit && offset.offsetX < -100) {
                    // out of bound
                    entity.c();
                    MessageEvent event = MessageEvent.create(5);
                    event.obj1 = entity;
                    stage.e(EventDispatchSystem.class).dispatch(event);
                }
                break;
        }

    }

}
