/*
 * Keeps the Action2 objects for one entity and drives them each frame: update runs per-frame logic
 * and drops actions that report completion, render calls step on each, and reset releases them
 * all. Lookup is by action id and returns the first match.
 */
package app.components;

import ecs.Entity;
import app.ecs.Poolable;
import ecs.Stage2;
import app.scene.action.Action2;
import com.badlogic.gdx.utils.Array;

public class EffectList implements Poolable{

	private Array<Action2> effects = new Array<Action2>();
	
	public void update(Stage2 world, Entity entity,float deltaTime) {
		// An action not yet marked finished is activated, given onFinish and marked finished, so
		// this block runs once per action.
		for(int i = 0; i<effects.size; i++) {
			Action2 action = effects.get(i);
			if(!action.finished) {
				action.setActive(true);
				action.onFinish(world, entity, deltaTime);
				action.finished = true;
			}
			// When update returns true the action is removed, act is called, it is released, and i
			// steps back so the element that moved into index i is not skipped.
			if(action.update(world, entity, deltaTime)) {
				effects.removeValue(action, true);
				action.act(world, entity, deltaTime);
				action.release();
				i--;
			}
		}
	}
	public void render(Stage2 world, Entity entity,float deltaTime) {
		for(int i = 0; i<effects.size; i++) {
			effects.get(i).step(world,entity,deltaTime);
		}
	}
	public void reset() {
		for(int i = 0, s=effects.size; i<s; i++) {
			effects.get(i).release();
		}
		effects.clear();
	}
	public boolean hasEffect(int id) {
		for(int i = 0; i<effects.size; i++) {
			if(id==effects.get(i).getActionId()) return true;
		}
		return false;
	}
	public void addEffect(Action2 eff) {
		effects.add(eff);
	}
	/**
	 * The cast is unchecked; asking for the wrong subtype fails with ClassCastException where the
	 * caller assigns the result.
	 */
	@SuppressWarnings("unchecked")
	public <T extends Action2> T getEffect(int id) {
		for(int i = 0; i<effects.size; i++) {
			Action2 eff = effects.get(i);
			if(id==eff.getActionId()) return (T) eff;
		}
		return null;
	}
	public Array<Action2> getEffects() {
		return effects;
	}
}
