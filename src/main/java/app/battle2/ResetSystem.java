/*
 * Each processing pass clears the temporary modifiers of every entity that has a HeroState. It
 * then resets the bonuses of the card in slot 1, if that slot holds an entity whose id is not -1.
 */
package app.battle2;

import app.assets.GameBindings;
import app.assets.GameState;
import ecs.Entity;
import ecs.Family;
import ecs.systems.IteratingSystem;
import ecs.utils.EntityArray;
import game.state.HeroState;

public class ResetSystem extends IteratingSystem {
    public ResetSystem() {
        super(Family.all(HeroState.class));
    }

    @Override
    protected void process(EntityArray<Entity> array) {
        int size = array.size();

        for (int i = 0; i < size; i++) {
            GameBindings.fxDefs.get(array.get(i)).resetTemporaryModifiers();
        }

        if (GameState.cardSlot1 != null && GameState.cardSlot1.id != -1) {
            GameBindings.cardDefs.get(GameState.cardSlot1).resetBonuses();
            return;
        }
    }
}
