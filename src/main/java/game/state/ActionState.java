/*
 * Pooled action slot: an active flag and a sprite target; reset clears both.
 */
package game.state;

import app.data.table.SpriteTable;

import app.ecs.Poolable;

public class ActionState implements Poolable{

    public SpriteTable.SpriteInfo target;
    public boolean active;

    @Override
    public void reset() {
        active = false;
        target = null;
    }
}
