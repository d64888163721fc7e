package game.state;

import app.data.table.SpriteTable;

import b.a.b_2;

/**
 * Marks a sprite as the current target while the action is active.
 */
public class ActionState implements b_2{

    public SpriteTable.SpriteInfo target;
    public boolean active;

    @Override
    public void reset() {
        active = false;
        target = null;
    }
}
