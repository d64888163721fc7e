/*
 * Pooled list of level-up entries held as active effects; removal matches by identity, not equals,
 * and reset empties the list.
 */
package game.state;

import app.data.table.LevelUpTable;

import com.badlogic.gdx.utils.Array;

import app.ecs.Poolable;

public class BuffList implements Poolable {

    public Array<LevelUpTable.LevelUpEntry> effects = new Array<>();

    public boolean removeEffect(LevelUpTable.LevelUpEntry penalty) {
        return effects.removeValue(penalty , true);
    }

    @Override
    public void reset() {
        effects.clear();
    }
}
